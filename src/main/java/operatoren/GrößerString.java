/*
 * Writes 1 only when GleichString.collator places the first string strictly after the second, so
 * equal strings give 0. It keeps no state and always returns true.
 */
package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

public class GrößerString implements Operator
{

	private final Ergebnis	erg;
	private final Ergebnis	arg1;
	private final Ergebnis	arg2;

	public GrößerString(Ergebnis erg, Ergebnis arg1, Ergebnis arg2)
	{
		this.erg = erg;
		this.arg1 = arg1;
		this.arg2 = arg2;
	}

	@Override
	public boolean ausführen(DatenTerm d, GrafikDaten gD)
	{
		d.zahlen[erg.idx] = GleichString.collator.compare(d.strings[arg1.idx], d.strings[arg2.idx]) > 0 ? 1 : 0;
		return true;
	}

}
