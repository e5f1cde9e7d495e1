/*
 * Parses one assignment line of the form name[index] = value, with optional star and hash markers,
 * offsets and modifiers, into Befehl commands that are appended to the given list and run later
 * against GrafikDaten. A line that turns out not to be an assignment makes get restore the source
 * index and return false. Once the '=' has been read, malformed input throws SyntaxFehler instead.
 * Six reserved names become setting commands that write GrafikDaten fields. Other values become
 * object computations plus drawing, label, slider, movable-point, button or animation commands,
 * whose nested classes look up the object's term at run time and hand it to GrafikDaten.
 */
package befehle;

import compiler.Ergebnis;
import compiler.Index;
import compiler.Objekt;
import compiler.QuelltextUndObjekte;
import compiler.Term;

import editor.SyntaxHighlighting;

import grafik.BeweglicherPunkt;
import grafik.GrafikDaten;

import java.util.ArrayList;

public class Gleich {
	static int N = 0;
	
	/**
	 * At run time, picks the term to show: the Index entry whose number equals the evaluated index
	 * term, or the object's own term when there is no index. It then asks GrafikDaten for a
	 * button. qo is non-null only when the line had a '*' after "Button", and it travels with the
	 * source range of the value.
	 */
	public static class GleichButton extends Befehl {
		final Objekt oo;
		private final Term termIndex;
		private final String name;
		private final QuelltextUndObjekte qo;
		private final int indexAnfang, indexEnde;
		
		GleichButton(Objekt oo, String name, Term termIndex, QuelltextUndObjekte qo, int indexAnfang, int indexEnde) {
			this.oo = oo;
			this.name = name;
			this.termIndex = termIndex;
			this.qo = qo;
			this.indexAnfang = indexAnfang;
			this.indexEnde = indexEnde;
		}
		
		@Override
		public void ausführen(GrafikDaten gD) {
			Term fkt = null;
			// A missing index term gives -1, which selects the unindexed term oo.fkt rather than
			// searching oo.indizes.
			int index = termIndex != null ? termIndex.wertUInt() : -1;
			// An Error raised during the lookup is swallowed and leaves fkt null, so nothing is
			// created in that run.
			try {
				if (index >= 0) {
					if (oo.indizes != null) {
						// This is a linear search for the first entry with that number. With no
						// match, or with no indizes at all, fkt stays null and the button is
						// skipped.
						for (Index i : oo.indizes)
							if (i.index == index) {
								fkt = i.fkt;
								break;
							}
					}
				} else
					fkt = oo.fkt;
			} catch (Error e) {
			}
			if (fkt != null)
				gD.button(fkt, name, index, qo, indexAnfang, indexEnde);
		}

	}
	
	/**
	 * Uses the same term lookup as GleichButton, then creates a movable point. This command is
	 * built only for a 2-row plain point value with "beweglich" and no "auf ... .." range.
	 */
	private static class GleichBeweglicherPunkt extends Befehl {
		final Objekt oo;
		private final Term termIndex;
		private final String name;
		private final Term step, beweglichAuf;
		private final QuelltextUndObjekte qo;
		private final int indexAnfang, indexEnde;
		
		GleichBeweglicherPunkt(Objekt oo, String name, Term termIndex, Term step, Term beweglichAuf, QuelltextUndObjekte qo, int indexAnfang, int indexEnde) {
			this.oo = oo;
			this.name = name;
			this.step = step;
			this.termIndex = termIndex;
			this.beweglichAuf = beweglichAuf;
			this.qo = qo;
			this.indexAnfang = indexAnfang;
			this.indexEnde = indexEnde;
		}
		
		@Override
		public void ausführen(GrafikDaten gD) {
			Term fkt = null;
			int index = termIndex != null ? termIndex.wertUInt() : -1;
			try {
				if (index >= 0) {
					if (oo.indizes != null) {
						for (Index i : oo.indizes)
							if (i.index == index) {
								fkt = i.fkt;
								break;
							}
					}
				} else
					fkt = oo.fkt;
			} catch (Error e) {
			}
			// The step term is re-evaluated on every run, and a missing step is passed as 0.
			if (fkt != null)
				gD.beweglicherPunkt(fkt, name, index, step != null ? step.berechnenAlles(gD) : 0, beweglichAuf, qo, indexAnfang, indexEnde);
		}
	}
	
	/**
	 * Creates a slider for a scalar object with "beweglich auf a .. b". It then moves the text
	 * cursor of GrafikDaten next to the slider knob, so the label commands queued after it start
	 * there.
	 */
	private static class GleichSchieber extends Befehl {
		final Objekt oo;
		private final Term termIndex, von, bis, schieberDy, links, rechts, textDx, textDy;
		private final boolean bereich;
		private final String name;
		private final QuelltextUndObjekte qo;
		private final int indexAnfang, indexEnde;
		
		GleichSchieber(Objekt oo, String name, Term termIndex, Term textDx, Term textDy, Term von, Term bis, Term links, Term rechts, Term schieberDy, boolean bereich, QuelltextUndObjekte qo, int indexAnfang, int indexEnde) {
			this.oo = oo;
			this.name = name;
			this.termIndex = termIndex;
			this.von = von;
			this.bis = bis;
			this.schieberDy = schieberDy;
			this.bereich = bereich;
			this.links = links;
			this.rechts = rechts;
			this.textDx = textDx;
			this.textDy = textDy;
			this.qo = qo;
			this.indexAnfang = indexAnfang;
			this.indexEnde = indexEnde;
		}
		
		@Override
		public void ausführen(GrafikDaten gD) {
			Term fkt = null;
			int index = termIndex != null ? termIndex.wertUInt() : -1;
			try {
				if (index >= 0) {
					if (oo.indizes != null) {
						for (Index i : oo.indizes)
							if (i.index == index) {
								fkt = i.fkt;
								break;
							}
					}
				} else
					fkt = oo.fkt;
			} catch (Error e) {
			}
			if (fkt != null) {
				BeweglicherPunkt pt = gD.schieber(fkt, name, index, von, bis, links, rechts, schieberDy, bereich, qo, indexAnfang, indexEnde);
				// The label origin is 4 points left of the knob and 4 points plus one font ascent
				// below it. For example, with pixelProPunkt 2 and ascent 10, it is 8 pixels left
				// and 18 pixels down.
				gD.textx = gD.pixelx(pt.x) - 4*gD.pixelProPunkt;
				gD.texty = gD.pixely(pt.y) + 4*gD.pixelProPunkt + gD.fontMetrics.getAscent();
				if (textDx != null)
					gD.textx += textDx.wert()*gD.pixelProPunkt;
				// textx0 records the line start for the label, and the width and line counters are
				// reset before the label text is laid out.
				gD.textx0 = gD.textx;
				gD.textbreite = 0;
				// textDy is subtracted, so a positive value lowers texty, while textDx is added to
				// textx.
				if (textDy != null)
					gD.texty -= textDy.wert()*gD.pixelProPunkt;
				gD.anzahlZeilenNL = 1;
			}
		}
	}
	
