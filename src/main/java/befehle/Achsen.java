/*
 * Parses an axes command of the plotting language and draws 2D or 3D coordinate axes with optional
 * grid lines, tick marks, number labels and axis titles. get matches one of four keywords (linear,
 * both logarithmic, log x, log y) and reads step terms, an origin, start values, explicit label
 * lists and flags into an Achsen2D. If a second ";" section follows under a plain linear form, it
 * builds an Achsen3D instead, and the finished command is appended to the list. At draw time
 * ausführen evaluates those terms against GrafikDaten and draws in layers: dashed grid, both axes,
 * ticks, numbers, then titles. autoachsen supplies a default step from the visible range wherever
 * no step is given.
 */
package befehle;

import compiler.Ergebnis;
import compiler.QuelltextUndObjekte;
import compiler.Term;

import editor.SyntaxHighlighting;

import grafik.GrafikDaten;

import java.awt.BasicStroke;
import java.util.ArrayList;

public class Achsen {

	/**
	 * Picks a round step for a range of width x by taking the power of ten at or below x and
	 * dividing it by 5 if x is at most 3 times that power, or by 2 if at most 5 times; otherwise
	 * the power itself is used. Example: x=8 gives power 1 and step 1; x=25 gives power 10 and
	 * step 2; x=40 gives step 5.
	 */
	private static double autoachsen(double x) {
		double zehnerpotenz = Math.pow(10, Math.floor(Math.log10(x)));
		double s1 = x/zehnerpotenz; 
		return s1<=3 ? zehnerpotenz/5 : s1<=5 ? zehnerpotenz/2 : zehnerpotenz;
	}
	
	public static class Achsen2D extends Befehl {

		/**
		 * One explicit tick read by getBeschriftung. text is the position term itself when no ":"
		 * follows, or null when ":" is followed by nothing (tick without label). punkte requests a
		 * dotted grid line through the tick.
		 */
		static class Beschriftung {
			Term pos;	
			Term text;
			boolean punkte;
		}

		ArrayList<Beschriftung> beschriftungX;
		ArrayList<Beschriftung> beschriftungY;
		/**
		 * Index 1 is the tick-mark step, 2 the number-label step and 3 the grid-line step, as
		 * ausführen uses x1 for short ticks, x2 for text and x3 for grid lines.
		 */
		Term tX1; Term tY1;
		Term tX2; Term tY2;
		Term tX3; Term tY3;
		/**
		 * O is the origin as a two-row vector. tAnfangX/tAnfangY give a start position from which
		 * stepping proceeds in both directions instead of from the origin.
		 */
		Term O; Term tAnfangX; Term tAnfangY;
		/**
		 * Used only on log axes: schritte holds the multiplicative factors cycled through, and
		 * zahlen/linien say per cycle index whether a number label or a grid line is drawn there.
		 */
		boolean[] zahlen;
		boolean[] linien;
		double[] schritte; 
		/**
		 * User step terms for log axes. They are re-evaluated into schritte on every draw, so
		 * non-null here means schritte is rebuilt in ausführen.
		 */
		ArrayList<Term> vectorSchritteTerme;
		/**
		 * A true flag means "use the term", and a null term then yields 0, meaning not drawn. A
		 * false flag means use the autoachsen default.
		 */
		boolean bX1, bY1;
		boolean bX2, bY2;
		boolean bX3, bY3;
		boolean pfeil;
		boolean nichtGepunktet;
		boolean logX, logY;
		/**
		 * When set, an axis whose origin lies away from zero is drawn with a gap and two diagonal
		 * strokes.
		 */
		boolean markierungUrsprungVerschoben;
		Term textx, texty;

		Achsen2D(boolean logX, boolean logY) {
			this.logX = logX;
			this.logY = logY;
			markierungUrsprungVerschoben = pfeil = bX2 = bY2 = bX1 = bY1 = false;
			// Linear axes start with the grid flag true and no term, which gives grid step 0 (no
			// grid) unless the parser changes it.
			bX3 = !logX;
			bY3 = !logY;
			tX1 = tY1 = tX2 = tY2 = tX3 = tY3 = tAnfangX = tAnfangY = textx = texty = null;
		}

		/**
		 * Shared dash pattern; it is refilled right before each BasicStroke is built from it.
		 */
		private static final float dashes[] = new float[2];
		/**
		 * Consecutive products are 2, 3, 4, …, 10, so one full cycle starting at x1 visits 2·x1
		 * through 10·x1, exactly one decade.
		 */
		static final double[] stdSchritte = {2, 1.5, 4.0/3.0, 1.25, 1.2, 7.0/6.0, 8.0/7.0, 9.0/8.0, 10.0/9.0};
		static final boolean[] stdLinien = {true, true, true, true, true, true, true, true, true};
		/**
		 * With the cycle indexing in ausführen, index n marks x1 times the product of the first
		 * n+1 factors, so indices 0, 3 and 8 label 2, 5 and 10 in each decade.
		 */
		static final boolean[] stdZahlen = {true, false, false, true, false, false, false, false, true};
		static final boolean[] keineZahlen = {false, false, false, false, false, false, false, false, false};

