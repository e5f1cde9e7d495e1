/*
 * Computes the mean of a term over all rows of its data set, skipping NaN rows, and gives NaN when
 * every row is NaN or there are none.
 */
package operatoren.datensatzoperatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;
import compiler.Term;

import grafik.GrafikDaten;

import operatoren.Operator;

public class Erwartungswert implements Operator {
	final Ergebnis erg;
	final Term arg;

	/**
	 * `summe`, `anzahl` and `länge` are filled by `anzahlUndSumme` and reused by subclasses
	 * afterwards.
	 */
	protected double summe;
	protected int anzahl, länge;

	public Erwartungswert(Ergebnis erg, Term arg) {
		this.erg = erg;
		this.arg = arg;
	}

	protected void anzahlUndSumme(GrafikDaten gD) {
		// The whole term is evaluated first; `länge` and the per-row values (rows 1 to `länge`)
		// are read only after it.
		arg.berechnenAllesNaNErlaubt(gD);
		länge = arg.datensatzlänge();
		summe = 0;
		anzahl = 0;
		for (int k = 1; k <= länge; k++) {
			double x = arg.berechnenVariablenNaNErlaubt(gD, k);
			if (!Double.isNaN(x)) {
				summe += x;
				anzahl++;
			}
		}
	}

	@Override
	public boolean ausführen(DatenTerm d, GrafikDaten gD) {
		anzahlUndSumme(gD);
		d.zahlen[erg.idx] = anzahl > 0 ? summe / anzahl : Double.NaN;
		return true;
	}
}
