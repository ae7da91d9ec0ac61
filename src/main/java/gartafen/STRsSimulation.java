package gartafen;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Simulates one microsatellite locus along the tree under the two-phase model and returns the
 * repeat count of every tip.
 */
public class STRsSimulation {

    /**
     * Returns one [nodeID, currentPop, repeats] entry per tip. The root, last in the list, starts
     * at 100 repeats; every other node starts from its parent's count and changes by each mutation
     * on its own branch.
     */
    public ArrayList<ArrayList<Integer>> substitutionsSimulation(InputFileReader input, int locusID, ArrayList<Node> nodes) {
        double substitutionRate = input.getSubstitutionRates()[locusID];
        double numberOfSubstitutions = input.getNumberOfSubstitutions()[locusID];
        double oneStepProba = input.getOneStepSubstitutionProbas()[locusID];
        double variance = input.getMultiStepSubstitutionVariances()[locusID];
        // Success probability of the geometric distribution on 1, 2, ... whose variance (1-p)/p^2
        // is the multi-step variance.
        double p = variance > 0 ? (Math.sqrt(1 + 4 * variance) - 1) / (2 * variance) : 1;
        HashMap<Integer, Node> nodesByID = new HashMap<Integer, Node>();
        for (int i = 0; i < nodes.size(); i++) {
            nodesByID.put(nodes.get(i).nodeID, nodes.get(i));
        }
        placeMutations(nodes, substitutionRate, numberOfSubstitutions);
        ArrayList<ArrayList<Integer>> tipGenotypes = new ArrayList<ArrayList<Integer>>();
        for (int j = nodes.size() - 1; j >= 0; j--) {
            Node node = nodes.get(j);
            node.nberOfSTRs = j == nodes.size() - 1 ? 100 : nodesByID.get(node.ancestID.get(0)).nberOfSTRs;
            for (int m = 0; m < node.mutations; m++) {
                int steps = 1;
                if (!(Math.random() < oneStepProba)) {
                    while (Math.random() > p) {
                        steps++;
                    }
                }
                node.nberOfSTRs += Math.random() < 0.5 ? steps : -steps;
            }
            if (j < input.getNumberOfTipNodes()) {
                ArrayList<Integer> genotype = new ArrayList<Integer>();
                genotype.add(node.nodeID);
                genotype.add(node.currentPop);
                genotype.add((int) node.nberOfSTRs);
                tipGenotypes.add(genotype);
            }
        }
        return tipGenotypes;
    }

    /**
     * Sets the mutations of every node: with a rate (and no number), one trial per generation of
     * its branch; with a number, exactly that many, each on a generation drawn uniformly over the
     * whole tree, so a branch is hit with probability proportional to its length.
     */
    static void placeMutations(ArrayList<Node> nodes, double rate, double number) {
        double totalBranchLength = 0;
        for (int i = 0; i < nodes.size(); i++) {
            totalBranchLength += nodes.get(i).branchLength;
            nodes.get(i).mutations = 0;
        }
        if (rate > 0 && number == 0) {
            for (int i = 0; i < nodes.size(); i++) {
                for (int j = 0; j < nodes.get(i).branchLength; j++) {
                    if (Math.random() < rate) {
                        nodes.get(i).mutations++;
                    }
                }
            }
        } else if (number > 0) {
            for (int m = 0; m < number; m++) {
                double r = (int) (Math.random() * totalBranchLength);
                int k = 0;
                while (r >= nodes.get(k).branchLength) {
                    r -= nodes.get(k).branchLength;
                    k++;
                }
                nodes.get(k).mutations++;
            }
        }
    }
}
