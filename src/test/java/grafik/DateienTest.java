/*
 * Tests loading files that a document names: macros, text data, WAV samples and images. main()
 * opens a window without a document and sets its private URLs by reflection to a document inside
 * the JUnit temp folder, so file names in the tests resolve against that folder. zeichnen and wert
 * run the document like Zeichnung's helpers of the same names, but hand the window to
 * QuelltextUndObjekte so file lookups can use it. Each test first writes its files with schreiben
 * or a writer library, then draws or evaluates.
 */
package grafik;

import static grafik.Zeichnung.farbigePixel;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import befehle.Befehl;

import compiler.QuelltextUndObjekte;
import compiler.Term;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Dateien, die Dokumente laden: Makros, Daten, WAV, Bilder (braucht Xvfb für das Hauptfenster). */
class DateienTest {

	/**
	 * JUnit creates a fresh folder for every test.
	 */
	@TempDir
	Path ordner;

	/** Ein Hauptfenster, dessen Dokument (und Aufgabe) im Ordner liegt. */
	private Main main() throws Exception {
		Main main = new Main(null);
		// Both private fields get the same URL. test.ZeFu itself is never written.
		for (String feld : new String[] { "dokumentUrl", "aufgabeUrl" }) {
			Field f = Main.class.getDeclaredField(feld);
			f.setAccessible(true);
			f.set(main, ordner.resolve("test.ZeFu").toUri().toURL());
		}
		return main;
	}

	private void schreiben(String name, String text) throws Exception {
		// Written as UTF-8, so names and contents with umlauts such as zähle stay intact.
		Files.write(ordner.resolve(name), text.getBytes(StandardCharsets.UTF_8));
	}

	/** Wie Zeichnung.zeichnen, aber mit dem Hauptfenster. */
	private static BufferedImage zeichnen(Main main, String text) {
		QuelltextUndObjekte qo = new QuelltextUndObjekte(text, main);
		ArrayList<Befehl> befehle = Befehl.scan(qo);
		GrafikDaten gD = grafikDaten();
		// The image is 400 × 300 and gD draws into its Graphics. Unlike Zeichnung.ausführen, an
		// AusführungBeenden thrown here is not caught.
		BufferedImage bild = new BufferedImage(Zeichnung.BREITE, Zeichnung.HÖHE, BufferedImage.TYPE_INT_RGB);
		gD.g = bild.createGraphics();
		gD.init(Zeichnung.BREITE, Zeichnung.HÖHE);
		for (Befehl b : befehle)
			b.ausführenCatchNaN(gD);
		gD.teilbereichKopieren();
		return bild;
	}

	/** Wie Zeichnung.wert, aber mit dem Hauptfenster. */
	private static double wert(Main main, String dokument, String term) {
		// The term is appended after an ende line. scan reads the commands, then getNeueZeile and
		// getKonstante parse the last line as the term.
		QuelltextUndObjekte qo = new QuelltextUndObjekte(dokument + "\n\"\"\n\"\"\nende\n" + term, main);
		ArrayList<Befehl> befehle = Befehl.scan(qo);
		qo.getNeueZeile();
		Term t = qo.getKonstante();
		GrafikDaten gD = grafikDaten();
		gD.g = new BufferedImage(Zeichnung.BREITE, Zeichnung.HÖHE, BufferedImage.TYPE_INT_RGB).createGraphics();
		gD.init(Zeichnung.BREITE, Zeichnung.HÖHE);
		for (Befehl b : befehle)
			b.ausführenCatchNaN(gD);
		// NaN is allowed in the result, so a missing file or cell yields NaN rather than an error.
		return t.berechnenAllesNaNErlaubt(gD);
	}

	private static GrafikDaten grafikDaten() {
		// 40 pixels per cm and 12-point Monospaced, the same values Zeichnung uses.
		GrafikDaten gD = new GrafikDaten(Zeichnung.PIXEL_PRO_CM, new Font("Monospaced", Font.PLAIN, 12), false, true);
		gD.gBreite = Zeichnung.BREITE;
		gD.gHöhe = Zeichnung.HÖHE;
		return gD;
	}

	@Test
	void makroNebenDemDokumentZeichnetKreise() throws Exception {
		// The macro's @1, @2 and @3 are filled by the call's parameters.
		schreiben("kreis.ZMakro", "Fläche Kreis (@1;@2) @3\n");
		Main main = main();
		// Bereich: x-Pixel = 200 + 40x, y-Pixel = 150 - 30y
		BufferedImage bild = zeichnen(main, "Bereich -5..5; -5..5\nimport kreis(3; 2; 0.5)\nimport kreis\nkreis(-3; -2; 0.5)\n");
		// (3;2) maps to pixel (320,90) and (-3;-2) to (80,210). The square around the origin must
		// stay empty.
		assertTrue(farbigePixel(bild, 318, 88, 322, 92) > 0, "import kreis(3; 2; 0.5)");
		assertTrue(farbigePixel(bild, 78, 208, 82, 212) > 0, "kreis(-3; -2; 0.5)");
		assertEquals(0, farbigePixel(bild, 180, 130, 220, 170), "sonst nichts");
	}

