/*
 * Stand-in for the jsc.distributions library, which no registry serves: only what gartafen
 * calls, handing the work to commons-math3.
 */
package jsc.distributions;

import org.apache.commons.math3.distribution.BinomialDistribution;
import org.apache.commons.math3.random.JDKRandomGenerator;

public class Binomial {

	private final BinomialDistribution distribution;

	public Binomial(int n, double p) {
		distribution = new BinomialDistribution(new JDKRandomGenerator(), n, p);
	}

	public double random() {
		return distribution.sample();
	}
}
