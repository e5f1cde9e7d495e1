package befehle;

import compiler.Objekt;
import compiler.QuelltextUndObjekte;
import compiler.Term;

import grafik.GrafikDaten;

import java.util.ArrayList;

public class Zeichnen extends Befehl {

	public static boolean get(QuelltextUndObjekte qo, ArrayList<Befehl> befehle) {
		return false;
	}

	@Override
	public void ausführen(GrafikDaten gD) {}

	public static class ZeichnenObjektOderPunkt extends Befehl {

		public ZeichnenObjektOderPunkt(Objekt oo, Term termIndex, boolean beweglich) {}

		public ZeichnenObjektOderPunkt(Term wert, boolean b1, boolean b2) {}

		@Override
		public void ausführen(GrafikDaten gD) {}
	}
}
