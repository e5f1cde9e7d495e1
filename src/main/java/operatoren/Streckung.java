/*
 * Computes a central dilation: each point of arg1 is moved to (1-k)·Z + k·P, where the factor k is
 * the first value of arg2 and the centre Z is read from arg3. The first row holds x and the second
 * row y, offset by spalten. If arg1.objekt is nonzero, only column 0 is processed; otherwise every
 * column is. Example: centre (1,1), point (3,1) and k = 2 give (5,1).
 */
package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

public class Streckung implements Operator {
	private final Ergebnis erg, arg1, arg2, arg3;
	
	public Streckung(Ergebnis erg, Ergebnis arg1, Ergebnis arg2, Ergebnis arg3) {
		this.erg = erg;
		this.arg1 = arg1;
		this.arg2 = arg2;
		this.arg3 = arg3;
	}
	
	@Override
	public boolean ausführen(DatenTerm dt, GrafikDaten gD) {
		double k = dt.zahlen[arg2.idx];
		for(int s = arg1.objekt != 0 ? 0 : arg1.spalten-1; s >= 0; s--) {
			dt.zahlen[erg.idx+s] = (1-k) * dt.zahlen[arg3.idx] + k * dt.zahlen[arg1.idx+s];
			dt.zahlen[erg.idx+erg.spalten+s] = (1-k) * dt.zahlen[arg3.idx+1] + k * dt.zahlen[arg1.idx+arg1.spalten+s]; 
		}
		return true;
	}
}
