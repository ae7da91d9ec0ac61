package gartafen;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * This computes per-locus summary statistics from simulated tip sequences: haplotypes, diversity,
 * Fst-family measures, user groups, SAMOVA and barriers.
 */
public class DNAsStatistics {
	// Le tableur avec les statistiques sommaires
	public String statistics;
	public ArrayList<Node> allNodes;
	public ArrayList<Node> tipNodes;
	public ArrayList<Node> haplotypes;
	public ArrayList<Population> populations;
	public ArrayList<Population> sampledPops;  //Seulement les populations echantillonnees seront utilisees
	private ArrayList<Group> userGroups;  //Les groupements defini par l'utilisateur. Les groupements SAMOVA ne sont pas inclus
	public ArrayList<String> linesGroups;
	public double locusLength;

	/**
	 * This holds the count of unambiguous differing sites for every tip pair, indexed by
	 * nodeMismatchesIndex.
	 */
	public int[][] nodesMismatches;
	public double[][] pairwiseFst;
	/**
	 * These are haplotypes present in at least one sampled population holding two or more tips.
	 * Gst and Nst use only these.
	 */
	public ArrayList<Node> haplotypesInPopsWithMoreThanOneGeneCopy;

	public double numberOfPolymorphicSites;
	
	public ArrayList<String> externalMessage;

