/*
 * Writes 1 when the two argument values differ and 0 otherwise; NaN counts as different, even from
 * itself. Returns whether the result matches the previous call's result, and alt starts as false.
 */
package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

public class UnGleich implements Operator {
	private final Ergebnis erg, arg1, arg2;
	private boolean alt;
	
	public UnGleich(Ergebnis erg, Ergebnis arg1, Ergebnis arg2) {
		this.erg = erg;
		this.arg1 = arg1;
		this.arg2 = arg2;
	}
	
	@Override
	public boolean ausführen(DatenTerm d, GrafikDaten gD) {		
		boolean neu = d.zahlen[arg1.idx] != d.zahlen[arg2.idx];
		d.zahlen[erg.idx] = neu ? 1 : 0;
		boolean ret = neu == alt;
		alt = neu;
		return ret;
	}
}
