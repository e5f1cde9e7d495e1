package grafik;

import compiler.QuelltextUndObjekte;
import compiler.Term;

public class BeweglicherPunkt
{
	public final String name;
	public final int index;
	public final double schieberVon;
	public final QuelltextUndObjekte qo;
	public final int indexAnfang, indexEnde;
	public double x, y, px, py;

	public BeweglicherPunkt(GrafikDaten gD, double x, double y, String name, int index, double step, Term schiebPunkt, double schieberVon, double schieberBis, QuelltextUndObjekte qo, int indexAnfang, int indexEnde)
	{
		this.x = x;
		this.y = y;
		this.name = name;
		this.index = index;
		this.schieberVon = schieberVon;
		this.qo = qo;
		this.indexAnfang = indexAnfang;
		this.indexEnde = indexEnde;
	}

	void umgebungSpeichern(GrafikDaten gD) {}

	void setNeuePosition(GrafikDaten gD, double px, double py) {}

	public double schieberWert() { return schieberVon; }

	public void schieberSetWert(GrafikDaten gD, double wert) {}
}
