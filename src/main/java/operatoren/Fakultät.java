/*
 * Takes the factorial of a number as exp(Gamma.logGamma(x + 1)) rather than a product loop, so
 * non-integer x is accepted; it always returns true.
 */
package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

import math.Gamma;

public class Fakultät implements Operator
{
	private final Ergebnis	erg;
	private final Ergebnis	arg1;

	public Fakultät(Ergebnis erg, Ergebnis arg1)
	{
		this.erg = erg;
		this.arg1 = arg1;
	}

	@Override
	public boolean ausführen(DatenTerm d, GrafikDaten gD)
	{
		d.zahlen[erg.idx] = Math.exp(Gamma.logGamma(d.zahlen[arg1.idx] + 1));
		return true;
	}

}
