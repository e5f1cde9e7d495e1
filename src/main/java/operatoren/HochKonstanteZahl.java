/*
 * Raises the value in arg1 to the exponent fixed at construction. When graphic data carry a
 * modulus, the result is reduced modulo it.
 */
package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

/**
 * Potenzfunktion 'a^b' mit: b = bekannte reelle Zahl.
 */
public class HochKonstanteZahl implements Operator
{

	private final Ergebnis	erg;
	private final Ergebnis	arg1;
	private final double	exp;

	public HochKonstanteZahl(Ergebnis erg, Ergebnis arg1, double exp)
	{
		this.erg = erg;
		this.arg1 = arg1;
		this.exp = exp;
	}

	@Override
	public boolean ausführen(DatenTerm d, GrafikDaten gD)
	{
		d.zahlen[erg.idx] = Math.pow(d.zahlen[arg1.idx], exp);
		// A NaN modulus or absent graphic data leaves the power unreduced.
		if (gD != null && !Double.isNaN(gD.modulD))
			d.zahlen[erg.idx] %= gD.modulD;
		return true;
	}

}
