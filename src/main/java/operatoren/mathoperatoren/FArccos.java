/*
 * Writes the arccosine of the argument into the result slot; arguments outside [-1, 1] give NaN.
 */
package operatoren.mathoperatoren;

import static java.lang.Math.acos;

import compiler.DatenTerm;

import grafik.GrafikDaten;

public class FArccos extends MathFunktion {
    @Override
    public boolean ausführen(final DatenTerm d, final GrafikDaten gD) {
        d.zahlen[ergIdx] = acos(d.zahlen[argumentIdx]);
        return true;
    }
}
