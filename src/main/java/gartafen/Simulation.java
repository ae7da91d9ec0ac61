/*
 * Runs a backward-in-time coalescent simulation of one locus and returns its genealogies as Newick
 * strings. Tip nodes are placed into their populations, and then a loop advances currentGeneration
 * until no more than one gene copy remains. In each pass the loop first picks the population sizes
 * and migration vectors (populationsVector): from the forward simulation, from deterministic
 * vectors once the forward data run out, or from a single ancestral population. It then either
 * jumps to the next event with ExtendedHudsonModel or runs one generation of coalescence,
 * recombination and migration. The final nodes are turned into one tree, or one tree per linked
 * group when recombination occurred; the getters expose that state after simulation has run.
 */
package gartafen;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.text.BadLocationException;

public class Simulation {

	/**
	 * This method allows to simulate a genealogy backward in time for the given locus.
	 * @param inputFile File with the input data.
	 * @param forward The forward simulations giving the demographic history of each population.
	 * @param selectedLocus The locus to simulate.
	 * @return The genealogies in Newick format.
	 * @throws IOException 
	 * @throws InterruptedException 
	 * @throws BadLocationException 
	 */
	public ArrayList<String> simulation(InputFileReader inputFile, ForwardBackward forward, int selectedLocus) throws IOException, InterruptedException, BadLocationException {
		//Inputs
		this.input = inputFile;
		// Snapshots of where each node sits are appended to externalMessage every 100 generations:
		// the first at g >= 100, then at g >= 200, and so on.
		double reportInterval = 100;
		nextReportGeneration = reportInterval;
		this.currentGeneration = 0;
		//Equilibrium period
		this.equilibriumGeneration = 0;
		//Nodes	
		this.nodes = new ArrayList<Node>();
		// The tip count is taken before any ancestors exist, so it bounds the population-filling
		// loop below and tells Genealogy how many leaves there are.
		double numberTipNodes = input.getNumberOfTipNodes();
		ArrayList<Node> nodesTmp = new ArrayList<Node>();
		nodesTmp.addAll(input.getTipNodes());
		// Each tip starts at generation 0 in its own population with no ancestors. With SNP data,
		// each tip carries every SNP position of the selected locus; positions are removed later
		// as they coalesce to a single copy.
		for(int i = 0;i<nodesTmp.size();i++)
		{
			nodesTmp.get(i).genTime = 0;
			nodesTmp.get(i).location = nodesTmp.get(i).currentPop;
			nodesTmp.get(i).ancestID = new ArrayList<Integer>();
			if(input.snp == true)
			{
				nodesTmp.get(i).sSNP = new ArrayList<Double>();
				nodesTmp.get(i).sSNP.addAll(input.getPositionsOfSNPs().get(selectedLocus));
			}
		}
		nodes.addAll(nodesTmp);
		numberOfNodes = nodes.size();
		//Populations
		this.populations = new ArrayList<Population>();
		populations.addAll(input.getPopulations());
		// Population membership is rebuilt from scratch by matching each tip's currentPop to the
		// population's popID, so counts from an earlier run do not carry over.
		for(int a=0;a<populations.size();a++)
		{
			populations.get(a).nodesInPop = new ArrayList<Node>();
			populations.get(a).currentNumberOfNodes = 0;
			for(int b=0;b<numberTipNodes;b++)
			{
				if(nodes.get(b).currentPop == populations.get(a).popID)
				{
					nodes.get(b).location = populations.get(a).popID;
					populations.get(a).nodesInPop.add(nodes.get(b));
					populations.get(a).currentNumberOfNodes = populations.get(a).currentNumberOfNodes+1;
				}
			}
		}
		//This numberOfSNPs is used when there is a recombination rate > 0
		this.numberOfSNPs = 0;
		// The total number of SNP copies over all nodes is the baseline that progress reporting
		// compares against when the recombination rate is above zero.
		for(int i=0;i<populations.size();i++)
		{
			for(int j=0;j<populations.get(i).nodesInPop.size();j++)
			{
				this.numberOfSNPs += populations.get(i).nodesInPop.get(j).sSNP.size();
			}
		}
		this.populationsVector = new ArrayList<ArrayList<Double>>();
		// Until the loop loads later generations, the migration pattern is the one from forward
		// generation 0.
		populationsVector.addAll(forward.getPopulationsVectors().get(0));
		// Two empty entries lead the message list, and every snapshot and error message is
		// appended after them.
		externalMessage = new ArrayList<String>();
		externalMessage.add("");
		externalMessage.add("");
		this.forwardEquilibrium = false;
		this.afterForwardSimulations = false;
		this.afterUniquePopulation = false;
		this.generationByGeneration = false;
		this.problem = false;
		//Populations
		this.populations = new ArrayList<Population>();
		populations.addAll(input.getPopulations());
		//Compute backward coalescent events
		while(numberOfNodes > 1)
		{
			// This snapshot is taken only on the first pass, because every pass advances
			// currentGeneration by at least one. It records "g = 0" followed by a tab-separated
			// popID and nodeID pair for each lineage.
			if(this.currentGeneration == 0)
			{
				String msg = "g = "+(int)this.currentGeneration;
				for(int i=0;i<populations.size();i++)
				{
					for(int j=0;j<populations.get(i).nodesInPop.size();j++)
					{
						msg += "	"+populations.get(i).popID+"	"+populations.get(i).nodesInPop.get(j).nodeID;
					}
				}
				externalMessage.add(msg);
			}
			try
			{
				// The flag is reset on every pass and is set only while currentGeneration is still
				// below the forward generations already loaded.
				this.forwardEquilibrium = false;
				//Determination of the backward migration pattern
				if(this.currentGeneration < this.equilibriumGeneration)
				{
					this.forwardEquilibrium = true;
				} else {
					// While forward data remain, each pass loads one more forward generation.
					// Element 0 of each population's vector is truncated to int and becomes that
					// population's size.
					if(this.afterForwardSimulations == false)
					{
						if(this.equilibriumGeneration < forward.getPopulationsVectors().size())
						{
							// Empty forward generations are skipped by advancing
							// equilibriumGeneration until a non-empty one is found. Deterministic
							// vectors are then derived from that generation, or
							// deterministicVectors2 is used if only empty generations were left.
							if(forward.getPopulationsVectors().get((int)this.equilibriumGeneration).isEmpty()==true)
							{
								boolean haveReachedPositiveSize = false;
								for(int j=((int)this.equilibriumGeneration);j<forward.getPopulationsVectors().size();j++)
								{
									if(forward.getPopulationsVectors().get((int)this.equilibriumGeneration).isEmpty()==true)
									{
										if(haveReachedPositiveSize == false)
										{
											this.equilibriumGeneration += 1;
										}
									} else {
										if(haveReachedPositiveSize == false)
										{
											haveReachedPositiveSize = true;
										}
									}
								}
								if(this.equilibriumGeneration < forward.getPopulationsVectors().size())
								{
									forward.deterministicVectors1(forward.getPopulationsVectors().get((int)this.equilibriumGeneration));
									populationsVector = new ArrayList<ArrayList<Double>>();
									populationsVector.addAll(forward.getDeterministicVectors1());
									// The non-short-circuit | evaluates both conditions;
									// long-distance dispersal vectors are added when either holds.
									if (input.getForwardMigrationRateLDD() > 0.0 | input.getPollenMigration())
									{
										forward.deterministicVectors1PlusLDD(populationsVector);
										populationsVector = new ArrayList<ArrayList<Double>>();
										populationsVector.addAll(forward.getDeterministicVectorsPlusLDD());
									}
									for(int i=0;i<this.populations.size();i++)
									{
										this.populations.get(i).size = (int)populationsVector.get(i).get(0).doubleValue();
									}
								} else {
									forward.deterministicVectors2();
									populationsVector = new ArrayList<ArrayList<Double>>();
									populationsVector.addAll(forward.getDeterministicVectors2());
									for(int i=0;i<this.populations.size();i++)
									{
										this.populations.get(i).size = (int)populationsVector.get(i).get(0).doubleValue();
									}
								}
							} else {
								populationsVector = new ArrayList<ArrayList<Double>>();
								populationsVector.addAll(forward.getPopulationsVectors().get((int)this.equilibriumGeneration));
								for(int i=0;i<this.populations.size();i++)
								{
									this.populations.get(i).size = (int)populationsVector.get(i).get(0).doubleValue();
								}
								// Example: with currentGeneration 0, loading generation 0 sets
								// equilibriumGeneration to 1. This pass then steps one generation
								// to 1, so the next pass loads generation 1, and the forward
								// period is walked one generation at a time.
								this.equilibriumGeneration += 1;
							}
						} else {
							// Once the forward generations are used up, this branch switches
							// permanently to the deterministicVectors2 pattern, and later passes
							// go on to the ancestral-population check.
							this.afterForwardSimulations = true;
							forward.deterministicVectors2();
							populationsVector = new ArrayList<ArrayList<Double>>();
							populationsVector.addAll(forward.getDeterministicVectors2());
							for(int i=0;i<this.populations.size();i++)
							{
								this.populations.get(i).size = (int)populationsVector.get(i).get(0).doubleValue();
							}
						}
					} else {
						// This runs at most once, when the option is on and its time is reached.
						// Population 0 takes the ancestral size and absorbs every other
						// population's lineages, which are left with size 0. Each vector becomes
						// the ancestral size followed by a zero for each first- and second-level
						// neighbour, so no migration remains.
						if(input.getUniqueAncestralPopulationSize() == true && this.afterUniquePopulation == false && this.currentGeneration >= input.getTimeOfUniqueAncestralPopulation())
						{
							this.afterUniquePopulation = true;
							ArrayList<ArrayList<Double>> migratonVectorTmp = new ArrayList<ArrayList<Double>>();
							for(int i=0;i<populations.size();i++)
							{
								ArrayList<Double> tmpVector = new ArrayList<Double>();
								if(i == 0)
								{
									tmpVector.add(new Double(input.getAncestralPopulationSize()));
									this.populations.get(i).size = (int)input.getAncestralPopulationSize();
								} else {
									tmpVector.add(new Double(input.getAncestralPopulationSize()));
									this.populations.get(i).size = 0;
									populations.get(0).nodesInPop.addAll(populations.get(i).nodesInPop);
									populations.get(i).nodesInPop = new ArrayList<Node>();
								}
								for(int j=0;j<populations.get(i).firstLevelPops.length;j++)
								{
									tmpVector.add(new Double(0.0));
								}
								for(int j=0;j<populations.get(i).secondLevelPops.length;j++)
								{
									tmpVector.add(new Double(0.0));
								}
								migratonVectorTmp.add(tmpVector);
							}
							populationsVector = new ArrayList<ArrayList<Double>>();
							populationsVector.addAll(migratonVectorTmp);
							for(int i=0;i<nodes.size();i++)
							{
								nodes.get(i).location = 1;
							}
							for(int i=0;i<populations.get(0).nodesInPop.size();i++)
							{
								if(nodes.get(i).nodeID == populations.get(0).nodesInPop.get(i).nodeID)
								{
									populations.get(0).nodesInPop.get(i).location = 1;
								}
							}
						}
					}
				}
			} catch(Exception e) {
				// If this step fails, the message is recorded and the pass continues with the
				// previous populationsVector and sizes.
				externalMessage.add("There is a problem with the backward migration rates computation.");
			}
			//Compute the time until the next event when the migration pattern allows it
			if (this.forwardEquilibrium == true)
			{
				// In the forward period a jump is taken only if the waiting time is more than one
				// generation and ends before equilibriumGeneration. Example: at g = 10 with
				// equilibriumGeneration 50, a wait of 30 jumps to 40, while a wait of 45 falls
				// back to a single-generation step.
				ExtendedHudsonModel hm = new ExtendedHudsonModel(currentGeneration, nodes, populations, populationsVector, input.getDmaxRecombinationRate());
				hm.computeTimeToTheNextEvent();
				//Jump to the next event if it is more than one generation ahead and still within the forward-simulated period
				if(hm.getTimeToTheNextEvent() > 1 & (currentGeneration+hm.getTimeToTheNextEvent() < this.equilibriumGeneration))
				{
					this.currentGeneration += hm.getTimeToTheNextEvent();
					hm.eventDetermination();
					// The model's updated nodes and populations replace the current lists, since
					// the event may have merged or moved lineages.
					nodes = hm.getNodes();
					populations = hm.getPopulations();
				} else {
					this.generationByGeneration = true;
				}
			} else {
				if(this.afterForwardSimulations == true)
				{
					// After the forward data, a jump is limited only by needing to be more than
					// one generation ahead.
					ExtendedHudsonModel hm = new ExtendedHudsonModel(currentGeneration, nodes, populations, populationsVector, input.getDmaxRecombinationRate());
					hm.computeTimeToTheNextEvent();
					//Jump to the next event only if it is more than one generation ahead
					if(hm.getTimeToTheNextEvent() > 1)
					{
						this.currentGeneration += hm.getTimeToTheNextEvent();
						hm.eventDetermination();
						nodes = hm.getNodes();
						populations = hm.getPopulations();
					} else {
						this.generationByGeneration = true;
					}
				} else {
					// While forward generations are still being loaded, time always advances one
					// generation per pass.
					this.generationByGeneration = true;
				}
			}
			//Simulate one generation at a time
			if(this.generationByGeneration == true)
			{
				// The flag is cleared so that the next pass decides again between a jump and a
				// single step.
				this.generationByGeneration = false;
				this.currentGeneration += 1;
				try
				{
					//Each generation, we test the occurrence of a coalescent and/or migration event
					CoalescenceGeneration cg = new CoalescenceGeneration();
					// Coalescence runs first, then recombination (only when the rate is above
					// zero), then migration using populationsVector. Each sits in its own try
					// block, so a failure adds a message with the generation and the remaining
					// steps still run.
					cg.coalescenceGeneration(this.currentGeneration, nodes, populations, input.getDmaxRecombinationRate());
					nodes = cg.getNodes();
					populations = cg.getPopulations();
				} catch(Exception e) {
					externalMessage.add("There is a problem with the coalescent simulation (at t = "+this.currentGeneration+").");
				}
				try
				{
					if(input.getDmaxRecombinationRate() > 0)
					{
						RecombinationGeneration rg = new RecombinationGeneration();
						rg.recombinationGeneration(this.currentGeneration, nodes, populations, input.getDmaxRecombinationRate());
						nodes = rg.getNodes();
						populations = rg.getPopulations();
					}
				} catch(Exception e) {
					externalMessage.add("There is a problem with the recombination simulation (at t = "+this.currentGeneration+").");
				}
				try
				{
					MigrationGeneration mg = new MigrationGeneration();
					mg.migrationGeneration(nodes, populations, populationsVector);
					nodes = mg.getNodes();
					populations = mg.getPopulations();
				} catch(Exception e) {
					externalMessage.add("There is a problem with the migration simulation (at t = "+this.currentGeneration+").");
				}
			}
			// For each SNP position of the locus, the copies carried by the current lineages are
			// counted. A position found exactly once has reached its ancestor and is dropped from
			// its carrier. A lineage left with no SNPs leaves its population, which lowers the
			// node count that ends the loop.
			if(input.snp == true && input.getDmaxRecombinationRate() > 0)
			{
				//When there is SNPs and when the recombination rate is > 0
				for(int i=0;i<input.getPositionsOfSNPs().get(selectedLocus).size();i++)
				{
					int counter = 0;
					int popID = -1;
					int nodeID = -1;
					int snpID = -1;
					for(int j=0;j<populations.size();j++)
					{
						for(int k=0;k<populations.get(j).nodesInPop.size();k++)
						{
							for(int l=0;l<populations.get(j).nodesInPop.get(k).sSNP.size();l++)
							{
								if(input.getPositionsOfSNPs().get(selectedLocus).get(i).doubleValue() == populations.get(j).nodesInPop.get(k).sSNP.get(l).doubleValue())
								{
									counter += 1;
									popID = j;
									nodeID = k;
									snpID = l;
								}
							}
						}
					}
					//A SNP carried by a single remaining copy has reached its ancestor
					if(counter == 1)
					{
						// popID, nodeID and snpID hold the last match, which is the only match
						// when counter is 1.
						populations.get(popID).nodesInPop.get(nodeID).sSNP.remove(snpID);
						if(populations.get(popID).nodesInPop.get(nodeID).sSNP.size() == 0)
						{
							populations.get(popID).nodesInPop.remove(nodeID);
						}
					} 
				}
			}
			//If root has been reached we stop the simulation
			double bufferNumberOfNodes = this.numberOfNodes;
			double bufferNumberOfSNPs = this.numberOfSNPs;
			this.numberOfNodes = 0;

			for(int i=0;i<populations.size();i++)
			{
				this.numberOfNodes += populations.get(i).nodesInPop.size();
			}
			if(input.getDmaxRecombinationRate() > 0)
			{
				this.numberOfSNPs = 0;
				for(int i=0;i<populations.size();i++)
				{
					for(int j=0;j<populations.get(i).nodesInPop.size();j++)
					{
						this.numberOfSNPs += populations.get(i).nodesInPop.get(j).sSNP.size();
					}
				}
				// Together, < and > amount to "changed", so a console line is printed only when
				// the number of SNP copies has moved.
				if(numberOfSNPs < bufferNumberOfSNPs | numberOfSNPs > bufferNumberOfSNPs)
				{
					System.out.println("	Backward simulation, g = "+(int)this.currentGeneration+" (remaining SNP copies: "+(int)this.numberOfSNPs+", remaining gene copies: "+(int)this.numberOfNodes+")");
				}
			} else {
				if(this.numberOfNodes < bufferNumberOfNodes | this.numberOfNodes > bufferNumberOfNodes)
				{
					System.out.println("	Backward simulation, g = "+(int)this.currentGeneration+" (remaining gene copies: "+(int)this.numberOfNodes+")");
				}
			}
			
			// nextReportGeneration moves up by only 100 per snapshot. After a large jump, for
			// example from 90 to 350, the snapshot at 350 leaves the threshold at 200, so the next
			// pass reports again.
			if(this.currentGeneration >= this.nextReportGeneration)
			{
				this.nextReportGeneration += reportInterval;
				String msg = "g = "+(int)this.currentGeneration;
				for(int i=0;i<populations.size();i++)
				{
					for(int j=0;j<populations.get(i).nodesInPop.size();j++)
					{
						msg += "	"+populations.get(i).popID+"	"+populations.get(i).nodesInPop.get(j).nodeID;
					}
				}
				externalMessage.add(msg);
			}
		}
		//Cases where no recombination happens in some genes but recombinant sequences has been found in the other alleles (only in the sample)
		ArrayList<String> newicks = new ArrayList<String>();
		try
		{
			// The locus counts as recombinant only when the rate is non-zero and some node has
			// more than one ancestor ID; otherwise a single tree is built over all nodes.
			boolean RecombinationInLocus = true;
			int recombinationEvents = 0;
			if(input.getDmaxRecombinationRate() != 0)
			{
				for(int k=0;k<nodes.size();k++)
				{
					if(nodes.get(k).ancestID.size() > 1)
					{
						recombinationEvents += 1;
					}
				}
				if(recombinationEvents == 0)
				{
					RecombinationInLocus = false;
				}
			} else {
				RecombinationInLocus = false;
			}
			//Groups of genes linked together, one group per tree
			this.groupsOfNodes = new ArrayList<ArrayList<Node>>();
			if(RecombinationInLocus == true)
			{
				System.out.println("Building genealogies from from the recombination network...");
				//Group of nodes (trees)
				GroupsOfNodes groups = new GroupsOfNodes();
				// The nodes are split into linked groups, and each group yields its own Genealogy
				// and Newick string.
				groupsOfNodes.addAll(groups.createGroupsOfNodes(input, selectedLocus, nodes));
				for(int j=0;j<groupsOfNodes.size();j++)
				{
					//Create the genealogy
					Genealogy geny = new Genealogy(groupsOfNodes.get(j), (int)numberTipNodes);
					// Branch lengths must be computed before displayGenealogy renders the tree.
					geny.calculateBranchLength();
					//Display the genealogy
					String newick = geny.displayGenealogy();
					newicks.add(newick);
				}
			} else {
				// The whole node list is stored as the single group so that getGroupsOfNodes gives
				// one entry per tree in both cases.
				groupsOfNodes.add(this.nodes);
				//Create the genealogy
				Genealogy geny = new Genealogy(this.nodes, (int)numberTipNodes);
				geny.calculateBranchLength();
				//Display the genealogy
				String newick = geny.displayGenealogy();
				newicks.add(newick);
			}
		} catch(Exception e) {
			// If construction fails, the list returned holds only the trees built before the
			// failure, which may be none.
			externalMessage.add("There is a problem with the genealogy construction.");
		}
		return newicks;	
	}
	
