package grafik;

import compiler.Ergebnis;
import compiler.QuelltextUndObjekte;
import compiler.Term;

/**
 * Ein mit der Maus verschiebbarer Punkt (schieberVon NaN) oder Schieber.
 * Ein Punkt kann auf einem Objekt oder einer Funktion (schiebPunkt) oder auf einem Raster (step) liegen,
 * ein Schieber auf seiner Strecke schiebPunkt = {x0, dx, y0, dy}, deren Enden die Werte schieberVon und schieberBis haben.
 */
public class BeweglicherPunkt
{
	public final String name;
	public final int index;
	public final double schieberVon;
	private final double schieberBis, step;
	private final Term schiebPunkt;
	public final QuelltextUndObjekte qo;
	public final int indexAnfang, indexEnde;
	public double x, y, px, py;
	// Umrechnung der Koordinaten dort, wo der Punkt gezeichnet wird
	private double kX0, kY0, kSx, kSy;
	private int gdx, gdy;
	// der mit schieberSetWert gesetzte Wert, bis der Schieber bewegt wird
	private double gesetzterWert = Double.NaN;

	public BeweglicherPunkt(GrafikDaten gD, double x, double y, String name, int index, double step, Term schiebPunkt, double schieberVon, double schieberBis, QuelltextUndObjekte qo, int indexAnfang, int indexEnde)
	{
		this.x = x;
		this.y = y;
		this.name = name;
		this.index = index;
		this.step = step;
		this.schiebPunkt = schiebPunkt;
		this.schieberVon = schieberVon;
		this.schieberBis = schieberBis;
		this.qo = qo;
		this.indexAnfang = indexAnfang;
		this.indexEnde = indexEnde;
		umgebungSpeichern(gD);
	}

	/** Merkt sich die Umrechnung in Pixel, berechnet das Objekt, auf dem der Punkt liegt, und setzt px, py. */
	void umgebungSpeichern(GrafikDaten gD)
	{
		kX0 = gD.kX0;
		kY0 = gD.kY0;
		kSx = gD.kSx;
		kSy = gD.kSy;
		gdx = gD.gdx;
		gdy = gD.gdy;
		if (schiebPunkt != null)
			schiebPunkt.berechnenAllesNaNErlaubt(gD);
		pixelSetzen();
	}

	private void pixelSetzen()
	{
		// Worked example: x = 2, kSx = 40, kX0 = 100 and gdx = 10 give px = 190.
		px = gdx + x * kSx + kX0;
		py = gdy + y * kSy + kY0;
	}

	/** Setzt den Punkt an die Mausposition px, py (Pixel im Grafikfenster), auf dem Schieber, Objekt, Graph oder Raster. */
	void setNeuePosition(GrafikDaten gD, double px, double py)
	{
		// This reverses pixelSetzen using the conversion saved by umgebungSpeichern, not the
		// current gD.
		double x = (px - gdx - kX0) / kSx;
		double y = (py - gdy - kY0) / kSy;
		if (!Double.isNaN(schieberVon)) {
			// Moving the slider by mouse drops a set value, so schieberWert reads the position
			// again.
			gesetzterWert = Double.NaN;
			// t is clamped to 0..1, so the slider stays between its two ends.
			double t = Math.min(Math.max(schieberT(x, y), 0), 1);
			x = w(0) + t * w(1);
			y = w(2) + t * w(3);
		}
		else if (schiebPunkt != null) {
			switch (schiebPunkt.erg.objekt) {
			case 0:  // Funktion
				y = schiebPunkt.berechnenVariablenNaNErlaubt(gD, x);
				break;
			case Ergebnis.GERADE:
			case Ergebnis.HALBGERADE:
			case Ergebnis.STRECKE: {
				double t = schieberT(x, y);
				// A line takes any t, a half-line only t >= 0, and a segment only 0 <= t <= 1.
				if (schiebPunkt.erg.objekt != Ergebnis.GERADE) t = Math.max(t, 0);
				if (schiebPunkt.erg.objekt == Ergebnis.STRECKE) t = Math.min(t, 1);
				x = w(0) + t * w(1);
				y = w(2) + t * w(3);
				break; }
			case Ergebnis.KREIS: {
				double r = Math.hypot(w(1), w(3));
				double a = Math.atan2(y - w(2), x - w(0));
				x = w(0) + r * Math.cos(a);
				y = w(2) + r * Math.sin(a);
				break; }
			case Ergebnis.BOGEN: {  // Mittelpunkt (w0; w3), von (w1; w4) bis (w2; w5) gegen den Uhrzeigersinn
				double r = Math.hypot(w(1), w(4));
				double alpha1 = Math.atan2(w(4), w(1));
				double bogen = Math.atan2(w(5), w(2)) - alpha1;
				if (bogen <= 0) bogen += 2 * Math.PI;
				double a = Math.atan2(y - w(3), x - w(0)) - alpha1;
				// This brings a into the range 0 <= a < 2π, measured from the start of the arc.
				a -= 2 * Math.PI * Math.floor(a / (2 * Math.PI));
				// Outside the arc the point snaps to the nearer end. That is the end it passed by
				// a - bogen, or the start reached by going on round by 2π - a.
				if (a > bogen) a = a - bogen < 2 * Math.PI - a ? bogen : 0;  // zum näheren Ende
				x = w(0) + r * Math.cos(alpha1 + a);
				y = w(3) + r * Math.sin(alpha1 + a);
				break; }
			}
		}
		if (step > 0) {
			x = Math.round(x / step) * step;
			y = Math.round(y / step) * step;
		}
		// When the new position is NaN (for example, a function undefined at x), the point stays
		// where it was.
		if (Double.isNaN(x) || Double.isNaN(y)) return;
		this.x = x;
		this.y = y;
		pixelSetzen();
	}

	private double w(int n)
	{
		return schiebPunkt.wertNaNErlaubt(n);
	}

	/** Parameter t des Lotfußpunkts von (x; y) auf der Linie {x0, dx, y0, dy}. */
	private double schieberT(double x, double y)
	{
		// If dx and dy are both 0, this divides 0 by 0 and gives NaN.
		return ((x - w(0)) * w(1) + (y - w(2)) * w(3)) / (w(1) * w(1) + w(3) * w(3));
	}

	/** Der Wert des Schiebers an seiner Position. */
	public double schieberWert()
	{
		if (!Double.isNaN(gesetzterWert)) return gesetzterWert;
		// Worked example: von = 0, bis = 10 and t = 0.3 give 3.
		return schieberVon + schieberT(x, y) * (schieberBis - schieberVon);
	}

	/** Setzt den Schieber auf den Wert wert. */
	public void schieberSetWert(GrafikDaten gD, double wert)
	{
		// t is not clamped here. A value outside von..bis places the point beyond the end of the
		// segment.
		double t = (wert - schieberVon) / (schieberBis - schieberVon);
		gesetzterWert = wert;
		x = w(0) + t * w(1);
		y = w(2) + t * w(3);
		pixelSetzen();
	}
}
