/*
 * Copies one number from the argument slot into the result block at a fixed offset, so a matrix
 * can be filled one element at a time; it always reports true.
 */
package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

public class Move1 implements Operator {

  private final Ergebnis erg, arg;

  private final int offset;

  public Move1(Ergebnis erg, int offset, Ergebnis arg) {
    this.erg = erg;
    this.offset = offset;
    this.arg = arg;
  }

  @Override
  public boolean ausführen(DatenTerm d, GrafikDaten gD) {
    d.zahlen[erg.idx + offset] = d.zahlen[arg.idx];
    return true;
  }

}
