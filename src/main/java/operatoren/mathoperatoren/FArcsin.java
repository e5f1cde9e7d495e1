/*
 * Writes the arcsine of the argument into the result slot; arguments outside [-1, 1] give NaN.
 */
package operatoren.mathoperatoren;

import static java.lang.Math.asin;

import compiler.DatenTerm;

import grafik.GrafikDaten;

public class FArcsin extends MathFunktion {
    @Override
    public boolean ausführen(final DatenTerm d, final GrafikDaten gD) {
        d.zahlen[ergIdx] = asin(d.zahlen[argumentIdx]);
        return true;
    }
}
