/*
 * Mirrors the points stored in arg1 into erg, either through a single point or across a line
 * described by arg2. In both erg and arg1, the x values fill the first block of columns and the y
 * values fill the block that follows it.
 */
package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

public class Spiegelung implements Operator {
    private final Ergebnis erg, arg1, arg2;

    public Spiegelung(Ergebnis erg, Ergebnis arg1, Ergebnis arg2) {
        this.erg = erg; this.arg1 = arg1; this.arg2 = arg2;
    }

    @Override
    public boolean ausführen(DatenTerm dt, GrafikDaten gD) {
        // A one-column arg2 is a point, and each image is 2·centre − p, so centre (1,1) mirrors
        // (3,4) to (−1,−2).
        if (arg2.spalten == 1) {
            // When arg1.objekt is nonzero, only column 0 is mirrored; otherwise every column is
            // mirrored, counting down.
            for (int s = arg1.objekt != 0 ? 0 : arg1.spalten -1; s >= 0; s--) {
                dt.zahlen[erg.idx + s] = 2.d * dt.zahlen[arg2.idx] - dt.zahlen[arg1.idx + s];
                dt.zahlen[erg.idx + erg.spalten + s] = 2.d * dt.zahlen[arg2.idx + 1] - dt.zahlen[arg1.idx + arg1.spalten + s];
            }
        } else {
            // Otherwise arg2 holds base x, direction x, base y and direction y, and lu2 is the
            // squared length of the direction.
            double lu2 = dt.zahlen[arg2.idx + 1] * dt.zahlen[arg2.idx + 1] + dt.zahlen[arg2.idx + 3] * dt.zahlen[arg2.idx + 3];
            for (int s = arg1.objekt != 0 ? 0 : arg1.spalten - 1; s >= 0; s--) {
                // lp projects p − base onto the direction; for base (0,0), direction (1,0) and p
                // (3,4), lp is 3, the foot is (3,0) and the image is (3,−4).
                double lp = ((dt.zahlen[arg1.idx + s] - dt.zahlen[arg2.idx]) * dt.zahlen[arg2.idx + 1] + (dt.zahlen[arg1.idx + arg1.spalten + s] - dt.zahlen[arg2.idx + 2]) * dt.zahlen[arg2.idx + 3]) / lu2;
                double mx = dt.zahlen[arg2.idx] + lp * dt.zahlen[arg2.idx + 1], my = dt.zahlen[arg2.idx + 2] + lp * dt.zahlen[arg2.idx + 3];
                dt.zahlen[erg.idx + s] = 2.d * mx - dt.zahlen[arg1.idx + s];
                dt.zahlen[erg.idx + erg.spalten + s] = 2.d * my - dt.zahlen[arg1.idx + arg1.spalten + s];
            }
        }
        return true;
    }
}
