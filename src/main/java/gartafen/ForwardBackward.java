/*
 * Runs a stochastic forward simulation of population sizes and migrant exchange over a grid of
 * populations. It then turns each generation's flows into per-population vectors of backward
 * migration proportions. The constructor copies settings from InputFileReader, and transformation
 * must run before the other computing methods, because it fills the size lists and allocates
 * migrationMatrix, which they read. Each simulated generation counts seed migrants to first- and
 * second-level neighbours and by long distance dispersal, plus optional pollen flows that alter
 * the rate vectors but not the sizes; it then grows and caps every population. Per-population
 * lists, arrays and matrix rows are indexed both by population position and by popID - 1, so the
 * code relies on these matching. deterministicVectors1, deterministicVectors2 and
 * deterministicVectors1PlusLDD derive comparable vectors from given sizes and migration rates
 * instead of from counted migrants.
 */
package gartafen;

import java.io.IOException;
import java.util.ArrayList;

import javax.swing.text.BadLocationException;

/**
 * This class calculates informative vectors for each population. Those vectors contains informations about relative probability of origin of emigrant lineages from each of its 	 * potential source populations <br>
 * <br>
 * There are three types of informative vectors: <br>
 * Forward-Backward inference vectors <br>
 * Population size (expected) <br>
 * Forward-Backward inference vectors (including LDD) <br>
 *
 */
public class ForwardBackward {
    
    /**
     * generation counts down from initialGeneration to 0 during transformation, and changeIndex is
     * the number of the next change in the schedule to test; both are reset from their initial
     * values at the start of every run.
     */
    private int numberOfChangesInPopulationMaxSizes, initialGeneration, generation, initialChangeIndex, changeIndex;
    /**
     * Read from the last entry backwards: the last entry sets the run length, and the entries from
     * index length - 2 down to 0 are the generations at which maximal sizes change.
     */
    private double[] timesOfChangesInPopulationMaxSizes;
    /**
     * A new list holding the Population objects returned by the input; this class reassigns their
     * popsConnectedByLDD lists during every simulation.
     */
    private ArrayList<Population> populations = new ArrayList();
    /**
     * Grid extents, truncated to int when the populationsID grid is scanned.
     */
    private double dimensionOfTheGrid1, dimensionOfTheGrid2;
    
    /**
     * Grid of popIDs, one per cell, scanned row by row to build the three size lists.
     */
    private int[][] populationsID;
    /**
     * All three are indexed by population position. Ancestral sizes keep the values at the start
     * of the forward run, populationsSizes holds the current sizes, and maximalPopulationsSizes
     * holds the caps in force.
     */
    private ArrayList<Double> ancestralPopulationsSizes, populationsSizes, maximalPopulationsSizes;
    /**
     * Factor applied to each post-migration size once per generation, before the result is capped.
     */
    private double reproductionRate;
    /**
     * Per-individual seed migration probabilities toward each first-level neighbour, toward each
     * second-level neighbour, and by long distance dispersal.
     */
    private double forwardMigrationRate1, forwardMigrationRate2, forwardMigrationRateLDD;
    /**
     * When true, pollen flows are added to migrationMatrix and to the LDD link lists; the pollen
     * rates below are read only then.
     */
    private boolean pollenMigration;
    /**
     * Per-individual pollen probabilities, matching the three seed rates above in meaning.
     */
    private double forwardMigrationRate1Pollen, forwardMigrationRate2Pollen, forwardMigrationRateLDDPollen;
    
    /**
     * Nested by run, then by generation (index 0 holds the final pass after reversal), then by
     * population; a generation skipped at equilibrium holds an empty list.
     */
    private ArrayList<ArrayList<ArrayList<ArrayList<Double>>>> populationsVectorsArraylist;
    /**
     * Nested by generation, then by population; this is what getPopulationsVectors returns, and it
     * is null until transformation has run.
     */
    private ArrayList<ArrayList<ArrayList<Double>>> averagePopulationsVectors;
    /**
     * Messages for the caller, such as the memory warning and the IDs of sampled populations that
     * end uncolonised.
     */
    public ArrayList<String> externalMessage;
    
    /**
     * Results of the three deterministic methods; each stays null until its own method has run.
     */
    private ArrayList<ArrayList<Double>> deterministicVectors1, deterministicVectors2, deterministicVectors1PlusLDD;
    /**
     * migrationArrayOut and migrationArrayIn count seed emigrants and immigrants per population
     * position in the current generation. migrationMatrix[source][target] also counts pollen
     * events, which the two arrays leave out.
     */
    public int migrationArrayOut[], migrationArrayIn[];
    public int migrationMatrix[][];
    /**
     * Chooses destinations for long distance events; one instance is built here and reused for
     * every draw.
     */
    private LDDSimulation lddSimulation;
    
    public int timeBreak;
    
    
    /**
    * This main constructor of this class reads and hold some parameters from InputFileReader instance.
    * @param   input   object of the class InputFileReader                
    */
    public ForwardBackward(InputFileReader input) {
        
        // Copies only the list; the Population objects are the ones the input returned.
        this.populations.addAll(input.getPopulations());
        this.numberOfChangesInPopulationMaxSizes = input.getNumberOfChangesInPopulationMaxSizes();
        this.timesOfChangesInPopulationMaxSizes = input.getTimesOfChangesInPopulationMaxSizes();
        // Truncates the last schedule time to int and subtracts one. For example, a last time of
        // 100 starts the run at 99 and gives 99 passes, one for each generation value from 99 down
        // to 1. The schedule needs at least one entry, or the index is out of range.
        this.initialGeneration = ((int) this.timesOfChangesInPopulationMaxSizes[this.numberOfChangesInPopulationMaxSizes - 1] - 1);
        // Change 1 is the first one tested. With n schedule entries, changes 1 to n-1 are looked
        // up at times[n-2] down to times[0].
        this.initialChangeIndex = 1;
        this.dimensionOfTheGrid1 = input.getDimensionOfTheGrid1();
        this.dimensionOfTheGrid2 = input.getDimensionOfTheGrid2();
        
        
        this.forwardMigrationRate1 = input.getForwardMigrationRate1();
        this.forwardMigrationRate2 = input.getForwardMigrationRate2();
        this.forwardMigrationRateLDD = input.getForwardMigrationRateLDD();
        this.pollenMigration = input.getPollenMigration();
        this.forwardMigrationRate1Pollen = input.getForwardMigrationRate1Pollen();
        this.forwardMigrationRate2Pollen = input.getForwardMigrationRate2Pollen();
        this.forwardMigrationRateLDDPollen = input.getForwardMigrationRateLDDPollen();
        
        this.populationsVectorsArraylist = new ArrayList();
        
        // Built from the same population list and input that the rest of the class uses.
        this.lddSimulation = new LDDSimulation(this.populations, input);
        this.externalMessage = new ArrayList();
    }


