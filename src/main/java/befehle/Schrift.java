/*
 * Parses "Schrift" with an optional transparent flag, quoted family, size in points and line
 * spacing after ";". At run time only the given settings are overwritten in the graphics data,
 * then the font is rebuilt.
 */
package befehle;

import compiler.QuelltextUndObjekte;
import compiler.Term;

import editor.SyntaxHighlighting;

import grafik.GrafikDaten;

import java.util.ArrayList;

/**
 * Befehl "Schrift [transparent] ["Familie"] [Größe] [; Zeilenabstand]": gilt für den Rest des Dokuments
 */
public class Schrift extends Befehl {
	private boolean transparent;
	private String familie;
	private Term tGröße, tZeilenabstand;

	@Override
	public void ausführen(GrafikDaten gD) {
		if (transparent)
			gD.transparent = true;
		if (familie != null)
			gD.fontFamily = familie;
		if (tGröße != null)
			gD.fontSize = tGröße.berechnenAlles(gD) * gD.pixelProPunkt;
		if (tZeilenabstand != null)
			gD.zeilenabstand = tZeilenabstand.berechnenAlles(gD);
		// Runs even when only transparency changed, so the font always matches the current
		// settings.
		gD.erzeugeFont();
	}

	public static boolean get(QuelltextUndObjekte qo, ArrayList<Befehl> befehle) throws SyntaxFehler {
		if (!qo.get0IF("Schrift", SyntaxHighlighting.Befehl))
			return false;
		Schrift b = new Schrift();
		b.transparent = qo.getIF("transparent", SyntaxHighlighting.Befehl);
		b.familie = qo.getStringF();
		b.tGröße = qo.getKonstante1(Term.EINHEITPUNKT);
		if (qo.get(";") && (b.tZeilenabstand = qo.getKonstante1()) == null)
			throw new SyntaxFehler();
		// A bare "Schrift" with nothing after it is an error, as is extra text at the end of the
		// line.
		if (!b.transparent && b.familie == null && b.tGröße == null && b.tZeilenabstand == null || !qo.zeilenende())
			throw new SyntaxFehler();
		befehle.add(b);
		return true;
	}
}
