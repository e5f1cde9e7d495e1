/*
 * Holds a selection button's current value x and the screen boxes of its options; each box call
 * stores one option's area with its set and reset values and reports whether that option matches
 * the current value.
 */
package grafik;

import compiler.QuelltextUndObjekte;

import java.util.ArrayList;

public class AuswahlButton
{
	public final String name;
	public final int index;
	final double x0;
	final ArrayList<ButtonBox> boxes = new ArrayList<ButtonBox>();
	final public QuelltextUndObjekte qo;
	final public int indexAnfang, indexEnde;
	double x;

	AuswahlButton(GrafikDaten gD, double x, String name, int index, QuelltextUndObjekte qo, int indexAnfang, int indexEnde)
	{
		x0=x;
		this.x=x;
		this.name=name;
		this.index=index;
		this.qo=qo;
		this.indexAnfang=indexAnfang;
		this.indexEnde=indexEnde;
	}
	boolean box(double px, double py, int size, double set, double reset)
	{
		boxes.add(new ButtonBox( px, py, size, set, reset));
		return set == x;
	}

	public void set(double x)
	{
		this.x = x;
	}
}
