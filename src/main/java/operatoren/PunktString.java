/*
 * Concatenates two strings from the string table, the first argument before the second, into the
 * result slot, and always reports true.
 */
package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

public class PunktString implements Operator {

  private final Ergebnis erg, arg1, arg2;

  public PunktString(Ergebnis erg, Ergebnis arg1, Ergebnis arg2) {
    this.erg = erg;
    this.arg1 = arg1;
    this.arg2 = arg2;
  }

  @Override
  public boolean ausführen(DatenTerm d, GrafikDaten gD) {
    d.strings[erg.idx] = d.strings[arg1.idx] + d.strings[arg2.idx];
    return true;
  }

}
