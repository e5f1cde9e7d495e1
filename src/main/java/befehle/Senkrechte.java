package befehle;

import compiler.QuelltextUndObjekte;
import compiler.Term;

import grafik.GrafikDaten;

import java.util.ArrayList;

public class Senkrechte extends Befehl {

	public static boolean get(QuelltextUndObjekte qo, ArrayList<Befehl> befehle) {
		return false;
	}

	@Override
	public void ausführen(GrafikDaten gD) {}

	public static Term getX(QuelltextUndObjekte qo, ArrayList<Befehl> befehle) {
		return null;
	}
}
