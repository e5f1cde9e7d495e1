package befehle;

import compiler.QuelltextUndObjekte;
import compiler.Term;

import editor.SyntaxHighlighting;

import grafik.GrafikDaten;

import java.awt.Color;
import java.util.ArrayList;

/**
 * Befehl "notebook[*] [*Farbe] [Größe|*] [; Zeilenabstand]": Ergebnisse werden als Text in der Schrift des Editors
 * ausgegeben; "notebook" beginnt am unteren Rand eine neue Spalte, "notebook*" nicht.
 */
public class Notebook extends Befehl {
	private boolean ohneSpalten;
	private Term tFarbe, tGröße, tZeilenabstand;

	@Override
	public void ausführen(GrafikDaten gD) {
		// -1 means notebook without new columns ("notebook*"), and 1 means with new columns.
		gD.notebook = ohneSpalten ? -1 : 1;
		// Only the low 24 bits of the colour value are used, so any alpha part is dropped. The
		// colour is black when none is given or in black-and-white mode.
		gD.notebookFarbe = tFarbe != null && !gD.schwarzWeiß ? new Color(tFarbe.berechnenAllesUInt(gD) & 0xFFFFFF) : Color.black;
		gD.notebookFontFamily = gD.editorFont.getFamily();
		// A given size is in points and is converted to pixels. The default takes the editor font
		// size as it stands.
		gD.notebookFontSize = tGröße != null ? tGröße.berechnenAlles(gD) * gD.pixelProPunkt : gD.editorFont.getSize();
		gD.notebookZeilenabstand = tZeilenabstand != null ? tZeilenabstand.berechnenAlles(gD) : gD.zeilenabstand;
		// The notebook settings also become the current font straight away.
		gD.fontFamily = gD.notebookFontFamily;
		gD.fontSize = gD.notebookFontSize;
		gD.zeilenabstand = gD.notebookZeilenabstand;
		gD.erzeugeFont();
	}

	public static boolean get(QuelltextUndObjekte qo, ArrayList<Befehl> befehle) throws SyntaxFehler {
		if (!qo.get0IF("notebook", SyntaxHighlighting.Befehl))
			return false;
		Notebook b = new Notebook();
		b.ohneSpalten = qo.get0F("*", SyntaxHighlighting.Zusatz);
		// "*Farbe", dann Größe; "*" allein: Größe der Editorschrift
		boolean stern = qo.getF("*", SyntaxHighlighting.Zusatz);
		if (stern && (b.tFarbe = qo.getKonstante01()) != null)
			stern = qo.getF("*", SyntaxHighlighting.Zusatz);
		if (!stern)
			b.tGröße = qo.getKonstante1();
		if (qo.get(";"))
			b.tZeilenabstand = qo.getKonstante1();
		if (!qo.zeilenende())
			throw new SyntaxFehler();
		befehle.add(b);
		return true;
	}

	/**
	 * Einrückung der Quelltextzeile: n Leerzeichen der aktuellen Schrift
	 */
	public static class Leerzeichen extends BefehlText {
		private final int n;

		class BerechneGroesse extends Befehl {
			@Override
			public void ausführen(GrafikDaten gD) {
				// The measuring pass uses its own font metrics, so that measured and drawn indents
				// match.
				gD.berechneGrößeX += n * gD.berechneGrößeFontMetrics.charWidth(' ');
			}
		}

		public Leerzeichen(int n) {
			berechneGröße = new BerechneGroesse();
			this.n = n;
		}

		@Override
		public void ausführen(GrafikDaten gD) {
			gD.textx += n * gD.fontMetrics.charWidth(' ');
		}
	}

	/**
	 * Merkt sich die aktuelle Position als Tabulator (hinter dem Namen bei "name## = ...")
	 */
	public static class SetTab extends BefehlText {

		class BerechneGroesse extends Befehl {
			@Override
			public void ausführen(GrafikDaten gD) {
				// The measuring counterpart of ausführen. It stores the measured x as the tab
				// position.
				gD.berechneGrößeTab = gD.berechneGrößeX;
			}
		}

		public SetTab() {
			berechneGröße = new BerechneGroesse();
		}

		@Override
		public void ausführen(GrafikDaten gD) {
			gD.texttab = gD.textx;
		}
	}

	/**
	 * Neue Zeile, die am Tabulator statt am Zeilenanfang weitergeht
	 */
	public static class NLTab extends BefehlText {

		class BerechneGroesse extends Befehl {
			@Override
			public void ausführen(GrafikDaten gD) {
				gD.berechneGrößeBreite = Math.max(gD.berechneGrößeBreite, gD.berechneGrößeX);
				gD.berechneGrößeX = gD.berechneGrößeTab;
				// One line advance is font size times line spacing times anzahlZeilenNL. The
				// factor is reset to 1.0 afterwards.
				gD.berechneGrößeY += gD.berechneGrößeFontSize * gD.zeilenabstand * gD.berechneGrößeAnzahlZeilenNL;
				// The lower edge includes ascent and descent of the last line.
				gD.berechneGrößeRandUnten = Math.max(gD.berechneGrößeRandUnten,
						gD.berechneGrößeY + gD.berechneGrößeFontMetrics.getAscent() + gD.berechneGrößeFontMetrics.getDescent());
				gD.berechneGrößeAnzahlZeilenNL = 1.0;
			}
		}

		public NLTab() {
			berechneGröße = new BerechneGroesse();
		}

		@Override
		public void ausführen(GrafikDaten gD) {
			gD.textx = gD.texttab;
			gD.texty += gD.fontSize * gD.zeilenabstand * gD.anzahlZeilenNL;
			gD.anzahlZeilenNL = 1.0;
		}
	}

	/**
	 * Das Ergebnis wird in der Notebookfarbe geschrieben (das Zeilenende stellt die Farbe wieder her)
	 */
	public static class Farbe extends Befehl {

		@Override
		public void ausführen(GrafikDaten gD) {
			// Sets both gD.farbe and the graphics colour, so code reading gD.farbe sees the
			// notebook colour.
			gD.g.setColor(gD.farbe = gD.notebookFarbe);
		}
	}
}
