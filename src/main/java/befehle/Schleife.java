package befehle;

import compiler.QuelltextUndObjekte;

import grafik.GrafikDaten;

import java.util.ArrayList;

public class Schleife extends Befehl {

	public static ArrayList<Befehl> get(QuelltextUndObjekte qo, ArrayList<Befehl> befehle) {
		return null;
	}

	@Override
	public void ausführen(GrafikDaten gD) {}
}
