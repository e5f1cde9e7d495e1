/*
 * Writes the arctangent of the argument, in radians, into the result slot and always returns true.
 */
package operatoren.mathoperatoren;

import static java.lang.Math.atan;

import compiler.DatenTerm;

import grafik.GrafikDaten;

public class FArctan extends MathFunktion {
    @Override
    public boolean ausführen(final DatenTerm d, final GrafikDaten gD) {
        d.zahlen[ergIdx] = atan(d.zahlen[argumentIdx]);
        return true;
    }
}
