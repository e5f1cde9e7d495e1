package grafik;

/**
 * Das Kästchen eines Buttons, das Text.TextButton mit der Grundlinie bei (px, py) und der Seitenlänge size zeichnet.
 */
public class ButtonBox
{
	final double px, py;
	final int size;
	public final double set, reset;

	public ButtonBox(double px, double py, int size, double set, double reset)
	{
		this.px = px;
		this.py = py;
		this.size = size;
		this.set = set;
		this.reset = reset;
	}

	public boolean cursorInBox(int x, int y)
	{
		return x >= px && x <= px + size + 3 && y >= py - size && y <= py;
	}
}
