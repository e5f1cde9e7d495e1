package befehle;

import static grafik.Zeichnung.farbigePixel;
import static grafik.Zeichnung.zeichnen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import editor.Editor;

import grafik.Grafik;

import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import main.Main;
import main.MainFensterTest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Notebook, neue Spalte, Schrift und die Ausgabe von Werten mit Namen (Notebook.Leerzeichen, SetTab, NLTab, Farbe).
 * Die Schrift des Editors ist in der Testhilfe Monospaced 12 (7 Pixel pro Zeichen).
 */
class NotebookTest {

	/** Die Textzeilen im Bild: [y0, y1] der Pixelzeilen mit Schrift, von oben nach unten. */
	private static List<int[]> zeilen(BufferedImage bild) {
		// Collects runs of pixel rows that hold any ink; each run is one text line.
		List<int[]> zeilen = new ArrayList<>();
		int y0 = -1;
		// Runs one past the last row, so a line touching the bottom edge is still closed.
		for (int y = 0; y <= bild.getHeight(); y++) {
			boolean farbig = y < bild.getHeight() && farbigePixel(bild, 0, y, bild.getWidth() - 1, y) > 0;
			if (farbig && y0 < 0)
				y0 = y;
			else if (!farbig && y0 >= 0) {
				zeilen.add(new int[] { y0, y - 1 });
				y0 = -1;
			}
		}
		return zeilen;
	}

	/** Die x, an denen in einer Textzeile ein Zeichen (nach einer leeren Pixelspalte) beginnt. */
	private static List<Integer> anfänge(BufferedImage bild, int[] zeile) {
		// Each start is a column with ink after one without; a glyph split by an empty column
		// counts twice.
		List<Integer> anfänge = new ArrayList<>();
		boolean vorher = false;
		for (int x = 0; x < bild.getWidth(); x++) {
			boolean farbig = farbigePixel(bild, x, zeile[0], x, zeile[1]) > 0;
			if (farbig && !vorher)
				anfänge.add(x);
			vorher = farbig;
		}
		return anfänge;
	}

	/** Das rechteste x mit Schrift in einer Textzeile. */
	private static int rechts(BufferedImage bild, int[] zeile) {
		// Stops at x = 1, so 0 means no ink, or ink only in column 0.
		for (int x = bild.getWidth() - 1; x > 0; x--)
			if (farbigePixel(bild, x, zeile[0], x, zeile[1]) > 0)
				return x;
		return 0;
	}

	/** Zählt die Pixel einer Farbe in den Pixelzeilen y0..y1. */
	private static int pixel(BufferedImage bild, int farbe, int y0, int y1) {
		int n = 0;
		for (int x = 0; x < bild.getWidth(); x++)
			for (int y = y0; y <= y1; y++)
				if ((bild.getRGB(x, y) & 0xffffff) == farbe)
					n++;
		return n;
	}

	/** true, wenn zwei Textzeilen (in verschiedener Höhe) Pixel für Pixel gleich sind. */
	private static boolean gleicheZeile(BufferedImage a, int[] zeileA, BufferedImage b, int[] zeileB) {
		// Lines of different height never match; pixels are compared as full ARGB values.
		if (zeileA[1] - zeileA[0] != zeileB[1] - zeileB[0])
			return false;
		for (int x = 0; x < a.getWidth(); x++)
			for (int dy = 0; dy <= zeileA[1] - zeileA[0]; dy++)
				if (a.getRGB(x, zeileA[0] + dy) != b.getRGB(x, zeileB[0] + dy))
					return false;
		return true;
	}

	/** Zählt die Pixel in den Pixelzeilen y0..y1, in denen sich zwei Bilder unterscheiden. */
	private static int unterschied(BufferedImage a, BufferedImage b, int y0, int y1) {
		// Compares full ARGB values; both images must be at least as wide as a.
		int n = 0;
		for (int x = 0; x < a.getWidth(); x++)
			for (int y = y0; y <= y1; y++)
				if (a.getRGB(x, y) != b.getRGB(x, y))
					n++;
		return n;
	}

