/*
 * Parses a whitespace-separated simulation input file with a fixed layout into fields that the
 * rest of the program reads through getters, and builds the header row of the summary-statistics
 * output. readInput must run first. It stores every line, reads settings from the 4th, 7th, 10th
 * and 13th lines and from offsets derived from the grid's row count, and creates the Population
 * grid with neighbour lists, ancestral sizes and sampled tip Nodes.
 * changeMatrixOfPopulationMaxSizes and summaryStatisticsFirstLine later reuse the stored lines and
 * parsed fields; the latter may read groups.txt and, for SAMOVA or BARRIER, fill the Delaunay
 * adjacency matrix of sampled populations. Each parsing section catches its own errors and adds a
 * readable message to externalMessage instead of throwing.
 */
package gartafen;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.triangulate.DelaunayTriangulationBuilder;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Random;

/**
 * Fields are filled by readInput and then only read, except that summaryStatisticsFirstLine
 * rebuilds summaryStatisticsList, externalMessage, linesGroups and delaunayTriangulation.
 */
public class InputFileReader {
	
	/**
	 * "Reader" for the external input file.
	 * The constructor does nothing. All reads are public methods 
	 */
	
	public ArrayList<String> lines;
	/**
	 * Lines of groups.txt, loaded only when userNumberOfGroups is positive; the first token of
	 * each line is a group name.
	 */
	public ArrayList<String> linesGroups;

	/**
	 * Marker type from the first token of the 7th line; each branch sets one of the three to true
	 * and the other two to false, with DNA as the fallback for any unrecognised keyword.
	 */
	public boolean dna;
	public boolean snp;
	public boolean str;
	
	/**
	 * Total number of grid cells; the grid's row count is this divided by the number of tokens on
	 * the 13th line.
	 */
	private double numberOfPopulations;
	
	public double numberOfBackwardSimulations;
	
	/**
	 * Raw third token of the 4th line: below 1 it is taken as a rate, otherwise as a count that is
	 * turned into a rate per backward simulation.
	 */
	private double numberOfForwardSimulations;
	private double rateOfForwardSimulations;
	private double reproductionRate;

	private double forwardMigrationRate1;
	private double forwardMigrationRate2;
	/**
	 * When positive, summaryStatisticsFirstLine reads this many group names from groups.txt and
	 * adds per-group columns.
	 */
	private double userNumberOfGroups;
	private double forwardMigrationRateLDD;
	/**
	 * One of "uniform" or "lognormal" when the token matches a known alias, otherwise the token
	 * exactly as written.
	 */
	private String distributionLDD;
	private double distributionParameter1LDD;
	private double distributionParameter2LDD;
	
	private  boolean pollenMigration;
	private double forwardMigrationRate1Pollen;
	private double forwardMigrationRate2Pollen;
	private double forwardMigrationRateLDDPollen;
	private String distributionLDDPollen;
	private double distributionParameter1LDDPollen;
	private double distributionParameter2LDDPollen;
	
	/**
	 * Set only when SAMOVA appears on the 10th line, from the three numbers that follow it.
	 */
	private double samovaNumberOfGroups;
	private int samovaNumberOfIterations;
	private int samovaNumberOfRepetitions;
	
	/**
	 * Set only from the number that follows BARRIER on the 10th line.
	 */
	private double numberOfBarriers;
	
	/**
	 * For SNPs, the number of linkage groups built from random positions; for STR and DNA, the
	 * number of complete token groups on the 7th line.
	 */
	private double numberOfLoci;
	/**
	 * Per-locus DNA values: a value below 1 goes here and its numberOfMutations entry is 0,
	 * otherwise it goes to numberOfMutations and this entry is 0.
	 */
	private double[] mutationRates;
	private double[] numberOfMutations;
	
	/**
	 * Per-locus length, the second token of each DNA pair.
	 */
	private double[] lengthOfTheLocus;
	
	private double numberOfChromosomes;
	/**
	 * Largest gap between neighbouring SNP positions that keeps them in one locus; set to 0 for
	 * STR and DNA.
	 */
	private double dMaxRecombinationRate;
	/**
	 * One list of sorted positions per locus; numberOfMutationsPerSNP and alltheSNPID have the
	 * same shape, entry for entry.
	 */
	private ArrayList<ArrayList<Double>> positionsOfSNPs;
	private ArrayList<ArrayList<Integer>> numberOfMutationsPerSNP;
	private ArrayList<ArrayList<Integer>> alltheSNPID;
	/**
	 * True when the two middle SNP numbers are both strictly between 0 and 1 and are read as lower
	 * and upper mutation rates.
	 */
	private boolean mutationRatesForSNP;
	private double lowerMutationRateSNP;
	private double higherMutationRateSNP;
	
	/**
	 * STR analogues of mutationRates and numberOfMutations, with the same below-1 rule, plus a
	 * one-step probability and a multi-step variance per locus.
	 */
	private double[] substitutionRates;
	private double[] numberOfSubstitutions;
	private double[] oneStepSubstitutionProbas;
	private double[] multiStepSubstitutionVariances;
	
	private double numberOfSummaryStatistics;
	private String[] summaryStatistics;
	
	/**
	 * Number of rows of the population grid; dimensionOfTheGrid2 is the number of columns.
	 */
	private double dimensionOfTheGrid1;
	private double dimensionOfTheGrid2;
	/**
	 * Internal population ids 1 to rows times columns, assigned row by row, so the cell at row i
	 * and column j holds i*columns+j+1.
	 */
	private int[][] populationsID;
	private ArrayList<Population> populations;
	
	/**
	 * Number of time tokens on the times-of-change line, reduced by one when a single ancestral
	 * size is given; it also decides where each size matrix sits in the file.
	 */
	private int numberOfChangesInPopulationMaxSizes;
	private double[] timesOfChangesInPopulationMaxSizes;
	/**
	 * The size matrix read from the block that changeMatrixOfPopulationMaxSizes returns for k = 0.
	 */
	private double[][] populationMaxSizes;
	
	/**
	 * True only with more than one population and a single token on the line checked for ancestral
	 * sizes.
	 */
	private boolean uniqueAncestralPopulationSize;
	private double[][] ancestralPopulationSizes;
	private double ancestralPopulationSize;
	private double timeOfUniqueAncestralPopulation;
	
	/**
	 * Counts created tip nodes; it is a double and is only incremented here.
	 */
	private double  numberOfTipNodes;
	private ArrayList<Node> tipNodes;
	/**
	 * Populations holding at least one sample, in the same row-major order as
	 * sampledPopulationsID.
	 */
	private ArrayList<Population> sampledPopulations;
	private ArrayList<Integer> sampledPopulationsID;
	
	/**
	 * Null until summaryStatisticsFirstLine runs; then holds each statistic name once per locus.
	 */
	private ArrayList<String> summaryStatisticsList;
	
