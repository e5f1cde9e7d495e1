/*
 * Parses the line "neue Spalte" into a command. When run, the command moves the text position to
 * the top of a new column to the right of the widest text so far and draws a vertical dividing
 * line.
 */
package befehle;

import compiler.QuelltextUndObjekte;

import editor.SyntaxHighlighting;

import grafik.GrafikDaten;

import java.util.ArrayList;

/**
 * Befehl "neue Spalte": der Text geht oben rechts neben dem bisherigen Text weiter, getrennt durch eine Linie
 */
public class NeueSpalte extends Befehl {

	@Override
	public void ausführen(GrafikDaten gD) {
		// The new left edge is the old edge plus the widest line plus a 20-point gap, e.g. textx0
		// 100, textbreite 300, 1 pixel per point gives 420; the chained assignment updates textx0
		// and textx together.
		gD.textx = gD.textx0 += gD.textbreite + 20 * gD.pixelProPunkt;
		gD.texty = gD.gOben + gD.fontSize + 10 * gD.pixelProPunkt;
		// Reset so the new column measures only its own width.
		gD.textbreite = 0;
		int px = (int) (gD.textx0 - 10 * gD.pixelProPunkt);
		gD.g.drawLine(px, gD.gOben + 10, px, gD.gOben + gD.gHöhe - 10);
	}

	public static boolean get(QuelltextUndObjekte qo, ArrayList<Befehl> befehle) throws SyntaxFehler {
		int i0 = qo.getIndex();
		if (!qo.get0IF("neue", SyntaxHighlighting.Befehl))
			return false;
		// "neue" without "Spalte" is not this command: highlighting is cleared and the index
		// restored so another parser can read the line.
		if (!qo.getIF("Spalte", SyntaxHighlighting.Befehl)) {
			qo.syntaxHighlighting(i0, qo.getIndex(), 0);
			qo.setIndex(i0);
			return false;
		}
		if (!qo.zeilenende())
			throw new SyntaxFehler();
		befehle.add(new NeueSpalte());
		return true;
	}
}
