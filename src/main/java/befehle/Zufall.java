/*
 * Parses "Zufall = Startwert" and at run time replaces the random generator with one seeded from
 * that value, so the same seed gives the same random values afterwards.
 */
package befehle;

import compiler.QuelltextUndObjekte;
import compiler.Term;

import editor.SyntaxHighlighting;

import grafik.GrafikDaten;

import java.util.ArrayList;
import java.util.Random;

/**
 * Befehl "Zufall = Startwert"
 */
public class Zufall extends Befehl {
	private Term startwert;

	@Override
	public void ausführen(GrafikDaten gD) {
		// The value is truncated to long, e.g. 3.9 seeds with 3.
		gD.random = new Random((long) startwert.berechnenAlles(gD));
	}

	public static boolean get(QuelltextUndObjekte qo, ArrayList<Befehl> befehle) throws SyntaxFehler {
		int i0 = qo.getIndex();
		if (!qo.get0IF("Zufall", SyntaxHighlighting.Befehl))
			return false;
		// Without "=", the line is treated as text.
		if (!qo.get("=")) {
			// z.B. Textzeile "zufall 6"
			qo.syntaxHighlighting(i0, qo.getIndex(), 0);
			qo.setIndex(i0);
			return false;
		}
		Zufall b = new Zufall();
		if ((b.startwert = qo.getKonstante1()) == null || !qo.zeilenende())
			throw new SyntaxFehler();
		befehle.add(b);
		return true;
	}
}
