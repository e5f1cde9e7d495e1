/*
 * Prints the graphic as one page by replaying the command list into a fresh GrafikDaten measured
 * in printer pixels. A trial run into a 1×1 image tells whether vector output is possible. If not,
 * the page is drawn into a bitmap at printer resolution and that bitmap is printed.
 */
package grafik;

import befehle.Befehl;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayList;

public class GrafikDrucken implements Printable
{
	private final GrafikDaten gDbildschirm;
	private final ArrayList<Befehl> befehle;
	private final double pixelProCm;  // Druckerpixel
	private final boolean querformat;

	public GrafikDrucken(GrafikDaten gD, ArrayList<Befehl> befehle, double pixelProCm, boolean querformat)
	{
		this.gDbildschirm = gD;
		this.befehle = befehle;
		this.pixelProCm = pixelProCm;
		this.querformat = querformat;
	}

	@Override
	public int print(Graphics g, PageFormat pf, int pageIndex)
	{
		// There is only page 0.
		if (pageIndex > 0) return NO_SUCH_PAGE;

		Graphics2D g2 = (Graphics2D) g;
		g2.translate(pf.getImageableX(), pf.getImageableY());
		// Druckerpixel -> 1/72 Zoll
		g2.scale(72 / 2.54 / pixelProCm, 72 / 2.54 / pixelProCm);

		// Schraffuren und Transparenz (keineVektorgrafik) als Bitmap in der Auflösung des Druckers
		if (zeichnen(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics()).keineVektorgrafik) {
			int breite = (int) Math.round(Math.abs(gDbildschirm.breiteCm) * pixelProCm);
			int höhe = (int) Math.round(gDbildschirm.höheCm * pixelProCm);
			// In landscape, width and height swap to match the rotation applied in zeichnen.
			BufferedImage bitmap = querformat ? new BufferedImage(höhe, breite, BufferedImage.TYPE_INT_RGB)
					: new BufferedImage(breite, höhe, BufferedImage.TYPE_INT_RGB);
			zeichnen(bitmap.createGraphics());
			g2.drawImage(bitmap, 0, 0, null);
		}
		else
			zeichnen(g2);
		return PAGE_EXISTS;
	}

	private GrafikDaten zeichnen(Graphics2D g)
	{
		GrafikDaten gD = new GrafikDaten(pixelProCm, gDbildschirm);
		// breiteCm may be negative, so its absolute value is used.
		gD.gBreite = (int) Math.round(Math.abs(gDbildschirm.breiteCm) * pixelProCm);  // Pixel
		gD.gHöhe = (int) Math.round(gDbildschirm.höheCm * pixelProCm);                // Pixel
		gD.g = g;
		if (querformat)
			// um 90 Grad drehen
			gD.g.transform(new AffineTransform(0, 1, -1, 0, gD.gHöhe, 0));
		gD.gHintergrund = gDbildschirm.gHintergrund;
		gD.init();
		if (befehle != null)
			try {
				for (Befehl b : befehle)
					b.ausführenCatchNaN(gD); }
			catch (AusführungBeenden beenden) { /* einfach beenden */  }
		// Copies the sub-area back after the commands, as Pop does for a window opened since push.
		gD.teilbereichKopieren();
		return gD;
	}
}
