/*
 * Parses "von a bis b", where either bound may be "..", and at run time sets the drawing range; a
 * ".." bound takes the window's left or right edge.
 */
package befehle;

import compiler.QuelltextUndObjekte;
import compiler.Term;

import editor.SyntaxHighlighting;

import grafik.GrafikDaten;

import java.util.ArrayList;

/**
 * Befehl "von a bis b": Zeichenbereich für Funktionen, Kurven und Flächen; ".." = Fensterrand
 */
public class VonBis extends Befehl {
	private Term von, bis;

	@Override
	public void ausführen(GrafikDaten gD) {
		gD.von = von != null ? von.berechnenAlles(gD) : gD.bLinks;
		gD.bis = bis != null ? bis.berechnenAlles(gD) : gD.bRechts;
	}

	public static boolean get(QuelltextUndObjekte qo, ArrayList<Befehl> befehle) throws SyntaxFehler {
		int i0 = qo.getIndex();
		if (!qo.get0IF("von", SyntaxHighlighting.Befehl))
			return false;
		VonBis b = new VonBis();
		// Neither ".." nor a constant after "von": the line is not this command and is restored
		// for other parsers.
		if (!qo.get("..") && (b.von = qo.getKonstante1()) == null) {
			qo.syntaxHighlighting(i0, qo.getIndex(), 0);
			qo.setIndex(i0);
			return false;
		}
		// Once the first bound is read, a missing "bis", a bad second bound or extra text is an
		// error.
		if (!qo.getIF("bis", SyntaxHighlighting.Befehl) || !qo.get("..") && (b.bis = qo.getKonstante1()) == null || !qo.zeilenende())
			throw new SyntaxFehler();
		befehle.add(b);
		return true;
	}
}
