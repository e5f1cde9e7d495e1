/*
 * Adds two matrices element by element and, when gD carries a numeric modulus, reduces each sum by
 * it; it always returns true.
 */
package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

public class Plus implements Operator {

  private final Ergebnis erg, arg1, arg2;

  public Plus(Ergebnis erg, Ergebnis arg1, Ergebnis arg2) {
    this.erg = erg;
    this.arg1 = arg1;
    this.arg2 = arg2;
  }

  /**
   * Java's % keeps the sign of the dividend, so with modulus 5 a sum of 7 becomes 2 but -7 becomes
   * -2; a NaN modulus means none is set.
   */
  public boolean ausführen(DatenTerm d, GrafikDaten gD) {
    /* elementweise Summe */
    for(int n=arg2.zeilen*arg2.spalten-1; n>=0; n--)
      d.zahlen[erg.idx+n] = d.zahlen[arg1.idx+n] + d.zahlen[arg2.idx+n];

    /* Falls ein Modul gesetzt ist, alle Werte modulo diesem Modul */
    if(gD != null && !Double.isNaN(gD.modulD))
      for(int n=arg1.zeilen*arg1.spalten-1; n>=0; n--)
        d.zahlen[erg.idx+n] %= gD.modulD;

    return true;
  }

}