    /**
    * This methods calculates informative vectors for each population. <br>
    * @param   input   object of the class InputFileReader    
    * @throws IOException, InterruptedException,  BadLocationException            
    */
    public void transformation(InputFileReader input) throws IOException, InterruptedException,  BadLocationException {
        
        ArrayList<ArrayList<Double>> populationsVector;
        ArrayList<ArrayList<ArrayList<Double>>> populationsVectors, newPopulationsVectors;
        
        // Cleared on each call, so any results from an earlier call are dropped.
        this.populationsVectorsArraylist = new ArrayList();
        
       
        // Runs a single time. populationsVectorsArraylist therefore ends with exactly one run, and
        // the averaging below takes its single-run branch.
        for (int h = 0; h < 1; h++){
            
            // The ID grid, the size lists and the migration counters are all rebuilt from scratch
            // for each run.
            this.populationsID = input.getPopulationsID();
            populationsVectors = new ArrayList();

            this.ancestralPopulationsSizes = new ArrayList();
            this.populationsSizes = new ArrayList();
            this.maximalPopulationsSizes = new ArrayList();

            // Read once per run and applied to every population in every generation.
            this.reproductionRate = input.getReproductionRate();

            // Sized by the population count and indexed both by position and by popID - 1.
            this.migrationArrayOut = new int[this.populations.size()];
            this.migrationArrayIn = new int[this.populations.size()];
            this.migrationMatrix = new int[this.populations.size()][this.populations.size()];
            
                
            // Initial state
            this.generation = this.initialGeneration;
            
            // Restarts the change schedule, so the first change tested is again change 1.
            this.changeIndex = this.initialChangeIndex;

            // The scan appends sizes in row-major cell order. Later code reads them by population
            // position, so the lists line up with populations only when cells are met in the same
            // order as the population list.
            for (int i = 0; i < (int) this.dimensionOfTheGrid1; i++) {
                for (int j = 0; j < (int) this.dimensionOfTheGrid2; j++) {
                    for (int k = 0; k < this.populations.size(); k++) {
                        // A cell whose ID matches no population adds nothing to the lists.
                        if (this.populations.get(k).popID == this.populationsID[i][j]) {
                            // Maximum possible populationSizes
                            Double size = new Double(input.getPopulationMaxSizes()[i][j]);
                            // The cap comes from the input's grid of maximal sizes, not from the
                            // Population object.
                            this.maximalPopulationsSizes.add(size);
                            // Ancestral populationSizes
                            size = new Double(this.populations.get(k).populationVector.get(0));
                            // Element 0 of the population's own vector seeds both the ancestral
                            // size and the current size; the same Double object goes into both
                            // lists.
                            this.ancestralPopulationsSizes.add(size);
                            // Current populationSizes
                            this.populationsSizes.add(size);
                        }
                    }
                }
            }

            // Forward simulation
            boolean equalSizesBefore = false;
            // One pass per generation. Every pass appends one entry to populationsVectors, and
            // that entry is empty when the simulation step is skipped.
            while (this.generation > 0) {
                
                populationsVector = new ArrayList();
                // Changes in max populationSizes 
                if (this.changeIndex < this.numberOfChangesInPopulationMaxSizes) {
                    // Example: with times [20, 50, 100], the run starts at 99. Change 1 is tested
                    // against times[1] = 50 and change 2 against times[0] = 20; changeIndex then
                    // equals 3 and testing stops.
                    double timeOfChangeInPopulationMaxSizes = this.timesOfChangesInPopulationMaxSizes[this.numberOfChangesInPopulationMaxSizes - this.changeIndex - 1];
                    // The match must be exact, and the generation is compared before it is
                    // decremented.
                    if (this.generation == timeOfChangeInPopulationMaxSizes) {
                        // Replaces the whole cap list. changeIndex then moves on, so at most one
                        // change can fire per generation.
                        this.maximalPopulationsSizes = input.changeMatrixOfPopulationMaxSizes(this.changeIndex);
                        this.changeIndex++;
                    }
                }
                // After this decrement, generation + 1 is the value the pass began with, and that
                // value is what the progress line prints.
                this.generation--;
                
                // True when every current size equals its maximum after truncation to int. It is
                // copied into equalSizesBefore only at the end of the pass, so it decides whether
                // the next generation is simulated, not this one.
                boolean equalSizesNow = true;
                for (int i = 0; i < this.populationsSizes.size(); i++) {
                    if ((int) this.populationsSizes.get(i).doubleValue() != (int) this.maximalPopulationsSizes.get(i).doubleValue()) {
                        equalSizesNow = false;
                    }
                }
                
                // The simulation step runs unless the previous pass ended with every size at its
                // cap. When it is skipped, sizes and counters keep their values and an empty
                // vector is recorded. It stays skipped until a change of caps makes the sizes
                // differ from the caps again.
                if (equalSizesBefore == false) {
                    for (int i = 0; i < this.populations.size(); i++) {
                        // Counters are cleared in every simulated generation, because every step
                        // below adds to them.
                        this.migrationArrayOut[i] = 0;
                        this.migrationArrayIn[i] = 0;
                    }
                    for (int i = 0; i < this.populations.size(); i++) {
                        for (int j = 0; j < this.populations.size(); j++) {
                            this.migrationMatrix[i][j] = 0;
                        }
                    }
                    
                    // The LDD lists are cleared only when LDD or pollen is on, and the same
                    // condition guards the reading of them in the growth step.
                    if ((this.forwardMigrationRateLDD > 0.0) | (this.pollenMigration)) {
                        // Checking migrations via LDD
                        for (int i = 0; i < this.populations.size(); i++) {
                            this.populations.get(i).popsConnectedByLDD = new ArrayList();
                        }
                    }
                    
                    //Migration during forward simulation 
                    for (int i = 0; i < this.populations.size(); i++) {
                        // A source with size 0 sends no seeds, no pollen and no LDD migrants, so
                        // its row of migrationMatrix stays zero.
                        if (this.populationsSizes.get(i) == 0) {
                            this.migrationArrayOut[i] = 0;
                        }
                        if (this.populationsSizes.get(i) > 0) {
                            int toPopID = -1, migrants = 0;
                            for (int j = 0; j < this.populations.get(i).firstLevelPops.length; j++) {
                                // popIDs start at 1, so toPopID - 1 is the target's position in
                                // every list and array.
                                toPopID = this.populations.get(i).firstLevelPops[j];

                                // A first-level target with a cap of zero receives no seeds; its
                                // matrix cell is set to zero and the counters are left untouched.
                                if (this.maximalPopulationsSizes.get(this.populations.get(i).firstLevelPops[j] - 1) == 0) {
                                    this.migrationMatrix[i][toPopID - 1] = 0;
                                } else if (this.maximalPopulationsSizes.get(this.populations.get(i).firstLevelPops[j] - 1) > 0) {
                                    migrants = 0;
                                    // When source and target both sit exactly at their caps, the
                                    // count is deterministic: size times rate, with random
                                    // rounding. Otherwise it is a binomial draw.
                                    if (this.populationsSizes.get(i).doubleValue() == this.maximalPopulationsSizes.get(i).doubleValue() && this.populationsSizes.get(toPopID - 1).doubleValue() == this.maximalPopulationsSizes.get(toPopID - 1).doubleValue()) {
                                        migrants = (int) (this.populationsSizes.get(i) * this.forwardMigrationRate1);
                                        // Correction if migration rate = 0.5 and population size is odd
                                        double r = Math.random();
                                        // Example: size 11 and rate 0.5 give 5.5, which truncates
                                        // to 5; when the draw r is 0.5 or more the count becomes
                                        // 6. A whole product is left unchanged.
                                        if (migrants < this.populationsSizes.get(i) * this.forwardMigrationRate1 & !(r < 0.5)) {
                                            migrants++;
                                        } else if (migrants > this.populationsSizes.get(i) * this.forwardMigrationRate1 & !(r < 0.5)) {
                                            migrants--;
                                        }

                                    } else {
                                        // Each individual of the source leaves with probability
                                        // forwardMigrationRate1, and a fresh draw is made for
                                        // every neighbour.
                                        migrants = binomial((int) this.populationsSizes.get(i).doubleValue(), this.forwardMigrationRate1);
                                    }
                                    // Emigrants and immigrants are tallied for the size update.
                                    // The matrix cell is set by assignment here and in the
                                    // second-level step, while LDD events add to it.
                                    this.migrationArrayOut[i] = this.migrationArrayOut[i] + migrants;
                                    this.migrationArrayIn[toPopID - 1] = this.migrationArrayIn[toPopID - 1] + migrants;
                                    this.migrationMatrix[i][toPopID - 1] = migrants;
                                }
                            }
                            // Second-level seed flow is skipped entirely when its rate is zero.
                            if (this.forwardMigrationRate2 > 0.0) {
                                for (int j = 0; j < this.populations.get(i).secondLevelPops.length; j++) {
                                    toPopID = this.populations.get(i).secondLevelPops[j];

                                    // Unlike the first-level step, a second-level target with a
                                    // cap of zero leaves its matrix cell untouched.
                                    if (this.maximalPopulationsSizes.get(this.populations.get(i).secondLevelPops[j] - 1) > 0) {
                                        migrants = 0;
                                        if (this.populationsSizes.get(i).doubleValue() == this.maximalPopulationsSizes.get(i).doubleValue() && this.populationsSizes.get(toPopID - 1).doubleValue() == this.maximalPopulationsSizes.get(toPopID - 1).doubleValue()) {
                                            migrants = (int) (this.populationsSizes.get(i) * this.forwardMigrationRate2);
                                            // Correction if migration rate = 0.5 and population size is odd
                                            double r = Math.random();
                                            if (migrants < this.populationsSizes.get(i) * this.forwardMigrationRate2 & !(r < 0.5)) {
                                                migrants++;
                                            } else if (migrants > this.populationsSizes.get(i) * this.forwardMigrationRate2 & !(r < 0.5)) {
                                                migrants--;
                                            }

                                        } else {
                                            migrants = binomial((int) this.populationsSizes.get(i).doubleValue(), this.forwardMigrationRate2);
                                        }
                                        this.migrationArrayOut[i] = this.migrationArrayOut[i] + migrants;
                                        this.migrationArrayIn[toPopID - 1] = this.migrationArrayIn[toPopID - 1] + migrants;
                                        this.migrationMatrix[i][toPopID - 1] = migrants;
                                    }
                                }
                            }

                            // LDD migrations during forward simulation
                            
                            if (this.forwardMigrationRateLDD > 0.0) {
                                migrants = 0;
                                // Number of long distance seed emigrants from this source; each
                                // one is then given its own destination.
                                migrants = binomial((int) this.populationsSizes.get(i).doubleValue(), this.forwardMigrationRateLDD);
                                if (migrants > 0) {
                                    for (int j = 0; j < migrants; j++) {
                                        // A return of -1 means no destination, and that migrant is
                                        // dropped without being counted. The caps are passed in,
                                        // not the current sizes.
                                        toPopID = this.lddSimulation.eventSimulation(this.populations.get(i).popID, this.maximalPopulationsSizes);
                                        if (toPopID != -1) {
                                            // A destination with a cap of zero also drops the
                                            // migrant.
                                            if (this.maximalPopulationsSizes.get(toPopID - 1) > 0) {
                                                this.migrationArrayOut[i] = this.migrationArrayOut[i] + 1;
                                                this.migrationArrayIn[toPopID - 1] = this.migrationArrayIn[toPopID - 1] + 1;
                                                this.migrationMatrix[i][toPopID - 1] = this.migrationMatrix[i][toPopID - 1] + 1;
                                                // A source that appears among the destination's
                                                // first- or second-level neighbours is not recorded
                                                // here, because its flow is already read into the
                                                // destination's neighbour slots. Any other source is
                                                // listed once in the destination's
                                                // popsConnectedByLDD.
                                                boolean LDDConnection = this.LDDConnectionCheck(this.populations.get(toPopID - 1), this.populations.get(i));
                                                if (LDDConnection) {
                                                    boolean newLDDConnection = this.newLDDConnectionCheck(this.populations.get(toPopID - 1), this.populations.get(i));
                                                    if (newLDDConnection) {
                                                        this.populations.get(toPopID - 1).popsConnectedByLDD.add(new Integer(this.populations.get(i).popID));
                                                    }
                                                }

                                            }
                                        }
                                    }
                                }
                            }
                            // Pollen migrations
                            if (this.pollenMigration) {
                                // toPopID1 is the population that receives the pollen. toPopID2 is
                                // where the resulting offspring ends up when it disperses once
                                // more.
                                int toPopID1 = -1, toPopID2 = -1;
                                //First level pops
                                for (int j = 0; j < this.populations.get(i).firstLevelPops.length; j++) {
                                    toPopID1 = this.populations.get(i).firstLevelPops[j];
                                    if (toPopID1 != -1) {
                                        // Pollen goes only to a neighbour that currently holds
                                        // individuals. This test uses the current size, whereas
                                        // the seed steps test the cap.
                                        if (this.populationsSizes.get(toPopID1 - 1) > 0) {
                                            migrants = 0;
                                            // The count uses the same rule as for seeds:
                                            // deterministic with random rounding when both
                                            // populations are at their caps, binomial otherwise.
                                            if (this.populationsSizes.get(i).doubleValue() == this.maximalPopulationsSizes.get(i).doubleValue() && this.populationsSizes.get(toPopID1 - 1).doubleValue() == this.maximalPopulationsSizes.get(toPopID1 - 1).doubleValue()) {
                                                migrants = (int) (this.populationsSizes.get(i) * this.forwardMigrationRate1Pollen);
                                                // Correction if migration rate = 0.5 and populationSize is odd
                                                double r = Math.random();
                                                if (migrants < this.populationsSizes.get(i) * this.forwardMigrationRate1Pollen & !(r < 0.5)) {
                                                    migrants++;
                                                } else if (migrants > this.populationsSizes.get(i) * this.forwardMigrationRate1Pollen & !(r < 0.5)) {
                                                    migrants--;
                                                }
                                            } else {
                                                migrants = binomial((int) this.populationsSizes.get(i).doubleValue(), this.forwardMigrationRate1Pollen);
                                            }

                                            // Each pollen grain is placed separately. The
                                            // fertilised offspring either stays in toPopID1 or
                                            // moves once more by short distance dispersal.
                                            for (int k = 0; k < migrants; k++) {
                                                // The chance of that second move is the sum of the
                                                // seed rates over toPopID1's neighbours. Four
                                                // first-level neighbours at 0.05 and four
                                                // second-level neighbours at 0.01 give 0.24; a value
                                                // of 1 or more always moves.
                                                double migrationP = this.populations.get(toPopID1 - 1).firstLevelPops.length * this.forwardMigrationRate1 + this.populations.get(toPopID1 - 1).secondLevelPops.length * this.forwardMigrationRate2;
                                                double r = Math.random();
                                                if (r < migrationP) {
                                                    toPopID2 = -1;
                                                    // Each round draws a number for every neighbour with
                                                    // a positive cap and keeps the neighbour whose draw
                                                    // is largest while still below its rate. maxP is
                                                    // reset each round, and rounds repeat until some
                                                    // neighbour is kept.
                                                    while (toPopID2 == -1) {
                                                        double maxP = 0;
                                                        boolean isolatedPopulation = true;
                                                        for (int l = 0; l < this.populations.get(toPopID1 - 1).firstLevelPops.length; l++) {
                                                            if (this.maximalPopulationsSizes.get(this.populations.get(toPopID1 - 1).firstLevelPops[l] - 1) > 0.0) {
                                                                double r1 = Math.random();
                                                                isolatedPopulation = false;
                                                                if (r1 < this.forwardMigrationRate1 & r1 > maxP) {
                                                                    maxP = r1;
                                                                    toPopID2 = this.populations.get(toPopID1 - 1).firstLevelPops[l];
                                                                }
                                                            }
                                                        }
                                                        for (int l = 0; l < this.populations.get(toPopID1 - 1).secondLevelPops.length; l++) {
                                                            if (this.maximalPopulationsSizes.get(this.populations.get(toPopID1 - 1).secondLevelPops[l] - 1) > 0.0) {
                                                                double r2 = Math.random();
                                                                isolatedPopulation = false;
                                                                if (r2 < this.forwardMigrationRate2 & r2 > maxP) {
                                                                    maxP = r2;
                                                                    toPopID2 = this.populations.get(toPopID1 - 1).secondLevelPops[l];
                                                                }
                                                            }
                                                        }
                                                        // If no neighbour of toPopID1 has a positive cap,
                                                        // the offspring stays in toPopID1.
                                                        if (isolatedPopulation) {
                                                            toPopID2 = toPopID1;
                                                            break;
                                                        }
                                                    }
                                                    // Link is formed also to population themself!!!
                                                    this.migrationMatrix[i][toPopID2 - 1] = this.migrationMatrix[i][toPopID2 - 1] + 1;
                                                    // When toPopID2 is the source i, the check passes
                                                    // unless i lists its own ID as a neighbour, so i can
                                                    // be recorded in its own LDD list.
                                                    boolean LDDConnection = this.LDDConnectionCheck(this.populations.get(toPopID2 - 1), this.populations.get(i));
                                                    if (LDDConnection) {
                                                        boolean newLDDConnection = this.newLDDConnectionCheck(this.populations.get(toPopID2 - 1), this.populations.get(i));
                                                        if (newLDDConnection) {
                                                            this.populations.get(toPopID2 - 1).popsConnectedByLDD.add(new Integer(this.populations.get(i).popID));
                                                        }
                                                    }
                                                } else {
                                                    // Link is formed to original population
                                                    this.migrationMatrix[i][toPopID1 - 1] = this.migrationMatrix[i][toPopID1 - 1] + 1;
                                                    boolean LDDConnection = this.LDDConnectionCheck(this.populations.get(toPopID1 - 1), this.populations.get(i));
                                                    if (LDDConnection) {
                                                        boolean newLDDConnection = this.newLDDConnectionCheck(this.populations.get(toPopID1 - 1), this.populations.get(i));
                                                        if (newLDDConnection) {
                                                            this.populations.get(toPopID1 - 1).popsConnectedByLDD.add(new Integer(this.populations.get(i).popID));
                                                        }
                                                    }
                                                }
                                            }

                                        }
                                    }
                                }
                                // Second level pops
                                if (this.forwardMigrationRate2Pollen > 0.0) {
                                    // Places pollen exactly as the first-level pollen step does,
                                    // but over second-level neighbours and only when the
                                    // second-level pollen rate is positive.
                                    for (int j = 0; j < this.populations.get(i).secondLevelPops.length; j++) {
                                        toPopID1 = this.populations.get(i).secondLevelPops[j];
                                        if (toPopID1 != -1) {
                                            // As at the first level, the receiving neighbour must
                                            // currently hold individuals.
                                            if (this.populationsSizes.get(toPopID1 - 1) > 0) {
                                                migrants = 0;
                                                if (this.populationsSizes.get(i).doubleValue() == this.maximalPopulationsSizes.get(i).doubleValue() && this.populationsSizes.get(toPopID1 - 1).doubleValue() == this.maximalPopulationsSizes.get(toPopID1 - 1).doubleValue()) {
                                                    migrants = (int) (this.populationsSizes.get(i) * this.forwardMigrationRate2Pollen);
                                                    // Correction if migration rate = 0.5 and concentration is odd
                                                    double r = Math.random();
                                                    if (migrants < this.populationsSizes.get(i) * this.forwardMigrationRate2Pollen & !(r < 0.5)) {
                                                        migrants++;
                                                    } else if (migrants > this.populationsSizes.get(i) * this.forwardMigrationRate2Pollen & !(r < 0.5)) {
                                                        migrants--;
                                                    }
                                                } else {
                                                    // Binomial draw at the second-level pollen rate,
                                                    // used unless both populations are at their caps.
                                                    migrants = binomial((int) this.populationsSizes.get(i).doubleValue(), this.forwardMigrationRate2Pollen);
                                                }
                                                for (int k = 0; k < migrants; k++) {
                                                    // Chance that the offspring moves on from toPopID1,
                                                    // computed from toPopID1's own neighbour counts and
                                                    // the seed rates.
                                                    double migrationP = this.populations.get(toPopID1 - 1).firstLevelPops.length * this.forwardMigrationRate1 + this.populations.get(toPopID1 - 1).secondLevelPops.length * this.forwardMigrationRate2;
                                                    double r = Math.random();
                                                    if (r < migrationP) {
                                                        toPopID2 = -1;
                                                        while (toPopID2 == -1) {
                                                            double maxP = 0;
                                                            boolean isolatedPopulation = true;
                                                            for (int l = 0; l < this.populations.get(toPopID1 - 1).firstLevelPops.length; l++) {
                                                                if (this.maximalPopulationsSizes.get(this.populations.get(toPopID1 - 1).firstLevelPops[l] - 1) > 0.0) {
                                                                    double r1 = Math.random();
                                                                    isolatedPopulation = false;
                                                                    if (r1 < this.forwardMigrationRate1 & r1 > maxP) {
                                                                        maxP = r1;
                                                                        toPopID2 = this.populations.get(toPopID1 - 1).firstLevelPops[l];
                                                                    }
                                                                }
                                                            }
                                                            for (int l = 0; l < this.populations.get(toPopID1 - 1).secondLevelPops.length; l++) {
                                                                if (this.maximalPopulationsSizes.get(this.populations.get(toPopID1 - 1).secondLevelPops[l] - 1) > 0.0) {
                                                                    double r2 = Math.random();
                                                                    isolatedPopulation = false;
                                                                    if (r2 < this.forwardMigrationRate2 & r2 > maxP) {
                                                                        maxP = r2;
                                                                        toPopID2 = this.populations.get(toPopID1 - 1).secondLevelPops[l];
                                                                    }
                                                                }
                                                            }
                                                            if (isolatedPopulation) {
                                                                toPopID2 = toPopID1;
                                                                break;
                                                            }
                                                        }
                                                        // Link is formed also to population themself!!!
                                                        this.migrationMatrix[i][toPopID2 - 1] = this.migrationMatrix[i][toPopID2 - 1] + 1;
                                                        boolean LDDConnection = this.LDDConnectionCheck(this.populations.get(toPopID2 - 1), this.populations.get(i));
                                                        if (LDDConnection) {
                                                            boolean newLDDConnection = this.newLDDConnectionCheck(this.populations.get(toPopID2 - 1), this.populations.get(i));
                                                            if (newLDDConnection) {
                                                                this.populations.get(toPopID2 - 1).popsConnectedByLDD.add(new Integer(this.populations.get(i).popID));
                                                            }
                                                        }
                                                    } else {
                                                        // Link is formed to original population
                                                        this.migrationMatrix[i][toPopID1 - 1] = this.migrationMatrix[i][toPopID1 - 1] + 1;
                                                        boolean LDDConnection = this.LDDConnectionCheck(this.populations.get(toPopID1 - 1), this.populations.get(i));
                                                        if (LDDConnection) {
                                                            boolean newLDDConnection = this.newLDDConnectionCheck(this.populations.get(toPopID1 - 1), this.populations.get(i));
                                                            if (newLDDConnection) {
                                                                this.populations.get(toPopID1 - 1).popsConnectedByLDD.add(new Integer(this.populations.get(i).popID));
                                                            }
                                                        }
                                                    }
                                                }

                                            }
                                        }
                                    }
                                }
                                // LDD pollen migrations during forward simulation
                                if (this.forwardMigrationRateLDDPollen > 0.0) {
                                    migrants = 0;
                                    // Number of long distance pollen grains from this source,
                                    // drawn with the LDD pollen rate.
                                    migrants = binomial((int) this.populationsSizes.get(i).doubleValue(), this.forwardMigrationRateLDDPollen);
                                    if (migrants > 0) {
                                        for (int k = 0; k < migrants; k++) {
                                            // The destination comes from the LDD model using the
                                            // caps; -1 means the grain is dropped.
                                            toPopID1 = this.lddSimulation.eventSimulation(this.populations.get(i).popID, this.maximalPopulationsSizes);
                                            if (toPopID1 != -1) {
                                                // Unlike LDD seeds, LDD pollen also needs a
                                                // destination that currently holds individuals.
                                                if (this.populationsSizes.get(toPopID1 - 1) > 0) {
                                                    double migrationP = this.populations.get(toPopID1 - 1).firstLevelPops.length * this.forwardMigrationRate1 + this.populations.get(toPopID1 - 1).secondLevelPops.length * this.forwardMigrationRate2;

                                                    double r = Math.random();
                                                    if (r < migrationP) {
                                                        toPopID2 = -1;
                                                        // Chooses the offspring's final population in the
                                                        // same way as the short-distance pollen steps.
                                                        while (toPopID2 == -1) {
                                                            double maxP = 0;
                                                            boolean isolatedPopulation = true;
                                                            for (int l = 0; l < this.populations.get(toPopID1 - 1).firstLevelPops.length; l++) {
                                                                if (this.maximalPopulationsSizes.get(this.populations.get(toPopID1 - 1).firstLevelPops[l] - 1) > 0.0) {
                                                                    double r1 = Math.random();
                                                                    isolatedPopulation = false;
                                                                    if (r1 < this.forwardMigrationRate1 & r1 > maxP) {
                                                                        maxP = r1;
                                                                        toPopID2 = this.populations.get(toPopID1 - 1).firstLevelPops[l];
                                                                    }
                                                                }
                                                            }
                                                            for (int l = 0; l < this.populations.get(toPopID1 - 1).secondLevelPops.length; l++) {
                                                                if (this.maximalPopulationsSizes.get(this.populations.get(toPopID1 - 1).secondLevelPops[l] - 1) > 0.0) {
                                                                    double r2 = Math.random();
                                                                    isolatedPopulation = false;
                                                                    if (r2 < this.forwardMigrationRate2 & r2 > maxP) {
                                                                        maxP = r2;
                                                                        toPopID2 = this.populations.get(toPopID1 - 1).secondLevelPops[l];
                                                                    }
                                                                }
                                                            }
                                                            if (isolatedPopulation) {
                                                                toPopID2 = toPopID1;
                                                                break;
                                                            }
                                                        }
                                                        // One matrix event per grain; LDD pollen never
                                                        // changes the in and out counters.
                                                        this.migrationMatrix[i][toPopID2 - 1] = this.migrationMatrix[i][toPopID2 - 1] + 1;
                                                        boolean LDDConnection = this.LDDConnectionCheck(this.populations.get(toPopID2 - 1), this.populations.get(i));
                                                        if (LDDConnection) {
                                                            boolean newLDDConnection = this.newLDDConnectionCheck(this.populations.get(toPopID2 - 1), this.populations.get(i));
                                                            if (newLDDConnection) {
                                                                this.populations.get(toPopID2 - 1).popsConnectedByLDD.add(new Integer(this.populations.get(i).popID));
                                                            }
                                                        }
                                                    } else {
                                                        // LDD pollen lands  to original population
                                                        this.migrationMatrix[i][toPopID1 - 1] = this.migrationMatrix[i][toPopID1 - 1] + 1;
                                                        boolean LDDConnection = this.LDDConnectionCheck(this.populations.get(toPopID1 - 1), this.populations.get(i));
                                                        if (LDDConnection) {
                                                            boolean newLDDConnection = this.newLDDConnectionCheck(this.populations.get(toPopID1 - 1), this.populations.get(i));
                                                            if (newLDDConnection) {
                                                                this.populations.get(toPopID1 - 1).popsConnectedByLDD.add(new Integer(this.populations.get(i).popID));
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Populations growth
                    ArrayList<Double> newSizes = new ArrayList();
                    // Runs after all migration of the generation is counted, so every rate and
                    // size update sees the full set of flows.
                    for (int i = 0; i < this.populations.size(); i++) {
                        // Vector layout: element 0 is the size at the start of the generation,
                        // then one rate per first-level neighbour in array order, then one per
                        // second-level neighbour only when a seed or pollen second rate is
                        // positive, then (source popID, rate) pairs for LDD links. Readers depend
                        // on this order, and the length varies with those settings.
                        ArrayList<Double> populationVector = new ArrayList();
                        populationVector.add(this.populationsSizes.get(i));
                        int toPopID = 0;
                        Double rate = 0.0;
                        for (int j = 0; j < this.populations.get(i).firstLevelPops.length; j++) {
                            // The denominator is i's size after seed migration, while pollen
                            // events appear only in the numerators. Example: size 100 with 10 out
                            // and 20 in gives 110, and 11 migrants from a neighbour give a rate of
                            // 0.1.
                            if (this.populationsSizes.get(i) - this.migrationArrayOut[i] + this.migrationArrayIn[i] > 0.0) {
                                toPopID = this.populations.get(i).firstLevelPops[j];
                                // migrationMatrix[neighbour][i] is the inflow into i from that
                                // neighbour, so the rate is the share of i's post-migration
                                // population that came from it.
                                double migrants = this.migrationMatrix[toPopID - 1][i];
                                rate = new Double(migrants / (this.populationsSizes.get(i) - this.migrationArrayOut[i] + this.migrationArrayIn[i]));
                            } else {
                                // A population with no individuals left still keeps one slot per
                                // neighbour, with rate 0.
                                rate = 0.0;
                            }
                            populationVector.add(rate);
                        }
                        // Second-level slots are written when either the seed or the pollen
                        // second-level rate is positive, even if only one of them produced
                        // migrants.
                        if (this.forwardMigrationRate2 > 0.0 | this.forwardMigrationRate2Pollen > 0.0) {
                            for (int j = 0; j < this.populations.get(i).secondLevelPops.length; j++) {
                                if (this.populationsSizes.get(i) - this.migrationArrayOut[i] + this.migrationArrayIn[i] > 0.0) {
                                    toPopID = this.populations.get(i).secondLevelPops[j];
                                    double migrants = this.migrationMatrix[toPopID - 1][i];
                                    rate = new Double(migrants / (this.populationsSizes.get(i) - this.migrationArrayOut[i] + this.migrationArrayIn[i]));
                                } else {
                                    rate = 0.0;
                                }
                                populationVector.add(rate);
                            }
                        }
                        // Checking if migration via LDD occurs 
                        boolean lddMigration = false;
                        if ((this.forwardMigrationRateLDD > 0.0) | this.pollenMigration) {
                            lddMigration = true;
                        }
                        // popsConnectedByLDD of i lists the sources that reached i, and the matrix
                        // is read from each source's row.
                        if (lddMigration && this.populations.get(i).popsConnectedByLDD.size() != 0) {
                            for (int j = 0; j < this.populations.get(i).popsConnectedByLDD.size(); j++) {
                                // Unlike the neighbour slots, LDD pairs are left out entirely when
                                // the post-migration size is not positive.
                                if (this.populationsSizes.get(i) - this.migrationArrayOut[i] + this.migrationArrayIn[i] > 0.0) {
                                    toPopID = this.populations.get(i).popsConnectedByLDD.get(j);
                                    double migrants = this.migrationMatrix[toPopID - 1][i];
                                    rate = new Double(migrants / (this.populationsSizes.get(i) - this.migrationArrayOut[i] + this.migrationArrayIn[i]));
                                    // The source ID is stored as a Double just ahead of its rate.
                                    populationVector.add(new Double(toPopID));
                                    populationVector.add(rate);
                                }
                            }
                        }
                        populationsVector.add(populationVector);

                        // Change of populationSize
                        double N = this.populationsSizes.get(i).doubleValue();
                        N = N - this.migrationArrayOut[i];
                        N = N + this.migrationArrayIn[i];
                        // Example: N = 11 and a rate of 1.5 give 16.5, which truncates to 16 and
                        // rises to 17 when the draw is 0.5 or more; a cap of 15 then lowers the
                        // result to 15.
                        int newN = (int) (N * this.reproductionRate);
                        // Correction if reproduction rate is .5  and population size is odd
                        if (N > 0 && newN != N * this.reproductionRate) {
                            double r = Math.random();
                            if (newN < N * (this.reproductionRate) & !(r < 0.5)) {
                                newN++;
                            } else if (newN > N * (this.reproductionRate) & !(r < 0.5)) {
                                newN--;
                            }
                        }
                        // The cap is applied after growth, so the new size never exceeds the cap
                        // in force this generation.
                        if (newN > this.maximalPopulationsSizes.get(i)) {
                            Double size = new Double(this.maximalPopulationsSizes.get(i));
                            newSizes.add(size);
                        } else {
                            Double size = new Double(newN);
                            newSizes.add(size);
                        }
                    }
                    // Sizes are replaced only after every population is done, so all vectors and
                    // all growth in this generation use the sizes from its start.
                    this.populationsSizes = new ArrayList();
                    this.populationsSizes.addAll(newSizes);
                    System.out.println("\tForward simulation, g = " + (this.generation + 1));
                }
                
                // Appended even when empty, which keeps exactly one entry per pass.
                populationsVectors.add(populationsVector);
                // The equilibrium test made at the start of this pass decides whether the next
                // pass runs the simulation step.
                equalSizesBefore = equalSizesNow;
            }
            // Reverse Forward-Backward vectors (to have the oldest generation first)
            newPopulationsVectors = new ArrayList();
            // After the reversal, index 0 holds the final pass, the one that brought generation to
            // 0, and the last index holds the first pass.
            for (int i = 0; i < populationsVectors.size(); i++) {
                newPopulationsVectors.add(populationsVectors.get(populationsVectors.size() - 1 - i));
            }
            populationsVectors = new ArrayList();
            populationsVectors.addAll(newPopulationsVectors);
            this.populationsVectorsArraylist.add(populationsVectors);

            //Reset of populations arraylist
            for (int i = 0; i < this.populations.size(); i++) {
                // Cleared after the run so that no LDD links carry over into later calls.
                this.populations.get(i).popsConnectedByLDD = new ArrayList();
            }
        }
        
        this.averagePopulationsVectors = new ArrayList();
        ArrayList<ArrayList<Double>> averageGenerationVectors;
        ArrayList<Double> averagePopulationVector;
        double averageValue;
        
        // With a single run, or a positive forward simulation rate from the input, the first run
        // is used unchanged. Otherwise the runs are averaged element by element.
        if (this.populationsVectorsArraylist.size() == 1 | input.getRateOfForwardSimulations() > 0.0) {
            this.averagePopulationsVectors.addAll(this.populationsVectorsArraylist.get(0));

        } else {
            try {
                // Walks the generations in the order of run 0, so every run is assumed to have the
                // same number of generations.
                for (int i = 0; i < this.populationsVectorsArraylist.get(0).size(); i++) {
                    averageGenerationVectors = new ArrayList();
                    // Index of the last simulation with a non-empty vector at this generation
                    int m = 0;
                    for (int j = 0; j < this.populationsVectorsArraylist.size(); j++) {
                        if (!this.populationsVectorsArraylist.get(j).get(i).isEmpty()) {
                            m = j;
                        }
                    }

                    // If no run has a vector at this generation, m stays 0 and an empty list is
                    // added for that generation.
                    if (!this.populationsVectorsArraylist.get(m).get(i).isEmpty()) {
                        // The layout of run m, one vector per population, decides which elements
                        // are averaged.
                        for (int j = 0; j < this.populationsVectorsArraylist.get(m).get(i).size(); j++) {
                            averagePopulationVector = new ArrayList();
                            for (int l = 0; l < this.populationsVectorsArraylist.get(m).get(i).get(j).size(); l++) {
                                averageValue = 0.0;
                                for (int h = 0; h < this.populationsVectorsArraylist.size(); h++) {
                                    // A run that was at equilibrium here has no vector. Its value
                                    // comes from deterministicVectors1 applied to the first later
                                    // generation of that run that was simulated.
                                    if (this.populationsVectorsArraylist.get(h).get(i).isEmpty()) {
                                        boolean endOfEquilibrium = false;
                                        int f2 = -1;
                                        // f2 ends one past the last empty entry of the empty
                                        // stretch that starts at i, which is the first non-empty
                                        // generation after it.
                                        for (int f1 = i; f1 < this.populationsVectorsArraylist.get(h).size(); f1++) {
                                            if (this.populationsVectorsArraylist.get(h).get(f1).isEmpty() & !endOfEquilibrium) {
                                                f2 = f1 + 1;
                                            } else if (!endOfEquilibrium) {
                                                endOfEquilibrium = true;
                                            }
                                        }
                                        deterministicVectors1(this.populationsVectorsArraylist.get(h).get(f2));

                                        // Reads element l of the deterministic vector, which is
                                        // laid out as size followed by neighbour rates and has no
                                        // LDD pairs.
                                        averageValue = averageValue + this.deterministicVectors1.get(j).get(l);

                                    } else {
                                        averageValue = averageValue + this.populationsVectorsArraylist.get(h).get(i).get(j).get(l);
                                    }
                                }
                                // Divides by the number of all runs, including those whose values
                                // were filled in deterministically.
                                averageValue = averageValue / this.populationsVectorsArraylist.size();
                                // A mean size between 0 and 1 means the population was occupied in
                                // only some runs. It is raised to 1 so that it still counts as
                                // colonised.
                                if (l == 0 && averageValue > 0.0 && averageValue < 1.0) {
                                    averageValue = 1.0;
                                }

                                averagePopulationVector.add(averageValue);
                            }
                            averageGenerationVectors.add(averagePopulationVector);
                        }
                    }
                    this.averagePopulationsVectors.add(averageGenerationVectors);
                }
            } catch (Exception e1) {
                System.out.println();
                System.out.println("Possible memory error (Java heap space)");
                this.externalMessage.add("Possible memory error (Java heap space)");
            }
        }
        
        // Testing of Continuity of forward simulation
        
        boolean problem = false;
        ArrayList<Population> isolatedPopulations = new ArrayList();
        // Index 0 holds the final pass. It is empty when that pass was skipped at equilibrium, and
        // the caps are then checked instead, since every size matched its cap after truncation to
        // int.
        if (!this.averagePopulationsVectors.get(0).isEmpty()) {
            // Sampled populations are matched to positions by userID. j indexes both the vector
            // list and input.getPopulations(), so the two must share the same order.
            for (int i = 0; i < input.getSampledPopulations().size(); i++) {
                for (int j = 0; j < this.averagePopulationsVectors.get(0).size(); j++) {
                    if (input.getPopulations().get(j).userID == input.getSampledPopulations().get(i).userID) {
                        // A size below 1 means the population had no individuals at the end of the
                        // forward run.
                        if (this.averagePopulationsVectors.get(0).get(j).get(0) < 1.0) {
                            problem = true;
                            isolatedPopulations.add(input.getPopulations().get(j));
                        }
                    }
                }

            }
        } else {
            for (int i = 0; i < input.getSampledPopulations().size(); i++) {
                for (int j = 0; j < input.getPopulations().size(); j++) {
                    if (input.getPopulations().get(j).userID == input.getSampledPopulations().get(i).userID) {
                        // At equilibrium the current sizes equal the caps after truncation, so a
                        // cap below 1 flags the same case.
                        if (this.maximalPopulationsSizes.get(j) < 1.0) {
                            problem = true;
                            isolatedPopulations.add(input.getPopulations().get(j));
                        }
                    }
                }

            }
        }
        
        if (problem) {
            // The header message is followed by a line of IDs and a blank line.
            this.externalMessage.add("These sampled populations are not colonized (occupied by individuals) at the end of the forward pre-simulation(s): ");
            String isolatedPopulationIDs = new String();
            for (int i = 0; i < isolatedPopulations.size(); i++) {
                // Each ID is followed by a space, so the line ends with one.
                isolatedPopulationIDs = isolatedPopulationIDs + isolatedPopulations.get(i).userID + " ";
            }
            this.externalMessage.add(isolatedPopulationIDs);
            this.externalMessage.add(" ");
            // When any sampled population is uncolonised, the input's count of backward
            // simulations is set to 0.
            input.numberOfBackwardSimulations = 0;
        }
    }

    /**
    * This method returns relative probability of origin of emigrant lineages from each of its potential source population
    * @return  populationsVectors   ArrayList containing relative probability of origin of emigrant lineages          
    */
    public ArrayList<ArrayList<ArrayList<Double>>> getPopulationsVectors() {
        // Returns the field itself, not a copy; it is null until transformation has run.
        return this.averagePopulationsVectors;
    }

    /**
    * This method returns List with error messages related to connecting sampled populations  
    * @return  externalMessage   List with error messages         
    */
    public ArrayList<String> getExternalMessage() {
        // Returns the live list, which may also receive messages on later calls.
        return this.externalMessage;
    }

    /**
    * This methods returns population sizes at the beginning the forward simulation 
    * @return  ancestralPopulationsSizes   ArrayList containing population sizes at the beginning the forward simulation      
    */
    public ArrayList<Double> getAncestralPopulationsSizes() {
        // Filled by transformation from element 0 of each population's own vector, in grid scan
        // order.
        return this.ancestralPopulationsSizes;
    }

    /**
    * This methods generates random number from binomial distribution with number of trials = n and success rate = p. 
    * @param n number of trials
    * @param p rate of success
    * @return  x random number      
    */
    public int binomial(int n, double p) {
        // Counts successes over n independent Math.random trials, so the time taken grows with n.
        // n of 0 or less gives 0, p of 0 or less gives 0, and p of 1 or more gives n; for example,
        // n = 10 and p = 0.3 average 3.
        int x = 0;
        for (int i = 0; i < n; i++) {
            if (Math.random() < p) {
                x++;
            }
        }
        return x;
    }
    
    /**
    * This methods checks if endPop cannot reach population startPop using short distance dispersal
    * @return  LDDConnection   logical statement 
    */
    public boolean LDDConnectionCheck (Population endPop, Population startPop){
        // Starts true and turns false if startPop's popID is among endPop's first- or second-level
        // neighbours. Only endPop's lists are checked, not startPop's.
        boolean LDDConnection = true;
        for (int i=0;i<endPop.firstLevelPops.length;i++){
            if (endPop.firstLevelPops[i]==startPop.popID){
                LDDConnection = false;
            }
        }
        for (int i=0;i<endPop.secondLevelPops.length;i++){
            if (endPop.secondLevelPops[i]==startPop.popID){
                LDDConnection = false;
            }
        }
        return LDDConnection;
    }
    
    /**
    * This methods checks if connection made via population endPop is novel (for real and sampled populations)
    * @return  newLDDConnection   logical statement 
    */
    public boolean newLDDConnectionCheck (Population endPop, Population startPop){
        // A linear scan that returns true when startPop's popID is not yet in endPop's LDD list;
        // callers add the ID only then, which keeps that list free of duplicates.
        boolean newLDDConnection = true;
        for (int i=0;i<endPop.popsConnectedByLDD.size();i++){
            if (endPop.popsConnectedByLDD.get(i).intValue()==startPop.popID){
                newLDDConnection = false;
            }
        }
        return newLDDConnection;
    }
    
    /**
    * This method calculates informative vectors of standard Forward-Backward algorithm <br>
    *
    * @param  populationsVector   vector containing relative migrants flows among populations in single time slice between t-1 and t
    *
    */
    public void deterministicVectors1(ArrayList<ArrayList<Double>> populationsVector) {
        // Rebuilt on each call, with one vector per entry of the argument, paired with populations
        // by position.
        this.deterministicVectors1 = new ArrayList();
        // Calculating probability A->B using  forward workflow 
        for (int i = 0; i < populationsVector.size(); i++) {
            ArrayList<Double> buffer = new ArrayList();
            // Element 0 is the population's size, copied from the argument.
            buffer.add(populationsVector.get(i).get(0));
            int popID = this.populations.get(i).popID;
            double sum = 0.0;
            double rates = 0.0;
            // Calculating proportion of emigrants from population popID on total number of immigrants 
            for (int k = 0; k < this.populations.size(); k++) {
                for (int l = 0; l < this.populations.get(k).firstLevelPops.length; l++) {
                    if (this.populations.get(k).firstLevelPops[l] == popID) {
                        sum = sum + populationsVector.get(this.populations.get(k).popID - 1).get(0) * this.forwardMigrationRate1;
                        rates = rates + this.forwardMigrationRate1;
                    }
                }
                for (int l = 0; l < this.populations.get(k).secondLevelPops.length; l++) {
                    if (this.populations.get(k).secondLevelPops[l] == popID) {
                        sum = sum + populationsVector.get(this.populations.get(k).popID - 1).get(0) * this.forwardMigrationRate2;
                        rates = rates + this.forwardMigrationRate2;
                    }
                }
            }
            // When the incoming rates exceed 1, the weights are rescaled by 1 / rates so that they
            // sum to one, and no stay term is added.
            if (rates > 1.0) {
                sum = 0.0;
                for (int k = 0; k < this.populations.size(); k++) {
                    for (int l = 0; l < this.populations.get(k).firstLevelPops.length; l++) {
                        if (this.populations.get(k).firstLevelPops[l] == popID) {
                            sum = sum + populationsVector.get(this.populations.get(k).popID - 1).get(0) * (this.forwardMigrationRate1 / rates);
                        }
                    }
                    for (int l = 0; l < this.populations.get(k).secondLevelPops.length; l++) {
                        if (this.populations.get(k).secondLevelPops[l] == popID) {
                            sum = sum + populationsVector.get(this.populations.get(k).popID - 1).get(0) * (this.forwardMigrationRate2 / rates);
                        }
                    }
                }
            }
            // Below 1, the unclaimed share stays at home: the own size times (1 - rates) is added
            // to sum.
            if (rates < 1) {
                sum = sum + (1.0 - rates) * populationsVector.get(i).get(0);
            }
            // Example: own size 100, two first-level neighbours of sizes 50 and 30 that it lists
            // and that list it, rate 0.1: sum = 5 + 3 + 0.8 * 100 = 88, giving slots 5/88 and 3/88
            // in neighbour order.
            for (int j = 0; j < this.populations.get(i).firstLevelPops.length; j++) {
                int toPopID = this.populations.get(i).firstLevelPops[j];
                double backwardRate = populationsVector.get(toPopID - 1).get(0) * this.forwardMigrationRate1;
                // If sum is 0, as when all the sizes involved are 0, the division gives NaN or
                // infinity rather than an exception.
                buffer.add(backwardRate / sum);
            }
            // Second-level slots are always added here, whatever the second-level rate.
            for (int j = 0; j < this.populations.get(i).secondLevelPops.length; j++) {
                int toPopID = this.populations.get(i).secondLevelPops[j];
                double backwardRate = populationsVector.get(toPopID - 1).get(0) * this.forwardMigrationRate2;
                buffer.add(backwardRate / sum);
            }
            this.deterministicVectors1.add(buffer);
        }
    }
    /**
    * This method returns informative vectors of standard Forward-Backward algorithm <br>
    *
    * @return  deterministicVectors1   ArrayList with informative vectors of standard Forward-Backward algorithm 
    *
    */
    public ArrayList<ArrayList<Double>> getDeterministicVectors1() {
        return this.deterministicVectors1;
    }
    

    /**
    * This method calculates informative vectors which contains informations about relative probability of emergence of emigrant lineages from each of its potential source populations
    */
    public void deterministicVectors2() {

        // Performs the same computation as deterministicVectors1 on ancestralPopulationsSizes
        // instead of an argument, so transformation must have filled those sizes first.
        this.deterministicVectors2 = new ArrayList();
        // Calculating probability A->B using  forward workflow 
        for (int i = 0; i < this.populations.size(); i++) {
            // Initial probability = ancestral concentration
            ArrayList<Double> buffer = new ArrayList();
            // Element 0 is the ancestral size at position i.
            buffer.add(this.ancestralPopulationsSizes.get(i));
            int popID = this.populations.get(i).popID;
            double sum = 0.0;
            double rates = 0.0;
            for (int k = 0; k < this.populations.size(); k++) {
                for (int l = 0; l < this.populations.get(k).firstLevelPops.length; l++) {
                    if (this.populations.get(k).firstLevelPops[l] == popID) {
                        // Source sizes are looked up by popID - 1, while the own size is taken by
                        // position i.
                        sum = sum + this.ancestralPopulationsSizes.get(this.populations.get(k).popID - 1) * this.forwardMigrationRate1;
                        rates = rates + this.forwardMigrationRate1;
                    }
                }
                for (int l = 0; l < this.populations.get(k).secondLevelPops.length; l++) {
                    if (this.populations.get(k).secondLevelPops[l] == popID) {
                        sum = sum + this.ancestralPopulationsSizes.get(this.populations.get(k).popID - 1) * this.forwardMigrationRate2;
                        rates = rates + this.forwardMigrationRate2;
                    }
                }
            }

            // Above a total incoming rate of 1, the weights are rescaled so that they sum to one.
            if (rates > 1.0) {
                sum = 0.0;
                for (int k = 0; k < this.populations.size(); k++) {
                    for (int l = 0; l < this.populations.get(k).firstLevelPops.length; l++) {
                        if (this.populations.get(k).firstLevelPops[l] == popID) {
                            sum = sum + this.ancestralPopulationsSizes.get(this.populations.get(k).popID - 1) * (this.forwardMigrationRate1 / rates);
                        }
                    }
                    for (int l = 0; l < this.populations.get(k).secondLevelPops.length; l++) {
                        if (this.populations.get(k).secondLevelPops[l] == popID) {
                            sum = sum + this.ancestralPopulationsSizes.get(this.populations.get(k).popID - 1) * (this.forwardMigrationRate2 / rates);
                        }
                    }
                }
            }

            // Adds the share that stays home, weighted by the ancestral own size.
            if (rates < 1.0) {
                sum = sum + (1.0 - rates) * this.ancestralPopulationsSizes.get(i);
            }

            // Neighbour slots follow i's own neighbour order, first level and then second level.
            for (int j = 0; j < this.populations.get(i).firstLevelPops.length; j++) {
                int toPopID = this.populations.get(i).firstLevelPops[j];
                double backwardRate = this.ancestralPopulationsSizes.get(toPopID - 1) * this.forwardMigrationRate1;
                buffer.add(backwardRate / sum);
            }
            for (int j = 0; j < this.populations.get(i).secondLevelPops.length; j++) {
                int toPopID = this.populations.get(i).secondLevelPops[j];
                double backwardRate = this.ancestralPopulationsSizes.get(toPopID - 1) * this.forwardMigrationRate2;
                buffer.add(backwardRate / sum);
            }
            this.deterministicVectors2.add(buffer);
        }
    }
    
    /**
    * This method provides informative vectors which contains informations about relative probability of emergence of emigrant lineages from each of its potential source populations
    *
    * @return  deterministicVectors2   informative vectors which contains informations about relative probability of emergence of emigrant lineages from each of its potential source populations
    *
    */
    public ArrayList<ArrayList<Double>> getDeterministicVectors2() {
        return this.deterministicVectors2;
    }
    
    
    /**
    * This method calculates informative vectors which contains informations about relative probability of emergence of emigrant lineages from each of its potential source populations via short distance or long distance dispersal events
    *
    * @param deterministicVectors1   ArrayList with informative vectors of standard Forward-Backward algorithm 
    *
    */
    public void deterministicVectors1PlusLDD(ArrayList<ArrayList<Double>> deterministicVectors1) {
        // addAll copies references to the inner lists, so the LDD pairs appended below also land
        // in the lists that were passed in.
        this.deterministicVectors1PlusLDD = new ArrayList();
        this.deterministicVectors1PlusLDD.addAll(deterministicVectors1);
        // Replaces the sizes that transformation left behind with element 0 of each given vector.
        this.populationsSizes = new ArrayList();
        //Reset possible connections
        for (int idx = 0; idx < this.populations.size(); idx++) {
            this.populationsSizes.add(new Double(this.deterministicVectors1PlusLDD.get(idx).get(0)));
            this.populations.get(idx).popsConnectedByLDD = new ArrayList();
            for (int col = 0; col < this.deterministicVectors1PlusLDD.size(); col++) {
                // Needs migrationMatrix to have been allocated by transformation; the loop clears
                // one column for each given vector.
                this.migrationMatrix[idx][col] = 0;
            }
        }

        // Migration during forward simulation
        for (int i = 0; i < this.populations.size(); i++) {
            int toPopID = -1;
            // Only a population with a positive size sends seeds or pollen.
            if (this.populationsSizes.get(i) > 0) {
                // Long distance seed events are drawn as in transformation, but destinations are
                // chosen from current sizes, are not filtered by neighbourhood, and are not
                // checked for a positive size.
                if (this.forwardMigrationRateLDD > 0.0) {
                    int migrants = 0;
                    migrants = binomial((int) this.populationsSizes.get(i).doubleValue(), this.forwardMigrationRateLDD);
                    for (int j = 0; j < migrants; j++) {
                        toPopID = this.lddSimulation.eventSimulation(this.populations.get(i).popID, this.populationsSizes);
                        if (toPopID != -1) {
                            // Without LDDConnectionCheck, neighbours reached by long distance
                            // events are recorded too.
                            boolean newLDDConnection = this.newLDDConnectionCheck(this.populations.get(toPopID - 1), this.populations.get(i));
                            if (newLDDConnection) {
                                this.populations.get(toPopID - 1).popsConnectedByLDD.add(new Integer(this.populations.get(i).popID));
                            }
                            this.migrationMatrix[i][toPopID - 1] = this.migrationMatrix[i][toPopID - 1] + 1;
                        }
                    }
                }
                // Pollen migrations
                if (this.pollenMigration) {

                    int toPopID1 = -1, toPopID2 = -1;
                    //First level pops
                    for (int j = 0; j < this.populations.get(i).firstLevelPops.length; j++) {
                        toPopID1 = this.populations.get(i).firstLevelPops[j];
                        if (toPopID1 != -1) {
                            if (this.populationsSizes.get(toPopID1 - 1) > 0) {
                                int migrants = 0;
                                // Pollen counts here are always size times rate with random
                                // rounding, never a binomial draw.
                                migrants = (int) (this.populationsSizes.get(i) * this.forwardMigrationRate1Pollen);
                                // Correction if migration rate = 0.5 and concentration is odd
                                double r = Math.random();
                                if (migrants < this.populationsSizes.get(i) * this.forwardMigrationRate1Pollen & !(r < 0.5)) {
                                    migrants++;
                                } else if (migrants > this.populationsSizes.get(i) * this.forwardMigrationRate1Pollen & !(r < 0.5)) {
                                    migrants--;
                                }
                                // The whole batch is placed with one draw, so every migrant goes
                                // to the same population and all are added at once.
                                if (migrants > 0) {
                                    // Chance that the batch's offspring move on from toPopID1,
                                    // computed from its neighbour counts and the seed rates.
                                    double migrationP = this.populations.get(toPopID1 - 1).firstLevelPops.length * this.forwardMigrationRate1 + this.populations.get(toPopID1 - 1).secondLevelPops.length * this.forwardMigrationRate2;
                                    r = Math.random();
                                    if (r < migrationP) {
                                        toPopID2 = -1;
                                        // Chooses among toPopID1's neighbours with a positive cap
                                        // exactly as transformation does, falling back to toPopID1
                                        // when there are none.
                                        while (toPopID2 == -1) {
                                            double maxP = 0;
                                            boolean isolatedPopulation = true;
                                            for (int l = 0; l < this.populations.get(toPopID1 - 1).firstLevelPops.length; l++) {
                                                if (this.maximalPopulationsSizes.get(this.populations.get(toPopID1 - 1).firstLevelPops[l] - 1) > 0.0) {
                                                    double r1 = Math.random();
                                                    isolatedPopulation = false;
                                                    if (r1 < this.forwardMigrationRate1 & r1 > maxP) {
                                                        maxP = r1;
                                                        toPopID2 = this.populations.get(toPopID1 - 1).firstLevelPops[l];
                                                    }
                                                }
                                            }
                                            for (int l = 0; l < this.populations.get(toPopID1 - 1).secondLevelPops.length; l++) {
                                                if (this.maximalPopulationsSizes.get(this.populations.get(toPopID1 - 1).secondLevelPops[l] - 1) > 0.0) {
                                                    double r2 = Math.random();
                                                    isolatedPopulation = false;
                                                    if (r2 < this.forwardMigrationRate2 & r2 > maxP) {
                                                        maxP = r2;
                                                        toPopID2 = this.populations.get(toPopID1 - 1).secondLevelPops[l];
                                                    }
                                                }
                                            }
                                            if (isolatedPopulation) {
                                                toPopID2 = toPopID1;
                                                break;
                                            }
                                        }
                                        // Link is formed also to population themself!!!
                                        this.migrationMatrix[i][toPopID2 - 1] = this.migrationMatrix[i][toPopID2 - 1] + migrants;
                                        // Every destination, neighbour or not, is recorded as a
                                        // connection, because no LDDConnectionCheck is made here.
                                        boolean newLDDConnection = this.newLDDConnectionCheck(this.populations.get(toPopID2 - 1), this.populations.get(i));
                                        if (newLDDConnection) {
                                            this.populations.get(toPopID2 - 1).popsConnectedByLDD.add(new Integer(this.populations.get(i).popID));
                                        }
                                    } else {
                                        // Link is formed to original population
                                        this.migrationMatrix[i][toPopID1 - 1] = this.migrationMatrix[i][toPopID1 - 1] + migrants;
                                        boolean newLDDConnection = this.newLDDConnectionCheck(this.populations.get(toPopID1 - 1), this.populations.get(i));
                                        if (newLDDConnection) {
                                            this.populations.get(toPopID1 - 1).popsConnectedByLDD.add(new Integer(this.populations.get(i).popID));
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Second level pops
                    if (this.forwardMigrationRate2Pollen > 0.0) {
                        // Handles the second level as the first-level block does, and only when
                        // the second-level pollen rate is positive.
                        for (int j = 0; j < this.populations.get(i).secondLevelPops.length; j++) {
                            toPopID1 = this.populations.get(i).secondLevelPops[j];
                            if (toPopID1 != -1) {
                                if (this.populationsSizes.get(toPopID1 - 1) > 0) {
                                    int migrants = 0;
                                    migrants = (int) (this.populationsSizes.get(i) * this.forwardMigrationRate2Pollen);
                                    // Correction if migration rate = 0.5 and concentration is odd
                                    double r = Math.random();
                                    if (migrants < this.populationsSizes.get(i) * this.forwardMigrationRate2Pollen & !(r < 0.5)) {
                                        migrants++;
                                    } else if (migrants > this.populationsSizes.get(i) * this.forwardMigrationRate2Pollen & !(r < 0.5)) {
                                        migrants--;
                                    }

                                    // A count of zero after rounding places nothing.
                                    if (migrants > 0) {
                                        double migrationP = this.populations.get(toPopID1 - 1).firstLevelPops.length * this.forwardMigrationRate1 + this.populations.get(toPopID1 - 1).secondLevelPops.length * this.forwardMigrationRate2;
                                        r = Math.random();
                                        if (r < migrationP) {
                                            toPopID2 = -1;
                                            while (toPopID2 == -1) {
                                                double maxP = 0;
                                                boolean isolatedPopulation = true;
                                                for (int l = 0; l < this.populations.get(toPopID1 - 1).firstLevelPops.length; l++) {
                                                    if (this.maximalPopulationsSizes.get(this.populations.get(toPopID1 - 1).firstLevelPops[l] - 1) > 0.0) {
                                                        double r1 = Math.random();
                                                        isolatedPopulation = false;
                                                        if (r1 < this.forwardMigrationRate1 & r1 > maxP) {
                                                            maxP = r1;
                                                            toPopID2 = this.populations.get(toPopID1 - 1).firstLevelPops[l];
                                                        }
                                                    }
                                                }
                                                for (int l = 0; l < this.populations.get(toPopID1 - 1).secondLevelPops.length; l++) {
                                                    if (this.maximalPopulationsSizes.get(this.populations.get(toPopID1 - 1).secondLevelPops[l] - 1) > 0.0) {
                                                        double r2 = Math.random();
                                                        isolatedPopulation = false;
                                                        if (r2 < this.forwardMigrationRate2 & r2 > maxP) {
                                                            maxP = r2;
                                                            toPopID2 = this.populations.get(toPopID1 - 1).secondLevelPops[l];
                                                        }
                                                    }
                                                }
                                                if (isolatedPopulation) {
                                                    toPopID2 = toPopID1;
                                                    break;
                                                }
                                            }
                                            // Link is formed also to population themself!!!
                                            this.migrationMatrix[i][toPopID2 - 1] = this.migrationMatrix[i][toPopID2 - 1] + migrants;
                                            boolean newLDDConnection = this.newLDDConnectionCheck(this.populations.get(toPopID2 - 1), this.populations.get(i));
                                            if (newLDDConnection) {
                                                this.populations.get(toPopID2 - 1).popsConnectedByLDD.add(new Integer(this.populations.get(i).popID));
                                            }
                                        } else {
                                            // Link is formed to original population
                                            this.migrationMatrix[i][toPopID1 - 1] = this.migrationMatrix[i][toPopID1 - 1] + migrants;
                                            boolean newLDDConnection = this.newLDDConnectionCheck(this.populations.get(toPopID1 - 1), this.populations.get(i));
                                            if (newLDDConnection) {
                                                this.populations.get(toPopID1 - 1).popsConnectedByLDD.add(new Integer(this.populations.get(i).popID));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // LDD pollen migrations during forward simulation
                    if (this.forwardMigrationRateLDDPollen > 0.0) {
                        int migrants = 0;
                        // Each long distance pollen grain is placed separately and adds one event.
                        migrants = binomial((int) this.populationsSizes.get(i).doubleValue(), this.forwardMigrationRateLDDPollen);
                        if (migrants > 0) {
                            for (int k = 0; k < migrants; k++) {
                                // Destinations are drawn using current sizes and must currently
                                // hold individuals.
                                toPopID1 = this.lddSimulation.eventSimulation(this.populations.get(i).popID, this.populationsSizes);
                                if (toPopID1 != -1) {
                                    if (this.populationsSizes.get(toPopID1 - 1) > 0) {
                                        double migrationP = this.populations.get(toPopID1 - 1).firstLevelPops.length * this.forwardMigrationRate1 + this.populations.get(toPopID1 - 1).secondLevelPops.length * this.forwardMigrationRate2;
                                        double r = Math.random();
                                        // Offspring move on from toPopID1 with the same chance
                                        // used for the short-distance batches.
                                        if (r < migrationP) {
                                            toPopID2 = -1;
                                            while (toPopID2 == -1) {
                                                double maxP = 0;
                                                boolean isolatedPopulation = true;
                                                for (int l = 0; l < this.populations.get(toPopID1 - 1).firstLevelPops.length; l++) {
                                                    if (this.maximalPopulationsSizes.get(this.populations.get(toPopID1 - 1).firstLevelPops[l] - 1) > 0.0) {
                                                        double r1 = Math.random();
                                                        isolatedPopulation = false;
                                                        if (r1 < this.forwardMigrationRate1 & r1 > maxP) {
                                                            maxP = r1;
                                                            toPopID2 = this.populations.get(toPopID1 - 1).firstLevelPops[l];
                                                        }
                                                    }
                                                }
                                                for (int l = 0; l < this.populations.get(toPopID1 - 1).secondLevelPops.length; l++) {
                                                    if (this.maximalPopulationsSizes.get(this.populations.get(toPopID1 - 1).secondLevelPops[l] - 1) > 0.0) {
                                                        double r2 = Math.random();
                                                        isolatedPopulation = false;
                                                        if (r2 < this.forwardMigrationRate2 & r2 > maxP) {
                                                            maxP = r2;
                                                            toPopID2 = this.populations.get(toPopID1 - 1).secondLevelPops[l];
                                                        }
                                                    }
                                                }
                                                if (isolatedPopulation) {
                                                    toPopID2 = toPopID1;
                                                    break;
                                                }

                                            }
                                            // Link is formed also to population themself!!!
                                            this.migrationMatrix[i][toPopID2 - 1] = this.migrationMatrix[i][toPopID2 - 1] + 1;
                                            boolean newLDDConnection = this.newLDDConnectionCheck(this.populations.get(toPopID2 - 1), this.populations.get(i));
                                            if (newLDDConnection) {
                                                this.populations.get(toPopID2 - 1).popsConnectedByLDD.add(new Integer(this.populations.get(i).popID));
                                            }
                                        } else {
                                            // Link is formed to original population
                                            this.migrationMatrix[i][toPopID1 - 1] = this.migrationMatrix[i][toPopID1 - 1] + 1;
                                            boolean newLDDConnection = this.newLDDConnectionCheck(this.populations.get(toPopID1 - 1), this.populations.get(i));
                                            if (newLDDConnection) {
                                                this.populations.get(toPopID1 - 1).popsConnectedByLDD.add(new Integer(this.populations.get(i).popID));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        for (int i = 0; i < this.populations.size(); i++) {
            // Appends (source popID, rate) pairs, where the rate is the summed events from that
            // source divided by i's size. Example: 3 events from popID 7 into a size of 60 append
            // 7.0 and 0.05.
            if (this.populations.get(i).popsConnectedByLDD.size() > 0 & this.populationsSizes.get(i) > 0) {
                for (int j = 0; j < this.populations.get(i).popsConnectedByLDD.size(); j++) {
                    // Each source is listed once, so its whole matrix count goes into a single
                    // pair.
                    int toPopID = this.populations.get(i).popsConnectedByLDD.get(j);
                    double migrants = this.migrationMatrix[toPopID - 1][i];
                    Double rate = new Double(migrants / this.populationsSizes.get(i));
                    this.deterministicVectors1PlusLDD.get(i).add(new Double(toPopID));
                    this.deterministicVectors1PlusLDD.get(i).add(rate);
                }
            }
        }
        // Cleared so that no connections carry over into the next call.
        for (int i = 0; i < this.populations.size(); i++) {
            this.populations.get(i).popsConnectedByLDD = new ArrayList();
        }
    }
    
    /**
    * This method returns arraylist with informative vectors which contains informations about relative probability of emergence of emigrant lineages from each of its potential source populations via short distance or long distance dispersal events
    * the last recorded informative vectors
    * @return  deterministicVectors1PlusLDD   arraylist with informative vectors which contains informations about relative probability of emergence of emigrant lineages from each of its potential source populations via short distance or long distance dispersal events
    *
    */
    public ArrayList<ArrayList<Double>> getDeterministicVectorsPlusLDD() {
        // Returns the field itself; its inner lists are the ones passed to
        // deterministicVectors1PlusLDD, with pairs appended.
        return this.deterministicVectors1PlusLDD;
    }

}
