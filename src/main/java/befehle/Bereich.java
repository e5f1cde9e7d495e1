/*
 * Sets the visible coordinate range of the graphic from an x and a y specification. get parses the
 * specification into a Bereich, optionally with a trailing window part via Fenster.getFenster.
 * ausführen computes each axis's raw range with berechneGrenzen, widens it so pixel margins for
 * axes and labels fit, optionally equalises units on both axes, and writes the bounds into
 * GrafikDaten before resetting the text cursor. An invalid range leaves GrafikDaten untouched.
 */
package befehle;

import compiler.Ergebnis;
import compiler.QuelltextUndObjekte;
import compiler.Term;

import editor.SyntaxHighlighting;

import grafik.GrafikDaten;

import java.util.ArrayList;

public class Bereich extends Befehl {
	
	/**
	 * Number of '>' marks; each shifts the left margin by 5 points.
	 */
	int nachRechts;
	
	/**
	 * tX2 and tY2 stay null when no upper bound follows "..".
	 */
	Term tX1, tX2, tY1, tY2;
	boolean gleicheEinheiten, gleicheEinheitenPunktPunkt, logX, logY, ohneNullX, ohneNullY;
	
	/**
	 * Result holder reused for both axes; rand flags request a 10-point margin at that end,
	 * randBeschriftung room for axis labels at the low end.
	 */
	class X1X2 {
		double x1, x2;
		boolean rand1, rand2, randBeschriftung;
	}
	
	/**
	 * Three modes: logarithmic over positive data values, linear over data values, or scalar
	 * terms.
	 */
	private void berechneGrenzen(X1X2 x1x2, GrafikDaten gD, Term tX1, Term tX2, boolean log, boolean ohneNull) {
		
		// Log mode takes min and max of the finite positive values and stores their natural
		// logarithms; with no such value the range falls back to -1..1.
		if (log) {
			x1x2.x2 = x1x2.x1 = Double.NaN;
			x1x2.randBeschriftung = false;
			tX1.berechnenAllesNaNErlaubt(gD);
			for(int n=tX1.datensatzlänge(); n>0; n--) {
				double x=tX1.berechnenAllesNaNErlaubt(gD, n);
				if (!Double.isNaN(x) && !Double.isInfinite(x) && x > 0) {
					if (Double.isNaN(x1x2.x1))
						x1x2.x1 = x1x2.x2 = x;
					else if (x < x1x2.x1)
						x1x2.x1 = x;
					else
						if (x > x1x2.x2)
							x1x2.x2 = x;
				}
			}
			
			if (Double.isNaN(x1x2.x1)) {
				x1x2.x1 = -1;
				x1x2.x2 = 1;
				x1x2.rand1 = x1x2.rand2 = false;
			}
			else {
				x1x2.x1 = Math.log(x1x2.x1);
				x1x2.x2 = Math.log(x1x2.x2);
				x1x2.rand1 = x1x2.rand2 = true;
			}
		}
		else {
			if (tX1.erg.typ == Ergebnis.DATENSATZZAHL) {
				
				// Unless ohneNull, the range starts at 0 so zero is always included; e.g. values 2
				// and 5 give 0..5 with label room, values -3 and 4 give -3..4 without it.
				x1x2.x1 = x1x2.x2 = ohneNull ? Double.NaN : 0;
				x1x2.randBeschriftung = !ohneNull;
				tX1.berechnenAllesNaNErlaubt(gD);
				for(int n=tX1.datensatzlänge(); n>0; n--) {
					double x=tX1.berechnenAllesNaNErlaubt(gD, n);
					if (!Double.isNaN(x) && !Double.isInfinite(x)) {
						if (Double.isNaN(x1x2.x1))
							x1x2.x1 = x1x2.x2 = x;
						else if (x < x1x2.x1) {
							x1x2.x1 = x;
							x1x2.randBeschriftung = false;
						}
						else
							if (x > x1x2.x2)
								x1x2.x2 = x;
					}
				}

				// No usable value or a single distinct value yields -1..1, avoiding a zero-width
				// range.
				if (Double.isNaN(x1x2.x1) || x1x2.x1 == x1x2.x2) {
					x1x2.x1 = -1;
					x1x2.x2 = 1;
					x1x2.randBeschriftung = x1x2.rand1 = x1x2.rand2 = false;
				}
				else
					x1x2.rand1 = x1x2.rand2 = true;
			}
			else {
				x1x2.x1 = tX1.berechnenAlles(gD);
				
				if (tX2 != null) {
					x1x2.x2 = tX2.berechnenAlles(gD);
					x1x2.randBeschriftung = x1x2.rand1 = x1x2.rand2 = false;
				}
				else {
					// A single negative value a gives the symmetric range a..-a, e.g. -2 gives
					// -2..2; a value of 0 or more gives 0..a with label room at 0.
					if (x1x2.x1 < 0) {
						x1x2.x2 = -x1x2.x1;
						x1x2.randBeschriftung = x1x2.rand1 = x1x2.rand2 = false;
					}
					else {
						x1x2.x2 = x1x2.x1;
						x1x2.x1 = 0;
						x1x2.rand1 = x1x2.randBeschriftung = true;
						x1x2.rand2 = false;
					}
				}
			}
		}
	}
	
