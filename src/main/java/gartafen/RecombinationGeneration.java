/*
 * Applies recombination to every node in every population for one generation. A node's chance of
 * recombining grows with the span between its smallest and largest sSNP positions. When it
 * recombines, two new ancestor nodes are created that split those positions at a random cut point,
 * and they replace the node in its population. Results are read through getNodes and
 * getPopulations.
 */
package gartafen;

import java.util.ArrayList;
import java.util.Collections;

public class RecombinationGeneration {
    
    private ArrayList<Node> nodes;
    private ArrayList<Population> populations;
    private double recombinationRate;

    public void recombinationGeneration (double generationTime, ArrayList<Node> inputNodes, ArrayList<Population> inputPopulations, double dMaxRecombinationRate){
        nodes = new ArrayList<>();
        nodes.addAll(inputNodes);
        populations = new ArrayList<>();
        populations.addAll(inputPopulations);

        // New IDs continue from the current node count, so they follow on without gaps only if
        // existing IDs run from 1 to nodes.size().
        int nextNodeID = nodes.size();
        double genTime = generationTime;

        for (int i = 0; i < populations.size(); i++){
            ArrayList<Integer> nodesToRemove = new ArrayList<>();
            for (int j = 0; j < populations.get(i).nodesInPop.size(); j++){
                Collections.sort(populations.get(i).nodesInPop.get(j).sSNP);
                // Sorting first makes the first and last entries the smallest and largest
                // positions.
                double p1 = populations.get(i).nodesInPop.get(j).sSNP.get(0);
                double p2 = populations.get(i).nodesInPop.get(j).sSNP.get(populations.get(i).nodesInPop.get(j).sSNP.size() - 1);
                double d = p2 - p1;
            	
                // the recombination probability grows linearly with the covered span, capped at 0.5
                if (d >= dMaxRecombinationRate){
                    recombinationRate = 0.5;
                } else {
                    // Example: with dMaxRecombinationRate 1000 and a span of 200, the rate is 0.1.
                    recombinationRate =  (d/dMaxRecombinationRate) * 0.5;
                }

                double r = Math.random();

                if (r < recombinationRate){
                    Node node = populations.get(i).nodesInPop.get(j);
                    int id1 = nextNodeID + 1;
                    int id2 = nextNodeID + 2;
                    Node n1 = new Node (id1, genTime);
                    Node n2 = new Node (id2, genTime);
                    populations.get(i).nodesInPop.get(j).ancestID.add(new Integer(id1));
                    populations.get(i).nodesInPop.get(j).ancestID.add(new Integer(id2));
                    n1.descID.add(new Integer(populations.get(i).nodesInPop.get(j).nodeID));
                    n2.descID.add(new Integer(populations.get(i).nodesInPop.get(j).nodeID));
                    n1.location = node.location;
                    n2.location = node.location;

                    // The cut point lies between p1 and p2. With p1 100, p2 300 and a random 0.25,
                    // p is 50, so positions up to 150 go to n1 and the rest to n2; n1 always
                    // receives at least p1.
                    double p = d * Math.random();

                    for (int k = 0; k < node.sSNP.size(); k++){
                        if (node.sSNP.get(k) <= p1 + p){
                            n1.sSNP.add(node.sSNP.get(k));
                        } else {
                            n2.sSNP.add(node.sSNP.get(k));
                        }
                    }
                    nodes.add(n1);
                    nodes.add(n2);
                    // n1 and n2 are appended to the list being iterated, so the inner loop also
                    // reaches them later in the same pass.
                    populations.get(i).nodesInPop.add(n1);
                    populations.get(i).nodesInPop.add(n2);
                    nodesToRemove.add(new Integer(j));
                    nextNodeID += 2;
                }
            }
            // Indices were recorded in increasing order, so removing them from last to first keeps
            // the earlier ones pointing at the right nodes.
            for (int j = 0; j < nodesToRemove.size(); j++){
                int index = nodesToRemove.get(nodesToRemove.size() - 1 - j);
                populations.get(i).nodesInPop.remove(index);
            }
        }
    }

    public ArrayList<Node> getNodes(){
        return(nodes);
    }

    public ArrayList<Population> getPopulations(){
        return(populations);
    }
}
