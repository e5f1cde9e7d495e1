/*
 * Stores the argument rounded to the nearest whole number and returns whether it equals the
 * previous call's value.
 */
package operatoren.mathoperatoren;

import static java.lang.Math.round;

import compiler.DatenTerm;

import grafik.GrafikDaten;

public class FRunden extends MathFunktion {
    private double alt;

    @Override
    public boolean ausführen(final DatenTerm d, final GrafikDaten gD) {
        final double neu = (d.zahlen[ergIdx] = round(d.zahlen[argumentIdx]));
        // alt starts at 0, so 2.4 followed by 2.6 gives 2 and then 3, and both calls return false.
        final boolean ret = neu == alt;
        alt = neu;
        return ret;
    }
}
