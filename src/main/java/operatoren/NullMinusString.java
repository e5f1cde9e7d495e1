/*
 * Negates an integer held as a decimal string, using BigInteger so its size is unlimited, and
 * reduces the result modulo gD.modulI when one is set.
 */
package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

import java.math.BigInteger;

public class NullMinusString implements Operator {

  private final Ergebnis erg, arg;

  public NullMinusString(Ergebnis erg, Ergebnis arg) {
    this.erg = erg;
    this.arg = arg;
  }

  @Override
  public boolean ausführen(DatenTerm d, GrafikDaten gD) {
    try {
      // BigInteger.mod never returns a negative value, so "5" with modulus 7 becomes 2 rather than
      // -5.
      if(gD != null && gD.modulI != null)
        d.strings[erg.idx] = new BigInteger(d.strings[arg.idx]).negate().mod(gD.modulI).toString();
      else
        d.strings[erg.idx] = new BigInteger(d.strings[arg.idx]).negate().toString();
    } catch(NumberFormatException e) {
      /* Fehlermeldung, wenn kein ganzzahliger String */
      d.strings[erg.idx] = "Fehler";
    }
    return true;
  }

}
