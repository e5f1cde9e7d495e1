package befehle;

import compiler.QuelltextUndObjekte;

import grafik.GrafikDaten;

import java.util.ArrayList;

public class PushPop extends Befehl {

	public static boolean get(QuelltextUndObjekte qo, ArrayList<Befehl> befehle) {
		return false;
	}

	@Override
	public void ausführen(GrafikDaten gD) {}

	public static class Push extends Befehl {

		public Push() {}

		@Override
		public void ausführen(GrafikDaten gD) {}
	}

	public static class Pop extends Befehl {

		public Pop(QuelltextUndObjekte qo) {}

		@Override
		public void ausführen(GrafikDaten gD) {}
	}
}
