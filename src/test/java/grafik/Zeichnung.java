package grafik;

import befehle.Befehl;

import compiler.QuelltextUndObjekte;
import compiler.Term;

import java.awt.Font;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * Testhilfe: führt ein Dokument so aus, wie Grafik.paintComponent es tut, und zeichnet es in ein Bild.
 */
public class Zeichnung
{
	/**
	 * 400 × 300 pixels at 40 pixels per cm is a drawing of 10 × 7.5 cm.
	 */
	public static final int BREITE = 400, HÖHE = 300;
	public static final double PIXEL_PRO_CM = 40;

	public final QuelltextUndObjekte qo;
	public final ArrayList<Befehl> befehle;
	public final GrafikDaten gD;
	public final BufferedImage bild;

	public Zeichnung(String text)
	{
		// Without a main window, so names of files next to a document cannot be resolved.
		qo = new QuelltextUndObjekte(text, null);
		befehle = Befehl.scan(qo);
		gD = new GrafikDaten(PIXEL_PRO_CM, new Font("Monospaced", Font.PLAIN, 12), false, true);
		bild = new BufferedImage(BREITE, HÖHE, BufferedImage.TYPE_INT_RGB);
		gD.gBreite = BREITE;
		gD.gHöhe = HÖHE;
		gD.g = bild.createGraphics();
		ausführen();
	}

	/** Ein Durchlauf wie in Grafik.GrafikPanel.paintComponent. */
	public void ausführen()
	{
		gD.init(BREITE, HÖHE);
		// ausführen can run again on the same object, and the source is reset first each time.
		qo.reset();
		try {
			for (Befehl b : befehle)
				b.ausführenCatchNaN(gD);
		}
		catch (AusführungBeenden beenden) {}
		gD.teilbereichKopieren();
	}

	public static BufferedImage zeichnen(String text)
	{
		return new Zeichnung(text).bild;
	}

	/** Der Wert eines Terms nach dem Dokument: der Term steht hinter "ende" und wird wie getKonstante gelesen. */
	public static double wert(String dokument, String term)
	{
		QuelltextUndObjekte qo = new QuelltextUndObjekte(dokument + "\n\"\"\n\"\"\nende\n" + term, null);
		ArrayList<Befehl> befehle = Befehl.scan(qo);
		qo.getNeueZeile();
		Term t = qo.getKonstante();
		GrafikDaten gD = new GrafikDaten(PIXEL_PRO_CM, new Font("Monospaced", Font.PLAIN, 12), false, true);
		gD.gBreite = BREITE;
		gD.gHöhe = HÖHE;
		gD.g = new BufferedImage(BREITE, HÖHE, BufferedImage.TYPE_INT_RGB).createGraphics();
		gD.init(BREITE, HÖHE);
		for (Befehl b : befehle)
			b.ausführenCatchNaN(gD);
		return t.berechnenAllesNaNErlaubt(gD);
	}

	public static double wert(String term)
	{
		return wert("", term);
	}

	/** Zählt die Pixel im Rechteck, die nicht weiß sind. */
	public static int farbigePixel(BufferedImage bild, int x0, int y0, int x1, int y1)
	{
		int n = 0;
		// The bounds are clamped to the image and both corners are included, so a rectangle may
		// reach past the edge.
		for (int x = Math.max(0, x0); x <= Math.min(bild.getWidth() - 1, x1); x++)
			for (int y = Math.max(0, y0); y <= Math.min(bild.getHeight() - 1, y1); y++)
				if ((bild.getRGB(x, y) & 0xffffff) != 0xffffff)
					n++;
		return n;
	}
}
