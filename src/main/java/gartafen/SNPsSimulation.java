package gartafen;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Places the mutations of each SNP of one locus on its tree and returns, per SNP, the frequency
 * of the derived allele in each sampled population.
 */
public class SNPsSimulation {

    /**
     * groupsOfNodes holds one tree per SNP when the locus recombined, otherwise one tree shared by
     * all its SNPs. Each tree is sorted by node ID with the root last. Lines are tab-separated:
     * chromosome, SNP ID, position, then one frequency per sampled population; the first locus
     * starts with a header line.
     */
    public ArrayList<String> snpsSimulation(InputFileReader input, int locusID, ArrayList<ArrayList<Node>> groupsOfNodes, int chromosomeID) {
        ArrayList<String> lines = new ArrayList<String>();
        ArrayList<Population> sampledPopulations = input.getSampledPopulations();
        if (locusID == 0) {
            String header = "chromosome\tSNP\tposition";
            for (int i = 0; i < sampledPopulations.size(); i++) {
                header += "\tPop" + sampledPopulations.get(i).popID;
            }
            lines.add(header);
        }
        ArrayList<Double> positions = input.getPositionsOfSNPs().get(locusID);
        for (int s = 0; s < positions.size(); s++) {
            ArrayList<Node> nodes = groupsOfNodes.get(groupsOfNodes.size() == 1 ? 0 : s);
            HashMap<Integer, Integer> alleles = new HashMap<Integer, Integer>();
            if (input.getMutationRatesForSNP()) {
                double rate = input.getLowerMutationRateSNP() + Math.random() * (input.getHigherMutationRateSNP() - input.getLowerMutationRateSNP());
                STRsSimulation.placeMutations(nodes, rate, 0);
            } else {
                STRsSimulation.placeMutations(nodes, 0, input.getNumberOfMutationsPerSNP().get(locusID).get(s));
            }
            // From the root down: a node carries its parent's allele, switched by each mutation on
            // its own branch.
            double[] derived = new double[sampledPopulations.size()];
            double[] copies = new double[sampledPopulations.size()];
            for (int j = nodes.size() - 1; j >= 0; j--) {
                Node node = nodes.get(j);
                int allele = j == nodes.size() - 1 ? 0 : alleles.get(node.ancestID.get(0));
                allele = (allele + node.mutations) % 2;
                alleles.put(node.nodeID, allele);
                if (node.descID.get(0) == 0) {
                    for (int p = 0; p < sampledPopulations.size(); p++) {
                        if (sampledPopulations.get(p).popID == node.currentPop) {
                            copies[p]++;
                            derived[p] += allele;
                        }
                    }
                }
            }
            String line = chromosomeID + "\t" + input.getAlltheSNPID().get(locusID).get(s) + "\t" + positions.get(s);
            for (int p = 0; p < sampledPopulations.size(); p++) {
                line += "\t" + derived[p] / copies[p];
            }
            lines.add(line);
        }
        return lines;
    }
}
