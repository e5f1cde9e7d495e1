/*
 * Tests the graphic's output paths: saving to PNG with and without a Format line, copying to the
 * clipboard, and printing through GrafikDrucken onto an image. It also covers the black-and-white
 * and ZeFu menu toggles and the font dialog. starten writes the document into the JUnit temp
 * folder and opens it with MainFensterTest.fenster, keeping the window in main so schließen can
 * dispose it. Actions that open a modal dialog are started with invokeLater, and dialogMit then
 * finds that dialog from the test thread so the test can drive it.
 */
package grafik;

import static grafik.Zeichnung.farbigePixel;
import static main.MainFensterTest.bild;
import static main.MainFensterTest.fenster;
import static main.MainFensterTest.finde;
import static main.MainFensterTest.menü;
import static main.MainFensterTest.menüpunkt;
import static main.MainFensterTest.pixelBei;
import static main.MainFensterTest.rotePixel;
import static main.MainFensterTest.warten;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import main.Main;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Grafik speichern, kopieren, drucken, schwarz-weiß, ZeFu-Ansicht, Schrift. */
public class GrafikAusgabeTest
{
	static final String PARABEL = "Bereich -3..3; -3..3\nAchsen\nx -> x^2\n";

	@TempDir
	Path ordner;

	Main main;

	@AfterEach
	void schließen() throws Exception
	{
		// main stays null if starten never ran, for example when a test fails before opening a
		// window.
		if (main != null) SwingUtilities.invokeAndWait(main::dispose);
	}

	Main starten(String name, String text) throws Exception
	{
		Path p = ordner.resolve(name);
		Files.writeString(p, text);
		// Stores the window so schließen can dispose it, and returns it.
		return main = fenster(p.toString());
	}

	Grafik grafik()
	{
		return finde(main.getContentPane(), Grafik.class, new ArrayList<>()).get(0);
	}

	/** Wartet auf einen Dialog, der eine Komponente der Klasse enthält. */
	public static <T> T dialogMit(Class<T> klasse) throws Exception
	{
		// Polls every 100 ms for up to 5 s across all showing JDialogs. It fails with an
		// AssertionError if none contains the class.
		for (int i = 0; i < 50; i++)
		{
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
				{
					ArrayList<T> l = finde(((JDialog) w).getContentPane(), klasse, new ArrayList<>());
					if (!l.isEmpty()) return l.get(0);
				}
		}
		throw new AssertionError("kein Dialog mit " + klasse.getSimpleName());
	}

	@Test
	void grafikSpeichernMitFormatUndMitAuswahl() throws Exception
	{
		// Format "bild.png"*2 10 6 saves a 20 × 12 cm image at screen resolution. At 96 dpi that
		// is 756 × 454 pixels.
		starten("a.ZeFu", "Format \"bild.png\"*2 10 6\n" + PARABEL);
		menü(main, "Grafik speichern…");
		BufferedImage bild = ImageIO.read(ordner.resolve("bild.png").toFile());
		double pixelProCm = Toolkit.getDefaultToolkit().getScreenResolution() / 2.54;
		assertEquals(Math.round(20 * pixelProCm), bild.getWidth());
		assertEquals(Math.round(12 * pixelProCm), bild.getHeight());
		assertTrue(pixelBei(bild, 1, 1) > 0, "Parabel");
		// The first window is disposed before the second opens. schließen disposes the second one
		// later.
		schließen();

		// ohne Format: Auswahl, ".png" ergänzt, beim zweiten Mal Frage vor dem Überschreiben
		starten("b.ZeFu", PARABEL);
		// The first pass writes ohne.png with the extension added. The second pass hits the
		// existing file and triggers the overwrite question.
		for (int i = 0; i < 2; i++)
		{
			// invokeLater, because doClick would block the test thread while the modal chooser is
			// open.
			SwingUtilities.invokeLater(() -> menüpunkt(main, "Grafik speichern…").doClick());
			JFileChooser chooser = dialogMit(JFileChooser.class);
			SwingUtilities.invokeAndWait(() -> {
				chooser.setSelectedFile(new File(ordner.toFile(), "ohne"));
				chooser.approveSelection();
			});
		}
		JOptionPane frage = dialogMit(JOptionPane.class);
		assertEquals("ohne.png überschreiben?", frage.getMessage());
		// Answering through setValue closes the question as if Ja had been clicked.
		SwingUtilities.invokeAndWait(() -> frage.setValue("Ja"));
		warten();
		assertTrue(pixelBei(ImageIO.read(ordner.resolve("ohne.png").toFile()), 1, 1) > 0);
	}