	/**
	 * Symmetric 0/1 matrix indexed by position in sampledPopulations; 1 marks a Delaunay edge.
	 */
	public int[][] delaunayTriangulation;
	/**
	 * Readable report for the caller; readInput and summaryStatisticsFirstLine each replace it
	 * with a new list, so messages should be read after each call.
	 */
	public ArrayList<String> externalMessage;
	/**
	 * Static, so it is shared by every instance; only a failure on the 4th line sets it, and it
	 * stops summaryStatisticsFirstLine from building the header.
	 */
	static boolean problem;
	
	
	/**
	 * Sections run in a fixed order because later ones need earlier results: the population count
	 * from the 4th line sizes the grid, the grid's row count places every later block, and the
	 * Population list must exist before ancestral sizes and samples attach to it.
	 */
	public void readInput(String fileName)throws IOException{
		
		externalMessage = new ArrayList<String>();
		
		// Reset on each call, so a failed earlier read does not block a later good one.
		problem = false;
	
	//1) openning and reading of the file:
		
		
		BufferedReader in = new BufferedReader(new FileReader(fileName));
		String s;
		ArrayList<String> fileLines = new ArrayList<String>();
		
		// The whole file is kept in memory because later sections and
		// changeMatrixOfPopulationMaxSizes address lines by index.
		while((s = in.readLine()) != null) {
			fileLines.add(s);
			
		  }
		
		this.lines = fileLines;
		
		in.close();
		
		
//3) reading the human information
		

		try {
			
			
			//forward simulations:
			String threeLineText = lines.get(3);
			// Tokens are split on runs of spaces or tabs; a line that starts with whitespace
			// yields an empty first token, which then fails to parse.
			String[] threeLine = threeLineText.split("[ \t]+");
			
			numberOfPopulations = Double.parseDouble(threeLine[0]);
			externalMessage.add("Dimension of the migration rates matrix: " + (int) numberOfPopulations + "x" + (int) numberOfPopulations + ".");
			
			numberOfBackwardSimulations = Double.parseDouble(threeLine[1]);
			externalMessage.add("Number of backward simulations to perform: " + (int) numberOfBackwardSimulations + ".");
			
			numberOfForwardSimulations = Double.parseDouble(threeLine[2]);
			// Example: with 100 backward simulations, a value of 10 gives a rate of 0.1 and a
			// value of 0.5 stays 0.5; the messages below report 10 and 50 respectively.
			if(numberOfForwardSimulations < 1){
				rateOfForwardSimulations = numberOfForwardSimulations;
			} else{
				rateOfForwardSimulations = numberOfForwardSimulations / numberOfBackwardSimulations;
			}
			// When the rate times the backward count rounds to 0, no message about forward
			// simulations is added.
			if (Math.round(rateOfForwardSimulations * numberOfBackwardSimulations) > 1){
				externalMessage.add("A preliminary forward simulation was performed every " + 
										(int) Math.round(rateOfForwardSimulations * numberOfBackwardSimulations) + " backward simulations.");
			} else if (Math.round(rateOfForwardSimulations * numberOfBackwardSimulations) == 1){
				externalMessage.add("A preliminary forward was performed before each backward simulation.");
			}
			
			reproductionRate = Double.parseDouble(threeLine[3]);
			
			forwardMigrationRate1 = Double.parseDouble(threeLine[4]);
			
			forwardMigrationRate2 = 0;
			
			// Tokens 5–7 are optional, and the first literal "pollen" ends the seed-dispersal part
			// early. A field skipped this way keeps its previous value; the second rate and the LDD
			// rate were set to 0 just above.
			int seedTokens = Arrays.asList(threeLine).indexOf("pollen");
			// Without "pollen", every token counts toward the seed part.
			if(seedTokens == -1){
				seedTokens = threeLine.length;
			}
			// Each optional seed token is used only if the seed part is long enough to reach its
			// position, so the order of tokens 5 to 7 is fixed.
			if(seedTokens > 5){
				if(threeLine[5].equals("pollen")){
					;
				}else {
					forwardMigrationRate2 = Double.parseDouble(threeLine[5]);
				}
			}
			
			if(seedTokens > 6){
				if(threeLine[6].equals("pollen")){
					;
				}else {
					userNumberOfGroups = Double.parseDouble(threeLine[6]);
				}
			}
				
			forwardMigrationRateLDD = 0;
				
			if(seedTokens > 7){
				if(threeLine[7].equals("pollen")){
					;
				}else{
					
					// An LDD rate makes the distribution name and first parameter mandatory; if
					// either is missing, the catch reports the whole 4th line as faulty.
					forwardMigrationRateLDD = Double.parseDouble(threeLine[7]);
					
					distributionLDD = threeLine[8];

					if( threeLine[8].equals("uniform") | threeLine[8].equals("Uniform") | threeLine[8].equals("unif")  | threeLine[8].equals("Unif") |
						threeLine[8].equals("uni")     | threeLine[8].equals("Uni")     | threeLine[8].equals("u")     | threeLine[8].equals("U") ) {
						distributionLDD = "uniform";
					}
					if( threeLine[8].equals("lognormal") | threeLine[8].equals("Lognormal") | threeLine[8].equals("logn") | threeLine[8].equals("logN") |
							threeLine[8].equals("ln")    | threeLine[8].equals("LN") ) {
						distributionLDD = "lognormal";
						
					}
					
					// Example: "... 0.01 logn 2 0.5" sets the LDD rate to 0.01, the distribution
					// to "lognormal", and the parameters to 2 and 0.5.
					distributionParameter1LDD = Double.parseDouble(threeLine[9]);
					
					if(seedTokens > 10){
						if(threeLine[10].equals("pollen")){
							;
						}else{
						distributionParameter2LDD = Double.parseDouble(threeLine[10]);
						}
					}
				}
			}
			
			

			
			int index = -1;

			// The loop keeps overwriting index, so it ends at the last "pollen" token, while
			// seedTokens used the first.
			for(int i=0; i<threeLine.length; i++){
		        if(threeLine[i].equals("pollen")){
		            index = i;
		        }
		    }
			
			if(index == -1){
				pollenMigration = false;
			}
			else if(index != -1){
				
				pollenMigration = true;
						
				// The first pollen rate is mandatory after the keyword; the second rate and the
				// LDD block are optional and follow the same layout as the seed part.
				forwardMigrationRate1Pollen = Double.parseDouble(threeLine[index+1]);
				
				forwardMigrationRate2Pollen = 0;
				
				// Example: "100 1000 10 2 0.1 pollen 0.2" leaves both seed extras at 0, sets the
				// first pollen rate to 0.2, and leaves the second pollen rate and the pollen LDD
				// rate at 0.
				if(threeLine.length > index+2){
					forwardMigrationRate2Pollen = Double.parseDouble(threeLine[index+2]);
				}
				
				forwardMigrationRateLDDPollen = 0;
				
				if(threeLine.length > index+3){

					forwardMigrationRateLDDPollen = Double.parseDouble(threeLine[index+3]);
					
					// Same alias table as for the seed distribution; an unknown name is kept as
					// written.
					distributionLDDPollen = threeLine[index+4];
					
					if( threeLine[index+4].equals("uniform") | threeLine[index+4].equals("Uniform") | threeLine[index+4].equals("unif")  | threeLine[index+4].equals("Unif") |
							threeLine[index+4].equals("uni")     | threeLine[index+4].equals("Uni")     | threeLine[index+4].equals("u")     | threeLine[index+4].equals("U") ) {
							distributionLDDPollen = "uniform";
					}
					
					if( threeLine[index+4].equals("lognormal") | threeLine[index+4].equals("Lognormal") | threeLine[index+4].equals("logn") | threeLine[index+4].equals("logN") |
								threeLine[index+4].equals("ln")    | threeLine[index+4].equals("LN") ) {
							distributionLDDPollen = "lognormal";
							
						}
					
					distributionParameter1LDDPollen = Double.parseDouble(threeLine[index+5]);
					
					if(threeLine.length > index+6){
						distributionParameter2LDDPollen = Double.parseDouble(threeLine[index+6]);
					}
				}
			}
			
	
		} catch (Exception e) {
			externalMessage.add("There is a problem with the 4th line of the input file.");
			// This is the only section whose failure sets problem.
			problem = true;
		}
		


//4) reading of information about loci / markers:
		
		try {
			
			//DNA or SNPS:
			String sixLineText = lines.get(6);
			String[] sixLine = sixLineText.split("[ \t]+");
			
			// Reset first so that a failed parse below leaves 0 rather than a stale value.
			dMaxRecombinationRate = 0;
			
			if (sixLine[0].equals("snps") | sixLine[0].equals("SNPS") | sixLine[0].equals("SNPs") | sixLine[0].equals("SNP's") | 
					sixLine[0].equals("SNP") | sixLine[0].equals("snp")){
				dna = false;
				snp = true;
				str = false;
				
				// The SNP line is keyword, n2, n3, n4, number of chromosomes and maximum gap, all
				// parsed as doubles.
				double snp_n2 = Double.parseDouble(sixLine[1]);
				double snp_n3 = Double.parseDouble(sixLine[2]);
				double snp_n4 = Double.parseDouble(sixLine[3]);
				numberOfChromosomes = Double.parseDouble(sixLine[4]);
				dMaxRecombinationRate = Double.parseDouble(sixLine[5]);
				
				double nberOfSNPs = snp_n2;
				
				int[] nberOfMutationsPerSNP1 = new int[(int) nberOfSNPs];
	
				int c = 0;
				
				// Both middle numbers must lie strictly between 0 and 1 to be read as rates; if
				// either lies outside that range, both are read as SNP counts.
				if(snp_n3>0 & snp_n3<1 & snp_n4>0 & snp_n4<1){
					
					mutationRatesForSNP = true;
					lowerMutationRateSNP = snp_n3;
					higherMutationRateSNP = snp_n4;
					
					// In rate mode every SNP starts with 0 mutations, and c runs from 0 to n2.
					for(int i = 0; i < (int) snp_n2; i++){
						nberOfMutationsPerSNP1[c] = 0;
						c++;
					}
				} else{
					
					mutationRatesForSNP = false;
					// In count mode n2 SNPs get 1 mutation, n3 get 2 and n4 get 3; example: n2=5,
					// n3=2, n4=1 gives 8 SNPs filled as 3,2,2,1,1,1,1,1 before shuffling.
					nberOfSNPs = nberOfSNPs + snp_n3 + snp_n4;
					nberOfMutationsPerSNP1 = new int[(int) nberOfSNPs];
					for(int i = 0; i < (int) snp_n4; i++){
						nberOfMutationsPerSNP1[c] = 3;
						c++;
					}
					for(int i = 0; i < (int) snp_n3; i++){
						nberOfMutationsPerSNP1[c] = 2;
						c++;
					}
					for(int i = 0; i < (int) snp_n2; i++){
						nberOfMutationsPerSNP1[c] = 1;
						c++;
					}
					// Shuffling spreads the multi-mutation SNPs randomly over the positions that
					// are assigned in order below.
					nberOfMutationsPerSNP1 = shuffleArray(nberOfMutationsPerSNP1);
				}
				
				double[] snps = new double[(int) nberOfSNPs];

				for(int i = 0; i < (int) nberOfSNPs; i++){
					// Positions are uniform over [0, numberOfChromosomes); the integer part of a
					// position is its chromosome.
					snps[i] = Math.random()*numberOfChromosomes;
				}
				
				Arrays.sort(snps);
				
				positionsOfSNPs = new ArrayList<ArrayList<Double>>();
				
				// Each chromosome takes the sorted positions strictly between i and i+1; a
				// chromosome with no SNP adds no locus.
				for(int i = 0; i < (int) numberOfChromosomes; i++){
					ArrayList<Double> positions1 = new ArrayList<Double>();
					for(int j = 0; j < snps.length; j++){
						if(snps[j] > i & snps[j] < i+1){
							positions1.add(new Double(snps[j]));
						}
					}
					
					ArrayList<Double> positions2 = new ArrayList<Double>();
					
					// Neighbouring positions whose gap is below the maximum stay together, and a
					// larger or equal gap closes the current locus; example with maximum 0.05:
					// 0.10, 0.12, 0.50 give loci {0.10, 0.12} and {0.50}; with maximum 0 every SNP
					// is its own locus.
					for(int j = 0; j < positions1.size(); j++){

						if(j < positions1.size()-1){
							
							if(positions1.get(j+1) - positions1.get(j) < dMaxRecombinationRate){
								
								positions2.add(positions1.get(j));
								
							}
							
							if(positions1.get(j+1) - positions1.get(j) >= dMaxRecombinationRate){
								
								positions2.add(positions1.get(j));
								
								positionsOfSNPs.add(new ArrayList<Double>());
								
								positionsOfSNPs.get(positionsOfSNPs.size()-1).addAll(positions2);
									
									
								positions2 = new ArrayList<Double>();
								
								
							}
							
						} else if(j == positions1.size()-1){
							
							positions2.add(positions1.get(j));
							
							positionsOfSNPs.add(new ArrayList<Double>());
							
							positionsOfSNPs.get(positionsOfSNPs.size()-1).addAll(positions2);
							
							positions2 = new ArrayList<Double>();
							
						}
					}
				}
				
				 // The locus count comes from the random split, so it can change between runs with
				 // the same input.
				 numberOfLoci = positionsOfSNPs.size();

				 numberOfMutationsPerSNP = new ArrayList<ArrayList<Integer>>();
					
					int c1 = 0;
					
					alltheSNPID = new ArrayList<ArrayList<Integer>>();
					
					// SNP ids start at 1 and run on across loci, so they are unique over the whole
					// genome.
					int c2 = 1;
					
					for(int i = 0; i < positionsOfSNPs.size(); i++){
						
						ArrayList<Integer> nberOfMutationsPerSNP2 = new ArrayList<Integer>();
						ArrayList<Integer> snpID = new ArrayList<Integer>();
						
						for(int j = 0; j < positionsOfSNPs.get(i).size(); j++){
							
							// c1 walks the shuffled mutation counts in the same order as the loci
							// and positions, pairing each position with one count.
							nberOfMutationsPerSNP2.add(new Integer(nberOfMutationsPerSNP1[c1]));
							
							c1++;
							
							snpID.add(new Integer(c2));
							c2++;
						}
						
						numberOfMutationsPerSNP.add(nberOfMutationsPerSNP2);
						alltheSNPID.add(snpID);
					}
					

			} else if(sixLine[0].equals("msat") | sixLine[0].equals("mSat") | sixLine[0].equals("MSAT") | sixLine[0].equals("mSAT") |
					sixLine[0].equals("Msat") | sixLine[0].equals("STR") | sixLine[0].equals("str") | sixLine[0].equals("STRs")){
				// Tokens after the keyword come in threes per locus: substitution value, one-step
				// probability, multi-step variance.
				dna = false;
				snp = false;
				str = true;
				
				dMaxRecombinationRate = 0;
				
				// Integer division drops an incomplete trailing group; example: "str 0.001 0.8 2
				// 50 0.9 1" gives 2 loci.
				numberOfLoci = (double) ((sixLine.length-1)/3);
				
				substitutionRates = new double[(int)numberOfLoci];
				numberOfSubstitutions = new double[(int)numberOfLoci];
				oneStepSubstitutionProbas = new double[(int)numberOfLoci];
				multiStepSubstitutionVariances = new double[(int)numberOfLoci];
				
				int a1 = 0;
				
				for(int i = 0; i<(int) numberOfLoci; i++){

					double substitutions = 0.0;
					
					a1 = 3*i+1;

					substitutions = Double.parseDouble(sixLine[a1]);
					// As for DNA, below 1 is a rate and 1 or more is a count; in the example,
					// locus 1 has rate 0.001 and locus 2 has 50 substitutions.
					if(substitutions < 1){
						substitutionRates[i] = substitutions;
						numberOfSubstitutions[i] = 0;
					} else{
						substitutionRates[i] = 0;
						numberOfSubstitutions[i] = substitutions;
					}
				}
				
				int a2 = 1;
				
				
				oneStepSubstitutionProbas = new double[(int)numberOfLoci];
				
				for(int i = 0; i<(int) numberOfLoci; i++){
					
					double proba = 0.0;
					
					// Second token of the group for locus i, that is index 3i+2.
					a2 = 1 + 3*i+1;
						
					proba = Double.parseDouble(sixLine[a2]);
					
					oneStepSubstitutionProbas[i] = proba;
					
				}
				
				int a3 = 1;
				
				multiStepSubstitutionVariances = new double[(int)numberOfLoci];
				
				for(int i = 0; i<(int) numberOfLoci; i++){
					
					double variance = 0.0;
					
					// Third token of the group for locus i, that is index 3i+3.
					a3 = 2 + 3*i+1;
						
					variance = Double.parseDouble(sixLine[a3]);
					
					multiStepSubstitutionVariances[i] = variance;
					
				}	
				
			} else {
				// Any other keyword is treated as DNA, whose tokens after the keyword come in
				// pairs per locus: mutation value, then locus length.
				dna = true;
				snp = false;
				str = false;
				
				dMaxRecombinationRate = 0;
				
				// Example: "dna 0.0001 500 12 300" gives 2 loci, a rate of 0.0001 with length 500,
				// and 12 mutations with length 300.
				numberOfLoci = (double) ((sixLine.length-1)/2);
				
				mutationRates = new double[(int)numberOfLoci];
				numberOfMutations = new double[(int)numberOfLoci];
				
				//extract the information of the mutation rates along the loci 
				
				int a1 = 0;
				
				for(int i = 0; i<(int) numberOfLoci; i++){

					double mutations = 0.0;
					
					a1 = 2*i+1;

					mutations = Double.parseDouble(sixLine[a1]);
					if(mutations < 1){
						mutationRates[i] = mutations;
						numberOfMutations[i] = 0;
					} else{
						mutationRates[i] = 0;
						numberOfMutations[i] = mutations;
					}
				}
				
				
				int a2 = 1;
			
				
				//extract the information of the lengths of the loci 
				
				lengthOfTheLocus = new double[(int)numberOfLoci];
				
				for(int i = 0; i<(int) numberOfLoci; i++){
					
					double length = 0.0;
					
					// Second token of the pair for locus i, that is index 2i+2.
					a2 = 1 + 2*i+1;
						
					length = Double.parseDouble(sixLine[a2]);
					
						lengthOfTheLocus[i] = length;
					
				}	
				
			}
			
		} catch (Exception e) {
			// Unlike the 4th line, a failure here does not set problem.
			externalMessage.add("There is a problem with the 7th line of the input file.");
		}
		
//6) reading the names of the desired summary statistics:
		
		try {
			
			// The 10th line is a list of statistic names in output order; SAMOVA and BARRIER take
			// numbers after them.
			String summaryStatisticsLine = lines.get(9);
			String[] summaryStatisticNames = summaryStatisticsLine.split("[ \t]+");
			
			// SAMOVA takes its number of groups, iterations and repetitions after the keyword, and
			// BARRIER its number of barriers, the way the 4th line has its values after "pollen".
			// These numbers are not statistic names.
			ArrayList<String> names = new ArrayList<String>();
			for(int i = 0; i < summaryStatisticNames.length; i++){
				names.add(summaryStatisticNames[i]);
				if(summaryStatisticNames[i].equals("SAMOVA")){
					samovaNumberOfGroups = Double.parseDouble(summaryStatisticNames[i+1]);
					samovaNumberOfIterations = (int) Double.parseDouble(summaryStatisticNames[i+2]);
					samovaNumberOfRepetitions = (int) Double.parseDouble(summaryStatisticNames[i+3]);
					// Skipping the consumed numbers keeps them out of the name list.
					i += 3;
				} else if(summaryStatisticNames[i].equals("BARRIER")){
					numberOfBarriers = Double.parseDouble(summaryStatisticNames[i+1]);
					i += 1;
				}
			}
			// Example: "Pi SAMOVA 2 100 10 Fst" leaves the names Pi, SAMOVA and Fst.
			summaryStatisticNames = names.toArray(new String[0]);
			
			// Every other whitespace-separated token becomes a statistic name, kept verbatim.
			numberOfSummaryStatistics = summaryStatisticNames.length;
			
			summaryStatistics = new String[ (int) numberOfSummaryStatistics];
					
				for(int i = 0; i < numberOfSummaryStatistics; i++){
					String summaryStatistic = summaryStatisticNames[i];
					summaryStatistics[i] = summaryStatistic;
				}
				
				// Builds " Pi, SAMOVA, Fst" with a leading space and commas between names, for the
				// message below.
				String list = new String();
				for(int i = 0; i<summaryStatisticNames.length; i++){
					
					if(i == summaryStatisticNames.length-1){
						list = list + " " + summaryStatisticNames[i];
					} else{
						list = list + " " + summaryStatisticNames[i] + ",";
					}
				}
			
			externalMessage.add("Summary statistics to compute/simulation:" + list + ".");
			
		} catch (Exception e) {
			externalMessage.add("There is a problem with the 10th line of the input file.");
		}
		
		
		
//7) reading the matrix of the population structure  -----> ATTENTION -- this matrix should have the same format as the matrix of migration rates:
		
		try {
			
			// The 13th line both gives the number of columns and starts the matrix of user ids.
			String twelveLineText = lines.get(12);
			String[] twelveLine = twelveLineText.split("[ \t]+");
			
			dimensionOfTheGrid2 = twelveLine.length;
			// Example: 12 populations and 4 tokens give 3 rows by 4 columns; a population count
			// that is not a multiple of the column count is truncated when cast.
			dimensionOfTheGrid1 = numberOfPopulations/twelveLine.length;
			
			externalMessage.add("Dimension of the population sizes matrix: " + (int) dimensionOfTheGrid1 + "x" + (int) dimensionOfTheGrid2 + ".");
			
			populationsID = new int[(int)dimensionOfTheGrid1][(int)dimensionOfTheGrid2];
			populations = new ArrayList<Population>();
			
			int id = 0;
			
			for(int i = 0; i < dimensionOfTheGrid1; i++){
				
				String popIdLine = lines.get(12+i);
				String[] popID = popIdLine.split("[ \t]+");
				
				for(int j = 0; j < dimensionOfTheGrid2; j++){
					
					// Incremented before use, so ids start at 1 and follow row-major order,
					// matching populationsID.
					id++;
				
					// The user's number is kept apart from the internal id, which is what the rest
					// of the code uses for lookups.
					int userID = (int)Double.parseDouble(popID[j]);
							
					populationsID[i][j] = id;
					
					Population population = new Population(id);
					
					population.userID = userID;
					
					// Positions are grid indices, column first: position[0] is the column and
					// position[1] the row.
					population.position[0] = j;
					population.position[1] = i;
					
					populations.add(population);
					
				}
			}
			
			// Every pair of populations is compared, so the cost grows with the square of the
			// population count.
			for(int i = 0; i<populations.size(); i++){
				ArrayList<Population> firstLevel = new ArrayList<Population>();
				ArrayList<Population> secondLevel = new ArrayList<Population>();
				for(int j = 0; j<populations.size(); j++){
					if(i != j){
						double distance = 0.0;
						double y2 = 0.0;
						double x2 = 0.0;
						
						y2 = (populations.get(j).position[1]-populations.get(i).position[1])*(populations.get(j).position[1]-populations.get(i).position[1]);
						x2 = (populations.get(j).position[0]-populations.get(i).position[0])*(populations.get(j).position[0]-populations.get(i).position[0]);
						
						// Euclidean distance in grid units; example: cells (0,0) and (1,1) are
						// about 1.41 apart, a first-level neighbour.
						distance = Math.sqrt(y2+x2);
						
						// Distances below 2 cover the 8 surrounding cells (1 and about 1.41). The
						// second level, at distances 2, about 2.24 and about 2.83, is filled only
						// when the seed or the pollen second migration rate is positive.
						if(distance < 2){
							firstLevel.add(populations.get(j));
						}
						else if(distance < 3 & (forwardMigrationRate2>0 | forwardMigrationRate2Pollen>0)){
							secondLevel.add(populations.get(j));
						}
						
					}
				}
				
				// Neighbour ids are added in list order, so populationVector holds first-level
				// ids, then second-level ids; the ancestral size is later put in front.
				populations.get(i).firstLevelPops = new int[firstLevel.size()];
				for(int j = 0; j<firstLevel.size(); j++){
					populations.get(i).firstLevelPops[j] = firstLevel.get(j).popID;
					Double populationValue = new Double(firstLevel.get(j).popID);
					populations.get(i).populationVector.add(populationValue);
				}
				
				populations.get(i).secondLevelPops = new int[secondLevel.size()];
				for(int j = 0; j<secondLevel.size(); j++){
					populations.get(i).secondLevelPops[j] = secondLevel.get(j).popID;
					Double populationValue = new Double(secondLevel.get(j).popID);
					populations.get(i).populationVector.add(populationValue);
				}
			}
			
		} catch (Exception e) {
			externalMessage.add("There is a problem with the 13th line of the input file.");
		}
		
//8) reading the information on the global historical demographic scenario:
		
		//A. few intermediate indices:
				
		int b = 12 + 2*((int)dimensionOfTheGrid1+2);
		// c is the first line of the first size matrix, three lines after the times; example: c =
		// 25.
		int c = b+3;
		
		int d = -1;
				
		
		//B. matrices of maximal population sizes:
		//var1: one unique ancestral population size:
		
		
		
		try {
			
			String numberOfChangesLine = lines.get(b);
			String[] numberOfChangesForPopulationSizes = numberOfChangesLine.split("[ \t]+");
			
			
			numberOfChangesInPopulationMaxSizes = numberOfChangesForPopulationSizes.length;
			// Each size matrix uses rows+1 lines, its rows plus a separator, so d is the first
			// line after all matrices; example: 3 rows and 3 times give d = 37.
			d = c + numberOfChangesInPopulationMaxSizes*((int)dimensionOfTheGrid1+1);
			
			
			String ancestralPopulationSizeText = lines.get(d);
			String[] ancestralPopulationSizeLine = ancestralPopulationSizeText.split("[ \t]+");
			
			// With a single population no unique ancestral size is read, whatever the line at d
			// holds.
			if(numberOfPopulations == 1){
				uniqueAncestralPopulationSize = false;
			} 
			else if(ancestralPopulationSizeLine.length == 1) {
				uniqueAncestralPopulationSize = true;
				ancestralPopulationSize = Double.parseDouble(ancestralPopulationSizeLine[0]);
				
				// similar to the various populations, the single ancestral population size is taken into accout
				// to compute the vector of times of changes:
				 numberOfChangesInPopulationMaxSizes--;
				 d = c + numberOfChangesInPopulationMaxSizes*((int)dimensionOfTheGrid1+1);
			} else{
				uniqueAncestralPopulationSize = false;
			}
				// Only the first numberOfChangesInPopulationMaxSizes tokens are times of change;
				// extra tokens are ignored.
				double[] timesOfChanges = new double[numberOfChangesInPopulationMaxSizes];
					
				for(int i = 0; i<numberOfChangesInPopulationMaxSizes; i++){
					double timeOfChange = Double.parseDouble(numberOfChangesForPopulationSizes[i]);
					timesOfChanges[i] = timeOfChange;
				}
				
				timesOfChangesInPopulationMaxSizes = timesOfChanges;
				
				if(uniqueAncestralPopulationSize){
					// After the decrement this index points at the last token; example: "100 500
					// 1000" gives times 100 and 500 and an ancestral time of 1000.
					timeOfUniqueAncestralPopulation = Double.parseDouble(numberOfChangesForPopulationSizes[numberOfChangesInPopulationMaxSizes]);
				}
				
		} catch (Exception e) {
			externalMessage.add("There is a problem with the line of the input file containing the times of changes of the population sizes matrix.");
		}
		
		// Start of the last size block, the same block changeMatrixOfPopulationMaxSizes reads for
		// k = 0; example: 3 rows, 3 times, c = 25 gives 33.
		int c1 = c + (numberOfChangesInPopulationMaxSizes-1)*((int)dimensionOfTheGrid1+1);
		
		
				
		try {
			
			populationMaxSizes = new double[(int)dimensionOfTheGrid1][(int)dimensionOfTheGrid2];
			
			
			for(int i = 0; i < dimensionOfTheGrid1; i++){
				
				// If a count could not be computed above, numberOfChangesInPopulationMaxSizes is 0
				// and c1 falls one block before c.
				String populationMaxSizeText = lines.get(c1+i);
				String[] populationMaxSize = populationMaxSizeText.split("[ \t]+");
				
				for(int j = 0; j < dimensionOfTheGrid2; j++){
					
					double N = Double.parseDouble(populationMaxSize[j]);
							
					populationMaxSizes[i][j] = N;
					
					
				}
			}
			
		} catch (Exception e) {
			externalMessage.add("There is a problem with the first population maximal sizes matrix.");
		}
		
		
		
		//C. matrix of ancestral Population Sizes:
		
		try {
			
			ancestralPopulationSizes = new double[(int)dimensionOfTheGrid1][(int)dimensionOfTheGrid2];
			
			
			for(int i = 0; i < dimensionOfTheGrid1; i++){
				
				
				
				// Reads rows+1-line blocks from d, which the unique-ancestral case moved back one
				// block.
				String ancestralPopulationSizesText = lines.get(d+i);
				String[] ancestralPopulationSize = ancestralPopulationSizesText.split("[ \t]+");
				
				for(int j = 0; j < dimensionOfTheGrid2; j++){
					
					double N = Double.parseDouble(ancestralPopulationSize[j]);
							
					ancestralPopulationSizes[i][j] = N;
					
					// The linear search finds the population whose internal id matches this cell,
					// since ids were given in the same row-major order.
					for(int k = 0; k< populations.size(); k++){
						if(populations.get(k).popID == populationsID[i][j]){
							
							ArrayList<Double> buffer = new ArrayList<Double>();
							
							Double size = new Double(ancestralPopulationSizes[i][j]);
							buffer.add(size);
							
							// The ancestral size is put in front, so each populationVector reads
							// [ancestral size, first-level ids, second-level ids].
							buffer.addAll(populations.get(k).populationVector);
							
							populations.get(k).populationVector = new ArrayList<Double>();
							populations.get(k).populationVector.addAll(buffer);
							
														
						}
					}
				}
			}
			
		} catch (Exception e) {
			externalMessage.add("There is a problem with the first population maximal sizes matrix.");
		}

		
		
//8) Matrix of the Sampled Populations -----> ATTENTION -- this input matrix has to be presented in the specified format (see manual) but does not
//																have to have the same format as the inputted matrix of migration rates
		
		try {
			
			int a = 12+(int) dimensionOfTheGrid1+2;

			tipNodes = new ArrayList<Node>();
			
			sampledPopulationsID = new ArrayList<Integer>();
			sampledPopulations = new ArrayList<Population>();
			
			int popID = 0;
			int nodeID = 0;
			
			for(int i=0; i < (int)dimensionOfTheGrid1; i++){
				
				String aLineText = lines.get(a+i);
				String[] aLine = aLineText.split("[ \t]+");
				
				for(int j = 0; j < (int)dimensionOfTheGrid2; j++){
					popID++;
					
					// Counts are parsed as integers, so a value written as "2.0" fails here,
					// unlike the other matrices, which accept decimals.
					int numberOfNodes = Integer.parseInt(aLine[j]);
					
					if(numberOfNodes > 0){
						for(int k = 0; k < populations.size(); k++){
							// Internal ids are counted the same way as in the grid, so the
							// matching population is the one at this cell.
							if(populations.get(k).popID == popID){
								
								sampledPopulationsID.add(populations.get(k).popID);
								
								// Tip nodes get ids from 1 in the order of their cells, start at
								// time 0.0, and record their population as both location and
								// current population.
								while(numberOfNodes > 0){
									nodeID++;
									Node n = new Node(nodeID, 0.0);
									n.location = popID;
									n.currentPop = popID;
									
									// Two zero descendant ids are placed on each new tip.
									n.descID.add(new Integer(0));
									n.descID.add(new Integer(0));
									
									tipNodes.add(n);
									numberOfTipNodes++;
									
									numberOfNodes--;
									
									// Each tip is also listed in its population, so sampled
									// populations know their own tips.
									populations.get(k).nodesInPop.add(n);
									
								}
								
							}
						}
						
						// This loop runs only when no population matched, since the loop above has
						// already brought the count to 0.
						while(numberOfNodes > 0){
							nodeID++;
							Node n = new Node(nodeID, 0.0);
							n.location = popID;
							
							n.currentPop = popID;
							
							n.descID.add(new Integer(0));
							n.descID.add(new Integer(0));
							
							tipNodes.add(n);
							numberOfTipNodes++;
							
							numberOfNodes--;
						}
					}
					
				}
			}
			
			// Builds the Population list in the same order as the ids, which is also the order in
			// which their tips were created.
			for(int l1 = 0; l1 < sampledPopulationsID.size(); l1++){
				for(int l2 = 0; l2 < populations.size(); l2++){
					if(sampledPopulationsID.get(l1) == populations.get(l2).popID){
						sampledPopulations.add(populations.get(l2));
					}
				}
			}
				
		} catch (Exception e) {
			externalMessage.add("There is a problem with the matrix of sampled individuals.");
			externalMessage.add("Verify that the number of individual ID's corresponds to the number of individuals specified in the 4 th line.");
		}
		
	}
	