		@Override
		public void ausführen(GrafikDaten gD) {
			double autoX = autoachsen(gD.bRechts-gD.bLinks);
			double x1 = bX1 ? tX1!=null ? tX1.berechnenAlles(gD) : 0 : autoX;
			double x2 = bX2 ? tX2!=null ? tX2.berechnenAlles(gD) : 0 : autoX;
			double x3 = bX3 ? tX3!=null ? tX3.berechnenAlles(gD) : 0 : autoX;
			double autoY = autoachsen(gD.bOben-gD.bUnten);
			double y1 = bY1 ? tY1!=null ? tY1.berechnenAlles(gD) : 0 : autoY;
			double y2 = bY2 ? tY2!=null ? tY2.berechnenAlles(gD) : 0 : autoY;
			double y3 = bY3 ? tY3!=null ? tY3.berechnenAlles(gD) : 0 : autoY;
			// NaN marks "no start given"; breiteBeschriftung tests for it with isNaN.
			double anfangX = tAnfangX!=null ? tAnfangX.berechnenAlles(gD) : Double.NaN;
			double anfangY = tAnfangY!=null ? tAnfangY.berechnenAlles(gD) : Double.NaN;
			double x0, y0;
			// x0 comes from the evaluated first component; y0 is read through wert(1) after that
			// evaluation.
			if (O!=null) {
				x0 = O.berechnenAlles(gD); y0 = O.wert(1);
			} else {
				// Without an origin, the x axis sits at y=0 when zero is visible. Otherwise it
				// goes near the bottom (room for font size plus 8 points) or near the top, snapped
				// up or down to a multiple of a tenth of the range's power of ten. Example:
				// visible y from 3 to 53 gives width 50, floor(log10 50)−1=0, so snapping to whole
				// numbers.
				double zehnerpotenz = Math.pow(10, Math.floor(Math.log10(gD.bOben-gD.bUnten))-1);
				if (0 <= gD.bUnten) {
					y0 = gD.yzurück(gD.gOben + gD.gHöhe - gD.fontSize-8*gD.pixelProPunkt);
					y0 = zehnerpotenz*Math.ceil(y0/zehnerpotenz);
				} else if (0 >= gD.bOben) {
					y0 = gD.yzurück(gD.gOben + 10*gD.pixelProPunkt);
					y0 = zehnerpotenz*Math.floor(y0/zehnerpotenz);
				} else {
					y0 = 0;
				}
				zehnerpotenz = Math.pow(10, Math.floor(Math.log10(gD.bRechts-gD.bLinks))-1);
				if (0 <= gD.bLinks) {
					// The left margin includes the widest y label from breiteBeschriftung, so
					// numbers fit left of the y axis.
					x0 = gD.xzurück(gD.gLinks + breiteBeschriftung(gD, tAnfangY!=null ? anfangY : y0, gD.bUnten, gD.bOben) + 6*gD.pixelProPunkt);
					x0 = zehnerpotenz*Math.ceil(x0/zehnerpotenz);
				} else if (0 >= gD.bRechts) {
					x0 = gD.xzurück(gD.gLinks + gD.gBreite-10*gD.pixelProPunkt);
					x0 = zehnerpotenz*Math.floor(x0/zehnerpotenz);
				} else {
					x0 = 0.0;
				}
			}
			// With arrows, ticks and labels stop 20 points short of the right/top edge and 5
			// points inside the left/bottom edge, keeping them clear of arrowheads.
			double rechts = pfeil ? gD.bRechts-20*gD.punktBreite() : gD.bRechts;
			double links = pfeil ? gD.bLinks+5*gD.punktBreite() : gD.bLinks;
			// On a log x axis the view bounds are natural logs. x1 becomes the real-valued anchor
			// (the origin's x if given, else the first step term) and x0 its log. A nonpositive
			// anchor aborts the whole drawing, and rechts/links are converted to real values for
			// the loops below.
			if (logX) {
				if (O!=null) {
					if (x0<=0) return;
					x1 = x0; x0 = Math.log(x0);
				} else {
					if (x1<=0) return;
					x0 = Math.log(x1);
				}
				rechts = Math.exp(rechts); links = Math.exp(links);
			}
			double oben = pfeil ? gD.bOben-20*gD.punktHöhe() : gD.bOben;
			double unten = pfeil ? gD.bUnten+5*gD.punktHöhe() : gD.bUnten;
			if (logY) {
				if (O!=null) {
					if (y0<=0) return;
					y1 = y0; y0 = Math.log(y0);
				} else {
					if (y1<=0.0) return;
					y0 = Math.log(y1);
				}
				oben = Math.exp(oben); unten = Math.exp(unten);
			}
			// The first user step must exceed 1 and each further one must be strictly larger than
			// the previous; otherwise nothing is drawn.
			if (vectorSchritteTerme!=null) {
				schritte = new double[vectorSchritteTerme.size()];
				if ((schritte[0]=vectorSchritteTerme.get(0).berechnenAlles(gD))<=1.0)
					return;
				for (int n = 1; n<vectorSchritteTerme.size(); ++n) {
					if ((schritte[n] = vectorSchritteTerme.get(n).berechnenAlles(gD))<=schritte[n-1]) return;
				}	
				// aufsteigende Werte in Faktoren zwischen aufeinanderfolgenden Schritten umrechnen
				for (int n=vectorSchritteTerme.size()-1; n>=1; --n) {
					// Runs backwards so schritte[n-1] still holds the raw value when dividing.
					// Example: 2, 5, 10 become the factors 2, 2.5, 2, giving ticks at 2·x1, 5·x1,
					// 10·x1, then 20·x1 and so on.
					schritte[n] /= schritte[n-1]; 
				}	
			}
			// The grid pass is entered only when some grid source exists. It also evaluates every
			// explicit label position, which the tick and text passes later read back with
			// wert(0).
			if (x3>0 || y3>0 || logX || logY || beschriftungX != null || beschriftungY != null) {
				if (!nichtGepunktet) {
					// Dash length is half the pixels per point rounded down, at least 1, and the
					// gap is twice the dash.
					float d = (float)Math.max(Math.floor(gD.pixelProPunkt/2), 1);
					dashes[0] = d; dashes[1] = 2*d;
					gD.g.setStroke(new BasicStroke(d, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, d, dashes, 0));
				}
				if (logX) {
					double expRechts = Math.exp(gD.bRechts); 
					double x; int n = 0, idx = 0;
					// Moving up from x1, idx advances after each line, so the next multiplication
					// uses the next factor. The 100-step cap bounds the loop even for steps near
					// 1.
					for (x=x1*schritte[idx]; ++n<=100 && x<=expRechts; x*=schritte[idx]) {
						double lnx = Math.log(x);
						if (lnx>=gD.bLinks && linien[idx]) gD.linie(lnx, gD.bUnten, lnx, gD.bOben);
						idx = (idx+1)%schritte.length;
					}
					// Moving down, the loop divides by the factors in reverse and steps idx back
					// before testing linien, so flags match the upward cycle. Example with
					// stdSchritte: x1/(10/9)=0.9·x1 gets index 7, the same as 9·x1 going up.
					n = 0; idx = schritte.length-1;
					double expLinks = Math.exp(gD.bLinks); 
					for (x = x1/schritte[idx]; ++n<=100 && x>=expLinks; x/=schritte[idx]) {
						double lnx = Math.log(x);
						idx = (idx+schritte.length-1)%schritte.length;
						if (lnx<=gD.bRechts && linien[idx]) gD.linie(lnx, gD.bUnten, lnx, gD.bOben);
					}
				} else if (beschriftungX != null) {
					for (Beschriftung tag : beschriftungX) {
						double x = tag.pos.berechnenAlles(gD);
						if (tag.punkte && x>=gD.bLinks && x<=gD.bRechts) gD.linie(x, gD.bUnten, x, gD.bOben);
					}
				} else if (x3>0) {
					int n = 0;
					// The linear grid starts at the start value or one step beyond the origin and
					// goes up. The downward loop starts one step below that start, so the start
					// line is not drawn twice.
					double x = tAnfangX!=null ? anfangX : x0+x3;
					for (; ++n<=100 && x<=gD.bRechts; x+=x3) if (x>=gD.bLinks) gD.linie(x, gD.bUnten, x, gD.bOben);
					n = 0; x = (tAnfangX!=null ? anfangX : x0)-x3;
					for (; ++n<=100 && x>=gD.bLinks; x-=x3) if (x<=gD.bRechts) gD.linie(x, gD.bUnten, x, gD.bOben);
				}
				if (logY) {
					int n = 0, idx = 0;
					double expOben = Math.exp(gD.bOben); 
					double y;
					for (y=y1*schritte[idx]; ++n<=100 && y<=expOben; y*=schritte[idx]) {
						double lny = Math.log(y);
						if (lny>=gD.bUnten && linien[idx]) gD.linie(gD.bLinks, lny, gD.bRechts, lny);
						idx = (idx+1)%schritte.length;
					}
					n = 0; idx = schritte.length-1;
					double expUnten = Math.exp(gD.bUnten); 
					for (y=y1/schritte[idx]; ++n<=100 && y>=expUnten; y/=schritte[idx]) {
						double lny = Math.log(y);
						idx = (idx+schritte.length-1)%schritte.length;
						if (lny<=gD.bOben && linien[idx]) gD.linie(gD.bLinks, lny, gD.bRechts, lny);
					}
				} else if (beschriftungY != null) {
					for (Beschriftung tag : beschriftungY) {
						double y = tag.pos.berechnenAlles(gD);
						if (tag.punkte && y>=gD.bUnten && y<=gD.bOben) 	gD.linie(gD.bLinks, y, gD.bRechts, y);
					}
				} else if (y3>0) {
					int n = 0;
					double y = tAnfangY!=null ? anfangY : y0+y3;
					for (; ++n<=100 && y<=gD.bOben; y+=y3) if (y>=gD.bUnten) gD.linie(gD.bLinks, y, gD.bRechts, y);
					n = 0; 
					y = (tAnfangY!=null ? anfangY : y0)-y3;
					for (; ++n<=100 && y>=gD.bUnten; y-=y3) if (y<=gD.bOben) gD.linie(gD.bLinks, y, gD.bRechts, y);
				}
				// Restores the normal stroke before the axes themselves are drawn.
				if (!nichtGepunktet) gD.g.setStroke(gD.stroke);
			}
			if (markierungUrsprungVerschoben && y0!=0.0 && !(y0<gD.bUnten || y0>gD.bOben)) {
				// Gap half-width is 40 points, or half the tick step if that is smaller. It lies
				// on the far side of the origin from zero, with a break of ±3 points marked by
				// diagonal strokes.
				double lücke = y1>0.0 ? Math.min(40*gD.punktHöhe(), y1/2) : 40*gD.punktHöhe();
				lücke = y0>0 ? y0+lücke : y0-lücke;
				gD.linie(x0, gD.bUnten, x0, lücke-3*gD.punktHöhe());
				gD.linie(x0, lücke+3*gD.punktHöhe(), x0, gD.bOben, false, pfeil, false);
				gD.diagonalstrich(x0, lücke-3*gD.punktHöhe());
				gD.diagonalstrich(x0, lücke+3*gD.punktHöhe());
			} else {
				gD.linie(x0, gD.bUnten, x0, gD.bOben, false, pfeil, false);
			}
			if (markierungUrsprungVerschoben && x0!=0.0 && !(x0<gD.bLinks || x0>gD.bRechts)) {
				double lücke = x1>0.0 ? Math.min(40*gD.punktBreite(), x1/2) : 40*gD.punktBreite();
				lücke = x0>0 ? x0+lücke : x0-lücke;
				gD.linie(gD.bLinks, y0, lücke-3*gD.punktBreite(), y0);
				gD.linie(lücke+3*gD.punktBreite(), y0, gD.bRechts, y0, false, pfeil, false);
				gD.diagonalstrich(lücke-3*gD.punktBreite(), y0);
				gD.diagonalstrich(lücke+3*gD.punktBreite(), y0);
			} else {
				gD.linie(gD.bLinks, y0, gD.bRechts, y0, false, pfeil, false);
			}
			// Ticks span from 3 points below to 2 points above the axis, and number labels hang 4
			// points below it.
			double yo = y0+2*gD.punktHöhe(), yt = y0-4*gD.punktHöhe(), yu = y0-3*gD.punktHöhe();
			if (logX) {
				// The tick pass starts at x1 itself, treated as the last cycle index (the decade
				// end, like 10), so its flag is zahlen[last]. The grid pass instead starts one
				// factor above.
				int n = 0, idx = schritte.length-1; 
				double x;
				for (x = x1; ++n<=100 && x<=rechts; x*=schritte[idx]) { 
					double lnx = Math.log(x);
					if (lnx>=gD.bLinks && zahlen[idx]) gD.linie(lnx, yu, lnx, yo); 
					idx = (idx+1)%schritte.length;
				}
				n = 0; idx = schritte.length-1;
				for (x = x1/schritte[idx]; ++n<=100 && x>=links; x/=schritte[idx]) {
					double lnx = Math.log(x);
					idx = (idx+schritte.length-1)%schritte.length;
					if (lnx<=gD.bRechts && zahlen[idx]) gD.linie(lnx, yu, lnx, yo); 
				}
			} else if (beschriftungX != null) {
				for (Beschriftung tag : beschriftungX) {
					// Reads the position evaluated in the grid pass above; that pass is always
					// entered when explicit labels exist.
					double x = tag.pos.wert(0); 
					if (x>=gD.bLinks && x<=gD.bRechts) gD.linie(x, yu, x, yo);
				}
			} else if (x1>0) {
				int n = 0;
				double x = tAnfangX!=null ? anfangX : x0+x1;
				for (; ++n<=100 && x<=rechts; x+=x1) if (x>=gD.bLinks) gD.linie(x, yu, x, yo);
				n = 0; x = (tAnfangX!=null ? anfangX : x0)-x1;
				for (; ++n<=100 && x>=links; x-=x1) if (x<=gD.bRechts) gD.linie(x, yu, x, yo); 
			}
			double xl = x0-2*gD.punktBreite(), xt = x0-3*gD.punktBreite(), xr = x0+3*gD.punktBreite();
			if (logY) {
				int n = 0, idx = 0;  
				double y; 
				for (y=y1*schritte[idx]; ++n<=100 && y<=oben; y*=schritte[idx]) {
					double lny = Math.log(y);
					if (lny>=gD.bUnten && zahlen[idx]) gD.linie(xl, lny, xr, lny);
					idx = (idx+1)%schritte.length;
				}
				n = 0; idx = schritte.length-1;
				for (y=y1/schritte[idx]; ++n<=100 && y>=unten; y/=schritte[idx]) {
					double lny = Math.log(y);
					idx = (idx+schritte.length-1)%schritte.length;
					if (lny<=gD.bOben && zahlen[idx]) gD.linie(xl, lny, xr, lny);
				}
			} else if (beschriftungY != null) {
				for (Beschriftung tag : beschriftungY) {
					double y = tag.pos.wert(0);
					if (y>=gD.bUnten && y<=gD.bOben) gD.linie(xl, y, xr, y);
				}
			} else if (y1>0) {
				int n = 0;
				double y = tAnfangY!=null ? anfangY : y0+y1;
				for (; ++n<=100 && y<=oben; y+=y1) if (y>=gD.bUnten) gD.linie(xl, y, xr, y);
				n = 0; 
				y = (tAnfangY!=null ? anfangY : y0)-y1;
				for (; ++n<=100 && y>=unten; y-=y1) if (y<=gD.bOben) gD.linie(xl, y, xr, y);
			}
			if (logX) {
				int n = 0, idx = 0; 
				double x;
				for (x=x1*schritte[idx]; ++n<=100 && x<=rechts; x*=schritte[idx]) {
					double lnx = Math.log(x);
					// Prints the real value x at its log position lnx.
					if (lnx>=gD.bLinks && zahlen[idx]) gD.text(x, lnx, yt, Text.MitteH | Text.Oben);
					idx = (idx+1)%schritte.length;
				}
				n = 0; idx = schritte.length-1;
				for (x=x1/schritte[idx]; ++n<=100 && x>=links; x/=schritte[idx]) {
					double lnx = Math.log(x);
					idx = (idx+schritte.length-1)%schritte.length;
					if (lnx<=gD.bRechts && zahlen[idx]) gD.text(x, lnx, yt, Text.MitteH | Text.Oben);
				}
			} else if (beschriftungX != null) {
				for (Beschriftung tag : beschriftungX) {
					if (tag.text != null) {
						double x = tag.pos.wert(0);
						if (x>=gD.bLinks && x<=gD.bRechts) {
							// A 1×1 numeric label is printed as a number; any other label is
							// evaluated as a string.
							if (tag.text.erg.typ==Ergebnis.ZAHL) gD.text(tag.text.berechnenAlles(gD), x, yt, Text.MitteH | Text.Oben);
							else gD.text(tag.text.berechnenAllesString(gD), x, yt, Text.MitteH | Text.Oben);
						}
					}
				}
			} else if (x2>0) {
				int n = 0;
				double x = tAnfangX != null ? anfangX : x0+x2;
				for (; ++n<=100 && x<=rechts; x+=x2) if (x>=gD.bLinks) gD.text(x, x, yt, Text.MitteH | Text.Oben);
				n = 0; x = (tAnfangX != null ? anfangX : x0)-x2;
				for (; ++n<=100 && x>=links; x-=x2) if (x<=gD.bRechts)	gD.text(x, x, yt, Text.MitteH | Text.Oben);
			}
			if (logY) {
				int n = 0, idx = 0; 
				double y; 
				for (y=y1*schritte[idx]; ++n<=100 && y<=oben; y*=schritte[idx]) {
					double lny = Math.log(y);
					if (lny>=gD.bUnten && zahlen[idx]) gD.text(y, xt, lny, Text.Rechts | Text.MitteV);
					idx = (idx+1)%schritte.length;
				}
				n = 0; idx = schritte.length-1;
				for (y=y1/schritte[idx]; ++n<=100 && y>=unten; y/=schritte[idx]) {
					double lny = Math.log(y);
					idx = (idx+schritte.length-1)%schritte.length;
					if (lny<=gD.bOben && zahlen[idx]) gD.text(y, xt, lny, Text.Rechts | Text.MitteV);
				}
			} else if (beschriftungY != null) {
				for (Beschriftung tag : beschriftungY) {
					if (tag.text != null) {
						double y = tag.pos.wert(0);
						if (y>=gD.bUnten && y<=gD.bOben) {
							if (tag.text.erg.typ==Ergebnis.ZAHL) gD.text(tag.text.berechnenAlles(gD), xt, y, Text.Rechts | Text.MitteV);
							else gD.text(tag.text.berechnenAllesString(gD), xt, y, Text.Rechts | Text.MitteV);
						}
					}
				}
			} else if (y2>0) {
				int n = 0; 
				double y = tAnfangY!=null ? anfangY : y0+y2;
				for (; ++n<=100 && y<=oben; y+=y2) if (y>=gD.bUnten) gD.text(y, xt, y, Text.Rechts | Text.MitteV);
				n = 0;
				y = (tAnfangY!=null ? anfangY : y0)-y2;
				for (; ++n<=100 && y>=unten; y-=y2) if (y<=gD.bOben) gD.text(y, xt, y, Text.Rechts | Text.MitteV);
			}
			// The x title goes right-aligned above the x axis near its right end, and the y title
			// top-left beside the y axis.
			if (textx != null) {
				textx.berechnenAllesString(gD);
				Text.TextString.text(gD, textx, gD.bRechts-7*gD.punktBreite(), y0+7*gD.punktHöhe(), Text.Rechts | Text.Unten);
			}
			if (texty != null) {
				texty.berechnenAllesString(gD);
				Text.TextString.text(gD, texty, x0+7*gD.punktBreite(), gD.bOben-7*gD.punktHöhe(), Text.Links | Text.Oben);
				// When the y axis lies in the left third of the view, the text cursor (textx0,
				// textx, texty) is placed just under the top of the y axis, two line heights lower
				// if a y title occupies that spot.
				if (x0-gD.bLinks<(gD.bRechts-x0)/2) {
					gD.textx0 = gD.textx = gD.pixelx(x0+7*gD.punktBreite());
					gD.textbreite = 0.0;
					gD.texty = gD.pixely(gD.bOben-7*gD.punktHöhe())+2*(gD.fontSize*gD.zeilenabstand)+gD.fontMetrics.getAscent();
				}
			} else if (x0-gD.bLinks<(gD.bRechts-x0)/2) {
				gD.textx0 = gD.textx = gD.pixelx(x0+7*gD.punktBreite());
				gD.textbreite = 0.0;
				gD.texty = gD.pixely(gD.bOben-7*gD.punktHöhe())+gD.fontMetrics.getAscent();
			}
		}
		
