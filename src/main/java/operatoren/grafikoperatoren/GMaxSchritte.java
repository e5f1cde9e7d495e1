/*
 * Copies the maximum step count from the graphics data into the result's number slot.
 */
package operatoren.grafikoperatoren;

import compiler.DatenTerm;

import grafik.GrafikDaten;

public class GMaxSchritte extends GOperator {
    @Override
    public boolean ausführen(final DatenTerm d, final GrafikDaten gD) {
        d.zahlen[erg.idx] = gD.maxSchritte;
        return true;
    }
}
