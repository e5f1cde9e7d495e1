/*
 * Computes the floored remainder of each element of the arg1 matrix by the single value at arg2,
 * and reports whether every integer quotient equals the one from the previous call.
 */
package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

public class Modulo implements Operator {

  private final Ergebnis erg, arg1, arg2;

  /**
   * Quotients from the last call, one per element; they are zero before the first call.
   */
  private final double[] quotientAlt;

  public Modulo(Ergebnis erg, Ergebnis arg1, Ergebnis arg2) {
    this.erg = erg;
    this.arg1 = arg1;
    this.arg2 = arg2;
    quotientAlt = new double[arg1.zeilen * arg1.spalten];
  }

  public boolean ausführen(DatenTerm d, GrafikDaten gD) {
    double quotientNeu;
    boolean ret = true;
    for (int n = arg1.zeilen * arg1.spalten - 1; n >= 0; n--) {
      // Floor gives the remainder the divisor's sign: -7 by 3 gives quotient -3 and remainder -7 -
      // (-9) = 2.
      quotientNeu = Math.floor(d.zahlen[arg1.idx + n] / d.zahlen[arg2.idx]);
      ret &= quotientNeu == quotientAlt[n];
      quotientAlt[n] = quotientNeu;
      d.zahlen[erg.idx + n] = d.zahlen[arg1.idx + n] - quotientNeu * d.zahlen[arg2.idx];
    }
    return ret;
  }

}
