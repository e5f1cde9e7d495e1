/*
 * Computes a remainder between an integer string and a number, in the order chosen by
 * stringZuerst, and stores it as a string. A non-integer string, a non-whole number or a zero
 * divisor gives "Fehler".
 */
package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

import java.math.BigInteger;

public class ModuloStringZahl implements Operator {

  private final Ergebnis erg, argString, argZahl;
  /**
   * True makes the string the dividend and the number the divisor; false swaps the roles.
   */
  private final boolean stringZuerst;

  public ModuloStringZahl(Ergebnis erg, Ergebnis argString, Ergebnis argZahl, boolean stringZuerst) {
    this.erg = erg;
    this.argString = argString;
    this.argZahl = argZahl;
    this.stringZuerst = stringZuerst;
  }

  @Override
  public boolean ausführen(DatenTerm d, GrafikDaten gD) {
    BigInteger x, y;
    try {
      x = new BigInteger(d.strings[argString.idx]);
      long y0 = (long) d.zahlen[argZahl.idx];
      // The cast-and-compare lets only whole numbers within long range through, e.g. 4.0 passes
      // while 4.5 or NaN falls through to the error text.
      if(y0 == d.zahlen[argZahl.idx]) {
        y = new BigInteger(Long.toString(y0));
        d.strings[erg.idx] = stringZuerst ? x.remainder(y).toString() : y.remainder(x).toString();
        return true;
      }
    } catch(NumberFormatException | ArithmeticException e) {}
    /* Fehlermeldung, wenn kein ganzzahliger String oder keine ganzzahlige Zahl oder der Divisor null ist */
    d.strings[erg.idx] = "Fehler";
    return true;
  }

}
