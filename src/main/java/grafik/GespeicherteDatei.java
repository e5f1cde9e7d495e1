package grafik;

import editor.Editor;

import java.net.URL;
import java.nio.charset.StandardCharsets;

public class GespeicherteDatei
{
	public String name;
	public boolean aktiviert;
	public String text;

	public GespeicherteDatei(String name, URL url, byte[] buffer, boolean aktiviert)
	{
		this.name = name;
		this.aktiviert = aktiviert;
		String s = new String(buffer, StandardCharsets.UTF_8);
		text = s.startsWith(Editor.Utf8) ? s.substring(Editor.Utf8.length()) : s.startsWith(Editor.Utf8rn) ? s.substring(Editor.Utf8rn.length()) : s;
	}

	public double[] datenInSpaltenGetZahl(int n) { return new double[] { Double.NaN }; }
	public String[] datenInSpaltenGetString(int n) { return new String[] { "" }; }
	public double[] datenInZeilenGetZahl(int n) { return new double[] { Double.NaN }; }
	public String[] datenInZeilenGetString(int n) { return new String[] { "" }; }
	public double[] datenWavGetZahl(int n) { return new double[] { Double.NaN }; }
}
