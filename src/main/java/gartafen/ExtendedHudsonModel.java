package gartafen;

import java.util.ArrayList;
import java.util.Collections;

import jsc.distributions.Exponential;

/**
 * Simulates a coalescent process over demes, one event at a time: coalescence, migration (standard
 * and long-distance) and, when dMaxRecombinationRate is positive, recombination.
 */
public class ExtendedHudsonModel {

    private int timeToTheNextEvent;
    private int generation;
    private ArrayList<Node> nodes;
    private ArrayList<Population> populations;
    private ArrayList<ArrayList<Double>> populationsVector;
    private double lambdaDenominator;
    // SSNP span above which the recombination rate of a node is fixed to 0.5
    private double dMaxRecombinationRate;

    //--------------------
    public ExtendedHudsonModel(double initialGeneration, ArrayList<Node> initialNodes,
            ArrayList<Population> initialPopulations,
            ArrayList<ArrayList<Double>> initialPopulationsVector,
            double dMaxRecombinationRate) {
        // The starting generation is truncated to an int, so 12.7 starts the clock at 12.
        generation = (int) initialGeneration;
        nodes = new ArrayList();
        // Each list is a new ArrayList, but it holds the same Node, Population and rate-vector
        // objects as the caller's lists, so changes to those objects are shared.
        nodes.addAll(initialNodes);
        populations = new ArrayList();
        populations.addAll(initialPopulations);
        populationsVector = new ArrayList();
        // Row i of populationsVector holds the rates for the deme at index i of populations, so
        // the two lists must stay in the same order.
        populationsVector.addAll(initialPopulationsVector);
        this.dMaxRecombinationRate = dMaxRecombinationRate;
    }

