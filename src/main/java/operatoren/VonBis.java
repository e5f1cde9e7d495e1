/*
 * Passes arg through while d.zahlen[0] lies in [von, bis]; a null bound is open, and a NaN bound
 * or argument counts as outside. Outside the range, the output is ergalt's value, or 0 when ergalt
 * is null. Returns true exactly when the in-range state is unchanged from the previous call, and
 * the stored state starts as outside.
 */
package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

public class VonBis implements Operator {
	private final Ergebnis ergneu, ergalt, von, bis, arg;
	private boolean altImBereich;

	public VonBis(Ergebnis ergneu, Ergebnis ergalt, Ergebnis von, Ergebnis bis, Ergebnis arg) {
		this.ergneu = ergneu;
		this.ergalt = ergalt;
		this.von = von;
		this.bis = bis;
		this.arg = arg;
	}

	@Override
	public boolean ausführen(DatenTerm d, GrafikDaten gD) {		
		boolean ret;
		if((von != null && !(d.zahlen[von.idx] <= d.zahlen[0])) || (bis != null && !(d.zahlen[bis.idx] >= d.zahlen[0]))) {
			ret = !altImBereich;
			altImBereich = false;
			if(ergalt != null) {
				d.zahlen[ergneu.idx] = d.zahlen[ergalt.idx];
			}
			else {
				d.zahlen[ergneu.idx] = 0;
			}
		}
		else {
			ret = altImBereich;
			altImBereich = true;
			d.zahlen[ergneu.idx] = d.zahlen[arg.idx];
		}
		return ret;
	}
}