	//methods:
	
	//getters
	
	public double getNumberOfPopulations(){
		return numberOfPopulations;
	}
	
	public double getNumberOfBackwardSimulations(){
		return numberOfBackwardSimulations;
	}
	
	/**
	 * A fraction per backward simulation, never the raw count from the file.
	 */
	public double getRateOfForwardSimulations(){
		return rateOfForwardSimulations;
	}
	
	public double getReproductionRate(){
		return reproductionRate;
	}
	
	public double getForwardMigrationRate1(){
		return forwardMigrationRate1;
	}
	
	public double getForwardMigrationRate2(){
		return forwardMigrationRate2;
	}
	
	public double getUserNumberOfGroups() {
		return userNumberOfGroups;
	}
	
	public double getForwardMigrationRateLDD(){
		return forwardMigrationRateLDD;
	}
	
	public String getDistributionLDD(){
		return distributionLDD;
	}
	
	public double getDistributionParameter1LDD(){
		return distributionParameter1LDD;
	}
	
	public double getDistributionParameter2LDD(){
		return distributionParameter2LDD;
	}
	
	public boolean getPollenMigration(){
		return pollenMigration;
	}
	
	public double getForwardMigrationRate1Pollen(){
		return forwardMigrationRate1Pollen;
	}
	
	public double getForwardMigrationRate2Pollen(){
		return forwardMigrationRate2Pollen;
	}
	
