/*
 * Writes the tangent of the argument, taken in radians, into the result slot and always returns
 * true.
 */
package operatoren.mathoperatoren;

import static java.lang.Math.tan;

import compiler.DatenTerm;

import grafik.GrafikDaten;

public class FTan extends MathFunktion {
    @Override
    public boolean ausführen(final DatenTerm d, final GrafikDaten gD) {
        d.zahlen[ergIdx] = tan(d.zahlen[argumentIdx]);
        return true;
    }
}