	/**
	 * This builds one tab-separated row of summary statistics for one locus, with columns in the
	 * order of summaryStatisticsList. Every field is reset first. Failures inside each statistic
	 * are caught and reported in externalMessage, so the row simply lacks those columns.
	 */
	public String simulationStatistics(InputFileReader input, int locusID, Simulation locus, ArrayList<String> summaryStatisticsList, int stochasticNumberOfMutations, ArrayList<Haplotype> haplotypesDcDn) throws IOException {
		this.statistics = new String();
		this.allNodes = new ArrayList<Node>();
		this.tipNodes = new ArrayList<Node>();
		this.haplotypes = new ArrayList<Node>();
		this.populations = new ArrayList<Population>();
		this.sampledPops = new ArrayList<Population>();
		this.userGroups = new ArrayList<Group>();
		this.linesGroups = new ArrayList<String>();
		this.locusLength = input.getLengthOfTheLocus()[locusID];
		this.haplotypesInPopsWithMoreThanOneGeneCopy = new ArrayList<Node>();
		this.numberOfPolymorphicSites = 0;
		this.externalMessage = new ArrayList<String>();

		double Nh = 0;

		this.allNodes.addAll(locus.getNodes());  //Tous les noeuds (tip et interne)
		// The first getNumberOfTipNodes() entries of locus.getNodes() are taken as the tips.
		for (int i = 0; i < input.getNumberOfTipNodes(); i++) {
			// 0 --> tip.size()
			this.tipNodes.add(locus.getNodes().get(i));  //Seulement la premiere partie de all.nodes (pour enlever les noeds internes)
		}
		this.nodesMismatches = new int[this.tipNodes.size()][this.tipNodes.size()]; //Le tableur avec les nombre de polymorphisme par une paire de noeuds donnees

		this.populations.addAll(input.getPopulations());

		//Determiner quelles populations ont ete echantillonnees 
		boolean sampledPop = false;
		for (int i = 0; i < this.populations.size(); i++) {
			// 0 --> populationSize-1
			sampledPop = false;
			// The Population objects are shared for the whole run, so each locus starts empty.
			this.populations.get(i).currentNodes = new ArrayList<Node>();
			for (int j = 0; j < this.tipNodes.size(); j++) {
				// 0 --> tips.size()-1
				if (this.populations.get(i).popID == this.tipNodes.get(j).currentPop) {
					sampledPop = true;
					this.populations.get(i).currentNodes.add(this.tipNodes.get(j));
				}
			}
			if (sampledPop == true) {
				this.sampledPops.add(this.populations.get(i));
			}
		}
			
		//Comparer les noeuds et construire le tableur avec le nombre de polymorphisme entre chaque paire 
		double[] polymorphicSites = new double[(int)this.locusLength]; //Seulement les sites polymorphiques seront considerees
		for (int site = 0; site < polymorphicSites.length; site++) {
			polymorphicSites[site] = 0;
		}
		
		boolean uncertainty = false;
		try {
			for (int tip = 0; tip < this.tipNodes.size(); tip++) {
				// nodeMismatchesIndex equals the tip's position here. Every later lookup in
				// nodesMismatches goes through it.
				this.tipNodes.get(tip).nodeMismatchesIndex = tip;
				for (int j = 0; j < this.tipNodes.size(); j++) {
					// 0 --> tip.size()-1
					
					int differingSites = 0;
					for (int l = 0; l < this.tipNodes.get(tip).sequence.size(); l++) {
						// 0 --> locus.length-1
						uncertainty = false;
						if (!this.tipNodes.get(tip).sequence.get(l).equals(this.tipNodes.get(j).sequence.get(l))) {
							String stateI = this.tipNodes.get(tip).sequence.get(l);
							
							String stateJ = this.tipNodes.get(j).sequence.get(l);

							// Only A, C, G or T, in either case, count as a difference. Any other
							// symbol at either node leaves the site out of both the pair count and
							// the polymorphic-site count.
							if (!(stateI.equals("a")|(stateI.equals("c"))|(stateI.equals("t"))|(stateI.equals("g"))|(stateI.equals("A"))|(stateI.equals("C"))|(stateI.equals("T"))|(stateI.equals("G")))) {
								uncertainty = true;
							}
							if (!(stateJ.equals("a")|(stateJ.equals("c"))|(stateJ.equals("t"))|(stateJ.equals("g"))|(stateJ.equals("A"))|(stateJ.equals("C"))|(stateJ.equals("T"))|(stateJ.equals("G")))) {
								uncertainty = true;
							}

							if (!uncertainty) {
								differingSites += 1;
								polymorphicSites[l] = 1;
							}
						}  //Fin de "si" les sites sont differents
					}  //Fin de toutes les paires de site
					// The matrix is symmetric with a zero diagonal. Each pair is visited twice and
					// writes the same value both times.
					this.nodesMismatches[tip][j] = differingSites;
					this.nodesMismatches[j][tip] = differingSites;
	 			}  //Fin de toutes les paires de noeud
			}
			// A site counts once if any pair of tips differs there with unambiguous states. The
			// sum is therefore the number of polymorphic sites, not the number of differences.
			for (int site = 0; site < polymorphicSites.length; site++) {
				this.numberOfPolymorphicSites += polymorphicSites[site];
			}
			//Fin comparaison des noeuds et construction du tableur avec le nombre de polymorphisme entre chaque paire 
					
			//Sauvegarder seulement les haplotypes (noeuds ayant differentes sequences)
			this.haplotypes.add(this.tipNodes.get(0));
			// The haplotype representative is the first tip of each distinct sequence. Tips that
			// differ only at ambiguous sites count as the same haplotype.
			for (int tip = 1; tip < this.tipNodes.size(); tip++) {
				int matches = 0;
				for (int j = 0; j < tip; j++) {
					//Compter les noeuds precedents ayant la meme sequence
					if (nodesMismatches[this.tipNodes.get(tip).nodeMismatchesIndex][this.tipNodes.get(j).nodeMismatchesIndex] == 0) {
						matches += 1;
					}
				}
				if (matches == 0) {
					this.haplotypes.add(this.tipNodes.get(tip));
				}
			}
			//Fin Sauvegarder seulement les haplotypes (noeuds ayant differentes sequences)
			
			//Statistiques sommaires...
			
			//Nombre d'haplotypes tout echantillon confondus
			Nh = this.haplotypes.size();

			//Nombre d'haplotypes dans les populations qui ont plus d'une copie (pour la diversite genetique)
			this.haplotypesInPopsWithMoreThanOneGeneCopy = new ArrayList<Node>();
			for (int haplotypeIndex = 0; haplotypeIndex < this.haplotypes.size(); haplotypeIndex++) {
				double copies = 0;
				for (int j = 0; j < this.sampledPops.size(); j++) {
					// Only populations with at least two tips contribute. A haplotype found only
					// in single-tip populations is left out.
					if (this.sampledPops.get(j).currentNodes.size() > 1) {
						for (int k = 0; k < this.sampledPops.get(j).currentNodes.size(); k++) {
							if (nodesMismatches[this.haplotypes.get(haplotypeIndex).nodeMismatchesIndex][this.sampledPops.get(j).currentNodes.get(k).nodeMismatchesIndex] == 0) {
								copies += 1;
							}
						}
					}
				}
				if (copies > 0) {
					this.haplotypesInPopsWithMoreThanOneGeneCopy.add(this.haplotypes.get(haplotypeIndex));
				}
			}
			
			//Pairwise Fst (entre les populations echantillonnees)
			this.pairwiseFst = new double[this.sampledPops.size()][this.sampledPops.size()];
			double fst = 0;

			// pairwiseFst is indexed by position in sampledPops. Barrier reads it that way.
			for (int popI = 0; popI < this.sampledPops.size(); popI++) {
				for (int j = 0; j < this.sampledPops.size(); j++) {
					fst = 0;
					ArrayList<Population> pops = new ArrayList<Population>();
					pops.add(this.sampledPops.get(popI));
					pops.add(this.sampledPops.get(j));
					fst = globalFst(pops);
					this.pairwiseFst[popI][j] = fst;
					this.pairwiseFst[j][popI] = fst;
				}
			}
		}
		catch (Exception e) {
			this.externalMessage.add("There is a problem with the computation of the mismatch matrix, the haplotypes or the pairwise Fst.");
		}
		
		/**************************************/
		/*Statistiques du fichier groups.txt*/
		/**************************************/

		//Preparer les donnees du fichier groups.txt
		if (input.getUserNumberOfGroups() > 0) {
			this.userGroups = new ArrayList<Group>();
			//Determiner les compositions des groupements a partir du groups.txt
			//Lire le fichier groups.txt
			try {
				BufferedReader inGroups;
				// groups.txt is read from the working directory. Line i defines user group i+1. A
				// file shorter than getUserNumberOfGroups() ends in the error message below.
				inGroups = new BufferedReader(new FileReader("groups.txt"));  //Lire le fichier groups.txt
				
				String sGroups = new String();
				ArrayList<String> linesGroups0 = new ArrayList<String>();
				while ((sGroups = inGroups.readLine()) != null) {
					linesGroups0.add(sGroups);  //Un tableur avec chaque ligne du fichier groups.txt
				}
				this.linesGroups = linesGroups0;
				inGroups.close();
				
				for (int groupIndex = 0; groupIndex < input.getUserNumberOfGroups(); groupIndex++) {
					// Parcourir toutes les lignes du fichier groups.txt
					String lineGroup0 = this.linesGroups.get(groupIndex);
					// The first token is the group name. The rest are population userIDs, parsed
					// as doubles and truncated to int.
					String[] lineGroup = lineGroup0.split("[ \t]+");  //   /[ \t]+/ : quand une des deux parmi [espace] et [tabulation] est repete
					Group group = new Group(groupIndex+1);
					group.name = lineGroup[0];

					double surface = 0;
					for (int j = 1; j < lineGroup.length; j++) {
						//Parcourir tous les identifiants des populations du fichier groups.txt (a la premiere position se trouve le nom du groupe)
						for (int k = 0; k < input.getPopulations().size(); k++) {
							//Parcourir la liste de toutes les populations definies
							if (input.getPopulations().get(k).userID == (int) Double.parseDouble(lineGroup[j])) {
								//si l'identifiant d'une population (du fichier groups.txt) correspond a une population definie
								surface += 1;
								// surface counts every matched population, sampled or not. Only
								// populations with currentNumberOfNodes > 0 add populations and
								// tips to the group.
								if (input.getPopulations().get(k).currentNumberOfNodes > 0) {  
									//Determiner si les populations definies par l'utilisateur ont ete echantillonnees
									group.populations.add(input.getPopulations().get(k));
									//Sauver les copies appartenant aux populations echantillonnees definies par l'utilisateur
									for (int l = 0; l < this.tipNodes.size(); l++) {
										if (this.tipNodes.get(l).currentPop == input.getPopulations().get(k).popID) {
											group.nodes.add(this.tipNodes.get(l));
										}
									}
								}
							}
						}
					}  //Fin parcourir chaque ligne du tableur du groups.txt
					group.surface = surface;
					this.userGroups.add(group);
				}  //Fin parcourir toutes les lignes du fichier groups.txt (i.e. le nombre de groupement defini par l'utilisateur)

				//Verifier si un groupement ne possede pas de populations ayant ete echantillonnees:
				boolean noSampledPopsInGroup = false;
				String noSampledPopsInGroupIDs = new String();
				for (int groupIndex = 0; groupIndex < this.userGroups.size(); groupIndex++) {
					if (this.userGroups.get(groupIndex).nodes.size() == 0) {
						noSampledPopsInGroup = true;
						noSampledPopsInGroupIDs = noSampledPopsInGroupIDs + this.userGroups.get(groupIndex).groupID + " ";
					}
				}
				if (noSampledPopsInGroup) {
					ArrayList<String> warning = new ArrayList<String>();
					warning.add("These user-defined groups do not contain any sampled populations: ");
					this.externalMessage.add("These user-defined groups do not contain any sampled populations: ");
					warning.add(noSampledPopsInGroupIDs);
					OutputFileWriter.writeLines(warning, "WARNING.txt");
					this.externalMessage.add(noSampledPopsInGroupIDs);
					this.externalMessage.add(" ");
					// Setting this to zero stops later backward simulations once a group has no
					// sampled tips.
					input.numberOfBackwardSimulations = 0;
				}
			}	
			catch (Exception e) {
				this.externalMessage.add("There is a problem with the groups.txt file. Verify that this file is created and correct.");	
			}
		}  //Si il n'y a aucun groupements definis par l'utilisateur, alors ne rien faire
			
		//fin calcul statistique a partir du fichier des groupes
		
		
		//Statistiques sommaires.... (suite)
		for (int h = 0; h < input.getSummaryStatistics().length; h++) {
			//Nombre de mutations
			try {
				// When the locus mutation rate is positive, the number of mutations is written on
				// the first pass whatever the first statistic name is.
				if (h == 0 && input.getMutationRates()[locusID] > 0) {
					int NS = 0;
					NS = stochasticNumberOfMutations;
					
					this.statistics = this.statistics + NS + "\t";
				}
			}
			catch (Exception e) {
				this.externalMessage.add("There is a problem with the determination of the number of substitutions.");
			}
		
		
			//Nombre d'haplotypes total
			try {
				if (summaryStatisticsList.get(h).equals("Nhtot")) {
					this.statistics = this.statistics + (int) Nh+"\t";
				}
			}
			catch (Exception e) {
				this.externalMessage.add("There is a problem with the computation of the Nh statistic.");
			}
				
			/********************************************************************/
			/*Statistiques sommaires des groupes definis par l'utilisateur.......*/
			/********************************************************************/

			if (input.getUserNumberOfGroups() > 0) {

				//Nombre d'haplotypes par groupe (Xh et Xh/S)
				try {
					if (summaryStatisticsList.get(h).equals("Xh")) {
						String Xhis = new String();
						for (int groupIndex = 0; groupIndex < this.userGroups.size(); groupIndex++) {
							double nh = 0;
							for (int j = 0; j < this.userGroups.get(groupIndex).nodes.size(); j++) {
								int matchedEarlier = 0;
								for (int k = 0; k < j; k++) {
									int mismatches = 0;
									mismatches = nodesMismatches[this.userGroups.get(groupIndex).nodes.get(j).nodeMismatchesIndex][this.userGroups.get(groupIndex).nodes.get(k).nodeMismatchesIndex];
									if (mismatches == 0) {
										matchedEarlier += 1;
									}
								}
								// A node adds a haplotype only if no earlier node of the group has
								// the same sequence.
								if (matchedEarlier == 0) {
									nh += 1;
								}
							}
							double Xhi = 0;
							// Xh is the group's haplotype count over the total; Xh/S divides it by
							// surface. For example, 3 of 12 haplotypes with surface 4 gives 0.25
							// and 0.0625. A surface of 0 gives Infinity or NaN.
							Xhi = nh/this.haplotypes.size();
							Xhis = Xhis + (float) (nh/this.haplotypes.size()) + "\t";  //Xhi
							Xhis = Xhis + (float) (Xhi/this.userGroups.get(groupIndex).surface)+ "\t";  //Xhi/S (Xhi ramene a la surface occupee)
						}
						this.statistics = this.statistics + Xhis;
					}
				}
				catch (Exception e) {
					this.externalMessage.add("There is a problem with the computation of the Xh (and XhS) statistics.");					
				}

				//Diversite genetique Pi
				try {
					if (summaryStatisticsList.get(h).equals("Pi")) {
						String Pis = new String();
						for (int groupIndex = 0; groupIndex < this.userGroups.size(); groupIndex++) {
							double N = 0;
							double Pi = 0;
							for (int j = 1; j < this.userGroups.get(groupIndex).nodes.size(); j++) {
									for (int k = 0; k < j; k++) {
										//Calculer le compte pour l'estimateur non biaise de la diversite genetique >>> Nei and Li (1979) >>> pour un echantillon donne
										N += 1;
										double P = 0;
										double mismatchCount = 0;
										mismatchCount = nodesMismatches[this.userGroups.get(groupIndex).nodes.get(j).nodeMismatchesIndex][this.userGroups.get(groupIndex).nodes.get(k).nodeMismatchesIndex]; 
										// Pi is the mean over all node pairs of mismatches per
										// site. For example, pair counts 2, 4 and 0 on a locus of
										// 100 give 0.02. A group with fewer than two nodes leaves
										// N at 0, and the result prints as NaN.
										P = mismatchCount/this.locusLength;  //Un site peut avoir plus qu'un polymorphisme
										Pi += P;
									}
							}
							Pis = Pis + (float) (Pi/N) + "\t";  //Pi
							Pis = Pis + (float) (Pi/N/this.userGroups.get(groupIndex).surface)+ "\t";  //PiS		
						}
						this.statistics = this.statistics + Pis;
					}
				}
				catch (Exception e) {
					this.externalMessage.add("There is a problem with the computation of the Pi (and PiS) statistics.");					
				}

				//Differentiation genetique entre une region geographique et son complement >>> Pir (=Pis/PiRest)
				try {
					if (summaryStatisticsList.get(h).equals("Pir")) {
						String Pir = new String();
						//Preparer les Pis pour Pir
						double[] Pis = new double[this.userGroups.size()];
						double[] PiRest = new double[this.userGroups.size()]; 
						//Preparer les Pis pour Pir
						for (int groupIndex = 0; groupIndex < this.userGroups.size(); groupIndex++) {
							double N = 0;
							double Pi = 0;
							for (int j = 1; j < this.userGroups.get(groupIndex).nodes.size(); j++) {
									for (int k = 0; k < j; k++) {
										//Calculer le compte pour l'estimateur non biaise de la diversite genetique >>> Nei and Li (1979) >>> pour un echantillon donne
										N += 1;
										double P = 0;
										double mismatchCount = 0;
										mismatchCount = nodesMismatches[this.userGroups.get(groupIndex).nodes.get(j).nodeMismatchesIndex][this.userGroups.get(groupIndex).nodes.get(k).nodeMismatchesIndex]; 
										P = mismatchCount/this.locusLength;  //Un site peut avoir plus qu'un polymorphisme
										Pi += P;
									}
							}
							Pis[groupIndex] = Pi/N;
							//Fin de preparer les Pis pour Pir

							//Calculer les PiRest pour Pir
							ArrayList<Node> rest = new ArrayList<Node>();
							// The rest pools the nodes of every other group, so its pairs include
							// pairs from different groups.
							for (int j = 0; j < this.userGroups.size(); j++) {
								if (this.userGroups.get(j).groupID != this.userGroups.get(groupIndex).groupID) {
									rest.addAll(this.userGroups.get(j).nodes);
								}
							}
							double NRest = 0;
							double piRest = 0;
							for (int j = 1; j < rest.size(); j++) {
									for (int k = 0; k < j; k++) {
										NRest += 1;
										double P = 0;
										double mismatchCount = 0;
										mismatchCount = nodesMismatches[rest.get(j).nodeMismatchesIndex][rest.get(k).nodeMismatchesIndex]; 
										P = mismatchCount/this.locusLength;  //Un site peut avoir plus qu'un polymorphisme
										piRest += P;
									}
							}
							PiRest[groupIndex] = piRest/NRest;
							//Fin de Calculer les PiRest pour Pir

							//Calculer le Pir
							Pir = Pir + (float) (Pis[groupIndex]/PiRest[groupIndex]) + "\t";  //Pir
							// Pir is the group's Pi over the rest's Pi. The second column divides
							// that by surface.
							Pir = Pir + (float) (Pis[groupIndex]/PiRest[groupIndex]/this.userGroups.get(groupIndex).surface)+ "\t";  //Pir_S
							//Fin de Calculer le Pir
						}  //Fin de calculer le Pir pour chacun des groupements
						
						this.statistics = this.statistics + Pir;
					}
				}
				catch (Exception e) {
					this.externalMessage.add("There is a problem with the computation of the Pir (and PirS) statistics.");
					this.externalMessage.add("Verify that the number of user-defined groups is correct.");
				}
	
				//Allelic richness par groupement
				try {
					//Richesse allelique par rarefaction (Petit, Mousadik & Pons (1998))
					
					//La taille minimum par groupement doit etre determinee >>> Ces nombres seront ramenes a cette taille!
					if (summaryStatisticsList.get(h).equals("Ar")) {
						String RA = new String();
						
						double Ntot = 0;
						for (int popI = 0; popI < this.sampledPops.size(); popI++) {
							Ntot += this.sampledPops.get(popI).currentNodes.size();
						}
						
						double Ns = Ntot;
						for (int groupIndex = 0; groupIndex < this.userGroups.size(); groupIndex++) {
							double nS = 0;
							for (int j = 0; j < this.userGroups.get(groupIndex).populations.size(); j++) {
								nS += this.userGroups.get(groupIndex).populations.get(j).currentNodes.size();
							}
							// Ns is the smallest node count among groups, taken from their
							// populations, and never more than the sampled total. All groups are
							// rarefied to this size.
							if (nS < Ns) {
								Ns = nS;
							}
						}
						
						for (int groupIndex = 0; groupIndex < this.userGroups.size(); groupIndex++) {
							double Rg = 0;
							double Ng = 0;
							Ng = this.userGroups.get(groupIndex).nodes.size();
							for (int j = 0; j < this.haplotypes.size(); j++) {
								double Ngj = 0;
								for (int k = 0; k < Ng; k++) {
									int mismatches = 0;
									mismatches = nodesMismatches[this.haplotypes.get(j).nodeMismatchesIndex][this.userGroups.get(groupIndex).nodes.get(k).nodeMismatchesIndex];
									if (mismatches == 0) {
										Ngj += 1;
									}
								}
								
								//Petit, Mousadik & Pons (1998)
								if (Ns > Ng-Ngj) {
									// When Ns > Ng-Ngj, every draw of Ns nodes must include
									// haplotype j, so it adds a full 1.
									Rg += 1;
								}
								else {
									// Otherwise the addition is the chance that haplotype j
									// appears in a draw of Ns out of Ng. For example, Ng=4, Ngj=1,
									// Ns=2 gives 1-C(3,2)/C(4,2) = 1-3/6 = 0.5. A haplotype absent
									// from the group adds 0.
									double c1 = binomialCoefficient((Ng-Ngj),Ns);
									double c2 = binomialCoefficient(Ng,Ns);
									Rg += 1-(c1/c2);
								}
							}
							
							RA = RA + (float) Rg + "\t";
							RA = RA + (float) (Rg/this.userGroups.get(groupIndex).surface) + "\t";
						}
						
						this.statistics = this.statistics + RA;
					}
				}
				catch (Exception e) {
					this.externalMessage.add("There is a problem with the computation of the user-defined groups allelic richnesses.");
				}

				//AMOVA entre les groupements
				try {
					if (summaryStatisticsList.get(h).equals("AMOVA")) {
						double[] Fstats = amovaFstatistics(this.userGroups, this.tipNodes);  //3 informations: Fsc, Fst, Fct (dans l'ordre)
						double Fct = 0;
						Fct = Fstats[2];
		
						double Fst = 0;
						Fst = Fstats[1];

						double Fsc = 0;
						Fsc = Fstats[0];
						
						// Written as full doubles, not floats, in the order Fsc, Fst, Fct.
						String FstatsString = Fsc+"\t"+Fst+"\t"+Fct+"\t";
						this.statistics = this.statistics + FstatsString;
					}
				}
				catch (Exception e) {
					this.externalMessage.add("There is a problem with the AMOVA computation.");				
				}
				
				//Fst between the user-defined groups
				try {
					if (summaryStatisticsList.get(h).equals("groupsFst") && input.getUserNumberOfGroups() > 1) {
						String groupsFstString = new String();
						
						double fst = 0;
						// Pairs are written in lower-triangle order: (2,1), (3,1), (3,2) and so
						// on, by group position.
						for (int groupIndex = 1; groupIndex < this.userGroups.size(); groupIndex++) {
							for (int j = 0; j < groupIndex; j++) {
									fst = groupsFst(this.userGroups.get(groupIndex), this.userGroups.get(j));
									groupsFstString += (float)fst + "\t";
							}
						}

						this.statistics = this.statistics + groupsFstString;
					}
				}
				catch (Exception e) {
					this.externalMessage.add("There is a problem with the computation of groups pairwise Fst.");				
				}
			}
				
			/********************************************/
			/*Statistiques sommaires globales...........*/
			/********************************************/
			
			//Gst
			try {
				if (summaryStatisticsList.get(h).equals("Gst")) {
					double Gst = 0;

					// Both Gst and Nst recompute the whole function. Each one keeps only its own
					// element.
					double[] GstNst = globalGstNst();
					Gst = GstNst[0];
					
					this.statistics = this.statistics + Gst + "\t";
				}
			}
			catch (Exception e) {
				this.externalMessage.add("There is a problem with the computation of the Gst statistic.");
			}

			//Nst
			try {
				if (summaryStatisticsList.get(h).equals("Nst")) {
					double Nst = 0;

					double[] GstNst = globalGstNst();
					Nst = GstNst[1];
					
					this.statistics = this.statistics + Nst + "\t";
				}
			}
			catch (Exception e) {
				this.externalMessage.add("There is a problem with the computation of the Nst statistic.");
			}

			//Fst
			try {
				if (summaryStatisticsList.get(h).equals("Fst")) {
					double Fst = 0;

					Fst = globalFst(this.sampledPops);
					
					this.statistics = this.statistics + Fst + "\t";
				}
			}
			catch (Exception e) {
				this.externalMessage.add("There is a problem with the computation of the Fst statistic.");
			}
			
			//Within-species isolation by distance
			//IBDSC
			try {
				if (summaryStatisticsList.get(h).equals("IBDSC")) {
					double beta1 = 0;
					double n1 = 0;
					double n2 = 0;
					
					//Faire une regression lineaire (Fst/(1-Fst) vs log(dgeo) >>> Slatkin (1995))
					//Compter le nombre de valeurs de Fst non NaN 
					for (int popI = 1; popI < this.sampledPops.size(); popI++) {
						// This pass only counts the valid pairs to size x and y. Its test must
						// stay identical to the filling pass below, or the arrays are misfilled.
						for (int j = 0; j < popI; j++) {
							double Fst = 0;
							ArrayList<Population> populations0 = new ArrayList<Population>();
							populations0.add(this.sampledPops.get(popI));
							populations0.add(this.sampledPops.get(j));
							Fst = globalFst(populations0);
							// Pairs are skipped when Fst is NaN or when Fst/(1-Fst) is infinite,
							// that is, when Fst equals 1.
							if (!(Double.isNaN(Fst) | Double.isInfinite((Fst/(1-Fst))))) {
								n1 += 1;
							}
						}
					}
					//Fin du compte du nombre de valeurs de Fst non NaN
					
					//Preparer les valeurs de Fst/(1-Fst) ET de Distance geographique pour les regressions lineaires
					double[] x = new double[(int) n1];
					double[] y = new double[(int) n1];
					
					for (int popI = 1; popI < this.sampledPops.size(); popI++) {
						for (int j = 0; j < popI; j++) {
							double Fst = 0;
							ArrayList<Population> populations0 = new ArrayList<Population>();
							populations0.add(this.sampledPops.get(popI));
							populations0.add(this.sampledPops.get(j));
							Fst = globalFst(populations0);
							if (!(Double.isNaN(Fst) | Double.isInfinite((Fst/(1-Fst))))) {
								x[(int) n2] = Math.log(populationsDistance(this.sampledPops, j, popI));
								y[(int) n2] = Fst/(1-Fst);
								n2 += 1;
							}
						}
					}
					//Fin de preparer les valeurs de Fst/(1-Fst) ET de Distance geographique pour les regressions lineaires
					
					//Calculer la pente:
					LinearRegression regression = new LinearRegression();
					// The slope of Fst/(1-Fst) against log distance is the statistic.
					beta1 = regression.Regression(x, y);
					
					this.statistics = this.statistics + beta1 + "\t";
				}
			}
			catch (Exception e) {
				this.externalMessage.add("There is a problem with the computation of the IBDSC.");
			}
			
			//Dgeo
			try {
				if (summaryStatisticsList.get(h).equals("mFstdgeo")) {
					double mFstdgeo = 0;
					double pairCount = 0;

					for (int popI = 1; popI < this.sampledPops.size(); popI++) {
						for (int j = 0; j < popI; j++) {
							pairCount += 1;
							double Fst = 0;
							double dgeo = 0;
							
							ArrayList<Population> populations0 = new ArrayList<Population>();
							populations0.add(this.sampledPops.get(popI));
							populations0.add(this.sampledPops.get(j));
							Fst = globalFst(populations0);
							
							dgeo = populationsDistance(this.sampledPops, popI, j);
							// Pairs whose ratio is NaN add nothing but still count in pairCount,
							// which lowers the mean.
							if (!Double.isNaN(Fst/dgeo)) {
								mFstdgeo += Fst/dgeo;
							} 
						}
					}
					
					// With fewer than two sampled populations, one empty field is written
					// instead.
					if (pairCount > 0) {
						mFstdgeo = mFstdgeo/pairCount;
						this.statistics = this.statistics + mFstdgeo + "\t";
					}
					else {
						this.statistics = this.statistics + "\t";
					}
				}
			}
			catch (Exception e) {
				this.externalMessage.add("There is a problem with the computation of the Dgeo statistic.");
			}
			
			
			/**************************************/
			/*Statistiques du SAMOVA et BARRIER*****/
			/**************************************/

			//SAMOVA Groupements
			try {
				if (summaryStatisticsList.get(h).equals("SAMOVA") & input.getSamovaNumberOfGroups() > 1) {
					
					String Gs = Samova(input);
					
					this.statistics = this.statistics + Gs;
				}
			}
			catch (Exception e) {
				this.externalMessage.add("There is a problem with the determination of the groups by the SAMOVA method.");
			}
			
			//BARRIER Groupements
			try {
				if (summaryStatisticsList.get(h).equals("BARRIER")) {
					
					String Gs = Barrier(input);
					
					this.statistics = this.statistics + Gs;
				}
			}
			catch (Exception e) {
				this.externalMessage.add("There is a problem with the determination of the groups defined by the barriers constructed with the Monmonier algorithm.");
			}				
			
			//Dc-Dn (distances des clades emboites)
			try {
				if (summaryStatisticsList.get(h).equals("Dc-Dn")) {
					// One level-0 clade per haplotype, holding its tips, each counted in the
					// population where it was sampled.
					ArrayList<Clade> haplotypeClades = new ArrayList<Clade>();
					for (int i = 0; i < haplotypesDcDn.size(); i++) {
						Clade clade = new Clade(haplotypesDcDn.get(i).haplotypeID, 0);
						clade.intCladeID = haplotypesDcDn.get(i).intHaplotypeID;
						clade.nodes.addAll(haplotypesDcDn.get(i).nodes);
						for (int j = 0; j < clade.nodes.size(); j++) {
							clade.nodes.get(j).location = clade.nodes.get(j).currentPop;
						}
						haplotypeClades.add(clade);
					}
					// One level-1 clade per haplotype from which others derive: its own clade and
					// the clades of the haplotypes derived from it.
					Clade nesting = new Clade(0, 2);
					for (int i = 0; i < haplotypeClades.size(); i++) {
						Clade level1 = new Clade(haplotypeClades.get(i).cladeID, 1);
						level1.clades.add(haplotypeClades.get(i));
						for (int j = 0; j < haplotypeClades.size(); j++) {
							if (haplotypeClades.get(j).intCladeID == haplotypeClades.get(i).cladeID) {
								level1.clades.add(haplotypeClades.get(j));
							}
						}
						if (level1.clades.size() > 1) {
							for (int j = 0; j < level1.clades.size(); j++) {
								level1.nodes.addAll(level1.clades.get(j).nodes);
							}
							nesting.clades.add(level1);
						}
					}
					this.statistics = this.statistics + nesting.rDcComputationFirstLevel(this.populations, nesting.clades) + "\t" + nesting.rDnComputationFirstLevel(this.populations, nesting.clades) + "\t";
				}
			}
			catch (Exception e) {
				this.externalMessage.add("There is a problem with the computation of the Dc-Dn statistic.");
			}
			
		}  //Faire les calculs pour l'echantillonnage suivant
		return this.statistics;
	}  //Fin des statistiques sommaires et impression pour une repetition

	
	/**********************************************************/
	/****************Fonctions desservies**********************/
	/**********************************************************/

