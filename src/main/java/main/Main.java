package main;

import grafik.GespeicherteDatei;
import grafik.Video;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class Main extends JFrame
{
	public static final Pattern ZefuZip = Pattern.compile("file:.*\\.zefuzip#.+", Pattern.CASE_INSENSITIVE);

	public JMenu menuDokument;
	public JMenuItem mDokumentNotebook;
	public String[] monoFonts;
	final JMenu menuReaktionszeit = new JMenu("Reaktionszeit messen");

	public static void main(String[] args) {}

	public void dokumentGeändert() {}

	public void dokumentLaden(String adresse, boolean imDokument, URL quelltextUrl, boolean editierbar) {}

	public void aufgabeLaden(String adresse, boolean imDokument, URL quelltextUrl) {}

	public GespeicherteDatei makroLaden(String pfad, boolean imDokument, URL quelltextUrl, boolean videoanalyse)
	{
		String datei = new File(pfad).getName().indexOf('.') >= 0 ? pfad : pfad + (videoanalyse ? ".ZeFu" : ".ZMakro");
		GespeicherteDatei g = gespeicherteDateiLaden(pfad, adresseAuflösen(datei, imDokument, quelltextUrl));
		if (g != null) g.aktiviert = true;
		return g;
	}

	public ArrayList<GespeicherteDatei> getGespeicherteDateien() { return gespeicherteDateien; }

	public GespeicherteDatei dateiLaden(String dateiname, boolean imDokument, URL quelltextUrl)
	{
		return gespeicherteDateiLaden(dateiname, adresseAuflösen(dateiname, imDokument, quelltextUrl));
	}

	public Image bildLaden(String name, boolean imDokument, URL quelltextUrl)
	{
		URL url = adresseAuflösen(name, imDokument, quelltextUrl);
		if (url == null) return null;
		Image bild = bilder.get(url.toString());
		if (bild == null)
		{
			byte[] buffer = Util.urlStreamToBuffer(url);
			try
			{
				if (buffer != null && (bild = ImageIO.read(new ByteArrayInputStream(buffer))) != null)
					bilder.put(url.toString(), bild);
			}
			catch (IOException e)
			{
			}
		}
		return bild;
	}

	public Image bildLaden0(String name, boolean imDokument, URL quelltextUrl) { return bildLaden(name, imDokument, quelltextUrl); }

	public void setDateinamenReaktionszeiten(ArrayList<String> dateinamen)
	{
		if (dateinamen.equals(dateinamenReaktionszeiten)) return;
		dateinamenReaktionszeiten = new ArrayList<>(dateinamen);
		menuReaktionszeit.removeAll();
		for (String name : dateinamen)
		{
			JMenuItem item = new JMenuItem(name);
			item.addActionListener(e -> {
				String dokumentPfad = null;
				try
				{
					if (Util.isFile(dokumentUrl) && !ZefuZip.matcher(dokumentUrl.toString()).matches())
						dokumentPfad = new File(dokumentUrl.toURI()).getParent();
				}
				catch (Exception ex)
				{
				}
				new Reaktionszeit(this, dokumentPfad, name).setVisible(true);
				gespeicherteDateien.removeIf(g -> name.equals(g.name));
				dokumentGeändert();
			});
			menuReaktionszeit.add(item);
		}
		menuReaktionszeit.setEnabled(!dateinamen.isEmpty());
	}

	private final ArrayList<GespeicherteDatei> gespeicherteDateien = new ArrayList<>();
	private final HashMap<String, Image> bilder = new HashMap<>();
	private ArrayList<String> dateinamenReaktionszeiten;
	URL dokumentUrl, aufgabeUrl;

	// die gespeicherte Datei dieser Adresse, sonst neu gelesen; null, wenn sie nicht lesbar ist
	private GespeicherteDatei gespeicherteDateiLaden(String name, URL url)
	{
		if (url == null) return null;
		for (GespeicherteDatei g : gespeicherteDateien)
			if (url.toString().equals(g.url.toString())) return g;
		byte[] buffer = Util.urlStreamToBuffer(url);
		if (buffer == null) return null;
		GespeicherteDatei g = new GespeicherteDatei(name, url, buffer, false);
		gespeicherteDateien.add(g);
		return g;
	}

	// Adresse gegen quelltextUrl, sonst gegen den Ort des Dokuments bzw. der Aufgabe (in einer .ZeFuZip im Archiv)
	private URL adresseAuflösen(String adresse, boolean imDokument, URL quelltextUrl)
	{
		URL basis = quelltextUrl != null ? quelltextUrl : imDokument ? dokumentUrl : aufgabeUrl;
		try
		{
			URI relativ = new URI(null, null, adresse, null);
			if (basis == null) return new File(adresse).getAbsoluteFile().toURI().toURL();
			if (!ZefuZip.matcher(basis.toString()).matches()) return basis.toURI().resolve(relativ).toURL();
			String s = basis.toString();
			URI eintrag = new URI(null, null, basis.toURI().getFragment(), null).resolve(relativ);
			return new URL(s.substring(0, s.indexOf('#') + 1) + eintrag.getRawPath());
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public void setGrafikSpeichernName(String name, double faktor) {}

	public void setFont(String family, int size) {}

	public Video videoLaden(String name, boolean imDokument, URL quelltextUrl) { return null; }

	void notebookEinfügen() {}

	void videoanalyseEinfügen() {}
}
