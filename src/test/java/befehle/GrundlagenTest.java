/*
 * Checks a named function drawn with axes, single values from the math functions through wert, and
 * indexed variables that keep earlier assignments.
 */
package befehle;

import static grafik.Zeichnung.farbigePixel;
import static grafik.Zeichnung.wert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import grafik.Zeichnung;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class GrundlagenTest {

	@Test
	void benannteFunktionZeichnetParabel() {
		BufferedImage bild = Zeichnung.zeichnen("Bereich -2..2; -2..2\nAchsen\nf(x) = x^2\n");
		// Achsen durch die Mitte, Parabel durch (1;1): drei Viertel der Breite, ein Viertel der Höhe
		assertTrue(farbigePixel(bild, 195, 60, 205, 100) > 0, "y-Achse");
		assertTrue(farbigePixel(bild, 250, 145, 290, 155) > 0, "x-Achse");
		// Bereich -2..2; -2..2 gives 100 px per unit across and 75 up, so (1;1) is pixel (300;75).
		assertTrue(farbigePixel(bild, 297, 72, 303, 78) > 0, "Parabel durch (1;1)");
		assertEquals(0, farbigePixel(bild, 100, 20, 130, 50), "links oben bleibt leer");
	}

	@Test
	void werteAusDemMathePaket() {
		assertEquals(0.975, wert("Normal 1.96"), 1e-3);
		assertEquals(0.1172, wert("binomial(3; 0.5; 10)"), 1e-4);
		assertEquals(120, wert("5!"), 1e-9);
		// 10 über 3 is the binomial coefficient 10·9·8/3! = 120, the same number as 5!.
		assertEquals(120, wert("10 über 3"), 1e-9);
		assertTrue(Double.isNaN(wert("binomial(3; 1.5; 10)")));
	}

	@Test
	void indizierteWerteBehaltenIhrenWert() {
		assertEquals(5, wert("a[1] = 2\na[2] = 3\n", "a[1]+a[2]"), 1e-9);
	}
}
