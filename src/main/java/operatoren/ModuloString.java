/*
 * Treats both string operands as integers of any size and writes their remainder as a string into
 * the result slot, or "Fehler" when parsing fails or the divisor is zero.
 */
package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

import java.math.BigInteger;

public class ModuloString implements Operator {

  private final Ergebnis erg, arg1, arg2;

  public ModuloString(Ergebnis erg, Ergebnis arg1, Ergebnis arg2) {
    this.erg = erg;
    this.arg1 = arg1;
    this.arg2 = arg2;
  }

  @Override
  public boolean ausführen(DatenTerm d, GrafikDaten gD) {
    BigInteger x, y;
    try {
      x = new BigInteger(d.strings[arg1.idx]);
      y = new BigInteger(d.strings[arg2.idx]);
      // remainder keeps the dividend's sign, so "-7" and "3" give "-1", not "2".
      d.strings[erg.idx] = x.remainder(y).toString();
    } catch(NumberFormatException | ArithmeticException e) {
      /* Fehlermeldung, wenn mindestens ein Argument kein ganzzahliger String oder der Divisor null ist */
      d.strings[erg.idx] = "Fehler";
    }
    return true;
  }

}
