/*
 * Integer-divides a BigInteger string by a number, or the number by the string, as stringZuerst
 * selects. The quotient is written as a string, reduced modulo gD.modulI when that is set.
 */
package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

import java.math.BigInteger;

/**
 * Integer Division zwischen String und Zahl.
 */
public class DurchStringZahl implements Operator
{

	private final Ergebnis	erg;
	private final Ergebnis	argString;
	private final Ergebnis	argZahl;
	private final boolean	stringZuerst;

	public DurchStringZahl(Ergebnis erg, Ergebnis argString, Ergebnis argZahl, boolean stringZuerst)
	{
		this.erg = erg;
		this.argString = argString;
		this.argZahl = argZahl;
		this.stringZuerst = stringZuerst;
	}

	@Override
	public boolean ausführen(DatenTerm d, GrafikDaten gD)
	{
		try {
			BigInteger x = new BigInteger(d.strings[argString.idx]);
			final long y0 = (long) d.zahlen[argZahl.idx];
			// The number must be a whole value in long range: 2.5 truncates to 2 and fails this
			// test, and NaN becomes 0 and fails too, so both end in "Fehler".
			if (y0 == d.zahlen[argZahl.idx]) {
				final BigInteger y = new BigInteger(String.valueOf(y0));
				if (gD != null && gD.modulI != null)
					d.strings[erg.idx] = (stringZuerst ? x.divide(y) : y.divide(x)).mod(gD.modulI).toString();
				else
					d.strings[erg.idx] = (stringZuerst ? x.divide(y) : y.divide(x)).toString();
				return true;
			}
		} catch (final NumberFormatException | ArithmeticException e) {}
		d.strings[erg.idx] = "Fehler";
		return true;
	}

}
