/*
 * Computes geographic distance statistics for one clade of a nested clade tree, where each clade
 * holds its sub-clades, its population nodes and its haplotypes. Every statistic matches a node's
 * location against Population.popID and treats position[0] and position[1] as plane coordinates,
 * using Euclidean distance. The last-level methods work on this clade's own sub-clades. The
 * first-level methods scan a supplied list for clades at nesting level 1 and average their
 * results. Each method resets, recomputes and stores its value in the matching field before
 * returning it, so the methods can run in any order once the node, sub-clade and population lists
 * are filled.
 */
package gartafen;

import java.util.ArrayList;

//This class represents a clade in a nested clade analysis.
public class Clade {

    //Attributes:
    public int cladeID; //ID of the clade.
    /**
     * Set to -1 by the constructor. The rD methods take a sub-clade as the interior one when its
     * intCladeID equals no sibling's cladeID, so -1 marks it interior unless a sibling has cladeID
     * -1.
     */
    public int intCladeID; //Sub-clade ID.
    /**
     * Starts at -1 and no method in this class reads it.
     */
    public int upperCladeID; //Clade ID in the upper nesting level.
    /**
     * Only the value 1 is tested, by the first-level methods when they scan the clade list they
     * are given.
     */
    public int nestingLevel; //Level in the nesting cladogram.
    public ArrayList<Haplotype> haplotypes; //Haplotypes being represented by the clade.
    public ArrayList<Node> nodes; //Population nodes in the clade.
    public ArrayList<Clade> clades; // Sub-clades.
    /**
     * Each is overwritten by its own computing method. rDc and rDn can end up NaN, either set
     * directly or from a zero divisor.
     */
    public double mDc, mDn, rDc, rDn; //Values of the statistics used in clade or nested clade analyses.

    //Constructor:
    public Clade(int ID, int level) {
        this.cladeID = ID;
        this.nestingLevel = level;
        // The lists start empty and must be filled before any statistic is computed, since every
        // method divides by their sizes.
        this.haplotypes = new ArrayList();
        this.nodes = new ArrayList();
        this.clades = new ArrayList();
        // Both links default to -1. intCladeID is compared with sibling cladeIDs in the
        // interior-clade test.
        this.intCladeID = -1;
        this.upperCladeID = -1;
    }

    //Compute mDc for the last level
    public double mDcComputationLastLevel(ArrayList<Population> populations) {
        // For each sub-clade, Dc is the mean distance of its nodes from their own center, and mDc
        // is the mean of those Dc values. Example: a sub-clade with nodes at (0,0) and (4,0) has
        // center (2,0) and Dc 2; with a second single-node sub-clade (Dc 0), mDc = (2+0)/2 = 1.
        this.mDc = 0;
        for (int i = 0; i < this.clades.size(); i++) {
            double xCenter = 0, yCenter = 0;
            for (int j = 0; j < this.clades.get(i).nodes.size(); j++) {
                for (int k = 0; k < populations.size(); k++) {
                    // Every population whose popID equals the node's location is added, so a
                    // duplicated popID adds the node more than once. A node with no match adds
                    // nothing but still counts in the divisor below.
                    if (populations.get(k).popID == this.clades.get(i).nodes.get(j).location) {
                        xCenter += populations.get(k).position[0];
                        yCenter += populations.get(k).position[1];
                    }
                }
            }
            // A sub-clade with no nodes gives 0/0 here, so its center and Dc are NaN and mDc
            // becomes NaN.
            xCenter /= this.clades.get(i).nodes.size();
            yCenter /= this.clades.get(i).nodes.size();
            double distance = 0;
            for (int j = 0; j < this.clades.get(i).nodes.size(); j++) {
                for (int k = 0; k < populations.size(); k++) {
                    if (populations.get(k).popID == this.clades.get(i).nodes.get(j).location) {
                        double[] position1 = new double[2];
                        double[] position2 = new double[2];
                        position1[0] = xCenter;
                        position1[1] = yCenter;
                        position2[0] = populations.get(k).position[0];
                        position2[1] = populations.get(k).position[1];
                        // Plain Euclidean distance between the center and this population's
                        // position; the two arrays only hold the two points for this formula.
                        distance += Math.sqrt((position2[1] - position1[1]) * (position2[1] - position1[1]) + (position2[0] - position1[0]) * (position2[0] - position1[0]));
                    }
                }
            }
            // Dividing by the node count turns the summed distances into this sub-clade's Dc
            // before it joins the total.
            distance /= this.clades.get(i).nodes.size();
            this.mDc += distance;
        }
        // Averaged per sub-clade, so each sub-clade weighs the same whatever its size. No
        // sub-clades gives 0/0 and NaN.
        this.mDc /= this.clades.size();
        return this.mDc;
    }

