/*
 * Holds a haplotype's ID and node list; the internal and clade IDs start at -1 until set.
 */
package gartafen;

import java.util.ArrayList;

public class Haplotype {

	public int haplotypeID;
	public int intHaplotypeID;
	public int cladeID;
	public ArrayList<Node> nodes;

	public Haplotype(int ID) {
		haplotypeID = ID;
		nodes = new ArrayList<Node>();
		intHaplotypeID = -1;
		cladeID = -1;
	}

}
