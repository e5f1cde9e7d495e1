/*
 * Copies one column of a numeric data table into the result slots `erg.idx` …
 * `erg.idx+erg.zeilen-1`, one value per row. The column is picked by the 1-based value in the
 * argument slot, and the table is either fixed or chosen by a rounded index value. When ND is not
 * 0 it writes a weighted sum of ND+1 columns spaced two apart around that position instead.
 * `länge` reports the column count of the table that `ausführen` would pick; `indexAlt` and `nAlt`
 * remember the last choice, so `ret` is false if it changed.
 */
package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;
import compiler.Index;
import compiler.Objekt;

import grafik.GrafikDaten;

public class WertAusDaten extends Argument {
	private final Objekt oo;
	private final Ergebnis index;
	private final Ergebnis erg;
	private final int ND;
	private int nAlt, indexAlt;

	public WertAusDaten(Ergebnis erg, Objekt oo, Ergebnis index, int ND) {
		this.oo = oo;
		this.index = index;
		this.erg = erg;
		this.ND = ND;
	}

	@Override
	public int länge(DatenTerm d) {
		try {
			if (index != null) {
				// The index value is rounded, e.g. 2.6 becomes 3, and must equal some
				// `Index.index` exactly; a negative or unmatched value yields length 0.
				int n = (int) Math.round(d.zahlen[index.idx]);
				if (n >= 0) {
					for (Index i : oo.indizes)
						if (i.index == n)
							return i.daten[0].length;
				}
				return 0;
			} else {
				return oo.daten[0].length;
			}
		} catch (Throwable e) {
			return 0;
		}
	}

	@Override
	public boolean ausführen(DatenTerm d, GrafikDaten gD) {
		boolean ret = true;
		double[][] daten = null;
		try {
			if (index != null) {
				int n = (int) Math.round(d.zahlen[index.idx]);
				if (n >= 0) {
					for (Index i : oo.indizes) {
						if (i.index == n) {
							daten = i.daten;
							ret = n == indexAlt;
							indexAlt = n;
							break;
						}
					}
				}
			} else {
				daten = oo.daten;
			}
		} catch (Error e) {
		}
		// The argument is 1-based: a value of 1.0 selects column 0.
		int n = (int) Math.round(d.zahlen[argumentIdx]) - 1;
		ret &= n == nAlt;
		nAlt = n;
		// No matching table or a position outside the columns fills every result row with NaN.
		if (daten == null || n < 0 || n >= daten[0].length) {
			for (int k = 0; k < erg.zeilen; k++)
				d.zahlen[erg.idx + k] = Double.NaN;
			return true;
		}

		if (ND == 0) {
			for (int k = 0; k < erg.zeilen; k++) {
				d.zahlen[erg.idx + k] = daten[k][n];
			}
			return true;
		}

		for (int k = 0; k < erg.zeilen; k++)
			d.zahlen[erg.idx + k] = 0;

		for (int i = 0; i <= ND; i++) {
			// For ND=2 and n=5, i=0,1,2 read columns 7, 5, 3, weighted by
			// `Differential.koeffizient(2,i)`.
			int ni = n + ND - 2 * i;
			if (ni >= 0 && ni < daten[0].length) {
				double koeffizient = Differential.koeffizient(ND, i);
				for (int k = 0; k < erg.zeilen; k++) {
					d.zahlen[erg.idx + k] += koeffizient * daten[k][ni];
				}
			} else {
				// One neighbour outside the table makes the whole result NaN, not a partial sum.
				for (int k = 0; k < erg.zeilen; k++)
					d.zahlen[erg.idx + k] = Double.NaN;
				return true;
			}
		}
		return ret;
	}
}
