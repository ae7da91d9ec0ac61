/*
 * Moves individuals between populations for one generation. For each populated population it
 * collects migration rates and target IDs from its own populationVector and from extra (target,
 * rate) pairs in the matching row of populationsVector. It then draws a binomial number of
 * migrants and sends each to a target chosen in proportion to its rate. Migrants are only
 * collected during that pass and added to their targets afterwards, so no node moves twice in one
 * call. Results are read through getNodes and getPopulations after migrationGeneration has run.
 */
package gartafen;

import java.util.ArrayList;
import java.util.Collections;

import jsc.distributions.Binomial;

public class MigrationGeneration {

    private ArrayList<Node> nodes;
    private ArrayList<Population> oldPopulations;
    private ArrayList<Population> newPopulations;
    private ArrayList<Node> migrationNodes;

    /**
     * populationsVector must be indexed like inputOldPopulations, so that row k supplies the rates
     * for population k. Only the lists are copied; the Population and Node objects are shared, so
     * the caller's nodesInPop lists and node locations change too.
     */
    public void migrationGeneration(ArrayList<Node> inputNodes, ArrayList<Population> inputOldPopulations, ArrayList<ArrayList<Double>> populationsVector) {
        nodes = new ArrayList<>();
        nodes.addAll(inputNodes);
        
        oldPopulations = new ArrayList<>();
        oldPopulations.addAll(inputOldPopulations);

        newPopulations = new ArrayList<>();
		
	//nodes to record the new locations of the migrating nodes
        migrationNodes = new ArrayList<>();
        for (int k = 0; k < oldPopulations.size(); k++) {
            if (oldPopulations.get(k).nodesInPop.size() > 0) { //to make sure that only the populated pops will be included
                Population population = oldPopulations.get(k);
                ArrayList<Double> migrationRates = new ArrayList<>();
                ArrayList<Double> targetPopIDs = new ArrayList<>();
                double totalMigrationRate = 0;

                // Index 0 is not read here; entries 1 onward of populationVector hold target
                // population IDs, and the same positions in the row hold the rates towards them.
                for (int j = 1; j < oldPopulations.get(k).populationVector.size(); j++) { //count the migration to and from the current pop
                    migrationRates.add(populationsVector.get(k).get(j));
                    targetPopIDs.add(oldPopulations.get(k).populationVector.get(j));
                    totalMigrationRate += populationsVector.get(k).get(j);
                }
                int oldVectorSize = oldPopulations.get(k).populationVector.size();
                if (oldVectorSize < populationsVector.get(k).size()) { //count the migration among its LDD-connections as well
                    // Extra row entries come in (target ID, rate) pairs: with a populationVector
                    // of size 3 and a row of size 7, halfCount is 2, so targets are read at 3 and
                    // 5 and rates at 4 and 6.
                    int halfCount = (populationsVector.get(k).size() - oldVectorSize)/2;
                    for (int n = 0; n < halfCount; n++) {
                        targetPopIDs.add(populationsVector.get(k).get(oldVectorSize + n * 2));
                        migrationRates.add(populationsVector.get(k).get(oldVectorSize + 1 + n * 2));
                        totalMigrationRate += populationsVector.get(k).get(oldVectorSize + 1 + n * 2);
                    }
                }
                //migration
                if (totalMigrationRate > 0) {
                    int migrants = 0;
                    // Below 1, each node leaves with probability totalMigrationRate. At 1 or more,
                    // everyone leaves.
                    if (totalMigrationRate < 1) {
                        Binomial binomial = new Binomial(population.nodesInPop.size(), totalMigrationRate);
			                  //the number of migrants that should leave the current population in current generation
                        migrants = (int) binomial.random();
                    } else { //all of the individuals in the pop migrate
                        migrants = population.nodesInPop.size();
                    }
                    if (migrants > 0) {
                        Collections.shuffle(population.nodesInPop);
                        int initialNberOfNodesInPop = population.nodesInPop.size();
			                  //the following loop moves the migrating nodes from the end of the shuffled list to their new location
                        for (int j = initialNberOfNodesInPop - 1; j > initialNberOfNodesInPop - 1 -  migrants; j--) {
                            int toPopID = -9999;
                            do {
                                double randomValue = Math.random();
                                double cumulativeProbability = 0;
                                boolean popFound = false;
                                for (int l = 0; l < migrationRates.size(); l++) {
                                    if (!popFound) {
                                        
                                        // Rates are normalised by their total, so the cumulative
                                        // sum ends near 1; if rounding leaves it just below
                                        // randomValue, no target is found and the do-while draws
                                        // again.
                                        cumulativeProbability += migrationRates.get(l) / totalMigrationRate;

                                        if (randomValue <= cumulativeProbability & !popFound) {
                                            toPopID = targetPopIDs.get(l).intValue();
                                            popFound = true;
                                        }
                                    }
                                }
                            } while (toPopID == -9999); //repeat until a target pop has been picked
                            population.nodesInPop.get(j).location = toPopID;                           
                            migrationNodes.add(population.nodesInPop.get(j));
                            population.nodesInPop.remove(j);
                        }
                    }
                }
                newPopulations.add(population);
            } else {
                newPopulations.add(oldPopulations.get(k));
            }
        }

        //update nodes list and populations
        for (int k = 0; k < migrationNodes.size(); k++) {
            // Nodes are looked up at nodeID - 1 and populations at location - 1, which relies on
            // both lists being ordered by consecutive IDs starting at 1. On a mismatch this only
            // prints a message and skips that update.
            if (nodes.get(migrationNodes.get(k).nodeID - 1).nodeID == migrationNodes.get(k).nodeID){
                nodes.get(migrationNodes.get(k).nodeID - 1).location = migrationNodes.get(k).location;
            } else {
                System.out.println(k + "- nodes");
            }
            if (newPopulations.get(migrationNodes.get(k).location - 1).popID == migrationNodes.get(k).location){
                newPopulations.get(migrationNodes.get(k).location - 1).nodesInPop.add(migrationNodes.get(k));
            } else {
                System.out.println(k + "- pops");
            }
        }
        
    }

    public ArrayList<Node> getNodes() {
        return nodes;
    }

    public ArrayList<Population> getPopulations() {
        return newPopulations;
    }
}