	//Fonction de Gst et Nst
	public double[] globalGstNst(){
		//Determiner la frequence des haplotypes dans chaque populations echantillonnees
		double[][] allelicFrequenciesInPops = new double[this.sampledPops.size()][this.haplotypesInPopsWithMoreThanOneGeneCopy.size()];
		// Frequencies are counted only for haplotypes seen in populations with at least two tips.
		// A population's row therefore need not sum to 1 if it holds other haplotypes.
		for (int i = 0; i < this.sampledPops.size(); i++) {
			for (int j = 0; j < this.haplotypesInPopsWithMoreThanOneGeneCopy.size(); j++) {
				double count = 0;
				for (int k = 0; k < this.sampledPops.get(i).currentNodes.size(); k++) {
					if (this.nodesMismatches[this.haplotypesInPopsWithMoreThanOneGeneCopy.get(j).nodeMismatchesIndex][this.sampledPops.get(i).currentNodes.get(k).nodeMismatchesIndex] == 0) {
						//Compter les copies de l'haplotype j dans la population i
						count += 1;
					}
				}
				allelicFrequenciesInPops[i][j] = count/this.sampledPops.get(i).currentNodes.size();
			}
		}
		//Fin de Determiner la frequence des haplotypes dans chaque populations echantillonnees

		//Calculate the means of each allele (haplotype) in the sampledPops:
		double[] meanAllelicFrequenciesInPops = new double[this.haplotypesInPopsWithMoreThanOneGeneCopy.size()];
		for (int i = 0; i < this.haplotypesInPopsWithMoreThanOneGeneCopy.size(); i++) {
			double sum = 0;
			for (int j = 0; j < this.sampledPops.size(); j++) {
				sum += allelicFrequenciesInPops[j][i];
			}
			meanAllelicFrequenciesInPops[i] = sum/this.sampledPops.size();
		}
		//End of Calculate the means of each allele (haplotype) in the sampledPops

		double n = 0;
		n = this.sampledPops.size();

		double Gst = 0;
		double Hs = 0;
		double hs = 0;
		double Nk = 0;
		for (int i = 0; i < this.sampledPops.size(); i++) {
			Nk = this.sampledPops.get(i).currentNodes.size();
			double x = 0;
			for (int j = 0; j < this.haplotypesInPopsWithMoreThanOneGeneCopy.size(); j++) {
				x += (allelicFrequenciesInPops[i][j])*(allelicFrequenciesInPops[i][j]);
			}
			hs = 1 - x;
			// A population with a single tip makes Nk-1 zero, so hs becomes NaN and carries into
			// Hs and Gst.
			hs = hs*Nk/(Nk-1);  //Nk/(Nk-1) pour correction pour un echantillon petit
			Hs += hs;
		}

		Hs = Hs/n;

		double X = 0;
		for (int i = 0; i < this.haplotypesInPopsWithMoreThanOneGeneCopy.size(); i++) {
			X += meanAllelicFrequenciesInPops[i]*meanAllelicFrequenciesInPops[i];
		}
				
		double deltaX = 0;
		for (int i = 0; i < this.sampledPops.size(); i++) {
			Nk = this.sampledPops.get(i).currentNodes.size();
			for (int j = 0; j < this.haplotypesInPopsWithMoreThanOneGeneCopy.size(); j++) {
				deltaX += (allelicFrequenciesInPops[i][j]-meanAllelicFrequenciesInPops[j])*(allelicFrequenciesInPops[i][j]-meanAllelicFrequenciesInPops[j]);
			}
		}

		//delta gst
		double Ht = 0;
		// Ht is the total diversity from the mean frequencies plus a between-population
		// correction: deltaX/(n(n-1)).
		Ht = (1-X) + (1/(n*(n-1)))*(deltaX);
		Gst = 1-(Hs/Ht);

		//Nst
		double Nst = 0;
		double Vs = 0;
		double Pi = 0;
		double xki = 0;
		double xkj = 0;
		for (int i = 0; i < this.sampledPops.size(); i++) {
			double Vk = 0;
			Pi = 0;
			xki = 0;
			xkj = 0;
			for (int j = 1; j < this.haplotypesInPopsWithMoreThanOneGeneCopy.size(); j++) {
				for (int k = 0; k < j; k++) {
					Pi = 0;
					xki = 0;
					xkj = 0;
					
					Pi = nodesMismatches[this.haplotypesInPopsWithMoreThanOneGeneCopy.get(j).nodeMismatchesIndex][this.haplotypesInPopsWithMoreThanOneGeneCopy.get(k).nodeMismatchesIndex];
					Pi /= this.locusLength;
					xki = allelicFrequenciesInPops[i][j];
					xkj = allelicFrequenciesInPops[i][k];
					Vk += Pi*xki*xkj;
				}
			}
			Nk = 0;
			Nk = this.sampledPops.get(i).currentNodes.size();
			// Vk weighs every pair of haplotypes by its per-site mismatch, so Nst, unlike Gst,
			// accounts for how different the sequences are.
			Vk = Nk*Vk/(Nk-1);  //Nk/(Nk-1) pour correction pour un echantillon petit
			Vs += Vk;
		}
		Vs/=this.sampledPops.size();
		
		//Vt
		double Vt1 = 0;
		double xi =0;
		double xj =0;
		for (int i = 1; i < this.haplotypesInPopsWithMoreThanOneGeneCopy.size(); i++) {
			for (int j = 0; j < i; j++) {
				Pi = 0;
				xi = 0;
				xj = 0;
				
				Pi = nodesMismatches[this.haplotypesInPopsWithMoreThanOneGeneCopy.get(i).nodeMismatchesIndex][this.haplotypesInPopsWithMoreThanOneGeneCopy.get(j).nodeMismatchesIndex];
				Pi /= this.locusLength;
				xi = meanAllelicFrequenciesInPops[i];
				xj = meanAllelicFrequenciesInPops[j];
				Vt1 += Pi*xi*xj;
			}
		}
		
		double Vt2 = 0;
		for (int i = 0; i < this.sampledPops.size(); i++) {
			double Vk = 0;
			Pi = 0;
			xi = 0;
			xj = 0;
			xki = 0;
			xkj = 0;
			for (int j = 1; j < this.haplotypesInPopsWithMoreThanOneGeneCopy.size(); j++) {
				for (int k = 0; k < j; k++) {
					Pi = 0;
					xi = 0;
					xj = 0;
					
					Pi = nodesMismatches[this.haplotypesInPopsWithMoreThanOneGeneCopy.get(j).nodeMismatchesIndex][this.haplotypesInPopsWithMoreThanOneGeneCopy.get(k).nodeMismatchesIndex];
					Pi /= this.locusLength;
					xi = meanAllelicFrequenciesInPops[j];
					xj = meanAllelicFrequenciesInPops[k];
					xki = allelicFrequenciesInPops[i][j];
					xkj = allelicFrequenciesInPops[i][k];
					Vk += Pi*(xki-xi)*(xkj-xj);
				}
			}
			Vt2 += Vk;
		}
		
		double Vt = 0;		
		// With a single sampled population, n(n-1) is zero and Vt is not finite.
		Vt = Vt1 - Vt2*(1/(n*(n-1)));
		
		Nst = 1- (Vs/Vt);
		
		double[] GstNst = new double[2];
		GstNst[0] = Gst;
		GstNst[1] = Nst;
		
		return GstNst;
	}  //Fin Fonction de calcul des statistiques Gst et Nst
	
