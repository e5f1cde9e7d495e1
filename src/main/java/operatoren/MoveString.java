/*
 * Copies a string reference from the argument slot to the result slot in the string table and
 * always reports true.
 */
package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

public class MoveString implements Operator {

  private final Ergebnis erg, arg;

  public MoveString(Ergebnis erg, Ergebnis arg) {
    this.erg = erg;
    this.arg = arg;
  }

  @Override
  public boolean ausführen(DatenTerm d, GrafikDaten gD) {
    d.strings[erg.idx] = d.strings[arg.idx];
    return true;
  }

}