    //--------------------
    public void computeTimeToTheNextEvent() {
        // Sums the rates of every possible event and stores the total in lambdaDenominator, which
        // eventDetermination divides by; it then draws the waiting time and advances generation.
        double lambda = 0;
        lambdaDenominator = 0;
        double coalescenceRates = 0;
        double migrationRates = 0;
        double recombinationRates = 0;

        // coalescence rates
        // for every deme
        // add individuals and divide by the deme size

        for (int i = 0; i < populations.size(); i++) {
            if (populations.get(i).nodesInPop.size() > 1) {
                // A deme with n nodes and size N adds C(n,2)/N; for example, 5 nodes in a deme of
                // size 100 add 10/100 = 0.1.
                coalescenceRates += binomialCoefficient(populations.get(i).nodesInPop.size(), 2) / populations.get(i).size;
            }
        }

        // migration rates
        for (int i = 0; i < populations.size(); i++) {
            if (populations.get(i).nodesInPop.size() > 0) {
                // if deme #i contains at least one individual

                // Scan the probable destinations
                for (int k = 1; k < populations.get(i).populationVector.size(); k++) {
                    // Entry 0 of populationVector is skipped. Entry k is a destination popID, and
                    // its rate sits at the same k in populationsVector row i. The rate counts only
                    // if some deme carries that popID.
                    for (int j = 0; j < populations.size(); j++) {
                        if (populations.get(j).popID == (int) populations.get(i).populationVector.get(k).doubleValue()) {
                            // For every possible destination, add the migration rate
                            // multiplied by the number of individuals that could migrate
                            migrationRates += populations.get(i).nodesInPop.size() * populationsVector.get(i).get(k).doubleValue();
                        }
                    }
                }

                // adds long distance dispersers
                // if at least 2 numbers are left in the populationVector
                if (populations.get(i).populationVector.size() < populationsVector.get(i).size()) {
                    // Number of "standards" migration rates in order to find in populationsVector
                    // the first LDD migration rate (popID_LDD)
                    int K = populations.get(i).populationVector.size();
                    // Number of LDD migration rates
                    int n1 = (populationsVector.get(i).size() - K) / 2;
                    // Entries past K form (popID, rate) pairs. For K = 3 and a row of size 7, n1 =
                    // 2, and the pairs sit at indices 3,4 and 5,6. An odd leftover entry is
                    // dropped by the integer division.
                    for (int n2 = 0; n2 < n1; n2++) {
                        // scans the LDD variables in populationsVector
                        // n3=K, K+2, K+4...
                        // n3 is the position of popID_LDD in populationsVector
                        int n3 = K + n2 * 2;
                        int popID_LDD = populationsVector.get(i).get(n3).intValue();
                        double m_LDD = populationsVector.get(i).get(n3 + 1).doubleValue();
                        for (int j = 0; j < populations.size(); j++) {
                            if (populations.get(j).popID == popID_LDD) {
                                migrationRates += populations.get(i).nodesInPop.size() * m_LDD;
                            }
                        }
                    }
                }

            }
        }

        // recombination
        if (dMaxRecombinationRate > 0) {
            // R is the cumulative recombination rate over all individuals
            double R = 0;
            // Each node adds 0.5 * min(span / dMaxRecombinationRate, 1). With dMax = 10, an SSNP
            // span of 4 adds 0.2, and a span of 12 adds 0.5.
            for (int i = 0; i < populations.size(); i++) {
                // scan all demes
                for (int j = 0; j < populations.get(i).nodesInPop.size(); j++) {
                    // scan all individuals in every deme
                    Collections.sort(populations.get(i).nodesInPop.get(j).sSNP);
                    // p1 and p2 are the locations of the extremities of the chromosome
                    double p1 = populations.get(i).nodesInPop.get(j).sSNP.get(0);
                    // The sort reorders the node's own list in place. Every node here needs at
                    // least one SSNP, or get(0) throws IndexOutOfBoundsException.
                    double p2 = populations.get(i).nodesInPop.get(j).sSNP.get(populations.get(i).nodesInPop.get(j).sSNP.size() - 1);
                    // d is the difference between them
                    double d = p2 - p1;
                    // if the difference is bigger than a maximum defined
                    if (d >= dMaxRecombinationRate) {
                        // then the rate is fixed to 0.5
                        R += 0.5;
                    } else {
                        // otherwise the rate is proportionnal to d
                        R += (d / dMaxRecombinationRate) * 0.5;
                    }
                }
            }
            recombinationRates += R;
        }

        lambdaDenominator = coalescenceRates + migrationRates + recombinationRates;
        // lambda is the reciprocal of the total rate summed above.
        lambda = 1 / lambdaDenominator;

        // timeToTheNextEvent is an exponential variable to allow such variation
        // of time between each event

        // draw the exponential time and a random number deciding the rounding
        Exponential exponential = new Exponential(lambda);
        double drawnTimeToTheNextEvent = exponential.random();
        // The cast truncates the draw. With probability 1/2 a fractional draw is then moved up one
        // step, so 3.4 becomes 3 or 4 with equal chance whatever the fraction.
        timeToTheNextEvent = (int) drawnTimeToTheNextEvent;
        double m = Math.random();

        // with probability 1/2, move the truncated time one step towards the drawn value
        if (timeToTheNextEvent < drawnTimeToTheNextEvent && !(m < 0.5))
            timeToTheNextEvent++;
        else if (timeToTheNextEvent > drawnTimeToTheNextEvent && !(m < 0.5))
            timeToTheNextEvent--;

        // The clock advances by the rounded time. Nodes created by the next event are stamped with
        // this new generation.
        generation = generation + timeToTheNextEvent;
    }