	/**
	 * Starts animation number nr for the object's term. The end term is evaluated on each run, and
	 * NaN stands for "no end given", which get allows only when the animation is not periodic.
	 */
	private static class GleichAnimation extends Befehl {
		final Objekt oo;
		private final Term termIndex, ende;
		private final boolean periodisch;
		private final String name;
		private final int nr;
		
		GleichAnimation(Objekt oo, String name, Term termIndex, Term ende, boolean periodisch, int nr) {
			this.oo = oo;
			this.name = name;
			this.termIndex = termIndex;
			this.ende = ende;
			this.periodisch = periodisch;
			this.nr = nr;
		}
		
		@Override
		public void ausführen(GrafikDaten gD) {
			Term fkt = null;
			int index = termIndex != null ? termIndex.wertUInt() : -1;
			try {
				if (index >= 0) {
					if (oo.indizes != null) {
						for (Index i : oo.indizes)
							if (i.index == index) {
								fkt = i.fkt;
								break;
							}
					}
				} else
					fkt = oo.fkt;
			} catch (Error e) {
			}
			if (fkt != null)
				gD.animation(fkt, ende != null ? ende.berechnenAlles(gD) : Double.NaN, periodisch, nr);
		}
	}
	
	/**
	 * Fills the 3x3 projection matrix in GrafikDaten from a 2x3, 3x1, 3x2 or 3x3 value, which are
	 * the only shapes get accepts. Entries the shape does not supply are set to NaN.
	 */
	private static class GleichProjektionsmatrix extends Befehl {
		private final Term wert;
		GleichProjektionsmatrix(Term wert) { this.wert = wert; }
		@Override
		public void ausführen(GrafikDaten gD) {
			double p00, p01, p02, p10, p11, p12, p20, p21, p22;
			// berechnenAlles evaluates the term and returns element 0, and wert(k) reads element k
			// in row-major order, as the 3x3 case shows. For example, a 3x2 value [a b; c d; e f]
			// fills the first and third columns: p00=a, p02=b, p10=c, p12=d, p20=e, p22=f.
			if (wert.erg.zeilen == 3)
				switch (wert.erg.spalten) {
				case 1:
					p02 = wert.berechnenAlles(gD);
					p12 = wert.wert(1);
					p22 = wert.wert(2);
					p00 = p01 = p10 = p11 = p20 = p21 = Double.NaN;
					break;
				case 2:
					p00 = wert.berechnenAlles(gD);
					p02 = wert.wert(1);
					p10 = wert.wert(2);
					p12 = wert.wert(3);
					p20 = wert.wert(4);
					p22 = wert.wert(5);
					p01 = p11 = p21 = Double.NaN;
					break;
				default:
					p00 = wert.berechnenAlles(gD);
					p01 = wert.wert(1);
					p02 = wert.wert(2);
					p10 = wert.wert(3);
					p11 = wert.wert(4);
					p12 = wert.wert(5);
					p20 = wert.wert(6);
					p21 = wert.wert(7);
					p22 = wert.wert(8);
					break;
				}
			else {
				p00 = wert.berechnenAlles(gD);
				p01 = wert.wert(1);
				p02 = wert.wert(2);
				p10 = wert.wert(3);
				p11 = wert.wert(4);
				p12 = wert.wert(5);
				p20 = p21 = p22 = Double.NaN;
			}
			gD.projektionsmatrix[0][0] = p00;
			gD.projektionsmatrix[0][1] = p01;
			gD.projektionsmatrix[0][2] = p02;
			gD.projektionsmatrix[1][0] = p10;
			gD.projektionsmatrix[1][1] = p11;
			gD.projektionsmatrix[1][2] = p12;
			gD.projektionsmatrix[2][0] = p20;
			gD.projektionsmatrix[2][1] = p21;
			gD.projektionsmatrix[2][2] = p22;
		}
	}
	
	private static class GleichMaxSchritte extends Befehl {
		private final Term wert;
		GleichMaxSchritte(Term wert) { this.wert = wert; }
		@Override
		public void ausführen(GrafikDaten gD) {
			// Clamps the value to the range 10 to 100000. For example, 5 becomes 10 and 250000
			// becomes 100000.
			gD.maxSchritte = Math.max(Math.min(wert.berechnenAllesUInt(gD), 100000), 10);
		}
	}
	
