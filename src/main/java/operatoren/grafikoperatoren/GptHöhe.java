/*
 * Stores bOben minus bUnten per gHöhe, scaled by pixelProPunkt, in the result slot and always
 * reports true.
 */
package operatoren.grafikoperatoren;

import compiler.DatenTerm;

import grafik.GrafikDaten;

public class GptHöhe extends GOperator {
    @Override
    public boolean ausführen(final DatenTerm d, final GrafikDaten gD) {
        d.zahlen[erg.idx] = (gD.bOben - gD.bUnten) / gD.gHöhe * gD.pixelProPunkt;
        return true;
    }
}