	@Test
	void notebookSchreibtErgebnisseAlsText() {
		BufferedImage bild = zeichnen("notebook\na## = 2+3\n\"llllllll\"\n\"mmmmmmmm\"\n");
		List<int[]> z = zeilen(bild);
		// Four lines: "a = 2+3", "= 5", then the two text lines.
		assertEquals(4, z.size());
		// "a = 2+3", darunter "= 5" mit dem "=" unter dem "="
		assertEquals(anfänge(bild, z.get(0)).get(1), anfänge(bild, z.get(1)).get(0));
		// Line two holds just two glyph runs, "=" and "5".
		assertEquals(2, anfänge(bild, z.get(1)).size());
		// in der Schrift des Editors: acht l so breit wie acht m
		assertTrue(Math.abs(rechts(bild, z.get(2)) - rechts(bild, z.get(3))) <= 4);

		// ein Punkt wird im Notebook als Text geschrieben statt gezeichnet; P liegt bei (200;75)
		String punkt = "Bereich -1..3; -1..3\nP# = (1;2)\n\"\"\n";
		// -1..3 on both axes puts (1;2) at (200;75).
		assertTrue(farbigePixel(zeichnen(punkt), 195, 70, 205, 80) > 0, "ohne notebook gezeichnet");
		BufferedImage notebook = zeichnen("notebook\n" + punkt);
		assertEquals(0, farbigePixel(notebook, 150, 60, 250, 100), "im Notebook nicht gezeichnet");
		assertTrue(farbigePixel(notebook, 0, 0, 60, 60) > 0, "im Notebook als Text");
	}

	@Test
	void notebookSpalten() {
		StringBuilder zeilen = new StringBuilder();
		for (int i = 1; i <= 30; i++)
			zeilen.append("\"Zeile ").append(i).append("\"\n");
		// "notebook" setzt den Text rechts oben fort, "notebook*" nicht
		assertTrue(farbigePixel(zeichnen("notebook\n" + zeilen), 80, 0, 399, 40) > 0);
		// Thirty lines overflow one column; only "notebook" continues them at the top right, from
		// 80 px on.
		assertEquals(0, farbigePixel(zeichnen("notebook*\n" + zeilen), 80, 0, 399, 299));
	}

	@Test
	void notebookFarbeGrößeZeilenabstand() {
		BufferedImage bild = zeichnen("notebook *blau 14; 1.5\na## = 2+3\n\"mmm\"\n\"mmm\"\n");
		List<int[]> z = zeilen(bild);
		assertTrue(pixel(bild, 0x0000ff, z.get(1)[0], z.get(1)[1]) > 0, "Ergebnis blau");
		assertEquals(0, pixel(bild, 0x0000ff, z.get(2)[0], 299), "Text schwarz");
		// 14 pt = 19.8 Pixel, mal 1.5 (ohne Angaben: 12 Pixel mal 1.2)
		int abstand = z.get(3)[0] - z.get(2)[0];
		// 19.8 px × 1.5 ≈ 29.7 px, hence the 28..32 window.
		assertTrue(abstand >= 28 && abstand <= 32, "Zeilenabstand " + abstand);
	}

	@Test
	void neueSpalte() {
		BufferedImage ohne = zeichnen("\"A\"\n\"AAAA\"\n\"B\"\n");
		int[] oben = zeilen(ohne).get(0);
		// The right edge of "AAAA", the widest line before the new column.
		int breite = rechts(ohne, zeilen(ohne).get(1));
		BufferedImage bild = zeichnen("\"A\"\n\"AAAA\"\nneue Spalte\n\"B\"\n");
		// in der obersten Zeile: A, die Trennlinie rechts vom breitesten Text, B rechts davon
		List<Integer> anfänge = anfänge(bild, oben);
		// Exactly three starts in the top line: "A", the separator line, "B".
		assertEquals(3, anfänge.size());
		assertTrue(anfänge.get(1) > breite && anfänge.get(2) > anfänge.get(1));
		// Rows 250..280 are far below the text, so the separator runs down the whole image.
		assertTrue(farbigePixel(bild, anfänge.get(1), 250, anfänge.get(1), 280) > 0, "Trennlinie bis unten");
	}

	@Test
	void schriftGiltFürDieFolgendenZeilen() {
		String zeilen = "\"mmmm\"\n\"mmmm\"\n\"mmmm\"\n";
		BufferedImage normal = zeichnen(zeilen);
		int[] zweite = zeilen(normal).get(1);

		BufferedImage groß = zeichnen("Schrift 20\n" + zeilen);
		// Compares the right edges of the second line with and without Schrift 20.
		assertTrue(rechts(groß, zeilen(groß).get(1)) > 1.5 * rechts(normal, zweite), "Größe");

		assertTrue(unterschied(zeichnen("Schrift \"Serif\"\n" + zeilen), normal, zweite[0], zweite[1]) > 0, "Familie");

		// Schrift transparent: kein weißer Kasten mehr hinter dem Text auf der Fläche
		String fläche = "Farbe massiv 200 200 255\nFläche (-1;-1) (1;-1) (1;1) (-1;1)\nFarbe 0\n";
		// Without transparency, white pixels appear in the text rows over the blue fill.
		assertTrue(pixel(zeichnen(fläche + zeilen), 0xffffff, zweite[0], zweite[1]) > 0);
		assertEquals(0, pixel(zeichnen(fläche + "Schrift transparent\n" + zeilen), 0xffffff, zweite[0], zweite[1]));

		// Schrift 14 Pixel, Zeilenabstand 2 statt 1.2
		List<int[]> z = zeilen(zeichnen("Schrift ; 2\n" + zeilen));
		int abstand = z.get(2)[0] - z.get(1)[0];
		// 14 px × 2 = 28 px between line tops, ±1.
		assertTrue(abstand >= 27 && abstand <= 29, "Zeilenabstand " + abstand);
	}

