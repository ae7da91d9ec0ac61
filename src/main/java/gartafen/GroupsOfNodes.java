/*
 * For each SNP position of one locus, builds a pruned copy of the genealogy made of the nodes
 * carrying that position. Carriers are gathered, and the parent of the group's top carrier is
 * added as the root. Each copy keeps only links to other carriers, single-descendant nodes are
 * bypassed, and nodes with two or no descendants are returned sorted by ID. Each SNP adds one list
 * to a field shared across calls.
 */
package gartafen;

import java.util.ArrayList;

public class GroupsOfNodes {
	/**
	 * Never cleared, so a second call on the same object also returns the groups from earlier
	 * calls.
	 */
	private ArrayList<ArrayList<Node>> groupsOfNodes = new ArrayList<ArrayList<Node>>();

	public ArrayList<ArrayList<Node>> createGroupsOfNodes(
			InputFileReader input, int locus, ArrayList<Node> nodes) {
		for (int i = 0; i < input.getPositionsOfSNPs().get(locus).size(); i++) {

			/* ESTIMATION OF SUBTREES FOR SNPS ANALYSES */
			ArrayList<Node> snpGroup = new ArrayList<Node>();

			// Uses exact double equality: a node joins the group only if one of its sSNP values
			// equals the position.
			for (int j = 0; j < nodes.size(); j++) {
				boolean hasSNP = false;

				for (int k = 0; k < nodes.get(j).sSNP.size(); k++) {

					if (input.getPositionsOfSNPs().get(locus).get(i).doubleValue() == nodes
							.get(j).sSNP.get(k).doubleValue()) {
						hasSNP = true;
					}
				}

				if (hasSNP == true) {
					snpGroup.add(nodes.get(j));
				}
			}

			// -9999 means not found yet. The loop stops at the first member none of whose ancestor
			// IDs belongs to the group, which is the top of the group, and takes that member's
			// first ancestor ID.
			int missingAncestorID = -9999;
			int g = 0;
			while ((missingAncestorID == -9999) & (g < snpGroup.size())) {
				boolean ancestor = false;
				for (int k = 0; k < snpGroup.get(g).ancestID.size(); k++) {
					for (int l = 0; (ancestor == false)
							& (l < snpGroup.size()); l++) {
						if ((snpGroup.get(g).ancestID.get(k).intValue() == snpGroup
								.get(l).nodeID)) {
							ancestor = true;
						}
					}
				}

				if (ancestor == false) {
					missingAncestorID = snpGroup.get(g).ancestID.get(0)
							.intValue();
				}
				g = g + 1;
			}

			// That ancestor is added as a copy with no ancestors, which makes it the group's root;
			// if none was found, nothing is added.
			for (int j = 0; j < nodes.size(); j++) {
				if (nodes.get(j).nodeID == missingAncestorID) {
					Node copy = new Node(nodes.get(j).nodeID,
							nodes.get(j).genTime);
					copy.location = nodes.get(j).location;
					copy.ancestID = new ArrayList<Integer>();
					copy.descID.addAll(nodes.get(j).descID);
					snpGroup.add(copy);
				}
			}

			ArrayList<Node> relinkedGroup = new ArrayList<Node>();

			// Copies keep only links inside the group: ancestors are searched at later positions
			// in snpGroup, and descendants at earlier ones.
			for (int j = 0; j < snpGroup.size(); j++) {
				Node copy = new Node(snpGroup.get(j).nodeID,
						snpGroup.get(j).genTime);

				if (snpGroup.get(j).ancestID.size() > 1) {

					// Relinking the detached subtrees which are in contact
					// between them.
					int ancestIndex = -1;
					// When a node has several ancestors, the first later member that matches any
					// of them decides the single ancestor the copy keeps.
					for (int k = (j + 1); (k < snpGroup.size())
							& (ancestIndex == -1); k++) {
						for (int l = 0; l < snpGroup.get(j).ancestID.size(); l++) {
							if (snpGroup.get(k).nodeID == snpGroup.get(j).ancestID
									.get(l).intValue()) {
								ancestIndex = l;
							}
						}
					}

					Integer bufferID = new Integer(snpGroup.get(j).ancestID
							.get(ancestIndex).intValue());

					copy.ancestID = new ArrayList<Integer>();
					copy.ancestID.add(bufferID);
				} else {
					copy.ancestID.addAll(snpGroup.get(j).ancestID);
				}

				// A first descendant ID of 0 keeps the full descendant list and currentPop.
				// Otherwise only earlier members carrying the same position stay, so a node whose
				// descendants all lack it ends with no descendants.
				if (snpGroup.get(j).descID.get(0).intValue() != 0) {
					for (int k = 0; k < snpGroup.get(j).descID.size(); k++) {
						boolean snpInDesc = false;
						for (int l = 0; (l < j) & (snpInDesc == false); l++) {
							if (snpGroup.get(l).nodeID == snpGroup.get(j).descID
									.get(k).intValue()) {
								// check if the descendant also carries this SNP.
								for (int m = 0; m < snpGroup.get(l).sSNP.size(); m++) {
									if (input.getPositionsOfSNPs().get(locus)
											.get(i).doubleValue() == snpGroup
											.get(l).sSNP.get(m).doubleValue()) {
										snpInDesc = true;
									}
								}
							}
						}

						if (snpInDesc == true) {
							copy.descID.add(snpGroup.get(j).descID.get(k));
						}
					}
				} else {
					copy.descID.addAll(snpGroup.get(j).descID);
					copy.currentPop = snpGroup.get(j).currentPop;
				}
				copy.location = snpGroup.get(j).location;

				relinkedGroup.add(copy);
			}

			// Relinking the detached subtrees which are in contact between
			// them.
			for (int j = 0; j < relinkedGroup.size(); j++) {
				// From last to first, each node with exactly one descendant is bypassed. A root
				// hands the root role to its child by clearing the child's ancestors. An inner
				// node makes its ancestor point to its child and the child point back to the
				// ancestor, so A to B to C becomes A to C.
				int reverseIndex = relinkedGroup.size() - 1 - j;
				if (relinkedGroup.get(reverseIndex).descID.size() == 1) {
					if (relinkedGroup.get(reverseIndex).ancestID.size() == 0) {
						int descIndex = -1;
						for (int k = 0; k < relinkedGroup.size(); k++) {
							if (relinkedGroup.get(k).nodeID == relinkedGroup
									.get(reverseIndex).descID.get(0)
									.intValue()) {
								descIndex = k;
							}
						}

						relinkedGroup.get(descIndex).ancestID = new ArrayList<Integer>();

					} else if (relinkedGroup.get(reverseIndex).descID.get(0)
							.intValue() != 0) {
						int ancestIndex = -1;
						int descIndex = -1;
						for (int k = 0; k < relinkedGroup.size(); k++) {
							if (relinkedGroup.get(k).nodeID == relinkedGroup
									.get(reverseIndex).ancestID.get(0)
									.intValue()) {
								ancestIndex = k;
							}
							if (relinkedGroup.get(k).nodeID == relinkedGroup
									.get(reverseIndex).descID.get(0)
									.intValue()) {
								descIndex = k;
							}
						}

						int descIndexToRemove = -1;
						for (int k = 0; k < relinkedGroup.get(ancestIndex).descID
								.size(); k++) {
							if (relinkedGroup.get(ancestIndex).descID.get(k)
									.intValue() == relinkedGroup
									.get(reverseIndex).nodeID) {
								descIndexToRemove = k;
							}
						}

						relinkedGroup.get(ancestIndex).descID
								.remove(descIndexToRemove);

						relinkedGroup.get(ancestIndex).descID
								.add(new Integer(
										relinkedGroup.get(descIndex).nodeID));

						relinkedGroup.get(descIndex).ancestID = new ArrayList<Integer>();
						relinkedGroup.get(descIndex).ancestID
								.add(new Integer(
										relinkedGroup.get(ancestIndex).nodeID));
					}
				}
			}

			// Compacting the tree in a unique group
			ArrayList<Node> tipsAndBranchNodes = new ArrayList<Node>();
			// Nodes left with one descendant, including the bypassed ones, are dropped here.
			for (int j = 0; j < relinkedGroup.size(); j++) {
				if (relinkedGroup.get(j).descID.size() == 2) {
					tipsAndBranchNodes.add(relinkedGroup.get(j));
				}
				if (relinkedGroup.get(j).descID.size() == 0) {
					tipsAndBranchNodes.add(relinkedGroup.get(j));
				}
			}

			ArrayList<Node> sortedGroup = new ArrayList<Node>();
			// Selection sort by ascending nodeID; because the search starts at nodes.size()+1, IDs
			// must not exceed nodes.size(). Example: 7, 3, 5 come out as 3, 5, 7.
			int minNodeID = nodes.size() + 1;
			int index = -1;
			while (tipsAndBranchNodes.size() > 0) {
				minNodeID = nodes.size() + 1;
				index = -1;
				for (int j = 0; j < tipsAndBranchNodes.size(); j++) {
					if (tipsAndBranchNodes.get(j).nodeID < minNodeID) {
						minNodeID = tipsAndBranchNodes.get(j).nodeID;
						index = j;
					}
				}
				sortedGroup.add(tipsAndBranchNodes.get(index));
				tipsAndBranchNodes.remove(index);
			}
			groupsOfNodes.add(sortedGroup);
		}
		return groupsOfNodes;
	}

}