    //--------------------
    public void eventDetermination() {
        // Picks one event and applies it to the demes and the node list. It depends on
        // lambdaDenominator from the latest computeTimeToTheNextEvent, so call it only after that
        // method. popID and toPopID here are indices into populations, not popID values.
        boolean event = false;
        int lambdaMigration = 0;
        int lambdaCoalescence = 0;
        int lambdaRecombination = 0;
        int popID = -1;
        int toPopID = -1;
        int recombID = -1;

        // Each candidate draws a uniform r1 and qualifies only if r1 is below its share of the
        // total rate. Among qualifying candidates the highest r1 wins. If none qualifies, the
        // whole round is redrawn.
        while (!event) {
            // Compare random numbers corresponding to the different events that
            // could occur during a given interval.
            // If the conditions are fulfilled, then fix the event

            double highestProbability = 0;

            // highestProbability is the variable that takes the highest
            // probability in order to make the decision

            double probability = 0;
            double r1 = 0;

            // scan the populations to determine the coalescence rates

            for (int i = 0; i < populations.size(); i++) {
                if (populations.get(i).nodesInPop.size() > 1) {
                    r1 = Math.random();
                    // The share matches the coalescence term in computeTimeToTheNextEvent:
                    // C(n,2)/size divided by the total rate.
                    probability = (binomialCoefficient(populations.get(i).nodesInPop.size(), 2)
                                   / populations.get(i).size) / lambdaDenominator;
                    if (r1 < probability && r1 > highestProbability) {
                        highestProbability = r1;
                        popID = i;
                        lambdaMigration = 0;
                        lambdaCoalescence = 1;
                        lambdaRecombination = 0;
                    }
                }
            }

            // scan the populations to determine the migration rates

            for (int i = 0; i < populations.size(); i++) {
                if (populations.get(i).nodesInPop.size() > 0) {

                    //----> normal nodes

                    // for the populationVector of each population #i, variable k scans successively the IDs
                    // of potential destination populations and corresponding migration rates

                    for (int k = 1; k < populations.get(i).populationVector.size(); k++) {

                        // for the populations vector, variable j scans the populations index in the main loop


                        for (int j = 0; j < populations.size(); j++) {

                            // if the array representing the requested population has the same popID
                            // The stored destination ID is a double, cast to int before matching
                            // popID. Routes with a rate of zero or below never become candidates.
                            if (populations.get(j).popID == (int) populations.get(i).populationVector.get(k).doubleValue() &&
                                populationsVector.get(i).get(k).doubleValue() > 0) {
                                r1 = Math.random();

                                probability = (populations.get(i).nodesInPop.size() * populationsVector.get(i).get(k).doubleValue()) / lambdaDenominator;
                                if (r1 < probability && r1 > highestProbability) {
                                    highestProbability = r1;
                                    popID = i;
                                    toPopID = j;
                                    lambdaMigration = 1;
                                    lambdaCoalescence = 0;
                                    lambdaRecombination = 0;
                                }

                            }
                        }
                    }

                    //-----> LDD nodes

                    // if the n nodes are left in the populationVector
                    if (populations.get(i).populationVector.size() < populationsVector.get(i).size()) {
                        // Number of "standards" migration rates in order to find in populationsVector
                        // the first LDD migration rate (popID_LDD)
                        int K = populations.get(i).populationVector.size();
                        // Number of LDD migration rates
                        int n1 = (populationsVector.get(i).size() - K) / 2;
                        for (int n2 = 0; n2 < n1; n2++) {
                            // scans the LDD variables in populationsVector
                            // n3=K, K+2, K+4...
                            // n3 is the position of popID_LDD in populationsVector
                            int n3 = K + n2 * 2;
                            // The LDD pairs use the same layout as in computeTimeToTheNextEvent:
                            // popID at n3 and rate at n3 + 1.
                            int popID_LDD = populationsVector.get(i).get(n3).intValue();
                            double m_LDD = populationsVector.get(i).get(n3 + 1).doubleValue();
                            for (int j = 0; j < populations.size(); j++) {
                                if (populations.get(j).popID == popID_LDD && m_LDD > 0) {
                                    r1 = Math.random();
                                    probability = (populations.get(i).nodesInPop.size() * m_LDD) / lambdaDenominator;

                                    if (r1 < probability && r1 > highestProbability) {
                                        highestProbability = r1;
                                        popID = i;
                                        toPopID = j;
                                        lambdaMigration = 1;
                                        lambdaCoalescence = 0;
                                        lambdaRecombination = 0;
                                    }

                                }
                            }
                        }
                    }

                }
            }

            // scan the populations and determine the recombination rates
            if (dMaxRecombinationRate > 0) {
                // Every lineage of every deme offers a recombination candidate.
                for (int i = 0; i < populations.size(); i++) {
                    // scan all populations

                    // if there is at least 1 individual, the recombination can occur
                    if (populations.get(i).nodesInPop.size() > 0) {
                        // for each nodes of population "i"
                        for (int j = 0; j < populations.get(i).nodesInPop.size(); j++) {
                            r1 = Math.random();

                            Collections.sort(populations.get(i).nodesInPop.get(j).sSNP);
                            double p1 = populations.get(i).nodesInPop.get(j).sSNP.get(0);
                            double p2 = populations.get(i).nodesInPop.get(j).sSNP.get(populations.get(i).nodesInPop.get(j).sSNP.size() - 1);
                            double d = p2 - p1;

                            double recombinationRate = 0;

                            // the rate of recombination is 0.5 when the SSNP span
                            // reaches dMaxRecombinationRate
                            if (d >= dMaxRecombinationRate) {
                                recombinationRate = 0.5;
                            } else {
                                // with a span lower than dMaxRecombinationRate
                                // the rate is linearly proportionnal
                                recombinationRate = (d / dMaxRecombinationRate) * 0.5;
                            }

                            // A node whose SSNP span is 0 has rate 0 and can never be chosen, so a
                            // chosen node always has a positive span.
                            probability = recombinationRate / lambdaDenominator;
                            if (r1 < probability && r1 > highestProbability) {
                                highestProbability = r1;
                                popID = i;
                                recombID = j;
                                lambdaMigration = 0;
                                lambdaCoalescence = 0;
                                lambdaRecombination = 1;
                            }
                        }
                    }
                }
            }

            // Each winning candidate resets the other two flags, so exactly one flag is set when
            // the loop ends.
            if ((lambdaMigration == 1) | (lambdaCoalescence == 1) | (lambdaRecombination == 1)) event = true;
        }

        // fix the event

        if (lambdaMigration == 1 & lambdaCoalescence == 0 & lambdaRecombination == 0) { // MIGRATION

            // Every individual of the source deme draws a random number.
            // The individual with the lowest random number is chosen,
            // moved into the destination deme and its location updated.

            // put a very high value to the less random number
            double r2 = 1;
            // r2 starts at 1 and Math.random() returns values below 1, so the first draw always
            // wins. The while loop therefore ends after a single pass, picking one node of the
            // source deme uniformly.
            double r3 = 0;

            // IDs
            int nodeID = -1;

            boolean migrationEvent = false;
            while (!migrationEvent) {
                for (int i = 0; i < populations.get(popID).nodesInPop.size(); i++) {
                    r3 = Math.random();
                    // keep the lowest draw
                    if (r3 < r2) {
                        r2 = r3;
                        nodeID = populations.get(popID).nodesInPop.get(i).nodeID;
                        migrationEvent = true;
                    }
                }
            }

            // Find the selected element,
            // update its status and insert it in the new population

            for (int i = 0; i < populations.get(popID).nodesInPop.size(); i++) {
                // The node is matched by nodeID, moved to the destination deme and removed from
                // the source deme.
                if (nodeID == (populations.get(popID).nodesInPop.get(i).nodeID)) {
                    // update the location of the node that migrates
                    populations.get(popID).nodesInPop.get(i).location = populations.get(toPopID).popID;
                    // add the node in the new deme
                    populations.get(toPopID).nodesInPop.add(populations.get(popID).nodesInPop.get(i));
                    // remove the node
                    populations.get(popID).nodesInPop.remove(i);
                }
            }

            // The master node list is updated separately, matching by nodeID.
            for (int j = 0; j < nodes.size(); j++)
                // if the node ID on the node list is the node to update
                if (nodes.get(j).nodeID == nodeID)
                    // update its location
                    nodes.get(j).location = populations.get(toPopID).popID;

        }

        // New IDs are nodes.size() + 1 and the new node is appended to nodes, so IDs stay equal to
        // 1..nodes.size() only while every node is added this way.
        if (lambdaMigration == 0 & lambdaCoalescence == 1 & lambdaRecombination == 0) { // COALESCENCE

            // random draw of the 2 coalescing elements
            int id = nodes.size() + 1; // the new individual ID
            double genTime = generation;
            int x = populations.get(popID).nodesInPop.size();
            // With exactly two nodes both coalesce, so no random pick is needed.
            if (x == 2) {
                Node node1 = populations.get(popID).nodesInPop.get(0);
                Node node2 = populations.get(popID).nodesInPop.get(1);
                // the new individual
                Node n = new Node(id, genTime);
                node1.ancestID.add(new Integer(id));
                node2.ancestID.add(new Integer(id));
                n.descID.add(new Integer(node1.nodeID));
                n.descID.add(new Integer(node2.nodeID));
                n.location = node1.location;
                // The parent receives the union of the children's SSNPs only when both lists are
                // non-empty; otherwise its SSNP list stays empty.
                if (dMaxRecombinationRate > 0) {
                    // the new node carries the union of the SSNPs of both nodes
                    if ((!node1.sSNP.isEmpty()) & (!node2.sSNP.isEmpty())) {
                        n.sSNP.addAll(node1.sSNP);
                        for (int j = 0; j < node2.sSNP.size(); j++) {
                            // compare all SSNP of node2 with every single SSNP of node1
                            boolean newSNP = true;
                            for (int k = 0; k < node1.sSNP.size(); k++) {
                                // if both are in the same position, then it is
                                // not a new SSNP and the boolean variable is false
                                if (node2.sSNP.get(j).doubleValue() == node1.sSNP.get(k).doubleValue()) {
                                    // Positions count as the same SSNP only on exact double
                                    // equality.
                                    newSNP = false;
                                }
                            }
                            // if the boolean is still true, then add the SSNP to the node
                            if (newSNP) {
                                n.sSNP.add(node2.sSNP.get(j));
                            }
                        }
                        Collections.sort(n.sSNP);
                    }
                }
                nodes.add(n);
                populations.get(popID).nodesInPop.add(n);
                // n sits at index 2. Removing index 1 before index 0 keeps both indices valid,
                // leaving only n.
                populations.get(popID).nodesInPop.remove(1);
                populations.get(popID).nodesInPop.remove(0);

            } else {
                // we choose randomly the first coalescing element
                int pick1 = (int) (Math.random() * x);
                // we choose randomly the second coalescing element, different from pick1
                int pick2 = 0;
                do {
                    pick2 = (int) (Math.random() * x);
                } while (pick2 == pick1);

                //---------------------
                Node node3 = populations.get(popID).nodesInPop.get(pick1);
                Node node4 = populations.get(popID).nodesInPop.get(pick2);

                Node n = new Node(id, genTime);
                node3.ancestID.add(new Integer(id));
                node4.ancestID.add(new Integer(id));
                id++;
                //---------------------

                n.descID.add(new Integer(node3.nodeID));
                n.descID.add(new Integer(node4.nodeID));
                n.location = node3.location;
                if (dMaxRecombinationRate > 0) {
                    // the new node carries the union of the SSNPs of both nodes
                    if ((!node3.sSNP.isEmpty()) & (!node4.sSNP.isEmpty())) {
                        n.sSNP.addAll(node3.sSNP);
                        for (int j = 0; j < node4.sSNP.size(); j++) {
                            // compare all SSNP of node4 with every single SSNP of node3
                            boolean newSNP = true;
                            for (int k = 0; k < node3.sSNP.size(); k++) {
                                // if both are in the same position, then it is
                                // not a new SSNP and the boolean variable is false
                                if (node4.sSNP.get(j).doubleValue() == node3.sSNP.get(k).doubleValue()) {
                                    newSNP = false;
                                }
                            }
                            // if the boolean is still true, then add the SSNP to the node
                            if (newSNP) {
                                n.sSNP.add(node4.sSNP.get(j));
                            }
                        }
                        Collections.sort(n.sSNP);
                    }
                }
                // add the new node
                nodes.add(n);
                // n is appended after the picks, so pick1 and pick2 still point at the two
                // children.
                populations.get(popID).nodesInPop.add(n);

                // removing them
                if (pick1 > pick2) {
                    // The higher index is removed first so the lower one does not shift.
                    populations.get(popID).nodesInPop.remove(pick1);
                    populations.get(popID).nodesInPop.remove(pick2);
                } else {
                    populations.get(popID).nodesInPop.remove(pick2);
                    populations.get(popID).nodesInPop.remove(pick1);
                }

            }
        }

        if (lambdaMigration == 0 & lambdaCoalescence == 0 & lambdaRecombination == 1) { // RECOMBINATION

            // pick the selected individual
            Node node = populations.get(popID).nodesInPop.get(recombID);

            // we need the location of the extremities of the SSNP
            Collections.sort(node.sSNP);
            // Only nodes with a positive span are ever chosen here, so d > 0.
            double p1 = node.sSNP.get(0);
            double p2 = node.sSNP.get(node.sSNP.size() - 1);
            double d = p2 - p1;

            // Create 2 new individuals
            int id1 = nodes.size() + 1; // the new individual ID;
            // Both IDs are reserved before either node is appended, preserving the 1..nodes.size()
            // numbering.
            int id2 = nodes.size() + 2; // the new individual ID;
            double genTime = generation;

            Node n1 = new Node(id1, genTime);
            Node n2 = new Node(id2, genTime);

            populations.get(popID).nodesInPop.get(recombID).ancestID.add(new Integer(id1));
            populations.get(popID).nodesInPop.get(recombID).ancestID.add(new Integer(id2));
            n1.descID.add(new Integer(node.nodeID));
            n2.descID.add(new Integer(node.nodeID));
            // the location is the same for the new nodes
            n1.location = node.location;
            n2.location = node.location;

            // cut the chromosome
            // randomly chose the crossing over position on the genome
            double p = d * Math.random();
            // for each SSNP below the cutting position, keeps it in the first child (n1)
            for (int i = 0; i < node.sSNP.size(); i++) {
                // The cut lies in [p1, p2), so n1 always receives the first SSNP and n2 the last.
                // For SSNPs [2, 5, 9] and a draw of 0.5, p = 3.5 and the cut is at 5.5, giving n1
                // {2, 5} and n2 {9}.
                if (node.sSNP.get(i).doubleValue() <= p1 + p) {
                    n1.sSNP.add(node.sSNP.get(i));
                } else {
                    n2.sSNP.add(node.sSNP.get(i));
                }
            }

            // add the new nodes
            nodes.add(n1);
            nodes.add(n2);
            populations.get(popID).nodesInPop.add(n1);
            // The children are appended at the end, so recombID still points at the parent when it
            // is removed.
            populations.get(popID).nodesInPop.add(n2);
            // remove the recombined node
            populations.get(popID).nodesInPop.remove(recombID);
        }
    } // end eventDetermination

    //--------------------
    public int getTimeToTheNextEvent() {
        return timeToTheNextEvent;
    }

    public ArrayList<Node> getNodes() {
        return nodes;
    }

    public ArrayList<Population> getPopulations() {
        return populations;
    }

    /**
     * Computes n!/(p!(n-p)!) as the product of n-p+1..n divided by p!. For n = 5 and p = 2 this
     * gives 20/2 = 10; for n = 1 and p = 2 the numerator is 0.
     */
    public double binomialCoefficient(int n, int p) {
        double numerator = n - (p - 1);
        double denominator = 1;
        for (int i = (n - (p - 1)); i < n; i++) {
            numerator = numerator * (i + 1);
        }
        for (int i = 0; i < p; i++) {
            denominator = denominator * (i + 1);
        }
        return numerator / denominator;
    }
}