	/**
	 * Sets the alphabet of GrafikDaten either from a count into one of two built-in character
	 * lists or from a string specification. A null alphabet is stored for "unicode", for a null
	 * string and for counts outside both lists.
	 */
	private static class GleichAlphabet extends Befehl {
		private static final String alphabetKleiner60 = "_ABCDEFGHIJKLMNOPQRSTUVWXYZÄÖÜÀÁÂÃÅĂĄÆÈÉÊËÌÍÎÏÐÑÒÓÔÕØÙÚÛÝÇĆ";
		private static final String alphabetab60 = "_ABCDEFGHIJKLMNOPQRSTUVWXYZÄÖÜabcdefghijklmnopqrstuvwxyzäöüß0123456789ÀÁÂÃÅĂĄÆÈÉÊËÌÍÎÏÐÑÒÓÔÕØÙÚÛÝÇĆàáâãåæèéêëìíîïðñòóôõøùúûýÿāăąćĉ";
		private final Term wert;
		GleichAlphabet(Term wert) { this.wert = wert; }
		@Override
		public void ausführen(GrafikDaten gD) {
			// For a count x of at most the length of the short list, its first x characters are
			// used. A larger x that still fits takes the first x characters of the long list, and
			// x ≤ 0 or a larger x gives null.
			if (wert.erg.typ == Ergebnis.ZAHL) {
				int x = wert.berechnenAllesUInt(gD);
				if (x <= 0)
					gD.alphabet = null;
				else if (x <= alphabetKleiner60.length())
					gD.alphabet = alphabetKleiner60.substring(0, x);
				else if (x <= alphabetab60.length())
					gD.alphabet = alphabetab60.substring(0, x);
				else
					gD.alphabet = null;
			} else {
				String s = wert.berechnenAllesString(gD);
				// The comparison with "unicode" ignores case, so "Unicode" also clears the
				// alphabet.
				gD.alphabet = s == null || s.equalsIgnoreCase("unicode") ? null : erzeugeAlphabet(s);
			}
		}
		/**
		 * Builds a string of distinct characters in order of first appearance and expands "x-y"
		 * ranges. For example, "a-dx" gives "abcdx", and "a-c-e" gives "abc-e". After a range, c
		 * is reset to 0, so the next '-' is kept as a literal character.
		 */
		private String erzeugeAlphabet(String s0) {
			String s = "";
			char c = 0;
			for (int i = 0; i < s0.length(); i++) {
				char c1 = s0.charAt(i);
				char c2;
				// A '-' counts as a range only after a single character, with a following
				// character that is greater. A leading '-', or one before a smaller or equal
				// character, is taken literally.
				if (c1 == '-' && c != 0 && i+1 < s0.length() && (c2 = s0.charAt(i+1)) > c) {
					i++;
					// The start character is already in s, so the loop begins at c+1 and runs up
					// to and including c2, skipping characters already present.
					while (++c <= c2) {
						if (s.indexOf(c) < 0)
							s += c;
					}
					c = 0;
				} else if (s.indexOf(c1) < 0)
					s += c = c1;
			}
			return s;
		}
	}
	
	private static class GleichDelta extends Befehl {
		private final Term wert;
		GleichDelta(Term wert) { this.wert = wert; }
		@Override
		public void ausführen(GrafikDaten gD) {
			// Clamps the step width to the range 1e-6 to 1. For example, 0 becomes 1e-6 and 3
			// becomes 1.
			gD.delta = Math.max(Math.min(wert.berechnenAlles(gD), 1), 1e-6);
		}
		
	}
	
	private static class GleichDt extends Befehl {
		private final Term wert;
		GleichDt(Term wert) { this.wert = wert; }
		@Override
		public void ausführen(GrafikDaten gD) {
			// Only a lower bound of 1e-6 applies, so a 0 or negative dt is raised to 1e-6.
			gD.dt = Math.max(wert.berechnenAlles(gD), 1e-6);
		}
		
	}

	private static class GleichWrapBigInteger extends Befehl {
		private final Term wert;
		GleichWrapBigInteger(Term wert) { this.wert = wert; }
		@Override
		public void ausführen(GrafikDaten gD) {
			gD.wrapBigInteger = wert.berechnenAllesUInt(gD);
		}
		
	}

