/*
 * Writes the graphics width divided by pixelProPunkt into the result's number slot; for example,
 * 800 and 2 give 400.
 */
package operatoren.grafikoperatoren;

import compiler.DatenTerm;

import grafik.GrafikDaten;

public class GBreite extends GOperator {
    @Override
    public boolean ausführen(final DatenTerm d, final GrafikDaten gD) {
        d.zahlen[erg.idx] = gD.gBreite / gD.pixelProPunkt;
        return true;
    }
}
