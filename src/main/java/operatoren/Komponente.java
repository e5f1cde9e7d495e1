package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

/**
 * Operator, um eine Komponente eines höheren Arguments auswählen
 */
public class Komponente implements Operator {
  private final Ergebnis erg;     // Die Nummer für die Ablagestelle des Ergebnisses
  private final Ergebnis arg;     // Die Nummer für die Ablagestelle des Arguments
  private final int n; // Die Komponente

  /**
   * Konstruktor des Operators
   *
   * @param erg    die Nummer für die Ablagestelle des Ergebnisses
   * @param arg    die Nummer für die Ablagestelle des Arguments
   * @param n      die Komponente
   */
  public Komponente(Ergebnis erg, Ergebnis arg, int n) {
    this.erg = erg;
    this.arg = arg;
    this.n = n;
  }

  /**
   * Die Methode bildet das Ergebnis des Operators aus den übergebenen Daten, insbesondere den Eingaben im Term und im Operator
   *
   * @param d   Gesamtdaten des Terms
   * @param gD  Daten für die Grafik
   * @return true
   */
  public boolean ausführen(DatenTerm d, GrafikDaten gD) {
    d.zahlen[erg.idx] = d.zahlen[arg.idx + n];
    return true;
  }
}