	public double getForwardMigrationRateLDDPollen(){
		return forwardMigrationRateLDDPollen;
	}
	
	public String getDistributionLDDPollen(){
		return distributionLDDPollen;
	}
	
	public double getDistributionParameter1LDDPollen(){
		return distributionParameter1LDDPollen;
	}
		
	public double getDistributionParameter2LDDPollen(){
		return distributionParameter2LDDPollen;
	}
	
	public double getSamovaNumberOfGroups(){
		return samovaNumberOfGroups;
	}
	
	public int getSamovaNumberOfIterations(){
		return samovaNumberOfIterations;
	}
	
	public int getSamovaNumberOfRepetitions(){
		return samovaNumberOfRepetitions;
	}
	
	public double getNumberOfBarriers(){
		return numberOfBarriers;
	}
	
	public double getNumberOfLoci(){
		return numberOfLoci;
	}
	
	public double[] getMutationRates(){
		return mutationRates;
	}
	
	public double[] getNumberOfMutations(){
		return numberOfMutations;
	}

	public double[] getLengthOfTheLocus(){
		return lengthOfTheLocus;
	}
	
	public double getNumberOfChromosomes(){
		return numberOfChromosomes;
	}
	
	public double getDmaxRecombinationRate(){
		return dMaxRecombinationRate;
	}
	
