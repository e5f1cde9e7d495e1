/*
 * Tests points, objects, vertical lines and zeichne by rendering documents and inspecting pixel
 * rectangles. Most object checks count the pixels that differ from a rendering without the tested
 * line, so only what that line adds is measured. Point positions follow the mapping in the class
 * comment.
 */
package befehle;

import static grafik.Zeichnung.farbigePixel;
import static grafik.Zeichnung.wert;
import static grafik.Zeichnung.zeichnen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * Punkte, Objekte, senkrechte Geraden und "zeichne" (Zeichnen, Senkrechte).
 * Bei "Bereich* -1..5; -1..4" liegt (x;y) bei Pixel (66.5 + 59.85 x; 239.2 - 59.8 y).
 */
class ZeichnenTest {

	/**
	 * Every test except zeichneOhneNamen uses this range and so the pixel mapping above.
	 */
	private static final String BEREICH = "Bereich* -1..5; -1..4\n";

	/** Zählt die Pixel im Rechteck, in denen sich zwei Bilder unterscheiden. */
	private static int unterschied(BufferedImage a, BufferedImage b, int x0, int y0, int x1, int y1) {
		int n = 0;
		for (int x = x0; x <= x1; x++)
			for (int y = y0; y <= y1; y++)
				if (a.getRGB(x, y) != b.getRGB(x, y))
					n++;
		return n;
	}

	@Test
	void punkteMitNamen() {
		BufferedImage bild = zeichnen(BEREICH + "A = (0;0)\nB = (4;1)\n*C = (1;1)\n");
		// A = (0;0) falls on pixel (66.5;239.2).
		assertTrue(farbigePixel(bild, 62, 235, 71, 244) > 0, "Kreuz A");
		assertTrue(farbigePixel(bild, 58, 247, 75, 262) > 0, "Name A unter dem Punkt");
		// B = (4;1) falls on (305.9;179.4).
		assertTrue(farbigePixel(bild, 300, 175, 310, 184) > 0, "Kreuz B");
		// C = (1;1) would lie at (126.4;179.4), so its whole neighbourhood must stay empty.
		assertEquals(0, farbigePixel(bild, 110, 165, 140, 195), "*C wird nicht gezeichnet");

		// 3D: (1;1;1) wird auf (0;0.35) projiziert, nicht bei (1;1) gezeichnet
		String achsen = BEREICH + "Achsen;;\n";
		BufferedImage mit = zeichnen(achsen + "Q = (1;1;1)\n"), ohne = zeichnen(achsen + "*Q = (1;1;1)\n");
		// (0;0.35) falls on pixel row 239.2 − 20.9 ≈ 218.
		assertTrue(unterschied(mit, ohne, 60, 212, 73, 225) > 0, "Q projiziert");
		assertEquals(0, unterschied(mit, ohne, 110, 165, 140, 195), "Q nicht bei (1;1)");
	}