		/**
		 * Estimates the widest y-axis number in pixels by stepping from the axis position with the
		 * autoachsen step both ways within yMin..yMax, capped at 100 steps each. The start
		 * position mirrors the origin placement in ausführen. Values whose magnitude is not above
		 * 1% of |y0| are skipped, so with y0=0 the 0 label is not counted.
		 */
		static public double breiteBeschriftung(GrafikDaten gD, double anfangY, double yMin, double yMax) {
			double zehnerpotenz = Math.pow(10, Math.floor(Math.log10(yMax-yMin))-1);
			double y0;
			if (!Double.isNaN(anfangY)) {
				y0 = anfangY; 
			} else if (0 <= yMin) {
				y0 = gD.yzurück(gD.gHöhe - gD.gOben-gD.fontSize-8*gD.pixelProPunkt);
				y0 = zehnerpotenz*Math.ceil(y0/zehnerpotenz);
			} else if (0 >= yMax) {
				y0 = gD.yzurück(10*gD.pixelProPunkt);
				y0 = zehnerpotenz*Math.floor(y0/zehnerpotenz);
			} else {
				y0 = 0;
			}
			double dy = autoachsen(yMax-yMin); int breite = 0;
			int n = 0; double absy0100 = Math.abs(y0)/100;
			double y = y0;
			while (n++<=100 && y<=yMax) {
				if (y>=yMin && Math.abs(y)>absy0100) breite = Math.max(breite, gD.textBreite(y));
				y += dy;
			}
			n = 0; y = y0-dy;
			while (++n<=100 && y>=yMin) {
				if (y<=yMax && Math.abs(y)>absy0100) breite = Math.max(breite, gD.textBreite(y));
				y -= dy;
			}
			return breite;
		}

