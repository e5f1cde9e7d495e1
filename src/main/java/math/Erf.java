/*
 * Computes the error function as the regularized lower gamma function P(1/2, x²), negated for
 * negative x.
 */
package math;

public class Erf {
    public static double erf(double x) throws MathException{
		double ret = Gamma.regularizedGammaP(0.5, x * x, 1e-15d, 10000);
        if (x < 0) {
            ret = -ret;			
        }
        return ret;
    }
}
