/*
 * Forwards the binomial coefficient of n over k to commons-math as a double.
 */
package math;

/**
 * Binomialkoeffizient, berechnet von commons-math.
 */
public class MathUtils {
    public static double binomialCoefficientDouble(int n, int k) {
        return org.apache.commons.math.util.MathUtils.binomialCoefficientDouble(n, k);
    }
}