		/**
		 * Reads entries until "]"; each needs a position constant. After ":", a number label must
		 * be 1×1 and anything else must be a string, or a syntax error is thrown. A trailing "."
		 * requests the dotted grid line.
		 */
		static ArrayList<Beschriftung> getBeschriftung(QuelltextUndObjekte qo) {
			ArrayList<Beschriftung> beschriftung = new ArrayList<Beschriftung>();
			while (!qo.get("]")) {
				Beschriftung tag = new Beschriftung();
				if ((tag.pos = qo.getKonstante1())==null) throw new SyntaxFehler();
				if (qo.get0(":")) {
					if ((tag.text = qo.getKonstante0()) != null) {
						if (tag.text.erg.typ==Ergebnis.ZAHL) {
							if (!(tag.text.erg.zeilen==1 && tag.text.erg.spalten==1)) throw new SyntaxFehler();
						} else if (tag.text.erg.typ!=Ergebnis.STRING) throw new SyntaxFehler();
					}
				} else tag.text = tag.pos;
				if (qo.get0(".")) tag.punkte = true;
				beschriftung.add(tag);
			}
			return beschriftung;
		}
	}

	/**
	 * Draws three axes as projections of the unit directions through gD.projektionsmatrix. The x
	 * steps default from the visible x range, while y and z default from the y range.
	 */
	private static class Achsen3D extends Befehl {
		Term tX1, tY1, tZ1;
		Term tX2, tY2, tZ2;
		Term xText, yText, zText;
		boolean bX1, bY1, bZ1;
		boolean bX2, bY2, bZ2;
		boolean pfeil;

