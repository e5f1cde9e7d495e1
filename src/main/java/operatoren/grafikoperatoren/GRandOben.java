/*
 * Copies the upper border value bOben into the result's number slot.
 */
package operatoren.grafikoperatoren;

import compiler.DatenTerm;

import grafik.GrafikDaten;

public class GRandOben extends GOperator {
    @Override
    public boolean ausführen(final DatenTerm d, final GrafikDaten gD) {
        d.zahlen[erg.idx] = gD.bOben;
        return true;
    }
}
