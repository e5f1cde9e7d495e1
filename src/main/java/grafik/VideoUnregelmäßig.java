/*
 * Serves frames from a video whose frames after the first reported timestamp 0, by decoding
 * forward from the current frame. Frames passed over are copied into a ring buffer so short steps
 * backwards need no decoding; longer ones restart the stream from frame 0. When null is returned,
 * getFehlerText tells whether decoding failed or the video ended.
 */
package grafik;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;

public class VideoUnregelmäßig extends Video {

    // wir implementieren einen Ringspeicher für die letzten n Bilder
    // Bilder, die davor liegen: restart()
    private static final int SPEICHER = 20; // Bilder
    private static final String TEXTFEHLER = "Das Bild konnte nicht aus Video extrahiert werden.";
    private static final String TEXTENDE = "Ende des Videos.";
    /**
     * Entries run from idxAnfang up to, not including, idxEnde; equal indices mean empty, so at
     * most 19 of the 20 slots hold images, the image k steps behind aktuelleNummer sitting at
     * idxEnde - k.
     */
    private final BufferedImage[] images = new BufferedImage[SPEICHER];
    private int aktuelleNummer;      // Nummer von aktuellerFrame
    private int idxAnfang;
    private int idxEnde;
    private Frame aktuellerFrame;
    /**
     * Set when restarting the grabber failed; nothing resets it, so every later request returns
     * null.
     */
    private boolean fehler;
    private boolean grabFehler;      // der letzte Versuch, ein Bild zu lesen, ist gescheitert
    private String fehlerText;

    public VideoUnregelmäßig(final FFmpegFrameGrabber g) {
        super(g);
        System.out.println("unregelmäßig " + anzahl);
        // Cleared before restart, which may set it; the probe in openVideo has consumed frames, so
        // decoding starts over.
        fehler = false;
        restart();
    }

    private Frame grabFrameMitImage() {
        grabFehler = false;
        try {
            Frame frame;
            // Frames without an image are skipped; the result is null at the end of the stream or,
            // with grabFehler set, on an exception.
            do {
                frame = g.grabFrame();
            } while (frame != null && frame.image == null);
            return frame;
        } catch (final FrameGrabber.Exception ex) {
            grabFehler = true;
            return null;
        }
    }

    private void restart() {
        try {
            g.restart();
            aktuellerFrame = grabFrameMitImage();
            aktuelleNummer = 0;
            idxEnde = 0;
            idxAnfang = 0;
        } catch (final Exception ex) {
            aktuellerFrame = null;
            aktuelleNummer = 0;
            fehler = true;
        }
    }

    private void speichereImage(final BufferedImage img) {
        final int idx = idxEnde;
        idxEnde = (idxEnde + 1) % images.length;
        if (idxEnde == idxAnfang) {
            idxAnfang = (idxAnfang + 1) % images.length;
        }

        // Pixels are copied into a new image so the stored entry does not depend on the object the
        // converter returned.
        images[idx] = new BufferedImage(img.getWidth(), img.getHeight(), img.getType());
        final Graphics graphics = images[idx].getGraphics();
        graphics.drawImage(img, 0, 0, null);
        graphics.dispose();
    }

    @Override
    public Image getImage0(final int n) {
        // gesucht ist die Nummer n = nummerErstesBildHatNummer1 - 1 
        if (fehler) {
            fehlerText = TEXTFEHLER;
            return null;
        }
        if (aktuelleNummer > n) {
            final int anzahlGespeichert = (idxEnde + images.length - idxAnfang) % images.length;
            final int zurück = aktuelleNummer - n;
            // E.g. aktuelleNummer 30 and n 27 give zurück 3, served from images[(idxEnde - 3 + 20)
            // % 20] when at least 3 images are stored.
            if (zurück <= anzahlGespeichert) {
                return images[(idxEnde - zurück + images.length) % images.length];
            } else {
                restart(); // brauchen wir ein früheres Bild
            }
        }
        if (aktuellerFrame == null) {
            fehlerText = fehler || grabFehler ? TEXTFEHLER : TEXTENDE;
            return null;
        }
        if (aktuelleNummer == n) {
            return frameconverter.convert(aktuellerFrame);
        } else { // aktuelleNummer < n
            // Each pass stores the current frame before moving on, so the buffer holds the frames
            // just before the new aktuelleNummer; the loop stops at frame n or at the end of the
            // stream.
            do {
                final BufferedImage img = frameconverter.convert(aktuellerFrame);
                speichereImage(img);
                aktuellerFrame = grabFrameMitImage();
                aktuelleNummer += 1;
            } while (aktuellerFrame != null && n > aktuelleNummer);
            fehlerText = grabFehler ? TEXTFEHLER : TEXTENDE;
            return ((aktuellerFrame != null) ? frameconverter.convert(aktuellerFrame) : null);
        }
    }
    
    @Override
    public String getFehlerText() {
        return fehlerText;
    }

    
}
