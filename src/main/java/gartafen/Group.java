/*
 * Groups populations and their nodes under one ID and name with a surface area; the constructor
 * starts both lists empty and finalID at zero.
 */
package gartafen;

import java.util.ArrayList;

public class Group {
    public String name;
    public int groupID;
    public int finalID;
    public ArrayList<Population> populations;
    public ArrayList<Node> nodes;
    public double surface; // area of the group

    public Group(int id) {
        groupID = id;
        finalID = 0;
        populations = new ArrayList<Population>();
        nodes = new ArrayList<Node>();
	}
}