	//Fonction pour calculer un Fst pour un ensemble de populations
	public double globalFst(ArrayList<Population> populations0){
		// This is an AMOVA-style Fst that uses the raw mismatch counts as distances. Nodes are
		// regathered from tipNodes by popID, so only the IDs of the given populations matter.
		// There must be at least two populations, each with tips; otherwise the divisions below
		// give NaN or Infinity.
		ArrayList<Population> pops = new ArrayList<Population>();
		double numberOfNodes = 0;
		for (int i = 0; i < populations0.size(); i++) {
			Population population = new Population(populations0.get(i).popID);
			for (int j = 0; j < this.tipNodes.size(); j++) {
				if (population.popID == this.tipNodes.get(j).currentPop) {
					population.currentNodes.add(this.tipNodes.get(j));
				}
			}
			pops.add(population);
			numberOfNodes += population.currentNodes.size();
		}

		double N =0;
		N = numberOfNodes;

		double n = 0;
		n = pops.size();

		//SSDwp
		double SSDwp = 0;
		double ssdwp = 0;
		for (int i = 0; i < pops.size(); i++) {
			ssdwp = 0;
			for (int j = 0; j < pops.get(i).currentNodes.size(); j++) {
				for (int k = 0; k < pops.get(i).currentNodes.size(); k++) {
					ssdwp += nodesMismatches[pops.get(i).currentNodes.get(j).nodeMismatchesIndex][pops.get(i).currentNodes.get(k).nodeMismatchesIndex];
				}
			}
			// The double sum runs over ordered pairs, so every pair is counted twice. Dividing by
			// 2*Nk gives the within-population sum of squared deviations (SSD).
			SSDwp += ssdwp/(2*pops.get(i).currentNodes.size());
		}

		//SSDap
		double SSDap1 = 0;
		double Nk2 = 0;
		for (int i = 0; i < pops.size(); i++) {
			for (int j = 0; j < pops.get(i).currentNodes.size(); j++) {
				for (int k = 0; k < pops.size(); k++) {
					for (int l = 0; l < pops.get(k).currentNodes.size(); l++) {
						SSDap1 += nodesMismatches[pops.get(i).currentNodes.get(j).nodeMismatchesIndex][pops.get(k).currentNodes.get(l).nodeMismatchesIndex];
					}
				}
			}
			Nk2 += 2*pops.get(i).currentNodes.size();
		}

		// Nk2 ends up equal to 2N, so this is the SSD of all nodes pooled. Subtracting the within
		// part leaves the among-population SSD.
		SSDap1 = SSDap1/Nk2;

		double SSDap2 = 0;
		SSDap2 = SSDwp;

		double Fst = 0;
		double SSDap = SSDap1 - SSDap2;

		//varianceComponents
		double MSDwp = SSDwp/(N-n);
		double MSDap = SSDap/(n-1);

		//variance components
		double nPrime = 0;
		double Nk = 0;
		for (int i = 0; i < pops.size(); i++) {
			Nk = pops.get(i).currentNodes.size();
			nPrime += (Nk*Nk)/N;
		}

		// Worked example: two populations of 2 tips each give N=4 and n=2, so nPrime =
		// (4-(4+4)/4)/1 = 2.
		nPrime = (N - nPrime)/(n-1);
		double Ob = MSDwp;
		double Oa = (MSDap - Ob)/nPrime;
		double O = Oa + Ob;
		Fst = Oa/O;

		return Fst;
	}  //Fin de la fonction du calcul du Fst
	
