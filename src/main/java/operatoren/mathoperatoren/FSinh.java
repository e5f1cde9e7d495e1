/*
 * Writes the hyperbolic sine of the argument into the result slot; large arguments overflow to
 * ±Infinity.
 */
package operatoren.mathoperatoren;

import static java.lang.Math.sinh;

import compiler.DatenTerm;

import grafik.GrafikDaten;

public class FSinh extends MathFunktion {
    @Override
    public boolean ausführen(final DatenTerm d, final GrafikDaten gD) {
        d.zahlen[ergIdx] = sinh(d.zahlen[argumentIdx]);
        return true;
    }
}