	@Override
	public void ausführen(GrafikDaten gD) {
		
		X1X2 x1x2 = new X1X2();
		
		berechneGrenzen(x1x2, gD, tX1, tX2, logX, ohneNullX);
		double x1 = x1x2.x1, x2 = x1x2.x2;
		boolean randx1 = x1x2.rand1, randx2 = x1x2.rand2, randxBeschriftung = x1x2.randBeschriftung;
		
		double y1, y2;
		boolean randyBeschriftung, randy1, randy2;
		
		// With "..", the y upper bound follows from the graphic's aspect ratio; e.g. 800 by 400
		// pixels and x from 0 to 10 gives y from y1 to y1+5.
		if (gleicheEinheitenPunktPunkt) {
			y1 = tY1.berechnenAlles(gD);
			y2 = y1 + gD.gHöhe * (x2 - x1) / gD.gBreite;
			randy1 = randyBeschriftung = (y1 == 0);
			randy2 = false;
		}
		else {
			berechneGrenzen(x1x2, gD, tY1, tY2, logY, ohneNullY);
			
			y1 = x1x2.x1;
			y2 = x1x2.x2;
			randy1 = x1x2.rand1;
			randy2 = x1x2.rand2;
			randyBeschriftung = x1x2.randBeschriftung;
		}
		
		// Any non-finite or empty range makes the command a no-op.
		if (   Double.isInfinite(x1) || Double.isNaN(x1) || Double.isInfinite(x2) || Double.isNaN(x2)
			|| Double.isInfinite(y1) || Double.isNaN(y1) || Double.isInfinite(y2) || Double.isNaN(y2)
			|| x2 <= x1 || y2 <= y1)
			;
		else {
			// The raw range is applied first so that gD reflects it when the label width below is
			// computed.
			gD.bLinks = x1;
			gD.bRechts = x2;
			gD.bUnten = y1;
			gD.bOben = y2;
			gD.koordinatensystem();
			
			double dx1 =
					randxBeschriftung ? 	Achsen.Achsen2D.breiteBeschriftung(gD, Double.NaN, y1, y2) + 6 * gD.pixelProPunkt
					: randx1 ? 10 * gD.pixelProPunkt : 0;

			dx1 += 5*gD.pixelProPunkt * nachRechts; // Achsenbeschriftung nach rechts
			
			double dx2 = randx2 ? 10 * gD.pixelProPunkt : 0;
			
			double dy1 = randyBeschriftung ? gD.fontSize + 8*gD.pixelProPunkt
					: randy1 ? 10 * gD.pixelProPunkt : 0;
			
			double dy2 = randy2 ? 10 * gD.pixelProPunkt : 0;
			
			// The span is stretched so the margins take dx1 and dx2 pixels; e.g. span 10, width
			// 500, dx1 50 moves x1 down by 50*10/450, about 1.11.
			double l = x2 - x1;
			x1 -= dx1 * l / (gD.gBreite - dx1 - dx2);
			x2 += dx2 * l / (gD.gBreite - dx1 - dx2);
			
			l = y2 - y1;
			y1 -= dy1 * l / (gD.gHöhe - dy1 - dy2);
			y2 += dy2 * l / (gD.gHöhe - dy1 - dy2);
			
			// Recomputed after the margins so the units on both axes stay equal.
			if (gleicheEinheitenPunktPunkt)
				y2 = y1 + gD.gHöhe * (x2 - x1) / gD.gBreite;
			else {
				if (gleicheEinheiten) {
					// Ratio of x units per pixel to y units per pixel; e.g. x 0..20, y 0..5 on a
					// square graphic gives 4, so y becomes 0..20. Scaling multiplies both bounds,
					// so the range grows about zero.
					double xFaktor = ((x2 - x1) / (y2 - y1)) / gD.gBreite * gD.gHöhe;
					if (xFaktor > 1) {
						y2 *= xFaktor;
						y1 *= xFaktor;
					}
					else {
						x1 /= xFaktor;
						x2 /= xFaktor;
					}
				}
			}
			
			// If margins exceed the graphic size the bounds end up reversed, and the values from
			// the first assignment are kept.
			if (x1 < x2) {
				gD.bLinks = x1;
				gD.bRechts = x2;
			}
			
			if (y1 < y2) {
				gD.bUnten = y1;
				gD.bOben = y2;
			}
			
			gD.koordinatensystem();
			
			// Text output restarts at the top left of the newly set graphic area.
			gD.textx0 = gD.textx = gD.gLinks + 2 * gD.pixelProPunkt;
			gD.textbreite = 0;
			gD.texty = gD.gOben + gD.fontSize + 10 * gD.pixelProPunkt;
		}
	}
	
