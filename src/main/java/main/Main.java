package main;

import grafik.GespeicherteDatei;
import grafik.Video;

import java.awt.Image;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Pattern;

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

	public GespeicherteDatei makroLaden(String pfad, boolean imDokument, URL quelltextUrl, boolean videoanalyse) { return null; }

	public ArrayList<GespeicherteDatei> getGespeicherteDateien() { return new ArrayList<>(); }

	public GespeicherteDatei dateiLaden(String dateiname, boolean imDokument, URL quelltextUrl) { return null; }

	public Image bildLaden(String name, boolean imDokument, URL quelltextUrl) { return null; }

	public Image bildLaden0(String name, boolean imDokument, URL quelltextUrl) { return null; }

	public void setDateinamenReaktionszeiten(ArrayList<String> dateinamen) {}

	public void setGrafikSpeichernName(String name, double faktor) {}

	public void setFont(String family, int size) {}

	public Video videoLaden(String name, boolean imDokument, URL quelltextUrl) { return null; }

	void notebookEinfügen() {}

	void videoanalyseEinfügen() {}
}
