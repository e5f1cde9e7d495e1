/*
 * Divides every element of arg1 by the scalar in arg2 and optionally reduces each quotient modulo
 * gD.modulD. It reports whether the denominator is still on the same side of zero as in the
 * previous call.
 */
package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

public class Durch implements Operator
{

	private final Ergebnis	erg;
	private final Ergebnis	arg1;
	private final Ergebnis	arg2;
	/**
	 * Starts false, so a first call with a positive denominator returns false; zero and negative
	 * both count as not greater than zero.
	 */
	private boolean			altNennerGrößerNull;

	public Durch(Ergebnis erg, Ergebnis arg1, Ergebnis arg2)
	{
		this.erg = erg;
		this.arg1 = arg1;
		this.arg2 = arg2;
	}

	@Override
	public boolean ausführen(DatenTerm d, GrafikDaten gD)
	{
		boolean neuNennerGrößerNull = d.zahlen[arg2.idx] > 0;
		boolean ret = (neuNennerGrößerNull == altNennerGrößerNull);
		altNennerGrößerNull = neuNennerGrößerNull;
		for (int n = arg1.zeilen * arg1.spalten - 1; n >= 0; n--)
			d.zahlen[erg.idx + n] = d.zahlen[arg1.idx + n] / d.zahlen[arg2.idx];
		// Java's % on doubles keeps the sign of the dividend, so -7 % 3 gives -1. A zero
		// denominator leaves Infinity or NaN in place.
		if (gD != null && !Double.isNaN(gD.modulD))
			for (int n = arg1.zeilen * arg1.spalten - 1; n >= 0; n--)
				d.zahlen[erg.idx + n] %= gD.modulD;
		return ret;
	}

}
