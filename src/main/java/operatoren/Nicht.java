/*
 * Logical negation on numbers: the result is 1.0 when the argument is exactly 0.0 and 0.0
 * otherwise.
 */
package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

public class Nicht implements Operator {

  private final Ergebnis erg;
  private final Ergebnis arg;

  private boolean alt;

  public Nicht(Ergebnis erg, Ergebnis arg) {
    this.erg = erg;
    this.arg = arg;
  }

  public boolean ausführen(DatenTerm d, GrafikDaten gD) {
    boolean neu = d.zahlen[arg.idx] == 0.0;
    d.zahlen[erg.idx] = neu ? 1.0 : 0.0;
    // This is true when the outcome matches the previous call; alt starts false, so a nonzero
    // argument on the first call counts as unchanged.
    boolean ret = neu == alt;
    alt = neu;
    return ret;
  }

}
