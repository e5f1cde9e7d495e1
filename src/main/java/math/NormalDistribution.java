/*
 * Computes the normal cumulative probability through commons-math, building a distribution per
 * call and rethrowing library or argument errors as MathException.
 */
package math;

import org.apache.commons.math.distribution.NormalDistributionImpl;

/**
 * Normalverteilung, berechnet von commons-math.
 */
public class NormalDistribution {
    public static double cumulativeProbability(double x, double mean, double sd) throws MathException {
        try {
            return new NormalDistributionImpl(mean, sd).cumulativeProbability(x);
        }
        catch (org.apache.commons.math.MathException | IllegalArgumentException e) {
            throw new MathException(e);
        }
    }
}
