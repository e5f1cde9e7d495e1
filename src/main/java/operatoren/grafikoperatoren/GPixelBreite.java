/*
 * Stores bRechts minus bLinks, divided by gBreite and then multiplied by pixelProPunkt, in the
 * result's number slot.
 */
package operatoren.grafikoperatoren;

import compiler.DatenTerm;

import grafik.GrafikDaten;

public class GPixelBreite extends GOperator {
    @Override
    public boolean ausführen(final DatenTerm d, final GrafikDaten gD) {
        d.zahlen[erg.idx] = (gD.bRechts - gD.bLinks) / gD.gBreite * gD.pixelProPunkt;
        return true;
    }
}
