/*
 * Evaluates binomial probabilities for a term. p and n come from optional argument slots, and the
 * bounds arg1a and arg1b decide which combination of probability and cumulativeProbability is
 * built. Any MathException stores NaN instead, and the method still returns true.
 */
package operatoren.mathoperatoren;

import static java.lang.Math.round;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

import math.BinomialDistribution;
import math.MathException;

import operatoren.Operator;

public class Binomial implements Operator {
    private final Ergebnis erg, arg1a, arg1b, arg2, arg3;
    private final boolean dichte;

    public Binomial(final Ergebnis erg, final Ergebnis arg1a, final Ergebnis arg1b, final Ergebnis arg2,
            final Ergebnis arg3, final boolean dichte) {
        this.erg = erg;
        this.arg1a = arg1a;
        this.arg1b = arg1b;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.dichte = dichte;
    }

    @Override
    public boolean ausführen(final DatenTerm d, final GrafikDaten gD) {
        // A missing p defaults to 0.5 and a missing n to 1; n is rounded, so 4.6 becomes 5.
        final double p = arg2 != null ? d.zahlen[arg2.idx] : 0.5;
        final int n = arg3 != null ? (int) round(d.zahlen[arg3.idx]) : 1;
        try {
            if (dichte) {
                if (arg1a == null) {
                    // With no bound at all, the whole range is covered, so the result is 1.
                    if (arg1b == null) {
                        d.zahlen[erg.idx] = 1;
                    } else {
                        // With only an upper bound b, the result is the cumulative value at b.
                        d.zahlen[erg.idx] = BinomialDistribution.cumulativeProbability((int) round(d.zahlen[arg1b.idx]), p, n);
                    }
                } else if (arg1a == arg1b) {
                    d.zahlen[erg.idx] = BinomialDistribution.probability((int) round(d.zahlen[arg1a.idx]), p, n);
                } else {
                    if (arg1b == null) {
                        // With only a lower bound a, the result is one minus the cumulative value
                        // at a − 1.
                        d.zahlen[erg.idx] = 1 - BinomialDistribution
                                .cumulativeProbability((int) round(d.zahlen[arg1a.idx]) - 1, p, n);
                    } else {
                        // With both bounds, the cumulative value at a − 1 is subtracted from the
                        // one at b; a = 2 and b = 4 keep the mass on 2, 3 and 4.
                        d.zahlen[erg.idx] = BinomialDistribution.cumulativeProbability((int) round(d.zahlen[arg1b.idx]), p, n)
                                - BinomialDistribution.cumulativeProbability((int) round(d.zahlen[arg1a.idx]) - 1, p, n);
                    }
                }
            } else {
                // Without dichte, only arg1a is read, as the upper limit of the cumulative value.
                d.zahlen[erg.idx] = BinomialDistribution.cumulativeProbability((int) round(d.zahlen[arg1a.idx]), p, n);
            }
        } catch (final MathException e) {
            d.zahlen[erg.idx] = Double.NaN;
        }
        return true;
    }
}
