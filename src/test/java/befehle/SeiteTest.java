package befehle;

import static grafik.Zeichnung.farbigePixel;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import grafik.Zeichnung;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/** Seitenformat, Hintergrund, Fenster, logarithmische Achsen, Aufbau und Fehler (Aufgaben 19 bis 21). */
class SeiteTest {

	/** Zählt die dunklen Pixel (Linien, Schrift) im Rechteck, auch auf farbigem Grund. */
	static int dunklePixel(BufferedImage bild, int x0, int y0, int x1, int y1) {
		int n = 0;
		for (int x = x0; x <= x1; x++)
			for (int y = y0; y <= y1; y++) {
				int c = bild.getRGB(x, y);
				if (((c >> 16) & 255) < 128 && ((c >> 8) & 255) < 128 && (c & 255) < 128)
					n++;
			}
		return n;
	}

	static int farbe(BufferedImage bild, int x, int y) {
		return bild.getRGB(x, y) & 0xffffff;
	}

	@Test
	void formatHintergrundUndHälften() {
		Zeichnung z = new Zeichnung("Format 12 8\nHintergrund 255 255 220\nlinks\nBereich -4..4; -2..2\nAchsen\n"
				+ "x -> sin(x)\nrechts; 230 230 255\nBereich -4..4; -2..2\nAchsen\nx -> cos(x)\n");
		// wie Grafik.paintComponent: geänderte Einstellungen → neue Bildgröße, neuer Hintergrund, zweiter Durchlauf
		assertTrue(z.gD.einstellungenGeändert());
		BufferedImage bild = new BufferedImage(z.gD.breite, z.gD.höhe, BufferedImage.TYPE_INT_RGB);
		z.gD.gBreite = z.gD.breite;
		z.gD.gHöhe = z.gD.höhe;
		z.gD.g = bild.createGraphics();
		z.gD.gHintergrund = z.gD.hintergrund;
		z.ausführen();
		assertFalse(z.gD.einstellungenGeändert());
		assertEquals(480, bild.getWidth(), "12 cm");
		assertEquals(320, bild.getHeight(), "8 cm");
		assertEquals(0xffffdc, farbe(bild, 60, 290), "Hintergrund links");
		assertEquals(0xe6e6ff, farbe(bild, 420, 290), "Hintergrund rechts");
		// jede Hälfte hat ihr eigenes -4..4: sin(pi/2) = 1 links, cos(0) = 1 rechts, cos(pi/2) = 0
		assertTrue(dunklePixel(bild, 160, 78, 172, 84) > 0, "sin links");
		assertTrue(dunklePixel(bild, 354, 78, 366, 84) > 0, "cos rechts");
		assertEquals(0, dunklePixel(bild, 400, 75, 412, 88), "rechts keine Kurve bei pi/2");
	}

	@Test
	void fensterRasterUndMitte() {
		BufferedImage bild = Zeichnung.zeichnen("Fenster 1 von 2;2; 255 200 200\nFenster 4 von 2;2; 200 255 200\n"
				+ "mitte mitte; 200 200 255\n");
		assertEquals(0xffc8c8, farbe(bild, 10, 10), "Feld 1 links oben");
		assertEquals(0xc8ffc8, farbe(bild, 390, 290), "Feld 4 rechts unten");
		assertEquals(0xc8c8ff, farbe(bild, 200, 150), "Mitte");
		assertEquals(0xffffff, farbe(bild, 390, 10), "Feld 2 bleibt weiß");
	}

	@Test
	void logarithmischeAchsen() {
		BufferedImage bild = Zeichnung.zeichnen("Bereich 0..10; 0..5\nAchsenLogY 1 1; 1\nx -> x/2\n");
		// Gitterlinie bei ln 10 (y = 162 px), keine zwischen 10 und 20 (y = 120 px)
		assertTrue(farbigePixel(bild, 250, 160, 390, 164) > 0, "Gitter bei 10");
		assertEquals(0, farbigePixel(bild, 250, 128, 390, 150), "kein Gitter zwischen 10 und 20");
	}

	@Test
	void logarithmischeAchsenMitFaktoren() {
		// 2 mit Zahl und Linie, 5 nur mit Zahl, 10 mit Zahl und Linie; auch links von 1
		BufferedImage bild = Zeichnung.zeichnen("Bereich -3..5; -3..3\nAchsenLog:2*:5**:10* 1\n");
		assertTrue(farbigePixel(bild, 67, 40, 72, 110) > 0, "Linie bei 0.2");
		assertEquals(0, farbigePixel(bild, 113, 40, 118, 110), "keine Linie bei 0.5");
	}

	@Test
	void tryFehlerFortsetzungUndEnde() {
		BufferedImage bild = Zeichnung.zeichnen("try Achsen 1 2 3 4\n\"nach try: sichtbar\"\nAchsen 1 2 3 4\n"
				+ "\"übersprungen\"\nFortsetzung\n\"wieder sichtbar\"\nende\n\"nie geparst\"\n");
		assertTrue(farbigePixel(bild, 0, 14, 150, 28) > 0, "erste Zeile");
		assertTrue(farbigePixel(bild, 0, 31, 150, 45) > 0, "zweite Zeile");
		assertEquals(0, farbigePixel(bild, 0, 48, 300, 120), "keine dritte Zeile");
	}

	@Test
	void löscheUndKlammeraffen() {
		// @@ oben im Dokument wird gelesen; nach lösche ist a unbekannt, die Zeile ein Fehler
		BufferedImage bild = Zeichnung.zeichnen("@@\"oben\"\na = 3\nlösche a\n\"weiter\"\n\"b = \" a\n\"nie\"\n");
		assertTrue(farbigePixel(bild, 0, 14, 150, 28) > 0, "@@-Zeile");
		assertTrue(farbigePixel(bild, 0, 31, 150, 45) > 0, "Zeile nach lösche");
		assertEquals(0, farbigePixel(bild, 0, 48, 300, 120), "a ist gelöscht");
	}
}
