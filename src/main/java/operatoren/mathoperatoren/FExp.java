/*
 * Writes e raised to the argument into the result slot; large arguments overflow to Infinity.
 */
package operatoren.mathoperatoren;

import static java.lang.Math.exp;

import compiler.DatenTerm;

import grafik.GrafikDaten;

public class FExp extends MathFunktion {
    @Override
    public boolean ausführen(final DatenTerm d, final GrafikDaten gD) {
        d.zahlen[ergIdx] = exp(d.zahlen[argumentIdx]);
        return true;
    }
}
