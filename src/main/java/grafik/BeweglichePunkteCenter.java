package grafik;

import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;

public interface BeweglichePunkteCenter
{
	void zeichne(GrafikDaten gD, final AffineTransform ATorig, final int altNr, boolean b, String string, double d, boolean c);
	boolean mausDragged(int x, int y);
	boolean mausMoved(int x, int y);
	boolean mausPressed(int x, int y, boolean b1, boolean b2);
	boolean mausReleased(GrafikDaten gD, int x);
	boolean keyTyped(GrafikDaten gD, KeyEvent e, int keyCode, int t);
	String getPunkte();
	String getVorspannNachGetPunkte();
}
