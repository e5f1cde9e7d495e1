/*
 * Parses a `Daten` statement and turns it into run-time commands that build numeric or string data
 * sets and hand them to named objects. A data set can come from four sources: a count and a
 * function, a loaded file (rows, columns or WAV), rows of inline values (with `*`), or one inline
 * line per name. Each generator command writes into a small array that it shares with the
 * `ObjektBerechnen` commands added after it, which read that array. Index terms written as `[..]`
 * after a name get a `Berechnen` command during parsing, so they come before any generator in the
 * list.
 */
package befehle;

import compiler.BerechneAlles;
import compiler.CodiereAlphabet;
import compiler.Ergebnis;
import compiler.NaN;
import compiler.Objekt;
import compiler.QuelltextUndObjekte;
import compiler.Term;

import editor.SyntaxHighlighting;

import grafik.GespeicherteDatei;
import grafik.GrafikDaten;

import java.net.URL;
import java.util.ArrayList;

import main.Main;

public class Daten {
	
	/**
	 * Writes one value into the first data row of an object, using a 1-based index; an index of 0
	 * or one past the end is ignored, so nothing is written.
	 */
	public static class DatenSetWert extends Befehl {
		
		private final Objekt oo;
		private final Term index;
		private final Term wert;
		
		DatenSetWert(Objekt o, Term i, Term w) {
			oo = o;
			index = i;
			wert = w;
		}
		
		public void ausführen(GrafikDaten gD) {
			int n = index.berechnenAllesUInt(gD)-1;
			if ((n >= 0) && (n < oo.daten[0].length))
				oo.daten[0][n] = wert.berechnenAllesNaNErlaubt(gD);
		}
	}
	
	public static class DatenErzeugeNDatensätze extends Befehl {
		
		private final double[][] daten;
		private final Term element;
		
		DatenErzeugeNDatensätze(double[][] d, Term e) {
			daten = d;
			element = e;
		}
		
		/**
		 * Fills one row per result row of `element`, each with `datensatzlänge()` entries. Row 0
		 * is computed with the variable set to n+1. Rows 1 and above are read through
		 * `wertNaNErlaubt(k)` right after that, for the same n, so these two steps must stay in
		 * this order.
		 */
		public void ausführen(GrafikDaten gD) {
			element.berechnenObjekte(gD);
			int länge = element.datensatzlänge();
			for (int k = 0; k < element.erg.zeilen; k++)
				daten[k] = new double[länge];
			for (int n = 0; n < länge; n++) {
				daten[0][n] = element.berechnenVariablenNaNErlaubt(gD, n+1, 0);
				for (int k = 1; k < element.erg.zeilen; k++)
					daten[k][n] = element.wertNaNErlaubt(k);
			}
		}
	}
	
	public static class DatenErzeugeNDatensätzeString extends Befehl {
		
		private final String[][] datenString;
		private final Term element;
		
		DatenErzeugeNDatensätzeString(String[][] dStr, Term e) {
			datenString = dStr;
			element = e;
		}
		
		/**
		 * Only the first row is filled here, with one string per position 1..länge.
		 */
		public void ausführen(GrafikDaten gD) {
			element.berechnenObjekte(gD);
			int länge = element.datensatzlänge();
			datenString[0] = new String[länge];
			for (int n = 0; n < länge; n++)
				datenString[0][n] = element.berechnenVariablenString(gD, n+1);
		}
	}
	
	/**
	 * Fills the one-slot arrays of each data set from a file whose name is computed at run time.
	 * Numeric and string sets go into separate arrays, in the order they were declared.
	 */
	public static class DatenErzeugeDatensätzeAusDatei extends Befehl {
		
		private final Main main;
		private final boolean stern, imDokument;
		private final Term tDateiname;
		private final ArrayList<Boolean> string;
		private final double[][][] datensätzeZahl;
		private final String[][][] datensätzeString;
		private final URL quelltextUrl;
		private final boolean wav, reaktionszeit;
		
		DatenErzeugeDatensätzeAusDatei(Main main, Term t, boolean imDokument, URL quelltextUrl, boolean s, ArrayList<Boolean> str, double[][][] dZ, String[][][] dStr, boolean wav, boolean reaktionszeit) {
			this.main = main;
			tDateiname = t;
			this.imDokument = imDokument;
			this.quelltextUrl = quelltextUrl;
			stern = s;
			string = str;
			datensätzeZahl = dZ;
			datensätzeString = dStr;
			this.wav = wav;
			this.reaktionszeit = reaktionszeit;
		}
		