	public ArrayList<ArrayList<Double>> getPositionsOfSNPs(){
		return positionsOfSNPs;
	}
	
	public ArrayList<ArrayList<Integer>> getNumberOfMutationsPerSNP(){
		return numberOfMutationsPerSNP;
	}
	
	public ArrayList<ArrayList<Integer>> getAlltheSNPID(){
		return alltheSNPID;
	}
	
	public boolean getMutationRatesForSNP(){
		return mutationRatesForSNP;
	}
	
	public double getLowerMutationRateSNP(){
		return lowerMutationRateSNP;
	}
	
	public double getHigherMutationRateSNP(){
		return higherMutationRateSNP;
	}
	
	public double[] getSubstitutionRates(){
		return substitutionRates;
	}
	
	public double[] getNumberOfSubstitutions(){
		return numberOfSubstitutions;
	}
	
	public double[] getOneStepSubstitutionProbas(){
		return oneStepSubstitutionProbas;
	}
	
	public double[] getMultiStepSubstitutionVariances(){
		return multiStepSubstitutionVariances;
	}

	public double getNumberOfSummaryStatistics(){
		return numberOfSummaryStatistics;
	}

	public String[] getSummaryStatistics(){
		return summaryStatistics;
	}
	
	public double getDimensionOfTheGrid1(){
		return dimensionOfTheGrid1;
	}
	
