/*
 * Application window with two editors, task above and document below, next to the graphics view,
 * plus menus for files, document actions and view. Every change notice restarts a 50 ms one-shot
 * timer; when it fires, both editors are compiled into a new command list that goes to the
 * graphics view. Addresses of documents, tasks, macros, images and videos are resolved by
 * adresseAuflösen relative to the caller's source, the document or the task, including entries
 * inside .ZeFuZip archives. Loaded files, images and videos are cached by resolved address.
 */
package main;

import befehle.Befehl;

import compiler.QuelltextUndObjekte;

import editor.Editor;
import editor.Schriftart;

import grafik.GespeicherteDatei;
import grafik.Grafik;
import grafik.Video;
import grafik.VideoFehler;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.filechooser.FileFilter;

public class Main extends JFrame
{
	/**
	 * Matches a file URL of an archive with an entry after '#', ignoring case, e.g.
	 * "file:/x/a.ZeFuZip#b.ZeFu".
	 */
	public static final Pattern ZefuZip = Pattern.compile("file:.*\\.zefuzip#.+", Pattern.CASE_INSENSITIVE);

	public JMenu menuDokument;
	public JMenuItem mDokumentNotebook;
	public String[] monoFonts;
	final JMenu menuReaktionszeit = new JMenu("Reaktionszeit messen");
	/**
	 * Keyed by resolved address, or by the raw name if it cannot be resolved; entries are only
	 * ever added here.
	 */
	private final HashMap<String, Video> videos = new HashMap<>();

	private final Editor editorAufgabe, editorDokument;
	private final Grafik grafik;
	private final JSplitPane splitEditoren, splitGrafik;
	// fasst die vielen Meldungen einer Änderung zu einem Übersetzen zusammen
	private final Timer übersetzenTimer;
	// Ort des Dokuments und der Aufgabe (null: ohne Titel)
	URL dokumentUrl, aufgabeUrl;
	// was "Format" zum Speichern der Grafik festlegt (null / -1: nichts)
	private String grafikSpeichernName;
	/**
	 * -1 means no factor has been set.
	 */
	private double grafikSpeichernFaktor = -1;
	private String fontFamily = "Monospaced";
	private int fontSize = 12;

	public static void main(String[] args)
	{
		// The window is built on the Swing thread; an optional first argument is the document
		// path.
		SwingUtilities.invokeLater(() -> new Main(args.length > 0 ? args[0] : null).setVisible(true));
	}