		/**
		 * px, py are the screen components of one unit along dim. l..r and u..o are the parameter
		 * ranges that keep the line inside the view horizontally and vertically. Ticks and numbers
		 * are offset along the perpendicular (py, −px), scaled by the point size.
		 */
		private void achse(GrafikDaten gD, int dim, double striche, double zahlen, double punktbreite, double punkthöhe, String text) {
			double px = gD.projektionsmatrix[0][dim]; double l, r, py = gD.projektionsmatrix[1][dim]; double u, o;
			if (px!=0) {
				l = gD.bLinks/px; r = gD.bRechts/px;
			} else l = r = 0; 
			if (py!=0) {
				u = gD.bUnten/py; o = gD.bOben/py;
			} else o = u = 0;
			if (px==0 && py==0) return;
			// When zero lies inside every relevant parameter range, the negative half is scaled by
			// gD.negativeAchsen. Which end that is depends on the sign of px and py.
			if ((px==0 || l*r<0) && (py==0 || u*o<0)) {
				if (px>=0) l*=gD.negativeAchsen; else r*=gD.negativeAchsen;
				if (py>=0) u*=gD.negativeAchsen; else o*=gD.negativeAchsen;
			}
			double von, bis;
			if (px==0) { von = Math.min(u, o); bis = Math.max(u, o); }
			else if (py==0) { von = Math.min(l, r); bis = Math.max(l, r); }
			else { 
				// With both components nonzero, the visible segment is the intersection of the two
				// parameter intervals.
				von = Math.max(Math.min(l, r), Math.min(u, o));
				bis = Math.min(Math.max(l, r), Math.max(u, o));
			}
			gD.linie(von*px, von*py, bis*px, bis*py, false, pfeil, false);
			if (zahlen > 0) {
				int n = 0;
				for (double z = zahlen; ++n<100 && z<=bis; z+=zahlen) if (z>=von) gD.text(z, z*px+11*punktbreite*py, z*py-11*punkthöhe*px, Text.MitteH | Text.MitteV);
				n = 0;
				for (double z = -zahlen; ++n<100 && z>=von; z-=zahlen) if (z<=bis) gD.text(z, z*px+11*punktbreite*py, z*py-11*punkthöhe*px, Text.MitteH | Text.MitteV);
			}
			if (text != null) gD.text(text, bis*px-11*punktbreite*(px+py), bis*py-11*punkthöhe*(py-px), Text.MitteH | Text.MitteV);
			if (striche > 0) {
				int n = 0;
				for (double s = striche; ++n<100 && s<=bis; s+=striche) if (s>=von) gD.linie(s*px-3*punktbreite*py, s*py+3*punkthöhe*px, s*px+3*punktbreite*py, s*py-3*punkthöhe*px);
				n = 0;
				for (double s = -striche; ++n<100 && s>=von; s-=striche) if (s<=bis) gD.linie(s*px-3*punktbreite*py, s*py+3*punkthöhe*px, s*px+3*punktbreite*py, s*py-3*punkthöhe*px);
			}
		}