    //Compute mDn for the last level
    public double mDnComputationLastLevel(ArrayList<Population> populations) {
        // Unlike mDc, a single common center is used: the mean position over the nodes of all
        // sub-clades. Each sub-clade's Dn is its nodes' mean distance to that center, and mDn
        // averages Dn over the sub-clades.
        this.mDn = 0;
        // These accumulate across every sub-clade, so they live outside the loop. nodesInClade
        // counts nodes, not sub-clades, so a sub-clade with more nodes pulls the center further
        // toward itself.
        double xCenter = 0, yCenter = 0, nodesInClade = 0;
        for (int i = 0; i < this.clades.size(); i++) {
            for (int j = 0; j < this.clades.get(i).nodes.size(); j++) {
                for (int k = 0; k < populations.size(); k++) {
                    if (populations.get(k).popID == this.clades.get(i).nodes.get(j).location) {
                        xCenter += populations.get(k).position[0];
                        yCenter += populations.get(k).position[1];
                    }
                }
            }
            nodesInClade += this.clades.get(i).nodes.size();
        }
        // Example: sub-clades with nodes at (0,0),(2,0) and at (4,0) give center (2,0). Their Dn
        // values are 1 and 2, so mDn = 1.5.
        xCenter /= nodesInClade;
        yCenter /= nodesInClade;
        // The second pass needs the finished center, so it cannot be merged with the summing loop
        // above.
        for (int i = 0; i < this.clades.size(); i++) {
            double distance = 0;
            for (int j = 0; j < this.clades.get(i).nodes.size(); j++) {
                for (int k = 0; k < populations.size(); k++) {
                    if (populations.get(k).popID == this.clades.get(i).nodes.get(j).location) {
                        double[] position1 = new double[2];
                        double[] position2 = new double[2];
                        position1[0] = xCenter;
                        position1[1] = yCenter;
                        position2[0] = populations.get(k).position[0];
                        position2[1] = populations.get(k).position[1];
                        distance += Math.sqrt((position2[1] - position1[1]) * (position2[1] - position1[1]) + (position2[0] - position1[0]) * (position2[0] - position1[0]));
                    }
                }
            }
            // An empty sub-clade gives 0/0 here and turns mDn into NaN.
            distance /= this.clades.get(i).nodes.size();
            this.mDn += distance;
        }
        this.mDn /= this.clades.size();
        return this.mDn;
    }

