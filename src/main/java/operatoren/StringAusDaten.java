/*
 * Looks up a string by a 1-based position in row 0 of a string table and writes it to the result's
 * string slot. The table is oo.datenString, or, when an index term exists, the table of the entry
 * in oo.indizes whose index equals the rounded index value. An Error raised during that lookup is
 * caught, and what was found up to then is used. When no table is found, or the position is out of
 * range, the result is the empty string.
 */
package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;
import compiler.Index;
import compiler.Objekt;

import grafik.GrafikDaten;

public class StringAusDaten implements Operator {
	private final Ergebnis erg, index, argument;
	private final Objekt oo;

	public StringAusDaten(Ergebnis erg, Objekt oo, Ergebnis index, Ergebnis argument) {
		this.erg = erg;
		this.oo = oo;
		this.index = index;
		this.argument = argument;
	}

	@Override
	public boolean ausführen(DatenTerm d, GrafikDaten gD) {
		String[][] datenString = null;
		try {
			if(index != null) {
				int n = (int)Math.round(d.zahlen[index.idx]);
				if(n >= 0) {
					for(Index i : oo.indizes) {
						if(i.index == n) {
							datenString = i.datenString;
							break;
						}
					}
				}
			}
			else {
				datenString = oo.datenString;
			}
		}
		catch(Error e) {
		}
		// Position 1 maps to column 0.
		int n = (int)Math.round(d.zahlen[argument.idx]) - 1;
		if(datenString!=null && n >= 0 && n < datenString[0].length) {
			d.strings[erg.idx] = datenString[0][n];
		}
		else {
			d.strings[erg.idx] = "";
		}
		return true;
	}
}
