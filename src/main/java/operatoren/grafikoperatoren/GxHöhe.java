/*
 * Copies gHöhe unchanged into the term's result slot and always reports true.
 */
package operatoren.grafikoperatoren;

import compiler.DatenTerm;

import grafik.GrafikDaten;

public class GxHöhe extends GOperator {
    @Override
    public boolean ausführen(final DatenTerm d, final GrafikDaten gD) {
        d.zahlen[erg.idx] = gD.gHöhe;
        return true;
    }
}
