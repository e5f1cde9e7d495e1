package befehle;

import compiler.Objekt;
import compiler.QuelltextUndObjekte;
import compiler.Term;

import editor.SyntaxHighlighting;

import grafik.GrafikDaten;

import java.util.ArrayList;

/**
 * Befehl "zeichne" und das Zeichnen von Punkten und Objekten
 */
public class Zeichnen {

	/**
	 * Zeichnet einen Punkt (als Kreuz, 3D projiziert) oder ein Objekt (Gerade, Halbgerade, Strecke, Kreis, Bogen)
	 */
	public static class ZeichnenObjektOderPunkt extends Befehl {
		private final Objekt oo;
		private final Term termIndex;
		private final Term wert;
		private final boolean kreuz;
		private final boolean beweglich;

		/** beweglicher Punkt: der Wert steht im Objekt */
		public ZeichnenObjektOderPunkt(Objekt oo, Term termIndex, boolean beweglich) {
			this.oo = oo;
			this.termIndex = termIndex;
			this.wert = null;
			this.kreuz = true;
			this.beweglich = beweglich;
		}

		/** schon berechneter Wert */
		public ZeichnenObjektOderPunkt(Term wert, boolean kreuz, boolean beweglich) {
			this.oo = null;
			this.termIndex = null;
			this.wert = wert;
			this.kreuz = kreuz;
			this.beweglich = beweglich;
		}

		@Override
		public void ausführen(GrafikDaten gD) {
			// An object-bound term is looked up at run time. If it is missing, nothing is drawn.
			Term t = oo != null ? oo.sucheTerm(termIndex) : wert;
			if (t == null)
				return;
			// ein beweglicher Punkt wird dick gezeichnet wie die Schieberknöpfe
			if (beweglich)
				gD.g.setStroke(gD.schieberStroke);
			if (t.erg.objekt != 0)
				gD.objekt(t);
			else if (t.erg.zeilen == 3) {
				gD.projektion(t.wert(0), t.wert(1), t.wert(2));
				gD.punkt(gD.px, gD.py, kreuz);
			} else
				gD.punkt(t.wert(0), t.wert(1), kreuz);
			if (beweglich)
				gD.g.setStroke(gD.stroke);
		}
	}

	/**
	 * Befehl "zeichne Term Term ...": zeichnet Punkte und Objekte ohne Namen
	 */
	public static boolean get(QuelltextUndObjekte qo, ArrayList<Befehl> befehle) throws SyntaxFehler {
		if (!qo.get0IF("zeichne", SyntaxHighlighting.Befehl))
			return false;
		Term t;
		// Reads terms until none is left. Only points or objects are allowed.
		while ((t = qo.getKonstante()) != null) {
			if (!t.erg.objektOderPunkt())
				throw new SyntaxFehler();
			// Berechnen precedes drawing, so the term is evaluated again on every run.
			befehle.add(new Berechnen(t));
			befehle.add(new ZeichnenObjektOderPunkt(t, true, false));
		}
		if (!qo.zeilenende())
			throw new SyntaxFehler();
		return true;
	}
}
