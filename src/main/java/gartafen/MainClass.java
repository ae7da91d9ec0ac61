/*
 * Runs the whole simulation from the command line. It reads the input and runs a forward
 * simulation, then repeats backward simulations per locus. Depending on the data type chosen in
 * the input, it simulates DNA sequences, SNPs or microsatellites on each genealogy. Every backward
 * run shares the forward result held in forwardBackward, which is refreshed at a set rate. Trees,
 * sequences, SNP frequencies, genotypes and summary statistics are written to files named from the
 * output name, and the messages gathered from every step are written last.
 */
package gartafen;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.text.BadLocationException;

public class MainClass {

	public static String inputName;
	public static String ouputName;
	public static JButton start;

	/**
	 * Filled from the input only when DNA is simulated, then passed to each per-locus statistics
	 * call.
	 */
	public static ArrayList<String> summaryStatisticsList;
	public static ArrayList<String> externalMessage;

	private ArrayList<ArrayList<Double>> populationEffictiveSizesVectors;
	private ArrayList<ArrayList<ArrayList<ArrayList<Double>>>> populationMigrationsVectors;

	public static void main(String args[]) throws IOException,
			InterruptedException, BadLocationException {

		String nameOfInput = "";
		String nameOfOutput = "";

		// With no argument, the input is input.txt and the output name is simulation; one argument
		// sets the input file; with two, the second argument followed by _simulation names the
		// outputs. Only these three argument counts set the names.
		if (args.length == 0) {
			nameOfInput = "input.txt";
			nameOfOutput = "simulation";
		}
		if (args.length == 1) {
			nameOfInput = args[0];
			nameOfOutput = ("simulation");
		}
		if (args.length == 2) {
			nameOfInput = args[0];
			nameOfOutput = args[1] + ("_simulation");
		}

		externalMessage = new ArrayList<String>();
		InputFileReader input = new InputFileReader();
		// A missing input file is printed and reported in the messages, and the run goes on with
		// the reader as it stands.
		try {
			System.out.println("Reading input file...");
			input.readInput(nameOfInput);
		} catch (IOException e1) {
			externalMessage.add("No input file.");
			e1.printStackTrace();
		}
		externalMessage.addAll(input.getExternalMessage());

		ArrayList<String> summaryStatistics = new ArrayList<String>();
		String firstLine = new String();
		if (input.dna == true) {

			try {
				firstLine = input.summaryStatisticsFirstLine();
			} catch (IOException e2) {
				e2.printStackTrace();
			}

			summaryStatistics.add(firstLine);
			summaryStatisticsList = input.getSummaryStatisticsList();
			externalMessage.addAll(input.getExternalMessage());

		}

		// The first forward simulation runs before the loop, so iteration 0 has a forward result
		// to use.
		ForwardBackward forwardBackward = new ForwardBackward(input);

		System.out.println("Beginning a forward simulation...");

		forwardBackward.transformation(input);
		externalMessage.addAll(forwardBackward.getExternalMessage());

				
		// Index of the next forward rerun. Example: a rate of 0.3 with 5 backward runs gives
		// round(1.5) = 2, then steps of (int)1.5 = 1, so reruns happen at j = 2, 3 and 4.
		int jForward = (int) Math.round(input.getRateOfForwardSimulations() * input.getNumberOfBackwardSimulations());
		for (double j = 0; j < input.getNumberOfBackwardSimulations(); j++) {
			if (input.dna == true) {
				// Rewritten at the start of each iteration, so the temporary file holds the header
				// and the lines of all finished iterations.
				OutputFileWriter.writeLines(summaryStatistics, nameOfOutput
						+ ("_summary_stats_temp.txt"));
			}

			if (input.getRateOfForwardSimulations() > 0
					& j == jForward) {
				jForward = jForward
						+ (int) (input.getRateOfForwardSimulations() * input
								.getNumberOfBackwardSimulations());

				System.out.println("Beginning a forward simulation...");

				forwardBackward.transformation(input);

				externalMessage.addAll(forwardBackward.getExternalMessage());

			}

			if (input.numberOfBackwardSimulations != 0) {
				String currentLine = new String();
				ArrayList<String> sequentialPhylip = new ArrayList<String>();
				ArrayList<String> sSNPfrequencies = new ArrayList<String>();
				ArrayList<ArrayList<Integer>> locusGenotypes = new ArrayList<ArrayList<Integer>>();
				ArrayList<ArrayList<ArrayList<Integer>>> lociGenotypes = new ArrayList<ArrayList<ArrayList<Integer>>>();

				// Counts SNP trees across all loci and retries within one backward iteration, so
				// each .tre file gets a distinct number.
				int snpCounter = 0;

				for (int l = 0; l < (int) input.getNumberOfLoci(); l++) {

					boolean atLeastOneSubstitution = false;
					// With non-SNP data, the flag is set as soon as the trees are handled, unless
					// the backward simulation throws. With SNP data, it is set only in the SNP
					// branch after a run without a problem, so the genealogy is redrawn until
					// then.
					while (!(atLeastOneSubstitution)) { // Loop simulation of a
														// gene genealogy given
														// every one iteration
														// of forward
														// simulation.

						Simulation run = new Simulation();

						ArrayList<String> newicks = new ArrayList<String>();

						int chromosomeID = 0;
						try {
							System.out
									.println("Beginning the backward simulation "
											+ (int) (j + 1) + " for locus " + (l + 1));
							newicks = run.simulation(input, forwardBackward, l);
							externalMessage.addAll(run.externalMessage);

							if (input.snp == true) {
								/*
								 * SINGLE NUCLEOTIDE POLYMORPHISMS SIMULATION
								 */

								for (int k=0; k < input.getNumberOfChromosomes(); k++){
																		
									// Keeps the smallest value of the number of chromosomes minus
									// k that lies above the locus's first SNP position. Example: 3
									// chromosomes and position 1.4 give 3, then 2, ending at 2; a
									// position of 3 or more leaves 0.
									if ((input.getPositionsOfSNPs().get(l).get(0)).doubleValue() < (int) (input.getNumberOfChromosomes() - k)){
										chromosomeID = (int) (input.getNumberOfChromosomes() - k);
									}
								}

								for (int k = 0; k < newicks.size(); k++) {
									snpCounter = snpCounter + 1;
									ArrayList<String> newick = new ArrayList<String>();
									newick.add(newicks.get(k));
									try {
										File f = new File("simulations_outputs");
										// Tree files are written only when a simulations_outputs
										// directory already exists; otherwise they are skipped
										// without notice.
										if (f.exists() && f.isDirectory()) {
											OutputFileWriter.writeLines(newick, "simulations_outputs/"
													+ nameOfOutput + ((int)j+1) + "_chromosome" + chromosomeID + "_fragment" + (l + 1) + "_SNP" + snpCounter
													+ (".tre"));
										}
									} catch (IOException e1) {
										
										e1.printStackTrace();
									}

								}
							} else {
								atLeastOneSubstitution = true;
								try {
									File f = new File("simulations_outputs");
									if (f.exists() && f.isDirectory()) {
										OutputFileWriter.writeLines(newicks,
												"simulations_outputs/" + nameOfOutput + ((int)j+ 1) + "_locus" + (l + 1) + (".tre"));
									}
								} catch (IOException e1) {
									e1.printStackTrace();
								}
							}

						} catch (BadLocationException e1) {

							e1.printStackTrace();
						}

						if ((run.problem == false) & (input.dna == true)) {
							/*
							 * DNA SIMULATION
							 */
							DNAsSimulation mutations = new DNAsSimulation();
							sequentialPhylip = new ArrayList<String>();

							try {
								System.out
										.println("Simulating substitution events...");
								sequentialPhylip = mutations
										.mutationsSimulation(input, l,
												run.getNodes());
								try {
									File f = new File("simulations_outputs");
									if (f.exists() && f.isDirectory()) {
										OutputFileWriter.writeLines(sequentialPhylip,
												"simulations_outputs/" + nameOfOutput + ((int)j+ 1) + "_locus" + (l + 1) + (".phy"));
									}
								} catch (IOException e1) {
									e1.printStackTrace();
								}
							} catch (Exception e1) {
								System.out
										.println("There is a problem in the DNA sequence mutations simulation.");
								externalMessage
										.add("There is a problem in the DNA sequence mutations simulation.");
							}

							/*
							 * DNA STATISTICS
							 */

							DNAsStatistics statisticsDNA = new DNAsStatistics();

							// The statistics of each locus are appended to one line, which is
							// added to summaryStatistics once all loci are done.
							currentLine = currentLine
									+ statisticsDNA.simulationStatistics(input,
											l, run,
											summaryStatisticsList,
											mutations
													.getStochasticNumberOfMutations(),
											mutations.haplotypes);

							externalMessage
									.addAll(statisticsDNA.externalMessage);

						} else if ((run.problem == false) & (input.snp == true)) {
							/*
							 * SINGLE NUCLEOTIDE POLYMORPHISMS SIMULATION
							 */
							SNPsSimulation snps = new SNPsSimulation();
								System.out
										.println("Simulating substitution events...");
								ArrayList<String> chromosomeFrequencies = snps
										.snpsSimulation(input, l,
												run.getGroupsOfNodes(), chromosomeID);
								atLeastOneSubstitution = true;
								// Frequencies accumulate over the loci of this iteration, and the
								// file below is rewritten after each locus, so its last version
								// holds every locus.
								sSNPfrequencies.addAll(chromosomeFrequencies);

						} else if ((run.problem == false) & (input.str == true)) {
							/*
							 * MICROSATELLITES SIMULATION
							 */
							STRsSimulation substitutions = new STRsSimulation();

							locusGenotypes = new ArrayList<ArrayList<Integer>>();

							try {
								System.out
										.println("Simulating the microsatellites...");
								locusGenotypes = substitutions
										.substitutionsSimulation(input, l,
												run.getNodes());
								lociGenotypes.add(locusGenotypes);
							} catch (Exception e1) {
								System.out
										.println("There is a problem in the microsatellite substitutions simulation.");
								externalMessage
										.add("There is a problem in the microsatellite substitutions simulation.");
							}
						}

					}
						
					/*
					 * SNPs FREQUENCY FILE FORMAT
					 */
					
					if (input.snp == true) {
						OutputFileWriter.writeLines(sSNPfrequencies,
								nameOfOutput
										+ ("_SNPs_") + (int)(j + 1) + (".txt"));
					}
					
				}
				if (input.dna == true) {
					summaryStatistics.add(currentLine);
				}

				/*
				 * Microsatellites' genotypes simulation
				 */
				if (input.str == true) {
					// Builds one genotype table per backward iteration from the loci collected in
					// lociGenotypes.
					MicrosatelliteGenotypes microsatelliteGenotypes = new MicrosatelliteGenotypes();
					ArrayList<String> genotypes = microsatelliteGenotypes.genotypesTable(input,
							lociGenotypes);
					OutputFileWriter.writeLines(genotypes, nameOfOutput
							+ ((int)j + 1) + ("_genotypes.txt"));
				}
			}
			
		}

		if (input.dna == true) {
			System.out.println("Estimating summary statistics...");
			OutputFileWriter.writeLines(summaryStatistics, nameOfOutput
					+ ("_summary_stats_temp.txt"));
		}


		System.out.println("End...");
		// Messages from reading, the forward and backward runs and the statistics are written
		// once, at the very end.
		OutputFileWriter.writeLines(externalMessage, nameOfOutput + ("_messages_file.txt"));
	}
}
