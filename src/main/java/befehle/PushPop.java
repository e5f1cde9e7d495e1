package befehle;

import compiler.QuelltextUndObjekte;
import compiler.Term;

import editor.SyntaxHighlighting;

import grafik.GrafikDaten;
import grafik.PushPopGrafikDaten;

import java.util.ArrayList;

/**
 * Befehle "push", "push [*] Breite Höhe [; Farbe]" und "pop"
 */
public class PushPop {

	/**
	 * Befehl "push": Grafikdaten sichern, bei Breite und Höhe für ein Bild an der Textposition
	 */
	public static class Push extends Befehl {
		Term tBreite, tHöhe;

		public Push() {}

		@Override
		public void ausführen(GrafikDaten gD) {
			// The newest saved state is always at index 0, and pop removes it from there.
			gD.datenSpeicherPushPop.add(0, new PushPopGrafikDaten(gD, tBreite, tHöhe));
		}
	}

	/**
	 * Befehl "pop": zuletzt gesicherte Grafikdaten wiederherstellen
	 */
	public static class Pop extends Befehl {
		private final QuelltextUndObjekte qo;

		public Pop(QuelltextUndObjekte qo) {
			this.qo = qo;
		}

		@Override
		public void ausführen(GrafikDaten gD) {
			// A pop with nothing saved does nothing.
			if (!gD.datenSpeicherPushPop.isEmpty()) {
				PushPopGrafikDaten p = gD.datenSpeicherPushPop.remove(0);
				// seit push geöffnetes Fenster (z.B. von BildVideo) zuerst zurückkopieren
				if (p.gdx != gD.gdx || p.gdy != gD.gdy)
					gD.teilbereichKopieren();
				p.datenWiederherstellen(gD, qo);
			}
		}
	}

	public static boolean get(QuelltextUndObjekte qo, ArrayList<Befehl> befehle) throws SyntaxFehler {
		int i0 = qo.getIndex();
		if (qo.get0IF("push", SyntaxHighlighting.Befehl)) {
			Push b = new Push();
			if (!qo.zeilenende()) {
				// push Breite Höhe: Push vor dem FensterTerm einfügen
				int n = befehle.size();
				Fenster.FensterTerm f = Fenster.getPushFenster(qo, befehle);
				if (f == null) {
					qo.syntaxHighlighting(i0, qo.getIndex(), 0);
					qo.setIndex(i0);
					return false;
				}
				b.tBreite = f.tBreite;
				b.tHöhe = f.tHöhe;
				befehle.add(n, b);
			} else
				befehle.add(b);
			return true;
		} else if (qo.get0IF("pop", SyntaxHighlighting.Befehl)) {
			// "pop" followed by more text is not this command, so the index is reset.
			if (!qo.zeilenende()) {
				qo.syntaxHighlighting(i0, qo.getIndex(), 0);
				qo.setIndex(i0);
				return false;
			}
			befehle.add(new Pop(qo));
			return true;
		}
		return false;
	}
}
