/*
 * Writes a column vector into one column of the row-major result matrix and always returns true.
 */
package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

public class MoveSpalte implements Operator {

  private final Ergebnis erg, arg;

  private final int offset;

  public MoveSpalte(Ergebnis erg, int offset, Ergebnis arg) {
    this.erg = erg;
    this.offset = offset;
    this.arg = arg;
  }

  @Override
  public boolean ausführen(DatenTerm d, GrafikDaten gD) {
    // Row n lands at erg.idx + n*spalten + offset, so a 3x2 result with offset 1 fills idx+1,
    // idx+3 and idx+5.
    for(int n = 0; n < erg.zeilen; n++)
      d.zahlen[erg.idx + n * erg.spalten + offset] = d.zahlen[arg.idx + n];
    return true;
  }

}
