package grafik;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import befehle.Befehl;

import compiler.QuelltextUndObjekte;

import editor.Editor;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import main.Main;

import org.junit.jupiter.api.Test;

class BeweglicherPunktTest {

	/**
	 * Eine Grafik wie im Programmfenster, 401 × 301 Pixel groß, damit "Bereich -4..4; -3..3" 50 Pixel pro Einheit hat:
	 * (x; y) liegt bei Pixel (200 + 50x; 150 - 50y).
	 */
	static class Fenster {
		final Main main = new Main();
		final Editor aufgabe = new Editor(main, false);
		final Editor dokument = new Editor(main, true);
		final Grafik grafik = new Grafik(main);
		final JPanel panel;

		Fenster(String text) {
			main.menuDokument = new JMenu();
			main.mDokumentNotebook = new JMenuItem();
			aufgabe.setText("");
			dokument.setText(text);
			QuelltextUndObjekte qo = new QuelltextUndObjekte(aufgabe, dokument, main);
			grafik.setBefehle(Befehl.scan(qo), qo);
			Insets i = grafik.getInsets();
			grafik.setSize(401 + i.left + i.right, 301 + i.top + i.bottom);
			panel = (JPanel) ((JPanel) grafik.getViewport().getView()).getComponent(0);
			bild();
		}

		BufferedImage bild() {
			BufferedImage bild = new BufferedImage(401, 301, BufferedImage.TYPE_INT_RGB);
			panel.paint(bild.getGraphics());
			return bild;
		}

		void maus(int id, int x, int y) {
			panel.dispatchEvent(new MouseEvent(panel, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.BUTTON1_DOWN_MASK : 0,
					x, y, 1, false, MouseEvent.BUTTON1));
		}

		/** Zieht mit der Maus von (x0, y0) nach (x1, y1) und malt neu. */
		BufferedImage ziehen(int x0, int y0, int x1, int y1) {
			maus(MouseEvent.MOUSE_MOVED, x0, y0);
			maus(MouseEvent.MOUSE_PRESSED, x0, y0);
			maus(MouseEvent.MOUSE_DRAGGED, (x0 + x1) / 2, (y0 + y1) / 2);
			bild();
			maus(MouseEvent.MOUSE_DRAGGED, x1, y1);
			maus(MouseEvent.MOUSE_RELEASED, x1, y1);
			return bild();
		}

		BufferedImage klicken(int x, int y) {
			maus(MouseEvent.MOUSE_PRESSED, x, y);
			maus(MouseEvent.MOUSE_RELEASED, x, y);
			maus(MouseEvent.MOUSE_CLICKED, x, y);
			return bild();
		}

		boolean handÜber(int x, int y) {
			maus(MouseEvent.MOUSE_MOVED, x, y);
			return grafik.getCursor().getType() == Cursor.HAND_CURSOR;
		}
	}

	static int[] pixel(BufferedImage bild) {
		return bild.getRGB(0, 0, bild.getWidth(), bild.getHeight(), null, 0, bild.getWidth());
	}

	static final String BEREICH = "Bereich -4..4; -3..3\nAchsen\n";

	@Test
	void punktZiehenDerAngezeigteWertFolgt() {
		Fenster f = new Fenster(BEREICH + "P beweglich = (1;1)\n\"P = \" P\n");
		assertFalse(f.handÜber(270, 100));
		assertTrue(f.handÜber(252, 98));
		BufferedImage bild = f.ziehen(250, 100, 300, 200);
		BufferedImage erwartet = new Fenster(BEREICH + "P beweglich = (2;-1)\n\"P = \" P\n").bild();
		assertArrayEquals(pixel(erwartet), pixel(bild));
	}
}
