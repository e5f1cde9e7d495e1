/*
 * Stores the largest `länge` among the argument's `Argument` entries, so data sets of different
 * lengths give the longest; with no entries the result is 0.
 */
package operatoren.datensatzoperatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

import operatoren.Argument;
import operatoren.Operator;

public class Anzahl implements Operator {
	private final Ergebnis erg;
	private final Ergebnis arg;

	public Anzahl(Ergebnis erg, Ergebnis arg) {
		this.erg = erg;
		this.arg = arg;
	}

	@Override
	public boolean ausführen(DatenTerm d, GrafikDaten gD) {
		int länge = 0;
		for (Argument wad : arg.argumente) {
			länge = Math.max(länge, wad.länge(d));
		}
		d.zahlen[erg.idx] = länge;
		return true;
	}
}
