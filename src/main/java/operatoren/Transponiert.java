/*
 * Writes the transpose of the matrix at arg into erg, both stored row by row with a stride of
 * spalten: element (z, s) of the result is element (s, z) of the argument.
 */
package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

public class Transponiert implements Operator {
	private final Ergebnis erg, arg;

	public Transponiert(Ergebnis erg, Ergebnis arg) {
		this.erg = erg;
		this.arg = arg;
	}
	
	@Override
	public boolean ausführen(DatenTerm d, GrafikDaten gD) {
		for(int z=0; z<erg.zeilen; z++) {
			for(int s=0; s<erg.spalten; s++) {
				d.zahlen[erg.idx+erg.spalten*z+s] = d.zahlen[arg.idx+arg.spalten*s+z];
			}
		}			
		return true;
	}
}
