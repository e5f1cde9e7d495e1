/*
 * Stores the graphics flag zefu as a number: 1.0 when it is set, 0.0 otherwise.
 */
package operatoren.grafikoperatoren;

import compiler.DatenTerm;

import grafik.GrafikDaten;

public class GZeFu extends GOperator {
    @Override
    public boolean ausführen(final DatenTerm d, final GrafikDaten gD) {
        d.zahlen[erg.idx] = gD.zefu ? 1.0 : 0.0;
        return true;
    }
}
