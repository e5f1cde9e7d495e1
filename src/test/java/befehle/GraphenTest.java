/*
 * Renders short documents into the 400×300 px image and checks small pixel windows where axes,
 * grids, graphs, curves, sequences and areas must or must not appear. Positions follow from
 * Bereich: with -4..4; -3..3 one unit is 50 px both ways, so the origin is pixel (200;150).
 */
package befehle;

import static grafik.Zeichnung.farbigePixel;
import static grafik.Zeichnung.wert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import grafik.Zeichnung;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/** Aufträge 1 bis 6: Achsen, Graphen, Kurven, Folgen, Flächen, Farben (Bild 400×300 px). */
class GraphenTest {

	/** Zählt die Pixel im Rechteck mit genau der Farbe rgb. */
	static int pixelDerFarbe(BufferedImage bild, int rgb, int x0, int y0, int x1, int y1) {
		int n = 0;
		// Both bounds are inclusive, and the alpha byte is masked off so rgb is compared as plain
		// 0xRRGGBB.
		for (int x = x0; x <= x1; x++)
			for (int y = y0; y <= y1; y++)
				if ((bild.getRGB(x, y) & 0xffffff) == rgb)
					n++;
		return n;
	}

	@Test
	void achsenMitGitterPfeilUndTitel() {
		BufferedImage bild = Zeichnung.zeichnen("Bereich -4..4; -3..3\nAchsen> 1 1 1 \"x\"; 1 1 1 \"y\"\n");
		// x-Achse in der Mitte, y-Achse in der Mitte
		assertTrue(farbigePixel(bild, 20, 148, 180, 151) > 150, "x-Achse");
		assertTrue(farbigePixel(bild, 198, 180, 201, 290) > 100, "y-Achse");
		// gepunktete Gitterlinie bei x = 1, keine bei x = 0,5
		int gitter = farbigePixel(bild, 248, 180, 250, 290);
		// x = 1 is pixel 250, and the 3×111 window holds 333 pixels, so both a solid line and a
		// missing line fall outside these limits.
		assertTrue(gitter > 15 && gitter < 75, "gepunktetes Gitter: " + gitter);
		assertEquals(0, farbigePixel(bild, 222, 205, 227, 240), "zwischen den Gitterlinien");
		assertTrue(farbigePixel(bild, 390, 143, 397, 147) > 0, "Pfeilspitze");
		assertTrue(farbigePixel(bild, 376, 125, 392, 140) > 0, "Titel x");
	}

	@Test
	void graphenAnonymFarbigBenanntUndStammfunktion() {
		BufferedImage bild = Zeichnung.zeichnen("Bereich -4..4; -3..3\nAchsen\nx -> x^2/2-1\n*rot x -> sin(x)\n"
				+ "f(x) 2 = x/2\n*blau Integral x -> x\n");
		// At x = -2, x^2/2-1 gives 1, which is pixel (100;100); colour 0 is black.
		assertTrue(pixelDerFarbe(bild, 0, 97, 97, 102, 102) > 0, "Parabel durch (-2;1)");
		assertTrue(pixelDerFarbe(bild, 0xff0000, 118, 197, 125, 202) > 0, "rote Sinuskurve durch (-pi/2;-1)");
		assertTrue(pixelDerFarbe(bild, 0, 47, 221, 53, 227) > 0, "f durch (-3;-1,5)");
		// Integral x -> x must be x²/2 with no added constant: at -2 it gives 2, i.e. pixel
		// (100;50).
		assertTrue(pixelDerFarbe(bild, 0x0000ff, 97, 47, 102, 52) > 0, "Stammfunktion x²/2 durch (-2;2)");
	}

