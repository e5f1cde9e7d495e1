/*
 * Parses "Schleife k = von .. bis [; Schritt]"; at run time it runs its body commands once for
 * each value of the loop variable. get returns the empty body list for the caller to fill up to
 * "ende". Before returning, it adds an ObjektBerechnen that registers the variable as an object,
 * followed by the loop itself.
 */
package befehle;

import compiler.QuelltextUndObjekte;
import compiler.Term;

import editor.SyntaxHighlighting;

import grafik.GrafikDaten;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Befehl "Schleife k = von .. bis [; Schritt]" ... "ende"
 */
public class Schleife extends Befehl {
	private final ArrayList<Befehl> befehle = new ArrayList<>();
	private Term variable;
	private Term von, bis, schritt;

	/**
	 * Writes x into the variable's only value before each pass, so terms in the body see the
	 * current value.
	 */
	private void befehleAusführen(GrafikDaten gD, double x) {
		variable.setWert(0, x);
		for (Iterator<Befehl> e = befehle.iterator(); e.hasNext(); )
			e.next().ausführenCatchNaN(gD);
	}

	@Override
	public void ausführen(GrafikDaten gD) {
		// Werte wie bei Summe(k -> ...; von..bis; Schritt)
		double x = von.berechnenAlles(gD);
		double x2 = bis.berechnenAlles(gD);
		// Without a step, the direction follows the bounds: 1..5 counts by 1, 5..1 counts by -1.
		double step = schritt != null ? schritt.berechnenAlles(gD) : x2 >= x ? 1 : -1;

		// The first value runs even if it already lies past bis, and a step of 0 runs the body
		// exactly once; e.g. 1..2 step 0.5 runs 1, 1.5 and 2.
		befehleAusführen(gD, x);
		if (step > 0) {
			x += step;
			while (x <= x2) {
				befehleAusführen(gD, x);
				x += step;
			}
		} else if (step < 0) {
			x += step;
			while (x >= x2) {
				befehleAusführen(gD, x);
				x += step;
			}
		}
	}

	public static ArrayList<Befehl> get(QuelltextUndObjekte qo, ArrayList<Befehl> befehle1) throws SyntaxFehler {
		int i0 = qo.getIndex();
		if (!qo.get0IF("Schleife", SyntaxHighlighting.Befehl))
			return null;
		int var;
		// Without a variable name and "=", the line is not a loop and is left for other parsers.
		if ((var = qo.getF(SyntaxHighlighting.Variable)) < 0 || !qo.get("=")) {
			qo.syntaxHighlighting(i0, qo.getIndex(), 0);
			qo.setIndex(i0);
			return null;
		}
		Schleife b = new Schleife();
		if ((b.von = qo.getKonstante1()) == null || !qo.get("..") || (b.bis = qo.getKonstante1()) == null)
			throw new SyntaxFehler();
		if (qo.get(";") && (b.schritt = qo.getKonstante1()) == null)
			throw new SyntaxFehler();
		if (!qo.zeilenende())
			throw new SyntaxFehler();

		// Schleifenvariable als Objekt, damit die Zeilen der Schleife sie kennen
		b.variable = new Term(1, 1, new double[]{0.0}, 0);
		// Added before the loop, so the variable is known as an object when the body lines are
		// compiled and run.
		befehle1.add(new ObjektBerechnen(qo.objekt(var, b.variable, false), null, b.variable));
		befehle1.add(b);
		return b.befehle;
	}
}
