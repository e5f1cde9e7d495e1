package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

import java.util.ArrayList;

/**
 * Operator für Minus Minus
 */
public class MinusMinus extends Argument {
  private final int ergIdx;     // Die Nummer für die Ablagestelle des Ergebnis
  private final ArrayList<Argument> datensätze; // Die Datensätze

  /**
   * Konstruktor des Operators
   *
   * @param d Gesamtheit der Daten
   * @param alt Ergebnis mit den Datensätzen
   */
  public MinusMinus (DatenTerm d, Ergebnis alt) {
    datensätze = alt.argumente;
    ergIdx=d.neueZahlen(1);
    for (Argument wad : datensätze) {
      wad.setArgumentIdx(ergIdx);
    }
  }


  /**
   * Die Länge als Maximum der Längen aller Datensätze
   *
   * @param d Gesamtheit der Daten
   */
  public int länge(DatenTerm d) {
    int länge=0;
    for (Argument wad:datensätze) {
      länge=Math.max(länge,wad.länge(d));
    }
    return länge;
  }

  /**
   * Die Methode verringert das übergebene Argument um eins
   * @param d Sämtliche Daten
   * @param gD  Daten für die Grafik
   * @return true
   */
  public boolean ausführen(DatenTerm d, GrafikDaten gD) {
    d.zahlen[ergIdx]=d.zahlen[argumentIdx]-1;
    return true;
  }
}