	/**
	 * Starts at the current source index. Returns false, after resetting highlighting over what
	 * was read and restoring the index, when the line is not an assignment. The '=' check is the
	 * last point that can return false. Once the value has been read, every failure throws
	 * SyntaxFehler, and true means the commands were appended.
	 */
	public static boolean get(QuelltextUndObjekte qo, ArrayList<Befehl> befehle, int anzahlLeerzeichen) throws SyntaxFehler {
		int i0 = qo.getIndex();
		boolean zeileausgeben = false;
		// A leading '*' sets nichtzeichnen, and a second '*' sets zeileausgeben and re-reads
		// nichtzeichnen from a third '*'. So "*x=1" only suppresses drawing, "**x=1" echoes the
		// line and draws, and "***x=1" does both.
		boolean nichtzeichnen = qo.get0F("*", SyntaxHighlighting.Zusatz);
		if (nichtzeichnen && qo.get0F("*", SyntaxHighlighting.Zusatz)) {
			zeileausgeben = true;
			nichtzeichnen = qo.get0F("*", SyntaxHighlighting.Zusatz);
		}
		int nameIdx;
		// get0F returns the start index of the variable name, or a negative value when no name
		// follows.
		if ((nameIdx = qo.get0F(SyntaxHighlighting.Variable)) < 0) {
			qo.syntaxHighlighting(i0, qo.getIndex(), 0);
			qo.setIndex(i0);
			return false;
		}
		String name = new String(qo.src, nameIdx, qo.getIndex() - nameIdx);
		String name0 = name.startsWith("{") && name.endsWith("}") ? name.substring(1, name.length()-1) : name;
		Term termIndexOderZeile = null;
		Term termSpalte = null;
		// Accepts "[i]" or "[i;j]". The Berechnen commands for the index terms are queued before
		// any command built below.
		if (qo.get0("[")) {
			if ((termIndexOderZeile = qo.getKonstante1(Term.LEERZEICHENERLAUBT)) == null || (!qo.get("]") && (!qo.get(";") || (termSpalte = qo.getKonstante1(Term.LEERZEICHENERLAUBT)) == null || !qo.get("]")))) {
				qo.syntaxHighlighting(i0, qo.getIndex(), 0);
				qo.setIndex(i0);
				return false;
			}
			befehle.add(new Berechnen(termIndexOderZeile));
			if (termSpalte != null)
				befehle.add(new Berechnen(termSpalte));
		}
		int zusätzeAnfang = qo.getIndex();
		boolean beschriften = false;
		boolean beschriftenMitWert = false;
		boolean beschriftenNotebook = false;
		Term dx = null;
		Term dy = null;
		// A '*' right after the name turns labelling off. Otherwise '#' asks for a label with the
		// value, and a second '#' selects the notebook form. These may be followed by '*', "(#)",
		// "(°)" and an opening quote for a unit.
		if (beschriften = !qo.get0("*")) {
			boolean einheit = false;
			boolean winkel = false;
			boolean hexadezimal = false;
			if (beschriftenMitWert = qo.get0F("#", SyntaxHighlighting.Zusatz)) {
				beschriftenNotebook = qo.get0F("#", SyntaxHighlighting.Zusatz);
				nichtzeichnen = qo.get0F("*", SyntaxHighlighting.Zusatz);
				hexadezimal = qo.getF("(#)", SyntaxHighlighting.Zusatz);
				winkel = qo.getF("(°)", SyntaxHighlighting.Zusatz);
				einheit = beschriftenMitWert && qo.get("\"");
				// After "(#)" or "(°)", either a unit or the end of the line must follow, or the
				// line is rejected as not an assignment.
				if (hexadezimal || winkel ? !einheit && !qo.zeilenende() : einheit && !beschriftenMitWert) {
					qo.syntaxHighlighting(i0, qo.getIndex(), 0);
					qo.setIndex(i0);
					return false;
				}
			}
			Objekt oo;
			// This is a shortcut for "name#" or "name[i]#", with only an optional unit and no '=',
			// applied to an existing numeric object. A scalar is shown with TextKonstante. A
			// matrix is allowed only without an index and without a unit.
			if (beschriftenMitWert && termSpalte == null && (einheit || qo.zeilenende()) && (oo = qo.getObjekt(nameIdx)) != null && oo.erg != null && oo.erg.typ == Ergebnis.ZAHL && (oo.erg.zeilen == 1 && oo.erg.spalten == 1 || termIndexOderZeile == null && !einheit) && (termIndexOderZeile != null ? oo.indizes != null : oo.ohneIndex)) {
				Text.TextVorbereiten vorbereiten = new Text.TextVorbereiten(false, false);
				befehle.add(vorbereiten);
				// The text elements are appended at the end, while each berechneGröße command is
				// inserted at i, which stays just before the TextPosition. The result is
				// vorbereiten, all size commands in text order, TextPosition, and then the texts.
				int i = befehle.size();
				befehle.add(new Text.TextPosition(false, null, null, 0));
				BefehlText bt;
				befehle.add(bt = new Notebook.Leerzeichen(anzahlLeerzeichen));
				befehle.add(i++, bt.berechneGröße);
				befehle.add(bt = new Text.TextString(name));
				befehle.add(i++, bt.berechneGröße);
				if (termIndexOderZeile != null) {
					befehle.add(bt = new Text.TextString("["));
					befehle.add(i++, bt.berechneGröße);
					befehle.add(bt = new Text.TextKonstante(termIndexOderZeile));
					befehle.add(i++, bt.berechneGröße);
					befehle.add(bt = new Text.TextString("]"));
					befehle.add(i++, bt.berechneGröße);
				}
				befehle.add(bt = new Text.TextString(" = "));
				befehle.add(i++, bt.berechneGröße);
				if (oo.erg.zeilen == 1 && oo.erg.spalten == 1) {
					befehle.add(bt = new Text.TextKonstante(oo, termIndexOderZeile, winkel, hexadezimal));
					befehle.add(i++, bt.berechneGröße);
				} else {
					Text.TextMatrix textMatrix = new Text.TextMatrix(oo, winkel, hexadezimal);
					befehle.add(textMatrix);
					befehle.add(i++, textMatrix.berechneGröße);
					// For a matrix, setVerschiebung gets the TextMatrix, which is used in place of
					// a scalar value.
					vorbereiten.setVerschiebung(textMatrix);
				}
				// The index steps back one character so that Text.getElement re-reads the opening
				// quote. Each call returns how far i must advance, and a negative result ends the
				// unit text.
				if (einheit) {
					qo.setIndex(qo.getIndex()-1);
					int n;
					while ((n = Text.getElement(qo, befehle, i, vorbereiten)) >= 0)
						i += n;
				}
				// Only the end of the line may follow the label.
				if (!qo.zeilenende())
					throw new SyntaxFehler();
				befehle.add(bt = new Text.TextNL(false));
				befehle.add(i++, bt.berechneGröße);
				befehle.add(new Text.TextAufräumen(false, true));
				return true;
			}
		}
		// These are optional offset terms "dx;dy" in point units. Each one is null when absent.
		dx = qo.getKonstante1(Term.EINHEITPUNKT);
		qo.get(";");
		dy = qo.getKonstante1(Term.EINHEITPUNKT);
		boolean schieberBereich = false;
		boolean button = false;
		boolean periodisch = false;
		boolean beweglichWertMerken = false;
		// Reads at most one modifier: "beweglich" (with an optional '*' and either "auf ..." or a
		// step), "Button" with an optional '*', or "Animation" with a number and optional
		// "periodisch".
		boolean beweglich = qo.getI("beweglich");
		int animation = -1;
		Term beweglichStep = null;
		Term beweglichAuf = null;
		Term beweglichAufEnde = null;
		Term schieberDy = null;
		Term schieberLinks = null;
		Term schieberRechts = null;
		if (beweglich) {
			beweglichWertMerken = qo.get("*");
			if (qo.getI("auf")) {
				if ((beweglichAuf = qo.getKonstante(Term.FUNKTIONERLAUBT | Term.UNBEKANNTEVARIABLEERLAUBT)) == null) {
					qo.syntaxHighlighting(i0, qo.getIndex(), 0);
					qo.setIndex(i0);
					return false;
				}
				// The "auf" target must be numeric. A plain constant target, meaning not an object
				// and without variables, must be a scalar followed by ".. end", which makes the
				// value a slider. The optional "links .. rechts" and "; dy" parts are allowed only
				// in that constant form. Because of short-circuiting, each part is parsed only
				// when the parts before it passed.
				if (beweglichAuf.erg.typ != Ergebnis.ZAHL
						|| beweglichAuf.erg.objekt == 0 && beweglichAuf.erg.anzahlVariablen == 0
								&& (beweglichAuf.erg.zeilen != 1 || beweglichAuf.erg.spalten != 1 || !qo.get("..") || (beweglichAufEnde = qo.getKonstante1()) == null)
						|| (schieberLinks = qo.getKonstante1()) != null
								&& (beweglichAuf.erg.objekt != 0 || beweglichAuf.erg.anzahlVariablen > 0 || !qo.get("..") || (schieberRechts = qo.getKonstante1()) == null)
						|| qo.get(";")
								&& (beweglichAuf.erg.objekt != 0 || beweglichAuf.erg.anzahlVariablen > 0 || (schieberDy = qo.getKonstante1()) == null)) {
					qo.syntaxHighlighting(i0, qo.getIndex(), 0);
					qo.setIndex(i0);
					return false;
				}
				// A trailing '*' after the slider range sets schieberBereich, which later adds a
				// FensterSchieber command.
				if (beweglichAufEnde != null)
					schieberBereich = qo.get0("*");
			} else
				beweglichStep = qo.getKonstante1();
		} else if (button = qo.getI("Button"))
			beweglichWertMerken = qo.get0("*");
		else if ((animation = qo.getIMitNummer("Animation")) >= 0) {
			periodisch = qo.getI("periodisch");
		}
		qo.syntaxHighlighting(zusätzeAnfang, qo.getIndex(), SyntaxHighlighting.Zusatz);
		// Without an '=' here, the line is rejected as not an assignment and the index is
		// restored.
		if (!qo.get("=", '=')) {
			qo.syntaxHighlighting(i0, qo.getIndex(), 0);
			qo.setIndex(i0);
			return false;
		}
		qo.skipspace(QuelltextUndObjekte.MEHRZEILIG);
		int indexWertAnfang = qo.getIndex();
		Term wert;
		// Senkrechte.getX is tried first, and only when it yields nothing is the value parsed as a
		// general term that allows functions and unknown variables.
		if ((wert = Senkrechte.getX(qo, befehle)) == null)
			wert = qo.getKonstante(Term.FUNKTIONERLAUBT | Term.UNBEKANNTEVARIABLEERLAUBT | Term.EINZELGLEICH | Term.LEERZEICHENERLAUBT);
		int indexWertEnde = qo.getIndex();
		// An animation needs a scalar value without a column index, followed by ".. end" and the
		// end of the line. The end term may be missing only for a non-periodic animation.
		if (animation >= 0) {
			Term ende;
			if (wert != null && termSpalte == null && wert.erg.typ == Ergebnis.ZAHL && wert.erg.zeilen == 1 && wert.erg.spalten == 1 && qo.get("..") && ((ende = qo.getKonstante1()) != null || !periodisch) && qo.zeilenende()) {
				Objekt oo;
				befehle.add(new ObjektBerechnen(oo = qo.objekt(nameIdx, wert, termIndexOderZeile != null), termIndexOderZeile, wert));
				wert.flags |= Term.BUTTON;
				befehle.add(new GleichAnimation(oo, name, termIndexOderZeile, ende, periodisch, animation));
				return true;
			} else
				throw new SyntaxFehler();
		}
		Objekt amSchlussObjektBeschriften = null;
		Term amSchlussTermBeschriften = null;
		boolean amSchlussAlphabetBeschriften = false;
		// "(°)" and "(#)" may also follow the value, but they are read only when '#' was given.
		boolean winkel = beschriftenMitWert ? qo.getF("(°)", SyntaxHighlighting.Zusatz) : false;
		boolean hexadezimal = beschriftenMitWert ? qo.getF("(#)", SyntaxHighlighting.Zusatz) : false;
		// A quote or apostrophe after a numeric value starts a unit, and anything else must be the
		// end of the line.
		boolean einheit = wert != null && wert.erg.typ == Ergebnis.ZAHL && (qo.get("\"") || qo.get("'"));
		if (!einheit && !qo.zeilenende() || wert == null)
			throw new SyntaxFehler();
		// The reserved names apply only without an index. They are compared ignoring case, except
		// "dt", which must match exactly. Each forbids "beweglich", offsets, '*' and label
		// suppression.
		if (termIndexOderZeile == null && name.equalsIgnoreCase("Projektionsmatrix")) {
			if (beweglich || dx != null || dy != null || wert.erg.typ != Ergebnis.ZAHL || nichtzeichnen || !beschriften)
				throw new SyntaxFehler();
			// A Projektionsmatrix must have 2 rows and 3 columns, or 3 rows and at most 3 columns.
			if (wert.erg.zeilen == 2 ? wert.erg.spalten != 3 : wert.erg.zeilen != 3 || wert.erg.spalten > 3)
				throw new SyntaxFehler();
			if (beschriftenMitWert)
				amSchlussTermBeschriften = wert;
			befehle.add(new GleichProjektionsmatrix(wert));
		} else if (termIndexOderZeile == null && name.equalsIgnoreCase("Alphabet")) {
			if (beweglich || dx != null || dy != null || nichtzeichnen || !beschriften || wert.erg.typ != Ergebnis.STRING && (wert.erg.typ != Ergebnis.ZAHL || wert.erg.spalten != 1 || wert.erg.zeilen != 1))
				throw new SyntaxFehler();
			if (beschriftenMitWert)
				amSchlussAlphabetBeschriften = true;
			befehle.add(new GleichAlphabet(wert));
		} else if (termIndexOderZeile == null && name.equalsIgnoreCase("MaxSchritte")) {
			if (beweglich || dx != null || dy != null || wert.erg.typ != Ergebnis.ZAHL || wert.erg.spalten != 1 || wert.erg.zeilen != 1 || nichtzeichnen || !beschriften)
				throw new SyntaxFehler();
			if (beschriftenMitWert)
				amSchlussTermBeschriften = wert;
			befehle.add(new GleichMaxSchritte(wert));
		} else if (termIndexOderZeile == null && name.equalsIgnoreCase("Schrittweite")) {
			if (beweglich || dx != null || dy != null || wert.erg.typ != Ergebnis.ZAHL || wert.erg.spalten != 1 || wert.erg.zeilen != 1 || nichtzeichnen || !beschriften)
				throw new SyntaxFehler();
			if (beschriftenMitWert)
				amSchlussTermBeschriften = wert;
			befehle.add(new GleichDelta(wert));
		} else if (termIndexOderZeile == null && name.equalsIgnoreCase("wrapBigInteger")) {
			if (beweglich || dx != null || dy != null || wert.erg.typ != Ergebnis.ZAHL || wert.erg.spalten != 1 || wert.erg.zeilen != 1 || nichtzeichnen || !beschriften)
				throw new SyntaxFehler();
			if (beschriftenMitWert)
				amSchlussTermBeschriften = wert;
			befehle.add(new GleichWrapBigInteger(wert));
		} else if (termIndexOderZeile == null && name.equals("dt")) {
			if (beweglich || dx != null || dy != null || wert.erg.typ != Ergebnis.ZAHL || wert.erg.spalten != 1 || wert.erg.zeilen != 1 || nichtzeichnen || !beschriften)
				throw new SyntaxFehler();
			if (beschriftenMitWert)
				amSchlussTermBeschriften = wert;
			befehle.add(new GleichDt(wert));
		} else if (wert.erg.typ == Ergebnis.ZAHL) {
			// A "beweglich" value must be a column: a 1-row slider needs "auf .. end", and a 2-row
			// point must not have one. A Button needs a scalar value.
			if (beweglich && (wert.erg.spalten != 1 || wert.erg.zeilen > 2 || wert.erg.zeilen == 2 && beweglichAufEnde != null || wert.erg.zeilen == 1 && beweglichAufEnde == null) || button && (wert.erg.spalten != 1 || wert.erg.zeilen != 1))
				throw new SyntaxFehler();
			if (dx != null)
				befehle.add(new Berechnen(dx));
			if (dy != null)
				befehle.add(new Berechnen(dy));
			Objekt oo;
			// Assigning a scalar to one element of an existing unindexed object updates that
			// element in place. "[i]" on a data object (erg null, one row) uses DatenSetWert, and
			// "[i;j]" on a numeric matrix uses MatrixElementErsetzen.
			if ((oo = qo.getObjekt(nameIdx)) != null && termIndexOderZeile != null && wert.erg.spalten == 1 && wert.erg.zeilen == 1 && oo.indizes == null) {
				if (termSpalte == null) {
					if (oo.erg == null && oo.zeilen == 1) {
						befehle.add(new Daten.DatenSetWert(oo, termIndexOderZeile, wert));
						return true;
					}
				} else if (oo.erg != null && oo.erg.typ == Ergebnis.ZAHL) {
					befehle.add(new MatrixElementErsetzen(oo, termIndexOderZeile, termSpalte, wert));
					return true;
				}
			}
			// In every other case "[i;j]" is invalid, because a column index is usable only for
			// the in-place update above.
			if (termSpalte != null)
				throw new SyntaxFehler();
			befehle.add(new ObjektBerechnen(oo = qo.objekt(nameIdx, wert, termIndexOderZeile != null), termIndexOderZeile, wert));
			if (wert.erg.spalten == 1 && wert.erg.zeilen == 1) {
				// A term with free variables is a function. It cannot be movable, labelled with
				// its value or offset, and if it is drawn it must not have its label suppressed.
				if (wert.vars.size() > 0) {
					if (beweglich || !nichtzeichnen && !beschriften || beschriftenMitWert || dx != null || dy != null)
						throw new SyntaxFehler();
					if (!nichtzeichnen && wert.erg.spalten == 1 && wert.vars.size() == 1) 
						switch (wert.erg.zeilen) {
						case 1: befehle.add(new Funktion.FunktionsgraphZeichnen(wert)); break;
						case 2: befehle.add(new Funktion.FunktionOrtslinie2DZeichnen(wert)); break;
						case 3: befehle.add(new Funktion.FunktionOrtslinie3DZeichnen(wert)); break;
						}
				} else {
					// A constant scalar is shown only as a slider. Without "beweglich", any
					// drawing, label or offset marker is an error.
					if (beweglich)
						befehle.add(new GleichSchieber(oo, name, termIndexOderZeile, dx, dy, beweglichAuf, beweglichAufEnde, schieberLinks, schieberRechts, schieberDy, schieberBereich, beweglichWertMerken ? qo : null, indexWertAnfang, indexWertEnde));
					else if (nichtzeichnen || !beschriften || dx != null || dy != null)
						throw new SyntaxFehler();
					// The object gets the end-of-line label when '#' was given, or when it is a
					// slider whose label was not turned off.
					if (beschriftenMitWert || beweglich && beschriften)
						amSchlussObjektBeschriften = oo;
					if (button) {
						wert.flags |= Term.BUTTON;
						befehle.add(new GleichButton(oo, name, termIndexOderZeile, beweglichWertMerken ? qo : null, indexWertAnfang, indexWertEnde));
					}
					if (schieberBereich)
						befehle.add(new Fenster.FensterSchieber(beschriften));
				}
			} else {
				if (wert.erg.objektOderPunkt()) {
					// Only a 2D point (objekt 0, not 3 rows) can be made movable.
					if (beweglich) {
						if (wert.erg.objekt != 0 || wert.erg.zeilen == 3)
							throw new SyntaxFehler();
						befehle.add(new GleichBeweglicherPunkt(oo, name, termIndexOderZeile, beweglichStep, beweglichAuf, beweglichWertMerken ? qo : null, indexWertAnfang, indexWertEnde));
					}
					if (!nichtzeichnen) {
						ArrayList<Befehl> befehleIf;
						// A movable point is drawn from the object so that its current position is
						// used. Otherwise drawing goes into the command list of an
						// If.IfNotebook(false) block, which is added to befehle.
						if (beweglich) {
							befehle.add(new Zeichnen.ZeichnenObjektOderPunkt(oo, termIndexOderZeile, true));
							befehleIf = befehle;
						} else {
							If.IfNotebook ifNotebook = new If.IfNotebook(false);
							befehleIf = ifNotebook.befehle;
							befehle.add(ifNotebook);
							befehleIf.add(new Zeichnen.ZeichnenObjektOderPunkt(wert, true, false));
						}
						if (beschriften) {
							befehleIf.add(new Text.TextVorbereiten(true, true));
							int j = befehleIf.size();
							befehleIf.add(beweglich ? new Text.TextPosition(oo, termIndexOderZeile, dx, dy, 64) : new Text.TextPosition(wert, dx, dy, 64));
							BefehlText bt;
							// The name is shown unless a geometric object is being labelled with
							// its value. A point labelled with its value shows "( x ; y )", or "(
							// x ; y ; z )" for 3 rows.
							if (!beschriftenMitWert || wert.erg.objekt == 0) {
								befehleIf.add(bt = new Text.TextString(name));
								befehleIf.add(j++, bt.berechneGröße);
								if (termIndexOderZeile != null) {
									befehleIf.add(bt = new Text.TextString("["));
									befehleIf.add(j++, bt.berechneGröße);
									befehleIf.add(bt = new Text.TextKonstante(termIndexOderZeile));
									befehleIf.add(j++, bt.berechneGröße);
									befehleIf.add(bt = new Text.TextString("]"));
									befehleIf.add(j++, bt.berechneGröße);
								}
							}
							if (beschriftenMitWert)
								if (wert.erg.objekt != 0) {
									befehleIf.add(bt = new Text.TextKonstante(wert, wert.erg.objekt == Ergebnis.BOGEN, false));
									befehleIf.add(j++, bt.berechneGröße);
								} else {
									befehleIf.add(bt = new Text.TextString("( "));
									befehleIf.add(j++, bt.berechneGröße);
									befehleIf.add(bt = beweglich ? new Text.TextKonstante(oo, termIndexOderZeile, 0) : new Text.TextKonstante(wert, 0));
									befehleIf.add(j++, bt.berechneGröße);
									befehleIf.add(bt = new Text.TextString(" ; "));
									befehleIf.add(j++, bt.berechneGröße);
									befehleIf.add(bt = beweglich ? new Text.TextKonstante(oo, termIndexOderZeile, 1) : new Text.TextKonstante(wert, 1));
									befehleIf.add(j++, bt.berechneGröße);
									if (wert.erg.zeilen == 3) {
										befehleIf.add(bt = new Text.TextString(" ; "));
										befehleIf.add(j++, bt.berechneGröße);
										befehleIf.add(bt = beweglich ? new Text.TextKonstante(oo, termIndexOderZeile, 2) : new Text.TextKonstante(wert, 2));
										befehleIf.add(j++, bt.berechneGröße);
									}
									befehleIf.add(bt = new Text.TextString(" )"));
									befehleIf.add(j++, bt.berechneGröße);
								}
							befehleIf.add(new Text.TextAufräumen(true, false));
						}
					}
				}
				// With '#', an unindexed, non-movable vector or object also gets a notebook line
				// "name = value". For geometric objects and points, this line goes into an
				// If.IfNotebook(true) block.
				if (beschriftenMitWert && !beweglich && termIndexOderZeile == null) {
					ArrayList<Befehl> befehleIf;
					if (wert.erg.objektOderPunkt()) {
						If.IfNotebook ifNotebook = new If.IfNotebook(true);
						befehleIf = ifNotebook.befehle;
						befehle.add(ifNotebook);
					} else
						befehleIf = befehle;
					Text.TextVorbereiten vorbereiten = new Text.TextVorbereiten(false, false);
					befehleIf.add(vorbereiten);
					int i = befehleIf.size();
					befehleIf.add(new Text.TextPosition(false, null, null, 0));
					BefehlText bt;
					befehleIf.add(bt = new Notebook.Leerzeichen(anzahlLeerzeichen));
					befehleIf.add(i++, bt.berechneGröße);
					if (!nichtzeichnen) {
						befehleIf.add(bt = new Text.TextString(name));
						befehleIf.add(i++, bt.berechneGröße);
						befehleIf.add(bt = new Text.TextString(" = "));
						befehleIf.add(i++, bt.berechneGröße);
					}
					// With "##", the trimmed source text of the value is shown between the name
					// and the result, formatted by the beschriftenMitWert helper.
					if (beschriftenNotebook)
						i = beschriftenMitWert(befehleIf, i, new String(qo.src, indexWertAnfang, indexWertEnde - indexWertAnfang).trim());
					Text.TextMatrix textMatrix = new Text.TextMatrix(oo, winkel, hexadezimal);
					befehleIf.add(textMatrix);
					befehleIf.add(i++, textMatrix.berechneGröße);
					vorbereiten.setVerschiebung(textMatrix);
					boolean keineNeueZeile = false;
					if (einheit) {
						qo.setIndex(qo.getIndex()-1);
						int n;
						while ((n = Text.getElement(qo, befehleIf, i, vorbereiten)) >= 0)
							i += n;
						keineNeueZeile = qo.getF("*", SyntaxHighlighting.Zusatz);
						if (!qo.zeilenende())
							throw new SyntaxFehler();
					}
					if (!keineNeueZeile) {
						befehleIf.add(bt = new Text.TextNL(false));
						befehleIf.add(i++, bt.berechneGröße);
					}
					befehleIf.add(new Text.TextAufräumen(false, false));
				}
			}
		} else if (wert.erg.typ == Ergebnis.DATENSATZZAHL) {
			// The same array object is handed to the command that fills it and to the object that
			// reads it, so the two share the rows at run time. Numeric data gets one row per
			// result row.
			double [][] daten = new double[wert.erg.zeilen][];
			befehle.add(new Daten.DatenErzeugeNDatensätze(daten, wert));
			befehle.add(new ObjektBerechnen(qo.objekt(nameIdx, wert.erg.zeilen, termIndexOderZeile != null), termIndexOderZeile, daten)); 
		} else if (wert.erg.typ == Ergebnis.DATENSATZSTRING) {
			// String and BigInteger data sets both use a one-row String array. The object size
			// argument is 0 for strings and -1 for BigInteger.
			String [][] datenString = new String[1][];
			befehle.add(new Daten.DatenErzeugeNDatensätzeString(datenString, wert));
			befehle.add(new ObjektBerechnen(qo.objekt(nameIdx, 0, termIndexOderZeile != null), termIndexOderZeile, datenString)); 
		} else if (wert.erg.typ == Ergebnis.DATENSATZBIGINTEGER) {
			String [][] datenString = new String[1][];
			befehle.add(new Daten.DatenErzeugeNDatensätzeString(datenString, wert));
			befehle.add(new ObjektBerechnen(qo.objekt(nameIdx, -1, termIndexOderZeile != null), termIndexOderZeile, datenString)); 
		} else {
			// Any other result type may not contain free variables.
			if (wert.erg.anzahlVariablen != 0)
				throw new SyntaxFehler();
			Objekt oo;
			befehle.add(new ObjektBerechnen(oo = qo.objekt(nameIdx, wert, termIndexOderZeile != null), termIndexOderZeile, wert));
			if (beschriftenMitWert)
				amSchlussObjektBeschriften = oo;
		}
		// Builds the end-of-line label with the same insertion-index pattern used above. The label
		// is name, optional index, an optional tab for "##", " = ", and then the value as an
		// alphabet text, an object constant or a matrix.
		if (amSchlussObjektBeschriften != null || amSchlussTermBeschriften != null || amSchlussAlphabetBeschriften) {
			Text.TextVorbereiten vorbereiten = new Text.TextVorbereiten(false, false);
			befehle.add(vorbereiten);
			int i = befehle.size();
			// The last argument is 2 for movable values and 0 otherwise.
			befehle.add(new Text.TextPosition(false, null, null, beweglich ? 2 : 0));
			BefehlText bt;
			if (beschriftenMitWert) {
				befehle.add(bt = new Notebook.Leerzeichen(anzahlLeerzeichen));
				befehle.add(i++, bt.berechneGröße);
			}
			if (!nichtzeichnen) {
				befehle.add(bt = new Text.TextString(name));
				befehle.add(i++, bt.berechneGröße);
				if (termIndexOderZeile != null) {
					befehle.add(bt = new Text.TextString("["));
					befehle.add(i++, bt.berechneGröße);
					befehle.add(bt = new Text.TextKonstante(termIndexOderZeile));
					befehle.add(i++, bt.berechneGröße);
					befehle.add(bt = new Text.TextString("]"));
					befehle.add(i++, bt.berechneGröße);
				}
				if (beschriftenNotebook) {
					befehle.add(bt = new Notebook.SetTab());
					befehle.add(i++, bt.berechneGröße);
				}
				befehle.add(bt = new Text.TextString(" = "));
				befehle.add(i++, bt.berechneGröße);
			}
			if (beschriftenNotebook)
				i = beschriftenMitWert(befehle, i, new String(qo.src, indexWertAnfang, indexWertEnde - indexWertAnfang).trim());
			if (amSchlussAlphabetBeschriften) {
				// The cast selects the String constructor.
				befehle.add(bt = new Text.TextString((String) null));
				befehle.add(i++, bt.berechneGröße);
			} else if (amSchlussObjektBeschriften != null) {
				befehle.add(bt = new Text.TextKonstante(amSchlussObjektBeschriften, termIndexOderZeile, winkel, hexadezimal));
				befehle.add(i++, bt.berechneGröße);
			} else {
				Text.TextMatrix textMatrix = new Text.TextMatrix(amSchlussTermBeschriften, winkel, hexadezimal);
				befehle.add(textMatrix);
				befehle.add(i++, textMatrix.berechneGröße);
				vorbereiten.setVerschiebung(textMatrix);
			}
			boolean keineNeueZeile = false;
			if (einheit) {
				qo.setIndex(qo.getIndex()-1);
				int n;
				while ((n = Text.getElement(qo, befehle, i, vorbereiten)) >= 0)
					i += n;
				keineNeueZeile = qo.getF("*", SyntaxHighlighting.Zusatz);
				if (!qo.zeilenende())
					throw new SyntaxFehler();
			}
			// A movable value's label ends without a newline, and a trailing '*' after a unit also
			// suppresses the newline.
			if (!beweglich && !keineNeueZeile) {
				befehle.add(bt = new Text.TextNL(false));
				befehle.add(i++, bt.berechneGröße);
			}
			befehle.add(new Text.TextAufräumen(false, true));
		}
		// With "**", the source line is echoed as text, starting two characters after i0 so that
		// the two stars are skipped. For example, "**a = 3" prints "a = 3".
		if (zeileausgeben) {
			befehle.add(new Text.TextVorbereiten(false, false));
			int i = befehle.size();
			befehle.add(new Text.TextPosition(false, null, null, 0));
			BefehlText bt;
			befehle.add(bt = new Notebook.Leerzeichen(anzahlLeerzeichen));
			befehle.add(i++, bt.berechneGröße);
			befehle.add(bt = new Text.TextString(new String(qo.src, i0+2, qo.getIndex()-i0-2).trim()));
			befehle.add(i++, bt.berechneGröße);
			befehle.add(bt = new Text.TextNL(false));
			befehle.add(i++, bt.berechneGröße);
			befehle.add(new Text.TextAufräumen(false, true));
		}
		return true;
	}
	
