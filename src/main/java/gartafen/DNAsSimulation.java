/*
 * Gives every lineage of a finished genealogy a DNA sequence for one locus. A random starting
 * sequence goes on the last node, and mutations are counted per node either by a per-site rate or
 * by spreading a fixed total over branch lengths. Sequences are then passed from each node to its
 * children, walking the node list from its end toward its start. Each mutation changes one base
 * and opens a new haplotype that records the one it came from. Tip sequences are grouped by
 * haplotype and returned as aligned text lines under a header of tip count and locus length.
 */
package gartafen;

import java.io.IOException;
import java.util.ArrayList;

public class DNAsSimulation {

    private int locusID;

    private double mutationRate;

    /**
     * Fixed total of mutations to spread over the genealogy, used only when the rate is zero.
     */
    private double numberOfMutations;

    private double lengthOfTheLocus;

    /**
     * Nodes with an ID up to this value count as tips and are written out.
     */
    private double numberOfTipNodes;

    private ArrayList<Node> tipNodes;

    private ArrayList<Node> nodes;

    private ArrayList<String> basicSequence;

    private ArrayList<String> sequences;

    /**
     * Counts rate-mode mutations; it is not reset by mutationsSimulation, so repeated calls on one
     * instance add up.
     */
    private int stochasticNumberOfMutations;

    /**
     * Haplotypes in creation order with IDs from 1, so haplotype n sits at index n-1.
     */
    public ArrayList<Haplotype> haplotypes;