	//Fonction de calcul du Fst entre les groupements definis par l'utilisateur
	public double groupsFst(Group group1, Group group2){
		
		// This has the same formula as globalFst, but each group is treated as one population made
		// of the currentNodes of all its populations.
		ArrayList<Population> pops = new ArrayList<Population>();
		ArrayList<Group> groups = new ArrayList<Group>();
		groups.add(group1);
		groups.add(group2);
		double numberOfNodes = 0;
		for (int i = 0; i < groups.size(); i++) {
			Population population = new Population(groups.get(i).groupID);
			for (int j = 0; j < groups.get(i).populations.size(); j++) {
				population.currentNodes.addAll(groups.get(i).populations.get(j).currentNodes);
			}
			pops.add(population);
			numberOfNodes += population.currentNodes.size();
		}

		double N =0;
		N = numberOfNodes;

		double n = 0;
		n = pops.size();

		//SSDwp
		double SSDwp = 0;
		double ssdwp = 0;
		for (int i = 0; i < pops.size(); i++) {
			ssdwp = 0;
			for (int j = 0; j < pops.get(i).currentNodes.size(); j++) {
				for (int k = 0; k < pops.get(i).currentNodes.size(); k++) {
					ssdwp += nodesMismatches[pops.get(i).currentNodes.get(j).nodeMismatchesIndex][pops.get(i).currentNodes.get(k).nodeMismatchesIndex];
				}
			}
			SSDwp += ssdwp/(2*pops.get(i).currentNodes.size());
		}

		//SSDap
		double SSDap1 = 0;
		double Nk2 = 0;
		for (int i = 0; i < pops.size(); i++) {
			for (int j = 0; j < pops.get(i).currentNodes.size(); j++) {
				for (int k = 0; k < pops.size(); k++) {
					for (int l = 0; l < pops.get(k).currentNodes.size(); l++) {
						SSDap1 += nodesMismatches[pops.get(i).currentNodes.get(j).nodeMismatchesIndex][pops.get(k).currentNodes.get(l).nodeMismatchesIndex];
					}
				}
			}
			Nk2 += 2*pops.get(i).currentNodes.size();
		}

		SSDap1 = SSDap1/Nk2;

		double SSDap2 = 0;
		SSDap2 = SSDwp;

		double Fst = 0;
		double SSDap = SSDap1 - SSDap2;

		//varianceComponents
		double MSDwp = SSDwp/(N-n);
		double MSDap = SSDap/(n-1);

		//variance components
		double nPrime = 0;
		double Nk = 0;
		for (int i = 0; i < pops.size(); i++) {
			Nk = pops.get(i).currentNodes.size();
			nPrime += (Nk*Nk)/N;
		}

		nPrime = (N - nPrime)/(n-1);
		double Ob = MSDwp;
		double Oa = (MSDap - Ob)/nPrime;
		double O = Oa + Ob;
		Fst = Oa/O;

		return Fst;
	}  //Fin de la fonction de calcul de la pairwise Fst entre les groupements definis par l'utilisateur
	