    //Compute rDc for the first level
    public double rDcComputationFirstLevel(ArrayList<Population> populations, ArrayList<Clade> allClades) {
        // Works from allClades rather than from this clade's sub-clades. For every clade at
        // nesting level 1, it takes the interior sub-clade's Dc minus the mean Dc of its tip
        // sub-clades, then averages that difference over the level-1 clades that qualify. The
        // running sum is kept in the rDc field itself, which is then divided and returned.
        this.rDc = 0;
        // Counts only qualifying level-1 clades. If none qualify, the final division is 0.0/0 and
        // rDc becomes NaN.
        int numberOfLevelIClades = 0;
        for (int h = 0; h < allClades.size(); h++) {
            if (allClades.get(h).nestingLevel == 1) {
                boolean emptyIntClade = false;
                double dcIntClade = 0;
                int intCladeID = -1;
                // A sub-clade is taken as interior when its intCladeID equals none of its
                // siblings' cladeIDs. If several pass, the last one's ID and Dc win, while an
                // empty one among them still sets emptyIntClade. If none passes, intCladeID stays
                // -1 and dcIntClade stays 0, and every sub-clade is treated as a tip unless its
                // cladeID is -1.
                for (int i = 0; i < allClades.get(h).clades.size(); i++) {
                    int matches = 0;
                    for (int j = 0; j < allClades.get(h).clades.size(); j++) {
                        if (allClades.get(h).clades.get(i).intCladeID == allClades.get(h).clades.get(j).cladeID) {
                            matches++;
                        }
                    }
                    if (matches == 0) {
                        intCladeID = allClades.get(h).clades.get(i).cladeID;
                        double xCenter = 0, yCenter = 0;
                        for (int j = 0; j < allClades.get(h).clades.get(i).nodes.size(); j++) {
                            for (int k = 0; k < populations.size(); k++) {
                                if (populations.get(k).popID == allClades.get(h).clades.get(i).nodes.get(j).location) {
                                    xCenter += populations.get(k).position[0];
                                    yCenter += populations.get(k).position[1];
                                }
                            }
                        }
                        // An empty interior gives a NaN center here, but its distance loop then
                        // runs zero times, and the size check below flags it instead of dividing.
                        xCenter /= allClades.get(h).clades.get(i).nodes.size();
                        yCenter /= allClades.get(h).clades.get(i).nodes.size();
                        double distance = 0;
                        for (int j = 0; j < allClades.get(h).clades.get(i).nodes.size(); j++) {
                            for (int k = 0; k < populations.size(); k++) {
                                if (populations.get(k).popID == allClades.get(h).clades.get(i).nodes.get(j).location) {
                                    double[] position1 = new double[2];
                                    double[] position2 = new double[2];
                                    position1[0] = xCenter;
                                    position1[1] = yCenter;
                                    position2[0] = populations.get(k).position[0];
                                    position2[1] = populations.get(k).position[1];
                                    distance += Math.sqrt((position2[1] - position1[1]) * (position2[1] - position1[1]) + (position2[0] - position1[0]) * (position2[0] - position1[0]));
                                }
                            }
                        }
                        if (allClades.get(h).clades.get(i).nodes.size() > 0) {
                            distance /= allClades.get(h).clades.get(i).nodes.size();
                            dcIntClade = distance;
                        } else {
                            emptyIntClade = true;
                        }
                    }
                }
                // tipCount counts every non-interior sub-clade, including empty ones, so an empty
                // tip adds 0 to the sum but 1 to the divisor: tips with Dc 2 and with no nodes
                // average to 1.
                int tipCount = 0;
                double dcTipClade = 0;
                // Starts true and is cleared by the first tip that has nodes, so it stays true
                // only when there is no tip or every tip is empty.
                boolean emptyTipClades = true;
                for (int i = 0; i < allClades.get(h).clades.size(); i++) {
                    // Tips are chosen by cladeID, so any sibling sharing the interior's cladeID is
                    // skipped as well.
                    if (allClades.get(h).clades.get(i).cladeID != intCladeID) {
                        double Dc = 0;
                        tipCount += 1;
                        double xCenter = 0, yCenter = 0;
                        for (int j = 0; j < allClades.get(h).clades.get(i).nodes.size(); j++) {
                            for (int k = 0; k < populations.size(); k++) {
                                if (populations.get(k).popID == allClades.get(h).clades.get(i).nodes.get(j).location) {
                                    xCenter += populations.get(k).position[0];
                                    yCenter += populations.get(k).position[1];
                                }
                            }
                        }
                        xCenter /= allClades.get(h).clades.get(i).nodes.size();
                        yCenter /= allClades.get(h).clades.get(i).nodes.size();
                        double distance = 0;
                        for (int j = 0; j < allClades.get(h).clades.get(i).nodes.size(); j++) {
                            for (int k = 0; k < populations.size(); k++) {
                                if (populations.get(k).popID == allClades.get(h).clades.get(i).nodes.get(j).location) {
                                    double[] position1 = new double[2];
                                    double[] position2 = new double[2];
                                    position1[0] = xCenter;
                                    position1[1] = yCenter;
                                    position2[0] = populations.get(k).position[0];
                                    position2[1] = populations.get(k).position[1];
                                    distance += Math.sqrt((position2[1] - position1[1]) * (position2[1] - position1[1]) + (position2[0] - position1[0]) * (position2[0] - position1[0]));
                                }
                            }
                        }
                        // An empty tip is left out of the sum here but was already counted in
                        // tipCount above.
                        if (allClades.get(h).clades.get(i).nodes.size() > 0) {
                            emptyTipClades = false;
                            Dc = distance / allClades.get(h).clades.get(i).nodes.size();
                            dcTipClade += Dc;
                        }
                    }
                }

                // Only clades with a non-empty interior and at least one non-empty tip count
                if ((emptyIntClade == false) && (emptyTipClades == false)) {
                    // Example: interior Dc 3 and tips with Dc 1 and 2 add 3 - 1.5 = 1.5 to the
                    // sum; with that clade alone, rDc ends at 1.5.
                    numberOfLevelIClades++;
                    dcTipClade = dcTipClade / tipCount;
                    rDc += dcIntClade - dcTipClade;
                }
            }
        }
        // The field now holds the average, and the return reads that same field.
        this.rDc = rDc / numberOfLevelIClades;
        return rDc;
    }

