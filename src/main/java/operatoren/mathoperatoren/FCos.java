/*
 * Writes the cosine of the argument, taken in radians, into the result slot and always returns
 * true.
 */
package operatoren.mathoperatoren;

import static java.lang.Math.cos;

import compiler.DatenTerm;

import grafik.GrafikDaten;

public class FCos extends MathFunktion {
    @Override
    public boolean ausführen(final DatenTerm d, final GrafikDaten gD) {
        d.zahlen[ergIdx] = cos(d.zahlen[argumentIdx]);
        return true;
    }
}
