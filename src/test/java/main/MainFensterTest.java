/*
 * Drives the main window through real Swing calls, much as a user would, and checks what it shows
 * on screen. Each test calls starten, which builds and shows a Main on the event thread and keeps
 * it in the field main; schließen disposes it after the test. Input goes in through document
 * inserts, menu clicks, Robot mouse clicks or dispatched key events, and each is followed by
 * warten. Results are read back from editor texts, saved files and Robot screenshots, whose pixels
 * are counted by colour or at mapped graph coordinates. The static helpers take the window as a
 * parameter so that other tests can reuse them.
 */
package main;

import static grafik.Zeichnung.farbigePixel;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import editor.Editor;

import grafik.Grafik;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Das Hauptfenster unter Xvfb, so gestartet wie von main(). */
public class MainFensterTest
{
	/**
	 * JUnit supplies a fresh empty folder for each test, and datei writes its files under it.
	 */
	@TempDir
	Path ordner;

	/**
	 * The window of the running test, or null before starten has been called.
	 */
	Main main;

	Main starten(String datei) throws Exception
	{
		// The window is stored before the test goes on, so schließen can dispose it even if an
		// assertion fails later.
		return main = fenster(datei);
	}

	/** Startet ZeFu wie main() mit einem Dokument (oder null). */
	public static Main fenster(String datei) throws Exception
	{
		// The lambda cannot assign a local variable, so the window is handed out through a
		// one-element array; invokeAndWait returns only after it has been built and made visible.
		Main[] m = new Main[1];
		SwingUtilities.invokeAndWait(() -> {
			m[0] = new Main(datei);
			m[0].setVisible(true);
		});
		// Waiting here means the first translation and painting are done before any test reads the
		// screen.
		warten();
		return m[0];
	}

	@AfterEach
	void schließen() throws Exception
	{
		// main is still null if the test failed before starten.
		if (main != null) SwingUtilities.invokeAndWait(main::dispose);
	}

	/** Wartet, bis das gesammelte Übersetzen und das Zeichnen gelaufen sind. */
	public static void warten() throws Exception
	{
		// The sleep gives delayed work time to be scheduled; the empty invokeAndWait then drains
		// the events queued so far, and waitForIdle waits until the event queue and native
		// painting are idle.
		Thread.sleep(400);
		SwingUtilities.invokeAndWait(() -> {});
		new Robot().waitForIdle();
	}

	public static <T> ArrayList<T> finde(Container c, Class<T> klasse, ArrayList<T> liste)
	{
		// The walk is depth first and in component order, and it keeps descending into matches;
		// the indexes used by editor, sichtbar and grafik depend on this order.
		for (Component k : c.getComponents())
		{
			if (klasse.isInstance(k)) liste.add(klasse.cast(k));
			if (k instanceof Container) finde((Container) k, klasse, liste);
		}
		return liste;
	}

	/** 0: Aufgabe, 1: Dokument */
	JEditorPane editor(int n)
	{
		return finde(main.getContentPane(), JEditorPane.class, new ArrayList<>()).get(n);
	}

	boolean sichtbar(int n)
	{
		Editor e = finde(main.getContentPane(), Editor.class, new ArrayList<>()).get(n);
		// The size check makes an editor that is still in the tree but shrunk to a sliver count as
		// hidden, which is what the Alles verbergen test expects.
		return e.isShowing() && e.getWidth() > 50 && e.getHeight() > 50;
	}

	Grafik grafik()
	{
		return finde(main.getContentPane(), Grafik.class, new ArrayList<>()).get(0);
	}

	/** Was der Bildschirm von einer Komponente zeigt. */
	public static BufferedImage bild(Component c) throws Exception
	{
		Point p = c.getLocationOnScreen();
		// The capture is taken in screen coordinates, so the component must be showing, and
		// anything lying over it appears in the image.
		return new Robot().createScreenCapture(new Rectangle(p.x, p.y, c.getWidth(), c.getHeight()));
	}