	@Test
	void parameterkurvenInDerEbeneUndImRaum() {
		BufferedImage bild = Zeichnung.zeichnen("Bereich* -1.5..1.5; -1.5..1.5\nAchsen\nt -> (cos(pi*t); sin(pi*t))\n"
				+ "Achsen;;\nt -> (cos(2*pi*t)/2; sin(2*pi*t)/2; t)\n");
		// Bereich* dehnt x auf -2..2
		assertTrue(farbigePixel(bild, 267, 76, 273, 82) > 0, "Kreis bei 45°");
		// Schraube bei t = 1,25: (0; 0,5; 1,25) wird auf (0,5; 1,2375) projiziert
		assertTrue(farbigePixel(bild, 246, 23, 252, 29) > 0, "Schraube");
		// 3-D-x-Achse: (1;0;0) wird auf (-1;-0,4) projiziert
		assertTrue(farbigePixel(bild, 97, 186, 103, 193) > 0, "x-Achse im Raum");
	}

	@Test
	void stückweiseFunktionUndFolge() {
		// Here one unit is 100 px both ways, so (0,5;0,5) is pixel (150;150), and columns 340..358
		// lie near x = 2,5, beyond both pieces.
		BufferedImage bild = Zeichnung.zeichnen("Bereich -1..3; -1..2\nAchsen\nx -> von 0 bis 1: x von 1 bis 2: 2-x\n"
				+ "a[n] = 1/n\n");
		assertTrue(farbigePixel(bild, 147, 147, 152, 152) > 0, "erstes Stück durch (0,5;0,5)");
		assertTrue(farbigePixel(bild, 247, 147, 252, 152) > 0, "zweites Stück durch (1,5;0,5)");
		assertEquals(0, farbigePixel(bild, 340, 140, 358, 158), "außerhalb der Stücke nichts bei y = 0,5");
		assertTrue(farbigePixel(bild, 296, 146, 302, 153) > 0, "Kreuz bei a[2] = 0,5");
	}

	@Test
	void schraffierteFlächeUndIntegral() {
		BufferedImage bild = Zeichnung.zeichnen("Bereich -1..3; -1..5\nAchsen\nFarbe diagonal auf blau\n"
				+ "färbe x -> x^2; 0..2\nx -> x^2\n\"A = \" Integral(x -> x^2; 0..2)\n");
		// The window covers x 1,4..1,58 and y 0,84..1,2, below x^2 there; hatching colours only
		// part of its 361 pixels.
		int schraffur = pixelDerFarbe(bild, 0x0000ff, 240, 190, 258, 208);
		assertTrue(schraffur > 20 && schraffur < 250, "schraffiert unter der Parabel: " + schraffur);
		assertEquals(0, farbigePixel(bild, 140, 90, 158, 108), "über der Parabel leer");
		assertEquals(8.0 / 3, wert("Integral(x -> x^2; 0..2)"), 1e-4);
	}

	@Test
	void gefülltesRechteckUndKreis() {
		BufferedImage bild = Zeichnung.zeichnen("Bereich* -1..4; -1..4\nFarbe massiv 200 200 255\n"
				+ "Fläche (0;0) (3;0) (3;2) (0;2)\nFarbe rot; 2.\nFläche Kreis (1.5;1) 0.8\n");
		// 25 and 36 are the whole 5×5 and 6×6 windows, so every pixel must have exactly the fill
		// colour; 0xc8c8ff is 200 200 255.
		assertEquals(25, pixelDerFarbe(bild, 0xc8c8ff, 90, 225, 94, 229), "Rechteck bei (0,2;0,2)");
		assertEquals(36, pixelDerFarbe(bild, 0xff0000, 167, 177, 172, 182), "Kreismitte");
		assertEquals(0, farbigePixel(bild, 280, 50, 298, 68), "außerhalb");
	}

	@Test
	void strichlängeAusEinerVariablen() {
		BufferedImage bild = Zeichnung.zeichnen("Bereich 0..10; 0..4\nd = 8\nFarbe; 1. d\nx -> 2\n");
		// 8 pt Striche = 11 px, 11 px Lücken
		int lauf = 0, längster = 0;
		for (int x = 0; x < bild.getWidth(); x++) {
			// lauf counts consecutive inked columns in the band around y = 2 (pixel 150 at 75 px
			// per unit); längster keeps the longest dash.
			lauf = farbigePixel(bild, x, 147, x, 152) > 0 ? lauf + 1 : 0;
			längster = Math.max(längster, lauf);
		}
		assertTrue(längster >= 8 && längster < 20, "Strichlänge " + längster);
	}
}
