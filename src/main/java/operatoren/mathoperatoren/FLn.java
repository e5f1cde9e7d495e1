/*
 * Writes the natural logarithm of the argument into the result slot; zero gives -Infinity and
 * negatives give NaN.
 */
package operatoren.mathoperatoren;

import static java.lang.Math.log;

import compiler.DatenTerm;

import grafik.GrafikDaten;

public class FLn extends MathFunktion {
    @Override
    public boolean ausführen(final DatenTerm d, final GrafikDaten gD) {
        d.zahlen[ergIdx] = log(d.zahlen[argumentIdx]);
        return true;
    }
}
