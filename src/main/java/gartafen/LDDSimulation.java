package gartafen;

import java.util.ArrayList;

import jsc.distributions.Lognormal;
import jsc.distributions.Uniform;

/**
 * Long-distance dispersal: draws a maximal distance, then random-walks on the grid from a
 * population's cell to pick a destination population.
 */
public class LDDSimulation {
	private ArrayList<Population> populations = new ArrayList<Population>();
	private String distributionLDD;
	private double distributionParameter1LDD;
	private double distributionParameter2LDD;
	private int populationsID[][];
	private double dimensionOfTheGrid1;
	private double dimensionOfTheGrid2;
	private Uniform unif;
	private Lognormal logN;

	/**
	 * A pollen LDD rate selects the pollen distribution and its parameters.
	 */
	public LDDSimulation(ArrayList<Population> initialPopulations,
			InputFileReader input) {
		populations.addAll(initialPopulations);
		if (!(input.getForwardMigrationRateLDDPollen() > 0)) {
			distributionLDD = input.getDistributionLDD();
			distributionParameter1LDD = input.getDistributionParameter1LDD();
			distributionParameter2LDD = input.getDistributionParameter2LDD();
		} else {
			distributionLDD = input.getDistributionLDDPollen();
			distributionParameter1LDD = input.getDistributionParameter1LDDPollen();
			distributionParameter2LDD = input.getDistributionParameter2LDDPollen();
		}
		populationsID = input.getPopulationsID();
		dimensionOfTheGrid1 = input.getDimensionOfTheGrid1();
		dimensionOfTheGrid2 = input.getDimensionOfTheGrid2();
	}

	/**
	 * popID is 1-based. populationsID is indexed [y][x], with dimensionOfTheGrid1 bounding y and
	 * dimensionOfTheGrid2 bounding x.
	 */
	public int eventSimulation(int popID, ArrayList<Double> maximalPopulationsSizes) {
		int toPopID = -1;
		double distance; // distance between the migrating unit and its
							// starting point
		double startX; // x coordinate of the migrating unit location
		double currentX; // current location of the x coordinate of the
							// migrating unit
		double nextX; // location of the x coordinate of the next time step
		double startY; // y coordinate of the migrating unit location
		double currentY; // current location of the y coordinate of the
							// migrating unit
		double nextY; // location of the y coordinate of the next time step
		double d_limit; // maximal theorical distance that the migrant can go
						// (depends on the dimensions of the grid and the
						// first parameter of the LDD distribution)
		double d_max; // maximal distance of the migrant between the initial
						// subpopulation and the final one, drawn from the
						// LDD distribution
		int counter; // counter for the number of trials to find a subpopulation
						// where the size was > 0.
		boolean lessThanOneHundredTrials;// Boolean to get out on time after 100
										 // trials to find a final subpopulation
										 // with size > 0.
		boolean nonZeroSizeDestination;//Boolean to stop the rejection sampling when a subpopulation of size > 0 was finally selected
		boolean maxDistanceReached;//Boolean to stop the final migration event if it exeed the maximal distance of migration
		boolean movmentOnTheGrid;//Boolean to know if the migrating unit is still on the grid 

		startX = populations.get(popID - 1).position[0];
		currentX = startX;
		nextX = startX;
		startY = populations.get(popID - 1).position[1];
		currentY = startY;
		nextY = startY;
		// d_limit is the larger of the farthest x and y distances to the last cell of the grid,
		// capped at parameter 1. Example: width 10, startX 2 gives 7; height 10, startY 7 gives 7;
		// d_limit is 7, capped to 5 if parameter 1 is 5.
		if (startX < Math.abs(startX - (dimensionOfTheGrid2 - 1))) {
			distance = Math.abs(startX - (dimensionOfTheGrid2 - 1));
		} else {
			distance = startX;
		}
		if (startY < Math.abs(startY - (dimensionOfTheGrid1 - 1))) {
			d_limit = Math.abs(startY - (dimensionOfTheGrid1 - 1));
		} else {
			d_limit = startY;
		}
		if (distance > d_limit) {
			d_limit = distance;
		}
		if (d_limit >= distributionParameter1LDD) {
			d_limit = distributionParameter1LDD;
		}

		// Drawing the maximal migration distance
		if (distributionLDD.equals("lognormal")) {
			// Lognormal with log-mean 0 and sigma parameter 2, redrawn until the draw is at most
			// d_limit.
			logN = new Lognormal(0, distributionParameter2LDD);
			d_max = logN.random();
			if (d_max > d_limit) {
				while (d_max > d_limit) {
					d_max = logN.random();
				}
			}
		} else {
			// Any name other than "lognormal" uses a uniform draw on [0, d_limit].
			unif = new Uniform(0, d_limit);
			d_max = unif.random();
		}
		counter = 0;
		lessThanOneHundredTrials = true;
		nonZeroSizeDestination = false;
		while (!(nonZeroSizeDestination) && lessThanOneHundredTrials) {
			maxDistanceReached = false;
			while (!(maxDistanceReached)) {
				movmentOnTheGrid = true;
				nextX = currentX;
				nextY = currentY;
				// Each step moves one cell in one of four directions, each with probability
				// 1/4. A step leaving the grid is not taken.
				double r1 = Math.random();
				if (r1 < .5) {
					double r2 = Math.random();
					if (r2 < .5) {
						nextX = currentX + 1;
					} else {
						nextX = currentX - 1;
					}
				} else {
					double r2 = Math.random();
					if (r2 < .5) {
						nextY = currentY + 1;
					} else {
						nextY = currentY - 1;
					}
				}

				// Reject the step if it goes outside the grid.
				if (nextX < 0) {
					movmentOnTheGrid = false;
				}
				if (nextX >= dimensionOfTheGrid2) {
					movmentOnTheGrid = false;
				}
				if (nextY < 0) {
					movmentOnTheGrid = false;
				}
				if (nextY >= dimensionOfTheGrid1) {
					movmentOnTheGrid = false;
				}

				if (movmentOnTheGrid) {
					distance = Math
							.sqrt((nextY - startY) * (nextY - startY)
									+ (nextX - startX) * (nextX - startX));
					// The walk ends at the first on-grid step reaching d_max, without taking
					// it. The destination is therefore the last cell strictly closer than
					// d_max, which is the start cell when d_max is at most 1.
					if (!(distance < d_max)) {
						maxDistanceReached = true;
						break;
					} else {
						currentX = nextX;
						currentY = nextY;
					}
				}
			}
			// The destination can be the starting population. A retry continues from where the
			// previous walk stopped, still measuring distance from the start.
			toPopID = populationsID[(int) currentY][(int) currentX];
			if (maximalPopulationsSizes.get(toPopID - 1)
					.doubleValue() > 0) {
				nonZeroSizeDestination = true;
			}

			counter = counter + 1;
			if (counter == 100) {
				lessThanOneHundredTrials = false;
			}
		}
		if (!(nonZeroSizeDestination)) {
			toPopID = -1;
			System.out.println("XXXX  "+ popID);
		}

		return toPopID;
	}

}
