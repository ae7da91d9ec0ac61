package gartafen;

import java.util.ArrayList;

/**
 * A genealogy stored as a node list: nbTipNodes tips first, then internal nodes in order of age,
 * with the most ancient node last.
 */
public class Genealogy {
    public ArrayList<Node> genealogy;
    public int             nbTipNodes;
    public ArrayList       treeView;
    public ArrayList<Integer> branchLengths;

    //--------------------
    public Genealogy(ArrayList<Node> genealogyNodes, int tipCount) {
        genealogy = genealogyNodes;
        nbTipNodes = tipCount;
    }

    //--------------------
    public double getTn() {
        // The last node is the most ancient one, so its genTime is returned. An empty list throws
        // IndexOutOfBoundsException.
        return genealogy.get(genealogy.size() - 1).genTime;
    }

    //--------------------
    public String displayGenealogy() {
        // create a strings array
        ArrayList newTreeView = new ArrayList(4 * nbTipNodes);
        // create strings arrays containing brackets and characters
        String      popen = "(";
        String      pclose = ")";
        String      virgule = ",";
        String      points = ":";

        // the last node of the genealogy is the most ancient one
        int         i = genealogy.size();
        // add the most ancient coalescence to the string array
        Node ancestor = genealogy.get(i - 1);
        // Builds a list of mixed Integer, String and Double tokens. The root is written as its two
        // descendants, each labelled with the root's genTime, followed by its ID. Every node
        // expanded here must have at least two descID entries.
        Integer ancestorId = new Integer(ancestor.nodeID);
        Integer descId1 = new Integer(ancestor.descID.get(0).intValue());
        Integer descId2 = new Integer(ancestor.descID.get(1).intValue());
        Double  genTime = new Double(ancestor.genTime);
        newTreeView.add(popen);
        newTreeView.add(descId1);
        newTreeView.add(points);
        newTreeView.add(genTime);
        newTreeView.add(virgule);
        newTreeView.add(descId2);
        newTreeView.add(points);
        newTreeView.add(genTime);
        newTreeView.add(pclose);
        newTreeView.add(ancestorId);

        // Walks from the second-to-last node down to index nbTipNodes, so with two tips the body
        // never runs. For example, a root 7 at time 10 with children 6 and 3, and node 6 at time 4
        // with children 1 and 2, gives "((1:4.0,2:4.0)6:6.0,3:10.0)7;".
        while (i > nbTipNodes + 1) {
            // ancestor is the node where a second coalescence occurs
            i--;
            ancestor = genealogy.get(i - 1);
            // find this node in newTreeView array position (search backwards)
            int         nodeID = ancestor.nodeID;
            int         j = newTreeView.size();
            int         k;

            // Searches backwards for the node's ID token. Non-Integer tokens throw a
            // ClassCastException that is swallowed with k = 0. The search stops at index 0 even if
            // the ID is never found.
            do {
                k = 0;
                // decrement j and search from backwards
                j--;
                try {
                    Integer     x = (Integer)newTreeView.get(j);
                    k = x.intValue();
                } catch (Exception e) {}
            } while (nodeID != k & j > 0);
            ancestorId = new Integer(ancestor.nodeID);
            // nodeID and descID are integers but new desc contain integer objects
            descId1 = new Integer(ancestor.descID.get(0).intValue());
            descId2 = new Integer(ancestor.descID.get(1).intValue());
            genTime = new Double(ancestor.genTime);

            // Tokens run ID, ":", time, so j + 2 holds the time written by the parent. Replacing
            // it with parentTime - ownTime turns it into a branch length. Tip labels are never
            // expanded, so a tip keeps its parent's genTime as its value.
            Double      time = (Double)newTreeView.get(j + 2);
            newTreeView.remove(j + 2);
            newTreeView.add(j + 2, new Double(time.doubleValue() - genTime.doubleValue()));
            newTreeView.remove(j);
            // insert (go right) the ancestor id
            newTreeView.add(j, ancestorId);
            // Each add at j pushes earlier inserts to the right, so tokens are added in reverse to
            // read "(d1:t,d2:t)id".
            newTreeView.add(j, pclose);
            newTreeView.add(j, genTime);
            newTreeView.add(j, points);
            newTreeView.add(j, descId2);
            newTreeView.add(j, virgule);
            newTreeView.add(j, genTime);
            newTreeView.add(j, points);
            newTreeView.add(j, descId1);
            newTreeView.add(j, popen);
        }

        // convert integers into strings

        String      str = new String("");
        String      string = new String("");

        for (int y = 0; y < newTreeView.size(); y++) {
            try {
                Object      x = newTreeView.get(y);
                string = x.toString();
                str = str + string;
            } catch (Exception e) {
                string = (String)newTreeView.get(y);
                str.concat(string);
            }
        }

        // add a ";" mark at the end of the tree and release
        // several characters in order to align the formatted genealogy below
        // when inscribing the sampled deme
        str = str + ";      ";
        // save the newTreeView
        treeView = newTreeView;

        return str;
    } // end displayGenealogy

    //--------------------
    public void calculateBranchLength() {
        // calculate the branch length of every node
        // (generation of the ancestor node - generation of the descendant node)

        // variable for finding the ancestor node location
        int         index = -1;
        // generation time of the current node
        int         genTime = -9999;
        // sum of branch lengths
        int   lengthSum = 0;

        branchLengths = new ArrayList<Integer>();

        // Every node but the last gets the genTime of its first ancestor minus its own genTime,
        // both truncated to int.
        for (int i = 0; i < genealogy.size() - 1; i++) {
            genTime = (int) genealogy.get(i).genTime;
            index = -1;
            for (int j = 0; j < genealogy.size(); j++)
                if (genealogy.get(j).nodeID == genealogy.get(i).ancestID.get(0).intValue()) {
                    // If several nodes share the ancestor's ID, the last match wins. No match
                    // leaves index at -1, and get(-1) then throws.
                    index = j;
                }

            Node ancestNode = genealogy.get(index);
            int ancestNodeGenTime = (int) ancestNode.genTime;
            int currentNodeLength = ancestNodeGenTime - genTime;
            genealogy.get(i).branchLength = currentNodeLength;

            lengthSum = lengthSum + currentNodeLength;
        }

        // ancestor node length is 0 (reference to itself)
        Node AncestNode = genealogy.get(genealogy.size()-1);
        // The last node is the root and gets a branch length of 0.
        AncestNode.branchLength = 0.0;
    }
}