    //Compute the rDn value for the first level     
    public double rDnComputationFirstLevel(ArrayList<Population> populations, ArrayList<Clade> allClades) {
        // Same scheme as rDcComputationFirstLevel, but every distance is measured from one center
        // per level-1 clade: the mean position of that clade's own nodes, not the center of each
        // sub-clade.
        this.rDn = 0;
        int numberOfLevelIClades = 0;
        for (int h = 0; h < allClades.size(); h++) {
            if (allClades.get(h).nestingLevel == 1) {
                // The center comes from allClades.get(h).nodes. If that list is empty the center
                // is NaN, and any sub-clade with nodes then gets a NaN distance that spreads into
                // rDn.
                double xCenter = 0, yCenter = 0;
                for (int j = 0; j < allClades.get(h).nodes.size(); j++) {
                    for (int k = 0; k < populations.size(); k++) {
                        if (populations.get(k).popID == allClades.get(h).nodes.get(j).location) {
                            xCenter += populations.get(k).position[0];
                            yCenter += populations.get(k).position[1];
                        }
                    }
                }
                xCenter /= allClades.get(h).nodes.size();
                yCenter /= allClades.get(h).nodes.size();
                double dnIntClade = 0;
                int intCladeID = -1;
                boolean emptyIntClade = false;
                // The interior sub-clade is chosen by the same intCladeID test as in the rDc
                // version; only the reference point for the distances differs.
                for (int i = 0; i < allClades.get(h).clades.size(); i++) {
                    int matches = 0;
                    for (int j = 0; j < allClades.get(h).clades.size(); j++) {
                        if (allClades.get(h).clades.get(i).intCladeID == allClades.get(h).clades.get(j).cladeID) {
                            matches++;
                        }
                    }
                    if (matches == 0) {
                        intCladeID = allClades.get(h).clades.get(i).cladeID;
                        double distance = 0;
                        for (int j = 0; j < allClades.get(h).clades.get(i).nodes.size(); j++) {
                            for (int k = 0; k < populations.size(); k++) {
                                if (populations.get(k).popID == allClades.get(h).clades.get(i).nodes.get(j).location) {
                                    double[] position1 = new double[2];
                                    double[] position2 = new double[2];
                                    position1[0] = xCenter;
                                    position1[1] = yCenter;
                                    position2[0] = populations.get(k).position[0];
                                    position2[1] = populations.get(k).position[1];
                                    distance += Math.sqrt((position2[1] - position1[1]) * (position2[1] - position1[1]) + (position2[0] - position1[0]) * (position2[0] - position1[0]));
                                }
                            }
                        }
                        if (allClades.get(h).clades.get(i).nodes.size() > 0) {
                            distance /= allClades.get(h).clades.get(i).nodes.size();
                            dnIntClade = distance;
                        } else {
                            emptyIntClade = true;
                        }
                    }
                }
                int tipCount = 0;
                double dnTipClade = 0;
                boolean emptyTipClades = true;
                // Tip Dn is the mean distance of the tip's nodes to the parent center. Empty tips
                // still count in tipCount, so they lower the tip average.
                for (int i = 0; i < allClades.get(h).clades.size(); i++) {
                    if (allClades.get(h).clades.get(i).cladeID != intCladeID) {
                        double Dn = 0;
                        tipCount += 1;
                        double distance = 0;
                        for (int j = 0; j < allClades.get(h).clades.get(i).nodes.size(); j++) {
                            for (int k = 0; k < populations.size(); k++) {
                                if (populations.get(k).popID == allClades.get(h).clades.get(i).nodes.get(j).location) {
                                    double[] position1 = new double[2];
                                    double[] position2 = new double[2];
                                    position1[0] = xCenter;
                                    position1[1] = yCenter;
                                    position2[0] = populations.get(k).position[0];
                                    position2[1] = populations.get(k).position[1];
                                    distance += Math.sqrt((position2[1] - position1[1]) * (position2[1] - position1[1]) + (position2[0] - position1[0]) * (position2[0] - position1[0]));
                                }
                            }
                        }
                        if (allClades.get(h).clades.get(i).nodes.size() > 0) {
                            emptyTipClades = false;
                            Dn = distance / allClades.get(h).clades.get(i).nodes.size();
                            dnTipClade += Dn;
                        }
                    }
                }

                // Only clades with a non-empty interior and at least one non-empty tip count
                if ((emptyIntClade == false) && (emptyTipClades == false)) {
                    numberOfLevelIClades++;
                    // The tip average divides by all tips, empty ones included, before the
                    // interior-minus-tip difference joins the running sum.
                    dnTipClade = dnTipClade / tipCount;
                    rDn += dnIntClade - dnTipClade;
                }
            }
        }
        // As in the rDc version, no qualifying level-1 clade leaves 0.0/0 and NaN.
        this.rDn = rDn / numberOfLevelIClades;
        return rDn;
    }

