/*
 * Declares a contract for objects that are drawn with a base transform and colour number, react to
 * mouse and key input through boolean-returning handlers, and report their points as text.
 */
package grafik;

import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;

public interface BeweglichePunkteCenter
{
	void zeichne(GrafikDaten gD, final AffineTransform ATorig, final int farbNummer, boolean zeichnemaßstab, String einheit, double länge, boolean c);
	boolean mausDragged(int x, int y);
	boolean mausMoved(int x, int y);
	boolean mausPressed(int x, int y, boolean shiftPressed, boolean rechteMaus);
	boolean mausReleased(GrafikDaten gD, int button);
	boolean keyTyped(GrafikDaten gD, KeyEvent e, int x, int y);
	String getPunkte();
	String getVorspannNachGetPunkte();
}
