/*
 * Divides two decimal integer strings as BigInteger, truncating toward zero. When gD.modulI is
 * set, it also reduces the quotient modulo that value, so "-7" and "2" give "-3", or "2" with
 * modulus 5.
 */
package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

import java.math.BigInteger;

public class DurchString implements Operator
{

	private final Ergebnis	erg;
	private final Ergebnis	arg1;
	private final Ergebnis	arg2;

	public DurchString(Ergebnis erg, Ergebnis arg1, Ergebnis arg2)
	{
		this.erg = erg;
		this.arg1 = arg1;
		this.arg2 = arg2;
	}

	@Override
	public boolean ausführen(DatenTerm d, GrafikDaten gD)
	{
		try {
			BigInteger x = new BigInteger(d.strings[arg1.idx]);
			BigInteger y = new BigInteger(d.strings[arg2.idx]);
			if (gD != null && gD.modulI != null)
				d.strings[erg.idx] = x.divide(y).mod(gD.modulI).toString();
			else
				d.strings[erg.idx] = x.divide(y).toString();
			return true;
		} catch (final NumberFormatException | ArithmeticException e) {
			d.strings[erg.idx] = "Fehler";
			return true;
		}
	}

}
