/*
 * Writes the hyperbolic cosine of the argument into the result slot; large arguments overflow to
 * Infinity.
 */
package operatoren.mathoperatoren;

import static java.lang.Math.cosh;

import compiler.DatenTerm;

import grafik.GrafikDaten;

public class FCosh extends MathFunktion {
    @Override
    public boolean ausführen(final DatenTerm d, final GrafikDaten gD) {
        d.zahlen[ergIdx] = cosh(d.zahlen[argumentIdx]);
        return true;
    }
}
