/*
 * Base for video sources that hand out single frames as images. openVideo probes a file by
 * decoding every frame and reading its timestamp: a zero timestamp after the first frame selects
 * VideoUnregelmäßig, otherwise VideoRegelmäßig receives the collected timestamps, and any failure
 * yields VideoFehler. Subclasses decode in getImage0, while getImage turns the one-based frame
 * number into a zero-based one and caches the last result.
 */
package grafik;

import java.awt.Image;
import java.io.File;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Java2DFrameConverter;

public abstract class Video {

    /**
     * Defaults used only by the no-argument constructor, which has no grabber.
     */
    public static final int ANZAHL = 50;
    public static final double DT = 1.0 / 30.0;
    public static final int BREITE = 500;
    public static final int HÖHE = 200;

    public static String[] getSuffixes() {
        return new String[]{"avi", "mp4"};
    }
    
    protected final int breite;
    protected final int hoehe;
    protected final int anzahl;
    protected final double dt;
    protected final FFmpegFrameGrabber g;

    protected final Java2DFrameConverter frameconverter = new Java2DFrameConverter();

    private Image aktuellesBild;
    private int aktuellesBildNummer;

    protected Video() {
        g = null;
        anzahl = Video.ANZAHL; 
        dt = Video.DT;
        breite = Video.BREITE;
        hoehe = Video.HÖHE;
        aktuellesBild = null;
        aktuellesBildNummer = -1;
    }
    
    protected Video(FFmpegFrameGrabber g) {        
        this.g = g;        
        breite = g.getImageWidth();
        hoehe = g.getImageHeight();
        anzahl = g.getLengthInFrames();   
        // Mean seconds per frame: total length in microseconds, scaled to seconds, divided by the
        // frame count.
        final double d = (g.getLengthInTime() / 1000000.0) / anzahl;
        double dt = d;
        // auf eine gaengige Bildrate runden, falls sie auf 1 % genau passt
        for (int n = 10; n <= 100; n+=5) {
            // Tries 10 to 100 frames per second in steps of 5 and takes the first within 1 %; e.g.
            // 10.01 s over 300 frames gives d ≈ 0.033367, within 0.00033 of 1/30, so dt becomes
            // 1/30. Without a match d stays as measured.
            if (Math.abs(d - 1.0 / n) < 0.01 * d) {
                dt = 1.0 / n;
                break;
            }
        }
        this.dt = dt;
        aktuellesBild = null;
        aktuellesBildNummer = -1;
    }

    /**
     * Hier wird das Video geoeffnet und ein Objekt konstruiert, welches das
     * Video oder ein Fehlerdeskriptor ist (! return != null)
     */
    public static Video openVideo(final File file) {
        FFmpegFrameGrabber g = null;
        try {
            g = new FFmpegFrameGrabber(file);
            g.start();
            final long[] timestamp = new long[g.getLengthInFrames()];
            for (int n = 0; n < timestamp.length; n++) {
                g.grabFrame();
                final long t = g.getTimestamp();
                if (n > 0 && t == 0) {
                    return new VideoUnregelmäßig(g);
                }
                timestamp[n] = t;
            }
            return new VideoRegelmäßig(g, timestamp);
        } catch (final Throwable ex) {
            // The grabber is stopped before the error object is returned; failures while stopping
            // are ignored.
            try {
                g.stop();
            } catch (final Exception ex2) {
            }
        }
        return new VideoFehler();
    }

    @Override
    protected void finalize() throws Throwable {
        close();
    }

    public void close() {
        try {
            g.stop();
        } catch (final Exception ex) {
        }
    }

    public int getAnzahl() {
        return anzahl;
    }

    public double getDt() {
        return dt;
    }

    public int getWidth() {
        return breite;
    }

    public int getHeight() {
        return hoehe;
    }

    public Image getImage(final int nummerErstesBildHatNummer1) {
        final int n = nummerErstesBildHatNummer1 - 1;
        // aktuellesBildNummer starts at -1, so the first call always decodes; a repeated number,
        // even one whose result was null, returns the cached image without calling getImage0
        // again.
        if (n != aktuellesBildNummer) {
            aktuellesBildNummer = n;
            aktuellesBild = getImage0(n);
        }
        return aktuellesBild;
    }
    
    public abstract Image getImage0(int nummer);
    
    public abstract String getFehlerText();
}
