/*
 * Runs one generation of backward-in-time coalescence on each population's current lineages,
 * merging chosen lineages into new ancestor nodes stamped with the given time. For each
 * population, a random test from CoalescenceProbability decides whether anything merges. Depending
 * on lineage count and population size, it then joins the only two lineages, one random pair, or
 * groups sized by PickParents. Each merge links child and parent through their ID lists, may give
 * the parent the union of the children's sSNP values, adds the parent to the node list and the
 * population, and removes both children from the population.
 */
package gartafen;

import java.util.ArrayList;
import java.util.Collections;

public class CoalescenceGeneration {

    /**
     * Working copy of all nodes; new ancestors are appended and no node is removed.
     */
    private ArrayList<Node> nodes;

    /**
     * The list is a copy, but the Population objects are the caller's own, so lineage lists
     * changed here are changed for the caller too.
     */
    private ArrayList<Population> populations;

    /**
     * Only its sign is used: above zero, merged nodes collect their children's sSNP values.
     */
    private double dMaxRecombinationRate;

    /**
     * Must run before the getters, which return the lists built here.
     */
    public void coalescenceGeneration(double g, ArrayList<Node> initialNodes, ArrayList<Population> initialPopulations, double MaxRecombinationRate) {
        nodes = new ArrayList<Node>();
        nodes.addAll(initialNodes);
        populations = new ArrayList<Population>();
        populations.addAll(initialPopulations);
        dMaxRecombinationRate = MaxRecombinationRate;
        // New IDs continue after the existing nodes, and one counter serves every population in
        // the call, e.g. 5 initial nodes make the first ancestor 6 and the next 7.
        int id = nodes.size() + 1;
        double genTime = g;
        for (int i = 0; i < populations.size(); i++) {
            int numberOfNodes = populations.get(i).nodesInPop.size();
            int populationSize = populations.get(i).size;
            // Threshold: a population at least ten times its lineage count gets one pairwise merge
            // this generation, a smaller one may get several.
            int limit = 10 * numberOfNodes;
            CoalescenceProbability possibilityOfCoalescence = new CoalescenceProbability();
            // With fewer than two lineages the test never passes, so a lone lineage is left as it
            // is.
            if (possibilityOfCoalescence.coalescence(numberOfNodes, populationSize) == true) {
                if (numberOfNodes <= 2) {
                    if (numberOfNodes >= 2) {
                        if (numberOfNodes == 2) {
                            Node node1 = populations.get(i).nodesInPop.get(0);
                            Node node2 = populations.get(i).nodesInPop.get(1);
                            Node newNode = new Node(id, genTime);
                            populations.get(i).nodesInPop.get(0).ancestID.add(new Integer(id));
                            populations.get(i).nodesInPop.get(1).ancestID.add(new Integer(id));
                            newNode.descID.add(new Integer(node1.nodeID));
                            newNode.descID.add(new Integer(node2.nodeID));
                            newNode.location = node1.location;

                            if (dMaxRecombinationRate > 0) {
                                // If either child has no sSNP values, the parent's list is left as
                                // the Node constructor made it. Otherwise it becomes the sorted
                                // union, skipping second-child values already in the first, e.g.
                                // [0.2, 0.5] and [0.5, 0.9] give [0.2, 0.5, 0.9].
                                if (node1.sSNP.isEmpty() | node2.sSNP.isEmpty()) {
                                } else {
                                    newNode.sSNP.addAll(node1.sSNP);
                                    for (int j = 0; j < node2.sSNP.size(); j++) {
                                        boolean newSNP = true;
                                        for (int k = 0; k < node1.sSNP.size(); k++) {
                                            if (node2.sSNP.get(j).doubleValue() == node1.sSNP.get(k).doubleValue()) {
                                                newSNP = false;
                                            }
                                        }
                                        if (newSNP) {
                                            newNode.sSNP.add(node2.sSNP.get(j));
                                        }
                                    }
                                    Collections.sort(newNode.sSNP);
                                }
                            }
                            nodes.add(newNode);
                            // The parent is appended at the end, so indices 0 and 1 still hold the
                            // children; removing 1 before 0 keeps index 0 on the first child.
                            populations.get(i).nodesInPop.add(newNode);
                            populations.get(i).nodesInPop.remove(1);
                            populations.get(i).nodesInPop.remove(0);
                            id++;
                        }
                    }
                } else if (populationSize >= limit) {
                    if (numberOfNodes > 2) {
                        // Truncating Math.random() times the count gives a uniform index from 0 to
                        // numberOfNodes-1; with more than two lineages a distinct second index
                        // exists, so the retry loop ends.
                        int pick1 = (int) (Math.random() * numberOfNodes);
                        int pick2 = 0;
                        do {
                            pick2 = (int) (Math.random() * numberOfNodes);
                        } while (pick2 == pick1);
                        Node node1 = populations.get(i).nodesInPop.get(pick1);
                        Node node2 = populations.get(i).nodesInPop.get(pick2);
                        Node newNode = new Node(id, genTime);
                        populations.get(i).nodesInPop.get(pick1).ancestID.add(new Integer(id));
                        populations.get(i).nodesInPop.get(pick2).ancestID.add(new Integer(id));
                        newNode.descID.add(new Integer(node1.nodeID));
                        newNode.descID.add(new Integer(node2.nodeID));
                        newNode.location = node1.location;
                        if (dMaxRecombinationRate > 0) {
                            if (node1.sSNP.isEmpty() | node2.sSNP.isEmpty()) {
                            } else {
                                newNode.sSNP.addAll(node1.sSNP);
                                for (int j = 0; j < node2.sSNP.size(); j++) {
                                    boolean newSNP = true;
                                    for (int k = 0; k < node1.sSNP.size(); k++) {
                                        if (node2.sSNP.get(j).doubleValue() == node1.sSNP.get(k).doubleValue()) {
                                            newSNP = false;
                                        }
                                    }
                                    if (newSNP) {
                                        newNode.sSNP.add(node2.sSNP.get(j));
                                    }
                                }
                                Collections.sort(newNode.sSNP);
                            }
                        }
                        nodes.add(newNode);
                        populations.get(i).nodesInPop.add(newNode);
                        // The larger index is removed first so the smaller one does not shift,
                        // e.g. picks 3 and 1 remove index 3, then index 1.
                        if (pick1 > pick2) {
                            populations.get(i).nodesInPop.remove(pick1);
                            populations.get(i).nodesInPop.remove(pick2);
                        } else {
                            populations.get(i).nodesInPop.remove(pick2);
                            populations.get(i).nodesInPop.remove(pick1);
                        }
                        id++;
                    }
                } else if (populationSize < limit) {
                    if (numberOfNodes > 2) {
                        PickParents pick = new PickParents();
                        // Each returned entry is treated as one event joining that many lineages
                        // into one, done as entry-minus-one pairwise merges.
                        ArrayList<Integer> coalescence = pick.simulate(numberOfNodes, populationSize);
                        for (int j = 0; j < coalescence.size(); j++) {
                            int nbCoalNodes = coalescence.get(j);
                            // The first merge of an event starts from a random lineage; later
                            // merges of the same event reuse the parent just made, which sits last
                            // in the list, so all lineages of the event chain into one ancestor.
                            int pick1 = (int) (Math.random() * numberOfNodes);
                            boolean first = false;
                            // Example: 5 lineages and an entry of 3. Merging indices 0 and 3
                            // appends the parent at index 5, and removals leave 4 lineages with it
                            // at index 3. The second merge joins index 3 with one other lineage,
                            // leaving 3.
                            for (int k = 1; k < nbCoalNodes; k++) {
                                if (first) {
                                    pick1 = populations.get(i).nodesInPop.size() - 1;
                                    if (k == 1 & j == 0) {
                                        numberOfNodes--;
                                    }
                                }
                                int pick2 = 0;
                                do {
                                    pick2 = (int) (Math.random() * numberOfNodes);
                                } while (pick1 == pick2);
                                Node node1 = populations.get(i).nodesInPop.get(pick1);
                                Node node2 = populations.get(i).nodesInPop.get(pick2);
                                Node newNode = new Node(id, genTime);
                                populations.get(i).nodesInPop.get(pick1).ancestID.add(new Integer(id));
                                populations.get(i).nodesInPop.get(pick2).ancestID.add(new Integer(id));
                                newNode.descID.add(new Integer(node1.nodeID));
                                newNode.descID.add(new Integer(node2.nodeID));
                                newNode.location = node1.location;
                                if (dMaxRecombinationRate > 0) {
                                    if (node1.sSNP.isEmpty() | node2.sSNP.isEmpty()) {
                                    } else {
                                        newNode.sSNP.addAll(node1.sSNP);
                                        for (int l = 0; l < node2.sSNP.size(); l++) {
                                            boolean newSNP = true;
                                            for (int m = 0; m < node1.sSNP.size(); m++) {
                                                if (node2.sSNP.get(l).doubleValue() == node1.sSNP.get(m).doubleValue()) {
                                                    newSNP = false;
                                                }
                                            }
                                            if (newSNP) {
                                                newNode.sSNP.add(node2.sSNP.get(l));
                                            }
                                        }
                                        Collections.sort(newNode.sSNP);
                                    }
                                }
                                nodes.add(newNode);
                                populations.get(i).nodesInPop.add(newNode);
                                if (pick1 > pick2) {
                                    populations.get(i).nodesInPop.remove(pick1);
                                    populations.get(i).nodesInPop.remove(pick2);
                                } else {
                                    populations.get(i).nodesInPop.remove(pick2);
                                    populations.get(i).nodesInPop.remove(pick1);
                                }
                                // Each merge removes two lineages and adds one, so this keeps
                                // numberOfNodes equal to the list size and the range for pick2
                                // correct.
                                numberOfNodes--;
                                first = true;
                                id++;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the working list itself, so callers see the state of the last run.
     */
    public ArrayList<Node> getNodes() {
        return nodes;
    }

    public ArrayList<Population> getPopulations() {
        return populations;
    }
}