	//Fonction pour calculer le calcul des Fstatistiques entre les groupements definis par l'utilisateur
	public double[] amovaFstatistics(ArrayList<Group> groups0, ArrayList<Node> nodes0) {
		//Sauver les populations de chaque groupe et les copies de chaque population
		double Fsc = 0;
		// Groups are rebuilt from popID against nodes0, so the caller's Group objects are not read
		// for nodes. The result is {Fsc, Fst, Fct} in that order. It needs at least two groups and
		// more populations than groups, or the divisions below give NaN or Infinity.
		double Fst = 0;
		double Fct = 0;

		ArrayList<Group> groups = new ArrayList<Group>();
		ArrayList<Node> nodes = new ArrayList<Node>();
		double numberOfNodes = 0;
		double numberOfPopulations = 0;
		for (int g = 0; g < groups0.size(); g++) {
			Group group = new Group(groups0.get(g).groupID);
			for (int i = 0; i < groups0.get(g).populations.size(); i++) {
				Population population = new Population(groups0.get(g).populations.get(i).popID);  
				for (int j = 0; j < nodes0.size(); j++) {
					if (population.popID == nodes0.get(j).currentPop) {
						population.currentNodes.add(nodes0.get(j));
						nodes.add(nodes0.get(j));
					}
				}
				group.populations.add(population);
				numberOfNodes += population.currentNodes.size();
				numberOfPopulations += 1;
			}
			groups.add(group);
		}

		double N = 0;
		N = numberOfNodes;

		double P = 0;
		P = numberOfPopulations;

		double G = 0;
		G = groups0.size();

		//SSDwp
		double SSDwp = 0;
		double ssdwp = 0;
		for (int g = 0; g < groups.size(); g++) {
			for (int i = 0; i < groups.get(g).populations.size(); i++) {
				ssdwp = 0;
				for (int j = 0; j < groups.get(g).populations.get(i).currentNodes.size(); j++) {
					for (int k = 0; k < groups.get(g).populations.get(i).currentNodes.size(); k++) {
						ssdwp += nodesMismatches[groups.get(g).populations.get(i).currentNodes.get(j).nodeMismatchesIndex][groups.get(g).populations.get(i).currentNodes.get(k).nodeMismatchesIndex];
					}
				}
				SSDwp += ssdwp/(2*groups.get(g).populations.get(i).currentNodes.size());
			}
		}

		//SSDapwg (Sum of squared deviations among populations within groups)
		double SSDapwg = 0;
		for (int g = 0; g < groups.size(); g++) {
			double SSDapwg1 = 0;
			double SSDapwg2 = 0;
			
			//SSDapwg1 (all the nodes of the group together)
			double Nk2 = 0;
			for (int i = 0; i < groups.get(g).populations.size(); i++) {
				for (int j = 0; j < groups.get(g).populations.get(i).currentNodes.size(); j++) {
					for (int k = 0; k < groups.get(g).populations.size(); k++) {
						for (int l = 0; l < groups.get(g).populations.get(k).currentNodes.size(); l++) {
							SSDapwg1 += nodesMismatches[groups.get(g).populations.get(i).currentNodes.get(j).nodeMismatchesIndex][groups.get(g).populations.get(k).currentNodes.get(l).nodeMismatchesIndex];
						}
					}
				}
				//SSDapwg2 (within each population of the group)
				Nk2 += 2*groups.get(g).populations.get(i).currentNodes.size();
				
				double sum = 0;
				for (int j = 0; j < groups.get(g).populations.get(i).currentNodes.size(); j++) {
					for (int k = 0; k < groups.get(g).populations.get(i).currentNodes.size(); k++) {
						sum += nodesMismatches[groups.get(g).populations.get(i).currentNodes.get(j).nodeMismatchesIndex][groups.get(g).populations.get(i).currentNodes.get(k).nodeMismatchesIndex];
					}
				}
				
				SSDapwg2 += sum/(2*groups.get(g).populations.get(i).currentNodes.size());
			}
			SSDapwg1 = SSDapwg1/Nk2;
			SSDapwg += (SSDapwg1 - SSDapwg2);
		}
		
		//SSDag (Sum of squared deviations among groups)
		double SSDag = 0;
		double SSDag1 = 0;
		double SSDag2 = 0;
		
		//SSDag1 (all the nodes together)
		for (int i = 0; i < nodes.size(); i++) {
			for (int j = 0; j < nodes.size(); j++) {
				SSDag1 += nodesMismatches[nodes.get(i).nodeMismatchesIndex][nodes.get(j).nodeMismatchesIndex];
			}
		}
		// This is the SSD of all grouped nodes together. Subtracting the within-group part leaves
		// the among-group SSD.
		SSDag1 = SSDag1/(2*N);

		//SSDag2 (within each group)
		for (int g = 0; g < groups.size(); g++) {
			double ssdag2 = 0;
			double Nk2 = 0;

			for (int i = 0; i < groups.get(g).populations.size(); i++) {
				for (int j = 0; j < groups.get(g).populations.get(i).currentNodes.size(); j++) {
					for (int k = 0; k < groups.get(g).populations.size(); k++) {
						for (int l = 0; l < groups.get(g).populations.get(k).currentNodes.size(); l++) {
							ssdag2 += nodesMismatches[groups.get(g).populations.get(i).currentNodes.get(j).nodeMismatchesIndex][groups.get(g).populations.get(k).currentNodes.get(l).nodeMismatchesIndex];
						}
					}
				}
				Nk2 += 2*groups.get(g).populations.get(i).currentNodes.size();
			}
			SSDag2 += ssdag2/Nk2;
		}
		
		SSDag = SSDag1 - SSDag2;  //SSDag
		
		//varianceComponents
		double MSDwp = SSDwp/(N-P);
		double MSDapwg = SSDapwg/(P-G);
		double MSDag = SSDag/(G-1);
		
		//AMOVA n variance components
		double n = 0;
		double nPrime = 0;
		double nPrimePrime = 0;
		double Nk = 0;
		double Ng = 0; 
		double Sg1 = 0;
		double Sg2 = 0;
		double Sg3 = 0;
		
		for (int g = 0; g < groups.size(); g++) {
			Ng = 0;
			for (int i = 0; i < groups.get(g).populations.size(); i++) {
				Ng += groups.get(g).populations.get(i).currentNodes.size();
			}
			
			for (int i = 0; i < groups.get(g).populations.size(); i++) {
				Nk = groups.get(g).populations.get(i).currentNodes.size();
				Sg1 += (Nk*Nk)/Ng;
			}

			for (int i = 0; i < groups.get(g).populations.size(); i++) {
				Nk = groups.get(g).populations.get(i).currentNodes.size();
				Sg2 += (Nk*Nk)/N;
			}
			
			Sg3 += (Ng*Ng)/N;
		}
		
		// n, nPrime and nPrimePrime are the sample-size coefficients that turn the mean squared
		// deviations into the variance components Oa (among groups), Ob (among populations within
		// groups) and Oc (within populations).
		n = (N-Sg1)/(P-G);
		nPrime = (Sg1-Sg2)/(G-1);
		nPrimePrime = (N - Sg3)/(G-1);
		
		double Oc = MSDwp;
		double Ob = (MSDapwg - Oc)/n;
		double Oa = (MSDag - nPrime*Ob - Oc)/nPrimePrime;
		double O = Oa + Ob + Oc;
		Fsc = Ob/(Ob+Oc);
		Fst = (Oa + Ob)/O;
		Fct= Oa/O;
		//Fin de AMOVA n variance components
		
		double[] Fstats = new double[3];
		Fstats[0] = Fsc;
		Fstats[1] = Fst;
		Fstats[2] = Fct;

		return Fstats;
	}  //Fin Fonction du calcul des Fstatistiques entre les groupements definis par l'utilisateur
		
	/**
	 * The arguments are positions in pops, not popID. This is the Euclidean distance on
	 * position[0] and position[1]; for example, (0,0) to (3,4) gives 5.
	 */
	public double populationsDistance(ArrayList<Population> pops, int popID1, int popID2) {
		// popID est l'indice des populations, et non leurs identites
		
		double distance = -1;
		double[] position1= new double[2];
		double[] position2= new double[2];

		position1 = pops.get(popID1).position;
		position2 = pops.get(popID2).position;

		distance = Math.sqrt(((position2[1] - position1[1])*(position2[1] - position1[1])) + ((position2[0] - position1[0])*(position2[0] - position1[0])) );

		return distance;
	}  //Fin de la fonction de distance Euclidienne
	
	//Fonction qui calcule le coefficient binomial
	public double binomialCoefficient(double n, double p){
		//Le coefficient binomial ("n CHOOSE p")
		//N!/(p!(N-p)!)

		double numerator = n - (p-1);
		// This computes n!/(p!(n-p)!) as the product (n-p+1)…n divided by p!. For example, 5
		// choose 2 gives 4*5=20, divided by 2, which is 10.
		double denominator = 1;
		
		int i = (int) (n-(p-1));
		while (i < n) {
			numerator *= i+1;
			i+=1;
		}
		
		int j = 0;
		while (j < p) {
			denominator *= j+1;
			j+=1;
		}

		return numerator/denominator;		
	}  //Fin de la fonction de coefficient binomial
	
