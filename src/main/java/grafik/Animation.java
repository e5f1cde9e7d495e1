/*
 * Drives one animated value by wall-clock seconds: buttonText records the start and reset button
 * boxes, cursorAufAnimation switches running and reset state on clicks, and animation, called on
 * each redraw, writes the start value plus elapsed time into the term. While läuft is set, zeit
 * holds a start timestamp; otherwise it holds elapsed seconds.
 */
package grafik;

import compiler.Term;

import java.util.Date;

public class Animation
{

public boolean läuft = false; //state
public boolean reset = true;

public double anfang, länge;// in sec
public double zeit = Double.NaN;// solange läuft: Startzeitpunkt in sec, sonst vergangene Zeit; bei reset _nicht_ auf 0 setzen

public final int nr;

public Animation(int nr)
{
	this.nr=nr;
}
	public boolean buttonText(int size, boolean reset, GrafikDaten gD)
	{
		if (reset)
		{
			boxReset = new ButtonBox(gD.gdx+gD.textx, gD.gdy+gD.texty, size,Double.NaN,Double.NaN);
			return this.reset;
		}
		boxStart = new ButtonBox(gD.gdx+gD.textx, gD.gdy+gD.texty, size,Double.NaN,Double.NaN);
		return läuft;
	}

	public void animation(Term wert, double ende, boolean periodisch, GrafikDaten gD)
	{
		anfang = wert.berechnenAlles(gD);
		länge =  Double.isNaN(ende)?Double.NaN:ende-anfang;
		if (läuft)
		{
			// Elapsed seconds, because zeit is the start timestamp while running.
			double t = (new Date().getTime())/1000.0 - zeit;
			if (!Double.isNaN(länge) && t > länge)
				if (periodisch)
				{
					t -= länge;
					// Moving the start forward by one length wraps the time, e.g. length 5 and t
					// 6.2 gives t 1.2.
					zeit += länge;
				}
				else
				{
					// am Ende anhalten, zeit hält danach die vergangene Zeit
					zeit = länge;
					läuft = false;
					t = länge;
				}
			wert.setWert( 0, anfang+t);
		}
		else if (!reset && !Double.isNaN(zeit))
			wert.setWert( 0, anfang + zeit);
		}
	
	public ButtonBox boxStart;
	public ButtonBox boxReset;
	public boolean cursorAufAnimation(int x, int y, boolean klick, GrafikDaten gD)
	{
		if (!Double.isNaN(anfang))
		{
			if (boxStart!=null && boxStart.cursorInBox(x, y))
			{
				if (klick)
				{
					final double t = (new Date().getTime())/1000.0;
					if (läuft){
						läuft = false;
						// Turns the start timestamp into elapsed seconds so a later start resumes
						// from here.
						zeit = t - zeit;
					}
					else
					{
						gD.resetAnimationen(nr);
						if (!reset && !Double.isNaN(zeit))
							zeit = t - zeit;
						else
							zeit = t;
						läuft = true;
						reset = false;
						// If the stored time is at or within 0.01 s of the end, start over from
						// the beginning.
						if (!Double.isNaN(länge) && t-zeit >= länge - 0.01)
							zeit = t;						
					}
				}
			return true;
			}
			if (boxReset!=null && boxReset.cursorInBox(x, y))
			{
				if (klick)
				{
					if (reset){
						// Leaving reset only makes sense when a nonzero elapsed time exists to
						// return to.
						if (!Double.isNaN(zeit) && zeit != 0)
							reset = false;			
					}
					else{
						reset = true;
						if (läuft){
							läuft = false;
							zeit = (new Date().getTime())/1000.0 - zeit;
						}
					}
				}
				return true;
			}
		}
		return false;
	}

	public void reset() {
		reset = true;
		if (läuft){
			läuft = false;
			zeit = (new Date().getTime())/1000.0 - zeit;
		}
	}
}
