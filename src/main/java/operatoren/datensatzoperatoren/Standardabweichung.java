/*
 * Writes the square root of the sample variance computed by `Varianz`.
 */
package operatoren.datensatzoperatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;
import compiler.Term;

import grafik.GrafikDaten;

public class Standardabweichung extends Varianz {

	public Standardabweichung(Ergebnis erg, Term arg) {
		super(erg, arg);
	}

	@Override
	public boolean ausführen(DatenTerm d, GrafikDaten gD) {
		anzahlUndSumme(gD);
		// Fewer than two numeric rows give NaN.
		d.zahlen[erg.idx] = anzahl > 1 ? Math.sqrt(varianz(gD)) : Double.NaN;
		return true;
	}
}
