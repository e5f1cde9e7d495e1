/*
 * Generates a probable prime with roughly the requested number of decimal digits, using the
 * graphics data's random source, and stores it as a decimal string; ausführen returns false.
 */
package operatoren.mathoperatoren;

import static java.lang.Math.log10;
import static java.lang.Math.round;
import static java.math.BigInteger.probablePrime;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

import java.math.BigInteger;

import operatoren.Operator;

public class GrossePrimzahl implements Operator {
    private final static double log2_10 = log10(2);
    private final Ergebnis erg, arg1;

    public GrossePrimzahl(final Ergebnis erg, final Ergebnis arg1) {
        this.erg = erg;
        this.arg1 = arg1;
    }

    @Override
    public boolean ausführen(final DatenTerm d, final GrafikDaten gD) {
        // Anzahl Dezimalstellen in Bitlänge umrechnen
        final double n10 = arg1 != null ? new BigInteger(d.strings[arg1.idx]).doubleValue() : 3;
        // The digit count, parsed from a string as a BigInteger or defaulting to 3, is divided by
        // log10(2): 3 / 0.30103 ≈ 9.97 rounds to 10 bits. Below 2 bits, probablePrime throws.
        d.strings[erg.idx] = probablePrime((int) round(n10 / log2_10), gD.random).toString();
        return false;
    }
}
