/*
 * A command that, when executed, passes the given GrafikDaten to its stored Term's
 * berechnenObjekte.
 */
package befehle;

import compiler.Term;

import grafik.GrafikDaten;

public class BerechnenObjekte extends Befehl {
	
	Term t;
	public BerechnenObjekte(Term t) {
		this.t = t;
	}
	
	@Override
	public void ausführen(GrafikDaten gD) {
		t.berechnenObjekte(gD);
	}
}
