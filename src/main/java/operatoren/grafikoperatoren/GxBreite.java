/*
 * Stores the raw width gBreite, without the division by pixelProPunkt that GBreite applies.
 */
package operatoren.grafikoperatoren;

import compiler.DatenTerm;

import grafik.GrafikDaten;

public class GxBreite extends GOperator {
    @Override
    public boolean ausführen(final DatenTerm d, final GrafikDaten gD) {
        d.zahlen[erg.idx] = gD.gBreite;
        return true;
    }
}