	@Test
	void grafikSpeichernWennBildVermessenDieAusführungBeendet() throws Exception
	{
		BufferedImage weiß = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = weiß.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 160, 120);
		ImageIO.write(weiß, "png", ordner.resolve("weiß.png").toFile());
		starten("a.ZeFu", "Format \"bild.png\" 6 4\nBild vermessen \"weiß.png\"\nMaßstab=0\nRotanteil=0\nGrünanteil=0\n"
				+ "Blauanteil=0\nspiegeln=0\nWinkelGrob=0\nWinkelFein=0\nLnLänge=0\nEinheit=1\n"
				+ "Punkte (0,1; 0,5) (0,9; 0,5)\n(0,5; 0,5);;;;;;;;\nEnde\n");
		Component panel = ((Container) grafik().getViewport().getView()).getComponent(0);
		Point p = panel.getLocationOnScreen();
		// Places the real pointer at the centre of the drawing panel, then waits for the move to
		// arrive.
		new Robot().mouseMove(p.x + panel.getWidth() / 2, p.y + panel.getHeight() / 2);
		warten();
		// Pfeiltaste (die Punkte kommen ins Dokument) und Speichern, ehe die Grafik neu gezeichnet ist
		SwingUtilities.invokeAndWait(() -> {
			panel.dispatchEvent(new KeyEvent(panel, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
					KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED));
			menüpunkt(main, "Grafik speichern…").doClick();
		});
		BufferedImage bild = ImageIO.read(ordner.resolve("bild.png").toFile());
		// The saved file must still contain drawn pixels even though saving came before any
		// repaint.
		assertTrue(farbigePixel(bild, 0, 0, bild.getWidth() - 1, bild.getHeight() - 1) > 0, "gezeichnet");
	}

	@Test
	void grafikKopierenLegtBildInDieZwischenablage() throws Exception
	{
		starten("a.ZeFu", PARABEL);
		menü(main, "Grafik kopieren");
		// Reads the clipboard's image flavour back and casts it to BufferedImage.
		BufferedImage bild = (BufferedImage) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.imageFlavor);
		assertTrue(pixelBei(bild, 0, 2) > 0, "y-Achse");
		assertTrue(pixelBei(bild, 1, 1) > 0, "Parabel");
		assertEquals(0, pixelBei(bild, -1, -1));
	}

	/** Druckt auf ein Bild in Druckerpixeln (150 dpi) mit dem Standard-Seitenformat (1 Zoll Rand). */
	static BufferedImage drucken(String dokument, boolean querformat) throws Exception
	{
		Zeichnung z = new Zeichnung(dokument);
		// 150/2.54 printer pixels per cm.
		GrafikDrucken drucken = new GrafikDrucken(z.gD, z.befehle, 150 / 2.54, querformat);
		// An 8 × 10 inch page at 150 dpi, prefilled white so farbigePixel counts only what is
		// printed.
		BufferedImage seite = new BufferedImage(8 * 150, 10 * 150, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = seite.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, seite.getWidth(), seite.getHeight());
		// Printable works in 1/72-inch units, so this scale maps them onto 150-dpi pixels.
		g.scale(150 / 72.0, 150 / 72.0);
		assertEquals(Printable.PAGE_EXISTS, drucken.print(g, new PageFormat(), 0));
		// Only page 0 exists.
		assertEquals(Printable.NO_SUCH_PAGE, drucken.print(g, new PageFormat(), 1));
		return seite;
	}

	@Test
	void druckenZeichnetAufDieSeite() throws Exception
	{
		// 10 × 7,5 cm ab (150|150): 591 × 443 Pixel
		BufferedImage seite = drucken("Bereich -2..2; -2..2\nAchsen\nx -> x^2\n", false);
		// The y-axis lies near x = 150 + 591/2 ≈ 445 and the x-axis near y = 150 + 443/2 ≈ 371.
		// (1|1) lies at about (593,261).
		assertTrue(farbigePixel(seite, 440, 160, 450, 250) > 0, "y-Achse");
		assertTrue(farbigePixel(seite, 550, 365, 600, 375) > 0, "x-Achse");
		assertTrue(farbigePixel(seite, 588, 255, 598, 265) > 0, "Parabel durch (1|1)");
		// Beschriftungen am Rand dürfen ein wenig überstehen (die Seite des Druckers schneidet ab)
		assertEquals(0, farbigePixel(seite, 0, 0, 1199, 135), "oben leer");
		assertEquals(0, farbigePixel(seite, 0, 610, 1199, 1499), "unten leer");
		assertEquals(0, farbigePixel(seite, 770, 0, 1199, 1499), "rechts leer");

		// mit einer schraffierten Fläche als Bitmap: nichts steht über den Rand der Zeichnung (y = 150) hinaus
		seite = drucken("Bereich -2..2; -2..2\nAchsen\nx -> x^2\nFläche (0;0) (1;0) (1;1)\n", false);
		assertTrue(farbigePixel(seite, 588, 255, 598, 265) > 0, "Parabel durch (1|1)");
		// More than 1000 non-white pixels in the triangle show it is filled.
		assertTrue(farbigePixel(seite, 450, 300, 580, 365) > 1000, "Fläche");
		assertEquals(0, farbigePixel(seite, 0, 0, 1199, 149), "oben abgeschnitten");

		// schraffiert und quer: 8 × 6 cm um 90° gedreht, die linke Hälfte der Zeichnung oben
		seite = drucken("Format quer 8 6\nBereich 0..4; 0..3\nFläche (0;0) (2;0) (2;3) (0;3)\n", true);
		int farbig = farbigePixel(seite, 155, 155, 495, 380);
		// The region is 340 × 225 pixels. Hatching must colour more than 1000 but fewer than half
		// of them, 38250, so it is not solid.
		assertTrue(farbig > 1000 && farbig < 340 * 225 / 2, "schraffiert: " + farbig);
		assertEquals(0, farbigePixel(seite, 155, 400, 495, 620), "untere Hälfte leer");
	}

	@Test
	void schwarzWeißUndZeFuAnsicht() throws Exception
	{
		// A red line is always drawn, while the red area is drawn only under if zefu.
		starten("a.ZeFu", "Bereich -3..3; -3..3\n*rot x -> x\nif zefu\nFarbe massiv rot\nFläche (-3;0) (-2;0) (-2;1)\nende\n");
		assertTrue(rotePixel(bild(grafik())) > 200);
		menü(main, "schwarz-weiß");
		// Black-and-white must remove every red pixel but still draw the line.
		assertEquals(0, rotePixel(bild(grafik())));
		assertTrue(pixelBei(bild(grafik()), 1, 1) > 0, "Gerade schwarz");
		// The second click switches colour back. Its red count is the reference for the ZeFu
		// check.
		menü(main, "schwarz-weiß");
		int rot = rotePixel(bild(grafik()));
		menü(main, "ZeFu");
		int ohneZeFu = rotePixel(bild(grafik()));
		// Turning ZeFu off drops the red area, and the red line remains: more than 50 red pixels,
		// and at least 200 fewer than before.
		assertTrue(ohneZeFu > 50 && ohneZeFu < rot - 200, rot + " → " + ohneZeFu);
	}

	/** Zeilenhöhe im Dokument-Editor und Höhe der Randbeschriftung der Grafik, wie sie zu sehen sind. */
	int[] größen() throws Exception
	{
		int[] g = new int[2];
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				JEditorPane pane = finde(main.getContentPane(), JEditorPane.class, new ArrayList<>()).get(1);
				// Line height is the vertical distance between the start of the text and the start
				// of its second line in the second editor pane.
				g[0] = (int) (pane.modelToView2D(pane.getText().indexOf('\n') + 1).getY() - pane.modelToView2D(0).getY());
			}
			catch (Exception e) { throw new RuntimeException(e); }
			for (JLabel l : finde(grafik(), JLabel.class, new ArrayList<>()))
				if (l.getText() != null && l.getText().endsWith("cm")) g[1] = l.getPreferredSize().height;
		});
		return g;
	}

	@Test
	void schriftDialogUndSchriftGrößerKleiner() throws Exception
	{
		starten("a.ZeFu", "Format 6 4\nBereich -3..3; -3..3\nAchsen\n");
		int[] vorher = größen();
		SwingUtilities.invokeLater(() -> menüpunkt(main, "Schrift…").doClick());
		// die Liste der Familien, daneben die der Größen
		ArrayList<JList> listen = finde(SwingUtilities.getRootPane(dialogMit(JList.class)).getContentPane(), JList.class, new ArrayList<>());
		assertEquals("Monospaced", listen.get(0).getSelectedValue());
		assertEquals("12", listen.get(1).getSelectedValue());
		SwingUtilities.invokeAndWait(() -> {
			// Selects size 24 and disposes the dialog window, after which both sizes must have
			// grown.
			listen.get(1).setSelectedValue("24", true);
			SwingUtilities.getWindowAncestor(listen.get(0)).dispose();
		});
		warten();
		int[] groß = größen();
		// Both the line height and the label height must grow by more than half.
		assertTrue(groß[0] > vorher[0] * 3 / 2 && groß[1] > vorher[1] * 3 / 2, vorher[0] + "/" + vorher[1] + " → " + groß[0] + "/" + groß[1]);
		menü(main, "Schrift größer");
		assertTrue(größen()[0] > groß[0]);
		menü(main, "Schrift kleiner");
		// Larger followed by smaller must restore exactly the line height at size 24.
		assertEquals(groß[0], größen()[0]);
	}
}
