/*
 * Decides whether n lineages in a population of N coalesce this generation. No event has
 * probability (1-1/N)…(1-(n-1)/N); n=3, N=10 gives 0.72, so true with chance 0.28.
 */
package gartafen;

public class CoalescenceProbability {

    public boolean coalescence(int numberOfNodes, int populationSize) {
        double probability = 0;
        double probabilityOfNoEvent = 1;
        for (int i = 1; i < numberOfNodes; i++) {
            double ratio = (double) i / populationSize;
            probability = 1 - ratio;
            probabilityOfNoEvent = probabilityOfNoEvent * probability;
        }
        double random = Math.random();
        boolean event;
        if (random < (1 - probabilityOfNoEvent)) {
            event = true;
        } else {
            event = false;
        }
        return event;
    }
}
