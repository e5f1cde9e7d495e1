/*
 * Holds a loaded file's bytes and decoded text and reads them lazily either as table data or as
 * WAV audio. The text is decoded as UTF-8 with an Editor.Utf8 or Editor.Utf8rn prefix stripped.
 * getZeilen splits it once into fields and caches them, and the row and column accessors pick
 * fields from that cache and optionally parse them as numbers. Audio samples are decoded on the
 * first request into one array per channel and cached.
 */
package grafik;

import editor.Editor;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class GespeicherteDatei
{
	public String name;
	public boolean aktiviert;
	public String text;
	public final URL url;
	private final byte[] buffer;
	private ArrayList<ArrayList<String>> zeilen;
	private double[][] wav;

	public GespeicherteDatei(String name, URL url, byte[] buffer, boolean aktiviert)
	{
		this.name = name;
		this.url = url;
		this.buffer = buffer;
		this.aktiviert = aktiviert;
		String s = new String(buffer, StandardCharsets.UTF_8);
		text = s.startsWith(Editor.Utf8) ? s.substring(Editor.Utf8.length()) : s.startsWith(Editor.Utf8rn) ? s.substring(Editor.Utf8rn.length()) : s;
	}

	// Datenzeilen: ohne Leer- und #-Zeilen, Felder getrennt durch Tabulator, Semikolon oder Leerzeichen
	private ArrayList<ArrayList<String>> getZeilen()
	{
		if (zeilen == null)
		{
			zeilen = new ArrayList<>();
			if (text != null)
				for (String zeile : text.split("\r\n|\r|\n"))
				{
					zeile = zeile.trim();
					if (zeile.isEmpty() || zeile.startsWith("#")) continue;
					ArrayList<String> felder = new ArrayList<>();
					int i = 0, n = zeile.length();
					while (i < n)
					{
						char c = zeile.charAt(i);
						int e;
						// A quoted field runs to the matching quote, or to the line end if
						// unclosed, so `"a b";3` gives the fields a b and 3.
						if (c == '"' || c == '\'')
						{
							e = zeile.indexOf(c, i + 1);
							if (e < 0) e = n;
							felder.add(zeile.substring(i + 1, e));
							i = Math.min(e + 1, n);
						}
						else
						{
							for (e = i; e < n && " \t;".indexOf(zeile.charAt(e)) < 0; e++);
							felder.add(zeile.substring(i, e));
							i = e;
						}
						while (i < n && (zeile.charAt(i) == ' ' || zeile.charAt(i) == '\t')) i++;
						if (i < n && zeile.charAt(i) == ';')
							for (i++; i < n && (zeile.charAt(i) == ' ' || zeile.charAt(i) == '\t'); i++);
					}
					zeilen.add(felder);
				}
		}
		return zeilen;
	}

	private static double zahl(String s)
	{
		try
		{
			// A comma counts as the decimal point, so "3,5" gives 3.5; anything unparsable gives
			// NaN.
			return Double.parseDouble(s.replace(',', '.'));
		}
		catch (NumberFormatException e)
		{
			return Double.NaN;
		}
	}

	public String[] datenInSpaltenGetString(int n)
	{
		ArrayList<ArrayList<String>> zeilen = getZeilen();
		boolean vorhanden = false;
		String[] spalte = new String[zeilen.size()];
		for (int k = 0; k < spalte.length; k++)
		{
			ArrayList<String> felder = zeilen.get(k);
			// Short rows yield "" for column n; if no row has that column, or there are no rows,
			// the result is {""}.
			vorhanden |= n < felder.size();
			spalte[k] = n < felder.size() ? felder.get(n) : "";
		}
		return vorhanden ? spalte : new String[] { "" };
	}

	public double[] datenInSpaltenGetZahl(int n)
	{
		String[] spalte = datenInSpaltenGetString(n);
		double[] werte = new double[spalte.length];
		for (int k = 0; k < werte.length; k++)
			werte[k] = zahl(spalte[k]);
		return werte;
	}

	public String[] datenInZeilenGetString(int n)
	{
		ArrayList<ArrayList<String>> zeilen = getZeilen();
		return n < zeilen.size() ? zeilen.get(n).toArray(new String[0]) : new String[] { "" };
	}

	public double[] datenInZeilenGetZahl(int n)
	{
		String[] zeile = datenInZeilenGetString(n);
		double[] werte = new double[zeile.length];
		for (int k = 0; k < werte.length; k++)
			werte[k] = zahl(zeile[k]);
		return werte;
	}

	public double[] datenWavGetZahl(int n)
	{
		if (wav == null)
		{
			// Set before decoding, so a failed decode is cached and every later call returns
			// {NaN}.
			wav = new double[0][];
			try
			{
				AudioInputStream ais = AudioSystem.getAudioInputStream(new ByteArrayInputStream(buffer));
				int kanäle = ais.getFormat().getChannels();
				float rate = ais.getFormat().getSampleRate();
				ais = AudioSystem.getAudioInputStream(new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, rate, 16, kanäle, 2 * kanäle, rate, false), ais);
				byte[] b = ais.readAllBytes();
				// Samples per channel are bytes / (2 * channels); an incomplete trailing frame is
				// dropped.
				double[][] w = new double[kanäle][b.length / (2 * kanäle)];
				for (int i = 0; i < w[0].length; i++)
					for (int k = 0; k < kanäle; k++)
					{
						int j = 2 * (i * kanäle + k);
						// The low byte is masked and the high byte keeps its sign, so bytes 0x00,
						// 0x80 give -32768 and -1.0.
						w[k][i] = (short) ((b[j] & 0xff) | (b[j + 1] << 8)) / 32768.0;
					}
				wav = w;
			}
			catch (Exception e)
			{
			}
		}
		// A clone keeps callers from altering the cache.
		return n < wav.length ? wav[n].clone() : new double[] { Double.NaN };
	}
}