		public void ausführen(GrafikDaten gD) {
			String dateiname = tDateiname.berechnenAllesString(gD);
			GespeicherteDatei datei = main.dateiLaden(dateiname, imDokument, quelltextUrl);
			// WAV mode fills only numeric sets; set n gets channel data n.
			if (wav) {
				for (int n = 0; n < datensätzeZahl.length; n++)
					datensätzeZahl[n][0] = datei != null ? datei.datenWavGetZahl(n) : new double[] {Double.NaN};
			} else if (stern) {
				// `n` counts data sets of both kinds together and picks the file row (with `*`) or
				// column, while the two counters index the separate target arrays. For example,
				// the declaration order number, string, number reads rows 0, 1, 2 into
				// `datensätzeZahl[0]`, `datensätzeString[0]` and `datensätzeZahl[1]`. When no file
				// is loaded, each set gets a single NaN or an empty string instead.
				int n = 0;
				int anzahlDatensätzeZahl = 0, anzahlDatensätzeString = 0;
				for (boolean s: string)
					if (s) datensätzeString[anzahlDatensätzeString++][0] = datei != null ? datei.datenInZeilenGetString(n++) : new String[] {""};
					else datensätzeZahl[anzahlDatensätzeZahl++][0] = datei != null ? datei.datenInZeilenGetZahl(n++) : new double[] {Double.NaN};
			} else {
				int n = 0;
				int anzahlDatensätzeZahl = 0, anzahlDatensätzeString = 0;
				for (boolean s: string)
					if (s) datensätzeString[anzahlDatensätzeString++][0] = datei != null ? datei.datenInSpaltenGetString(n++) : new String[] {""};
					else datensätzeZahl[anzahlDatensätzeZahl++][0] = datei != null ? datei.datenInSpaltenGetZahl(n++) : new double[] {Double.NaN};
				// The file name is recorded as reaction-time data only for a column file that
				// holds exactly one numeric set and no strings.
				if (reaktionszeit && (anzahlDatensätzeZahl == 1) && (anzahlDatensätzeString == 0))
					gD.reaktionszeiten.add(dateiname);
			}
		}
	}
	
	private static class DatenErzeuge1Datensatz extends Befehl {
		
		private final double[][] daten;
		private final ArrayList<BerechneAlles> elemente;
		
		DatenErzeuge1Datensatz(double[][] d, ArrayList<BerechneAlles> e) {
			daten = d;
			elemente = e;
		}
		
		/**
		 * A null element is a gap left by padding or by a missing inline value, and it becomes
		 * NaN.
		 */
		public void ausführen(GrafikDaten gD) {
			int l = elemente.size();
			daten[0] = new double[l];
			for (int n = 0; n < l; n++) {
				BerechneAlles t = elemente.get(n);
				daten[0][n] = t != null ? t.berechnenAllesNaNErlaubt(gD) : Double.NaN;
			}
		}
	}
	
	private static class DatenErzeuge1DatensatzFunktion extends Befehl {
		
		private final double[][] daten;
		private final Term tN, tF;
		private final int n;
		
		DatenErzeuge1DatensatzFunktion(double[][] d, Term tN, Term tF, int n) {
			daten = d;
			this.tN = tN;
			this.tF = tF;
			this.n = n;
		}
		
		/**
		 * Builds the values f(1)..f(l) for result row `n` of `tF`; for example, l = 3 gives [f(1),
		 * f(2), f(3)]. When l is 0 or less, or a `NaN` is thrown while evaluating, the set becomes
		 * the single value NaN.
		 */
		public void ausführen(GrafikDaten gD) {
			try {
				int l = tN.berechnenAllesUInt(gD);
				tF.berechnenObjekte(gD);
				if (l > 0) {
					daten[0] = new double[l];
					for (int k = 0; k < l; k++)
						daten[0][k] = tF.berechnenAllesNaNErlaubt(gD, k+1, n);
					return;
				}
			} catch (NaN ignored) {}
			daten[0] = new double[1];
			daten[0][0] = Double.NaN;
		}
	}
	
	private static class DatenErzeuge1DatensatzStringFunktion extends Befehl {
		
		private final String[][] datenString;
		private final Term tN, tF;
		
