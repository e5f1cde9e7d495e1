package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

/**
 * Operator, um ein Argument mit einer Konstante zu multiplizieren
 */
public class MalKonstante implements Operator {
  private final double faktor;
  private final Ergebnis erg;     // Die Nummer für die Ablagestelle des Ergebnisses
  private final Ergebnis arg1; // Die Nummer für die Ablagestelle des ersten Arguments

  /**
   * Konstruktor des Operators
   *
   * @param erg    die Nummer für die Ablagestelle des Ergebnisses
   * @param arg1   die Nummer für die Ablagestelle des ersten Arguments
   * @param k      die Konstante
   */
  public MalKonstante(Ergebnis erg, Ergebnis arg1, double k) {
    this.erg = erg;
    this.arg1 = arg1;
    faktor=k;
  }

  /**
   * Die Methode bildet das Ergebnis des Operators aus den übergebenen Daten, insbesondere den Eingaben im Term und im Operator
   *
   * @param d   Gesamtdaten des Terms
   * @param gD  Daten für die Grafik
   * @return true
   */
  public boolean ausführen(DatenTerm d, GrafikDaten gD) {
    d.zahlen[erg.idx] = d.zahlen[arg1.idx] * faktor;
    return true;
  }
}