	public static int rotePixel(BufferedImage bild)
	{
		int n = 0;
		for (int x = 0; x < bild.getWidth(); x++)
			for (int y = 0; y < bild.getHeight(); y++)
			{
				int rgb = bild.getRGB(x, y);
				// A pixel counts as red when its red channel is above 180 and both green and blue
				// are below 80; 0xFF2010 counts, but 0xFF8000 does not, because its green is 128.
				if ((rgb >> 16 & 255) > 180 && (rgb >> 8 & 255) < 80 && (rgb & 255) < 80) n++;
			}
		return n;
	}

	/** Pixel in der Grafik um den Punkt (x|y) bei Bereich -3..3; -3..3 */
	public static int pixelBei(BufferedImage bild, double x, double y)
	{
		// Maps the range -3..3 linearly onto the image, with y flipped; on a 600 by 600 image the
		// point (1|1) gives px = round(4/6·600) = 400 and py = round(2/6·600) = 200.
		int px = (int) Math.round((x + 3) / 6 * bild.getWidth()), py = (int) Math.round((3 - y) / 6 * bild.getHeight());
		// Only the square from four pixels before to four pixels after the mapped point is handed
		// to farbigePixel, so small rounding offsets in the drawing still fall inside it.
		return farbigePixel(bild, px - 4, py - 4, px + 4, py + 4);
	}

	void menü(String text) throws Exception
	{
		menü(main, text);
	}

	public static void menü(Main main, String text) throws Exception
	{
		// doClick runs on the event thread and fires the item's action just as a user click would;
		// warten then lets the effects be redrawn.
		SwingUtilities.invokeAndWait(() -> menüpunkt(main, text).doClick());
		warten();
	}

	public static JMenuItem menüpunkt(Main main, String text)
	{
		// Only the direct items of each top-level menu are searched, not nested submenus; getItem
		// gives null for entries that are not menu items, such as separators.
		for (int i = 0; i < main.getJMenuBar().getMenuCount(); i++)
		{
			JMenu m = main.getJMenuBar().getMenu(i);
			for (int j = 0; j < m.getItemCount(); j++)
				if (m.getItem(j) != null && text.equals(m.getItem(j).getText()))
					return m.getItem(j);
		}
		// If no item has exactly this text, the test fails with the text named in the message.
		throw new AssertionError("kein Menüpunkt " + text);
	}

