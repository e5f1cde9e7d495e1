/*
 * Parses program text into a tree of executable commands and runs each command against shared
 * GrafikDaten. scan reads line by line through QuelltextUndObjekte and offers each line to command
 * parsers in a fixed order; a parser that recognises the line appends its command to the current
 * list. A loop or if header pushes the current list onto qo.befehleStack and descends into the
 * nested list, "ende" pops back, and "else" attaches to an If that ends the enclosing list.
 * Subclasses implement ausführen, which mutates the drawing state.
 */
package befehle;

import compiler.QuelltextUndObjekte;

import editor.SyntaxHighlighting;

import grafik.AusführungBeenden;
import grafik.GrafikDaten;

import java.util.ArrayList;

import main.Util;

public abstract class Befehl {
	
	/**
	 * Fallback command list scanned once from two system macros; scan returns it whenever the
	 * scanned program is too short.
	 */
	private final static ArrayList<Befehl> befehleStandard
		= scan(new QuelltextUndObjekte(Util.systemMakroDirektLaden("Titeltext")+Util.systemMakroDirektLaden("Titelbild"), null));

	public abstract void ausführen(GrafikDaten gD);
	
	/**
	 * Runs ausführen but discards any Error other than AusführungBeenden, which is rethrown so
	 * that a request to stop still ends execution.
	 */
	public void ausführenCatchNaN(GrafikDaten gD) {
		try {
			ausführen(gD);
		}
		catch(AusführungBeenden ex) {
			throw ex;
		}
		catch(Error e) {}
	}
	
	static int N = 0;
	
	public static ArrayList<Befehl> scan(QuelltextUndObjekte qo) {

		// The block stack is reset per scan; index 0 always holds the list that encloses the
		// current block.
		qo.befehleStack = new ArrayList<>();
		
		ArrayList<Befehl> befehle = new ArrayList<>();
		// Every result list starts with Init, which is why the size test at the end needs more
		// than two entries.
		befehle.add(new Init());
		
		qo.skipAnfang();
		
		qo.startSyntaxHighlighting();

		outer:
			do {
				boolean tryZeile = false;
				try {
					// A continue in this do-while still evaluates the loop condition, so the line
					// is skipped and reading advances.
					if (qo.get0F("@@", SyntaxHighlighting.Kommentar) && !qo.istEbeneNull())
						continue;
					
					// Leading whitespace is measured as an index difference and handed to Farbe,
					// Funktion and Gleich.
					int anzahlLeerzeichen = qo.getIndex();
					qo.skipspace();
					anzahlLeerzeichen = qo.getIndex() - anzahlLeerzeichen;
					
					// A line prefixed with try has its syntax errors ignored without skipping the
					// following lines.
					if (tryZeile = qo.getF("try", SyntaxHighlighting.Befehl))
						qo.skipspace();
					
					ArrayList<Befehl> befehleSchleifeIf;

					if ((befehleSchleifeIf = Schleife.get(qo, befehle)) != null || (befehleSchleifeIf = If.get(qo, befehle, null)) != null) {
						qo.befehleStack.add(0, befehle);
						befehle = befehleSchleifeIf;
					}
					else if (qo.get0IF("ende", SyntaxHighlighting.Befehl)) {
						// "ende" must stand alone on its line; on an empty stack it ends the whole
						// scan.
						if (!qo.zeilenende())
							throw new SyntaxFehler();
						if (qo.befehleStack.isEmpty())
							break outer;
						befehle = qo.befehleStack.remove(0);
					}
					else if (qo.get0IF("else", SyntaxHighlighting.Befehl)) {
						ArrayList<Befehl> befehleAlt;
						int n;
						Befehl befehlAlt;
						If befehlIf;
						// Valid only if the enclosing list ends with an If whose nächstesElse has
						// no else branch yet; "else if" is then parsed with that If as
						// predecessor.
						if (qo.befehleStack.isEmpty() || (n = (befehleAlt = qo.befehleStack.get(0)).size()) == 0 || !((befehlAlt = befehleAlt.get(n - 1)) instanceof If) || (befehlIf = (If) befehlAlt).nächstesElse.befehleElse != null)
							throw new SyntaxFehler();
						befehle = befehlIf.nächstesElse.befehleElse = new ArrayList<>();
						qo.skipspace();
						if ((befehleSchleifeIf = If.get(qo, befehle, befehlIf)) != null) {
							befehle = befehleSchleifeIf;
						}
						else if (!qo.zeilenende()) {
							throw new SyntaxFehler();
						}
					}
					else if (!Achsen.get(qo, befehle)
					 && !Bereich.get(qo, befehle)
					 && !Bild.get(qo, befehle)
					 && !BildVideo.getFortsetzung(qo, befehle)
					 && !Dezimalstellen.get(qo, befehle)
					 && !Daten.get(qo, befehle)
					 && !Diagramm.get(qo, befehle)
					 && !DokumentOderAufgabe.get(qo, befehle)
					 && !Farbe.get(qo, befehle, anzahlLeerzeichen)
					 && !Filter.get(qo, befehle)
					 && !Fit.get(qo, befehle)
					 && !Fläche.get(qo, befehle)
					 && !Fenster.get(qo, befehle)
					 && !Format.get(qo, befehle)
					 && !Hintergrund.get(qo, befehle)
					 && !Import.get(qo)
					 && !Leerzeile.get(qo, befehle)
					 && (!qo.befehleStack.isEmpty() || !Löschen.get(qo))
					 && !Modell.get(qo, befehle)
					 && !Modul.get(qo, befehle)
					 && !NeueSpalte.get(qo, befehle)
					 && !Notebook.get(qo, befehle)
					 && !Schrift.get(qo, befehle)
					 && !Senkrechte.get(qo, befehle)
					 && !Text.get(qo, befehle, true)
					 && !Videoanalyse.get(qo, befehle)
					 && !VideoVermessen.get(qo, befehle)
					 && !VonBis.get(qo, befehle)
					 && !Zeichnen.get(qo, befehle)
					 && !Zufall.get(qo, befehle)
					 && !Funktion.get(qo, befehle, anzahlLeerzeichen)
					 && !Gleich.get(qo, befehle, anzahlLeerzeichen)
					 && !PushPop.get(qo, befehle)
					 && !Text.get(qo, befehle, false) // muss letzter Befehl sein
					) {
						// unbekannter Befehl
						throw new SyntaxFehler();
					}
				}
				catch(SyntaxFehler e) {
					// Without try, a syntax error also drops the following lines until one is a
					// continuation line, so its remainder is not parsed as new commands.
					if (tryZeile)
						continue;
					
					// Zeilen bis zur nächsten Fortsetzung überspringen
					while (qo.getNeueZeile()) {
						try{if (BildVideo.getFortsetzung(qo, befehle))
							break;
						}catch(SyntaxFehler emsg){}
					}
				}
			}
			while(qo.getNeueZeile() || qo.popQuelltext());
		
		// Remaining pushed sources are discarded so that qo is back at its first source.
		while(qo.popQuelltext())
			;
		
		qo.endSyntaxHighlighting();
		
		// Unclosed blocks leave entries on the stack; the last entry is the outermost list, since
		// pushes insert at index 0.
		if (qo.befehleStack.size() > 0)
			befehle = qo.befehleStack.get(qo.befehleStack.size() - 1);
		
		return befehle.size() > 2 ? befehle : befehleStandard;
	}
}