	//Fonction servant a distribuer les populations de maniere du SAMOVA
	public String Samova(InputFileReader input){
		// This is a simulated-annealing SAMOVA over the sampled populations, repeated
		// getSamovaNumberOfRepetitions times. It keeps the grouping with the highest AMOVA Fct. It
		// returns one group label per sampled population, in sampledPops order, followed by the
		// best Fct, all tab-separated.
		double k = input.getSamovaNumberOfGroups();
		ArrayList<Group> groups;
		String finalGs = new String();
		double finalFct = -10;
		ArrayList<Double> allTheFct = new ArrayList<Double>();
		ArrayList<Group> finalGroups = new ArrayList<Group>();

		//Preparer les populations echantillonnees dans le Delaunay triangulation du input file
		int[][] delaunayTriangulation = new int[this.sampledPops.size()][this.sampledPops.size()];
		
		//Commencer les repetitions du recuit simule
		for (int r = 0; r < input.getSamovaNumberOfRepetitions(); r++) {
			
			double Fct = 0;
			groups = new ArrayList<Group>();

			//Copier la triangulation de Delaunay du fichier d'entree
			delaunayTriangulation = new int[this.sampledPops.size()][this.sampledPops.size()];
			for (int i = 0; i < this.sampledPops.size(); i++) {
				for (int j = 0; j < this.sampledPops.size(); j++) {
					delaunayTriangulation[i][j] = input.delaunayTriangulation[i][j];
				}
			}

			//Toutes les populations = -1 = non assignees
			for (int i = 0; i < this.sampledPops.size(); i++){
				this.sampledPops.get(i).samovaGroupID = -1;
			}

			//Choisir au hasard k populations initiales, une par groupe
			for (int i = 0; i < k; i++) {
				
				// The k seeds are drawn by taking, among the still-unassigned populations, the one
				// with the largest random draw. Each seed's edges become -1 because every
				// neighbour is still unassigned.
				double R3 = 0;
				int iInt = -1;
				for (int j = 0; j < this.sampledPops.size(); j++) {
					double r3 = Math.random();
					if (this.sampledPops.get(j).samovaGroupID == -1 && r3 > R3) {
						R3 = r3;
						iInt = j;
					}
				}
				this.sampledPops.get(iInt).samovaGroupID = i+1;  //assigne un groupe a la population
				Group group = new Group(i+1);
				group.populations.add(this.sampledPops.get(iInt));
				groups.add(group);
				
				// The triangulation copy is marked as follows: 0 means no edge, 1 means an edge
				// inside one group, and -1 means an edge to a population in another group or one
				// not yet assigned.
				for (int j = 0; j < this.sampledPops.size(); j++) {
					if (delaunayTriangulation[iInt][j] == 1) {
						delaunayTriangulation[iInt][j] = -1;
						delaunayTriangulation[j][iInt] = -1;
					}
				}
			}

			double counter = 0;
			counter = k;
			
			//Ajouter chaque population non assignee au groupe d'un voisin choisi au hasard
			while (counter != this.sampledPops.size()) {
				// Each pass attaches every unassigned population that has an assigned neighbour to
				// that neighbour's group, chosen at random. The outer loop ends only when all
				// populations are assigned, so every sampled population must be linked to some
				// seed through the triangulation.
				for (int i = 0; i < this.sampledPops.size(); i++) {
					if (this.sampledPops.get(i).samovaGroupID == -1) {
						
						double R4 = 0;
						int jInt = -1;
						for (int j = 0; j < this.sampledPops.size(); j++) {
							double r4 = Math.random();
							if (delaunayTriangulation[i][j] == -1 && this.sampledPops.get(j).samovaGroupID > 0 && r4 > R4) {
								R4 = r4;
								jInt = j;
							}
						}
						if (R4 > 0) {
							counter +=1;
							this.sampledPops.get(i).samovaGroupID = this.sampledPops.get(jInt).samovaGroupID;  
							
							delaunayTriangulation[i][jInt] = 1;
							delaunayTriangulation[jInt][i] = 1;
							
							// Every existing edge of the newly attached population is re-marked: 1
							// if the other end is in the same group, -1 otherwise.
							for (int other = 0; other < this.sampledPops.size(); other++) {
								if (delaunayTriangulation[i][other] != 0) {
									if (delaunayTriangulation[i][other] == 1) {
										if (this.sampledPops.get(i).samovaGroupID != this.sampledPops.get(other).samovaGroupID) {
											delaunayTriangulation[i][other] = -1;
											delaunayTriangulation[other][i] = -1;
										}
									}
									else if (delaunayTriangulation[i][other] == -1){
										if (this.sampledPops.get(i).samovaGroupID == this.sampledPops.get(other).samovaGroupID) {
											delaunayTriangulation[i][other] = 1;
											delaunayTriangulation[other][i] = 1;
										}
									}
								}											
							}

							for (int groupIndex = 0; groupIndex < groups.size(); groupIndex++) {
								if (groups.get(groupIndex).groupID == this.sampledPops.get(i).samovaGroupID) {
									groups.get(groupIndex).populations.add(this.sampledPops.get(i));
								}
							}
						}
					}
				}
			}
			
			//AMOVA Fct between the groups
			double[] Fstats = new double[3];  //Fsc, Fst and Fct			
			Fstats = amovaFstatistics(groups,this.tipNodes);
			Fct = Fstats[2];
			//Fin de AMOVA Fct between the groups
			
			//Permutation and annealing of the populations
			boolean newFctValue = false;
			for (int numberOfSteps = 0; numberOfSteps < input.getSamovaNumberOfIterations(); numberOfSteps++) {
				
				//Select a random edge between two groups
				double newFct = 0;
				int[] randomEdge = new int[2];

				double R = 1;
				for (int i = 0; i < this.sampledPops.size(); i++) {
					for (int j = 0; j < this.sampledPops.size(); j++) {
						// Only edges marked -1, which join two different groups, are candidates.
						// The source group must keep more than one population, so no group is ever
						// emptied. The index samovaGroupID-1 works because the groups were created
						// in order with IDs 1..k.
						if (delaunayTriangulation[i][j] == -1 && groups.get(this.sampledPops.get(i).samovaGroupID-1).populations.size() > 1){
							double r1 = Math.random();
							if (r1 < R) {
								R = r1;
								randomEdge[0] = i;
								randomEdge[1] = j;
							}
						}
					}
				}

				//Move the first population of the edge into the group of the second
				for (int i = 0; i < groups.size(); i++) {
					if (groups.get(i).groupID == this.sampledPops.get(randomEdge[1]).samovaGroupID) {
						groups.get(i).populations.add(this.sampledPops.get(randomEdge[0]));
					}
					if (groups.get(i).groupID == this.sampledPops.get(randomEdge[0]).samovaGroupID) {
						for (int j = 0; j < groups.get(i).populations.size(); j++) {
							if (groups.get(i).populations.get(j).popID == this.sampledPops.get(randomEdge[0]).popID) {
								groups.get(i).populations.remove(j);
							}
						}
					}
				}

				Fstats = new double[3];
				Fstats = amovaFstatistics(groups, this.tipNodes);
				newFct = Fstats[2];

				double p = 0;
				double r2 = Math.random();
				if (newFct < Fct) {
					// Worse moves are accepted with probability exp((newFct-Fct)*(step+1)^0.9158),
					// so acceptance shrinks as the steps advance. For a drop of 0.01 it is about
					// 0.990 at step 0 and about exp(-0.679)≈0.51 at step 99, since
					// 100^0.9158≈67.9. An equal Fct leaves p at 0, so that move is always
					// rejected.
					p = Math.exp((newFct-Fct)*Math.pow((numberOfSteps+1), 0.9158));
				}
				
				if (newFct > Fct) {
					newFctValue = true;
				}
				else if (r2 < p) {
					newFctValue = true;
				}

				// samovaGroupID of the moved population changes only here, after the new Fct is
				// known. The move and the undo both use the old ID to find the source group, so
				// this update must stay after them.
				if (newFctValue == true) {
					newFctValue = false;
					Fct = newFct;

					// After the move, edges to the new group become internal (1) and edges to the
					// old group become between-group (-1). This keeps the marks matching the
					// current assignment.
					int oldID = this.sampledPops.get(randomEdge[0]).samovaGroupID;
					this.sampledPops.get(randomEdge[0]).samovaGroupID = this.sampledPops.get(randomEdge[1]).samovaGroupID;
					
					//Update the edges of the moved population
					for (int i = 0; i < this.sampledPops.size(); i++) {
						if (delaunayTriangulation[randomEdge[0]][i] == -1) {
							if (this.sampledPops.get(i).samovaGroupID == this.sampledPops.get(randomEdge[1]).samovaGroupID) {
								delaunayTriangulation[randomEdge[0]][i] = 1;
								delaunayTriangulation[i][randomEdge[0]] = 1;
							}
						}
						else if (delaunayTriangulation[randomEdge[0]][i] == 1){
							if (this.sampledPops.get(i).samovaGroupID == oldID ) {
								delaunayTriangulation[randomEdge[0]][i] = -1;
								delaunayTriangulation[i][randomEdge[0]] = -1;
							}
						}
					}
				}
				else {
					//Undo the move
					for (int i = 0; i < groups.size(); i++) {
						// The move is reverted in the groups lists only. samovaGroupID and the
						// edge marks were never changed for a rejected move.
						if (groups.get(i).groupID == this.sampledPops.get(randomEdge[1]).samovaGroupID) {
							for (int j = 0; j < groups.get(i).populations.size(); j++){
								if (groups.get(i).populations.get(j).popID == this.sampledPops.get(randomEdge[0]).popID) {
									groups.get(i).populations.remove(j);
								}
							}
						}
						if (groups.get(i).groupID == this.sampledPops.get(randomEdge[0]).samovaGroupID) {
							groups.get(i).populations.add(this.sampledPops.get(randomEdge[0]));
						}
					}
				}
			}

			//Keep the best grouping
			if (Fct > finalFct) {
				// finalGroups keeps references to this repetition's Group objects. A fresh groups
				// list and fresh Group objects are built on the next repetition, so these are not
				// overwritten.
				finalFct = 0;
				finalFct = Fct;
				
				finalGroups = new ArrayList<Group>();
				finalGroups.addAll(groups);
				
				Double currentFct = new Double(Fct);
				allTheFct.add(currentFct);
			}
			else {
				Double currentFct = new Double(Fct);
				allTheFct.add(currentFct);
			}
		}

		for (int i = 0; i < finalGroups.size(); i++) {
			for (int j = 0; j < finalGroups.get(i).populations.size(); j++) {
				finalGroups.get(i).populations.get(j).samovaGroupID = finalGroups.get(i).groupID;
			}
		}
		
		// Groups are relabelled 1..k in the order they first appear along sampledPops, so equal
		// partitions give equal output. For example, group IDs 3,3,1,2 come out as 1,1,2,3.
		int g = 1;
		for (int i = 0; i < this.sampledPops.size(); i++) {
			if (finalGroups.get(this.sampledPops.get(i).samovaGroupID - 1).finalID == 0 && g < k+1  ) {
				finalGroups.get(this.sampledPops.get(i).samovaGroupID - 1).finalID = g;
				g++;
			}
		}
		
		// samovaGroupID was reset from finalGroups above, so these labels describe the best
		// repetition, not the last one.
		for (int i = 0; i < this.sampledPops.size(); i++) {
			int groupID = this.sampledPops.get(i).samovaGroupID;
			finalGs += finalGroups.get(groupID-1).finalID+"\t";
		}
		
		finalGs += finalFct+"\t";
		return finalGs;
	}  //Fin de la fonction de groupements SAMOVA
	