		DatenErzeuge1DatensatzStringFunktion(String[][] dStr, Term tN, Term tF) {
			datenString = dStr;
			this.tN = tN;
			this.tF = tF;
		}
		
		/**
		 * The string version of the function generator; when the count is 0 or less, or a `NaN` is
		 * thrown, the set becomes a single empty string.
		 */
		public void ausführen(GrafikDaten gD) {
			try {
				int l = tN.berechnenAllesUInt(gD);
				tF.berechnenObjekte(gD);
				if (l > 0) {
					datenString[0] = new String[l];
					for (int k = 0; k < l; k++)
						datenString[0][k] = tF.berechnenVariablenString(gD, k+1);
					return;
				}
			} catch (NaN ignored) {}
			datenString[0] = new String[1];
			datenString[0][0] = "";
		}
	}
	
	private static class DatenErzeuge1DatensatzString extends Befehl {
		
		private final String[][] datenString;
		private final ArrayList<BerechneAlles> elemente;
		
		DatenErzeuge1DatensatzString(String[][] dStr, ArrayList<BerechneAlles> e) {
			datenString = dStr;
			elemente = e;
		}
		
		/**
		 * A null element, a gap left by padding, becomes an empty string.
		 */
		public void ausführen(GrafikDaten gD) {
			int l = elemente.size();
			datenString[0] = new String[l];
			for (int n = 0; n < l; n++) {
				BerechneAlles t = elemente.get(n);
				datenString[0][n] = t != null ? t.berechnenAllesString(gD) : "";
			}
		}
	}
	