	@Test
	void objekteUndSchnittpunkt() {
		String punkte = BEREICH + "A = (0;0)\nB = (4;1)\n";
		BufferedImage ohne = zeichnen(punkte);

		BufferedImage gerade = zeichnen(punkte + "g = Gerade A B\n");
		// At x ≈ −1 the line y = x/4 gives y ≈ −0.25, pixel row ≈ 254, to the left of A.
		assertTrue(unterschied(gerade, ohne, 0, 248, 8, 260) > 0, "Gerade links über A hinaus");
		assertTrue(unterschied(gerade, ohne, 360, 150, 399, 172) > 0, "Gerade rechts über B hinaus");

		BufferedImage strecke = zeichnen(punkte + "s = Strecke> A B\n");
		// The midpoint (2;0.5) falls on (186.2;209.3).
		assertTrue(unterschied(strecke, ohne, 180, 204, 192, 214) > 0, "Strecke in der Mitte");
		assertEquals(0, unterschied(strecke, ohne, 0, 248, 8, 260), "Strecke endet bei A");
		assertTrue(unterschied(strecke, ohne, 296, 182, 301, 186) > 0, "Pfeilspitze bei B");

		BufferedImage kreis = zeichnen(punkte + "k = Kreis (2;2) 1.5\n");
		assertTrue(unterschied(kreis, ohne, 180, 26, 192, 34) > 0, "Kreis oben bei (2;3.5)");

		BufferedImage bogen = zeichnen(punkte + "b = Bogen (2;2) A B\n");
		// The arc through A has radius √8 ≈ 2.83 about (2;2), so its lowest point is y ≈ −0.83,
		// pixel row ≈ 289. The left point of that circle must stay unchanged.
		assertTrue(unterschied(bogen, ohne, 180, 284, 192, 292) > 0, "Bogen unten bei (2;-0.83)");
		assertEquals(0, unterschied(bogen, ohne, 10, 112, 24, 127), "kein Bogen links bei (-0.83;2)");

		// Schnittpunkt von y = x/4 mit dem Kreis: (2.71;0.68), als Kreuz
		String gk = punkte + "g = Gerade A B\nk = Kreis (2;2) 1.5\n";
		// (2.71;0.68) falls on pixel (228.7;198.5).
		assertTrue(unterschied(zeichnen(gk + "S = Schnittpunkt g k\n"), zeichnen(gk), 222, 193, 235, 205) > 0, "Kreuz S");
	}

	@Test
	void senkrechteGeraden() {
		String dokument = BEREICH + "x = 2\ng = x = -1\nk = Kreis (0;0) 2\nS = Schnittpunkt g k\n*rot x = 1\n";
		BufferedImage bild = zeichnen(dokument);
		// x = 2 falls on column 186.2; the top and bottom rows must both be reached.
		assertTrue(farbigePixel(bild, 185, 0, 187, 3) > 0 && farbigePixel(bild, 185, 296, 187, 299) > 0, "x = 2 über die ganze Höhe");
		assertTrue(farbigePixel(bild, 5, 0, 8, 3) > 0, "g = x = -1 gezeichnet");
		int rot = 0;
		// x = 1 falls on column 126.4; pixel row 280 lies inside the picture.
		for (int x = 124; x <= 128; x++)
			if ((bild.getRGB(x, 280) & 0xffffff) == 0xff0000)
				rot++;
		assertTrue(rot > 0, "*rot x = 1 ist rot");
		// g ist eine Gerade: der Schnittpunkt mit dem Kreis hat y = √3
		assertEquals(Math.sqrt(3), Math.abs(wert(dokument, "S*(0;1)")), 1e-9);
		assertEquals(-1, wert(dokument, "S*(1;0)"), 1e-9);
	}

	@Test
	void zeichneOhneNamen() {
		String bereich = "Bereich* -3..3; -3..3\n";
		// (1;1) bei (249;100), Kreis oben bei (0;2) = (200;50)
		BufferedImage bild = zeichnen(bereich + "zeichne (1;1) Kreis (0;0) 2\n\"\"\n");
		// In the −3..3 range the cross at (1;1) centres near (249;100).
		assertTrue(farbigePixel(bild, 244, 95, 254, 105) > 0, "Kreuz (1;1)");
		assertTrue(farbigePixel(bild, 195, 46, 205, 54) > 0, "Kreis");
		// The area below the cross must stay empty.
		assertEquals(0, farbigePixel(bild, 235, 106, 265, 125), "kein Name unter dem Punkt");

		// "zeichne 5" ist ein Syntaxfehler: die folgenden Zeilen fallen weg
		assertTrue(farbigePixel(zeichnen(bereich + "zeichne (1;1)\nzeichne (2;2)\n\"Text\"\n"), 0, 5, 60, 30) > 0);
		assertEquals(0, farbigePixel(zeichnen(bereich + "zeichne (1;1)\nzeichne 5\n\"Text\"\n"), 0, 5, 60, 30));
	}
}
