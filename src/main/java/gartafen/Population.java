package gartafen;

import java.util.ArrayList;

public class Population {

    /**
     * firstLevelPops and secondLevelPops are not allocated and stay null until assigned. Both
     * group IDs start at -1.
     */
    public Population(int popID) {
        this.popID = popID;
        size = 0;
        nodesInPop = new ArrayList<>();
        currentNumberOfNodes = 0;
        position = new double[2];
        popsConnectedByLDD = new ArrayList<>();
        populationVector = new ArrayList<>();
        currentNodes = new ArrayList<>();
        samovaGroupID = -1;
        barrierGroupID = -1;
    }
    /**
     * MigrationGeneration expects the population with popID p to sit at index p-1 in the
     * population list.
     */
    public int popID; //the serial number of the population 
    public int userID; //the one in user-defined vector
    public int size; //the size of the population at the present generation
    public ArrayList<Node> nodesInPop; //the nodes in the population at the present generation
    public double currentNumberOfNodes; //the number of the nodes in the populations
    public double position[]; //x and y
    public int firstLevelPops[];
    public int secondLevelPops[];
    public ArrayList<Integer> popsConnectedByLDD; //The populations (in the previous or current generation) connected by long-distance dispersal

    public ArrayList<Double> populationVector; //to manipulate the migration in the current population
    public ArrayList<Node> currentNodes; //nodes to store the children nodes at current generation(work as a data cache)

    public int samovaGroupID;
    public int barrierGroupID;
}
