package befehle;

import static grafik.Zeichnung.farbigePixel;
import static grafik.Zeichnung.wert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import grafik.Zeichnung;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/** Daten, Statistik, Diagramme, Filter, Fit und Modelle (Aufgaben 11 bis 15). */
class DatenTest {

	/**
	 * Each variable is one row of five values; the quoted lines are text, and "[1..3] x" lists
	 * only records 1 to 3.
	 */
	static final String STATISTIK = "Daten: x y\n1 2 3 4 5\n2.1 3.9 6.2 8.1 9.8\n"
			+ "\"n = \" Anzahl x \";  Mittelwert \" Erwartungswert y\n"
			+ "\"s = \" Standardabweichung y \";  r = \" Korrelation x y\n"
			+ "[1..3] x\n";

	@Test
	void datenUndStatistik() {
		assertEquals(5, wert(STATISTIK, "Anzahl x"), 1e-9);
		// (2.1 + 3.9 + 6.2 + 8.1 + 9.8) / 5 = 30.1 / 5 = 6.02.
		assertEquals(6.02, wert(STATISTIK, "Erwartungswert y"), 1e-9);
		// Sample deviation with n - 1: the squared deviations sum to 38.508, and sqrt(38.508 / 4)
		// = 3.102741.
		assertEquals(3.102741, wert(STATISTIK, "Standardabweichung y"), 1e-6);
		assertEquals(0.998805, wert(STATISTIK, "Korrelation x y"), 1e-6);
		BufferedImage bild = Zeichnung.zeichnen(STATISTIK);
		// zwei Textzeilen, dann nur die Datensätze 1 bis 3 von x
		assertTrue(farbigePixel(bild, 0, 58, 20, 106) > 0, "Werte 1 bis 3");
		assertEquals(0, farbigePixel(bild, 0, 109, 60, 140), "kein vierter Wert");
	}

	@Test
	void datenInSpaltenUndKodierteZeile() {
		// Daten* reads one record per line up to the empty line, so y = 2 + 4 + 7 = 13.
		assertEquals(13, wert("Daten*: x y\n1 2\n2 4\n3 7\n\n", "Summe y"), 1e-9);
		// die kodierte Zeile gehört zum zweiten Datensatz, nicht zum ersten
		String dok = "Daten: x w\n1 2\n*HI\n";
		assertEquals(2, wert(dok, "Anzahl x"), 1e-9);
		assertEquals(2, wert(dok, "x[2]"), 1e-9);
		assertEquals(2, wert(dok, "Anzahl w"), 1e-9);
		// Only checks that the coded entry yields a positive value, not a particular number.
		assertTrue(wert(dok, "w[2]") > 0);
	}

	@Test
	void histogrammUndBoxplot() {
		// Bereich 0..10; 0..6 gives 40 px per x unit and 50 px per y unit, with y = 0 at row 300.
		BufferedImage bild = Zeichnung.zeichnen("Daten: x\n3 5 4 6 5 5 7 4 6 5\nBereich 0..10; 0..6\n"
				+ "Achsen 1 1\nHistogramm x 2.5 1\nBoxplot* x 5\n");
		// Säule 4.5..5.5 hat die Höhe 4 (y = 100 px), Säule 2.5..3.5 die Höhe 1 (y = 250 px)
		assertTrue(farbigePixel(bild, 185, 105, 215, 140) > 0, "hohe Säule");
		// The value 5 occurs four times, so its bar reaches 4 × 50 = 200 px above the bottom, at
		// row 100.
		assertEquals(0, farbigePixel(bild, 150, 78, 215, 97), "über der hohen Säule");
		assertTrue(farbigePixel(bild, 105, 255, 135, 265) > 0, "niedrige Säule");
		assertEquals(0, farbigePixel(bild, 105, 200, 135, 245), "über der niedrigen Säule");
		// Boxplot bei y = 5 (50 px): Minimum 3 und Median 5
		assertTrue(farbigePixel(bild, 118, 40, 122, 60) > 0, "Minimum");
		// The boxplot at y = 5 lies on row 50: minimum 3 at 120 px, median 5 at 200 px.
		assertTrue(farbigePixel(bild, 198, 40, 202, 60) > 0, "Median");
	}

