package gartafen;

import java.util.ArrayList;
import java.util.Vector;

public class PickParents {

    public int sampleSize;
    public int populationSize;
    public ArrayList<Integer> events;

    /**
     * Picks a parent for each of the sampled individuals (sampling with
     * replacement from a population of the given size) and records, for every
     * parent chosen more than once, how many individuals share it. Repeats
     * until at least one such event occurs.
     */
    public ArrayList<Integer> simulate(int sizeOfSample, int sizeOfPopulation) {
        this.sampleSize = sizeOfSample;
        populationSize = sizeOfPopulation;
        events = new ArrayList<>();
        //events: it records the number of each event

        while (events.size() == 0) {
            Vector<Integer> parents = new Vector<>(sampleSize);
            for (int i = 0; i < sampleSize; i++) {
                // The cast truncates, so parent indices fall in 0 to populationSize - 1.
                int pickParent = (int) (Math.random() * populationSize);
                Integer parentID = new Integer(pickParent);
                parents.add(i, parentID);
            }
            for (int i = 0; i < parents.size(); i++) {
                Integer currentParent = parents.get(i);
                boolean done = false;
                int count = 1;
                int searchFrom = i;
                while (!done) {
                    // Later copies of the current parent are removed so they are not counted again
                    // at their own index. Stepping back one covers the shift after removal. For
                    // example, [4,2,4,4] ends as [4,2] with an event of size 3.
                    int index = parents.indexOf(currentParent, searchFrom + 1);
                    if (index < 0) {
                        done = true;
                    } else {
                        parents.remove(index);
                        count++;
                        searchFrom = index - 1;
                    }
                }
                if (count > 1) {
                    Integer eventSize = new Integer(count);
                    events.add(eventSize);
                }
            }
        }
        return events;
    }
}