	public double getDimensionOfTheGrid2(){
		return dimensionOfTheGrid2;
	}
	
	public int[][] getPopulationsID(){
		return populationsID;
	}
	
	/**
	 * Returns the list itself, so changes made by a caller are seen by every other holder.
	 */
	public ArrayList<Population> getPopulations(){
		return populations;
	}
	
	public int getNumberOfChangesInPopulationMaxSizes(){
		return numberOfChangesInPopulationMaxSizes;
	}
	
	public double[] getTimesOfChangesInPopulationMaxSizes(){
		return timesOfChangesInPopulationMaxSizes;
	}
	
	public boolean getUniqueAncestralPopulationSize(){
		return uniqueAncestralPopulationSize;
	}
	
	public double[][] getAncestralPopulationSizes(){
		return ancestralPopulationSizes;
	}
	
	public double getAncestralPopulationSize(){
		return ancestralPopulationSize;
	}
	
	public double getTimeOfUniqueAncestralPopulation(){
		return timeOfUniqueAncestralPopulation;
	}

	public double[][] getPopulationMaxSizes(){
		return populationMaxSizes;
	}
	
	public double getNumberOfTipNodes(){
		return numberOfTipNodes;
	}
	
	public ArrayList<Node> getTipNodes(){
		return tipNodes;
	}
	
	public ArrayList<Population> getSampledPopulations(){
		return sampledPopulations;
	}
	
	public ArrayList<Integer> getSampledPopulationsID(){
		return sampledPopulationsID;
	}
	
	public ArrayList<String> getExternalMessage(){
		return externalMessage;
	}
	
	/**
	 * Null until summaryStatisticsFirstLine has run.
	 */
	public ArrayList<String> getSummaryStatisticsList(){
		return summaryStatisticsList;
	}
	
	// Fisher-Yates shuffle, in place
	
	private static int[] shuffleArray(int[] array)
	{
	    int l = array.length;
	    Random rand = new Random();

	    // The first draw is thrown away; it only advances the generator.
	    rand.nextInt();

	    for (int i=0; i<l; i++)
	    {
	        // Picks an index in [i, l-1]; example: with 8 entries and i = 5 it picks 5, 6 or 7, so
	        // each permutation is equally likely, and an empty array is returned unchanged.
	        int change = i + rand.nextInt(l - i);
	        swap(array, i, change);
	    }
		
	    // The same array object comes back, now reordered.
	    return array;
	    
	}

	private static void swap(int[] array, int i, int change)
	{
	    int buffer = array[i];
	    array[i] = array[change];
	    array[change] = buffer;
	    
	}
	
	/**
	 * Reads the k-th size matrix from the stored lines and returns it flattened row by row;
	 * readInput must have run, because the block position depends on the grid rows and the number
	 * of changes.
	 */
	public  ArrayList<Double> changeMatrixOfPopulationMaxSizes(int k){
		
		ArrayList<Double> maximalPopulationsSizes = new ArrayList<Double>();
		
		int b = 12 + 2*((int)dimensionOfTheGrid1+2);
		int c = b+3;
		
		// Blocks are taken from the last one upward as k grows; example: 3 rows, 3 changes, c = 25
		// gives y = 33 for k = 0, 29 for k = 1 and 25 for k = 2.
		int y = c + (numberOfChangesInPopulationMaxSizes-1-k)*((int)dimensionOfTheGrid1+1);
		
		int intDimensionOfTheGrid1 = (int) dimensionOfTheGrid1;
		int intDimensionOfTheGrid2 = (int) dimensionOfTheGrid2;
		
		double[][] populationMaxSizes = new double[intDimensionOfTheGrid1][intDimensionOfTheGrid2];
				
		try {
			
			for(int i = 0; i < intDimensionOfTheGrid1; i++){
				
				String sizes0 = lines.get(y+i);
				String[] sizes = sizes0.split("[ \t]+");
				
				
				for(int j = 0; j < intDimensionOfTheGrid2; j++){
					
					double N = Double.parseDouble(sizes[j]);
							
					populationMaxSizes[i][j] = N;
					
					Double size = new Double(N);
					maximalPopulationsSizes.add(size);					
				}
				
			}
			
		} catch (Exception e) {
			// On failure the list holds only the values parsed before the bad token, so callers
			// should check its length against rows times columns.
			externalMessage.add("There is a problem with the " + k + "th matrix of maximal population sizes.");
		}
		
		return maximalPopulationsSizes;
	}
	
