/*
 * Stores the negated fontSize divided by kSy, then multiplied by zeilenabstand, in the result's
 * number slot.
 */
package operatoren.grafikoperatoren;

import compiler.DatenTerm;

import grafik.GrafikDaten;

public class GZeilenabstand extends GOperator {
    @Override
    public boolean ausführen(final DatenTerm d, final GrafikDaten gD) {
        d.zahlen[erg.idx] = -gD.fontSize / gD.kSy * gD.zeilenabstand;
        return true;
    }
}
