package befehle;

import static grafik.Zeichnung.farbigePixel;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import grafik.Zeichnung;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/** Aufträge 7 bis 9: Text mit Formeln und Stilen, positionierter Text, Tabellen. */
class TextTest {

	/** Höhen der Textzeilen: Folgen von Bildzeilen mit farbigen Pixeln. */
	static ArrayList<Integer> zeilenhöhen(BufferedImage bild) {
		ArrayList<Integer> höhen = new ArrayList<>();
		int anfang = -1;
		// Runs one step past the last row, treated as uncoloured, so a line touching the bottom
		// edge is still closed and counted.
		for (int y = 0; y <= bild.getHeight(); y++) {
			// A row counts as text if any pixel across the full width is coloured.
			boolean farbig = y < bild.getHeight() && farbigePixel(bild, 0, y, bild.getWidth() - 1, y) > 0;
			if (farbig && anfang < 0)
				anfang = y;
			else if (!farbig && anfang >= 0) {
				höhen.add(y - anfang);
				anfang = -1;
			}
		}
		return höhen;
	}

	@Test
	void textMitFormelnUndStilen() {
		BufferedImage bild = Zeichnung.zeichnen("*f \"Pythagoras\" *n\n\"a{^2} + b{^2} = c{^2}\"\n"
				+ "\"\\a + \\b = 90°;  \\p \\= \" pi\n< \"groß\" > \" normal \" \"x\" _ \"1\" ^ \" weiter\"\n"
				+ "\"ohne Umbruch \" *\n\"…weiter in derselben Zeile\"\n");
		// Six source lines: the trailing * joins the fifth and sixth, so five heights are
		// expected.
		ArrayList<Integer> höhen = zeilenhöhen(bild);
		// sechs Quelltextzeilen, aber die fünfte läuft in derselben Zeile weiter
		assertEquals(5, höhen.size(), "Zeilen " + höhen);
		// Index 3 is the line with < … >; it must be taller than every other line.
		for (int i = 0; i < 5; i++)
			if (i != 3)
				assertTrue(höhen.get(3) > höhen.get(i), "die Zeile mit < ist die höchste " + höhen);
	}

	@Test
	void positionierterText() {
		// -3..3 on 400 × 300 gives 66.7 px per unit in x and 50 in y: (1|2) is at (200 + 66.7 |
		// 150 - 100) ≈ (266|50).
		BufferedImage bild = Zeichnung.zeichnen("Bereich -3..3; -3..3\nAchsen\nText 1 2 LU: \"links unten an (1|2)\"\n"
				+ "Text (0;0) 5;5: \"O\"\nText* 10 10: \"10 pt vom Rand\"\n");
		// (1|2) liegt bei Pixel (266|50): der Text steht rechts darüber
		assertTrue(farbigePixel(bild, 268, 38, 330, 48) > 0, "rechts über (1|2)");
		assertEquals(0, farbigePixel(bild, 230, 38, 263, 48), "links von (1|2)");
		// 10 pt = 14 px vom linken und oberen Rand
		assertTrue(farbigePixel(bild, 14, 14, 60, 26) > 0, "10 pt vom Rand");
		assertEquals(0, farbigePixel(bild, 0, 0, 12, 40), "davor leer");
	}

	@Test
	void tabelleMitRahmenUndLinie() {
		// Columns 3 and 19 need at least 45 coloured pixels, so the lines span all three table
		// rows and not just one.
		BufferedImage bild = Zeichnung.zeichnen("$ \"x\" $ \"x²\"\n$-\n$ 1 $ 1\n$ 2 $ 4\n");
		// senkrechte Linien vor beiden Spalten, über alle drei Zeilen
		assertTrue(farbigePixel(bild, 3, 0, 3, 100) >= 45, "Rahmen links");
		assertTrue(farbigePixel(bild, 19, 0, 19, 100) >= 45, "Linie zwischen den Spalten");
		// Longest horizontal run of coloured pixels in rows 25..45. The check relies on text
		// strokes being shorter than 25 px, so only the rule under the header reaches that length.
		int längste = 0;
		for (int y = 25; y <= 45; y++) {
			int lauf = 0;
			for (int x = 0; x < 60; x++) {
				lauf = farbigePixel(bild, x, y, x, y) > 0 ? lauf + 1 : 0;
				längste = Math.max(längste, lauf);
			}
		}
		assertTrue(längste >= 25, "waagrechte Linie unter der Kopfzeile: " + längste);
	}
}