	/**
	 * Builds the tab-separated header of the statistics output, one group of columns per locus,
	 * and fills summaryStatisticsList and the Delaunay matrix along the way.
	 */
	public String summaryStatisticsFirstLine() throws IOException {
		
		summaryStatisticsList = new ArrayList<String>();
		
		// Messages left by readInput are discarded here, so they must be taken before this call.
		externalMessage = new ArrayList<String>();
		
		int delaunay = 0;
		
		String firstLine = new String();
		
		ArrayList<String> groupID = new ArrayList<String>();
		
		// After a failure on the 4th line the header stays empty and no groups, lists or
		// triangulation are built.
		if(problem == false){
			
			try {
				
				if(userNumberOfGroups > 0){
					// groups.txt is opened by a relative path, so it is found in the working
					// directory.
					BufferedReader inGroups = new BufferedReader(new FileReader("groups.txt"));
					ArrayList<String> groupsLines = new ArrayList<String>();
					
					String groupsLine;
					
					while((groupsLine = inGroups.readLine()) != null) {
						groupsLines.add(groupsLine);
					  }
					
					this.linesGroups = groupsLines;
					
					inGroups.close();
					
					
					// Reads only the first userNumberOfGroups lines; a shorter file raises an
					// exception that the catch below turns into a message.
					for(int j = 0; j < userNumberOfGroups; j++){
						
						String lineGroupText = linesGroups.get(j);
						String[] lineGroup = lineGroupText.split("[ \t]+");
						groupID.add(lineGroup[0]);
					}
				}
				
				
				// Columns are written per locus; the suffix "_h" (counting from 1) is added only
				// when there is more than one locus.
				for(int h = 0; h < numberOfLoci; h++){
					if(mutationRates[h] > 0){
					// An NS column comes first for each locus whose mutation rate is positive.
					firstLine = firstLine + "NS" + "_" + (h+1) + "\t";
					}
					for(int i = 0; i < summaryStatistics.length; i++){
						// Each name is added once per locus; example: 2 loci and 3 statistics give
						// 6 entries.
						summaryStatisticsList.add(summaryStatistics[i]);
						if(summaryStatistics[i].equals("Xh")){
							String XGroupID = new String();
							
							for(int j = 0; j < groupID.size(); j++){
								if(numberOfLoci > 1){
									// Per-group statistics give two columns per group, the value
									// and its S variant; example: groups A and B at locus 1 of 2
									// give XhA_1, XhSA_1, XhB_1, XhSB_1, and with no groups
									// nothing is added.
									XGroupID = XGroupID + "Xh" + groupID.get(j) + "_" + (h+1) + "\t" + "XhS" + groupID.get(j) + "_" + (h+1) + "\t";
								} else{
									XGroupID = XGroupID + "Xh" + groupID.get(j) + "\t" + "XhS" + groupID.get(j) + "\t";
								}
							}
							
							firstLine = firstLine + XGroupID;
						} else if(summaryStatistics[i].equals("Pi")){
							String PiGroupID = new String();
							for(int j = 0; j < groupID.size(); j++){
								if(numberOfLoci > 1){
									PiGroupID = PiGroupID + "Pi" + groupID.get(j) + "_" + (h+1) + "\t" + "PiS" + groupID.get(j) + "_" + (h+1) + "\t";
								} else{
									PiGroupID = PiGroupID + "Pi" + groupID.get(j) + "\t" + "PiS" + groupID.get(j) + "\t";
								}
							}
							
							firstLine = firstLine + PiGroupID;
						} else if(summaryStatistics[i].equals("Pir")){
							String PiGroupID = new String();
							for(int j = 0; j < groupID.size(); j++){
								if(numberOfLoci > 1){
									PiGroupID = PiGroupID + "Pir" + groupID.get(j) + "_" + (h+1) + "\t" + "PirS" + groupID.get(j) + "_" + (h+1) + "\t";
								} else{
									PiGroupID = PiGroupID + "Pir" + groupID.get(j) + "\t" + "PirS" + groupID.get(j) + "\t";
								}
							}
							
							firstLine = firstLine + PiGroupID;
						} else if(summaryStatistics[i].equals("Ar")){
							String ArGroupID = new String();
							for(int j = 0; j < groupID.size(); j++){
								if(numberOfLoci > 1){
									ArGroupID = ArGroupID + "Ar" + groupID.get(j) + "_" + (h+1) + "\t" + "ArS" + groupID.get(j) + "_" + (h+1) + "\t";
								} else{
									ArGroupID = ArGroupID + "Ar" + groupID.get(j) + "\t" + "ArS" + groupID.get(j) + "\t";
								}
							}
							
							firstLine = firstLine + ArGroupID;
						}  else if(summaryStatistics[i].equals("SAMOVA")){
							delaunay ++;
							// The matrix is rebuilt from scratch for each locus and each SAMOVA or
							// BARRIER name, so all builds give the same result from the same
							// sampled populations.
							delaunayTriangulation = new int[sampledPopulationsID.size()][sampledPopulationsID.size()];
							
							for(int j = 0; j < sampledPopulationsID.size(); j++){
								for(int k = 0; k < sampledPopulationsID.size(); k++){
									delaunayTriangulation[j][k] = 0;
								}
							}
							
							// The builder writes into the field just allocated and returns it.
							delaunayTriangulation = delaunayTriangulationConstruction(sampledPopulations);
							
							String samovaGroupID = new String();
							
							// Distinct current populations of the tips in order of first
							// appearance; as tips were created cell by cell, this matches the
							// order of sampledPopulationsID.
							ArrayList<String> popID = new ArrayList<String>();
							popID.add(String.valueOf(tipNodes.get(0).currentPop));
							
							for(int j = 1; j < tipNodes.size(); j++){
								
								int a = 0;
								
								for(int k = 0; k < j; k++){
									
									if(tipNodes.get(j).currentPop == tipNodes.get(k).currentPop){
										a++;
									}
								}
								if(a == 0){
									popID.add(String.valueOf(tipNodes.get(j).currentPop)); 
								}

							}
							
							// One column per sampled population holds its SAMOVA group, followed
							// by a single final Fct column for the locus.
							for(int j = 0; j < popID.size(); j++){
								if(numberOfLoci > 1){
									samovaGroupID = samovaGroupID + "SAMOVA_group_for_pop" + popID.get(j) + "_" + (h+1) + "\t";
								} else{
									samovaGroupID = samovaGroupID + "SAMOVA_group_for_pop" + popID.get(j) + "\t";
								}
							}
							
							firstLine = firstLine + samovaGroupID;
							
							firstLine = firstLine +"SAMOVA final Fct" + "\t";
							
						}  else if(summaryStatistics[i].equals("groupsFst")){
							// Example: groups A, B and C give the columns Fst_groups_A-B,
							// Fst_groups_A-C and Fst_groups_B-C.
							String groupsFsts = new String();
							// One column per unordered pair of groups, with the earlier group
							// first, so none with fewer than two groups.
							for(int j = 1; j < groupID.size(); j++){
								for(int k = 0; k < j; k++){
									
									if(numberOfLoci > 1){
										groupsFsts = groupsFsts + "Fst_groups_" + groupID.get(k) + "-" + groupID.get(j) + "_" + (h+1) + "\t";
									} else{
										groupsFsts = groupsFsts + "Fst_groups_" + groupID.get(k) + "-" + groupID.get(j) + "\t";
									}
									
								}
							}
							
							firstLine = firstLine + groupsFsts;
							
						} else if(summaryStatistics[i].equals("BARRIER")){
							delaunay ++;
							delaunayTriangulation = new int[sampledPopulationsID.size()][sampledPopulationsID.size()];
							
							for(int j = 0; j < sampledPopulationsID.size(); j++){
								for(int k = 0; k < sampledPopulationsID.size(); k++){
									delaunayTriangulation[j][k] = 0;
								}
							}
							
							delaunayTriangulation = delaunayTriangulationConstruction(sampledPopulations);
							
							String barrierGroupID = new String();
							
							ArrayList<String> popID = new ArrayList<String>();
							popID.add(String.valueOf(tipNodes.get(0).currentPop));
							
							for(int j = 1; j < tipNodes.size(); j++){
								
								int a = 0;
								
								for(int k = 0; k < j; k++){
									
									if(tipNodes.get(j).currentPop == tipNodes.get(k).currentPop){
										a++;
									}
								}
								if(a == 0){
									popID.add(String.valueOf(tipNodes.get(j).currentPop)); 
								}

							}

							// The two tests cover more than one locus and exactly one locus; with
							// 0 loci no BARRIER column is added.
							for(int j = 0; j < popID.size(); j++){
								if(numberOfLoci > 1){
									barrierGroupID = barrierGroupID + "BARRIER group for pop" + popID.get(j) + "_" + (h+1) + "\t";
								}
								if(numberOfLoci == 1){
									barrierGroupID = barrierGroupID + "BARRIER group for pop" + popID.get(j) + "\t";
								}
							}
							
							firstLine = firstLine + barrierGroupID;
							
						} else if(summaryStatistics[i].equals("AMOVA")){
							// AMOVA columns appear only with user groups; without groups the name
							// adds no column.
							if(userNumberOfGroups > 0 && numberOfLoci > 1){
								firstLine = firstLine + "Fsc_" + (h+1) + "\t" + "Fst_" + (h+1) + "\t" + "Fct_" + (h+1) + "\t";
							} else if(userNumberOfGroups > 0){
								firstLine = firstLine + "Fsc"  + "\t" + "Fst" + "\t" + "Fct" + "\t";
							}
						} else if(summaryStatistics[i].equals("Dc-Dn")){
							// Dc-Dn gives two columns, rDc and rDn.
							if(numberOfLoci > 1){
								firstLine = firstLine + "rDc_" + (h+1) + "\t" + "rDn_" + (h+1) + "\t";
							} else{
								firstLine = firstLine + "rDc" + "\t" + "rDn" + "\t";
							}
						} else{
							// Any other statistic name becomes a single column, written exactly as
							// in the input.
							if(numberOfLoci > 1){
								firstLine = firstLine + summaryStatistics[i] + "_" + (h+1) + "\t";
							} else{
								firstLine = firstLine + summaryStatistics[i] + "\t";
							}
						}
										
					}
				}


				
			} catch (Exception e) {
				externalMessage.add("There is a problem with the names of the summary statistics to compute.");
				externalMessage.add("Verify that the specified number of user-defined groups corresponds to the number of lines in the groups.txt file.");
			}
			
		}
		
		// Reports the triangulation once, however many times it was built, as a matrix with
		// population ids as row and column labels.
		if(delaunay > 0){
			
			externalMessage.add("Delaunay triangulation used (1 corresponds to a triangulation connection between two sampled populations): ");
			externalMessage.add("\t");
			
			// The header lists distinct tip populations in first-seen order, the same order as the
			// rows and columns of the matrix.
			String popID1 = String.valueOf(tipNodes.get(0).currentPop) + "\t";
			
			ArrayList<String> popID2 = new ArrayList<String>();
			popID2.add(String.valueOf(tipNodes.get(0).currentPop));
			
			for(int j = 1; j < tipNodes.size(); j++){
				
				int a = 0;
				
				for(int k = 0; k < j; k++){
					
					if(tipNodes.get(j).currentPop == tipNodes.get(k).currentPop){
						a++;
					}
				}
				if(a == 0){
					popID1 = popID1 + String.valueOf(tipNodes.get(j).currentPop) + "\t";
					popID2.add(String.valueOf(tipNodes.get(j).currentPop));
				}
			}

			externalMessage.add("\t" + popID1);
			externalMessage.add("\t");
			
			for(int i = 0; i < sampledPopulationsID.size(); i++){
				
				// Row i is labelled with the i-th distinct tip population, which matches index i
				// of delaunayTriangulation because both follow the sampling order.
				String line = popID2.get(i) + "\t";
				
				for(int j = 0; j < sampledPopulationsID.size(); j++){
					
					line = line + delaunayTriangulation[i][j] + "\t";
					
				}
				externalMessage.add(line);
			}
			externalMessage.add("\t");
		}
			
		return firstLine;
		
	}
	
