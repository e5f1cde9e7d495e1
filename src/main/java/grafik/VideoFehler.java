/*
 * Video subclass for a failed load: every frame request returns null, and the error text is fixed.
 */
package grafik;

import java.awt.Image;

public class VideoFehler extends Video {
    
    @Override
    public Image getImage0(final int nummer) {
        return null;
    }

    @Override
    public String getFehlerText() {
        return "Das Video konnte nicht geladen werden.";
    }
}
