/*
 * Computes the sample variance over the non-NaN rows, using the count and sum left by
 * `anzahlUndSumme`.
 */
package operatoren.datensatzoperatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;
import compiler.Term;

import grafik.GrafikDaten;

public class Varianz extends Erwartungswert {

	public Varianz(Ergebnis erg, Term arg) {
		super(erg, arg);
	}

	/**
	 * Requires `anzahlUndSumme` to have run and `anzahl > 1`; for values 2, 4, 6 the mean is 4 and
	 * the result is 8/2 = 4.
	 */
	protected double varianz(GrafikDaten gD) {
		double erwartungswert = summe / anzahl;
		double abweichung2 = 0;
		for (int k = 1; k <= länge; k++) {
			double x = arg.berechnenVariablenNaNErlaubt(gD, k);
			if (!Double.isNaN(x)) {
				abweichung2 += (x - erwartungswert) * (x - erwartungswert);
			}
		}
		return abweichung2 / (anzahl - 1);
	}

	@Override
	public boolean ausführen(DatenTerm d, GrafikDaten gD) {
		anzahlUndSumme(gD);
		d.zahlen[erg.idx] = anzahl > 1 ? varianz(gD) : Double.NaN;
		return true;
	}
}
