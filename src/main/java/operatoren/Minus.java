package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

/**
 * Operator für Minus
 */
public class Minus implements Operator {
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
  public Minus(Ergebnis erg, Ergebnis arg1, Ergebnis arg2) {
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
    // This is the element-wise difference over the size of arg2. Both arguments use the same
    // row-major layout.
    for (int n=arg2.zeilen*arg2.spalten-1; n>=0; n--) {
      d.zahlen[erg.idx + n] = d.zahlen[arg1.idx + n] - d.zahlen[arg2.idx + n];
    }
    if (gD != null && !Double.isNaN(gD.modulD)) {
      for (int n=arg1.zeilen*arg1.spalten-1; n>=0; n--) {
        // Adding the modulus after the first % maps negative differences into 0..modulus-1, e.g.
        // -3 with modulus 5 gives (-3+5)%5 = 2. A NaN modulus skips this step.
        d.zahlen[erg.idx + n] = (d.zahlen[erg.idx + n] % gD.modulD + gD.modulD) % gD.modulD;
      }
    }
    return true;
  }
}
