/*
 * Joins a string with a number formatted by gD, putting the number after the string when
 * stringZuerst is set and before it otherwise.
 */
package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

public class PunktStringZahl implements Operator {

  private final Ergebnis erg, argString, argZahl;
  private final boolean stringZuerst;

  public PunktStringZahl(Ergebnis erg, Ergebnis argString, Ergebnis argZahl, boolean stringZuerst) {
    this.erg = erg;
    this.argString = argString;
    this.argZahl = argZahl;
    this.stringZuerst = stringZuerst;
  }

  @Override
  public boolean ausführen(DatenTerm d, GrafikDaten gD) {
    // gD is used here without a null check, so this operator needs graphics data to be present.
    String z = gD.toString(d.zahlen[argZahl.idx]);
    String e = gD.getExponent();
    // A non-empty exponent is wrapped in backslash-caret markers, so exponent 2 yields the number
    // followed by \^2\^.
    if(e.length() > 0)
      z += "\\^"+e+"\\^";
    if(stringZuerst)
      d.strings[erg.idx] = d.strings[argString.idx] + z;
    else
      d.strings[erg.idx] = z + d.strings[argString.idx];
    return true;
  }

}