    /**
     * Rate, fixed count and length are read from the input arrays at index locusID; the tip nodes
     * are copied but not used further here.
     */
    public ArrayList<String> mutationsSimulation(InputFileReader input, int locusID, ArrayList<Node> initialNodes) throws IOException {
        this.locusID = locusID;
        mutationRate = input.getMutationRates()[locusID];
        numberOfMutations = input.getNumberOfMutations()[locusID];
        lengthOfTheLocus = input.getLengthOfTheLocus()[locusID];
        numberOfTipNodes = input.getNumberOfTipNodes();
        ArrayList<Node> inputTipNodes = input.getTipNodes();
        tipNodes = new ArrayList<Node>();
        tipNodes.addAll(inputTipNodes);
        nodes = new ArrayList<Node>();
        nodes.addAll(initialNodes);
        sequences = new ArrayList<String>();
        int haplotypeID = 0;
        haplotypes = new ArrayList<Haplotype>();
        double totalBranchLength = 0;
        basicSequence = new ArrayList<String>();
        // Each site gets one of four bases from a uniform draw on [0,4), each with about a quarter
        // chance.
        for (int i = 0; i < (int) lengthOfTheLocus; i++) {
            String randomBase = new String();
            double random = 4 * Math.random();
            if (random <= 1) {
                randomBase = "A";
            } else if (random <= 2) {
                randomBase = "T";
            } else if (random <= 3) {
                randomBase = "C";
            } else if (random <= 4) {
                randomBase = "G";
            }
            basicSequence.add(randomBase);
        }
        // The last node carries the starting sequence and haplotype 1; other nodes get copies
        // passed down through their ancestors.
        nodes.get(nodes.size() - 1).sequence = basicSequence;
        haplotypeID++;
        Haplotype firstHaplotype = new Haplotype(haplotypeID);
        haplotypes.add(firstHaplotype);
        nodes.get(nodes.size() - 1).haplotypeIDSuSts = haplotypeID;
        // The branch-length total sets each node's share in fixed-count mode, and zeroing
        // mutations clears counts left from an earlier locus.
        for (int i = 0; i < nodes.size(); i++) {
            totalBranchLength += nodes.get(i).branchLength;
            nodes.get(i).mutations = 0;
        }
        sequences = new ArrayList<String>(nodes.size() + 1);
        // Header line, e.g. "10 500" for ten tips and a 500-base locus.
        sequences.add("" + (int) numberOfTipNodes + " " + (int) lengthOfTheLocus + "");
        // At most one mode runs, rate only or fixed count only; with both set or both zero, no
        // mutations are placed.
        if (mutationRate > 0 && numberOfMutations == 0) {
            for (int i = 0; i < nodes.size(); i++) {
                // Each site on each whole step of a branch mutates independently with chance
                // mutationRate, so a node expects about steps times locus length times rate
                // mutations.
                for (int j = 0; j < nodes.get(i).branchLength; j++) {
                    for (int k = 0; k < (int) lengthOfTheLocus; k++) {
                        double m = Math.random();
                        if (m < mutationRate) {
                            stochasticNumberOfMutations++;
                            nodes.get(i).mutations = nodes.get(i).mutations + 1;
                        }
                    }
                }
            }
        } else if (numberOfMutations > 0 && mutationRate == 0) {
            for (double j = 0; j < numberOfMutations; j++) {
                ArrayList<Node> possibilities = new ArrayList<Node>();
                ArrayList<Double> probabilities = new ArrayList<Double>();
                // In each pass every node enters with chance branchLength/total and keeps its
                // draw. The entrant with the largest draw (the first on ties) gets the mutation,
                // and a pass with no entrants is repeated.
                while (possibilities.size() == 0) {
                    for (int i = 0; i < nodes.size(); i++) {
                        double m = Math.random();
                        if (m < (nodes.get(i).branchLength / totalBranchLength)) {
                            Double probabilityValue = new Double(m);
                            possibilities.add(nodes.get(i));
                            probabilities.add(probabilityValue);
                        }
                    }
                    if (possibilities.size() > 0) {
                        int k = 0;
                        double p = probabilities.get(0);
                        for (int i = 1; i < possibilities.size(); i++) {
                            if (probabilities.get(i) > p) {
                                k = i;
                                p = probabilities.get(i);
                            }
                        }
                        possibilities.get(k).mutations = possibilities.get(k).mutations + 1;
                    }
                }
            }
        }
        // Walking from the last index down applies each node's mutations before its sequence is
        // copied to children at lower indices.
        for (int k = 0; k < nodes.size(); k++) {
            int j = (nodes.size() - 1) - k;
            int numberOfMutations = 0;
            while (nodes.get(j).mutations > 0) {
                numberOfMutations++;
                // Each mutation makes a new haplotype, derived from the one the node carried.
                haplotypeID++;
                Haplotype haplotype = new Haplotype(haplotypeID);
                // The new haplotype records the one the node carried before, so haplotypes form a
                // chain back to haplotype 1.
                haplotype.intHaplotypeID = nodes.get(j).haplotypeIDSuSts;
                haplotypes.add(haplotype);
                nodes.get(j).haplotypeIDSuSts = haplotypeID;
                // A uniformly chosen site is replaced by one of the three other bases, each about
                // a third likely; several mutations may hit the same site.
                int nucleotidPosition = (int) (Math.random() * lengthOfTheLocus);
                String mutation = new String();
                if (nodes.get(j).sequence.get(nucleotidPosition) == "A") {
                    double randomA = 3 * Math.random();
                    if (randomA <= 1) {
                        mutation = "T";
                    } else if (randomA <= 2) {
                        mutation = "C";
                    } else if (randomA <= 3) {
                        mutation = "G";
                    }
                } else if (nodes.get(j).sequence.get(nucleotidPosition) == "T") {
                    double randomT = 3 * Math.random();
                    if (randomT <= 1) {
                        mutation = "A";
                    } else if (randomT <= 2) {
                        mutation = "C";
                    } else if (randomT <= 3) {
                        mutation = "G";
                    }
                } else if (nodes.get(j).sequence.get(nucleotidPosition) == "C") {
                    double randomC = 3 * Math.random();
                    if (randomC <= 1) {
                        mutation = "A";
                    } else if (randomC <= 2) {
                        mutation = "T";
                    } else if (randomC <= 3) {
                        mutation = "G";
                    }
                } else if (nodes.get(j).sequence.get(nucleotidPosition) == "G") {
                    double randomG = 3 * Math.random();
                    if (randomG <= 1) {
                        mutation = "A";
                    } else if (randomG <= 2) {
                        mutation = "T";
                    } else if (randomG <= 3) {
                        mutation = "C";
                    }
                }
                nodes.get(j).sequence.remove(nucleotidPosition);
                nodes.get(j).sequence.add(nucleotidPosition, mutation);
                nodes.get(j).mutations = nodes.get(j).mutations - 1;
            }
            // Children are searched only at indices below this node's ID minus one, which expects
            // each node's index to equal its ID minus one and ancestors to have larger IDs. Each
            // child whose first ancestor is this node gets its own copy, so its later mutations
            // leave this node and its siblings unchanged.
            for (int i = 0; i < nodes.get(j).nodeID - 1; i++) {
                if (nodes.get(i).ancestID.get(0) == nodes.get(j).nodeID) {
                    nodes.get(i).sequence = new ArrayList<String>();
                    nodes.get(i).sequence.addAll(nodes.get(j).sequence);
                    nodes.get(i).haplotypeIDSuSts = nodes.get(j).haplotypeIDSuSts;
                }
            }
            String finalSequence = new String();
            for (int position = 0; position < lengthOfTheLocus; position++) {
                finalSequence += nodes.get(j).sequence.get(position);
            }
            nodes.get(j).finalSequence = finalSequence;
            // Only tips are written and filed under their haplotype, found at index ID minus one.
            if (nodes.get(j).nodeID <= numberOfTipNodes) {
                haplotypes.get(nodes.get(j).haplotypeIDSuSts - 1).nodes.add(nodes.get(j));
                // Padding shrinks as the ID and population digits grow, so each label fills ten
                // characters and all sequences start in one column, e.g. node 7 of population 12
                // is "7-12" plus six spaces.
                if (nodes.get(j).nodeID < 10) {
                    if (nodes.get(j).currentPop < 10) {
                        sequences.add("" + nodes.get(j).nodeID + "-" + nodes.get(j).currentPop + "" + " " + " " + " " + " " + " " + " " + " " + nodes.get(j).finalSequence + "");
                    } else if (nodes.get(j).currentPop < 100) {
                        sequences.add("" + nodes.get(j).nodeID + "-" + nodes.get(j).currentPop + "" + " " + " " + " " + " " + " " + " " + nodes.get(j).finalSequence + "");
                    } else if (nodes.get(j).currentPop < 1000) {
                        sequences.add("" + nodes.get(j).nodeID + "-" + nodes.get(j).currentPop + "" + " " + " " + " " + " " + " " + nodes.get(j).finalSequence + "");
                    } else {
                        sequences.add("" + nodes.get(j).nodeID + "-" + nodes.get(j).currentPop + "" + " " + " " + " " + " " + nodes.get(j).finalSequence + "");
                    }
                } else if (nodes.get(j).nodeID < 100) {
                    if (nodes.get(j).currentPop < 10) {
                        sequences.add("" + nodes.get(j).nodeID + "-" + nodes.get(j).currentPop + "" + " " + " " + " " + " " + " " + " " + nodes.get(j).finalSequence + "");
                    } else if (nodes.get(j).currentPop < 100) {
                        sequences.add("" + nodes.get(j).nodeID + "-" + nodes.get(j).currentPop + "" + " " + " " + " " + " " + " " + nodes.get(j).finalSequence + "");
                    } else if (nodes.get(j).currentPop < 1000) {
                        sequences.add("" + nodes.get(j).nodeID + "-" + nodes.get(j).currentPop + "" + " " + " " + " " + " " + nodes.get(j).finalSequence + "");
                    } else {
                        sequences.add("" + nodes.get(j).nodeID + "-" + nodes.get(j).currentPop + "" + " " + " " + " " + nodes.get(j).finalSequence + "");
                    }
                } else if (nodes.get(j).nodeID < 1000) {
                    if (nodes.get(j).currentPop < 10) {
                        sequences.add("" + nodes.get(j).nodeID + "-" + nodes.get(j).currentPop + "" + " " + " " + " " + " " + " " + nodes.get(j).finalSequence + "");
                    } else if (nodes.get(j).currentPop < 100) {
                        sequences.add("" + nodes.get(j).nodeID + "-" + nodes.get(j).currentPop + "" + " " + " " + " " + " " + nodes.get(j).finalSequence + "");
                    } else if (nodes.get(j).currentPop < 1000) {
                        sequences.add("" + nodes.get(j).nodeID + "-" + nodes.get(j).currentPop + "" + " " + " " + " " + nodes.get(j).finalSequence + "");
                    } else {
                        sequences.add("" + nodes.get(j).nodeID + "-" + nodes.get(j).currentPop + "" + " " + " " + nodes.get(j).finalSequence + "");
                    }
                } else {
                    if (nodes.get(j).currentPop < 10) {
                        sequences.add("" + nodes.get(j).nodeID + "-" + nodes.get(j).currentPop + "" + " " + " " + " " + " " + nodes.get(j).finalSequence + "");
                    } else if (nodes.get(j).currentPop < 100) {
                        sequences.add("" + nodes.get(j).nodeID + "-" + nodes.get(j).currentPop + "" + " " + " " + " " + nodes.get(j).finalSequence + "");
                    } else if (nodes.get(j).currentPop < 1000) {
                        sequences.add("" + nodes.get(j).nodeID + "-" + nodes.get(j).currentPop + "" + " " + " " + nodes.get(j).finalSequence + "");
                    } else {
                        sequences.add("" + nodes.get(j).nodeID + "-" + nodes.get(j).currentPop + "" + " " + nodes.get(j).finalSequence + "");
                    }
                }
            }
        }
        // Tip lines follow the header in order from the highest list index down.
        return sequences;
    }

    /**
     * Only rate mode adds to this count; fixed-count mode leaves it unchanged.
     */
    public int getStochasticNumberOfMutations() {
        return stochasticNumberOfMutations;
    }
}