	@Test
	void fehlendesMakroIstNurFehlerSeinerZeileUndAnzahlZähltParameter() throws Exception {
		// @anzahl is replaced by the number of parameters, 3 in the call below.
		schreiben("zähle.ZMakro", "n = @anzahl\n");
		Main main = main();
		// ein gewöhnlicher Syntaxfehler: die Zeilen bis "Fortsetzung" entfallen, die übrigen gelten
		String dokument = "a = 1\nimport fehlt(1; 2)\na = 2\nFortsetzung\nimport zähle(1; 2; 3)\n";
		assertEquals(1, wert(main, dokument, "a"), 1e-9);
		assertEquals(3, wert(main, dokument, "n"), 1e-9);
		// ein Parameter mit $ und \ wird wörtlich eingesetzt
		schreiben("gleich.ZMakro", "g = @1 == \"a\\\\b$\"\n");
		assertEquals(1, wert(main, "import gleich(\"a\\\\b$\")\n", "g"), 1e-9);
	}

	@Test
	void datenAusDerDateiInSpaltenUndZeilen() throws Exception {
		// Decimal commas are read: column s sums to 0 + 2.5 + 4 = 6.5. With Daten* each line
		// becomes a variable, so b is the second line: 1 + 2.5 = 3.5.
		schreiben("messung.txt", "0 0\n1 2,5\n2 4\n");
		Main main = main();
		assertEquals(6.5, wert(main, "Daten \"messung.txt\": t s", "Summe s"), 1e-9);
		assertEquals(3.5, wert(main, "Daten* \"messung.txt\": a b", "Summe b"), 1e-9);
		assertTrue(Double.isNaN(wert(main, "Daten \"fehlt.txt\": t s", "s[1]")));
	}

	@Test
	void datenzeilenKommentareTrennzeichenAnführungszeichen() throws Exception {
		// The data has a comment line, a blank line, quoted names, and semicolon, tab and space
		// separators. It mixes decimal comma and point, so a sums to 1.5 + 2.5 = 4. The text x in
		// b[1] yields NaN, so indexing starts at 1.
		schreiben("liste.txt", "# Name; a; b\n\n\"Anna Berg\"; 1,5; x\n'Bert'\t2.5  3\n");
		Main main = main();
		String dokument = "Daten \"liste.txt\": \"n a b";
		assertEquals(4, wert(main, dokument, "Summe a"), 1e-9);
		assertTrue(Double.isNaN(wert(main, dokument, "b[1]")));
		assertEquals(3, wert(main, dokument, "b[2]"), 1e-9);
	}

	@Test
	void wavStereoGibtAbtastwerteJeKanal() throws Exception {
		int frames = 100;
		byte[] b = new byte[4 * frames];
		for (int i = 0; i < frames; i++) {
			short l = 16384, r = -8192;		// 0.5 und -0.25
			// Each frame holds 4 bytes, left sample then right, each 16-bit little-endian with the
			// low byte first.
			b[4 * i] = (byte) l;
			b[4 * i + 1] = (byte) (l >> 8);
			b[4 * i + 2] = (byte) r;
			b[4 * i + 3] = (byte) (r >> 8);
		}
		// 44.1 kHz, 16 bits, two channels, signed and little-endian, matching the bytes above.
		AudioFormat format = new AudioFormat(44100, 16, 2, true, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(b), format, frames), AudioFileFormat.Type.WAVE, new File(ordner.toFile(), "ton.wav"));
		Main main = main();
		String dokument = "Daten wav \"ton.wav\": l r";
		// One value per frame in each channel, so l has 100 entries.
		assertEquals(frames, wert(main, dokument, "Anzahl l"), 1e-9);
		assertEquals(0.5, wert(main, dokument, "Maximum l"), 1e-9);
		assertEquals(-0.25, wert(main, dokument, "Minimum r"), 1e-9);
	}

	@Test
	void bildWirdGezeichnetFehlendesBildNicht() throws Exception {
		BufferedImage foto = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 20; x++)
			for (int y = 0; y < 20; y++)
				foto.setRGB(x, y, Color.RED.getRGB());
		ImageIO.write(foto, "png", ordner.resolve("foto.png").toFile());
		Main main = main();
		// The missing picture is skipped and the next line still draws.
		BufferedImage bild = zeichnen(main, "Bereich -5..5; -5..5\nBild \"fehlt.png\" 0 0\nBild \"foto.png\" 0 0\n");
		// (0;0) is pixel (200,150), and the 20-pixel picture extends right and down from it,
		// covering (203,153).
		assertEquals(Color.RED.getRGB(), bild.getRGB(203, 153), "Bild ab (0;0) nach rechts unten");
		// Everything left of and above the origin stays white.
		assertEquals(0, farbigePixel(bild, 0, 0, 195, 145), "links oben leer");
		// vergrößert (20 Pixel auf 282): die Mitte liegt rechts außerhalb, der linke Teil ist sichtbar
		bild = zeichnen(main, "Bereich -5..5; -5..5\nBild 1000% MM\"foto.png\" 7 0\n");
		assertEquals(Color.RED.getRGB(), bild.getRGB(360, 150), "linker Teil des vergrößerten Bildes");
	}
}
