/*
 * Tests whether the first string starts with the second, ignoring case, and stores 1 or 0 as a
 * number.
 */
package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

import java.text.Collator;
import java.util.Locale;

public class BeginntmitString implements Operator{
	public static final Collator collator = Collator.getInstance(Locale.GERMAN);
	static {
		collator.setStrength(Collator.SECONDARY); // für case insensitive Vergleiche
	}
    private final Ergebnis erg;
    private final Ergebnis arg1;
    private final Ergebnis arg2;
    public BeginntmitString(Ergebnis e,Ergebnis a1,Ergebnis a2){
        erg=e;
        arg1=a1;
        arg2=a2;
    }
    public boolean ausführen(DatenTerm d, GrafikDaten gD){
        // Both strings are upper-cased with German rules, so "straße" becomes "STRASSE" and
        // matches the prefix "stras". An empty second string always yields 1.
        d.zahlen[erg.idx] = d.strings[arg1.idx].toUpperCase(Locale.GERMAN).startsWith(d.strings[arg2.idx].toUpperCase(Locale.GERMAN))?1:0;
        return true;
    }

}
