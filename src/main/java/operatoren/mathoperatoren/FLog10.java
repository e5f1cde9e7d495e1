/*
 * Writes the base-10 logarithm of the argument into the result slot; zero gives -Infinity and
 * negatives give NaN.
 */
package operatoren.mathoperatoren;

import static java.lang.Math.log10;

import compiler.DatenTerm;

import grafik.GrafikDaten;

public class FLog10 extends MathFunktion {
    @Override
    public boolean ausführen(final DatenTerm d, final GrafikDaten gD) {
        d.zahlen[ergIdx] = log10(d.zahlen[argumentIdx]);
        return true;
    }
}
