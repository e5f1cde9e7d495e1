/*
 * Stores 1 when the argument is finite and 0 when it is infinite or NaN.
 */
package operatoren.mathoperatoren;

import static java.lang.Double.isInfinite;
import static java.lang.Double.isNaN;

import compiler.DatenTerm;

import grafik.GrafikDaten;

public class FReell extends MathFunktion {
    private boolean alt;

    @Override
    public boolean ausführen(final DatenTerm d, final GrafikDaten gD) {
        final boolean neu = !isInfinite(d.zahlen[argumentIdx]) && !isNaN(d.zahlen[argumentIdx]);
        d.zahlen[ergIdx] = neu ? 1 : 0;
        // Returns whether finiteness matches the previous call; alt starts false, so a first
        // finite argument returns false.
        final boolean ret = neu == alt;
        alt = neu;
        return ret;
    }
}
