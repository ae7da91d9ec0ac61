package gartafen;

import java.util.ArrayList;

public class Node {
    public int nodeID; //serial number
    public double genTime;
    public int currentPop; //(not)recorded pop where node belongs
    public int location; //location where node currently exists
    public ArrayList<Integer> ancestID;
    public ArrayList<Integer> descID;
    public ArrayList<Double> sSNP; //it records the nucleotide positions that mutate
    public double branchLength;
    public int mutations;
    public ArrayList<String> sequence;

    public double nberOfSTRs;

    public String finalSequence; //to store the sequence at the end of the simulation
    public String finalSNPs; //to store the SNPs at the end of the simulation
    public int nodeMismatchesIndex; //help to find the index of itself in the nodeMismatches array

    public int currentGroup;
  
    public int haplotypeIDSuSts;

    public ArrayList<Integer> sPops;
    
    /**
     * Only ancestID, descID and sSNP are allocated here. The other list and string fields stay
     * null, and the numbers stay 0, until set elsewhere.
     */
    public Node (int nodeID, double genTime){
        this.nodeID = nodeID;
        this.genTime = genTime;
        ancestID = new ArrayList<>();
        descID = new ArrayList<>();
        sSNP = new ArrayList<>();
    }
}
