/*
 * Renders a graphic into a bitmap for the clipboard. Offered only as an image, it builds a fresh
 * GrafikDaten at the given resolution, sizes an RGB bitmap from the centimetre dimensions, rotates
 * it for landscape, replays the stored drawing commands and finishes with teilbereichKopieren
 * before returning the bitmap. Printing yields no pages, and losing clipboard ownership does
 * nothing.
 */
package grafik;

import befehle.Befehl;

import java.awt.Graphics;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.Iterator;

public class GrafikKopieren implements Transferable, ClipboardOwner, Printable {

    /**
     * Single-element array with the image flavor; getTransferDataFlavors hands out this same array
     * on every call.
     */
    private final static DataFlavor[] imgFlavor = new DataFlavor[]{DataFlavor.imageFlavor};

    private final ArrayList<Befehl> befehle;  // = null, wenn von der Zeichenfläche ein Teil in einem Rechteck ausgeschnitten werden soll
    private final GrafikDaten gDbildschirm;
    private final double pixelProCm;
    private final double breiteCm;
    private final double höheCm;
    private final boolean querformat;

    public GrafikKopieren(final GrafikDaten gDbildschirm, final ArrayList<Befehl> befehle, final double pixelProCm, final double breiteCm, final double höheCm, final boolean querformat) {
        this.gDbildschirm = gDbildschirm;
        this.befehle = befehle;
        this.pixelProCm = pixelProCm;
        this.breiteCm = breiteCm;
        this.höheCm = höheCm;
        this.querformat = querformat;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return imgFlavor;
    }

    @Override
    public boolean isDataFlavorSupported(final DataFlavor flavor) {
        return flavor.equals(DataFlavor.imageFlavor);
    }

    @Override
    public Object getTransferData(final DataFlavor flavor) {
        if (flavor.equals(DataFlavor.imageFlavor)) {

            GrafikDaten gD = new GrafikDaten(pixelProCm, gDbildschirm);
            // Centimetres times resolution, rounded; e.g. 10 cm at 40 pixels per cm gives 400
            // pixels.
            gD.gBreite = (int) Math.round(breiteCm * pixelProCm);  // Pixel
            gD.gHöhe = (int) Math.round(höheCm * pixelProCm);      // Pixel

            BufferedImage bitmap;
            if (querformat) {
                bitmap = new BufferedImage(gD.gHöhe, gD.gBreite, BufferedImage.TYPE_INT_RGB);
                gD.g = bitmap.createGraphics();
                // um 90 Grad drehen
                gD.g.transform(new AffineTransform(0, 1, -1, 0, gD.gHöhe, 0));
            } else {
                bitmap = new BufferedImage(gD.gBreite, gD.gHöhe, BufferedImage.TYPE_INT_RGB);
                gD.g = bitmap.createGraphics();
            }
            gD.gHintergrund = gDbildschirm.gHintergrund;
            gD.init();
            if (befehle != null) {
                // Commands run in list order; an AusführungBeenden from any of them skips the
                // rest, and the bitmap keeps what was drawn so far.
                try {
                    for (Iterator<Befehl> e = befehle.iterator(); e.hasNext();) {
                        e.next().ausführenCatchNaN(gD);
                    }
                } catch (AusführungBeenden beenden) { /* einfach beenden */ }
            }
            gD.teilbereichKopieren();
            return bitmap;
        }
        return null;
    }

    @Override
    public void lostOwnership(final Clipboard clip, final Transferable transfer) {
    }

    @Override
    public int print(final Graphics g, final PageFormat pf, final int pageIndex) {
        // Every page index is reported as absent, so a print job gets nothing from this object.
        return Printable.NO_SUCH_PAGE;
    }
}