	public static boolean get(QuelltextUndObjekte qo, ArrayList<Befehl> befehle) throws SyntaxFehler {
		if (!qo.get0IF("Bereich", SyntaxHighlighting.Befehl))
			return false;
		
		// "Bereich:" with no ranges only parses a window specification.
		if (qo.get(":"))
			return Fenster.getFenster(qo, befehle);
		
		Bereich b = new Bereich();
		b.nachRechts = 0;
		while(qo.get0F(">", SyntaxHighlighting.Zusatz))
			++b.nachRechts;
		b.gleicheEinheiten = qo.get0F("*", SyntaxHighlighting.Zusatz);
		
		b.ohneNullX = false;
		b.logX = false;
		// Without a plain constant, either log or ohneNull followed by ':' and a data-set term is
		// required.
		if ((b.tX1 = qo.getKonstante()) == null
			&& (!(b.logX = qo.get0F("log", SyntaxHighlighting.Zusatz)) && !(b.ohneNullX = qo.get0F("ohneNull", SyntaxHighlighting.Zusatz))
				|| !qo.get0F(':', SyntaxHighlighting.Zusatz)
				|| (b.tX1 = qo.getKonstante0()) == null
				|| b.tX1.erg.typ != Ergebnis.DATENSATZZAHL)
			)
			throw new SyntaxFehler();
		
		// Each bound must be a single numeric value, one row and one column.
		if ((b.tX1.erg.typ & Ergebnis.ZAHL) == 0
			|| b.tX1.erg.zeilen != 1
			|| b.tX1.erg.spalten != 1)
			throw new SyntaxFehler();
		
		if (b.tX1.erg.typ != Ergebnis.DATENSATZZAHL) {
			if (qo.get("..")) {
				if ((b.tX2 = qo.getKonstante1()) == null)
					throw new SyntaxFehler();
			}
			else b.tX2 = null;
		}
		
		if (!qo.get(";"))
			throw new SyntaxFehler();
		
		b.ohneNullY = false;
		b.logY = false;
		if ((b.tY1 = qo.getKonstante()) == null
			&& (!(b.logY = qo.get0F("log", SyntaxHighlighting.Zusatz)) && !(b.ohneNullY = qo.get0F("ohneNull", SyntaxHighlighting.Zusatz))
				|| !qo.get0F(':', SyntaxHighlighting.Zusatz)
				|| (b.tY1 = qo.getKonstante0()) == null
				|| b.tY1.erg.typ != Ergebnis.DATENSATZZAHL)
			)
			throw new SyntaxFehler();
		
		if ((b.tY1.erg.typ & Ergebnis.ZAHL) == 0
			|| b.tY1.erg.zeilen != 1
			|| b.tY1.erg.spalten != 1)
			throw new SyntaxFehler();
		
		if (b.tY1.erg.typ != Ergebnis.DATENSATZZAHL) {
			if (qo.get("..")) {
				// ".." with no upper y term selects the aspect-ratio mode, which cannot be
				// combined with '*'.
				if ((b.gleicheEinheitenPunktPunkt = (b.tY2 = qo.getKonstante1()) == null) && b.gleicheEinheiten)
					throw new SyntaxFehler();
			}
			else b.gleicheEinheitenPunktPunkt = false;
		}
		
		// The window part is parsed and added to the same list, before this Bereich is appended.
		if (qo.get(":"))
			Fenster.getFenster(qo, befehle);
		else if (!qo.zeilenende())
			throw new SyntaxFehler();
		
		befehle.add(b);
		
		return true;
	}
}
