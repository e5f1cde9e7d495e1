/*
 * Sets the number of decimal places, and optionally the number of digits, used at run time,
 * together with the rounding tolerance that follows from them.
 */
package befehle;

import compiler.QuelltextUndObjekte;
import compiler.Term;

import editor.SyntaxHighlighting;

import grafik.GrafikDaten;

import java.util.ArrayList;

public class Dezimalstellen extends Befehl {
	
	/**
	 * Matches a complete `Dezimalstellen = d` or `Dezimalstellen = d; s` line with digits only, an
	 * optional `#` comment and a line break.
	 */
	public static final String pattern = "[ \\t]*Dezimalstellen[ \\t]*=[ \\t]*\\d+([ \\t]*;[ \\t]*\\d+)?[ \\t]*(#[^\\r\\n]*)?\\r?\\n";
	
	Term tStellen, tDezimalstellen;
	boolean kommaFest;
	
	public void ausführen(GrafikDaten gD) {
		// The assignment stores the fixed-point flag in `gD` and picks the branch. In fixed mode
		// an `Error` keeps the old value; otherwise both values are at least 1.
		if (gD.kommaFest = kommaFest)
			try {
				gD.dezimalstellen = (int) Math.round(tDezimalstellen.berechnenAlles(gD));
			} catch (Error ignored) {}
		else {
			gD.dezimalstellen = Math.max(tDezimalstellen.berechnenAllesUInt(gD), 1);
			if (tStellen != null)
				gD.stellen = Math.max(tStellen.berechnenAllesUInt(gD), 1);
		}
		// Half of one unit in the last decimal place; for example, 3 places gives 0.0005.
		gD.epsilon = 1/Math.pow(10, gD.dezimalstellen)/2;
	}
	
	public static boolean get(QuelltextUndObjekte qo, ArrayList<Befehl> befehle1) throws SyntaxFehler {
		if (!qo.get0IF("Dezimalstellen", SyntaxHighlighting.Befehl))
			return false;
		Dezimalstellen b = new Dezimalstellen();
		b.kommaFest = qo.get0F("*", SyntaxHighlighting.Zusatz);
		if (!qo.get("="))
			throw new SyntaxFehler();
		b.tDezimalstellen = qo.getKonstante1();
		if (b.tDezimalstellen == null)
			throw new SyntaxFehler();
		// With `*`, no `; digits` part is read.
		if (b.kommaFest || !qo.get(";"))
			b.tStellen = null;
		else {
			b.tStellen = qo.getKonstante1();
			if (b.tStellen == null)
				throw new SyntaxFehler();
		}
		if (!qo.zeilenende())
			throw new SyntaxFehler();
		befehle1.add(b);
		return true;
	}
}
