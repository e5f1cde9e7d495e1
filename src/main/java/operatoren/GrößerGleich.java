/*
 * Writes 1 when the first number is greater than or equal to the second, else 0, so 3 and 3 give
 * 1.
 */
package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

public class GrößerGleich implements Operator
{

	private final Ergebnis	erg;
	private final Ergebnis	arg1;
	private final Ergebnis	arg2;
	/**
	 * Holds the last outcome; a changed comparison result makes the call return false.
	 */
	private boolean			alt;

	public GrößerGleich(Ergebnis erg, Ergebnis arg1, Ergebnis arg2)
	{
		this.erg = erg;
		this.arg1 = arg1;
		this.arg2 = arg2;
	}

	@Override
	public boolean ausführen(DatenTerm d, GrafikDaten gD)
	{
		final boolean neu = d.zahlen[arg1.idx] >= d.zahlen[arg2.idx];
		d.zahlen[erg.idx] = neu ? 1 : 0;
		final boolean ret = neu == alt;
		alt = neu;
		return ret;
	}

}
