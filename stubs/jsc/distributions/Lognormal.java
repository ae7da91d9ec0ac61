/*
 * Stand-in for the jsc.distributions library, which no registry serves: only what gartafen
 * calls, handing the work to commons-math3.
 */
package jsc.distributions;

import org.apache.commons.math3.distribution.LogNormalDistribution;
import org.apache.commons.math3.random.JDKRandomGenerator;

public class Lognormal {

	private final LogNormalDistribution distribution;

	/** mu and sigma are the mean and standard deviation of the logarithm. */
	public Lognormal(double mu, double sigma) {
		distribution = new LogNormalDistribution(new JDKRandomGenerator(), mu, sigma);
	}

	public double random() {
		return distribution.sample();
	}
}
