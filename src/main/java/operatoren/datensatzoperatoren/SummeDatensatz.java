/*
 * Adds up all non-NaN row values of a term's data set.
 */
package operatoren.datensatzoperatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;
import compiler.Term;

import grafik.GrafikDaten;

import operatoren.Operator;

public class SummeDatensatz implements Operator {
	private final Ergebnis erg;
	private final Term arg;

	public SummeDatensatz(Ergebnis erg, Term arg) {
		this.erg = erg;
		this.arg = arg;
	}

	@Override
	public boolean ausführen(DatenTerm d, GrafikDaten gD) {
		arg.berechnenAllesNaNErlaubt(gD);
		int länge = arg.datensatzlänge();
		// An empty or all-NaN data set gives 0, not NaN, because NaN rows are skipped rather than
		// propagated.
		double s = 0;
		for (int k = 1; k <= länge; k++) {
			double x = arg.berechnenVariablenNaNErlaubt(gD, k);
			if (!Double.isNaN(x)) {
				s += x;
			}
		}
		d.zahlen[erg.idx] = s;
		return true;
	}
}
