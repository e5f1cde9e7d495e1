/*
 * Writes the absolute value of the argument slot's number into the result slot and always returns
 * true.
 */
package operatoren.mathoperatoren;

import static java.lang.Math.abs;

import compiler.DatenTerm;

import grafik.GrafikDaten;

public class FAbs extends MathFunktion {
    @Override
    public boolean ausführen(final DatenTerm d, final GrafikDaten gD) {
        d.zahlen[ergIdx] = abs(d.zahlen[argumentIdx]);
        return true;
    }
}
