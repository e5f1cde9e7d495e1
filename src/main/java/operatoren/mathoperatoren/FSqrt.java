/*
 * Writes the square root of the argument into the result slot; negative arguments give NaN.
 */
package operatoren.mathoperatoren;

import static java.lang.Math.sqrt;

import compiler.DatenTerm;

import grafik.GrafikDaten;

public class FSqrt extends MathFunktion {
    @Override
    public boolean ausführen(final DatenTerm d, final GrafikDaten gD) {
        d.zahlen[ergIdx] = sqrt(d.zahlen[argumentIdx]);
        return true;
    }
}
