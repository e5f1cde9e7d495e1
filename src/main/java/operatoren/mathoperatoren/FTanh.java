/*
 * Writes the hyperbolic tangent of the argument, which lies within [-1, 1], into the result slot.
 */
package operatoren.mathoperatoren;

import static java.lang.Math.tanh;

import compiler.DatenTerm;

import grafik.GrafikDaten;

public class FTanh extends MathFunktion {
    @Override
    public boolean ausführen(final DatenTerm d, final GrafikDaten gD) {
        d.zahlen[ergIdx] = tanh(d.zahlen[argumentIdx]);
        return true;
    }
}
