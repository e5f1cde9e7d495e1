package befehle;

import compiler.QuelltextUndObjekte;

import grafik.GrafikDaten;

import java.util.ArrayList;

public class Notebook extends Befehl {

	public static boolean get(QuelltextUndObjekte qo, ArrayList<Befehl> befehle) {
		return false;
	}

	@Override
	public void ausführen(GrafikDaten gD) {}

	public static class Leerzeichen extends BefehlText {

		public Leerzeichen(int n) { berechneGröße = new Notebook(); }

		@Override
		public void ausführen(GrafikDaten gD) {}
	}

	public static class SetTab extends BefehlText {

		public SetTab() { berechneGröße = new Notebook(); }

		@Override
		public void ausführen(GrafikDaten gD) {}
	}

	public static class NLTab extends BefehlText {

		public NLTab() { berechneGröße = new Notebook(); }

		@Override
		public void ausführen(GrafikDaten gD) {}
	}

	public static class Farbe extends Befehl {

		@Override
		public void ausführen(GrafikDaten gD) {}
	}
}