	@Test
	void eingerückteZeilenBleibenEingerückt() {
		BufferedImage bild = zeichnen("notebook\na# = 1\n    b# = 2\n");
		List<int[]> z = zeilen(bild);
		int einrückung = anfänge(bild, z.get(1)).get(0) - anfänge(bild, z.get(0)).get(0);
		// Four leading spaces at 7 px per character shift the line by 28 px, ±1.
		assertTrue(Math.abs(einrückung - 4 * 7) <= 1, "Einrückung " + einrückung);
	}

	/** Issue 6, Beispiel 10 */
	@Test
	void werteMitNamenEinheitenUndWinkeln() {
		// v = 4.5 / 2 = 2.25, and pi/3 shown in degrees is 60.
		BufferedImage bild = zeichnen("Dezimalstellen = 3\ns# = 4.5 \"m\"\nt# = 2 \"s\"\nv# = s/t \"m/s\"\nw# = pi/3 (°)\na## = 2+3\n");
		BufferedImage text = zeichnen("Dezimalstellen = 3\n\"s = \" 4.5 \"m\"\n\"t = \" 2 \"s\"\n\"v = \" 2.25 \"m/s\"\n\"w = \" 60 \"°\"\n\"a = 2+3\"\n");
		List<int[]> z = zeilen(bild), zText = zeilen(text);
		// Five value lines plus the "= 5" line of a## .
		assertEquals(6, z.size());
		// die ersten fünf Zeilen wie als Text geschrieben: "s = 4,5m", "t = 2s", "v = 2,25m/s", "w = 60°", "a = 2+3"
		for (int i = 0; i < 5; i++)
			assertTrue(gleicheZeile(bild, z.get(i), text, zText.get(i)), "Zeile " + (i + 1));
		// "= 5" unter dem "=" von "a = 2+3"
		assertEquals(anfänge(bild, z.get(4)).get(1), anfänge(bild, z.get(5)).get(0));
	}

	/** Dokument › Notebook im Hauptfenster (unter Xvfb) */
	@Test
	void menüNotebook(@TempDir Path ordner) throws Exception {
		Path datei = ordner.resolve("n.ZeFu");
		String aufgabe = "\"Aufgabe\"\nAufgabe im Dokument\n", dokument = "Bereich -3..3; -3..3\nP# = (1;1)\n\"Text\"\n";
		Files.writeString(datei, aufgabe + dokument);
		Main main = MainFensterTest.fenster(datei.toString());
		try {
			Grafik grafik = MainFensterTest.finde(main.getContentPane(), Grafik.class, new ArrayList<>()).get(0);
			// P is drawn before switching to Notebook.
			assertTrue(MainFensterTest.pixelBei(MainFensterTest.bild(grafik), 1, 1) > 0, "P gezeichnet");
			assertTrue(main.mDokumentNotebook.isEnabled());

			MainFensterTest.menü(main, "Notebook");
			assertEquals(0, MainFensterTest.pixelBei(MainFensterTest.bild(grafik), 1, 1), "P als Text statt gezeichnet");
			assertFalse(main.mDokumentNotebook.isEnabled());
			assertEquals("Notebook", main.menuDokument.getText());
			// die Kopfzeile ist verborgen, aber gespeichert
			JEditorPane editorDokument = MainFensterTest.finde(main.getContentPane(), JEditorPane.class, new ArrayList<>()).get(1);
			assertEquals(dokument, editorDokument.getText());
			MainFensterTest.menü(main, "Speichern");
			// Saving writes Editor.Utf8, the hidden header, the inserted "notebook" line, then the
			// document.
			assertEquals(Editor.Utf8 + aufgabe + "notebook\n" + dokument, Files.readString(datei, StandardCharsets.UTF_8));
		} finally {
			// Disposes on the event thread so the window does not outlive the test.
			SwingUtilities.invokeAndWait(main::dispose);
		}
	}
}
