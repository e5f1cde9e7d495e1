package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

import java.math.BigInteger;

/**
 * Operator für zwei als Strings gegebene Ganzzahlen
 */
public class MalString implements Operator {
  private final Ergebnis erg;     // Die Nummer für die Ablagestelle des Ergebnisses
  private final Ergebnis arg1; // Die Nummer für die Ablagestelle des ersten Arguments
  private final Ergebnis arg2; // Die Nummer für die Ablagestelle des zweiten Arguments

  /**
   * Konstruktor des Operators
   *
   * @param erg  die Nummer für die Ablagestelle des Ergebnisses
   * @param arg1 die Nummer für die Ablagestelle des ersten Arguments
   * @param arg2 die Nummer für die Ablagestelle des zweiten Arguments
   */
  public MalString(Ergebnis erg, Ergebnis arg1, Ergebnis arg2) {
    this.erg = erg;
    this.arg1 = arg1;
    this.arg2 = arg2;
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
      BigInteger x = new BigInteger(d.strings[arg1.idx]);
      BigInteger y = new BigInteger(d.strings[arg2.idx]);
      if (gD == null || gD.modulI == null) {
        d.strings[erg.idx] = x.multiply(y).toString();
      } else {
        d.strings[erg.idx] = x.multiply(y).mod(gD.modulI).toString();
      }
      return true;
    } catch (NumberFormatException nfe) {}
    d.strings[erg.idx] = "Fehler";
    return true;
  }
}
