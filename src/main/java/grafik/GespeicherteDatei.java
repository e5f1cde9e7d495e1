package grafik;

import java.net.URL;

public class GespeicherteDatei
{
	public String name;
	public boolean aktiviert;
	public String text;

	public GespeicherteDatei(String name, URL url, byte[] buffer, boolean aktiviert)
	{
		this.name = name;
		this.aktiviert = aktiviert;
	}

	public double[] datenInSpaltenGetZahl(int n) { return new double[] { Double.NaN }; }
	public String[] datenInSpaltenGetString(int n) { return new String[] { "" }; }
	public double[] datenInZeilenGetZahl(int n) { return new double[] { Double.NaN }; }
	public String[] datenInZeilenGetString(int n) { return new String[] { "" }; }
	public double[] datenWavGetZahl(int n) { return new double[] { Double.NaN }; }
}
