/*
 * Adds a column vector to a matrix row by row, into the first column only or, when arg1.objekt is
 * 0, into every column; other columns are copied unchanged.
 */
package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

public class PlusSpalte implements Operator {

  private final Ergebnis erg, arg1, arg2;

  public PlusSpalte(Ergebnis erg, Ergebnis arg1, Ergebnis arg2) {
    this.erg = erg;
    this.arg1 = arg1;
    this.arg2 = arg2;
  }

  public boolean ausführen(DatenTerm d, GrafikDaten gD) {
    /* Spaltenzahl von arg2 ist 1, Zeilenzahl gleich der von arg1 */
    for(int z=0; z<arg1.zeilen; z++) {
      // Column 0 always gets the addition: with arg1 rows [1,2] and [3,4] and arg2 [10,20], row 0
      // becomes [11,2], or [11,12] when objekt is 0.
      d.zahlen[erg.idx+erg.spalten*z] = d.zahlen[arg1.idx+arg1.spalten*z] + d.zahlen[arg2.idx+z];
      if(arg1.objekt == 0) /* zu allen Spalten addieren */
        for(int s=1; s<arg1.spalten; s++)
          d.zahlen[erg.idx+erg.spalten*z+s] = d.zahlen[arg1.idx+arg1.spalten*z+s] + d.zahlen[arg2.idx+z];
      else /* übrige Spalten unverändert übernehmen */
        for(int s=1; s<arg1.spalten; s++)
          d.zahlen[erg.idx+erg.spalten*z+s] = d.zahlen[arg1.idx+arg1.spalten*z+s];
    }
    return true;
  }

}