    //Compute the rDc value for the last level
    public double rDcComputationLastLevel(ArrayList<Population> populations) {
        // Computes the same interior-minus-tip Dc difference as the first-level version, but for
        // this clade's sub-clades only and without averaging over clades. A NaN result is set
        // directly rather than left to a zero divisor.
        this.rDc = 0;
        // Never reset within the loop, so once an interior candidate without nodes is seen the
        // result is NaN, even if a later candidate has nodes.
        boolean emptyIntClade = false;
        double dcIntClade = 0;
        int intCladeID = -1;
        for (int i = 0; i < this.clades.size(); i++) {
            int matches = 0;
            for (int j = 0; j < this.clades.size(); j++) {
                if (this.clades.get(i).intCladeID == this.clades.get(j).cladeID) {
                    matches += 1;
                }
            }
            if (matches == 0) { // Is this the intermediary clade?
                // The last sub-clade that passes this test decides intCladeID, and so which
                // sub-clade the tip loop skips.
                intCladeID = this.clades.get(i).cladeID;
                double xCenter = 0, yCenter = 0;
                for (int j = 0; j < this.clades.get(i).nodes.size(); j++) {
                    for (int k = 0; k < populations.size(); k++) {
                        if (populations.get(k).popID == this.clades.get(i).nodes.get(j).location) {
                            xCenter += populations.get(k).position[0];
                            yCenter += populations.get(k).position[1];
                        }
                    }
                }
                xCenter /= this.clades.get(i).nodes.size();
                yCenter /= this.clades.get(i).nodes.size();
                double distance = 0;
                for (int j = 0; j < this.clades.get(i).nodes.size(); j++) {
                    for (int k = 0; k < populations.size(); k++) {
                        if (populations.get(k).popID == this.clades.get(i).nodes.get(j).location) {
                            double[] position1 = new double[2];
                            double[] position2 = new double[2];
                            position1[0] = xCenter;
                            position1[1] = yCenter;
                            position2[0] = populations.get(k).position[0];
                            position2[1] = populations.get(k).position[1];
                            distance += Math.sqrt((position2[1] - position1[1]) * (position2[1] - position1[1]) + (position2[0] - position1[0]) * (position2[0] - position1[0]));
                        }
                    }
                }
                if (this.clades.get(i).nodes.size() > 0) {
                    distance /= this.clades.get(i).nodes.size();
                    dcIntClade = distance;
                } else {
                    emptyIntClade = true;
                }
            }
        }
        // tipCount includes empty tips, which add to the divisor but not to the sum.
        int tipCount = 0;
        double dcTipClade = 0; // Average distance in the tips form the center
        boolean emptyTipClades = true;
        for (int i = 0; i < this.clades.size(); i++) {
            // If no sub-clade passed the interior test, intCladeID is -1 and every sub-clade with
            // another cladeID becomes a tip, compared against an interior Dc of 0.
            if (this.clades.get(i).cladeID != intCladeID) {
                double Dc = 0; // Average distance for the clade
                tipCount += 1;
                double xCenter = 0, yCenter = 0;
                for (int j = 0; j < this.clades.get(i).nodes.size(); j++) {
                    for (int k = 0; k < populations.size(); k++) {
                        if (populations.get(k).popID == this.clades.get(i).nodes.get(j).location) {
                            xCenter += populations.get(k).position[0];
                            yCenter += populations.get(k).position[1];
                        }
                    }
                }
                xCenter /= this.clades.get(i).nodes.size();
                yCenter /= this.clades.get(i).nodes.size();
                double distance = 0;
                for (int j = 0; j < this.clades.get(i).nodes.size(); j++) {
                    for (int k = 0; k < populations.size(); k++) {
                        if (populations.get(k).popID == this.clades.get(i).nodes.get(j).location) {
                            double[] position1 = new double[2];
                            double[] position2 = new double[2];
                            position1[0] = xCenter;
                            position1[1] = yCenter;
                            position2[0] = populations.get(k).position[0];
                            position2[1] = populations.get(k).position[1];
                            distance += Math.sqrt((position2[1] - position1[1]) * (position2[1] - position1[1]) + (position2[0] - position1[0]) * (position2[0] - position1[0]));
                        }
                    }
                }
                if (this.clades.get(i).nodes.size() > 0) {
                    emptyTipClades = false;
                    Dc = distance / this.clades.get(i).nodes.size();
                    dcTipClade += Dc;
                }
            }
        }
        // NaN when the interior clade or all tip clades are empty
        if ((emptyIntClade == false) && (emptyTipClades == false)) {
            // Example: interior Dc 3 and tips with Dc 1 and 2 give dcTipClade 1.5 and rDc 1.5. The
            // result is negative whenever the mean tip Dc exceeds the interior Dc.
            dcTipClade /= tipCount;
            this.rDc = dcIntClade - dcTipClade;
        } else {
            // Callers must test it with Double.isNaN, because NaN never equals itself.
            this.rDc = Double.NaN;
        }
        // Returns the field, which both branches above have just set.
        return rDc;
    }

