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
		for (int k = 1; k <= 4; k++)
			assertTrue(farbigePixel(bild, 197 + 40 * k, 147, 203 + 40 * k, 153) > 0, "Kreis bei " + k);
		assertEquals(0, farbigePixel(bild, 197, 147, 203, 153), "kein Kreis bei 0");
		assertEquals(0, farbigePixel(bild, 397, 147, 399, 153), "kein Kreis bei 5");

		assertEquals(4, wert("Schleife i = 1 .. 3\na[i] = i^2\nende\n", "a[2]"), 1e-9);
	}

	@Test
	void verschachtelteSchleifeUndSchleifeInIf() {
		assertEquals(23, wert("Schleife i = 1 .. 2\nSchleife j = 1 .. 3\na[10*i+j] = i+j\nende\nende\n", "a[23]+a[11]+a[13]*4"), 1e-9);
		assertEquals(6, wert("if 1 = 1\nSchleife i = 1 .. 3\na[i] = 2*i\nende\nende\n", "a[3]"), 1e-9);
		assertTrue(Double.isNaN(wert("if 1 = 2\nSchleife i = 1 .. 3\na[i] = 2*i\nende\nende\n", "a[3]")));
	}

	@Test
	void schleifeMitNegativemSchritt() {
		// 5, 3, 1: die Grenze zählt mit, -1 wird nicht mehr erreicht
		assertEquals(9, wert("Schleife i = 5 .. -1; -2\na[i] = i\nende\n", "a[5]+a[3]+a[1]"), 1e-9);
		assertTrue(Double.isNaN(wert("Schleife i = 5 .. -1; -2\na[i] = i\nende\n", "a[-1]")));
		// ohne Schritt zählt die Schleife abwärts, wenn bis < von
		assertEquals(6, wert("Schleife i = 3 .. 1\na[i] = i\nende\n", "a[1]+a[2]+a[3]"), 1e-9);
	}

	@Test
	void fehlerImSchleifenkopfÜberspringtBisFortsetzung() {
		BufferedImage bild = Zeichnung.zeichnen("Bereich -5..5; -3.75..3.75\nSchleife k = 1 ..\nFläche Kreis (-3;0) 0.2\nende\n"
				+ "Fläche Kreis (-2;0) 0.2\nFortsetzung\nFläche Kreis (2;0) 0.2\n");
		assertEquals(0, farbigePixel(bild, 77, 147, 83, 153), "Zeile der Schleife übersprungen");
		assertEquals(0, farbigePixel(bild, 117, 147, 123, 153), "Zeile nach ende übersprungen");
		assertTrue(farbigePixel(bild, 277, 147, 283, 153) > 0, "nach Fortsetzung wieder gezeichnet");
	}
}
