/*
 * Computes the sample correlation of two terms over their data sets. It first sums the rows where
 * both values are numbers, then gets both sample standard deviations with divisor `anzahl-1`, and
 * finally averages the products of the standardized values. Each pass evaluates every row again.
 */
package operatoren.datensatzoperatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;
import compiler.Term;

import grafik.GrafikDaten;

import operatoren.Operator;

public class Korrelation implements Operator {
	Ergebnis erg;
	Term arg1;
	Term arg2;

	public Korrelation(Ergebnis erg, Term arg1, Term arg2) {
		this.erg = erg;
		this.arg1 = arg1;
		this.arg2 = arg2;
	}

	@Override
	public boolean ausführen(DatenTerm d, GrafikDaten gD) {
		arg1.berechnenAllesNaNErlaubt(gD);
		arg2.berechnenAllesNaNErlaubt(gD);
		int länge = arg1.datensatzlänge();
		// Data sets of different length give NaN instead of pairing rows.
		if (länge != arg2.datensatzlänge())
			d.zahlen[erg.idx] = Double.NaN;
		else {
			double summe1 = 0, summe2 = 0;
			int anzahl = 0;
			for (int k = 1; k <= länge; k++) {
				double x1 = arg1.berechnenVariablenNaNErlaubt(gD, k);
				double x2 = arg2.berechnenVariablenNaNErlaubt(gD, k);
				// A row counts only if both values are numbers, so all three passes use the same
				// rows.
				if (!Double.isNaN(x1) && !Double.isNaN(x2)) {
					summe1 += x1;
					summe2 += x2;
					anzahl++;
				}
			}
			// At most one usable pair gives NaN, since the divisor `anzahl-1` would be 0.
			if (anzahl <= 1)
				d.zahlen[erg.idx] = Double.NaN;
			else {
				double erwartungswert1 = summe1 / anzahl;
				double erwartungswert2 = summe2 / anzahl;
				double abweichung21 = 0, abweichung22 = 0;
				for (int k = 1; k <= länge; k++) {
					double x1 = arg1.berechnenVariablenNaNErlaubt(gD, k);
					double x2 = arg2.berechnenVariablenNaNErlaubt(gD, k);
					if (!Double.isNaN(x1) && !Double.isNaN(x2)) {
						abweichung21 += (erwartungswert1 - x1) * (erwartungswert1 - x1);
						abweichung22 += (erwartungswert2 - x2) * (erwartungswert2 - x2);
					}
				}
				double standardabweichung1 = Math.sqrt(abweichung21 / (anzahl - 1));
				double standardabweichung2 = Math.sqrt(abweichung22 / (anzahl - 1));
				double korrelationssumme = 0;
				for (int k = 1; k <= länge; k++) {
					double x1 = arg1.berechnenVariablenNaNErlaubt(gD, k);
					double x2 = arg2.berechnenVariablenNaNErlaubt(gD, k);
					if (!Double.isNaN(x1) && !Double.isNaN(x2)) {
						korrelationssumme += (x1 - erwartungswert1) / standardabweichung1 * (x2 - erwartungswert2) / standardabweichung2;
					}
				}
				// Example: x=(1,2,3), y=(2,4,6) gives means 2 and 4 and deviations 1 and 2; the
				// products sum to 2, and 2/2 = 1. A constant series makes a deviation 0 and the
				// result NaN.
				d.zahlen[erg.idx] = korrelationssumme / (anzahl - 1);
			}
		}
		return true;
	}
}
