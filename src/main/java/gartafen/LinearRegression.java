/*
 * Computes the least-squares slope of y on x by averaging both arrays, then dividing the centred
 * cross-product sum by the centred squared sum of x.
 */
package gartafen;

public class LinearRegression {

	/**
	 * Returns the least-squares slope of y on x.
	 */
	public double Regression(double[] x, double[] y) {
		double meanX = 0;
		double meanY = 0;
		for (int i = 0; i < x.length; i++) {
			meanX += x[i] / x.length;
			meanY += y[i] / y.length;
		}
		double sxy = 0;
		double sxx = 0;
		for (int i = 0; i < x.length; i++) {
			sxy += (x[i] - meanX) * (y[i] - meanY);
			sxx += (x[i] - meanX) * (x[i] - meanX);
		}
		return sxy / sxx;
	}
}