	/**
	 * Appends the source text s as text commands and inserts their size commands at i, returning
	 * the advanced insertion index. Each pass looks for the first "sqrt" and the first "log" in
	 * the remaining text. The earlier one that is directly followed by digits has those digits
	 * emitted as a TextStringIndex. A single space after the digits is dropped.
	 */
	private static int beschriftenMitWert(ArrayList<Befehl> befehle, int i, String s) {
		while (true) {
			// Zahl direkt hinter "sqrt" bzw. "log" wird als Index dargestellt
			int sqrtAnfang = s.length(), sqrtEnde = 0;
			int j = s.indexOf("sqrt");
			// The index digits may have one ',' or '.' decimal part, so "sqrt2.5x" gives the index
			// "2.5". The prefix loop increments first, because sqrtAnfang is already known to be a
			// digit.
			if (j >= 0 && j+4 < s.length() && Character.isDigit(s.charAt(j+4))) {
				sqrtAnfang = j+4;
				sqrtEnde = sqrtAnfang;
				while (++sqrtEnde < s.length() && Character.isDigit(s.charAt(sqrtEnde)))
					;
				if (sqrtEnde+1 < s.length() && (s.charAt(sqrtEnde) == ',' || s.charAt(sqrtEnde) == '.') && Character.isDigit(s.charAt(sqrtEnde+1))) {
					sqrtEnde += 2;
					while (sqrtEnde < s.length() && Character.isDigit(s.charAt(sqrtEnde)))
						sqrtEnde++;
				}
			}
			int logAnfang = s.length(), logEnde = 0;
			j = s.indexOf("log");
			if (j >= 0 && j+3 < s.length() && Character.isDigit(s.charAt(j+3))) {
				logAnfang = j+3;
				logEnde = logAnfang;
				while (++logEnde < s.length() && Character.isDigit(s.charAt(logEnde)))
					;
				if (logEnde+1 < s.length() && (s.charAt(logEnde) == ',' || s.charAt(logEnde) == '.') && Character.isDigit(s.charAt(logEnde+1))) {
					logEnde += 2;
					while (logEnde < s.length() && Character.isDigit(s.charAt(logEnde)))
						logEnde++;
				}
			}
			// A value of s.length() means neither word qualified in this pass.
			j = Math.min(sqrtAnfang, logAnfang);
			// The remainder is followed by an NLTab, " = " and a Notebook.Farbe command. The Farbe
			// command gets no size command.
			if (j == s.length()) {
				BefehlText bt;
				befehle.add(bt = new Text.TextString(s));
				befehle.add(i++, bt.berechneGröße);
				befehle.add(bt = new Notebook.NLTab());
				befehle.add(i++, bt.berechneGröße);
				befehle.add(bt = new Text.TextString(" = "));
				befehle.add(i++, bt.berechneGröße);
				befehle.add(new Notebook.Farbe());
				return i;
			} else {
				// j0 is the end of the chosen index. For example, "sqrt2 + log10 5" gives "sqrt",
				// index "2", then "+ log", index "10", and then "5". The space after each index is
				// removed.
				int j0 = j == logAnfang ? logEnde : sqrtEnde;
				BefehlText bt;
				befehle.add(bt = new Text.TextString(s.substring(0, j)));
				befehle.add(i++, bt.berechneGröße);
				befehle.add(bt = new Text.TextStringIndex(s.substring(j, j0)));
				befehle.add(i++, bt.berechneGröße);
				s = s.substring(j0 < s.length() && s.charAt(j0) == ' ' ? j0+1 : j0);
			}
		}
	}
}
