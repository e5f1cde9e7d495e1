package befehle;

import compiler.Ergebnis;
import compiler.QuelltextUndObjekte;
import compiler.Term;

import editor.SyntaxHighlighting;

import grafik.GrafikDaten;

import java.util.ArrayList;

/**
 * Senkrechte Gerade "x = Wert", allein oder als Wert: "g = x = Wert"
 */
public class Senkrechte extends Befehl {
	private final Term tX;
	private final Term gerade;

	private Senkrechte(Term tX, Term gerade) {
		this.tX = tX;
		this.gerade = gerade;
	}

	/** setzt x der Geraden durch (x;0) mit der Richtung (0;1) */
	@Override
	public void ausführen(GrafikDaten gD) {
		// Only the x of the point changes. The point's y stays 0 and the direction stays (0;1).
		// NaN is stored as it is.
		gerade.zahlen[0] = tX.berechnenAllesNaNErlaubt(gD);
	}

	public static boolean get(QuelltextUndObjekte qo, ArrayList<Befehl> befehle) throws SyntaxFehler {
		Term gerade;
		if ((gerade = getX(qo, befehle)) == null)
			return false;
		if (!qo.zeilenende())
			throw new SyntaxFehler();
		befehle.add(new Zeichnen.ZeichnenObjektOderPunkt(gerade, true, false));
		return true;
	}

	/**
	 * Liest "x = Konstante" und liefert die Gerade als Objekt (Typ Gerade), sonst null.
	 * Das Zeilenende wird nicht gelesen.
	 */
	public static Term getX(QuelltextUndObjekte qo, ArrayList<Befehl> befehle) {
		int i0 = qo.getIndex();
		Term tX;
		if (!qo.get0F("x", SyntaxHighlighting.Befehl) || !qo.get("=", '=') || (tX = qo.getKonstante1()) == null) {
			qo.syntaxHighlighting(i0, qo.getIndex(), 0);
			qo.setIndex(i0);
			return null;
		}
		// The 2x2 values are stored row after row, giving point (0;0) and direction (0;1).
		Term gerade = new Term(2, 2, new double[] { 0, 0, 0, 1 }, Ergebnis.GERADE);
		// Added before the caller's drawing command, so the x is set before the line is drawn.
		befehle.add(new Senkrechte(tX, gerade));
		return gerade;
	}
}
