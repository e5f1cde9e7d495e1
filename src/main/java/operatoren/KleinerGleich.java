package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

/**
 * Operator für zwei Zahlen
 */
public class KleinerGleich implements Operator {
  private final Ergebnis erg;     // Die Nummer für die Ablagestelle des Ergebnisses
  private final Ergebnis arg1; // Die Nummer für die Ablagestelle des ersten Arguments
  private final Ergebnis arg2; // Die Nummer für die Ablagestelle des zweiten Arguments
  private boolean alt; // Das Ergebnis des letzten Aufrufs

  /**
   * Konstruktor des Operators
   *
   * @param erg  die Nummer für die Ablagestelle des Ergebnisses
   * @param arg1 die Nummer für die Ablagestelle des ersten Arguments
   * @param arg2 die Nummer für die Ablagestelle des zweiten Arguments
   */
  public KleinerGleich(Ergebnis erg, Ergebnis arg1, Ergebnis arg2) {
    this.erg = erg;
    this.arg1 = arg1;
    this.arg2 = arg2;
  }

  /**
   * Die Methode bildet das Ergebnis des Operators aus den übergebenen Daten, insbesondere den Eingaben im Term und im Operator
   *
   * @param d   Gesamtdaten des Terms
   * @param gD  Daten für die Grafik
   * @return ob das Ergebnis gegenüber dem letzten Aufruf unverändert ist
   */
  public boolean ausführen(DatenTerm d, GrafikDaten gD) {
    boolean neu=d.zahlen[arg1.idx]<=d.zahlen[arg2.idx];
    d.zahlen[erg.idx]=neu ? 1 : 0;
    boolean ret = neu == alt;
    alt=neu;
    return ret;
  }
}
