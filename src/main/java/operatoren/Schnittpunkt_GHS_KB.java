/*
 * Computes one intersection point of a line, half-line or segment (arg1) with a full circle or an
 * arc (arg2), and writes its x and y into erg's two cells of the shared DatenTerm number array.
 * ausführen solves a quadratic for the line parameter, berechnePunkt places and checks each root,
 * and aufBogen, also used by the circle-circle operator, tests whether a point lies on an arc. sp2
 * selects the second point, and a point that does not exist is written as NaN.
 */
package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

public class Schnittpunkt_GHS_KB implements Operator {
    private final Ergebnis erg, arg1, arg2;
    private final boolean sp2;
    
    public Schnittpunkt_GHS_KB(Ergebnis erg, Ergebnis arg1, Ergebnis arg2, boolean sp2) {
        this.erg = erg; this.arg1 = arg1; this.arg2 = arg2; this.sp2 = sp2;
    }

    /**
     * Tests a counterclockwise angular span with the centre at offsets +0/+3, the start vector at
     * +1/+4 and the end vector at +2/+5. The end angle and the point angle are raised by 2π when
     * they are not above the start, so a start of 170° and an end of −170° give an end of 190°,
     * and a point at 180° passes; the tolerance is 1e-6 rad.
     */
    static boolean aufBogen(DatenTerm dt, Ergebnis punkt, Ergebnis bogen) {
        double alpha1 = Math.atan2(dt.zahlen[bogen.idx + 4], dt.zahlen[bogen.idx + 1]);
        double alpha2 = Math.atan2(dt.zahlen[bogen.idx + 5], dt.zahlen[bogen.idx + 2]);
        if (alpha2 <= alpha1 + 1.e-6) alpha2 = alpha2 + 2.d * Math.PI;
        double beta = Math.atan2(dt.zahlen[punkt.idx + 1] - dt.zahlen[bogen.idx + 3], dt.zahlen[punkt.idx] - dt.zahlen[bogen.idx]);
        if (beta <= alpha1 + 1.e-6) beta = beta + 2.d * Math.PI;        
        return beta <= alpha2 + 1.e-6;
    }
    
    /**
     * Writes the point at parameter k into erg even when it is rejected. The result says whether k
     * lies within the line's extent (k≥0 unless GERADE, k≤1 only for STRECKE) and, for an arc, on
     * the arc.
     */
    private boolean berechnePunkt(DatenTerm dt, double k) {
        dt.zahlen[erg.idx] = dt.zahlen[arg1.idx] + k * dt.zahlen[arg1.idx + 1];
        dt.zahlen[erg.idx + 1] = dt.zahlen[arg1.idx + 2] + k * dt.zahlen[arg1.idx + 3];
        return ((k >= 0) || (arg1.objekt == Ergebnis.GERADE)) && ((k <=  1) || (arg1.objekt != Ergebnis.STRECKE)) && (arg2.objekt == Ergebnis.KREIS || aufBogen(dt, erg, arg2));
    }
 
    public boolean ausführen(DatenTerm dt, GrafikDaten gD) {
        double d;
        // d is the squared length of the direction vector; a near-zero direction gives no usable
        // parameter, so the result is NaN.
        if (Math.abs(d = dt.zahlen[arg1.idx + 1] * dt.zahlen[arg1.idx + 1] + dt.zahlen[arg1.idx + 3] * dt.zahlen[arg1.idx + 3]) >= 1.e-30d) {
            // Dividing |P+kD−C|²=r² by d gives k²+2·p_2·k+q=0, where r is the length of the vector
            // at arg2 offsets +1 and +spalten+1. For example, a line through the origin along
            // (1,0) and a unit circle at the origin give p_2=0, q=−1 and roots k=±1.
            double p_2 = (dt.zahlen[arg1.idx + 1] * (dt.zahlen[arg1.idx] - dt.zahlen[arg2.idx]) + dt.zahlen[arg1.idx + 3] * (dt.zahlen[arg1.idx + 2] - dt.zahlen[arg2.idx + arg2.spalten])) / d;
            double q = ((dt.zahlen[arg1.idx] - dt.zahlen[arg2.idx]) *  (dt.zahlen[arg1.idx] - dt.zahlen[arg2.idx]) + (dt.zahlen[arg1.idx + 2] - dt.zahlen[arg2.idx + arg2.spalten]) *  (dt.zahlen[arg1.idx + 2] - dt.zahlen[arg2.idx + arg2.spalten]) - dt.zahlen[arg2.idx + 1] * dt.zahlen[arg2.idx + 1] -dt.zahlen[arg2.idx + arg2.spalten + 1] * dt.zahlen[arg2.idx + arg2.spalten + 1] ) / d;         
            // A near-zero discriminant counts as a tangent with a single point, so no second point
            // exists.
            if (Math.abs(d = p_2 * p_2 - q) < 1.e-30d) d = 0.d;
            if (d > 0.d || d == 0.d && !sp2) {            
                double a = Math.sqrt(d) - p_2;
                double b = - Math.sqrt(d) - p_2;                
                // The first point is a if it is valid, else b; the second point exists only when
                // both are valid and is then b. For a half-line in the example above, k=−1 fails,
                // so the second point is NaN.
                if (berechnePunkt(dt, a)) {
                    if (!sp2 || berechnePunkt(dt, b)) return true;
                } else
                    if (!sp2 && berechnePunkt(dt, b)) return true;
            }
        } 
        dt.zahlen[erg.idx] = dt.zahlen[erg.idx + 1] = Double.NaN;
        return true;
    }
}