	/**
	 * Returns false without consuming anything when the statement does not start with `Daten`.
	 * After that, any malformed input throws `SyntaxFehler`.
	 */
	public static boolean get(QuelltextUndObjekte qo, ArrayList<Befehl> befehle1) throws SyntaxFehler {
		if (!qo.get0IF("Daten", SyntaxHighlighting.Befehl))
			return false;
		Term dateiname;
		Term tN, tF;
		ArrayList<Integer> iNamen = new ArrayList<Integer>();
		ArrayList<Term> indizes = new ArrayList<Term>();
		ArrayList<Boolean> string = new ArrayList<Boolean>();
		int anzahlDatensätzeZahl = 0, anzahlDatensätzeString = 0;
		// The `*`, `wav` and `Reaktionszeit` flags exclude each other, so at most one of them is
		// set.
		final boolean stern = qo.get0F("*", SyntaxHighlighting.Zusatz);
		final boolean wav = !stern && qo.getIF("wav", SyntaxHighlighting.Zusatz);
		final boolean reaktionszeit = !stern && !wav && qo.get0IF("Reaktionszeit", SyntaxHighlighting.Zusatz);
		// A leading count constant selects the function form: `count : [var ->] function :`. The
		// function must give a number, string or big integer with exactly one column.
		if (!wav && !reaktionszeit && ((tN = qo.getKonstante1()) != null)) {
			if (!qo.get(":"))
				throw new SyntaxFehler();
			ArrayList<Integer> args = null;
			int i0 = qo.getIndex();
			int arg = qo.getF(SyntaxHighlighting.Variable);
			if ((arg >= 0) && qo.get("->")) {
				args = new ArrayList<Integer>();
				args.add(arg);
				tF = qo.getFunktion(args, Term.UNBEKANNTEVARIABLEERLAUBT | Term.LEERZEICHENERLAUBT);
			} else {
				// With no `var ->` prefix, the parse position is set back so that the text read as
				// a variable is parsed again as part of the function.
				qo.setIndex(i0);
				tF = qo.getFunktion(args, Term.UNBEKANNTEVARIABLEERLAUBT | Term.LEERZEICHENERLAUBT);
			}
			if ((tF == null) || (tF.erg.typ != Ergebnis.ZAHL) && (tF.erg.typ != Ergebnis.STRING) && (tF.erg.typ != Ergebnis.BIGINTEGER) || (tF.erg.spalten != 1) || !qo.get(":")) {
				throw new SyntaxFehler();
			}
			dateiname = null;
		} else {
			// A `:` right after the flags means inline data. Otherwise a file-name constant and a
			// `:` must follow, and WAV or reaction-time data always needs a file.
			if (wav || reaktionszeit || !qo.get(":")) {
				if ((dateiname = qo.getKonstante()) != null) {
					tF = tN = null;
					if (!qo.get(":"))
						throw new SyntaxFehler();
				} else
					throw new SyntaxFehler();
			} else
				dateiname = tF = tN = null;
		}
		do {
			final boolean s;
			final int n;
			// A string function requires each name to carry a quote marker. Numeric, WAV and
			// function forms take plain names, and the other forms treat a quote as marking a
			// string set.
			if ((tF != null) && ((tF.erg.typ == Ergebnis.STRING) || (tF.erg.typ == Ergebnis.BIGINTEGER))) {
				if (!(qo.getF("\"", SyntaxHighlighting.Zusatz) || qo.getF("'", SyntaxHighlighting.Zusatz)))
					throw new SyntaxFehler();
				n = qo.get0F(SyntaxHighlighting.Variable);
				s = true;
			} else if (wav || (tN != null)) {
				s = false;
				n = qo.getF(SyntaxHighlighting.Variable);
			} else {
				s = qo.getF("\"", SyntaxHighlighting.Zusatz) || qo.getF("'", SyntaxHighlighting.Zusatz);
				n = qo.get0F(SyntaxHighlighting.Variable);
			}
			if (n < 0)
				throw new SyntaxFehler();
			iNamen.add(n);
			if (qo.get0("[")) {
				Term t = qo.getKonstante1(Term.LEERZEICHENERLAUBT);
				if (t != null) {
					if (!qo.get("]"))
						throw new SyntaxFehler();
					befehle1.add(new Berechnen(t));
					indizes.add(t);
				} else throw new SyntaxFehler();
			} else indizes.add(null);
			string.add(s);
			if (s) anzahlDatensätzeString++;
			else anzahlDatensätzeZahl++;
		} while (iNamen.isEmpty() || !qo.zeilenende());
		if (tN != null) {
			// The function must give exactly one result row per declared name.
			if (tF.erg.zeilen != iNamen.size())
				throw new SyntaxFehler();
			if (!qo.zeilenende())
				throw new SyntaxFehler();
			// A string function feeds only the first name, while a numeric function gets one
			// generator per name, which takes its own result row `n`.
			if ((tF.erg.typ == Ergebnis.STRING) || (tF.erg.typ == Ergebnis.BIGINTEGER)) {
				String[][] datenString = new String[1][];
				befehle1.add(new DatenErzeuge1DatensatzStringFunktion(datenString, tN, tF));
				Term t = indizes.get(0);
				befehle1.add(new ObjektBerechnen(qo.objekt(iNamen.get(0), 0, t != null), t, datenString));
			} else for (int n = 0; n < iNamen.size(); n++) {
				double[][] daten = new double[1][];
				befehle1.add(new DatenErzeuge1DatensatzFunktion(daten, tN, tF, n));
				Term t = indizes.get(n);
				befehle1.add(new ObjektBerechnen(qo.objekt(iNamen.get(n), 1, t != null), t, daten));
			}
			return true;
		}
		if (dateiname != null) {
			String[][][] datensätzeString = new String[anzahlDatensätzeString][][];
			for (int n = 0; n < anzahlDatensätzeString; n++)
				datensätzeString[n] = new String[1][];
			double[][][] datensätzeZahl = new double[anzahlDatensätzeZahl][][];
			for (int n = 0; n < anzahlDatensätzeZahl; n++)
				datensätzeZahl[n] = new double[1][];
			befehle1.add(new DatenErzeugeDatensätzeAusDatei(qo.main, dateiname, qo.indexImDokument(), qo.url, stern, string, datensätzeZahl, datensätzeString, wav, reaktionszeit));
			// The counters are reset so they index the two arrays again in declaration order, in
			// step with the file command's own counters.
			anzahlDatensätzeZahl = anzahlDatensätzeString = 0;
			for (int n = 0; n < iNamen.size(); n++)
				if (string.get(n)) {
					Term t = indizes.get(n);
					befehle1.add(new ObjektBerechnen(qo.objekt(iNamen.get(n), 0, t != null), t, datensätzeString[anzahlDatensätzeString++]));
				} else {
					Term t = indizes.get(n);
					befehle1.add(new ObjektBerechnen(qo.objekt(iNamen.get(n), 1, t != null), t, datensätzeZahl[anzahlDatensätzeZahl++]));
				}
			return true;
		} else {
			@SuppressWarnings("unchecked") ArrayList<BerechneAlles>[] elemente = new ArrayList[iNamen.size()];
			for (int n = 0; n < iNamen.size(); n++)
				elemente[n] = new ArrayList<BerechneAlles>();
			// For a string set, this becomes true once a constant is not a big integer; when it
			// stays false, the object is created with kind -1 instead of 0.
			boolean[] keinbiginteger = new boolean[string.size()];
			// In row mode, each line holds one value per name. A line whose first item is missing
			// and that starts with `#` is skipped, an empty line ends the data, and any other
			// missing value is stored as null.
			if (stern)
				loop: do {
					if (!qo.getNeueZeile())
						throw new SyntaxFehler();
					for (int n = 0; n < iNamen.size(); n++) {
						Term t = string.get(n) ? qo.getKonstante(Term.STRINGOHNEANFÜHRUNGSZEICHEN) : qo.getKonstante1();
						if (t != null) {
							if ((t.erg.typ & Ergebnis.BIGINTEGER) != Ergebnis.BIGINTEGER)
								keinbiginteger[n] = true;
						} else if (n == 0) {
							int idx = qo.getIndex();
							if ((idx < qo.src.length) && (qo.src[qo.getIndex()] == '#'))
								continue loop;
							else if (qo.zeilenende0()) break loop;
						}
						elemente[n].add(t);
					}
					if (!qo.zeilenende())
						throw new SyntaxFehler();
				} while (true);
			else {
				// In column mode, each name reads its own line of values.
				int länge = 0;
				loop: for (int n = 0; n < iNamen.size(); n++) {
					if (!qo.getNeueZeile())
						throw new SyntaxFehler();
					// A line starting with b stars is cut into pieces of b characters, each coded
					// with `CodiereAlphabet`. For example, `**abcde` gives "ab", "cd" and "e".
					if (qo.get0F("*", SyntaxHighlighting.Zusatz)) {
						int b = 1;
						while (qo.get0F("*", SyntaxHighlighting.Zusatz))
							b++;
						String zeile = qo.getZeile0F(SyntaxHighlighting.Konstante).trim();
						for (int k = 0; k < zeile.length(); k += b) {
							elemente[n].add(new CodiereAlphabet(zeile.substring(k, Math.min(k+b, zeile.length())), b));
						}
					} else if (string.get(n)) {
						Term t;
						while ((t = qo.getKonstante(Term.STRINGOHNEANFÜHRUNGSZEICHEN)) != null) {
							if ((t.erg.typ & Ergebnis.BIGINTEGER) != Ergebnis.BIGINTEGER)
								keinbiginteger[n] = true;
							elemente[n].add(t);
						}
					} else {
						Term t;
						while ((t = qo.getKonstante1()) != null) {
							keinbiginteger[n] = true;
							elemente[n].add(t);
						}
					}
					int l = elemente[n].size();
					// An empty line that starts with `#` is a comment. Any other line sets or
					// widens the common length, and the first data line must not be empty.
					if ((l != 0) || (qo.getIndex() >= qo.src.length) || (qo.src[qo.getIndex()] != '#')) {
						if (n == 0) {
							if (l == 0)
								throw new SyntaxFehler();
							länge = l;
						} else länge = Math.max(länge, l);
						if (!qo.zeilenende())
							throw new SyntaxFehler();
					} else {
						// Kommentarzeile: denselben Datensatz erneut lesen
						n--;
						continue loop;
					}
				}
				// Shorter sets are padded with null up to the longest length; the generators turn
				// these gaps into NaN or an empty string.
				for (int m = 0; m < iNamen.size(); m++)
					while (elemente[m].size() < länge)
						elemente[m].add(null);
			}
			for (int n = 0; n < iNamen.size(); n++)
				if (string.get(n)) {
					String[][] datenString = new String[1][];
					befehle1.add(new DatenErzeuge1DatensatzString(datenString, elemente[n]));
					Term t = indizes.get(n);
					befehle1.add(new ObjektBerechnen(qo.objekt(iNamen.get(n), keinbiginteger[n] ? 0 : -1, t != null), t, datenString));
				} else {
					double[][] daten = new double[1][];
					befehle1.add(new DatenErzeuge1Datensatz(daten, elemente[n]));
					Term t = indizes.get(n);
					befehle1.add(new ObjektBerechnen(qo.objekt(iNamen.get(n), 1, t != null), t, daten));
				}
			return true;
		}
	}
}
