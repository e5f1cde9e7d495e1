/*
 * Stores the text y position minus the font ascent, converted through gD.yzurück, in the result's
 * number slot.
 */
package operatoren.grafikoperatoren;

import compiler.DatenTerm;

import grafik.GrafikDaten;

public class GyText extends GOperator {
    @Override
    public boolean ausführen(final DatenTerm d, final GrafikDaten gD) {
        d.zahlen[erg.idx] = gD.yzurück(gD.texty - gD.fontMetrics.getAscent());
        return true;
    }
}