	@Test
	void quantileVerteilungUndBalken() {
		String daten = "Daten: x h\n3 5 4 6 5 5 7 4 6 5\n1 3 2 4 4 4 4 4 4 4\n";
		// Quantile: sortierte Werte über 0..1, der kleinste (3) bei 0, der größte (7) bei 1
		BufferedImage bild = Zeichnung.zeichnen(daten + "Bereich 0..1; 0..10\nQuantile** x\n");
		// With 0..10 over 300 px, 3 lies on row 300 - 90 = 210 and 7 on row 90.
		assertTrue(farbigePixel(bild, 0, 205, 6, 215) > 0, "erstes Quantil");
		assertTrue(farbigePixel(bild, 394, 85, 399, 95) > 0, "letztes Quantil");
		// Verteilung: Treppe, bei x = 5.5 hat sie die Höhe 0.7
		bild = Zeichnung.zeichnen(daten + "Bereich 0..10; 0..1\nVerteilung x\n");
		// Seven of the ten values are at most 5.5, giving 0.7 at x = 220 px and row 300 - 210 =
		// 90.
		assertTrue(farbigePixel(bild, 218, 86, 222, 94) > 0, "Stufe 0.7");
		assertEquals(0, farbigePixel(bild, 218, 20, 222, 80), "über der Stufe");
		// Balkendiagramm in Prozent: Balken 2 hat 3 von 34, also 8.8 % (y = 168 px)
		bild = Zeichnung.zeichnen(daten + "Bereich 0..11; 0..20\nBalkendiagramm h; %\n");
		// h sums to 1 + 3 + 2 + 7 × 4 = 34; 3/34 = 8.8 % at 15 px per unit is row 300 - 132 ≈ 168.
		assertTrue(farbigePixel(bild, 65, 175, 80, 200) > 0, "Balken 2");
		assertEquals(0, farbigePixel(bild, 65, 140, 80, 162), "über Balken 2");
	}

	@Test
	void filterUndFilterDazu() {
		// x > 4 keeps (5;20), (8;40) and (9;60); adding y < 55 drops (9;60), so the sum of x is 5
		// + 8 = 13.
		String daten = "Daten: x y\n1 5 2 8 3 9\n10 20 30 40 50 60\nFilter x > 4\n";
		assertEquals(3, wert(daten, "Anzahl x"), 1e-9);
		// The value is read after "kein Filter", so all six records count again.
		assertEquals(6, wert(daten + "\"Werte > 4: \" Anzahl x\nkein Filter\n", "Anzahl x"), 1e-9);
		// dazu: nur Sätze mit x > 4 und y < 55
		assertEquals(13, wert(daten + "Filter dazu y < 55\n", "Summe x"), 1e-9);
	}

	@Test
	void fitUndSpline() {
		String dok = "Daten: xs ys\n1 2 3 4\n2.1 3.9 6.2 7.8\nBereich 0..5; 0..10\nAchsen\n"
				+ "Fit a=1 b=0: (xs;ys)\nf: x -> a*x+b\nSpline* (xs;ys)\n\"a = \" a \"  b = \" b\n";
		// Least squares: Sxy = 9.7, Sxx = 5, so a = 1.94 and b = 5 - 1.94 × 2.5 = 0.15.
		assertEquals(1.94, wert(dok, "a"), 1e-6);
		assertEquals(0.15, wert(dok, "b"), 1e-6);
		BufferedImage bild = Zeichnung.zeichnen(dok);
		assertTrue(farbigePixel(bild, 356, 29, 364, 38) > 0, "Ausgleichsgerade bei x = 4.5");
		assertTrue(farbigePixel(bild, 238, 111, 244, 116) > 0, "Spline durch (3;6.2)");
		// eindimensionaler Fit: ein Satz, dessen Rest NaN ist (ln(-1)), zählt nicht
		assertEquals(2, wert("Daten: xs ys\n-1 1 2 3\n5 2 4 6\nFit a=1: ys-a*xs+0*ln(xs)\n", "a"), 1e-6);
	}

	@Test
	void modellUndRekursiv() {
		String dok = "Bereich 0..10; -1.5..1.5\nAchsen\nModell x*=1 v=0\nx' = v\nv' = -x\n\n"
				+ "rekursiv a*=0.1\na = 3.2*a*(1-a)\n\n";
		// x' = v, v' = -x with x = 1, v = 0 gives x = cos t; x[101] is expected at t = 1.
		assertEquals(Math.cos(1), wert(dok, "x[101]"), 1e-6);
		// 0.1 → 3.2 × 0.1 × 0.9 = 0.288 → 3.2 × 0.288 × 0.712 = 0.6561792.
		assertEquals(0.6561792, wert(dok, "a[3]"), 1e-9);
		BufferedImage bild = Zeichnung.zeichnen(dok);
		// 40 px per x unit and 100 px per y unit: pi lies at about 126 px, and -1 at row 250.
		assertTrue(farbigePixel(bild, 122, 245, 130, 254) > 0, "x(pi) = -1");
		// Index 3 is drawn at x = 3 (120 px), and 0.656 at row 150 - 66 ≈ 84.
		assertTrue(farbigePixel(bild, 116, 80, 124, 88) > 0, "Kreuz bei a[3]");
	}
}
