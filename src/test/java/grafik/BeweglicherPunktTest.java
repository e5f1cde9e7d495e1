/*
 * Tests draggable points, sliders, buttons, animation and text sliders through a real main window
 * by sending synthetic mouse and key events. Each rendered result is compared pixel by pixel with
 * a second window opened on the expected document, and each written-back document text is checked
 * too. Fenster writes the text to a temp file and opens Main on the Swing thread. It registers the
 * window in the static list so that schließen disposes it after the test, then resizes the window
 * and split pane so the graphic measures 401 × 301 pixels. The last tests call
 * BeweglicherPunkt.setNeuePosition directly on an offscreen Zeichnung to check where a dragged
 * point lands on each kind of path.
 */
package grafik;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import main.Main;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class BeweglicherPunktTest {

	/**
	 * Das Programmfenster mit dem Dokument text, so vergrößert, dass die Grafik 401 × 301 Pixel hat
	 * und "Bereich -4..4; -3..3" 50 Pixel pro Einheit: (x; y) liegt bei Pixel (200 + 50x; 150 - 50y).
	 * Maus und Zeichnen laufen im Swing-Thread wie im Programm.
	 */
	static class Fenster {
		/**
		 * Filled inside invokeAndWait lambdas, which is why these are fields and not locals. Mouse
		 * events go to the panel and bild() paints it; the cursor is read from grafik.
		 */
		Main main;
		Grafik grafik;
		JPanel panel;
		JEditorPane dokument;

		Fenster(String text) {
			try {
				// The suffix .ZeFu is kept because Main opens this path as a document. The file is
				// removed when the JVM exits.
				Path datei = Files.createTempFile("BeweglicherPunktTest", ".ZeFu");
				datei.toFile().deleteOnExit();
				Files.writeString(datei, text);
				// Main is built and shown on the event thread. invokeAndWait returns only once the
				// window exists.
				SwingUtilities.invokeAndWait(() -> {
					main = new Main(datei.toString());
					main.setVisible(true);
				});
				// Registering every window, including the ones opened only for expected images,
				// lets schließen dispose all of them.
				fenster.add(main);
				// Gives the window time to translate and paint before its components are searched.
				warten();
				SwingUtilities.invokeAndWait(() -> {
					grafik = finde(main.getContentPane(), Grafik.class).get(0);
					// The second JEditorPane in depth-first order is the one whose text the tests
					// compare with the document source.
					dokument = finde(main.getContentPane(), JEditorPane.class).get(1);
					// The viewport's view is a JPanel whose first child is the drawing surface.
					panel = (JPanel) ((JPanel) grafik.getViewport().getView()).getComponent(0);
					Insets i = grafik.getInsets();
					// The window grows by the gap between the wanted height (301 plus vertical
					// insets) and the current height. For example, a graphic 250 high with 1-pixel
					// insets makes the window 53 pixels taller.
					main.setSize(main.getWidth(), main.getHeight() + 301 + i.top + i.bottom - grafik.getHeight());
					main.validate();
					JSplitPane split = finde(main.getContentPane(), JSplitPane.class).get(0);
					// The divider moves by the graphic's excess width over 401 plus horizontal
					// insets, so the graphic's inner width becomes 401.
					split.setDividerLocation(split.getDividerLocation() + grafik.getWidth() - (401 + i.left + i.right));
					// Lays out again so the size change takes effect before warten lets the
					// graphic repaint.
					main.validate();
				});
				warten();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		/** Wartet, bis das gesammelte Übersetzen und das Zeichnen gelaufen sind. */
		static void warten() {
			try {
				// A fixed 400 ms pause covers the delayed translation. The empty invokeAndWait
				// then returns only after every event queued before it has run.
				Thread.sleep(400);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			swing(() -> {});
		}

		/**
		 * Depth-first with each parent before its children, so get(0) is the first match in
		 * component order. A matching container is still searched for further matches inside it.
		 */
		static <T> List<T> finde(Container c, Class<T> klasse) {
			List<T> liste = new ArrayList<>();
			for (Component k : c.getComponents()) {
				if (klasse.isInstance(k)) liste.add(klasse.cast(k));
				if (k instanceof Container) liste.addAll(finde((Container) k, klasse));
			}
			return liste;
		}

		static void swing(Runnable r) {
			try {
				SwingUtilities.invokeAndWait(r);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		/**
		 * Paints synchronously on the Swing thread into a fresh 401 × 301 image, independent of
		 * what is on screen.
		 */
		BufferedImage bild() {
			BufferedImage bild = new BufferedImage(401, 301, BufferedImage.TYPE_INT_RGB);
			swing(() -> panel.paint(bild.getGraphics()));
			return bild;
		}

		/**
		 * Only drag events carry BUTTON1_DOWN_MASK. Every event reports button 1 and a click count
		 * of 1, and goes straight to the panel.
		 */
		void maus(int id, int x, int y) {
			swing(() -> panel.dispatchEvent(new MouseEvent(panel, id, System.currentTimeMillis(),
					id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.BUTTON1_DOWN_MASK : 0, x, y, 1, false, MouseEvent.BUTTON1)));
		}

		/** Zieht mit der Maus von (x0, y0) nach (x1, y1) und zeigt das Ergebnis, wenn auch das Dokument neu übersetzt ist. */
		BufferedImage ziehen(int x0, int y0, int x1, int y1) {
			// The move comes first so the panel sees the pointer over the point before the press,
			// as handÜber does.
			maus(MouseEvent.MOUSE_MOVED, x0, y0);
			maus(MouseEvent.MOUSE_PRESSED, x0, y0);
			// Drags through the midpoint first; for (250,100) to (300,200) that is (275,150). The
			// bild() call after it paints once while the button is still held, and its image is
			// discarded.
			maus(MouseEvent.MOUSE_DRAGGED, (x0 + x1) / 2, (y0 + y1) / 2);
			bild();
			maus(MouseEvent.MOUSE_DRAGGED, x1, y1);
			maus(MouseEvent.MOUSE_RELEASED, x1, y1);
			// After the release the document is re-translated, so the wait comes before the final
			// image is taken.
			warten();
			return bild();
		}

		/**
		 * Press, release and click at one spot, with no move. The image is taken at once, without
		 * warten.
		 */
		BufferedImage klicken(int x, int y) {
			maus(MouseEvent.MOUSE_PRESSED, x, y);
			maus(MouseEvent.MOUSE_RELEASED, x, y);
			maus(MouseEvent.MOUSE_CLICKED, x, y);
			return bild();
		}

		/**
		 * The cursor is checked on the Grafik component, not on the panel that received the move.
		 */
		boolean handÜber(int x, int y) {
			maus(MouseEvent.MOUSE_MOVED, x, y);
			return grafik.getCursor().getType() == Cursor.HAND_CURSOR;
		}
	}

	/**
	 * Static and shared by every Fenster, so windows from several windows in one test are all
	 * closed.
	 */
	static final List<Main> fenster = new ArrayList<>();

	@AfterEach
	void schließen() {
		// dispose runs on the Swing thread. Clearing the list keeps windows from reaching the next
		// test.
		for (Main m : fenster)
			Fenster.swing(m::dispose);
		fenster.clear();
	}

	static int[] pixel(BufferedImage bild) {
		// Reads the whole image as one row-major int array, so assertArrayEquals compares every
		// pixel.
		return bild.getRGB(0, 0, bild.getWidth(), bild.getHeight(), null, 0, bild.getWidth());
	}

	/**
	 * At 401 × 301 pixels this range gives 50 pixels per unit, with the origin at pixel (200,150).
	 */
	static final String BEREICH = "Bereich -4..4; -3..3\nAchsen\n";

	@Test
	void punktZiehenDerAngezeigteWertFolgt() {
		// P at (1;1) sits at pixel (250,100). (270,100) is 20 pixels away and shows no hand, while
		// (252,98) does. Dragging to (300,200) means (2;-1).
		Fenster f = new Fenster(BEREICH + "P beweglich = (1;1)\n\"P = \" P\n");
		assertFalse(f.handÜber(270, 100));
		assertTrue(f.handÜber(252, 98));
		BufferedImage bild = f.ziehen(250, 100, 300, 200);
		// The expected image includes the text line, so the displayed value of P must have
		// followed the drag too.
		BufferedImage erwartet = new Fenster(BEREICH + "P beweglich = (2;-1)\n\"P = \" P\n").bild();
		assertArrayEquals(pixel(erwartet), pixel(bild));
	}

	@Test
	void punktSchreibtSeinePositionZurück() {
		Fenster f = new Fenster(BEREICH + "P beweglich* = (1;1)\n\"P = \" P\n");
		f.ziehen(250, 100, 300, 200);
		// With beweglich* the line is rewritten, with a space after the semicolon in the
		// coordinates.
		assertEquals(BEREICH + "P beweglich* = (2; -1)\n\"P = \" P\n", f.dokument.getText());
	}

	/** Pixel pro typografischem Punkt, wie Grafik ihn aus der Bildschirmauflösung berechnet. */
	static double pixelProPunkt() {
		// Screen dots per inch divided by 72 points per inch.
		return Toolkit.getDefaultToolkit().getScreenResolution() / 72.0;
	}

	@Test
	void schieberÄndertDenGraphenUndSchreibtZurück() {
		String text = BEREICH + "a# beweglich* auf 0..10 = 5\nx -> a*x/10\n";
		Fenster f = new Fenster(text);
		// die Schiene liegt 5 pt unter dem oberen Rand, von 60 pt bis 20 pt vor dem rechten Rand
		double links = 60 * pixelProPunkt() * 400 / 401, rechts = 400 - 20 * pixelProPunkt() * 400 / 401;
		// The middle of the track stands for 5, the middle of 0..10.
		int x = (int) Math.round((links + rechts) / 2), y = (int) Math.round(5 * pixelProPunkt() * 300 / 301);
		BufferedImage vorher = f.bild();
		// With a = 5 the graph is y = x/2 through pixel (300,100). At (300,50), the point (2;2),
		// nothing is drawn yet.
		assertTrue(Zeichnung.farbigePixel(vorher, 298, 98, 302, 102) > 0, "y = x/2 durch (2;1)");
		assertEquals(0, Zeichnung.farbigePixel(vorher, 298, 48, 302, 52));
		// Dragging to x = 400, past the right end of the track, must give the maximum value 10.
		BufferedImage bild = f.ziehen(x, y, 400, y);
		assertTrue(Zeichnung.farbigePixel(bild, 298, 48, 302, 52) > 0, "y = x durch (2;2)");
		assertArrayEquals(pixel(new Fenster(text.replace("= 5", "= 10")).bild()), pixel(bild));
		assertEquals(text.replace("= 5", "= 10"), f.dokument.getText());
	}

	/** Die Kästchen der Buttons: die linke obere Ecke jedes grauen Rahmens in der ersten Textzeile. */
	static List<int[]> kästchen(BufferedImage bild) {
		// Rows are scanned top to bottom and left to right, so boxes come in reading order. A
		// top-left corner is a grey pixel whose left and upper neighbours are not grey.
		List<int[]> boxen = new ArrayList<>();
		for (int y = 0; y < 40; y++)
			for (int x = 0; x < bild.getWidth(); x++)
				if ((bild.getRGB(x, y) & 0xffffff) == 0x808080
						&& (bild.getRGB(x - 1, y) & 0xffffff) != 0x808080 && (bild.getRGB(x, y - 1) & 0xffffff) != 0x808080)
					boxen.add(new int[] {x, y});
		return boxen;
	}

	@Test
	void buttonSchaltetDieGeradeEinUndAus() {
		// The click writes 1 into z and a second click writes 0; the line y = x is drawn only
		// while z is nonzero.
		Fenster f = new Fenster(BEREICH + "z Button = 0\n\"Gerade zeigen \" z=1:0\nif z\nx -> x\nende\n");
		BufferedImage aus = f.bild();
		assertEquals(0, Zeichnung.farbigePixel(aus, 298, 48, 302, 52));
		int[] box = kästchen(aus).get(0);
		assertTrue(f.handÜber(box[0] + 3, box[1] + 3));
		// Clicks 3 pixels inside the box's corner, where handÜber confirmed the hand cursor.
		BufferedImage an = f.klicken(box[0] + 3, box[1] + 3);
		assertTrue(Zeichnung.farbigePixel(an, 298, 48, 302, 52) > 0, "y = x durch (2;2)");
		// The second click must restore exactly the image from before the first one.
		assertArrayEquals(pixel(aus), pixel(f.klicken(box[0] + 3, box[1] + 3)));
	}

	@Test
	void animationLäuftUndWirdZurückgesetzt() throws InterruptedException {
		// Two boxes are expected, Start and Reset, and only the text line shows t.
		Fenster f = new Fenster("t Animation = 0..5\n\"Start \" Animation \" \" Reset\n\"t = \" t\n");
		BufferedImage anfang = f.bild();
		List<int[]> boxen = kästchen(anfang);
		assertEquals(2, boxen.size());
		f.klicken(boxen.get(0)[0] + 3, boxen.get(0)[1] + 3);
		// Two images taken 300 ms apart must differ while the animation runs.
		Thread.sleep(300);
		BufferedImage läuft = f.bild();
		Thread.sleep(300);
		assertFalse(Arrays.equals(pixel(läuft), pixel(f.bild())), "t läuft");
		// The image right after Reset must match the one from before Start.
		assertArrayEquals(pixel(anfang), pixel(f.klicken(boxen.get(1)[0] + 3, boxen.get(1)[1] + 3)), "Reset");
	}

	@Test
	void textSchieberBlättertDurchDieWerte() {
		Fenster f = new Fenster("Daten: x\n1 2 3 4 5 6 7 8 9 10\n[*3:0] x\n");
		BufferedImage oben = f.bild();
		int x = -1, y = -1;
		// Probes the top-left 60 × 80 pixels row by row for the first spot with a hand cursor. It
		// then grabs 4 pixels right of and below that spot; the loop conditions stop the search
		// once x is set.
		for (int j = 0; j < 80 && x < 0; j++)
			for (int i = 0; i < 60 && x < 0; i++)
				if (f.handÜber(i, j)) { x = i + 4; y = j + 4; }
		assertTrue(x >= 0, "Schieber gefunden");
		BufferedImage unten = f.ziehen(x, y, x, 300);
		assertFalse(Arrays.equals(pixel(oben), pixel(unten)));
		// The expected document differs only in the number after the colon, 0 before and 1 after
		// the drag.
		assertArrayEquals(pixel(new Fenster("Daten: x\n1 2 3 4 5 6 7 8 9 10\n[*3:1] x\n").bild()), pixel(unten));
	}

	@Test
	void entfLöschtDenPunktUnterDerMausAuchInDerKleinerenGrafik() throws Exception {
		// Both temp files land in the default temp directory, so the document can name the image
		// by its bare file name.
		Path datei = Files.createTempFile("BeweglicherPunktTest", ".png");
		datei.toFile().deleteOnExit();
		BufferedImage weiß = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		Graphics g = weiß.getGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 160, 120);
		ImageIO.write(weiß, "png", datei.toFile());
		// 6 × 4 cm: die Grafik steht in der Mitte der Bildlaufleiste, nicht bei (0|0)
		Fenster f = new Fenster("Format 6 4\nBild vermessen \"" + datei.getFileName() + "\"\nMaßstab=0\nRotanteil=0\n"
				+ "Grünanteil=0\nBlauanteil=0\nspiegeln=0\nWinkelGrob=0\nWinkelFein=0\nLnLänge=0\nEinheit=1\n"
				+ "Punkte (0,1; 0,5) (0,9; 0,5)\n(0,5; 0,5);;;;;;;;\nEnde\n");
		// die Mitte des schwarzen Kreuzes
		BufferedImage bild = f.bild();
		// Averages the pure-black pixels in an 81 × 81 square around the panel centre. The integer
		// mean is the centre of the cross.
		int w = f.panel.getWidth() / 2, h = f.panel.getHeight() / 2, n = 0, sx = 0, sy = 0;
		for (int x = w - 40; x <= w + 40; x++)
			for (int y = h - 40; y <= h + 40; y++)
				if ((bild.getRGB(x, y) & 0xffffff) == 0) { n++; sx += x; sy += y; }
		assertTrue(n > 0, "Kreuz");
		Point p = f.panel.getLocationOnScreen();
		// Robot moves the real pointer, in screen coordinates from getLocationOnScreen, and warten
		// lets the move arrive.
		new Robot().mouseMove(p.x + sx / n, p.y + sy / n);
		Fenster.warten();
		// Delete is dispatched as a key press, with character 127, straight to the panel.
		Fenster.swing(() -> f.panel.dispatchEvent(new KeyEvent(f.panel, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
				KeyEvent.VK_DELETE, (char) 127)));
		Fenster.warten();
		// The point line (0,5; 0,5);;;;;;;; must lose its coordinates. The failure message shows
		// the whole text.
		assertTrue(f.dokument.getText().contains("\n;;;;;;;;\n"), f.dokument.getText());
	}

	// Regeln für das Ziehen (BeweglicherPunkt.setNeuePosition)

	/** Zieht den ersten beweglichen Punkt der Zeichnung zu den Koordinaten (x; y) und liefert seine neue Position. */
	static double[] ziehen(Zeichnung z, double x, double y) {
		// Target units are turned into pixels with pixelx and pixely. The drawing is not run
		// again, so each call starts from the position the previous call left.
		BeweglicherPunkt pt = z.gD.beweglichePunkte.get(0);
		pt.setNeuePosition(z.gD, z.gD.pixelx(x), z.gD.pixely(y));
		return new double[] {pt.x, pt.y};
	}

	@Test
	void aufGeradeHalbgeradeUndStreckeInnerhalbDesParameterbereichs() {
		Zeichnung z = new Zeichnung(BEREICH + "s = Strecke (0;0) (2;0)\nP beweglich auf s = (0;0)\n");
		// Segment (0;0)–(2;0): (1;1) projects to (1;0). (3;1) and (-1;1) clamp to the end points.
		assertArrayEquals(new double[] {1, 0}, ziehen(z, 1, 1), 1e-9);
		assertArrayEquals(new double[] {2, 0}, ziehen(z, 3, 1), 1e-9);
		assertArrayEquals(new double[] {0, 0}, ziehen(z, -1, 1), 1e-9);
		z = new Zeichnung(BEREICH + "h = Halbgerade (0;0) (1;1)\nP beweglich auf h = (0;0)\n");
		// Ray from (0;0) through (1;1): (-2;-1) projects behind the start and clamps to (0;0), and
		// (2;4) projects to (3;3).
		assertArrayEquals(new double[] {0, 0}, ziehen(z, -2, -1), 1e-9);
		assertArrayEquals(new double[] {3, 3}, ziehen(z, 2, 4), 1e-9);
		z = new Zeichnung(BEREICH + "g = Gerade (0;0) (1;1)\nP beweglich auf g = (0;0)\n");
		// On the full line the same projection is kept unclamped: (-1.5;-1.5).
		assertArrayEquals(new double[] {-1.5, -1.5}, ziehen(z, -2, -1), 1e-9);
	}

	@Test
	void aufDemKreisRadial() {
		Zeichnung z = new Zeichnung(BEREICH + "k = Kreis (1;0) 2\nQ beweglich auf k = (3;0)\n");
		// Circle around (1;0) with radius 2: (2;1) lies in direction (1,1) and gives (1+√2; √2).
		// (1;-0.5) lies straight below and gives (1;-2).
		assertArrayEquals(new double[] {1 + Math.sqrt(2), Math.sqrt(2)}, ziehen(z, 2, 1), 1e-9);
		assertArrayEquals(new double[] {1, -2}, ziehen(z, 1, -0.5), 1e-9);
	}

	@Test
	void aufDemBogenBisZumNäherenEnde() {
		Zeichnung z = new Zeichnung(BEREICH + "b = Bogen (0;0) (2;0) (0;2)\nQ beweglich auf b = (2;0)\n");
		// The results show a quarter arc around (0;0) from (2;0) to (0;2). (-1;-0.2) lies at about
		// 191°, nearer 90° than 360°, so it snaps to (0;2). (1;-1) at 315° snaps to (2;0).
		assertArrayEquals(new double[] {Math.sqrt(2), Math.sqrt(2)}, ziehen(z, 1, 1), 1e-9);
		assertArrayEquals(new double[] {0, 2}, ziehen(z, -1, -0.2), 1e-9);
		assertArrayEquals(new double[] {2, 0}, ziehen(z, 1, -1), 1e-9);
	}

	@Test
	void aufDemRaster() {
		Zeichnung z = new Zeichnung(BEREICH + "P beweglich 0.5 = (1;1)\n\"P = \" P\n");
		// Grid 0.5: 1.3 rounds to 1.5 (0.2 away rather than 0.3), and -0.8 rounds to -1.
		assertArrayEquals(new double[] {1.5, -1}, ziehen(z, 1.3, -0.8), 1e-9);
	}

	@Test
	void aufDemGraphenEinerFunktion() {
		Zeichnung z = new Zeichnung(BEREICH + "R beweglich auf x^2 = (1;1)\n\"R = \" R\n");
		// The pointer's x of 1.5 is kept, and y comes from the function: 1.5² = 2.25.
		assertArrayEquals(new double[] {1.5, 2.25}, ziehen(z, 1.5, 0), 1e-9);
	}
}