	public Main(String datei)
	{
		super("ZeFu");
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		monoFonts = monoFontsSuchen();
		editorAufgabe = new Editor(this, false);
		editorDokument = new Editor(this, true);
		grafik = new Grafik(this);
		// Not repeating, so a burst of notices within 50 ms leads to a single compile.
		übersetzenTimer = new Timer(50, e -> übersetzen());
		übersetzenTimer.setRepeats(false);
		menüsErzeugen();
		// Ctrl+C on the focused graphic copies it with the current factor.
		grafik.registerKeyboardAction(e -> grafik.kopieren(this, dialogX(), dialogY(), grafikSpeichernFaktor, false),
				KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK), JComponent.WHEN_FOCUSED);

		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		setSize(d.width * 4 / 5, d.height * 4 / 5);
		setLocationRelativeTo(null);
		splitEditoren = new JSplitPane(JSplitPane.VERTICAL_SPLIT, editorAufgabe, editorDokument);
		// The task editor gets a quarter of the height and the editors two fifths of the width.
		splitEditoren.setDividerLocation(getHeight() / 4);
		splitGrafik = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, splitEditoren, grafik);
		splitGrafik.setDividerLocation(getWidth() * 2 / 5);
		getContentPane().add(splitGrafik);

		// A document given on the command line is loaded editable; its own task, if any, then
		// fills the task editor.
		editorAufgabe.setText("");
		if (datei != null)
			dokumentLaden(new File(datei).getAbsoluteFile().toURI().toString(), true, null, true);
		else
			editorDokument.setText("");
	}

	private void menüsErzeugen()
	{
		JMenuBar menuBar = new JMenuBar();
		JMenu menuDatei = new JMenu("Datei");
		menuItem(menuDatei, "Öffnen…", 0, e -> öffnen());
		menuItem(menuDatei, "Speichern", 0, e -> speichern());
		menuDatei.addSeparator();
		menuItem(menuDatei, "Grafik speichern…", 0, e -> grafik.speichern(this, dialogX(), dialogY(), dokumentOrdner(),
				grafikSpeichernName, grafikSpeichernFaktor, ctrl(e)));
		menuItem(menuDatei, "Grafik kopieren", 0, e -> grafik.kopieren(this, dialogX(), dialogY(), grafikSpeichernFaktor, ctrl(e)));
		menuItem(menuDatei, "Drucken…", 0, e -> grafik.drucken(this, dialogX(), dialogY()));
		menuDatei.addSeparator();
		menuDatei.add(menuReaktionszeit);
		menuBar.add(menuDatei);

		menuDokument = new JMenu("Dokument");
		menuItem(menuDokument, "Verborgenes anzeigen", 0, e -> {
			// Whether the task was embedded beforehand decides if the task editor is cleared once
			// the document editor shows that text itself.
			boolean aufgabeImDokument = editorDokument.getAufgabeImDokument() != null;
			editorDokument.komplettenTextAnzeigen();
			aufgabeAusDokument(aufgabeImDokument);
			sichtbar(editorDokument, true); });
		menuItem(menuDokument, "Verbergen", 0, e -> {
			// The result of dokumentVerbergen decides whether the document editor stays visible.
			sichtbar(editorDokument, editorDokument.dokumentVerbergen());
			aufgabeAusDokument(false); });
		menuItem(menuDokument, "Alles verbergen", 0, e -> {
			boolean aufgabeImDokument = editorDokument.getAufgabeImDokument() != null;
			editorDokument.allesVerbergen();
			aufgabeAusDokument(aufgabeImDokument);
			sichtbar(editorDokument, false); });
		menuDokument.addSeparator();
		mDokumentNotebook = menuItem(menuDokument, "Notebook", 0, e -> notebookEinfügen());
		menuItem(menuDokument, "Videoanalyse einfügen…", 0, e -> videoanalyseEinfügen());
		menuBar.add(menuDokument);

		JMenu menuAnsicht = new JMenu("Ansicht");
		StayOpenCheckBoxMenuItem mSchwarzWeiß = new StayOpenCheckBoxMenuItem("schwarz-weiß", false);
		mSchwarzWeiß.addActionListener(e -> grafik.setSchwarzWeiß(mSchwarzWeiß.isSelected()));
		menuAnsicht.add(mSchwarzWeiß);
		StayOpenCheckBoxMenuItem mZeFu = new StayOpenCheckBoxMenuItem("ZeFu", true);
		mZeFu.addActionListener(e -> grafik.setZeFu(mZeFu.isSelected()));
		menuAnsicht.add(mZeFu);
		menuAnsicht.addSeparator();
		menuItem(menuAnsicht, "Schrift…", 0, e -> new Schriftart(this, fontFamily, fontSize, this).setVisible(true));
		// Ctrl+Plus and Ctrl+Minus step the size through Schriftart for both editors and the
		// graphic.
		menuItem(menuAnsicht, "Schrift größer", KeyEvent.VK_PLUS, e -> setFont(fontFamily, Schriftart.größer(fontSize)));
		menuItem(menuAnsicht, "Schrift kleiner", KeyEvent.VK_MINUS, e -> setFont(fontFamily, Schriftart.kleiner(fontSize)));
		menuBar.add(menuAnsicht);
		setJMenuBar(menuBar);
	}

	private static JMenuItem menuItem(JMenu menu, String text, int ctrlTaste, ActionListener aktion)
	{
		JMenuItem item = new JMenuItem(text);
		// A key of 0 means no shortcut.
		if (ctrlTaste != 0) item.setAccelerator(KeyStroke.getKeyStroke(ctrlTaste, InputEvent.CTRL_DOWN_MASK));
		item.addActionListener(aktion);
		menu.add(item);
		return item;
	}

	private static boolean ctrl(ActionEvent e)
	{
		// Ctrl held while choosing the item is passed on to saving and copying as a flag.
		return (e.getModifiers() & ActionEvent.CTRL_MASK) != 0;
	}

	// Bildschirmposition für Dialoge
	private int dialogX() { return getX() + getWidth() / 3; }
	private int dialogY() { return getY() + getHeight() / 3; }

	// die Familien fester Zeichenbreite, "Monospaced" zuerst
	private static String[] monoFontsSuchen()
	{
		ArrayList<String> fonts = new ArrayList<>();
		fonts.add("Monospaced");
		Canvas c = new Canvas();
		for (String family : GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames())
		{
			Font f = new Font(family, Font.PLAIN, 12);
			FontMetrics fm = c.getFontMetrics(f);
			// A family counts if it can show "iW.m" and narrow and wide letters have equal width
			// at 12 pt; "Monospaced" is skipped because it is already first.
			if (!family.equals("Monospaced") && f.canDisplayUpTo("iW.m") < 0
					&& fm.charWidth('i') == fm.charWidth('W') && fm.charWidth('.') == fm.charWidth('m'))
				fonts.add(family);
		}
		return fonts.toArray(new String[0]);
	}

	// Editor zeigen oder verbergen; ohne sichtbaren Editor bleibt nur die Grafik
	private void sichtbar(Editor editor, boolean sichtbar)
	{
		// beim Wiederzeigen die Teilung wie beim Start
		if (sichtbar && !editor.isVisible() && splitEditoren.getHeight() > 0)
			splitEditoren.setDividerLocation(splitEditoren.getHeight() / 4);
		editor.setVisible(sichtbar);
		// The left side disappears when neither editor is visible, leaving the whole width to the
		// graphic.
		boolean links = editorAufgabe.isVisible() || editorDokument.isVisible();
		if (links && !splitEditoren.isVisible() && splitGrafik.getWidth() > 0)
			splitGrafik.setDividerLocation(splitGrafik.getWidth() * 2 / 5);
		splitEditoren.setVisible(links);
		splitGrafik.revalidate();
	}

	/** Wird bei jeder Änderung gemeldet (auch mehrfach und beim Zeichnen): das Übersetzen folgt gesammelt im Swing-Thread. */
	public void dokumentGeändert()
	{
		// Restarting pushes the compile back until 50 ms pass without a change.
		übersetzenTimer.restart();
	}

	private void übersetzen()
	{
		if (grafik == null) return;
		QuelltextUndObjekte qo = new QuelltextUndObjekte(editorAufgabe, editorDokument, this);
		// Both editors are scanned fresh into a new command list each time.
		ArrayList<Befehl> befehle = Befehl.scan(qo);
		grafik.setBefehle(befehle, qo);
	}

	/**
	 * Löst eine Adresse auf: eine URL (http:, file:, …) gilt, wie sie ist, ein absoluter Pfad als Datei;
	 * sonst relativ zu quelltextUrl, wenn gegeben, sonst zum Ort des Dokuments (imDokument) bzw. der Aufgabe,
	 * in einer .ZeFuZip im selben Archiv; ohne Ort relativ zum Arbeitsverzeichnis. Eine ungültige Adresse gibt null.
	 */
	private URL adresseAuflösen(String adresse, boolean imDokument, URL quelltextUrl)
	{
		// The calling source's address takes precedence over the document or task location.
		URL basis = quelltextUrl != null ? quelltextUrl : imDokument ? dokumentUrl : aufgabeUrl;
		try
		{
			// A scheme needs at least two characters, so a drive path such as "C:\a.png" does not
			// match and is treated as a file.
			if (adresse.matches("[a-zA-Z][a-zA-Z0-9+.-]+:.*")) return new URL(adresse);
			File datei = new File(adresse);
			if (basis == null || datei.isAbsolute()) return datei.getAbsoluteFile().toURI().toURL();
			// A URI made from the path alone escapes characters such as spaces in the address.
			URI uri = basis.toURI(), relativ = new URI(null, null, adresse, null);
			// In an archive, the entry path after '#' is resolved as "/" + entry and the slash
			// then dropped, e.g. "#dir/a.ZeFu" with "b.png" gives "#dir/b.png" in the same
			// archive.
			if (ZefuZip.matcher(basis.toString()).matches())
				return new URI(uri.getScheme(), uri.getSchemeSpecificPart(),
						new URI(null, null, "/" + uri.getFragment(), null).resolve(relativ).getPath().substring(1)).toURL();
			return uri.resolve(relativ).toURL();
		}
		catch (MalformedURLException|URISyntaxException|IllegalArgumentException e)
		{
			// A malformed address gives null, which callers treat as not loadable.
			return null;
		}
	}

	private String laden(URL url, String adresse)
	{
		// A null URL or a failed read shows a message and returns null.
		String text = url != null ? Util.urlStreamToString(url) : null;
		if (text == null)
			JOptionPane.showMessageDialog(this, adresse + " kann nicht geladen werden.", "ZeFu", JOptionPane.INFORMATION_MESSAGE);
		return text;
	}

	private void titelSetzen()
	{
		setTitle(dokumentUrl != null ? "ZeFu - " + Util.urlToString(dokumentUrl) : "ZeFu");
	}

	public void dokumentLaden(String adresse, boolean imDokument, URL quelltextUrl, boolean editierbar)
	{
		URL url = adresseAuflösen(adresse, imDokument, quelltextUrl);
		String text = laden(url, adresse);
		// On failure the current document and its address stay as they were.
		if (text == null) return;
		dokumentUrl = url;
		sichtbar(editorDokument, editorDokument.setText(text));
		editorDokument.setEditable(editierbar);
		// false: the task editor changes only if the new document contains a task.
		aufgabeAusDokument(false);
		titelSetzen();
	}

	/**
	 * Zeigt im Aufgabe-Editor die Aufgabe im Dokument; leert ihn, wenn der Dokument-Editor
	 * die Aufgabe übernommen hat (geleert), damit sie nur einmal übersetzt wird.
	 */
	private void aufgabeAusDokument(boolean geleert)
	{
		if (editorDokument.getAufgabeImDokument() != null)
		{
			// The embedded task resolves its addresses relative to the document.
			aufgabeUrl = dokumentUrl;
			sichtbar(editorAufgabe, editorAufgabe.setText(editorDokument.getAufgabeImDokument()));
		}
		else if (geleert)
			sichtbar(editorAufgabe, editorAufgabe.setText(""));
	}

	public void aufgabeLaden(String adresse, boolean imDokument, URL quelltextUrl)
	{
		URL url = adresseAuflösen(adresse, imDokument, quelltextUrl);
		String text = laden(url, adresse);
		if (text == null) return;
		aufgabeUrl = url;
		sichtbar(editorAufgabe, editorAufgabe.setText(text));
	}

	private File dokumentDatei()
	{
		// Only a plain file, not an archive entry, can be written back or used as the folder.
		if (Util.isFile(dokumentUrl) && !ZefuZip.matcher(dokumentUrl.toString()).matches())
			try
			{
				return new File(dokumentUrl.toURI());
			}
			catch (URISyntaxException|IllegalArgumentException e) {}
		return null;
	}

	private String dokumentOrdner()
	{
		File datei = dokumentDatei();
		// Without such a file, the working directory is used.
		return datei != null ? datei.getParent() : System.getProperty("user.dir");
	}

	private void öffnen()
	{
		JFileChooser chooser = new JFileChooser(dokumentOrdner());
		chooser.addChoosableFileFilter(new ZMakroFileFilter(true));
		chooser.setFileFilter(new ZefuFileFilter(true));
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return;
		File datei = chooser.getSelectedFile().getAbsoluteFile();
		String adresse = datei.toURI().toString();
		// For an archive the user picks an entry; the address becomes the archive's file URL with
		// the entry as fragment, which ZefuZip matches.
		if (datei.getName().toLowerCase().endsWith(".zefuzip"))
		{
			ArrayList<String> einträge = new ArrayList<>();
			try (ZipFile zip = new ZipFile(datei))
			{
				for (ZipEntry e : Collections.list(zip.entries()))
					if (!e.isDirectory()) einträge.add(e.getName());
			}
			catch (IOException e) {}
			// An unreadable or empty archive is reported through laden(null, …).
			if (einträge.isEmpty()) { laden(null, datei.getName()); return; }
			Object eintrag = JOptionPane.showInputDialog(this, "Datei im Archiv:", "ZeFu", JOptionPane.QUESTION_MESSAGE, null,
					einträge.toArray(), einträge.get(0));
			if (eintrag == null) return;
			try
			{
				adresse = new URI("file", datei.toURI().getSchemeSpecificPart(), (String) eintrag).toString();
			}
			catch (URISyntaxException e) { return; }
		}
		dokumentLaden(adresse, true, null, true);
	}

	private void speichern()
	{
		File datei = dokumentDatei();
		// A new document, a web address or an archive entry needs a file chosen first.
		if (datei == null)
		{
			JFileChooser chooser = new JFileChooser(dokumentOrdner());
			chooser.addChoosableFileFilter(new ZMakroFileFilter(false));
			chooser.setFileFilter(new ZefuFileFilter(false));
			// Loops so that "No" to overwriting asks for another name; cancelling either dialog
			// ends without saving.
			for (;;)
			{
				if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) return;
				FileFilter filter = chooser.getFileFilter();
				// The extension added follows the filter selected in the dialog.
				datei = filter instanceof ZMakroFileFilter ? ZMakroFileFilter.endungErgänzen(chooser.getSelectedFile())
						: ZefuFileFilter.endungErgänzen(chooser.getSelectedFile());
				if (!datei.exists()) break;
				int antw = ConfirmDialog.show(dialogX(), dialogY(), datei.getName() + " überschreiben?");
				if (antw == JOptionPane.YES_OPTION) break;
				if (antw != JOptionPane.NO_OPTION) return;
			}
		}
		try (FileOutputStream fos = new FileOutputStream(datei))
		{
			// Editor.Utf8, encoded as UTF-8, is written before the editor's bytes.
			fos.write(Editor.Utf8.getBytes(StandardCharsets.UTF_8));
			fos.write(editorDokument.getBytes());
			// The address and title change only after both writes succeed.
			dokumentUrl = datei.toURI().toURL();
			titelSetzen();
		}
		catch (IOException e)
		{
			JOptionPane.showMessageDialog(this, datei.getName() + " kann nicht geschrieben werden.");
		}
	}

	public GespeicherteDatei makroLaden(String pfad, boolean imDokument, URL quelltextUrl, boolean videoanalyse)
	{
		// A file name without a dot gets ".ZeFu" for video analysis, otherwise ".ZMakro", e.g.
		// "kreis" becomes "kreis.ZMakro"; the cache entry keeps the given path as its name.
		String datei = new File(pfad).getName().indexOf('.') >= 0 ? pfad : pfad + (videoanalyse ? ".ZeFu" : ".ZMakro");
		GespeicherteDatei g = gespeicherteDateiLaden(pfad, adresseAuflösen(datei, imDokument, quelltextUrl));
		// Each request as a macro marks the file as activated.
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
		// Cached by URL string; a failed load is not cached and is retried on the next call.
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

	public void setDateinamenReaktionszeiten(ArrayList<String> dateinamen)
	{
		// An equal list leaves the menu as it is instead of rebuilding it.
		if (dateinamen.equals(dateinamenReaktionszeiten)) return;
		dateinamenReaktionszeiten = new ArrayList<>(dateinamen);
		menuReaktionszeit.removeAll();
		for (String name : dateinamen)
		{
			JMenuItem item = new JMenuItem(name);
			// After measuring, the cached file of that name is dropped and a compile is triggered,
			// so the new data is read.
			item.addActionListener(e -> {
				new Reaktionszeit(this, dokumentOrdner(), name).setVisible(true);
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

	// die gespeicherte Datei dieser Adresse, sonst neu gelesen; null, wenn sie nicht lesbar ist
	private GespeicherteDatei gespeicherteDateiLaden(String name, URL url)
	{
		if (url == null) return null;
		// Searched by the URL's string form; the first match is returned.
		for (GespeicherteDatei g : gespeicherteDateien)
			if (url.toString().equals(g.url.toString())) return g;
		byte[] buffer = Util.urlStreamToBuffer(url);
		if (buffer == null) return null;
		GespeicherteDatei g = new GespeicherteDatei(name, url, buffer, false);
		gespeicherteDateien.add(g);
		return g;
	}

	/** Meldung aus Grafik.paintComponent: kein Neuzeichnen von hier. */
	public void setGrafikSpeichernName(String name, double faktor)
	{
		// Only stored here; the next save or copy uses them.
		grafikSpeichernName = name;
		grafikSpeichernFaktor = faktor;
	}

	public void setFont(String family, int size)
	{
		fontFamily = family;
		fontSize = size;
		editorAufgabe.setFont(family, size);
		editorDokument.setFont(family, size);
		grafik.setFont(family, size);
	}

	public Video videoLaden(String name, boolean imDokument, URL quelltextUrl)
	{
		URL url = adresseAuflösen(name, imDokument, quelltextUrl);
		// An unresolvable name is cached under the name itself and ends up as a VideoFehler,
		// because no file is found for it.
		String schlüssel = url != null ? url.toString() : name;
		Video video = videos.get(schlüssel);
		if (video == null)
		{
			// FFmpegFrameGrabber braucht eine Datei: http und Einträge einer .ZeFuZip erst kopieren
			File datei = null;
			// A plain local file is opened directly; web addresses and archive entries are copied
			// to a temporary file with the name's extension.
			if (Util.isFile(url) && !ZefuZip.matcher(url.toString()).matches())
				try
				{
					datei = new File(url.toURI());
				}
				catch (URISyntaxException|IllegalArgumentException e) {}
			else if (url != null)
			{
				byte[] buffer = Util.urlStreamToBuffer(url);
				if (buffer != null)
					datei = Util.downloadToTmpFile(new ByteArrayInputStream(buffer), "." + Util.getExtension(name));
			}
			// A failed open is cached as a VideoFehler, so it is not attempted again.
			videos.put(schlüssel, video = datei != null ? Video.openVideo(datei) : new VideoFehler());
		}
		return video;
	}

	void notebookEinfügen()
	{
		// die Zeile "notebook" vor den sichtbaren Text, hinter einen Aufgabenteil vor "Aufgabe im Dokument"
		String aufgabe = editorDokument.getAufgabeImDokument();
		// "notebook" goes first in the visible text, after an embedded task and its "Aufgabe im
		// Dokument" line.
		editorDokument.setText((aufgabe != null ? aufgabe + "Aufgabe im Dokument\n" : "") + "notebook\n" + editorDokument.getText());
	}

	void videoanalyseEinfügen()
	{
		JFileChooser chooser = new JFileChooser(dokumentOrdner());
		chooser.setFileFilter(new VideoFileFilter());
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return;
		File datei = chooser.getSelectedFile().getAbsoluteFile();
		// der Name relativ zum Dokument; ohne Datei des Dokuments oder auf einem anderen Laufwerk der ganze Pfad
		File dokument = dokumentDatei();
		String name;
		try
		{
			// relativize throws when the paths have different roots, e.g. another drive, and then
			// the full path is used.
			name = dokument != null ? dokument.getParentFile().toPath().relativize(datei.toPath()).toString() : datei.getPath();
		}
		catch (IllegalArgumentException e) { name = datei.getPath(); }
		// Separators become '/' so the name resolves as a URI path; the block holds default
		// settings, three starting points and "Ende".
		editorDokument.append("\nVideoanalyse \"" + name.replace(File.separatorChar, '/') + "\"\n"
				+ "Maßstab=1\nRotanteil=0\nGrünanteil=0\nBlauanteil=0\nspiegeln=0\n"
				+ "WinkelGrob=0\nWinkelFein=0\nLnLänge=0\nEinheit=3\n"
				+ "Punkte 0 (0,1; 0,5) (0,9; 0,5) (0,1; 0,1)\n"
				+ "Ende\n");
	}
}