	/**
	 * This method return the simulated nodes
	 * @return The simulated nodes
	 */
	public ArrayList<Node> getNodes() {
		// Holds the node list left by the last simulation call, or null if simulation has not run.
		return nodes;
	}
	
	/**
	 * This method return groups of nodes, one group by tree if there are recombination events
	 * @return Groups of nodes
	 */
	public ArrayList<ArrayList<Node>> getGroupsOfNodes()
	{
		// Null until simulation has run.
		return groupsOfNodes;
	}
	
	/**
	 * This is measured in generations and advances by 1 per step or by a whole waiting time per
	 * jump.
	 */
	private double currentGeneration;
	/**
	 * Index of the next forward generation to load, and the upper bound for jumps during the
	 * forward period.
	 */
	private double equilibriumGeneration;
	private double nextReportGeneration;
	
	private ArrayList<Node> nodes;
	private ArrayList<ArrayList<Node>> groupsOfNodes;
	/**
	 * Number of lineages still in populations; the main loop runs while it is above 1.
	 */
	private double numberOfNodes;
	private ArrayList<Population> populations;
	private double numberOfSNPs;
	private InputFileReader input;
	/**
	 * One vector per population, in population order, whose element 0 is read as that population's
	 * size.
	 */
	ArrayList<ArrayList<Double>> populationsVector;
	public ArrayList<String> externalMessage;
	public boolean forwardEquilibrium;
	public boolean afterForwardSimulations;
	public boolean afterUniquePopulation;
	public boolean generationByGeneration;
	public boolean problem;
}
