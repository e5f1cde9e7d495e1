/*
 * Computes the binomial coefficient of two numeric slots and stores it in the result slot. Each
 * slot is rounded to the nearest int first, so 2.6 becomes 3. The return value tells whether the
 * result matches the one from the previous call.
 */
package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

import math.MathUtils;

public class BinomialKoeffizient implements Operator
{

	private final Ergebnis	erg;
	private final Ergebnis	arg1;
	private final Ergebnis	arg2;
	private double			alt;

	public BinomialKoeffizient(Ergebnis erg, Ergebnis arg1, Ergebnis arg2)
	{
		this.erg = erg;
		this.arg1 = arg1;
		this.arg2 = arg2;
		this.alt = Double.NaN;
	}

	@Override
	public boolean ausführen(DatenTerm d, GrafikDaten gD)
	{
		try {
			d.zahlen[erg.idx] = MathUtils.binomialCoefficientDouble(
					(int) Math.round(d.zahlen[arg1.idx]), (int) Math.round(d.zahlen[arg2.idx]));
		} catch (IllegalArgumentException ex) {
			d.zahlen[erg.idx] = 0;
		}
		// alt starts as NaN, so the first call returns false, as does any call that produces NaN.
		final boolean ret = d.zahlen[erg.idx] == alt;
		alt = d.zahlen[erg.idx];
		return ret;
	}

}
