package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

/**
 * bildet den Winkel am Punkt a von der Strecke a b bis zur Strecke a c, gegen den Uhrzeigersinn.
 */
public class Winkel implements Operator {
	private final Ergebnis erg;
	private final Ergebnis arg1, arg2, arg3;
	private boolean alt;

	public Winkel(Ergebnis erg, Ergebnis arg1, Ergebnis arg2, Ergebnis arg3) {
		this.erg = erg;
		this.arg1 = arg1;
		this.arg2 = arg2;
		this.arg3 = arg3;
	}

	@Override
	public boolean ausführen(DatenTerm d, GrafikDaten gD) {
		double aTemp = Math.atan2(d.zahlen[arg3.idx + 1] - d.zahlen[arg1.idx + 1], d.zahlen[arg3.idx] - d.zahlen[arg1.idx]);
		double bTemp = Math.atan2(d.zahlen[arg2.idx + 1] - d.zahlen[arg1.idx + 1], d.zahlen[arg2.idx] - d.zahlen[arg1.idx]);
		if (aTemp < bTemp)
			aTemp += 2 * Math.PI;
		d.zahlen[erg.idx] = aTemp - bTemp;
		return true;
	}
}
