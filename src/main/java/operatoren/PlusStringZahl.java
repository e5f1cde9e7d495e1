/*
 * Adds a whole number to an integer held as a decimal string, using BigInteger arithmetic and
 * reducing modulo gD.modulI when one is set; any invalid input gives the string "Fehler".
 */
package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

import java.math.BigInteger;

public class PlusStringZahl implements Operator {

  private final Ergebnis erg, argString, argZahl;
  private final boolean stringZuerst;

  public PlusStringZahl(Ergebnis erg, Ergebnis argString, Ergebnis argZahl, boolean stringZuerst) {
    this.erg = erg;
    this.argString = argString;
    this.argZahl = argZahl;
    this.stringZuerst = stringZuerst;
  }

  @Override
  public boolean ausführen(DatenTerm d, GrafikDaten gD) {
    BigInteger x;
    try {
      x = new BigInteger(d.strings[argString.idx]);
      // The cast truncates, so the comparison holds only for whole values within long range: 2.5
      // becomes 2, fails the test and falls through to "Fehler", as does NaN.
      long y = (long) d.zahlen[argZahl.idx];
      if(y == d.zahlen[argZahl.idx]) {
        // With a modulus the sum is made non-negative, so "3" plus -5 modulo 7 gives 5.
        if(gD != null && gD.modulI != null)
          d.strings[erg.idx] = x.add(new BigInteger(Long.toString(y))).mod(gD.modulI).toString();
        else
          d.strings[erg.idx] = x.add(new BigInteger(Long.toString(y))).toString();
        return true;
      }
    } catch(NumberFormatException e) {}
    /* Fehlermeldung, wenn kein ganzzahliger String oder keine ganzzahlige Zahl */
    d.strings[erg.idx] = "Fehler";
    return true;
  }

}
