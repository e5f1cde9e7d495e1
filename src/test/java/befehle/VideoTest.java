/*
 * Drives video analysis and video measuring in the real main window. A short MP4 with a red dot is
 * recorded into a temporary folder, and a .ZeFu document is written beside it and opened through
 * Main. java.awt.Robot then drags and clicks on the graphics panel. After each step, warten gives
 * the delayed translation and painting time to finish. bild repaints the panel into an image, and
 * roterPunkt finds the dot there, which shows which video frame is on screen. dokument, panel and
 * bild all use main, so starten must run first; schließen disposes the window after each test.
 */
package befehle;

import static grafik.Zeichnung.farbigePixel;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import grafik.Grafik;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import main.Main;

import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Java2DFrameConverter;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Videoanalyse und Video vermessen im Hauptfenster unter Xvfb, mit einem Video, das der Test aufnimmt. */
class VideoTest {

	/**
	 * Static, so the folder is shared by all tests of the class and the video is recorded only
	 * once.
	 */
	@TempDir
	static File ordner;

	/**
	 * Assigned on the event thread in starten. It stays null if a test fails before the window
	 * exists.
	 */
	Main main;

	/** Ein kurzes Video: ein roter Punkt wandert in 20 Bildern (10 pro Sekunde) von links nach rechts. */
	static File video() throws Exception {
		File datei = new File(ordner, "punkt.mp4");
		// Later tests reuse the recording from the shared folder.
		if (datei.exists())
			return datei;
		// 160 × 120 px at 10 frames per second. YUV420P is the pixel format set for the encoder.
		FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(datei, 160, 120);
		recorder.setFrameRate(10);
		recorder.setPixelFormat(avutil.AV_PIX_FMT_YUV420P);
		recorder.start();
		Java2DFrameConverter konverter = new Java2DFrameConverter();
		for (int n = 0; n < 20; n++) {
			BufferedImage bild = new BufferedImage(160, 120, BufferedImage.TYPE_3BYTE_BGR);
			Graphics2D g = bild.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, 160, 120);
			g.setColor(Color.RED);
			// The dot moves 6 px per frame. Frame 0 has its centre at (26|30), and frame 19 at 26
			// + 114 = 140.
			g.fillOval(20 + 6*n, 24, 12, 12);
			g.dispose();
			recorder.record(konverter.convert(bild));
		}
		// stop finishes the file and release frees the native encoder.
		recorder.stop();
		recorder.release();
		return datei;
	}

	/** Schreibt das Dokument test.ZeFu neben das Video und öffnet es wie main(). */
	void starten(String text) throws Exception {
		// The document names punkt.mp4, so the file must exist before the window opens.
		video();
		File datei = new File(ordner, "test.ZeFu");
		Files.writeString(datei.toPath(), text);
		// invokeAndWait creates and shows the window on the event thread, and main is set when it
		// returns.
		SwingUtilities.invokeAndWait(() -> {
			main = new Main(datei.getPath());
			main.setVisible(true);
		});
		warten();
	}

	@AfterEach
	void schließen() throws Exception {
		if (main != null)
			SwingUtilities.invokeAndWait(main::dispose);
	}

	/** Wartet, bis das gesammelte Übersetzen und das Zeichnen gelaufen sind. */
	static void warten() throws Exception {
		// A fixed pause first, for the delayed translation. The empty invokeAndWait then waits for
		// events already queued, and waitForIdle waits for the remaining native events.
		Thread.sleep(400);
		SwingUtilities.invokeAndWait(() -> {});
		new Robot().waitForIdle();
	}

	/**
	 * Walks the component tree depth-first and collects every instance of the class in tree order.
	 * dokument and panel pick results by that order.
	 */
	static <T> ArrayList<T> finde(Container c, Class<T> klasse, ArrayList<T> liste) {
		for (Component k : c.getComponents()) {
			if (klasse.isInstance(k))
				liste.add(klasse.cast(k));
			if (k instanceof Container)
				finde((Container) k, klasse, liste);
		}
		return liste;
	}

	JEditorPane dokument() {
		// The second JEditorPane in tree order is taken as the document editor.
		return finde(main.getContentPane(), JEditorPane.class, new ArrayList<>()).get(1);
	}

	void dokumentSetzen(String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> dokument().setText(text));
		warten();
	}

	Component panel() {
		Grafik grafik = finde(main.getContentPane(), Grafik.class, new ArrayList<>()).get(0);
		// The first child of the view inside the Grafik viewport is the panel that the mouse and
		// the drawing use.
		return ((Container) grafik.getViewport().getView()).getComponent(0);
	}

	/** Die Grafik, neu gezeichnet. */
	BufferedImage bild() throws Exception {
		Component panel = panel();
		BufferedImage bild = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
		// The panel paints on the event thread into an image of its current size, so the image
		// matches what is on screen.
		SwingUtilities.invokeAndWait(() -> panel.paint(bild.getGraphics()));
		return bild;
	}

	/** Maus auf (x|y) der Grafik drücken, nach (x1|y1) ziehen und loslassen. */
	void ziehen(int x, int y, int x1, int y1) throws Exception {
		// Robot works in screen coordinates, so panel coordinates are shifted by the panel's
		// screen position.
		Point p = panel().getLocationOnScreen();
		Robot r = new Robot();
		r.mouseMove(p.x + x, p.y + y);
		r.waitForIdle();
		r.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		r.waitForIdle();
		// Four intermediate moves produce drag events. From x = 121 to 400, integer division gives
		// 190, 260, 330 and 400.
		for (int n = 1; n <= 4; n++) {
			r.mouseMove(p.x + x + (x1 - x)*n/4, p.y + y + (y1 - y)*n/4);
			r.waitForIdle();
		}
		r.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		warten();
	}

	void klicken(int x, int y) throws Exception {
		// A click is a drag of length zero: press, four moves to the same point, release.
		ziehen(x, y, x, y);
	}

	static int[] pixel(BufferedImage bild) {
		// The whole image as one ARGB array, row by row, so two renderings can be compared with
		// Arrays.equals.
		return bild.getRGB(0, 0, bild.getWidth(), bild.getHeight(), null, 0, bild.getWidth());
	}

	/** Die Mitte der roten Pixel, also des Punkts im Video, oder null. */
	static int[] roterPunkt(BufferedImage bild) {
		int n = 0, sx = 0, sy = 0;
		for (int x = 0; x < bild.getWidth(); x++)
			for (int y = 0; y < bild.getHeight(); y++) {
				Color c = new Color(bild.getRGB(x, y));
				// Loose thresholds, because video compression shifts the pure red of the
				// recording.
				if (c.getRed() > 180 && c.getGreen() < 90 && c.getBlue() < 90) {
					n++;
					sx += x;
					sy += y;
				}
			}
		// Integer mean of all matching pixels, or null if none matched.
		return n == 0 ? null : new int[]{sx / n, sy / n};
	}

	/**
	 * Every setting line that the test at the end expects to find unchanged after the window has
	 * written the block back.
	 */
	static final String EINSTELLUNGEN = "Maßstab=1\nRotanteil=0\nGrünanteil=0\nBlauanteil=0\nspiegeln=0\n"
			+ "WinkelGrob=0\nWinkelFein=0\nLnLänge=0\nEinheit=1\n";

	static String analyse(String datei) {
		// Numbers use a decimal comma, as in the document format.
		return "Videoanalyse \"" + datei + "\"\n" + EINSTELLUNGEN + "Punkte 0 (0,1; 0,5) (0,9; 0,5) (0,1; 0,1)\nEnde\n";
	}

	@Test
	void videoanalyseZeigtDasErsteBildUndSchaltetWeiter() throws Exception {
		starten(analyse("punkt.mp4"));
		int x1 = roterPunkt(bild())[0];
		// Schieber "Bild Nummer" ganz nach rechts: Bild 20, 19 × 6 Videopixel weiter
		int breite = panel().getWidth(), höhe = panel().getHeight();
		// Drags from x = 121, 10 px above the bottom, to the right edge.
		ziehen(121, höhe - 10, breite - 1, höhe - 10);
		int x20 = roterPunkt(bild())[0];
		// 19 frames × 6 video pixels = 114, so the dot must have moved more than 100 panel pixels.
		assertTrue(x20 > x1 + 100, x1 + " " + x20);
		// das Kästchen vor "Bild Nummer" spielt das Video von vorn ab
		klicken(10, höhe - 9);
		// After 300 ms playback is expected to be partway through, so the dot lies between the
		// first and the last position.
		Thread.sleep(300);
		int x = roterPunkt(bild())[0];
		assertTrue(x > x1 && x < x20, x1 + " " + x + " " + x20);
	}

	@Test
	void markiertePunkteStehenAlsDatenImDokument() throws Exception {
		starten(analyse("punkt.mp4") + "\"Anzahl: \" Anzahl T\n");
		// in dieser Breite landen die Schieber nur auf Rundungsfehler genau auf ihren Werten
		SwingUtilities.invokeAndWait(() -> main.setSize(600, 700));
		warten();
		// jeder Klick markiert den Punkt im gezeigten Bild und geht ein Bild weiter
		for (int n = 0; n < 3; n++) {
			int[] p = roterPunkt(bild());
			klicken(p[0], p[1]);
		}
		String text = dokument().getText();
		// After three clicks the block must contain a line with points 1 to 3 and a data table.
		// Its times 0, 0,1 and 0,2 follow from 10 frames per second, and Ende comes after a blank
		// line.
		assertTrue(text.matches("(?s).*\nPunkte 0,3 .*\n0 \\(1;.*\\) \\(2;.*\\) \\(3;.*\\)\n"
				+ "Daten\\* : T X Y # Einheit: cm\n0 .*\n0,1 .*\n0,2 .*\n\nEnde\n\"Anzahl: \" Anzahl T\n"), text);
		// die nicht bewegten Schieber schreiben ihre Werte unverändert zurück
		assertTrue(text.contains(EINSTELLUNGEN), text);
		// der erste Punkt liegt, wo der Punkt im Video ist: (26|30) von 160 × 120, in Bildeinheiten mit y nach oben
		Matcher m = Pattern.compile("\n0 \\(1;([^;]+);([^)]+)\\)").matcher(text);
		assertTrue(m.find());
		// 26 / 160 = 0.1625 and 1 − 30 / 120 = 0.75. The comma is replaced so parseDouble can read
		// the value.
		assertEquals(26 / 160., Double.parseDouble(m.group(1).replace(',', '.')), 0.02);
		assertEquals(1 - 30 / 120., Double.parseDouble(m.group(2).replace(',', '.')), 0.02);
		// die späteren Zeilen sehen die Daten: Anzahl T ist 3
		int[] mitDaten = pixel(bild());
		dokumentSetzen(text.replace("Anzahl T", "3"));
		// Replacing Anzahl T by the literal 3 must give the same pixels, which proves Anzahl T
		// evaluated to 3.
		assertArrayEquals(pixel(bild()), mitDaten);
	}

	@Test
	void videoVermessenZeigtDieLängeEinerStrecke() throws Exception {
		starten("Video vermessen \"punkt.mp4\"\n" + EINSTELLUNGEN
				+ "Punkte 0 (0,1; 0,5) (0,9; 0,5)\n(0,2; 0,25) (0,6; 0,25);;;;;;;;\n0 0 - 0 1 \"s\"\nEnde\n");
		int x1 = roterPunkt(bild())[0];
		int höhe = panel().getHeight();
		// Dragging to x = 400 shows a later frame, and the frame change is what writes s= into the
		// document.
		ziehen(121, höhe - 10, 400, höhe - 10);
		assertTrue(roterPunkt(bild())[0] > x1, "ein späteres Bild");
		// die Strecke ist halb so lang wie der Maßstab (1 cm); beim Bildwechsel schreibt die Grafik ihre Länge ins Dokument
		Matcher m = Pattern.compile("\ns=(\\d+,\\d+)\n").matcher(dokument().getText());
		assertTrue(m.find(), dokument().getText());
		assertEquals(0.5, Double.parseDouble(m.group(1).replace(',', '.')), 0.01);
	}

	@Test
	void fehlendesVideoZeigtDenFehlerUndStörtNichts() throws Exception {
		starten(analyse("fehlt.mp4") + "\"danach\"\n");
		BufferedImage bild = bild();
		// With the file missing, no video frame and so no red dot is drawn.
		assertNull(roterPunkt(bild));
		int b = bild.getWidth() / 2, h = bild.getHeight() / 2;
		assertTrue(farbigePixel(bild, b - 150, h - 80, b + 150, h + 40) > 100, "Name und Fehlertext in der Mitte");
		dokumentSetzen(analyse("fehlt.mp4"));
		// Without the line "danach" the image changes, so that line was drawn despite the error
		// before it.
		assertFalse(Arrays.equals(pixel(bild), pixel(bild())), "die Zeile danach läuft");
	}

	@Test
	void videoanalyseEinfügenSchreibtEinenLaufendenBlock() throws Exception {
		// A subfolder makes the inserted path relative, as videos/punkt.mp4.
		File videos = new File(ordner, "videos");
		videos.mkdirs();
		File datei = new File(videos, "punkt.mp4");
		Files.copy(video().toPath(), datei.toPath(), StandardCopyOption.REPLACE_EXISTING);
		starten("Bereich 0..1; 0..1\nAchsen\n");
		assertNull(roterPunkt(bild()));
		// The second menu of the menu bar is searched for the insert entry.
		JMenu dokumentMenü = main.getJMenuBar().getMenu(1);
		// invokeLater, not invokeAndWait: doClick opens the file chooser, and invokeAndWait would
		// block until that dialog closed.
		SwingUtilities.invokeLater(() -> {
			for (int i = 0; i < dokumentMenü.getItemCount(); i++)
				if (dokumentMenü.getItem(i) != null && "Videoanalyse einfügen…".equals(dokumentMenü.getItem(i).getText()))
					dokumentMenü.getItem(i).doClick();
		});
		JFileChooser chooser = null;
		// Polls up to 100 × 100 ms for a showing window that contains a JFileChooser. If none
		// appears, chooser stays null and the next step fails.
		for (int n = 0; n < 100 && chooser == null; n++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof Container && !finde((Container) w, JFileChooser.class, new ArrayList<>()).isEmpty())
					chooser = finde((Container) w, JFileChooser.class, new ArrayList<>()).get(0);
		}
		// The lambda needs an effectively final copy.
		JFileChooser c = chooser;
		SwingUtilities.invokeAndWait(() -> {
			c.setSelectedFile(datei);
			c.approveSelection();
		});
		warten();
		// The block is appended after a blank line, with the path relative to the document's
		// folder.
		assertTrue(dokument().getText().startsWith("Bereich 0..1; 0..1\nAchsen\n\nVideoanalyse \"videos/punkt.mp4\"\n"), dokument().getText());
		assertNotNull(roterPunkt(bild()), "das Video ist zu sehen");
	}

	@Test
	void importVideoanalyseNimmtDieDatenEinesAnderenDokuments() throws Exception {
		Files.writeString(new File(ordner, "messung.ZeFu").toPath(), "Videoanalyse \"punkt.mp4\"\n" + EINSTELLUNGEN
				+ "Punkte 0,2 (0,1; 0,5) (0,9; 0,5) (0,1; 0,1)\n0 (1;0,165;0,749) (2;0,2;0,749) (3;0,24;0,749)\n"
				+ "Daten* : T X Y # Einheit: cm\n0 0,08 0,6\n0,1 0,12 0,6\n0,2 0,17 0,6\n\nEnde\n");
		starten("import Videoanalyse messung\n\"Anzahl: \" Anzahl T\n\"Summe: \" Summe X\n");
		int[] mitDaten = pixel(bild());
		// 0,08 + 0,12 + 0,17 = 0,37. Literal values equal to Anzahl T and Summe X must give the
		// same pixels.
		dokumentSetzen("import Videoanalyse messung\n\"Anzahl: \" 3\n\"Summe: \" 0,37\n");
		assertArrayEquals(mitDaten, pixel(bild()));
		dokumentSetzen("import Videoanalyse messung\n\"Anzahl: \" 4\n\"Summe: \" 0,37\n");
		// A wrong count must change the image, so the comparison above can fail.
		assertFalse(Arrays.equals(mitDaten, pixel(bild())));
		// ein Klick in das importierte Video schreibt nichts ins Dokument
		int[] p = roterPunkt(bild());
		klicken(p[0], p[1]);
		// The text must stay exactly as set, because an imported video takes no points.
		assertEquals("import Videoanalyse messung\n\"Anzahl: \" 4\n\"Summe: \" 0,37\n", dokument().getText());
	}
}
