/*
 * Wraps commons-math binomial distribution calls, building a new distribution per call and
 * rethrowing library failures as this package's MathException.
 */
package math;

import org.apache.commons.math.distribution.BinomialDistributionImpl;

/**
 * Binomialverteilung, berechnet von commons-math.
 */
public class BinomialDistribution {
    /**
     * The parameter order x, p, n differs from the library constructor's (n, p).
     */
    public static double cumulativeProbability(int x, double p, int n) throws MathException {
        try {
            return new BinomialDistributionImpl(n, p).cumulativeProbability(x);
        }
        catch (org.apache.commons.math.MathException | IllegalArgumentException e) {
            throw new MathException(e);
        }
    }

    public static double probability(int x, double p, int n) throws MathException {
        try {
            return new BinomialDistributionImpl(n, p).probability(x);
        }
        catch (IllegalArgumentException e) {
            throw new MathException(e);
        }
    }
}
