package grafik;

import befehle.Befehl;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayList;

public class GrafikDrucken implements Printable
{
	public GrafikDrucken(GrafikDaten gD, ArrayList<Befehl> befehle, double pixelProCm, boolean querformat) {}

	@Override
	public int print(Graphics g, PageFormat pf, int pageIndex)
	{
		return NO_SUCH_PAGE;
	}
}