	/**
	 * Euclidean distance between two grid cells; popID1 and popID2 are used as indices into the
	 * list, not as internal ids.
	 */
	public double populationsDistance(ArrayList<Population> populationList, int popID1, int popID2){
		
		double distance = -1;
		
		ArrayList<Population> populations = populationList;
		
		double[] position1 = new double[2];
		double[] position2 = new double[2];
		
		// Example: positions (0,0) and (1,1) give about 1.414; the initial -1 is always replaced.
		position1 = populations.get(popID1).position;
		position2 = populations.get(popID2).position;
		
		distance = Math.sqrt((position2[1]-position1[1])*(position2[1]-position1[1])+(position2[0]-position1[0])*(position2[0]-position1[0]));
		
		return distance;
	}
	
	/**
	 * Marks with 1 every pair of populations joined by a Delaunay edge. It writes into the
	 * delaunayTriangulation field, which must already be allocated. With one population it only
	 * prints a message; with two it joins them.
	 */
	public int[][] delaunayTriangulationConstruction(ArrayList<Population> populations){
		
		if(populations.size() ==1){
			System.out.println("There is olny one sampled population");
			System.out.println("(no SAMOVA analysis).");
		}
		else if(populations.size() == 2){
			delaunayTriangulation[0][1] = 1;
			delaunayTriangulation[1][0] = 1;
		} 
		else {
			// Three or more populations are triangulated with JTS, using each population's grid
			// column and row as a site.
			DelaunayTriangulationBuilder delaunay = new DelaunayTriangulationBuilder();
		
			Collection<Coordinate> coordinates = new ArrayList<Coordinate>();
			Coordinate coor = new Coordinate(populations.get(0).position[0],populations.get(0).position[1]);
			coordinates.add(coor);
			
			for(int i =1; i<populations.size(); i++){
				coor = new Coordinate(populations.get(i).position[0],populations.get(i).position[1]);
				coordinates.add(coor);
			}
			
			delaunay.setSites(coordinates);
			
			GeometryFactory fact = new GeometryFactory();
			// getTriangles returns a collection with one polygon per triangle.
			Geometry triangles = delaunay.getTriangles(fact);
			
			// Three edges per triangle, each stored as x1, y1, x2, y2.
			double[][] edges = new double[(triangles.getNumGeometries())*3][4];
			
			for(int i =0; i<(triangles.getNumGeometries());i++){
				// A triangle's ring has four coordinates with the last repeating the first, so
				// corners 1, 2 and 3 give its three distinct corners and the edges 1-2, 2-3 and
				// 3-1.
				edges[i*3+0][0] = triangles.getGeometryN(i).getCoordinates()[1].x;
				edges[i*3+0][1] = triangles.getGeometryN(i).getCoordinates()[1].y;
				edges[i*3+0][2] = triangles.getGeometryN(i).getCoordinates()[2].x;
				edges[i*3+0][3] = triangles.getGeometryN(i).getCoordinates()[2].y;
				
				edges[i*3+1][0] = triangles.getGeometryN(i).getCoordinates()[2].x;
				edges[i*3+1][1] = triangles.getGeometryN(i).getCoordinates()[2].y;
				edges[i*3+1][2] = triangles.getGeometryN(i).getCoordinates()[3].x;
				edges[i*3+1][3] = triangles.getGeometryN(i).getCoordinates()[3].y;
				
				edges[i*3+2][0] = triangles.getGeometryN(i).getCoordinates()[3].x;
				edges[i*3+2][1] = triangles.getGeometryN(i).getCoordinates()[3].y;
				edges[i*3+2][2] = triangles.getGeometryN(i).getCoordinates()[1].x;
				edges[i*3+2][3] = triangles.getGeometryN(i).getCoordinates()[1].y;
				
			}
			
			// Edge ends are mapped back to populations by exact equality with the positions that
			// were given as sites; shared edges are simply marked again.
			for (int i = 0; i<triangles.getNumGeometries()*3;i++){
				for(int j =0; j<populations.size(); j++){
					if(populations.get(j).position[0] == edges[i][0] & populations.get(j).position[1] == edges[i][1]){
						for(int k =0; k<populations.size(); k++){
							if(populations.get(k).position[0] == edges[i][2] & populations.get(k).position[1] == edges[i][3]){
								
								delaunayTriangulation[j][k] = 1;
								delaunayTriangulation[k][j] = 1;
								
							}
						}
					}
				}
			}
		}
		
		// Returns the field itself, so the caller and the field hold the same matrix.
		return delaunayTriangulation;
	}
}
