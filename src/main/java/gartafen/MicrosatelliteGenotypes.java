/*
 * Builds, as a list of text lines, a genotype table in the SPAGeDi input format. The table has
 * five comment lines, then a line with the counts of individuals, populations and loci, then a
 * distance-interval line, then a column-label line, and then one row per tip node. For each locus,
 * a row looks up the entry in lociGenotypes whose first two values match the node's ID and current
 * population. It writes that entry's third value as a three-digit allele. The returned list can be
 * written line by line with OutputFileWriter.writeLines.
 */
package gartafen;

import java.util.ArrayList;

public class MicrosatelliteGenotypes {
    private ArrayList<String> genotypes;

    public ArrayList<String> genotypesTable(InputFileReader input, ArrayList<ArrayList<ArrayList<Integer>>> lociGenotypes) {
        genotypes = new ArrayList<>();
        String firstLine = new String();
        String secondLine = new String();
        String thirdLine = new String();
        String fourthLine = new String();
        String fifthLine = new String();
        String titleLine = new String();
        
        firstLine = "// Format = input file for the software SPAGeDi (Hardy & Vekemans, 2002)";
        secondLine = "// \t1st line : #individuals\t#populations\t#coordinates\t#loci\t#digits/allele\tmax ploidy";
        thirdLine = "// \t2nd line : # of distance intervals followed by the upper distance of each interval. Here a negative "
                + "# of intervals is given so that upper distances are choosen to obtain intervals with the same # of pairwise comparisons.";
        fourthLine = "// \t3rd line : column labels (<=15 characters).\t";
        fifthLine = "// \t4th and next lines : data for each individual in the following order: individual name, category, "
                + "coordinates (here 0), genotypes.";
        genotypes.add(firstLine);
        genotypes.add(secondLine);
        genotypes.add(thirdLine);
        genotypes.add(fourthLine);
        genotypes.add(fifthLine);
        
        // Zero coordinates, three digits per allele and a ploidy of one match the padding applied
        // below and the single allele written per locus.
        firstLine = input.getTipNodes().size() + "\t" + input.getSampledPopulations().size() + "\t0\t" 
                + (int) input.getNumberOfLoci() + "\t3\t1";
        secondLine = "-3";
        genotypes.add(firstLine);
        genotypes.add(secondLine);
        
        titleLine = "Ind" + "\t" + "Pop";
        for (int i = 0; i < input.getNumberOfLoci(); i++){
            titleLine += "\t" + "locus" + (i + 1);
        }
        genotypes.add(titleLine);
        
        for (int i = 0; i < input.getTipNodes().size(); i++){
            String line = new String();
            int nodeID = input.getTipNodes().get(i).nodeID;
            int popID = input.getTipNodes().get(i).currentPop;
            line = nodeID + "\t" + popID;
            
            for (int j = 0; j < lociGenotypes.size(); j++){
                // If several entries match, the last one wins; if none matches, the index stays -1
                // and the get call below throws an IndexOutOfBoundsException.
                int genotypeIndex = -1;
                for (int k = 0; k < lociGenotypes.get(j).size(); k++){
                    if (nodeID == lociGenotypes.get(j).get(k).get(0) && popID == lociGenotypes.get(j).get(k).get(1)){
                        genotypeIndex = k;
                    }
                }
                String genotype = new String();
                genotype += lociGenotypes.get(j).get(genotypeIndex).get(2);
                
                // Left-pads to three characters: an allele 7 becomes 007 and 42 becomes 042, while
                // values of three or more digits are written unchanged.
                if (genotype.length() < 2){
                    genotype = "00" + genotype;
                }else if (genotype.length() < 3){
                    genotype = "0" + genotype;
                }
                line += "\t" + genotype;
            }
            genotypes.add(line);
        }
        return genotypes;
    }
}
