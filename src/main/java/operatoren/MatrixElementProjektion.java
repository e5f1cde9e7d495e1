package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

/**
 * Operator für ein Element, eine Zeile oder eine Spalte der Projektion einer Matrix
 */
public class MatrixElementProjektion implements Operator {
  private final Ergebnis erg;     // Die Nummer für die Ablagestelle des Ergebnisses
  private final Ergebnis alt; // Die Nummer für die Ablagestelle des ersten Arguments
  private final Ergebnis zeile; // Die Nummer für die Ablagestelle des zweiten Arguments
  private final Ergebnis spalte; // Die Nummer für die Ablagestelle des dritten Arguments
  private int zAlt, sAlt; // Die letzten Koordinaten

  /**
   * Konstruktor des Operators
   *
   * @param erg   die Nummer für die Ablagestelle des Ergebnisses
   * @param alt   die Nummer für die Ablagestelle des ersten Arguments
   * @param zeile  die Nummer für die Ablagestelle des zweiten Arguments
   * @param spalte die Nummer für die Ablagestelle des dritten Arguments
   */
  public MatrixElementProjektion(Ergebnis erg, Ergebnis alt, Ergebnis zeile, Ergebnis spalte) {
    this.erg = erg;
    this.alt = alt;
    this.zeile = zeile;
    this.spalte = spalte;
  }

  /**
   * Die Methode bildet das Ergebnis des Operators aus den übergebenen Daten, insbesondere den Eingaben im Term und im Operator
   *
   * @param d   Gesamtdaten des Terms
   * @param gD  Daten für die Grafik
   * @return ob die Koordinaten gegenüber dem letzten Aufruf unverändert sind
   */
  public boolean ausführen(DatenTerm d, GrafikDaten gD) {
    int s,z;
    if (zeile == null) { // gleiche Spalte
      s = (int)Math.round(d.zahlen[spalte.idx]) -1 ;
      if (s < 0 || s >= alt.spalten) {
        d.zahlen[erg.idx]=Double.NaN;
        d.zahlen[erg.idx+1]=Double.NaN;
      } else {
        gD.projektion(d.zahlen[alt.idx+s], d.zahlen[alt.idx+alt.spalten+s], d.zahlen[alt.idx+alt.spalten*2+s]);
        d.zahlen[erg.idx]=gD.px;
        d.zahlen[erg.idx+1]=gD.py;
      }
      z=2;
    } else if (spalte == null) { // gleiche Zeile
      z = (int)Math.round(d.zahlen[zeile.idx]) - 1;
      for (s = 0; s < erg.spalten; s++) {
        if (z < 0 || z >= 2) {
          d.zahlen[erg.idx+s] = Double.NaN;
        } else {
          gD.projektion(d.zahlen[alt.idx+s], d.zahlen[alt.idx+alt.spalten+s], d.zahlen[alt.idx+alt.spalten*2+s]);
          if(z==0) {
            d.zahlen[erg.idx+s] = gD.px;
          } else {
            d.zahlen[erg.idx+s] = gD.py;
          }
        }
      }
    } else { // ein Element
      z = (int)Math.round(d.zahlen[zeile.idx]) - 1;
      s = (int)Math.round(d.zahlen[spalte.idx]) -1;
      if (z < 0 || z >= 2 || s < 0 || s >= alt.spalten) {
        d.zahlen[erg.idx] = Double.NaN;
      } else {
        gD.projektion(d.zahlen[alt.idx+s], d.zahlen[alt.idx+alt.spalten+s], d.zahlen[alt.idx+alt.spalten*2+s]);
        if(z==0) {
          d.zahlen[erg.idx] = gD.px;
        } else {
          d.zahlen[erg.idx] = gD.py;
        }
      }
    }
    boolean ret = zAlt == z && sAlt == s;
    zAlt = z;
    sAlt= s;
    return ret;
  }
}
