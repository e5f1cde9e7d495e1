/*
 * Forwards gamma function calls to commons-math, wrapping the library's checked exception from
 * regularizedGammaP in this package's MathException; logGamma passes through unchanged.
 */
package math;

/**
 * Gammafunktion, berechnet von commons-math.
 */
public class Gamma {
    public static double logGamma(double x) {
        return org.apache.commons.math.special.Gamma.logGamma(x);
    }

    public static double regularizedGammaP(double a, double x, double epsilon, int maxIterations) throws MathException {
        try {
            return org.apache.commons.math.special.Gamma.regularizedGammaP(a, x, epsilon, maxIterations);
        }
        catch (org.apache.commons.math.MathException e) {
            throw new MathException(e);
        }
    }
}
