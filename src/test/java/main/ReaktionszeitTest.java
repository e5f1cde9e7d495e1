/*
 * Checks the reaction-time feature from both ends: a document line that reads a data file, the
 * menu entries this creates, and the measuring dialog that rewrites the file. anzahlT runs a
 * document the way the graphic does, passes the collected file names to Main, and returns the
 * value of the term "Anzahl t"; the tests compare that count before and after a measurement. The
 * other test makes saving fail and checks that the dialog survives the error message.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import befehle.Befehl;

import compiler.QuelltextUndObjekte;
import compiler.Term;

import grafik.GrafikAusgabeTest;
import grafik.GrafikDaten;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Reaktionszeit messen: Menüeintrag aus dem Dokument, Messung, neue Werte im Dokument (braucht Xvfb). */
class ReaktionszeitTest {

	@TempDir
	Path ordner;

	/** Führt das Dokument aus wie grafik.Grafik, meldet die Reaktionszeit-Dateien und gibt "Anzahl t". */
	private static double anzahlT(Main main, String dokument) throws Exception {
		// The appended lines finish the command part so that scan stops, and the last line, Anzahl
		// t, remains to be read as a term afterwards.
		QuelltextUndObjekte qo = new QuelltextUndObjekte(dokument + "\n\"\"\n\"\"\nende\nAnzahl t", main);
		ArrayList<Befehl> befehle = Befehl.scan(qo);
		qo.getNeueZeile();
		Term t = qo.getKonstante();
		// The commands draw onto a 400 by 300 image in memory, so no window is needed to run them.
		GrafikDaten gD = new GrafikDaten(40, new Font("Monospaced", Font.PLAIN, 12), false, true);
		gD.gBreite = 400;
		gD.gHöhe = 300;
		gD.g = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB).createGraphics();
		gD.init(400, 300);
		for (Befehl b : befehle)
			b.ausführenCatchNaN(gD);
		// Main receives the file names the commands collected in reaktionszeiten; this is what
		// fills or disables menuReaktionszeit.
		SwingUtilities.invokeAndWait(() -> main.setDateinamenReaktionszeiten(gD.reaktionszeiten));
		return t.berechnenAllesNaNErlaubt(gD);
	}

	private static <T extends Component> T finden(Container c, Class<T> klasse, String text) {
		for (Component k : c.getComponents()) {
			// The text is compared only when one is given, and the cast to AbstractButton means
			// that a non-null text only works for button types.
			if (klasse.isInstance(k) && (text == null || text.equals(((AbstractButton) k).getText())))
				return klasse.cast(k);
			if (k instanceof Container) {
				T t = finden((Container) k, klasse, text);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	@Test
	void nichtGeschriebeneWerteWerdenGemeldetUndDerDialogBleibtOffen() throws Exception {
		// den Ordner "fehlt" gibt es nicht: die Datei kann nicht geschrieben werden
		SwingUtilities.invokeLater(() -> new Reaktionszeit(null, ordner.toString(), "fehlt/rz.txt").setVisible(true));
		JTextArea feld = GrafikAusgabeTest.dialogMit(JTextArea.class);
		Window d = SwingUtilities.getWindowAncestor(feld);
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < 2; i++)
				feld.dispatchEvent(new KeyEvent(feld, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
		});
		// The click is queued instead of run with invokeAndWait, so this thread does not wait on
		// the click's handler and can look for the message it brings up.
		SwingUtilities.invokeLater(finden(d, AbstractButton.class, "speichern & beenden")::doClick);

		JOptionPane meldung = GrafikAusgabeTest.dialogMit(JOptionPane.class);
		assertEquals("rz.txt kann nicht geschrieben werden.", meldung.getMessage());
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(meldung).dispose());
		// Drains any events left by disposing the message before checking whether the dialog is
		// still shown.
		SwingUtilities.invokeAndWait(() -> {});
		assertTrue(d.isShowing());
		SwingUtilities.invokeAndWait(d::dispose);
	}

	@Test
	void messungSchreibtDateiUndDokumentZeigtNeueWerte() throws Exception {
		Files.writeString(ordner.resolve("rz.txt"), "0.25\n0.3\n0.2\n");
		Main main = new Main(null);
		// Both URLs point into the temporary folder, so the relative name rz.txt resolves to the
		// file written above.
		main.dokumentUrl = main.aufgabeUrl = ordner.resolve("test.ZeFu").toUri().toURL();
		String dokument = "Daten Reaktionszeit \"rz.txt\": t";

		// A plain Daten line reads the file's three values but adds no menu entry; with
		// Reaktionszeit the same file gets one.
		assertEquals(3, anzahlT(main, "Daten \"rz.txt\": t"), 0);
		assertFalse(main.menuReaktionszeit.isEnabled());
		assertEquals(3, anzahlT(main, dokument), 0);
		assertTrue(main.menuReaktionszeit.isEnabled());
		JMenuItem item = main.menuReaktionszeit.getItem(0);
		assertEquals("rz.txt", item.getText());

		SwingUtilities.invokeLater(item::doClick);
		Reaktionszeit dialog = null;
		// Polls for up to 100 × 100 ms, that is ten seconds, for the dialog the click opens.
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w instanceof Reaktionszeit && w.isShowing())
					dialog = (Reaktionszeit) w;
		}
		Reaktionszeit d = dialog;
		SwingUtilities.invokeAndWait(() -> {
			JTextArea feld = finden(d, JTextArea.class, null);
			// Start und zwei Tasten vor dem Rot: zwei Werte -1
			for (int i = 0; i < 3; i++)
				feld.dispatchEvent(new KeyEvent(feld, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
			finden(d, AbstractButton.class, "speichern & beenden").doClick();
		});
		SwingUtilities.invokeAndWait(() -> {});

		// Only the two new values remain in the file; removing \r makes the check pass with either
		// line ending.
		assertEquals("-1\n-1\n", Files.readString(ordner.resolve("rz.txt")).replace("\r", ""));
		assertEquals(2, anzahlT(main, dokument), 0);
	}
}