		@Override
		public void ausführen(GrafikDaten gD) {	
			double punktbreite = gD.punktBreite(), punkthöhe = gD.punktHöhe();
			String sx, sy, sz;
			// Default titles x, y, z apply only when no title is given at all; once one is given,
			// the missing ones are omitted.
			if (xText==null && yText==null && zText==null) {
				sx = "x"; sy = "y"; sz = "z";
			} else {
				sx = xText!=null ? xText.berechnenAllesString(gD) : null;
				sy = yText!=null ? yText.berechnenAllesString(gD) : null;
				sz = zText!=null ? zText.berechnenAllesString(gD) : null;
			}
			double autoX = autoachsen(gD.bRechts-gD.bLinks);
			double striche = bX1 ? tX1!=null ? tX1.berechnenAlles(gD) : 0 : autoX;
			double zahlen = bX2 ? tX2!=null ? tX2.berechnenAlles(gD) : 0 : autoX;
			achse(gD, 0, striche, zahlen, punktbreite, punkthöhe, sx);
			double autoY = autoachsen(gD.bOben-gD.bUnten);
			striche = bY1 ? tY1!=null ? tY1.berechnenAlles(gD) : 0 : autoY;
			zahlen = bY2 ? tY2!=null ? tY2.berechnenAlles(gD) : 0 : autoY;
			achse(gD, 1, striche, zahlen, punktbreite, punkthöhe, sy);
			striche = bZ1 ? tZ1!=null ? tZ1.berechnenAlles(gD) : 0 : autoY;
			zahlen = bZ2 ? tZ2!=null ? tZ2.berechnenAlles(gD) : 0 : autoY;
			achse(gD, 2, striche, zahlen, punktbreite, punkthöhe, sz);
		}
	}
	