	void tippen(int n, int pos, String text) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				// The insert goes through the document, so its listeners react as they would to
				// typing; a BadLocationException is wrapped because a Runnable cannot throw
				// checked exceptions.
				editor(n).getDocument().insertString(pos, text, null);
			}
			catch (Exception e) { throw new RuntimeException(e); }
		});
		warten();
	}

	Path datei(String name, String text) throws Exception
	{
		Path p = ordner.resolve(name);
		// Parent folders such as kurs are created first; writeString encodes the text as UTF-8.
		Files.createDirectories(p.getParent());
		Files.writeString(p, text);
		return p;
	}

	@Test
	void startZeigtBeideEditorenUndDieTitelseite() throws Exception
	{
		starten(null);
		assertTrue(sichtbar(0) && sichtbar(1));
		assertTrue(rotePixel(bild(grafik())) > 50, "rote Parabel der Titelseite");
	}

	@Test
	void tippenZeichnetNeuUndFehlerÜberspringenZeilen() throws Exception
	{
		starten(null);
		tippen(1, 0, "Bereich -3..3; -3..3\nAchsen\n");
		// The title page was the only red in the graphic, so any typed document must remove all of
		// it.
		assertEquals(0, rotePixel(bild(grafik())), "Titelseite ist weg");
		assertTrue(pixelBei(bild(grafik()), 0, 2) > 0, "y-Achse");
		// The point (1|1) must be empty before the parabola is appended at the end of the
		// document.
		assertEquals(0, pixelBei(bild(grafik()), 1, 1));
		tippen(1, editor(1).getDocument().getLength(), "x -> x^2\n");
		assertTrue(pixelBei(bild(grafik()), 1, 1) > 0, "Parabel durch (1|1)");
		assertTrue(rotePixel(bild(finde(main.getContentPane(), Editor.class, new ArrayList<>()).get(1))) > 20, "Befehle rot hervorgehoben");
		// Syntaxfehler: die Zeile und alle bis zur nächsten Fortsetzung fallen weg
		tippen(1, "Bereich -3..3; -3..3\n".length(), "Achsen 1 2 3 4\n");
		assertEquals(0, pixelBei(bild(grafik()), 1, 1));
		assertEquals(0, pixelBei(bild(grafik()), 0, 2));
	}

	@Test
	void öffnenSpeichernUndWiederÖffnen() throws Exception
	{
		Path a = datei("a.ZeFu", "Bereich -3..3; -3..3\nx -> x^2\n");
		starten(a.toString());
		assertTrue(pixelBei(bild(grafik()), 1, 1) > 0);
		tippen(1, 0, "# geändert\n");
		menü("Speichern");
		byte[] gespeichert = Files.readAllBytes(a);
		// The saved bytes must start with the Editor.Utf8 prefix, followed by the editor text with
		// the new first line.
		assertEquals(Editor.Utf8 + "# geändert\nBereich -3..3; -3..3\nx -> x^2\n", new String(gespeichert, StandardCharsets.UTF_8));
		// After this direct call, starten replaces main, so the AfterEach call disposes only the
		// second window.
		schließen();
		starten(a.toString());
		assertEquals("# geändert\nBereich -3..3; -3..3\nx -> x^2\n", editor(1).getText());
		assertTrue(pixelBei(bild(grafik()), 1, 1) > 0, "gezeichnet, kein Ende am Anfang");
		assertTrue(main.getTitle().contains(a.toString()));
	}

	@Test
	void eintragAusZeFuZipUndLinkImSelbenArchiv() throws Exception
	{
		Path zip = ordner.resolve("Kurs.ZeFuZip");
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip.toFile())))
		{
			zos.putNextEntry(new ZipEntry("teil 1/e.ZeFu"));
			zos.write("Bereich 0..10; 0..10\nLösung \"c.ZeFu\" 1 9 LO: \"Lösung\"\n".getBytes(StandardCharsets.UTF_8));
			zos.putNextEntry(new ZipEntry("teil 1/c.ZeFu"));
			zos.write("\"die Lösung\"\n\"zweite Zeile\"\n".getBytes(StandardCharsets.UTF_8));
		}
		starten(null);
		// The entry inside the archive follows a # after the archive URI, with the space in its
		// folder name written as %20; c.ZeFu is then expected to resolve inside the same archive.
		SwingUtilities.invokeAndWait(() -> main.dokumentLaden(zip.toUri() + "#teil%201/e.ZeFu", true, null, true));
		warten();
		assertTrue(editor(1).getText().startsWith("Bereich 0..10"));
		// In the range 0..10 on both axes, (0.1, 0.1) is the point (1|9), which matches the
		// numbers after the file name in the link line.
		klicken(0.1, 0.1);
		assertEquals("\"die Lösung\"\n\"zweite Zeile\"\n", editor(1).getText());
		assertFalse(editor(1).isEditable(), "Lösung nur lesbar");
	}

	/** Klickt in die Grafik bei (x|y) als Bruchteil von Breite und Höhe, etwas rechts unterhalb. */
	void klicken(double x, double y) throws Exception
	{
		// The Grafik is scrolled, so the click goes to the first child of its viewport view, the
		// panel that is actually drawn on.
		Component panel = ((Container) grafik().getViewport().getView()).getComponent(0);
		Point p = panel.getLocationOnScreen();
		Robot r = new Robot();
		r.mouseMove(p.x + (int) (x * panel.getWidth()) + 12, p.y + (int) (y * panel.getHeight()) + 6);
		// Pressing and releasing button 1 makes a single left click.
		r.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		r.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		warten();
	}

	@Test
	void linksÖffnenDokumentLösungUndAufgabe() throws Exception
	{
		datei("kurs/t.ZeFu", "\"die Aufgabe\"\n");
		datei("kurs/b.ZeFu", "Bereich 0..10; 0..10\nLösung \"c.ZeFu\" 1 9 LO: \"Lösung\"\n");
		datei("kurs/c.ZeFu", "\"die Lösung\"\n\"zweite Zeile\"\n");
		Path a = datei("kurs/a.ZeFu", "Bereich 0..10; 0..10\nAufgabe \"t.ZeFu\" 1 9 LO: \"Aufgabe\"\nDokument \"b.ZeFu\" 1 5 LO: \"weiter\"\n");
		starten(a.toString());
		// The Aufgabe link fills only editor 0; the Dokument link at (1|5) then replaces editor 1,
		// which stays editable, and the Lösung link in the new document opens read-only.
		klicken(0.1, 0.1);
		assertEquals("\"die Aufgabe\"\n", editor(0).getText());
		klicken(0.1, 0.5);
		assertTrue(editor(1).getText().startsWith("Bereich 0..10; 0..10\nLösung"));
		assertTrue(editor(1).isEditable());
		klicken(0.1, 0.1);
		assertEquals("\"die Lösung\"\n\"zweite Zeile\"\n", editor(1).getText());
		assertFalse(editor(1).isEditable());
	}

	@Test
	void verborgeneTeileUndDokumentMenü() throws Exception
	{
		Path a = datei("a.ZeFu", "\"Aufgabe\"\nAufgabe im Dokument\n\"sichtbar\"\nDokument verbergen\n\"verborgen\"\n");
		starten(a.toString());
		assertEquals("\"Aufgabe\"\n", editor(0).getText());
		assertEquals("\"sichtbar\"\n", editor(1).getText());
		// Showing hidden parts puts the whole file into editor 1, including the marker lines and
		// the task text.
		menü("Verborgenes anzeigen");
		assertEquals("\"Aufgabe\"\nAufgabe im Dokument\n\"sichtbar\"\nDokument verbergen\n\"verborgen\"\n", editor(1).getText());
		menü("Verbergen");
		assertEquals("\"sichtbar\"\n", editor(1).getText());
		assertTrue(sichtbar(1));
		menü("Alles verbergen");
		assertFalse(sichtbar(1));
		assertTrue(sichtbar(0));
		Path b = datei("b.ZeFu", "Bereich -3..3; -3..3\nDokument Anfang verbergen\n\"x\"\n");
		// Loading a document with Anfang verbergen brings editor 1 back and hides the lines before
		// the marker.
		SwingUtilities.invokeAndWait(() -> main.dokumentLaden(b.toString(), true, null, true));
		warten();
		assertTrue(sichtbar(1));
		assertEquals("\"x\"\n", editor(1).getText());
	}

	@Test
	void markenzeilenMitKommentarUndCrLfBeimLadenUndSpeichern() throws Exception
	{
		Path a = datei("m.ZeFu", "\"Aufgabe\"\r\nAufgabe im Dokument # oben\r\nBereich -3..3; -3..3\r\n"
				+ "Dokument Anfang verbergen # Vorspann\r\n\"sichtbar\"\r\nDokument verbergen # Lösung\r\n\"verborgen\"\r\n"
				+ "Dokument verbergen\r\n\"auch verborgen\"\r\n");
		starten(a.toString());
		assertEquals("\"Aufgabe\"\n", editor(0).getText());
		assertEquals("\"sichtbar\"\n", editor(1).getText());
		menü("Speichern");
		// On saving, CRLF becomes LF and the comments after the marker lines are dropped, while
		// all the hidden text is written back.
		assertEquals(Editor.Utf8 + "\"Aufgabe\"\nAufgabe im Dokument\nBereich -3..3; -3..3\nDokument Anfang verbergen\n\"sichtbar\"\n"
				+ "Dokument verbergen\n\"verborgen\"\nDokument verbergen\n\"auch verborgen\"\n", Files.readString(a));
		// die Marke als letzte Zeile ohne Zeilenende
		Path b = datei("n.ZeFu", "\"x\"\nDokument verbergen");
		SwingUtilities.invokeAndWait(() -> main.dokumentLaden(b.toString(), true, null, true));
		warten();
		menü("Speichern");
		// A final line end is added when the file is saved.
		assertEquals(Editor.Utf8 + "\"x\"\nDokument verbergen\n", Files.readString(b));
	}

	@Test
	void tabulatorNachZeilenumbruchImEingefügtenText() throws Exception
	{
		starten(null);
		tippen(1, 0, "ab\n\tx\n");
		// A tab that follows a line break in inserted text is turned into four spaces.
		assertEquals("ab\n    x\n", editor(1).getText());
	}

	int[] grafikPixel() throws Exception
	{
		BufferedImage b = bild(grafik());
		// All pixels are read row by row into one array, so that two captures can be compared
		// exactly.
		return b.getRGB(0, 0, b.getWidth(), b.getHeight(), null, 0, b.getWidth());
	}

	@Test
	void aufgabeImDokumentEinmalGezeichnetBeimAnzeigenUndVerbergen() throws Exception
	{
		String text = "\"Aufgabe A\"\nAufgabe im Dokument\nBereich -3..3; -3..3\nAchsen\nDokument Anfang verbergen\n"
				+ "*rot x -> x^2\nDokument verbergen\n*blau x -> sin(x)\n";
		Path h = datei("h.ZeFu", text);
		starten(h.toString());
		assertEquals("\"Aufgabe A\"\n", editor(0).getText());
		int[] einmal = grafikPixel();
		menü("Verborgenes anzeigen");
		assertEquals("", editor(0).getText());
		assertEquals(text, editor(1).getText());
		// With the hidden parts shown, the task text moves from editor 0 into editor 1, yet the
		// picture must not change, so the task is not drawn twice.
		assertArrayEquals(einmal, grafikPixel(), "die Aufgabe nur einmal gezeichnet");
		menü("Alles verbergen");
		assertEquals("", editor(0).getText());
		assertArrayEquals(einmal, grafikPixel());
		menü("Verborgenes anzeigen");
		// setText replaces the whole document on the event thread; Verbergen then splits it again,
		// and the new task text lands in editor 0.
		SwingUtilities.invokeAndWait(() -> editor(1).setText(text.replace("Aufgabe A", "Aufgabe B")));
		menü("Verbergen");
		assertEquals("\"Aufgabe B\"\n", editor(0).getText());
		assertEquals("*rot x -> x^2\n", editor(1).getText());
		menü("Speichern");
		assertEquals(Editor.Utf8 + text.replace("Aufgabe A", "Aufgabe B"), Files.readString(h));
	}

	@Test
	void rückgängigUndGriechischeBuchstaben() throws Exception
	{
		starten(null);
		tippen(1, 0, "x -> x");
		JEditorPane pane = editor(1);
		SwingUtilities.invokeAndWait(() -> {
			// The caret is placed after the last x of "x -> x"; Ctrl+Shift+A inserts α there.
			pane.setCaretPosition(6);
			pane.dispatchEvent(new KeyEvent(pane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
					InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_A, KeyEvent.CHAR_UNDEFINED));
		});
		assertEquals("x -> xα\n", pane.getText());
		SwingUtilities.invokeAndWait(() -> pane.dispatchEvent(new KeyEvent(pane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
				InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_Z, KeyEvent.CHAR_UNDEFINED)));
		// Ctrl+Z undoes exactly that one insertion and leaves the text as typed.
		assertEquals("x -> x\n", pane.getText());
	}
}
