/*
 * Intersects two linear objects, each stored as start x, x direction, start y, y direction, and
 * writes the point's x and y, or NaN for both when there is none.
 */
package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

public class Schnittpunkt_GHS_GHS implements Operator {

  private final Ergebnis erg;
  private final Ergebnis arg1, arg2;
  /**
   * When true, no intersection is computed and both coordinates become NaN.
   */
  private final boolean sp2;

  public Schnittpunkt_GHS_GHS(Ergebnis erg, Ergebnis arg1, Ergebnis arg2, boolean sp2) {
    this.erg = erg;
    this.arg1 = arg1;
    this.arg2 = arg2;
    this.sp2 = sp2;
  }

  public boolean ausführen(DatenTerm dt, GrafikDaten gD) {
    double a, b, d;

    /* Schnittpunkt nur, wenn die Richtungen nicht parallel sind */
    if(!sp2 && Math.abs(d = dt.zahlen[arg1.idx+3]*dt.zahlen[arg2.idx+1]-dt.zahlen[arg1.idx+1]*dt.zahlen[arg2.idx+3]) >= 1e-30) {
      // a and b are the parameters along the first and second object. Example: first from (0,0)
      // with direction (1,0), second from (2,-1) with direction (0,1) gives d=-1, a=2, b=1.
      a = ((dt.zahlen[arg1.idx]-dt.zahlen[arg2.idx])*dt.zahlen[arg2.idx+3]-(dt.zahlen[arg1.idx+2]-dt.zahlen[arg2.idx+2])*
          dt.zahlen[arg2.idx+1])/d;
      b = -((dt.zahlen[arg2.idx]-dt.zahlen[arg1.idx])*dt.zahlen[arg1.idx+3]-(dt.zahlen[arg2.idx+2]-dt.zahlen[arg1.idx+2])*
          dt.zahlen[arg1.idx+1])/d;
      /* Parameter müssen im zulässigen Bereich des jeweiligen Objekts liegen */
      if((a >= 0.0 || arg1.objekt == Ergebnis.GERADE) && (b >= 0.0 || arg2.objekt == Ergebnis.GERADE) &&
          (a <= 1.0 || arg1.objekt != Ergebnis.STRECKE) && (b <= 1.0 || arg2.objekt != Ergebnis.STRECKE)) {
        // Reached only if a GERADE has any parameter, a STRECKE one from 0 to 1, other types one
        // of at least 0; the example gives (2,0) unless the first is a STRECKE.
        dt.zahlen[erg.idx] = dt.zahlen[arg1.idx] + a*dt.zahlen[arg1.idx+1];
        dt.zahlen[erg.idx+1] = dt.zahlen[arg1.idx+2] + a*dt.zahlen[arg1.idx+3];
        return true;
      }
    }

    // Parallel directions, sp2 and out-of-range parameters all end here.
    dt.zahlen[erg.idx+1] = dt.zahlen[erg.idx] = Double.NaN;
    return true;
  }

}
