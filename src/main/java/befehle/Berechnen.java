/*
 * A command that, when executed, evaluates its stored Term against the passed GrafikDaten through
 * berechnenAllesNaNErlaubt.
 */
package befehle;

import compiler.Term;

import grafik.GrafikDaten;

public class Berechnen extends Befehl {
	
	Term t;
	public Berechnen(Term t) {
		this.t = t;
	}
	
	@Override
	public void ausführen(GrafikDaten gD) {
		t.berechnenAllesNaNErlaubt(gD);
	}
}
