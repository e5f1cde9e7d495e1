/*
 * Describes a circular arc as a 2x3 block: the x row holds Mx, the start vector x and the end
 * vector x, and the y row holds My, the start vector y and the end vector y. The start vector runs
 * from the center to A and may be rescaled to a given radius. The end vector comes either from a
 * second point, scaled to the same length, or from rotating the start vector by an angle. A
 * zero-length vector sets all six values to NaN.
 */
package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;
import compiler.QuelltextUndObjekte;

import grafik.GrafikDaten;

public class BerechneBogen implements Operator{
    private final Ergebnis erg;
    private final Ergebnis argAlphaB;
    private final Ergebnis argM;
    private final Ergebnis argR;
    private final Ergebnis argA;
    private QuelltextUndObjekte qo;

    public BerechneBogen(Ergebnis e, Ergebnis argAlphaB, Ergebnis argM, Ergebnis argR, Ergebnis argA) {
        erg = e;
        this.argAlphaB = argAlphaB;
        this.argM = argM; // Mx,My
        this.argR = argR; // Radius oder null
        this.argA = argA; // A1x,A1y
    }

    public boolean ausführen(DatenTerm d, GrafikDaten gD) {
        // The center goes into column 0, and the vector from M to A goes into column 1 of both
        // rows.
        d.zahlen[erg.idx] = d.zahlen[argM.idx];
        d.zahlen[erg.idx + 3] = d.zahlen[argM.idx + 1];
        d.zahlen[erg.idx + 1] = d.zahlen[argA.idx] - d.zahlen[argM.idx];
        d.zahlen[erg.idx + 4] = d.zahlen[argA.idx + 1] - d.zahlen[argM.idx + 1];
        double r=Math.sqrt(d.zahlen[erg.idx + 1] * d.zahlen[erg.idx + 1] + d.zahlen[erg.idx + 4] * d.zahlen[erg.idx + 4]);
        // A coinciding with M gives no direction, so the whole arc is marked invalid.
        if (r==0){
            d.zahlen[erg.idx] = d.zahlen[erg.idx + 1] = d.zahlen[erg.idx + 2] = d.zahlen[erg.idx + 3] = d.zahlen[erg.idx + 4] = d.zahlen[erg.idx + 5] =Double.NaN;
            return true;
        }
        
        double r2;
        // Only a positive radius overrides the distance to A; 0, negative values and NaN keep r.
        // For example, M=(0,0), A=(3,4) and radius 10 give r=5, and the start vector becomes
        // (6,8).
        if (argR!=null && (r2=d.zahlen[argR.idx])>0){
            d.zahlen[erg.idx + 1]*=r2/r;
            d.zahlen[erg.idx + 4]*=r2/r;
        }else{
            r2=r;
        }
        // A two-row argument is a point B that fixes the end direction rather than an angle.
        if (argAlphaB.zeilen == 2) {
            d.zahlen[erg.idx + 2] = d.zahlen[argAlphaB.idx] - d.zahlen[argM.idx];
            d.zahlen[erg.idx + 5] = d.zahlen[argAlphaB.idx + 1] - d.zahlen[argM.idx + 1];
            double r3=Math.sqrt(d.zahlen[erg.idx + 2] * d.zahlen[erg.idx + 2] + d.zahlen[erg.idx + 5] * d.zahlen[erg.idx + 5]);
            if (r3==0){
                d.zahlen[erg.idx] = d.zahlen[erg.idx + 1] = d.zahlen[erg.idx + 2] = d.zahlen[erg.idx + 3] = d.zahlen[erg.idx + 4] = d.zahlen[erg.idx + 5] =Double.NaN;
                return true;
            }
            // Scales the end vector to the start vector's length r2, so B=(0,2) with r2=5 gives
            // (0,5).
            d.zahlen[erg.idx + 2]*=r2/r3;
            d.zahlen[erg.idx + 5]*=r2/r3;
        } else {
            // The angle of the start vector, measured in radians from the x axis; the argument
            // angle is added to it.
            double alpha = Math.atan2(d.zahlen[erg.idx + 4], d.zahlen[erg.idx + 1]);
            if (d.zahlen[argAlphaB.idx] >= 0) {
                d.zahlen[erg.idx + 2] = r2 * Math.cos(alpha + d.zahlen[argAlphaB.idx]);
                d.zahlen[erg.idx + 5] = r2 * Math.sin(alpha + d.zahlen[argAlphaB.idx]);
            } else { // im Gegenuhrzeigersinn
                // For a negative angle the rotated vector becomes the start and the vector to A
                // becomes the end. The span from start to end then turns by |angle| in the
                // positive direction, as it does for positive angles.
                d.zahlen[erg.idx + 2] = d.zahlen[erg.idx + 1];
                d.zahlen[erg.idx + 5] = d.zahlen[erg.idx + 4];
                d.zahlen[erg.idx + 1] = r2 * Math.cos(alpha + d.zahlen[argAlphaB.idx]);
                d.zahlen[erg.idx + 4] = r2 * Math.sin(alpha + d.zahlen[argAlphaB.idx]);
            }
        }
        return true;
    }

}