	/**
	 * Returns false when no axes keyword matches, leaving the input for other commands; returns
	 * true after appending one command; throws SyntaxFehler on malformed input.
	 */
	public static boolean get(QuelltextUndObjekte qo, ArrayList<Befehl> befehle) throws SyntaxFehler {
		boolean logX, logY;
		if (qo.get0IF("Achsen", SyntaxHighlighting.Befehl)) { logX = logY = false; }
		else if (qo.get0IF("AchsenLog", SyntaxHighlighting.Befehl)) { logX = logY = true; }
		else if (qo.get0IF("AchsenLogX", SyntaxHighlighting.Befehl)) { logX = true; logY = false; }
		else if (qo.get0IF("AchsenLogY", SyntaxHighlighting.Befehl)) { logX = false; logY = true; }
		else return false;
		Achsen2D b2D = new Achsen2D(logX, logY);
		// Log forms: "*" alone gives standard decade steps without numbers. Otherwise each ":"
		// term may be followed by nothing (grid line only), "*" (line and number) or "**" (number
		// only). No terms at all gives the standard steps with numbers at 2, 5 and 10.
		if (logX || logY) {
			b2D.vectorSchritteTerme = new ArrayList<Term>();
			ArrayList<Boolean> vectorZahlen = new ArrayList<Boolean>(); 
			ArrayList<Boolean> vectorLinien = new ArrayList<Boolean>();
			if (qo.get0F("*", SyntaxHighlighting.Zusatz)) {
				b2D.vectorSchritteTerme = null;
				b2D.schritte = Achsen2D.stdSchritte;
				b2D.linien = Achsen2D.stdLinien;
				b2D.zahlen = Achsen2D.keineZahlen;
			} else {
				while (qo.get0F(":", SyntaxHighlighting.Zusatz)) {
					Term t = qo.getKonstante0();
					if (t==null) throw new SyntaxFehler();
					b2D.vectorSchritteTerme.add(t);
					if (qo.get0F("*", SyntaxHighlighting.Zusatz)) {
						if (qo.get0F("*", SyntaxHighlighting.Zusatz)) {
							vectorZahlen.add(true);
							vectorLinien.add(false);
						} else {
							vectorZahlen.add(true); 
							vectorLinien.add(true);
						}
					} else {
						vectorZahlen.add(false); 
						vectorLinien.add(true);
					}
				}
				if (b2D.vectorSchritteTerme.size()>0) {
					b2D.schritte = null;
					b2D.linien = new boolean[b2D.vectorSchritteTerme.size()];
					b2D.zahlen = new boolean[b2D.vectorSchritteTerme.size()];
					for (int n = 0; n<b2D.vectorSchritteTerme.size(); ++n) {
						b2D.linien[n] = vectorLinien.get(n);
						b2D.zahlen[n] = vectorZahlen.get(n);
					}
				} else {
					b2D.vectorSchritteTerme = null;
					b2D.schritte = Achsen2D.stdSchritte;
					b2D.linien = Achsen2D.stdLinien;
					b2D.zahlen = Achsen2D.stdZahlen;
				}
			}
		} else {
			b2D.vectorSchritteTerme = null;
			b2D.schritte = null;
			b2D.linien = b2D.zahlen = null;
			// On linear axes, "||" requests the broken-axis marks.
			b2D.markierungUrsprungVerschoben = qo.get0F("||", SyntaxHighlighting.Zusatz);
		}
		// "-" (solid grid) is accepted either before or after ">" (arrows).
		b2D.nichtGepunktet = qo.get0F("-", SyntaxHighlighting.Zusatz);
		b2D.pfeil = qo.get0F(">", SyntaxHighlighting.Zusatz);
		if (!b2D.nichtGepunktet) b2D.nichtGepunktet = qo.get0F("-", SyntaxHighlighting.Zusatz);
		// A plain linear command with nothing more on the line keeps the defaults: automatic ticks
		// and numbers, no grid.
		if (logX || logY || !qo.zeilenende()) {
			if (!logX && qo.get("[")) {
				if ((b2D.beschriftungX = Achsen2D.getBeschriftung(qo)) == null) throw new SyntaxFehler();
				b2D.textx = qo.getKonstante(2);
			} else { 
				// A two-row vector is the origin and may be followed by "[" labels; a string is
				// the x title; a single number is the tick step itself. "a:b" sets start a and
				// step b.
				b2D.O = qo.getKonstante();
				if (b2D.O!=null && b2D.O.erg.typ==Ergebnis.ZAHL && b2D.O.erg.spalten==1 && b2D.O.erg.zeilen==2 && !logX && qo.get("[")) {
					if ((b2D.beschriftungX = Achsen2D.getBeschriftung(qo)) == null) throw new SyntaxFehler();
					b2D.textx = qo.getKonstante(2);
				} else {
					if (b2D.O!=null && b2D.O.erg.typ==Ergebnis.STRING) {
						if (logX) throw new SyntaxFehler();
						b2D.textx = b2D.O; b2D.O = null;
					} else {
						if (b2D.O!=null) {
							if (!(b2D.O.erg.typ==Ergebnis.ZAHL && b2D.O.erg.spalten==1 && b2D.O.erg.zeilen<=2)) throw new SyntaxFehler();
							if (b2D.O.erg.zeilen==1) {
								b2D.tX1 = b2D.O; b2D.O = null;
							} else b2D.tX1 = qo.getKonstante1();
							if (b2D.tX1 != null && qo.get(":")) {
								b2D.tAnfangX = b2D.tX1;
								b2D.tX1 = qo.getKonstante1();
							}
						} else 	b2D.tX1 = null;
						if (logX) {
							// A log x axis needs exactly one of origin or anchor step; giving both
							// or neither is a syntax error.
							if ((b2D.O!=null) == (b2D.bX1 = b2D.tX1!=null)) throw new SyntaxFehler();
						} else {
							// Up to three positions (ticks, numbers, grid) each take a term or "*"
							// for automatic, and the chain stops at the first missing one. A
							// missing numbers or grid entry leaves its flag true with a null term,
							// i.e. 0 and not drawn. Example: "1 2 0.5" sets ticks 1, numbers 2,
							// grid 0.5.
							if ((b2D.bX1 = b2D.tX1!=null) || qo.getF("*", SyntaxHighlighting.Zusatz)) {
								if (!(b2D.bX2 = !qo.getF("*", SyntaxHighlighting.Zusatz)) || (b2D.tX2 = qo.getKonstante1()) != null) {
									if (!(b2D.bX3 = (b2D.tX3 = qo.getKonstante1())!=null)) b2D.bX3 = !qo.getF("*", SyntaxHighlighting.Zusatz);
								}
							}
						}
						b2D.textx = qo.getKonstante(2);
					}
				}
			}
			// Without ";" the y axis copies all x settings, which is allowed only when both axes
			// have the same log kind.
			if (!qo.get(";")) {
				if (logX != logY) throw new SyntaxFehler();
				b2D.bY1 = b2D.bX1; b2D.bY2 = b2D.bX2; b2D.bY3 = b2D.bX3;
				b2D.tY1 = b2D.tX1; b2D.tY2 = b2D.tX2; b2D.tY3 = b2D.tX3;
				b2D.beschriftungY = b2D.beschriftungX;
			} else if (logY) {
				if (b2D.O == null) {
					if ((b2D.tY1 = qo.getKonstante1())==null) throw new SyntaxFehler();
					b2D.bY1 = true;
				}
			} else if (qo.get("[")) {
				if ((b2D.beschriftungY = Achsen2D.getBeschriftung(qo)) == null) throw new SyntaxFehler();
			} else {
				if ((b2D.tY1 = qo.getKonstante1()) != null && qo.get(":")) {
					b2D.tAnfangY = b2D.tY1;
					b2D.tY1 = qo.getKonstante1();
				}
				if ((b2D.bY1 = b2D.tY1!=null) || qo.getF("*", SyntaxHighlighting.Zusatz)) {
					if (!(b2D.bY2 = !qo.getF("*", SyntaxHighlighting.Zusatz)) || (b2D.tY2 = qo.getKonstante1()) != null) {
						if (!(b2D.bY3 = (b2D.tY3 = qo.getKonstante1())!=null)) b2D.bY3 = !qo.getF("*", SyntaxHighlighting.Zusatz);
					}
				}
			}
			b2D.texty = qo.getKonstante(2);
			if (!qo.zeilenende()) {
				// A second ";" switches to 3D only for a plain linear form without origin, grid
				// terms or start values; every other trailing input is a syntax error.
				if (!b2D.markierungUrsprungVerschoben && b2D.beschriftungX == null && b2D.beschriftungY == null && !logX && !logY && qo.get(";")) {
					if (b2D.O == null && b2D.bX3 && b2D.bY3 && b2D.tX3 == null && b2D.tY3 == null && b2D.tAnfangX == null && b2D.tAnfangY == null) {
						Achsen3D b3D = new Achsen3D();
						b3D.pfeil = b2D.pfeil;
						b3D.bX1 = b2D.bX1; b3D.bY1 = b2D.bY1; 
						b3D.bX2 = b2D.bX2; b3D.bY2 = b2D.bY2; 
						b3D.tX1 = b2D.tX1; b3D.tY1 = b2D.tY1;
						b3D.tX2 = b2D.tX2; b3D.tY2 = b2D.tY2;
						b3D.xText = b2D.textx; b3D.yText = b2D.texty;
						// The z axis takes a tick term or "*" (automatic), then "*" for automatic
						// numbers or a number-step term.
						if ((b3D.bZ1 = (b3D.tZ1 = qo.getKonstante1()) != null) || qo.getF("*", SyntaxHighlighting.Zusatz)) {
							if (b3D.bZ2 = !qo.getF("*", SyntaxHighlighting.Zusatz)) {
								b3D.tZ2 = qo.getKonstante1();
							}
						}
						b3D.zText = qo.getKonstante(2);
						if (!qo.zeilenende()) throw new SyntaxFehler();
						befehle.add(b3D);
						return true;
					}
				}
				throw new SyntaxFehler();
			}
		}
		befehle.add(b2D);
		return true;
	}		
}
