/*
 * Writes 1 into the result slot when the two strings compare equal under the German collator, and
 * 0 otherwise.
 */
package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

import java.text.Collator;
import java.util.Locale;

public class GleichString implements Operator
{
	public static final Collator	collator	= Collator.getInstance(Locale.GERMAN);
	static {
		// At SECONDARY strength case differences are ignored but accents are not: "abc" equals
		// "ABC", while "a" differs from "ä".
		collator.setStrength(Collator.SECONDARY);
	}

	private final Ergebnis			erg;
	private final Ergebnis			arg1;
	private final Ergebnis			arg2;

	public GleichString(Ergebnis erg, Ergebnis arg1, Ergebnis arg2)
	{
		this.erg = erg;
		this.arg1 = arg1;
		this.arg2 = arg2;
	}

	@Override
	public boolean ausführen(DatenTerm d, GrafikDaten gD)
	{
		d.zahlen[erg.idx] = collator.compare(d.strings[arg1.idx], d.strings[arg2.idx]) == 0 ? 1 : 0;
		return true;
	}

}
