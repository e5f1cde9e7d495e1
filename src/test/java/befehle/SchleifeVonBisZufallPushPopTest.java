/*
 * Checks loops, von/bis limits, the random seed and push/pop by turning small documents into
 * images with Zeichnung.zeichnen or into numbers with wert. The pixel tests count coloured pixels
 * in rectangles placed around the expected points. A point (x;y) lies at pixel (200 + 40x; 150 −
 * 40y).
 */
package befehle;

import static grafik.Zeichnung.farbigePixel;
import static grafik.Zeichnung.wert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import grafik.Zeichnung;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class SchleifeVonBisZufallPushPopTest {

	// Bereich -5..5; -3.75..3.75: 1 Einheit = 40 px, Ursprung bei (200;150)

	@Test
	void schleifeZeichntKreiseUndSetztIndizierteWerte() {
		BufferedImage bild = Zeichnung.zeichnen("Bereich -5..5; -3.75..3.75\nSchleife k = 1 .. 4\nFläche Kreis (k;0) 0.2\nende\n");
		// Circle k has its centre at pixel 200 + 40k. For k = 1 the box spans 237..243, well
		// inside the 8 px radius of 0.2 units.
		for (int k = 1; k <= 4; k++)
			assertTrue(farbigePixel(bild, 197 + 40 * k, 147, 203 + 40 * k, 153) > 0, "Kreis bei " + k);
		// x = 0 would be drawn only if the loop began at 0, so this box must stay empty.
		assertEquals(0, farbigePixel(bild, 197, 147, 203, 153), "kein Kreis bei 0");
		// A circle at 5 would be centred on pixel 400, beyond the right edge. Only 397..399 can be
		// checked.
		assertEquals(0, farbigePixel(bild, 397, 147, 399, 153), "kein Kreis bei 5");

		// The loop sets a[1..3]. a[2] = 2^2 = 4.
		assertEquals(4, wert("Schleife i = 1 .. 3\na[i] = i^2\nende\n", "a[2]"), 1e-9);
	}

	@Test
	void verschachtelteSchleifeUndSchleifeInIf() {
		// The inner loop sets a[11], a[12], a[13], a[21], a[22] and a[23]. a[23] = 5, a[11] = 2
		// and a[13]·4 = 16, giving 23.
		assertEquals(23, wert("Schleife i = 1 .. 2\nSchleife j = 1 .. 3\na[10*i+j] = i+j\nende\nende\n", "a[23]+a[11]+a[13]*4"), 1e-9);
		assertEquals(6, wert("if 1 = 1\nSchleife i = 1 .. 3\na[i] = 2*i\nende\nende\n", "a[3]"), 1e-9);
		// The condition is false, so the loop never runs, a[3] is never set, and reading it gives
		// NaN.
		assertTrue(Double.isNaN(wert("if 1 = 2\nSchleife i = 1 .. 3\na[i] = 2*i\nende\nende\n", "a[3]")));
	}

	@Test
	void schleifeMitNegativemSchritt() {
		// 5, 3, 1: die Grenze zählt mit, -1 wird nicht mehr erreicht
		assertEquals(9, wert("Schleife i = 5 .. -1; -2\na[i] = i\nende\n", "a[5]+a[3]+a[1]"), 1e-9);
		// a[-1] is never assigned, because the step from 1 to −1 passes the bound.
		assertTrue(Double.isNaN(wert("Schleife i = 5 .. -1; -2\na[i] = i\nende\n", "a[-1]")));
		// ohne Schritt zählt die Schleife abwärts, wenn bis < von
		assertEquals(6, wert("Schleife i = 3 .. 1\na[i] = i\nende\n", "a[1]+a[2]+a[3]"), 1e-9);
	}

	@Test
	void fehlerImSchleifenkopfÜberspringtBisFortsetzung() {
		// The loop header has no upper bound. The circle inside the loop (−3, pixel 80) and the
		// one after ende (−2, pixel 120) must both be missing. The circle after Fortsetzung (2,
		// pixel 280) must be drawn.
		BufferedImage bild = Zeichnung.zeichnen("Bereich -5..5; -3.75..3.75\nSchleife k = 1 ..\nFläche Kreis (-3;0) 0.2\nende\n"
				+ "Fläche Kreis (-2;0) 0.2\nFortsetzung\nFläche Kreis (2;0) 0.2\n");
		assertEquals(0, farbigePixel(bild, 77, 147, 83, 153), "Zeile der Schleife übersprungen");
		assertEquals(0, farbigePixel(bild, 117, 147, 123, 153), "Zeile nach ende übersprungen");
		assertTrue(farbigePixel(bild, 277, 147, 283, 153) > 0, "nach Fortsetzung wieder gezeichnet");
	}

	@Test
	void vonBisBegrenztDenZeichenbereichBisZurLeerzeile() {
		// With von 0 bis 2, y = 1 (pixel row 110) may only cover pixels 200..280. The empty line
		// lifts the limit for y = −1 (row 190). The later Bereich lifts the second limit for y =
		// −2 (row 230).
		BufferedImage bild = Zeichnung.zeichnen("Bereich -5..5; -3.75..3.75\nvon 0 bis 2\nx -> 1\n\nx -> -1\n"
				+ "von -1 bis 1\nBereich -5..5; -3.75..3.75\nx -> -2\n");
		assertTrue(farbigePixel(bild, 210, 105, 270, 115) > 0, "y = 1 über 0..2");
		assertEquals(0, farbigePixel(bild, 0, 105, 190, 115), "y = 1 nicht links von 0");
		assertEquals(0, farbigePixel(bild, 290, 105, 399, 115), "y = 1 nicht rechts von 2");
		assertTrue(farbigePixel(bild, 0, 185, 20, 195) > 0, "nach der Leerzeile y = -1 bis zum linken Rand");
		assertTrue(farbigePixel(bild, 380, 185, 399, 195) > 0, "nach der Leerzeile y = -1 bis zum rechten Rand");
		assertTrue(farbigePixel(bild, 0, 225, 20, 235) > 0, "nach Bereich y = -2 über das ganze Fenster");
	}

	@Test
	void vonBisMitOffenenGrenzen() {
		// An open lower bound runs t from the left edge to 0. An open upper bound runs t from 2 to
		// the right edge.
		BufferedImage bild = Zeichnung.zeichnen("Bereich -5..5; -3.75..3.75\nvon .. bis 0\nt -> (t; 1)\n"
				+ "von 2 bis ..\nt -> (t; -1)\n");
		assertTrue(farbigePixel(bild, 0, 105, 20, 115) > 0, "t ab dem linken Rand");
		assertEquals(0, farbigePixel(bild, 210, 105, 399, 115), "t nur bis 0");
		assertTrue(farbigePixel(bild, 380, 185, 399, 195) > 0, "t bis zum rechten Rand");
		assertEquals(0, farbigePixel(bild, 0, 185, 270, 195), "t erst ab 2");
	}

	/**
	 * Compares two images pixel by pixel and stops at the first difference. It reads b over a's
	 * size, so b must be at least as large.
	 */
	private static boolean gleich(BufferedImage a, BufferedImage b) {
		for (int x = 0; x < a.getWidth(); x++)
			for (int y = 0; y < a.getHeight(); y++)
				if (a.getRGB(x, y) != b.getRGB(x, y))
					return false;
		return true;
	}

	@Test
	void zufallMitStartwertIstWiederholbar() {
		// Each circle calls zufall four times, so any change in the random sequence moves at least
		// one circle.
		String kreise = "Fläche Kreis (zufall 8 - 4; zufall 6 - 3) 0.2\nFläche Kreis (zufall 8 - 4; zufall 6 - 3) 0.2\n";
		String mit7 = "Bereich -5..5; -3.75..3.75\nZufall = 7\n" + kreise;
		assertTrue(gleich(Zeichnung.zeichnen(mit7), Zeichnung.zeichnen(mit7)), "Zufall = 7 zweimal übersetzt");
		// Another seed must give at least one different number and so a different image.
		assertTrue(!gleich(Zeichnung.zeichnen(mit7), Zeichnung.zeichnen(mit7.replace("= 7", "= 8"))), "Zufall = 8 gibt andere Zahlen");
		String ohne = "Bereich -5..5; -3.75..3.75\n" + kreise;
		// Without a Zufall line, two renderings of the same text are expected to differ.
		assertTrue(!gleich(Zeichnung.zeichnen(ohne), Zeichnung.zeichnen(ohne)), "ohne Zufall neue Zahlen");
		// eine Textzeile, die mit dem Term zufall beginnt, bleibt Text
		assertTrue(farbigePixel(Zeichnung.zeichnen("Zufall = 7\nzufall 6\n"), 0, 0, 60, 30) > 0, "Textzeile zufall 6");
	}

	@Test
	void popStelltFarbeUndStrichbreiteWiederHer() {
		// y = 1 falls on pixel row 110 and is drawn red and 3 px wide inside push. y = −1 falls on
		// row 190 after pop.
		BufferedImage bild = Zeichnung.zeichnen("Bereich -5..5; -3.75..3.75\npush\nFarbe rot; 3\nx -> 1\npop\nx -> -1\n");
		// Masking with 0xffffff drops the alpha byte before comparing with pure red.
		assertEquals(0xff0000, bild.getRGB(200, 110) & 0xffffff, "in push rot");
		assertTrue(farbigePixel(bild, 200, 100, 200, 120) >= 3, "in push dick");
		// Exactly one coloured pixel in this column means the restored line width is 1.
		assertEquals(1, farbigePixel(bild, 200, 180, 200, 200), "nach pop dünn");
		assertEquals(0, bild.getRGB(200, 189) & 0xffffff, "nach pop schwarz");
	}

	@Test
	void popOhnePushÄndertNichts() {
		// pop with nothing pushed must leave red and width 3 in force for the following line.
		BufferedImage bild = Zeichnung.zeichnen("Bereich -5..5; -3.75..3.75\nFarbe rot; 3\npop\nx -> 1\n");
		assertEquals(0xff0000, bild.getRGB(200, 110) & 0xffffff);
		assertTrue(farbigePixel(bild, 200, 100, 200, 120) >= 3);
	}

	@Test
	void pushMitGrößeZeichnetBildZwischenDenTextzeilen() {
		// push 4 3 opens an inner picture of 160 × 120 px at 40 px per cm. Bereich and Achsen
		// apply inside it until pop, and the text lines flow above and below it.
		BufferedImage bild = Zeichnung.zeichnen("\"Text davor\"\npush 4 3\nBereich -2..2; -2..2\nAchsen\nx -> x^2\npop\n\"Text danach\"\n");
		assertTrue(farbigePixel(bild, 0, 15, 60, 28) > 0, "Text davor");
		// 4 × 3 cm = 160 × 120 px unter der ersten Zeile: x-Achse in halber Höhe über die ganze Breite
		assertTrue(farbigePixel(bild, 5, 92, 160, 92) > 150, "x-Achse im Bild");
		// The y-axis is checked along column 83 inside the inner picture.
		assertTrue(farbigePixel(bild, 83, 35, 83, 150) > 100, "y-Achse im Bild");
		// Everything right of the 160 px wide picture must stay white.
		assertEquals(0, farbigePixel(bild, 170, 0, 399, 299), "rechts vom Bild leer");
		assertTrue(farbigePixel(bild, 0, 153, 60, 168) > 0, "Text danach unter dem Bild");
		// Below the second text line the page must be empty, so pop continued the text right after
		// the picture.
		assertEquals(0, farbigePixel(bild, 0, 170, 399, 299), "darunter leer");
	}
}
