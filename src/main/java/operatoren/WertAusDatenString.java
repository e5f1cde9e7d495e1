/*
 * Same table and position lookup as the numeric variant, but for the string table: it writes row 0
 * of the chosen column into one string slot, or "" when nothing matches. It returns false when the
 * table index or position differs from the previous call.
 */
package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;
import compiler.Index;
import compiler.Objekt;

import grafik.GrafikDaten;

public class WertAusDatenString extends Argument {
	private final Objekt oo;
	private final Ergebnis index;
	private final Ergebnis erg;
	private int nAlt, indexAlt;

	public WertAusDatenString(Ergebnis erg, Objekt oo, Ergebnis index) {
		this.oo = oo;
		this.index = index;
		this.erg = erg;
	}

	@Override
	public int länge(DatenTerm d) {
		try {
			if (index != null) {
				int n = (int) Math.round(d.zahlen[index.idx]);
				if (n >= 0) {
					for (Index i : oo.indizes)
						if (i.index == n)
							return i.datenString[0].length;
				}
				return 0;
			} else {
				return oo.datenString[0].length;
			}
		} catch (Error e) {
			return 0;
		}
	}

	@Override
	public boolean ausführen(DatenTerm d, GrafikDaten gD) {
		boolean ret = true;
		String[][] daten = null;
		try {
			if (index != null) {
				int n = (int) Math.round(d.zahlen[index.idx]);
				if (n >= 0) {
					for (Index i : oo.indizes) {
						if (i.index == n) {
							daten = i.datenString;
							// `ret` is overwritten here, so only the newest table choice and the
							// position decide the return value.
							ret = n == indexAlt;
							indexAlt = n;
							break;
						}
					}
				}
			} else {
				daten = oo.datenString;
			}
		} catch (Error e) {
		}
		// The position is 1-based, so an argument of 3 reads column 2.
		int n = (int) Math.round(d.zahlen[argumentIdx]) - 1;
		ret &= n == nAlt;
		nAlt = n;
		if (daten == null || n < 0 || n >= daten[0].length)
			d.strings[erg.idx] = "";
		else
			d.strings[erg.idx] = daten[0][n];
		return ret;
	}
}
