/*
 * Negates each element of a number or matrix and, when the graphic data holds a modulus, reduces
 * each result by it.
 */
package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

public class NullMinus implements Operator {

  private final Ergebnis erg, arg;

  public NullMinus(Ergebnis erg, Ergebnis arg) {
    this.erg = erg;
    this.arg = arg;
  }

  public boolean ausführen(DatenTerm d, GrafikDaten gD) {
    /* Ergebnis = 0 - Argument */
    for(int n=arg.zeilen*arg.spalten-1; n>=0; n--)
      d.zahlen[erg.idx+n] = -d.zahlen[arg.idx+n];

    /* Falls ein Modul gesetzt ist, alle Werte modulo diesem Modul */
    if(gD != null && !Double.isNaN(gD.modulD))
      for(int n=arg.zeilen*arg.spalten-1; n>=0; n--)
        d.zahlen[erg.idx+n] = (d.zahlen[erg.idx+n] % gD.modulD + gD.modulD) % gD.modulD;

    return true;
  }

}
