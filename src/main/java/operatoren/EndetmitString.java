/*
 * Writes 1 into the result slot when the first string ends with the second, ignoring case, and 0
 * otherwise.
 */
package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

import java.text.Collator;
import java.util.Locale;

public class EndetmitString implements Operator
{
	/**
	 * German collator at SECONDARY strength, which tells accented letters apart but treats upper
	 * and lower case alike.
	 */
	public static final Collator	collator	= Collator.getInstance(Locale.GERMAN);

	static {
		collator.setStrength(Collator.SECONDARY);
	}

	private final Ergebnis			erg;
	private final Ergebnis			arg1;
	private final Ergebnis			arg2;

	public EndetmitString(Ergebnis erg, Ergebnis arg1, Ergebnis arg2)
	{
		this.erg = erg;
		this.arg1 = arg1;
		this.arg2 = arg2;
	}

	@Override
	public boolean ausführen(DatenTerm d, GrafikDaten gD)
	{
		// Both strings are upper-cased with German rules, so "ß" becomes "SS" and "straße" ends
		// with "SSE".
		d.zahlen[erg.idx] = d.strings[arg1.idx].toUpperCase(Locale.GERMAN).endsWith(
				d.strings[arg2.idx].toUpperCase(Locale.GERMAN)) ? 1 : 0;
		return true;
	}

}
