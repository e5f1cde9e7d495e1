package befehle;

import compiler.QuelltextUndObjekte;

import grafik.GrafikDaten;

import java.util.ArrayList;

public class VideoVermessen extends Befehl {

	public static boolean get(QuelltextUndObjekte qo, ArrayList<Befehl> befehle) {
		return false;
	}

	@Override
	public void ausführen(GrafikDaten gD) {}
}
