/*
 * Copies two rows of the projection matrix, three values each, into six consecutive number slots
 * starting at the result index.
 */
package operatoren.grafikoperatoren;

import static java.lang.System.arraycopy;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

import operatoren.Operator;

public class GProjektionsmatrix implements Operator {
    private final Ergebnis erg;

    public GProjektionsmatrix(final Ergebnis erg) {
        this.erg = erg;
    }

    @Override
    public boolean ausführen(final DatenTerm d, final GrafikDaten gD) {
        for (int z = 0; z < 2; z++) {
            // Row z starts at erg.idx + 3z, so with index 10 the rows fill slots 10–12 and 13–15.
            arraycopy(gD.projektionsmatrix[z], 0, d.zahlen, erg.idx + 3 * z, 3);
        }
        return true;
    }
}
