/*
 * Fetches the value of an object's function, either the object's own or that of the index entry
 * matching a rounded index, and copies it as numbers or a string into the result slot. With no
 * match, the result becomes NaN numbers or an empty string. False is returned only when a found
 * index differs from the previous one kept in indexAlt.
 */
package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;
import compiler.Index;
import compiler.Objekt;
import compiler.Term;

import grafik.GrafikDaten;

public class ObjektZahlOderString implements Operator {

  private final Ergebnis erg, index, argument;

  private final Objekt oo;

  /**
   * Starts at 0, so a first lookup of index 0 reports an unchanged value.
   */
  private int indexAlt;

  public ObjektZahlOderString(Ergebnis erg, Objekt oo, Ergebnis index, Ergebnis argument) {
    this.erg = erg;
    this.oo = oo;
    this.index = index;
    this.argument = argument;
  }

  @Override
  public boolean ausführen(DatenTerm d, GrafikDaten gD) {
    Term fkt = null;
    int n;
    boolean ret = true; /* gleicher index wie letztes mal */

    try {
      if(index != null) { /* Funktion zum passenden, nicht negativen Index suchen */
        // Rounds to the nearest integer, e.g. 2.4 selects entry 2; negative values never match.
        n = (int)Math.round(d.zahlen[index.idx]);
        if(n >= 0) {
          for(Index ii : oo.indizes)
            if(ii.index == n) {
              fkt = ii.fkt;
              ret = (n == indexAlt);
              indexAlt = n;
              break;
            }
        }
      } else
        /* ohne Index: Funktion des Objekts selbst */
        fkt = oo.fkt;
    } catch(Error pe) {}

    /* Ergebnis kopieren bzw. NaN (Zahl) oder leerer String (String), wenn keine Funktion gefunden */
    if(fkt != null) {
      // Numbers are read from fkt.zahlen only after wertNaNErlaubt() has been called on the term,
      // over all zeilen*spalten elements.
      if(oo.erg.typ == Ergebnis.ZAHL) {
        fkt.wertNaNErlaubt();
        for(int k=oo.erg.zeilen*oo.erg.spalten-1; k>=0; k--)
          d.zahlen[erg.idx+k] = fkt.zahlen[fkt.erg.idx+k];
      } else
        d.strings[erg.idx] = fkt.wertString();
    } else if(oo.erg.typ == Ergebnis.ZAHL) {
      for(int k=oo.erg.zeilen*oo.erg.spalten-1; k>=0; k--)
        d.zahlen[erg.idx+k] = Double.NaN;
    } else
      d.strings[erg.idx] = "";

    return ret;
  }

}
