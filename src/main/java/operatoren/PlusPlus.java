/*
 * An Argument that writes its input plus one into a freshly allocated number slot, whose index it
 * hands to every argument of the wrapped result.
 */
package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

import java.util.ArrayList;

public class PlusPlus extends Argument {

  private final int ergIdx;

  private final ArrayList<Argument> datensätze;

  public PlusPlus(DatenTerm d, Ergebnis alt) {
    // One slot is reserved in d, and its index goes to each wrapped argument before any
    // evaluation.
    ergIdx = d.neueZahlen(1);
    datensätze = alt.argumente;
    for(Argument wad : alt.argumente)
      wad.setArgumentIdx(ergIdx);
  }

  /**
   * Returns the longest length among the wrapped arguments, or 0 when there are none.
   */
  public int länge(DatenTerm d) {
    int länge = 0;
    for(Argument wad : datensätze)
      länge = Math.max(länge, wad.länge(d));
    return länge;
  }

  public boolean ausführen(DatenTerm d, GrafikDaten gD) {
    d.zahlen[ergIdx] = d.zahlen[argumentIdx] + 1.0;
    return true;
  }

}