    //Compute the rDn value for the last level      
    public double rDnComputationLastLevel(ArrayList<Population> populations) {
        // Uses one center for all distances: the mean position of this clade's own nodes, not of
        // its sub-clades. this.nodes must therefore be filled as well as each sub-clade's nodes.
        this.rDn = 0;
        double xCenter = 0, yCenter = 0;
        for (int j = 0; j < this.nodes.size(); j++) {
            for (int k = 0; k < populations.size(); k++) {
                if (populations.get(k).popID == this.nodes.get(j).location) {
                    xCenter += populations.get(k).position[0];
                    yCenter += populations.get(k).position[1];
                }
            }
        }
        // With no nodes in this clade the center is NaN, and so is every distance from a non-empty
        // sub-clade, which gives a NaN rDn.
        xCenter /= this.nodes.size();
        yCenter /= this.nodes.size();
        double dnIntClade = 0;
        int intCladeID = -1;
        boolean emptyIntClade = false;
        // Same interior test as in rDcComputationLastLevel. The last matching sub-clade wins, and
        // an empty candidate sets emptyIntClade for the rest of the call.
        for (int i = 0; i < this.clades.size(); i++) {
            int matches = 0;
            for (int j = 0; j < this.clades.size(); j++) {
                if (this.clades.get(i).intCladeID == this.clades.get(j).cladeID) {
                    matches += 1;
                }
            }
            if (matches == 0) {
                intCladeID = this.clades.get(i).cladeID;
                double distance = 0;
                for (int j = 0; j < this.clades.get(i).nodes.size(); j++) {
                    for (int k = 0; k < populations.size(); k++) {
                        if (populations.get(k).popID == this.clades.get(i).nodes.get(j).location) {
                            double[] position1 = new double[2];
                            double[] position2 = new double[2];
                            position1[0] = xCenter;
                            position1[1] = yCenter;
                            position2[0] = populations.get(k).position[0];
                            position2[1] = populations.get(k).position[1];
                            distance += Math.sqrt((position2[1] - position1[1]) * (position2[1] - position1[1]) + (position2[0] - position1[0]) * (position2[0] - position1[0]));
                        }
                    }
                }
                // The division is skipped for an empty interior, which is only flagged so the
                // final check can return NaN.
                if (this.clades.get(i).nodes.size() > 0) {
                    distance /= this.clades.get(i).nodes.size();
                    dnIntClade = distance;
                } else {
                    emptyIntClade = true;
                }
            }
        }
        int tipCount = 0;
        double dnTipClade = 0;
        boolean emptyTipClades = true;
        // Each tip's Dn is its nodes' mean distance to this clade's center. Example: with center
        // (0,0), tip nodes at (3,0) and (0,1) give Dn (3+1)/2 = 2.
        for (int i = 0; i < this.clades.size(); i++) {
            if (this.clades.get(i).cladeID != intCladeID) {
                double Dn = 0;
                tipCount += 1;
                double distance = 0;
                for (int j = 0; j < this.clades.get(i).nodes.size(); j++) {
                    for (int k = 0; k < populations.size(); k++) {
                        if (populations.get(k).popID == this.clades.get(i).nodes.get(j).location) {
                            double[] position1 = new double[2];
                            double[] position2 = new double[2];
                            position1[0] = xCenter;
                            position1[1] = yCenter;
                            position2[0] = populations.get(k).position[0];
                            position2[1] = populations.get(k).position[1];
                            distance += Math.sqrt((position2[1] - position1[1]) * (position2[1] - position1[1]) + (position2[0] - position1[0]) * (position2[0] - position1[0]));
                        }
                    }
                }
                if (this.clades.get(i).nodes.size() > 0) {
                    emptyTipClades = false;
                    Dn = distance / this.clades.get(i).nodes.size();
                    dnTipClade += Dn;
                }
            }
        }
        // Needs an interior with nodes and at least one tip with nodes; otherwise the NaN branch
        // is taken, as in rDcComputationLastLevel.
        if ((emptyIntClade == false) && (emptyTipClades == false)) {
            dnTipClade /= tipCount;
            this.rDn = dnIntClade - dnTipClade;
        } else {
            this.rDn = Double.NaN;
        }
        return rDn;
    }
}
