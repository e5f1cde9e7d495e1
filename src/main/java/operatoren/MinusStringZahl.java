package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

import java.math.BigInteger;

/**
 * Operator für die Differenz einer als String gegebenen Ganzzahl und einer Zahl
 */
public class MinusStringZahl implements Operator {
  private final Ergebnis erg;     // Die Nummer für die Ablagestelle
  private final Ergebnis argString; // Die String-Eingabe als Nummer
  private final Ergebnis argZahl; // Die Zahlen-Eingabe

  private final boolean stringZuerst;

    /**
     * Konstruktor des Operators
     *
     * @param erg      die Nummer für die Ablagestelle
     * @param argString Die String-Eingabe
     * @param argZahl   Die Zahlen-Eingabe
     * @param stringZuerst  Reihenfolge
     */
  public MinusStringZahl(Ergebnis erg, Ergebnis argString, Ergebnis argZahl, boolean stringZuerst) {
    this.erg = erg;
    this.argString = argString;
    this.argZahl = argZahl;
    this.stringZuerst = stringZuerst;
  }

  /**
   * Die Methode bildet das Ergebnis des Operators aus den übergebenen Daten, insbesondere den Eingaben im Term und im Operator
   *
   * @param d   Gesamtdaten des Terms
   * @param gD  Daten für die Grafik
   * @return true
   */
  public boolean ausführen(DatenTerm d, GrafikDaten gD) {
    try {
      BigInteger x = new BigInteger(d.strings[argString.idx]);
      long y = (long) d.zahlen[argZahl.idx];
      if (y == d.zahlen[argZahl.idx]) {
        if (gD == null || gD.modulI == null) {
          d.strings[erg.idx] = (stringZuerst ? x.add(new BigInteger(Long.toString(y)).negate()) : x.negate().add(new BigInteger(Long.toString(y)))).toString();
        } else {
          d.strings[erg.idx] = (stringZuerst ? x.add(new BigInteger(Long.toString(y)).negate()) : x.negate().add(new BigInteger(Long.toString(y)))).mod(gD.modulI).toString();
        }
        return true;
      }
    } catch (NumberFormatException nfe) {
    }
    d.strings[erg.idx] = "Fehler";
    return true;
  }
}
