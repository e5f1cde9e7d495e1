package befehle;

import static grafik.Zeichnung.farbigePixel;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import compiler.QuelltextUndObjekte;

import editor.Editor;

import grafik.Grafik;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import main.Main;

import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Java2DFrameConverter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VideoTest {

	@TempDir
	static File ordner;

	/** Ein kurzes Video: ein roter Punkt wandert in 20 Bildern (10 pro Sekunde) von links nach rechts. */
	static File video() throws Exception {
		File datei = new File(ordner, "punkt.mp4");
		if (datei.exists())
			return datei;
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
			g.fillOval(20 + 6*n, 24, 12, 12);
			g.dispose();
			recorder.record(konverter.convert(bild));
		}
		recorder.stop();
		recorder.release();
		return datei;
	}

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
			übersetzen();
			Insets i = grafik.getInsets();
			grafik.setSize(401 + i.left + i.right, 301 + i.top + i.bottom);
			panel = (JPanel) ((JPanel) grafik.getViewport().getView()).getComponent(0);
			bild();
		}

		/** Wie Main.dokumentGeändert, nachdem die Grafik das Dokument geändert hat. */
		void übersetzen() {
			QuelltextUndObjekte qo = new QuelltextUndObjekte(aufgabe, dokument, main);
			grafik.setBefehle(Befehl.scan(qo), qo);
		}

		void maus(int id, int x, int y) {
			panel.dispatchEvent(new MouseEvent(panel, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.BUTTON1_DOWN_MASK : 0,
					x, y, 1, false, MouseEvent.BUTTON1));
		}

		BufferedImage klicken(int x, int y) {
			maus(MouseEvent.MOUSE_MOVED, x, y);
			maus(MouseEvent.MOUSE_PRESSED, x, y);
			maus(MouseEvent.MOUSE_RELEASED, x, y);
			maus(MouseEvent.MOUSE_CLICKED, x, y);
			String text = dokument.getText();
			bild();
			if (!dokument.getText().equals(text))
				übersetzen();
			return bild();
		}

		BufferedImage ziehen(int x0, int y0, int x1, int y1) {
			maus(MouseEvent.MOUSE_MOVED, x0, y0);
			maus(MouseEvent.MOUSE_PRESSED, x0, y0);
			maus(MouseEvent.MOUSE_DRAGGED, (x0 + x1) / 2, y0);
			maus(MouseEvent.MOUSE_DRAGGED, x1, y1);
			maus(MouseEvent.MOUSE_RELEASED, x1, y1);
			return bild();
		}

		BufferedImage bild() {
			BufferedImage bild = new BufferedImage(401, 301, BufferedImage.TYPE_INT_RGB);
			panel.paint(bild.getGraphics());
			return bild;
		}
	}

	static int[] pixel(BufferedImage bild) {
		return bild.getRGB(0, 0, bild.getWidth(), bild.getHeight(), null, 0, bild.getWidth());
	}

	/** Die Mitte der roten Pixel, also des Punkts im Video, oder null. */
	static int[] roterPunkt(BufferedImage bild) {
		int n = 0, sx = 0, sy = 0;
		for (int x = 0; x < bild.getWidth(); x++)
			for (int y = 0; y < bild.getHeight(); y++) {
				Color c = new Color(bild.getRGB(x, y));
				if (c.getRed() > 180 && c.getGreen() < 90 && c.getBlue() < 90) {
					n++;
					sx += x;
					sy += y;
				}
			}
		return n == 0 ? null : new int[]{sx / n, sy / n};
	}

	static final String EINSTELLUNGEN = "Maßstab=1\nRotanteil=0\nGrünanteil=0\nBlauanteil=0\nspiegeln=0\n"
			+ "WinkelGrob=0\nWinkelFein=0\nLnLänge=0\nEinheit=1\n";

	/** Der Block, den Dokument › "Videoanalyse einfügen…" schreibt. */
	static String analyse(String datei) {
		return "Videoanalyse \"" + datei + "\"\n" + EINSTELLUNGEN + "Punkte 0 (0,1; 0,5) (0,9; 0,5) (0,1; 0,1)\nEnde\n";
	}

	@Test
	void videoanalyseZeigtDasErsteBildUndSchaltetWeiter() throws Exception {
		Fenster f = new Fenster(analyse(video().toURI().toString()));
		assertEquals(117, roterPunkt(f.bild())[0], 2, "Bild 1");
		// Schieber "Bild Nummer" ans Ende: Bild 20
		assertEquals(294, roterPunkt(f.ziehen(121, 291, 300, 291))[0], 2, "Bild 20");

		f = new Fenster(analyse(video().toURI().toString()));
		int[] p = roterPunkt(f.bild());
		assertEquals(126, roterPunkt(f.klicken(p[0], p[1]))[0], 2, "ein Klick markiert und zeigt Bild 2");
		f.klicken(10, 291);
		Thread.sleep(500);
		assertTrue(roterPunkt(f.bild())[0] > 150, "das Kästchen Bild spielt das Video ab");
	}

	@Test
	void markiertePunkteStehenAlsDatenImDokument() throws Exception {
		String später = "\"Anzahl: \" Anzahl T\n";
		Fenster f = new Fenster(analyse(video().toURI().toString()) + später);
		for (int n = 0; n < 3; n++) {
			int[] p = roterPunkt(f.bild());
			f.klicken(p[0], p[1]);
		}
		String text = f.dokument.getText();
		assertTrue(text.matches("(?s).*\nPunkte 0,3 .*\n0 \\(1;.*\\) \\(2;.*\\) \\(3;.*\\)\n"
				+ "Daten\\* : T X Y # Einheit: cm\n0 .*\n0,1 .*\n0,2 .*\n\nEnde\n" + später), text);
		// die späteren Zeilen sehen die Daten: Anzahl T ist 3
		assertArrayEquals(pixel(new Fenster(text.replace("Anzahl T", "3")).bild()), pixel(new Fenster(text).bild()));
	}

	@Test
	void videoVermessenZeigtDieLängeEinerStrecke() throws Exception {
		Fenster f = new Fenster("Video vermessen \"" + video().toURI() + "\"\n" + EINSTELLUNGEN
				+ "Punkte 0 (0,1; 0,5) (0,9; 0,5)\n(0,2; 0,25) (0,6; 0,25);;;;;;;;\n0 0 - 0 1 \"s\"\nEnde\n");
		assertEquals(117, roterPunkt(f.bild())[0], 2, "Bild 1");
		f.ziehen(121, 291, 200, 291);
		assertNotNull(roterPunkt(f.bild()), "ein späteres Bild");
		// die Strecke ist halb so lang wie der Maßstab (1 cm); ihre Länge steht nun auch im Dokument
		Matcher m = Pattern.compile("\ns=(\\d+,\\d+)\n").matcher(f.dokument.getText());
		assertTrue(m.find(), f.dokument.getText());
		assertEquals(0.5, Double.parseDouble(m.group(1).replace(',', '.')), 0.01);
	}

	@Test
	void fehlendesVideoZeigtDenFehlerUndStörtNichts() throws Exception {
		String block = analyse("fehlt.mp4");
		BufferedImage bild = new Fenster(block).bild();
		assertNull(roterPunkt(bild));
		assertTrue(farbigePixel(bild, 150, 150, 250, 175) > 50, "Name und Fehlertext in der Mitte");
		assertFalse(Arrays.equals(pixel(bild), pixel(new Fenster(block + "\"danach\"\n").bild())), "spätere Zeilen laufen");
	}
}
