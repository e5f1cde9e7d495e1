/*
 * Finds the largest non-NaN row value of a term's data set; the `stern` flag decides the starting
 * value.
 */
package operatoren.datensatzoperatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;
import compiler.Term;

import grafik.GrafikDaten;

import operatoren.Operator;

public class Maximum implements Operator {
	private final Ergebnis erg;
	private final Term arg;
	boolean stern;

	public Maximum(Ergebnis erg, Term arg, boolean stern) {
		this.erg = erg;
		this.arg = arg;
		this.stern=stern;
	}

	@Override
	public boolean ausführen(DatenTerm d, GrafikDaten gD) {
		arg.berechnenAllesNaNErlaubt(gD);
		int länge = arg.datensatzlänge();
		// With `stern` the start is 0, so the result is never negative and is 0 for an empty or
		// all-NaN set; without it such sets give NaN.
		double max = stern?0:Double.NaN;
		for (int k = 1; k <= länge; k++) {
			double x = arg.berechnenVariablenNaNErlaubt(gD, k);
			if (!Double.isNaN(x)) {
				if (Double.isNaN(max))
					max = x;
				else
					max = Math.max(x, max);
			}
		}
		d.zahlen[erg.idx] = max;
		return true;
	}
}