	//Fonction qui distribue les populations en groupes en fonction des barrieres definies selon la methode de Monmonier
	public String Barrier(InputFileReader input){
		
		// This cuts getNumberOfBarriers() barriers into a copy of the triangulation, Monmonier
		// style, using pairwiseFst. It then labels each sampled population by the connected part
		// it falls in once the cut edges are removed. pairwiseFst and the triangulation are both
		// indexed by position in sampledPops.
		double currentB = input.getNumberOfBarriers();
		//Preparer les populations echantillonnees	
		ArrayList<Node> nodes = new ArrayList<Node>();
		for (int i = 0; i < this.sampledPops.size(); i++){
			nodes.addAll(this.sampledPops.get(i).currentNodes);
		}
		ArrayList<Integer> popID0 = new ArrayList<Integer>();
		ArrayList<Integer> popID = new ArrayList<Integer>();
		popID0.add(nodes.get(0).currentPop);
		for (int i = 1; i < nodes.size(); i++) {
			int matches = 0;
			for (int j = 0; j < i; j++) {
				//Compter les noeuds precedents de la meme population
				if (nodes.get(i).currentPop == nodes.get(j).currentPop) {
					matches += 1;
				}
			}
			if (matches == 0) {
				popID0.add(nodes.get(i).currentPop);
			}
		}
		
		int popIDsize = 0;
		popIDsize = popID0.size();
		for (int i = 0; i < popIDsize; i++) {
			int index = 0;
			int bufferID = 0;
			bufferID = popID0.get(0);
			for (int j = 1; j < popID0.size(); j++) {
				if (popID0.get(j) < bufferID) {
					bufferID = popID0.get(j);
					index = j;
				}
			}
			popID0.remove(index);
			popID.add(bufferID);  //du plus petit au plus grand
		}
		//Fin de Preparer les populations echantillonnees

		//Preparer le Delaunay triangulation du input file
		String Gs = new String();
		int[][] delaunayTriangulation = new int[this.sampledPops.size()][this.sampledPops.size()];
		for (int i = 0; i < this.sampledPops.size(); i++) {
			for (int j = 0; j < this.sampledPops.size(); j++) {
				delaunayTriangulation[i][j] = input.delaunayTriangulation[i][j];
			}
		}
		//Fin de Preparer le delaunayTriangulation du inputFile

		//Noeuds echantillonnes
		nodes = new ArrayList<Node>();
		for (int i = 0; i < this.sampledPops.size(); i++){
			nodes.addAll(this.sampledPops.get(i).currentNodes);
		}//Fin de Noeuds echantillonnes
		
		double c2 = 0;
		double highestFst = -2;
		double fst = 0;
		
		int[][] initialBbuffer0 = new int[1][2];

		//Repeat for all barriers (n number)
		for (int b = 0; b < currentB; b++) {
			
			highestFst = -2;
			
			//Preparer la barrier initiale
			initialBbuffer0 = new int[1][2];
			// Each barrier starts at the uncut edge (value 1) with the highest pairwise Fst,
			// looking only at the lower triangle. NaN values never win the comparison. That edge
			// is cut by setting both halves of the edge to -1.
			for (int i = 1; i < this.sampledPops.size(); i++) {
				for (int j = 0; j < i; j++) {  //only half parts
					fst = this.pairwiseFst[i][j];
					if (delaunayTriangulation[i][j] == 1 & highestFst < fst) {
						highestFst = fst;
						
						initialBbuffer0[0][0] = i;
						initialBbuffer0[0][1] = j;
					}
				}
			}

			//Couper l'arete entre les deux populations generant la barriere initiale
			delaunayTriangulation[initialBbuffer0[0][0]][initialBbuffer0[0][1]] = -1;
			delaunayTriangulation[initialBbuffer0[0][1]][initialBbuffer0[0][0]] = -1;
			//Fin de la barrier initiale
			
			//Prolonger la barriere a partir de la barriere initiale
			for (int f = 0; f < 2; f++) {
				// The barrier is extended twice from the same starting edge, once for each f, so
				// that it can grow away on both sides.
				ArrayList<Integer> barrierPops = new ArrayList<Integer>();
				Integer firstPopId = new Integer(this.sampledPops.get(initialBbuffer0[0][0]).popID);
				barrierPops.add(firstPopId);   // + popID est l'identification de la population
				Integer secondPopId = new Integer(this.sampledPops.get(initialBbuffer0[0][1]).popID);
				barrierPops.add(secondPopId);

				int[][] initialBarrier = new int[1][2];
				initialBarrier[0][0] = initialBbuffer0[0][0];
				initialBarrier[0][1] = initialBbuffer0[0][1];

				int[][] barrier = new int[1][2];
				int[][] lastBarrier = new int[1][2];
				lastBarrier[0][0] = -1;
				lastBarrier[0][1] = -1;

				//Prolonger la barriere de triangle en triangle
				for (int i = 0; i < this.sampledPops.size()*this.sampledPops.size(); i++) {
					
					double d1 = 0;
					double c1 = 0;
					for (int j = 0; j < this.sampledPops.size(); j++) { 

						c2 = 0;

						// c1 restricts each step to the first third population found that is
						// joined to both ends by uncut edges, which closes a triangle.
						if (delaunayTriangulation[initialBarrier[0][0]][j] == 1 & delaunayTriangulation[initialBarrier[0][1]][j] == 1 & c1 == 0) {
							
							c1 += 1;
							
							double fst1 = this.pairwiseFst[initialBarrier[0][0]][j];
							double fst2 = this.pairwiseFst[initialBarrier[0][1]][j];

							// Of the two remaining edges of the triangle, the one with the higher
							// Fst is cut. If one Fst is NaN, the other edge is cut. On a tie, a
							// coin flip decides.
							if (fst1 < fst2 | Double.isNaN(fst1)) {
								barrier[0][0] = initialBarrier[0][1];   //La barriere coupe l'arete au Fst le plus eleve
								barrier[0][1] = j;
								c2 += 1;
							}
							else if (fst2 < fst1 | Double.isNaN(fst2)) {
								barrier[0][0] = initialBarrier[0][0];
								barrier[0][1] = j;
								c2 += 1;
							}
							else if (fst1 == fst2 | Double.isNaN(fst1) & Double.isNaN(fst2)) {
								double r = Math.random();
								if (r < 0.5) {
									barrier[0][0] = initialBarrier[0][0];
									barrier[0][1] = j;
								}
								else {
									barrier[0][0] = initialBarrier[0][1];
									barrier[0][1] = j;
								}
								c2 += 1;
							}
						}

						if (c2 > 0) {
														
							lastBarrier[0][0] = initialBarrier[0][0];
							lastBarrier[0][1] = initialBarrier[0][1];

							initialBarrier[0][0] = barrier[0][0];
							initialBarrier[0][1] = barrier[0][1];
							d1 += 1;
						}
					}

					// The chosen edge is cut only when exactly one triangle was found in this
					// step. The outer loop allows at most size² steps.
					if (d1 == 1) {
						delaunayTriangulation[initialBarrier[0][0]][initialBarrier[0][1]] = -1;
						delaunayTriangulation[initialBarrier[0][1]][initialBarrier[0][0]] = -1;
						Integer newPopId = new Integer(this.sampledPops.get(initialBarrier[0][1]).popID);
						barrierPops.add(newPopId);
					}
				}

			}  //Fin de Prolonger la barriere

		}

		for (int i = 0; i < this.sampledPops.size(); i++) {
			this.sampledPops.get(i).barrierGroupID = -1;
		}
		
		//Grouper les populations reliees sans traverser de barriere
		ArrayList<Group> finalGroups = new ArrayList<Group>();
		int id = 0;
		for (int i = 0; i < this.sampledPops.size(); i++) {
			if (this.sampledPops.get(i).barrierGroupID == -1) {
				
				id+=1;
				this.sampledPops.get(i).barrierGroupID = id;   
				
				ArrayList<Integer> groupPopulations = new ArrayList<Integer>();
				Group group = new Group(id);
				Integer startIndex = new Integer(i);  //population de depart
				groupPopulations.add(startIndex);
				group.populations.add(this.sampledPops.get(i));
				
				for (int k = 0; k < groupPopulations.size(); k++) {  //propager aux voisins
					// This is a breadth-first spread over uncut edges only. Populations separated
					// by barriers receive different IDs, numbered in the order of their first
					// population index.
					for (int j = 0; j < this.sampledPops.size(); j++) {
						if (delaunayTriangulation[groupPopulations.get(k)][j] == 1 & this.sampledPops.get(j).barrierGroupID == -1) {  //voisin non separe par une barriere
							Integer neighbourIndex = new Integer(j);
							groupPopulations.add(neighbourIndex);
							group.populations.add(this.sampledPops.get(j));
							this.sampledPops.get(j).barrierGroupID = id;
						}
					}
				}
				
				finalGroups.add(group);
			}
		}
		
		for (int i = 0; i < this.sampledPops.size(); i++) {
			Gs +=(this.sampledPops.get(i).barrierGroupID+"\t");
		}
		return Gs;
	}  //Fin de la fonction de groupements BARRIER
}  //Fin du fichier DNAsStatistics.java
