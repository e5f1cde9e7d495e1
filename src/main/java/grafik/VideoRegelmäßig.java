/*
 * Serves frames from a video whose timestamps were all usable, by seeking to the stored timestamp
 * of the wanted frame.
 */
package grafik;

import java.awt.Image;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FrameGrabber;

public class VideoRegelmäßig extends Video {

    private final long[] timestamp;

    protected VideoRegelmäßig(FFmpegFrameGrabber g, long[] timestamp) {
        super(g);
        System.out.println("regelmäßig");
        this.timestamp = timestamp;
    }

    @Override
    public Image getImage0(final int n) {
        try {
            // n is zero-based and indexes the timestamps read by openVideo; grabber errors give
            // null.
            g.setTimestamp(timestamp[n]);
            return frameconverter.convert(g.grabImage());
        } catch (final FrameGrabber.Exception ex) {
            return null;
        }
    }

    @Override
    public String getFehlerText() {
        return "Das Bild konnte nicht aus Video extrahiert werden.";
    }
}
