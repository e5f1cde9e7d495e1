/*
 * Writes the graphics data's alphabet name into the result's string slot, or "unicode" when that
 * name is null.
 */
package operatoren.grafikoperatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;


public class GAlphabet extends GOperator {
    /**
     * This class keeps its own erg, set in the constructor, and ausführen writes to it rather than
     * to the inherited field.
     */
    private final Ergebnis erg;

    public GAlphabet(Ergebnis erg) {
        this.erg = erg;
    }

    @Override
    public boolean ausführen(final DatenTerm d, final GrafikDaten gD) {
        d.strings[erg.idx] = gD.alphabet != null ? gD.alphabet : "unicode";
        return true;
    }
}
