/*
 * Writes the sine of the argument, taken in radians, into the result slot and always returns true.
 */
package operatoren.mathoperatoren;

import static java.lang.Math.sin;

import compiler.DatenTerm;

import grafik.GrafikDaten;

public class FSin extends MathFunktion {
    @Override
    public boolean ausführen(final DatenTerm d, final GrafikDaten gD) {
        d.zahlen[ergIdx] = sin(d.zahlen[argumentIdx]);
        return true;
    }
}
