/*
 * Logical or on numbers: the result is 1.0 when either argument is nonzero and 0.0 otherwise, and
 * the method returns whether the outcome equals the previous call's.
 */
package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

public class Oder implements Operator {

  private final Ergebnis erg;
  private final Ergebnis arg1, arg2;

  /**
   * Outcome of the last call; it is false before the first call.
   */
  private boolean alt;

  public Oder(Ergebnis erg, Ergebnis arg1, Ergebnis arg2) {
    this.erg = erg;
    this.arg1 = arg1;
    this.arg2 = arg2;
  }

  public boolean ausführen(DatenTerm d, GrafikDaten gD) {
    /* Ergebnis = (Argument1 != 0 || Argument2 != 0) */
    boolean neu = d.zahlen[arg1.idx] != 0.0 || d.zahlen[arg2.idx] != 0.0;
    d.zahlen[erg.idx] = neu ? 1.0 : 0.0;
    boolean ret = neu == alt;
    alt = neu;
    return ret;
  }

}
