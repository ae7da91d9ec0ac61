/*
 * Stand-in for the jsc.distributions library, which no registry serves: only what gartafen
 * calls, handing the work to commons-math3.
 */
package jsc.distributions;

import org.apache.commons.math3.distribution.UniformRealDistribution;
import org.apache.commons.math3.random.JDKRandomGenerator;

public class Uniform {

	private final UniformRealDistribution distribution;

	public Uniform(double a, double b) {
		distribution = new UniformRealDistribution(new JDKRandomGenerator(), a, b);
	}

	public double random() {
		return distribution.sample();
	}
}
