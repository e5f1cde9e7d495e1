package main;

import grafik.GespeicherteDatei;
import grafik.Video;
import grafik.VideoFehler;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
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
	private final HashMap<String, Video> videos = new HashMap<>();

	public static void main(String[] args) {}

	public void dokumentGeändert() {}

	public void dokumentLaden(String adresse, boolean imDokument, URL quelltextUrl, boolean editierbar) {}

	public void aufgabeLaden(String adresse, boolean imDokument, URL quelltextUrl) {}

	public GespeicherteDatei makroLaden(String pfad, boolean imDokument, URL quelltextUrl, boolean videoanalyse) { return null; }

	public ArrayList<GespeicherteDatei> getGespeicherteDateien() { return new ArrayList<>(); }

	public GespeicherteDatei dateiLaden(String dateiname, boolean imDokument, URL quelltextUrl) { return null; }

	public Image bildLaden(String name, boolean imDokument, URL quelltextUrl) { return null; }

	public Image bildLaden0(String name, boolean imDokument, URL quelltextUrl) { return null; }

	public void setDateinamenReaktionszeiten(ArrayList<String> dateinamen) {}

	public void setGrafikSpeichernName(String name, double faktor) {}

	public void setFont(String family, int size) {}

	public Video videoLaden(String name, boolean imDokument, URL quelltextUrl) {
		URL url = adresseAuflösen(name, imDokument, quelltextUrl);
		String schlüssel = url != null ? url.toString() : name;
		Video video = videos.get(schlüssel);
		if (video == null) {
			// FFmpegFrameGrabber braucht eine Datei: http und Einträge einer .ZeFuZip erst kopieren
			File datei = null;
			if (Util.isFile(url) && !ZefuZip.matcher(url.toString()).matches())
				try {
					datei = new File(url.toURI());
				}
				catch (URISyntaxException|IllegalArgumentException e) {}
			else if (url != null) {
				byte[] buffer = Util.urlStreamToBuffer(url);
				if (buffer != null)
					datei = Util.downloadToTmpFile(new ByteArrayInputStream(buffer), "." + Util.getExtension(name));
			}
			videos.put(schlüssel, video = datei != null ? Video.openVideo(datei) : new VideoFehler());
		}
		return video;
	}

	void notebookEinfügen() {}

	void videoanalyseEinfügen() {
		File ordner = null;
		if (Util.isFile(dokumentUrl) && !ZefuZip.matcher(dokumentUrl.toString()).matches())
			try {
				ordner = new File(dokumentUrl.toURI()).getParentFile();
			}
			catch (URISyntaxException|IllegalArgumentException e) {}
		JFileChooser chooser = new JFileChooser(ordner);
		chooser.setFileFilter(new VideoFileFilter());
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		File datei = chooser.getSelectedFile();
		String name = ordner != null ? ordner.toPath().relativize(datei.toPath()).toString() : datei.getPath();
		editorDokument.append("\nVideoanalyse \"" + name.replace(File.separatorChar, '/') + "\"\n"
				+ "Maßstab=1\nRotanteil=0\nGrünanteil=0\nBlauanteil=0\nspiegeln=0\n"
				+ "WinkelGrob=0\nWinkelFein=0\nLnLänge=0\nEinheit=3\n"
				+ "Punkte 0 (0,1; 0,5) (0,9; 0,5) (0,1; 0,1)\n"
				+ "Ende\n");
	}

	// vorläufig, bis das Hauptfenster (i34) kommt
	URL dokumentUrl;
	editor.Editor editorDokument;
	URL adresseAuflösen(String adresse, boolean imDokument, URL quelltextUrl) {
		try {
			return new URL(quelltextUrl != null ? quelltextUrl : dokumentUrl, adresse);
		}
		catch (java.net.MalformedURLException e) {
			return null;
		}
	}
}
