package befehle;

import static org.junit.jupiter.api.Assertions.assertTrue;

import grafik.Zeichnung;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/** Auftrag 10: bedingter Inhalt mit if / else if / else / ende. */
class IfTest {

	/**
	 * Iterates over a's size only; if b is smaller, getRGB throws. Full ARGB values are compared.
	 */
	static boolean gleich(BufferedImage a, BufferedImage b) {
		for (int x = 0; x < a.getWidth(); x++)
			for (int y = 0; y < a.getHeight(); y++)
				if (a.getRGB(x, y) != b.getRGB(x, y))
					return false;
		return true;
	}

	/** Das Bild des Dokuments ist das Bild, das nur der erwartete Text ergibt. */
	static boolean zeigt(String dokument, String text) {
		// The reference ends with the same empty text line as the tested documents, so the layouts
		// match.
		return gleich(Zeichnung.zeichnen(dokument), Zeichnung.zeichnen("\"" + text + "\"\n\"\"\n"));
	}

	@Test
	void ifElseIfElse() {
		// Breite = 400 px = 283 pt
		String dokument = "if Breite > %d\n\"breit\"\nelse if Breite > %d\n\"mittel\"\nelse\n\"schmal\"\nende\n\"\"\n";
		// Breite is 283 pt: 200/100 selects if, 300/100 selects else if, and 500/400 selects else.
		assertTrue(zeigt(String.format(dokument, 200, 100), "breit"), "if");
		assertTrue(zeigt(String.format(dokument, 300, 100), "mittel"), "else if");
		assertTrue(zeigt(String.format(dokument, 500, 400), "schmal"), "else");
	}
}
