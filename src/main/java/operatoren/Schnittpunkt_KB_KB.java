/*
 * Computes one intersection point of two circles or arcs, arg1 and arg2, into erg's two cells of
 * the DatenTerm number array, with sp2 selecting the second point. Subtracting the two circle
 * equations gives a line x=a+b·y (or y=a+b·x), which is put into arg1's equation to get a
 * quadratic. Both roots are computed and then checked against any arcs with
 * Schnittpunkt_GHS_KB.aufBogen; a point that does not exist stays NaN, and true is returned.
 */
package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

public class Schnittpunkt_KB_KB implements Operator {
    private final Ergebnis erg, arg1, arg2;
    private final boolean sp2;

    public Schnittpunkt_KB_KB (Ergebnis erg, Ergebnis arg1, Ergebnis arg2, boolean sp2) {
        this.erg = erg; this.arg1 = arg1; this.arg2 = arg2; this.sp2 = sp2;
    }
 
    public boolean ausführen(DatenTerm dt, GrafikDaten gD) {
        // NaN is set first so that every early return reports no point.
        dt.zahlen[erg.idx] = dt.zahlen[erg.idx + 1] = Double.NaN;
        // The squared radii are the squared lengths of the radius vectors at offsets +1 and
        // +spalten+1.
        double r1r1 = dt.zahlen[arg1.idx + 1] * dt.zahlen[arg1.idx + 1] + dt.zahlen[arg1.idx + arg1.spalten + 1] * dt.zahlen[arg1.idx + arg1.spalten + 1];
        double r2r2 = dt.zahlen[arg2.idx + 1] * dt.zahlen[arg2.idx + 1] + dt.zahlen[arg2.idx + arg2.spalten + 1] * dt.zahlen[arg2.idx + arg2.spalten + 1];
        double d;
        double x2, y2;
        // When the centres' x values differ, x is solved in terms of y; otherwise the roles swap,
        // and equal centres fall through to NaN.
        if (Math.abs(d = dt.zahlen[arg2.idx] - dt.zahlen[arg1.idx]) >= 1.e-30) {
            // a and b come from the difference of the circle equations. For example, unit circles
            // at (0,0) and (1,0) give d=1, a=0.5, b=0, then p_2=0 and q=−0.75, so y=±0.866 at
            // x=0.5.
            double a = (r1r1 - r2r2 + dt.zahlen[arg2.idx] *dt.zahlen[arg2.idx] - dt.zahlen[arg1.idx] * dt.zahlen[arg1.idx] + dt.zahlen[arg2.idx + arg2.spalten] * dt.zahlen[arg2.idx + arg2.spalten] - dt.zahlen[arg1.idx + arg1.spalten] * dt.zahlen[arg1.idx + arg1.spalten]) / 2 / d;
            double b = (dt.zahlen[arg1.idx + arg1.spalten] - dt.zahlen[arg2.idx + arg2.spalten]) / d;
            double p_2 = (a * b - b * dt.zahlen[arg1.idx] - dt.zahlen[arg1.idx + arg1.spalten]) / (b * b + 1.D);
            // Dividing by b²+1, which is at least 1, normalizes the equation to y²+2·p_2·y+q=0.
            double q = (a * a - 2.d * a *dt.zahlen[arg1.idx] + dt.zahlen[arg1.idx] * dt.zahlen[arg1.idx] + dt.zahlen[arg1.idx + arg1.spalten] * dt.zahlen[arg1.idx + arg1.spalten] - r1r1) / (b * b + 1.D);
            // A near-zero discriminant means the circles touch, giving one point and no second
            // one.
            if (Math.abs(d = p_2 * p_2 - q) < 1.e-30d) d = 0.d;
            if (d > 0.d || d == 0.d && !sp2) {                
                // The + root goes into erg, and the − root is kept in x2 and y2 for the arc checks
                // below.
                dt.zahlen[erg.idx + 1] = Math.sqrt(d) - p_2;
                dt.zahlen[erg.idx] = a + b * dt.zahlen[erg.idx + 1];
                y2 = - Math.sqrt(d) - p_2;
                x2 = a + b * y2;
            }
            else return true;
        } else if (Math.abs(d = dt.zahlen[arg2.idx + arg2.spalten] - dt.zahlen[arg1.idx + arg1.spalten]) >= 1.e-30) {
            double a = (r1r1 - r2r2 + dt.zahlen[arg2.idx + arg2.spalten] * dt.zahlen[arg2.idx + arg2.spalten] - dt.zahlen[arg1.idx + arg1.spalten] * dt.zahlen[arg1.idx + arg1.spalten] + dt.zahlen[arg2.idx] * dt.zahlen[arg2.idx] - dt.zahlen[arg1.idx] * dt.zahlen[arg1.idx]) / 2 / d;
            double b = (dt.zahlen[arg1.idx] - dt.zahlen[arg2.idx]) / d;
            double p_2 = (a * b - b * dt.zahlen[arg1.idx + arg1.spalten] - dt.zahlen[arg1.idx]) / (b * b + 1.D);
            double q = (a * a - 2.d * a * dt.zahlen[arg1.idx + arg1.spalten] + dt.zahlen[arg1.idx + arg1.spalten] * dt.zahlen[arg1.idx + arg1.spalten] + dt.zahlen[arg1.idx] * dt.zahlen[arg1.idx] - r1r1) / (b * b + 1.D);        
            if (Math.abs(d = p_2 * p_2 - q) < 1.e-30d) d = 0.d;
            if (d > 0.d || d == 0.d && !sp2) {                
                dt.zahlen[erg.idx] = Math.sqrt(d) - p_2;
                dt.zahlen[erg.idx + 1] = a + b * dt.zahlen[erg.idx];
                x2 = - Math.sqrt(d) - p_2;
                y2 = a + b * x2;
            }
            else return true;
        } else return true;
        // If the first candidate is off an arc, the first point falls back to the second
        // candidate, and for sp2 there is no point. If it lies on every arc, it is the result
        // unless sp2 asks for the second point.
        if ((arg1.objekt != Ergebnis.KREIS && !Schnittpunkt_GHS_KB.aufBogen(dt, erg, arg1)) || (arg2.objekt != Ergebnis.KREIS && !Schnittpunkt_GHS_KB.aufBogen(dt, erg, arg2))) {
            if (sp2) {
                dt.zahlen[erg.idx] = dt.zahlen[erg.idx + 1] = Double.NaN;
                return true;
            }
        } else if (!sp2) return true;
        // The second candidate is kept only if it lies on both arcs, so sp2 yields a point only
        // when both candidates are valid.
        dt.zahlen[erg.idx] = x2;
        dt.zahlen[erg.idx + 1] = y2;
        if ((arg1.objekt != Ergebnis.KREIS && !Schnittpunkt_GHS_KB.aufBogen(dt, erg, arg1)) || (arg2.objekt != Ergebnis.KREIS && !Schnittpunkt_GHS_KB.aufBogen(dt, erg, arg2))) {
            dt.zahlen[erg.idx] = dt.zahlen[erg.idx + 1] = Double.NaN; 
        }
        return true;
    }
}
