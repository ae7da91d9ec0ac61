/*
 * Stand-in for the jsc.distributions library, which no registry serves: only what gartafen
 * calls, handing the work to commons-math3.
 */
package jsc.distributions;

import org.apache.commons.math3.distribution.ExponentialDistribution;
import org.apache.commons.math3.random.JDKRandomGenerator;

public class Exponential {

	private final ExponentialDistribution distribution;

	/**
	 * The parameter is the mean of the distribution. A mean of 0, the waiting time of an infinite
	 * rate, always gives 0.
	 */
	public Exponential(double mean) {
		distribution = mean > 0 ? new ExponentialDistribution(new JDKRandomGenerator(), mean) : null;
	}

	public double random() {
		return distribution == null ? 0 : distribution.sample();
	}
}
