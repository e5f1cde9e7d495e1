/*
 * Displays a graphic inside a scroll pane, built by running a list of Befehl commands against one
 * shared GrafikDaten state, with labels beside it showing the margins in centimetres. The same
 * commands can also be printed, copied to the clipboard, or saved as a PNG file. setBefehle stores
 * the commands and requests a repaint. paintComponent then lays out the panels, allocates the
 * bitmap that gD.g draws into, runs the commands, runs them once more if they changed the page
 * settings, draws the result, and keeps repainting while an animation runs. Mouse and key handlers
 * use the same gD to drag points, press buttons and follow links, and dragged points write their
 * new values back into the source text.
 */
package grafik;

import befehle.Befehl;

import compiler.QuelltextUndObjekte;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.PrinterResolution;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

import main.ConfirmDialog;
import main.Main;
import main.PngFileFilter;

/**
 * The scroll pane's viewport holds umlandPanel, which uses no layout manager; grafikPanel and the
 * three margin labels are positioned by hand inside it.
 */
public class Grafik extends JScrollPane {

	private final static Cursor handCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
	private final static Cursor pfeilCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

	/**
	 * Pixel step of one vertical scroll unit; eventMouseWheelMoved multiplies it by the wheel
	 * notches and the scroll amount.
	 */
	private final static int scrollUnit = 10;

	private final JPanel umlandPanel;
	private final GrafikPanel grafikPanel;
	private final JLabel labelRandX, labelRandY, labelRandYUnten;

	private final GrafikDaten gD;
	private final Main main;

	/**
	 * Volatile, so that the commands and source object stored by setBefehle are seen by the thread
	 * that paints.
	 */
	private volatile ArrayList<Befehl> befehle;
	private volatile QuelltextUndObjekte qo;

	/**
	 * Offset of grafikPanel inside umlandPanel, recorded at each layout so that repaintGrafik can
	 * put the panel back in the same place.
	 */
	private int positionX, positionY;
	/**
	 * True while the graphic fills the whole viewport; paintComponent then sizes the next bitmap
	 * from the window rather than from the last graphic size.
	 */
	private boolean ganzesFenster;

	private BeweglicherPunkt geradeBewegterPunkt;
	/**
	 * Offset between the mouse and the grabbed point at press time, so the point keeps that offset
	 * while dragged instead of jumping under the cursor.
	 */
	private double geradeBewegterPunktDx, geradeBewegterPunktDy;

	class GrafikPanel extends JPanel {

		/**
		 * Cached values from the last paint; each is compared with gD so that labels, the icon and
		 * calls to main are only refreshed when something changed.
		 */
		private Dimension dScrollAlt;
		private double randXCmAlt;
		private String grafikSpeichernNameAlt; private double grafikSpeichernFaktorAlt;

		private Dimension dScroll;
		private int fensterBreite, fensterHöhe;

		private BufferedImage bitmap;

		GrafikPanel()
		{
			Grafik.this.getVerticalScrollBar().setUnitIncrement(scrollUnit);

			// The -1 and null values mean nothing is cached yet, so the first paint sees a size
			// change and refreshes everything.
			dScrollAlt = new Dimension(-1, -1);
			randXCmAlt = -1;
			grafikSpeichernNameAlt = null;
			grafikSpeichernFaktorAlt = -1;

			addKeyListener(new KeyAdapter() {
				@Override public void keyTyped(KeyEvent evt) { eventKeyTyped(evt); }
				@Override public void keyPressed(KeyEvent evt) { eventKeyPressed(evt); }
				@Override public void keyReleased(KeyEvent evt) { eventKeyReleased(evt); }});
			addMouseListener(new MouseAdapter() {
				@Override public void mouseClicked(MouseEvent evt) { eventMouseClicked(evt); }
				@Override public void mousePressed(MouseEvent evt) { eventMousePressed(evt); }
				@Override public void mouseReleased(MouseEvent evt) { eventMouseReleased(evt); }});
			addMouseMotionListener(new MouseMotionAdapter() {
				@Override public void mouseDragged(MouseEvent evt) { eventMouseDragged(evt); }
				@Override public void mouseMoved(MouseEvent evt) { eventMouseMoved(evt); }} );
			addMouseWheelListener(new MouseAdapter() {
				@Override public void mouseWheelMoved(MouseWheelEvent evt) { eventMouseWheelMoved(evt); }});
		}

		void setEditorFont(Font editorFont)
		{
			gD.setEditorFont(editorFont);
			// Clears the cached margin so the next paint rebuilds the rotated margin icon with the
			// new font.
			randXCmAlt = -1;
		}

		@Override
		public void paintComponent(Graphics g)
		{
			// Viewport size minus the scroll pane's insets is the room available for the graphic.
			dScroll = Grafik.this.getSize();

			Insets iScroll = Grafik.this.getInsets();
			dScroll.width -= iScroll.left + iScroll.right;
			dScroll.height -= iScroll.top + iScroll.bottom;
			fensterBreite = dScroll.width;
			fensterHöhe = dScroll.height;

			int startBreite, startHöhe;
			if (ganzesFenster) {
				startBreite = fensterBreite;
				startHöhe = fensterHöhe;
			}
			else {
				startBreite = gD.gBreite;
				startHöhe = gD.gHöhe;
			}
			// A new bitmap is only made when the viewport size changed or the start size differs
			// from the current bitmap, which keeps animation frames cheap.
			if (dScroll.width != dScrollAlt.width
					|| dScroll.height != dScrollAlt.height
					|| startBreite != gD.gBreite
					|| startHöhe != gD.gHöhe)
				formatNeuEinstellenUndGrafikVorbereiten(startBreite, startHöhe);

			gD.init(fensterBreite, fensterHöhe);

			if (befehle != null) {
				// The source object is reset before every run, so each paint starts from the same
				// state.
				qo.reset();
				ausführen();
				gD.teilbereichKopieren();

				// If the commands changed the page format, the layout and bitmap are rebuilt to
				// gD.breite by gD.höhe and the commands are run again, so the final image is drawn
				// at the new size.
				if (gD.einstellungenGeändert()) {
					gD.reset();
					formatNeuEinstellenUndGrafikVorbereiten(gD.breite, gD.höhe);
					gD.gHintergrund = gD.hintergrund;
					gD.init(fensterBreite, fensterHöhe);
					qo.reset();
					ausführen();
					gD.teilbereichKopieren();
				}

				// Scheduling another repaint while the main animation or any listed animation runs
				// makes paintComponent the animation loop; it stops once none is running.
				if (!gD.animation.läuft) {
					for (Animation a: gD.animationen)
						if (a.läuft) {
							repaint();
							break; }
				}
				else repaint();
			}

			// Recorded after the run, so a size set by the commands decides how the next paint
			// sizes its bitmap.
			ganzesFenster = gD.breite == fensterBreite && gD.höhe == fensterHöhe;

			Insets iGrafik = getInsets();
			g.drawImage(bitmap, iGrafik.left, iGrafik.top, null);
			// The vertical margin text is drawn into a square image and turned a quarter turn. The
			// square's side is the larger of text width and height, rounded up to an even number
			// so the centre s/2 is exact; for example width 37 and height 15 give 38. The baseline
			// ascent plus s minus h puts the text at the square's bottom edge, and rotating by
			// minus a half pi about the centre moves that edge to the right side, next to the
			// graphic.
			if (gD.randXCm != randXCmAlt) {
				randXCmAlt = gD.randXCm;
				String textRandX = Zahlen.aufZehntel(gD.randXCm) + " cm";
				FontMetrics fm = getFontMetrics(gD.editorFont);
				int b = fm.stringWidth(textRandX);
				int h = fm.getHeight();
				int s = Math.max(b, h);
				s += s % 2; // gerade

				BufferedImage imgorg = new BufferedImage(s, s, BufferedImage.TYPE_INT_RGB);
				Graphics2D gimg = (Graphics2D) imgorg.getGraphics();
				gimg.setColor(umlandPanel.getBackground());
				gimg.fillRect(0, 0, s, s);
				gimg.setColor(Color.black);
				gimg.setFont(gD.editorFont);
				gimg.drawString(textRandX, 0, fm.getAscent() + s - h);

				BufferedImage imgdreh = new BufferedImage(s, s, BufferedImage.TYPE_INT_RGB);
				AffineTransform affineTransform = AffineTransform.getRotateInstance(-Math.PI / 2, s / 2, s / 2);
				Graphics2D gdreh = (Graphics2D) imgdreh.getGraphics();
				gdreh.setTransform(affineTransform);
				gdreh.drawImage(imgorg, 0, 0, null);
				labelRandX.setIcon(new ImageIcon(imgdreh));
			}
			// Null-safe comparison of the save name, with a factor of zero or less treated as
			// unset. The assignments inside the call update the cache while main is told, so main
			// is only called when the name or factor changed.
			if ((grafikSpeichernNameAlt == null ? gD.grafikSpeichernName != null
					: !grafikSpeichernNameAlt.equals(gD.grafikSpeichernName))
					|| (grafikSpeichernFaktorAlt <= 0.0 ? gD.grafikSpeichernFaktor > 0.0
							: (grafikSpeichernFaktorAlt != gD.grafikSpeichernFaktor)))
				main.setGrafikSpeichernName(grafikSpeichernNameAlt = gD.grafikSpeichernName,
						grafikSpeichernFaktorAlt = gD.grafikSpeichernFaktor);

			main.setDateinamenReaktionszeiten(gD.reaktionszeiten);

			// A positive width puts the vertical margin text above the graphic; otherwise, as in
			// landscape where the width is negative, it goes below, and the other label is
			// cleared.
			if (gD.breiteCm > 0.0) {
				labelRandY.setText(Zahlen.aufZehntel(gD.randYCm) + " cm");
				labelRandYUnten.setText("");
			}
			else {
				labelRandYUnten.setText(Zahlen.aufZehntel(gD.randYCm) + " cm");
				labelRandY.setText("");
			}
		}

		/**
		 * AusführungBeenden ends the command run early; the commands already run keep their
		 * drawing and the rest are skipped without error.
		 */
		private void ausführen()
		{
			try {
				for (Befehl b : befehle)
					b.ausführenCatchNaN(gD); }
			catch (AusführungBeenden beenden) { /* einfach beenden */  }
		}

		private void formatNeuEinstellenUndGrafikVorbereiten(int b, int h)
		{
			// Storing the size here lets the next paint find an unchanged viewport and skip this
			// step.
			dScrollAlt = dScroll;

			// When the graphic exactly fills the window, there is no border or centring and the
			// offset is zero.
			if (b == fensterBreite && h == fensterHöhe) {
				umlandPanel.setPreferredSize(dScroll);
				umlandPanel.setSize(dScroll);
				grafikPanel.setLocation(positionX = 0, positionY = 0);
				grafikPanel.setPreferredSize(dScroll);
				grafikPanel.setSize(dScroll);
				grafikPanel.setBorder(BorderFactory.createEmptyBorder());
			}
			else {
				Dimension dUmland = new Dimension();
				Dimension dGrafik = new Dimension();

				int dy = dScroll.width < b + 4 ? 6 : 0;
				int dx = dScroll.height < h + 4 ? 6 : 0;

				if (dScroll.width - dx >= b + 4) {
					dUmland.width = dScroll.width - dx;
					dGrafik.width = b + 4;
				}
				else
					dUmland.width = dGrafik.width = b + 4;

				if (dScroll.height - dy > h + 4) {
					dUmland.height = dScroll.height - dy;
					dGrafik.height = h + 4;
				}
				else
					dUmland.height = dGrafik.height = h + 4;

				umlandPanel.setPreferredSize(dUmland);
				umlandPanel.setSize(dUmland);
				grafikPanel.setLocation(
						positionX = (dUmland.width - dGrafik.width) / 2, positionY = (dUmland.height - dGrafik.height) / 2);
				grafikPanel.setPreferredSize(dGrafik);
				grafikPanel.setSize(dGrafik);
				grafikPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));

				// The margin labels fill the space left of and above the graphic, keeping a
				// three-pixel gap from the border.
				labelRandX.setBounds(0, 0, positionX - 3, dUmland.height);
				labelRandY.setBounds(0, 0, dUmland.width, positionY - 3);
				labelRandYUnten.setBounds(0, dGrafik.height + positionY + 3, dUmland.width, dGrafik.height + positionY + 4);
			}

			// Updating gBreite and gHöhe here makes the next paint's size check match. The
			// commands draw through gD.g into this new bitmap.
			gD.gBreite = b;
			gD.gHöhe = h;
			bitmap = new BufferedImage(b, h, BufferedImage.TYPE_INT_RGB);
			gD.g = bitmap.createGraphics();
		}
	}

	public Grafik(Main main) { this(0, "Monospaced", 12, main); }

	public Grafik(double bildschirmBreite, String family, int size, Main main)
	{
		this.main = main;

		setFocusable(false);

		addComponentListener(new ComponentAdapter() {
			@Override public void componentResized(ComponentEvent evt) { eventComponentResized(evt); }});

		JScrollBar sb = getHorizontalScrollBar();
		sb.setOrientation(JScrollBar.HORIZONTAL);
		sb.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		sb.setPreferredSize(new Dimension(48, 6));
		sb = getVerticalScrollBar();
		sb.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		sb.setPreferredSize(new Dimension(6, 48));

		befehle = null;
		labelRandX = new JLabel();
		labelRandY = new JLabel();
		labelRandYUnten = new JLabel();

		umlandPanel = new JPanel();
		Font editorFont = new Font(family, Font.PLAIN, size);
		labelRandX.setFont(editorFont);
		labelRandY.setFont(editorFont);
		labelRandYUnten.setFont(editorFont);
		// With a given screen width, pixels per millimetre times 10 gives pixels per centimetre,
		// so bildschirmBreite is read as millimetres; for example 1920 pixels over 344 gives about
		// 55.8. Otherwise the screen's dots per inch are divided by 2.54, so 96 dpi gives about
		// 37.8.
		double pixelProCm =
				bildschirmBreite > 0
				? (Toolkit.getDefaultToolkit().getScreenSize().width / bildschirmBreite) * 10
				: (Toolkit.getDefaultToolkit().getScreenResolution() / 2.54);
		gD = new GrafikDaten(pixelProCm, editorFont, false, true);
		grafikPanel = new GrafikPanel();

		umlandPanel.setLayout(null);

		grafikPanel.setBounds(0, 0, 100, 100);
		umlandPanel.add(grafikPanel);
		umlandPanel.add(labelRandX);
		umlandPanel.add(labelRandY);
		umlandPanel.add(labelRandYUnten);

		labelRandX.setVerticalAlignment(SwingConstants.CENTER);
		labelRandX.setHorizontalAlignment(SwingConstants.RIGHT);
		labelRandY.setVerticalAlignment(SwingConstants.BOTTOM);
		labelRandY.setHorizontalAlignment(SwingConstants.CENTER);
		labelRandYUnten.setVerticalAlignment(SwingConstants.TOP);
		labelRandYUnten.setHorizontalAlignment(SwingConstants.CENTER);

		this.setViewportView(umlandPanel);
		umlandPanel.setFocusable(false);
		// Only grafikPanel takes focus, so key events reach its listeners; requestFocus and
		// registerKeyboardAction below forward to it.
		grafikPanel.setFocusable(true);

		ganzesFenster = true;
	}

	public void setFont(String family, int size)
	{
		Font editorFont = new Font(family, Font.PLAIN, size);
		labelRandX.setFont(editorFont);
		labelRandY.setFont(editorFont);
		labelRandYUnten.setFont(editorFont);
		grafikPanel.setEditorFont(editorFont);

		repaintGrafik();
	}

	public void setBefehle(ArrayList<Befehl> befehle, QuelltextUndObjekte qo)
	{
		this.befehle = befehle;
		this.qo = qo;
		gD.reset();
		grafikPanel.repaint();
	}

	public void setSchwarzWeiß(boolean b)
	{
		gD.setSchwarzWeiß(b);
		grafikPanel.repaint();
	}

	public void setZeFu(boolean b)
	{
		gD.setZeFu(b);
		grafikPanel.repaint();
	}

	public void repaintGrafik()
	{
		// Restores the offset recorded at the last layout before asking for a repaint.
		grafikPanel.setLocation(positionX, positionY);
		grafikPanel.repaint();
	}

	public void reset()
	{
		gD.reset();
		repaintGrafik();
	}

	@Override
	public void requestFocus() { grafikPanel.requestFocus(); }

	@Override
	public void registerKeyboardAction(ActionListener ac, KeyStroke ks, int aCondition) {
		grafikPanel.registerKeyboardAction(ac, ks, aCondition); }

	public void drucken(Window parent, int x, int y) {

		try {
			PrinterJob pj = PrinterJob.getPrinterJob();

			PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
			aset.add(new JobName("ZeFu", null));

			boolean querformat;
			double links, oben, breite, höhe;
			// A negative breiteCm means landscape. The page then swaps margins and sides, and the
			// negated width becomes the printed height.
			if (querformat = gD.breiteCm < 0) {
				links = gD.randYCm; oben = gD.randXCm;
				breite = gD.höheCm; höhe = -gD.breiteCm;
			}
			else {
				links = gD.randXCm; oben = gD.randYCm;
				breite = gD.breiteCm; höhe = gD.höheCm;
			}
			PageFormat pf = pj.defaultPage();
			Paper pa = pf.getPaper();
			// Centimetres become printer points at 72 per inch; a 2 cm margin is about 56.7
			// points.
			pa.setImageableArea(links * 72 / 2.54, oben * 72 / 2.54, breite * 72 / 2.54, höhe * 72 / 2.54);
			pf.setPaper(pa);
			if (pj.printDialog()) {
				PrintService service = pj.getPrintService();
				PrinterResolution supportedResolutions[] =
						(PrinterResolution[]) service.getSupportedAttributeValues(PrinterResolution.class, null, null);
				// Prints at the highest resolution the chosen printer reports, falling back to 600
				// dpi, passed on as pixels per centimetre (600 gives about 236.2).
				int dpi = 0;
				if (supportedResolutions != null) {
					for (PrinterResolution supportedResolution : supportedResolutions) {
						int[] resolution = supportedResolution.getResolution(PrinterResolution.DPI);
						dpi = Math.max(dpi, Math.max(resolution[0], resolution[1])); } }
				pj.setPrintable(new GrafikDrucken(gD, befehle, (dpi > 0 ? dpi : 600)/ 2.54, querformat), pf);
				pj.print();
			}
		}
		catch (PrinterException ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(null, ex.getMessage(), "ZeFu", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	public void kopieren(Window parent, int x, int y, double faktor, boolean ctrl)
	{
		// With ctrl, the user types an integer stretch factor, 3 by default. Cancelling, which
		// gives null, or typing a non-integer such as 2.5 makes decode throw, and the factor falls
		// back to 1.
		if (ctrl)
			try { faktor = Integer.decode(JOptionPane.showInputDialog(parent, "Streckfaktor: ", "3")); }
			catch (Exception ex) { faktor = 1.0; }
		if (faktor <= 0.0) faktor = 1.0;
		try {
			boolean querformat = gD.breiteCm < 0;
			// The copy is rendered at the screen's pixels per centimetre times the factor, and
			// GrafikKopieren is passed both as the clipboard content and as its owner.
			double breiteCm = Math.abs(gD.breiteCm), höheCm = gD.höheCm;
			double pixelProCm = gD.pixelProCm * faktor;
			GrafikKopieren grafikKopieren = new GrafikKopieren(gD, befehle, pixelProCm, breiteCm, höheCm, querformat);
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(grafikKopieren, grafikKopieren);
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}

	public void speichern(Window parent, int x, int y, String pfad, String dateiname, double faktor, boolean ctrl)
	{
		if (ctrl) {
			// With ctrl, the given file name is dropped, so the file chooser always opens.
			dateiname = null;
			try { faktor = Integer.decode(JOptionPane.showInputDialog(parent, "Streckfaktor: ", "3")); }
			catch (Exception ex) { faktor = 1.0; }
		}
		if (faktor <= 0.0) faktor = 1.0;

		// The file is rendered on its own GrafikDaten copy, so the on-screen state is untouched.
		// Its pixel size is the size in cm times the factor times the screen's pixels per cm; for
		// example 10 cm, factor 3 and 40 pixels per cm give 1200 pixels.
		GrafikDaten gDdatei = new GrafikDaten(gD.pixelProCm * faktor, gD);
		double pixelProCm = gD.pixelProCm;

		BufferedImage bitmap;
		if (gD.breiteCm < 0) {
			double breiteCm = -gD.breiteCm * faktor, höheCm = gD.höheCm * faktor;
			gDdatei.gBreite = (int) Math.round(breiteCm * pixelProCm);
			gDdatei.gHöhe = (int) Math.round(höheCm * pixelProCm);
			// In landscape, the bitmap is made with its sides swapped and the transform maps (x,
			// y) to (gHöhe minus y, x). This turns the drawing a quarter turn clockwise, so the
			// graphic's width runs down the image.
			bitmap = new BufferedImage(gDdatei.gHöhe, gDdatei.gBreite, BufferedImage.TYPE_INT_RGB);
			gDdatei.g = bitmap.createGraphics();
			gDdatei.g.transform(new AffineTransform(0, 1, -1, 0, gDdatei.gHöhe, 0));
		}
		else {
			double breiteCm = gD.breiteCm * faktor, höheCm = gD.höheCm * faktor;
			gDdatei.gBreite = (int) Math.round(breiteCm * pixelProCm);
			gDdatei.gHöhe = (int) Math.round(höheCm * pixelProCm);
			bitmap = new BufferedImage(gDdatei.gBreite, gDdatei.gHöhe, BufferedImage.TYPE_INT_RGB);
			gDdatei.g = bitmap.createGraphics();
		}
		gDdatei.gHintergrund = gD.gHintergrund;
		gDdatei.init();

		if (befehle != null)
			try {
				for (Befehl b : befehle)
					b.ausführenCatchNaN(gDdatei); }
			catch (AusführungBeenden beenden) { /* einfach beenden */  }
		gDdatei.teilbereichKopieren();

		// A given name is written directly when it is absolute or can be resolved against pfad and
		// the file is writable or can be created. Any failure falls through to the chooser.
		if (dateiname != null)
			try {
				File file = new File(dateiname);
				if (file.isAbsolute() || pfad != null) {
					if (!file.isAbsolute()) file = new File(pfad, dateiname);
					if (file.isAbsolute() && (file.canWrite() || file.createNewFile())) {
						ImageIO.write(bitmap, "png", file);
						return;
					}
				}
			}
			catch (Exception ex) {  }

		File file = pfad != null ? new File(pfad) : null;
		JFileChooser chooser = new JFileChooser(file);
		chooser.setFileFilter(new PngFileFilter());

		// The dialog repeats until a file is chosen. Confirming an overwrite writes the file,
		// declining reopens the chooser, and cancelling either dialog returns without saving.
		for (;;) {
			int antw = chooser.showSaveDialog(this);
			if (antw != JFileChooser.APPROVE_OPTION) return;
			file = PngFileFilter.endungErgänzen(chooser.getSelectedFile());
			if (!file.exists())	break;
			antw = ConfirmDialog.show(x, y, file.getName() + " überschreiben?");
			if (antw == JOptionPane.YES_OPTION) break;
			if (antw != JOptionPane.NO_OPTION) return;
		}

		try { ImageIO.write(bitmap, "png", file); }
		catch (IOException ex) {
			JOptionPane.showMessageDialog(null, file.getName() + " kann nicht geschrieben werden."); }
	}

	/**
	 * Applies the same layout rules as formatNeuEinstellenUndGrafikVorbereiten for the new size,
	 * but leaves the bitmap alone. The following paint sees the changed viewport size and makes
	 * the new bitmap.
	 */
	public void eventComponentResized(ComponentEvent evt)
	{
		Dimension dScroll = getSize();
		Insets iScroll = getInsets();
		dScroll.width -= iScroll.left + iScroll.right;
		dScroll.height -= iScroll.top + iScroll.bottom;

		if (!ganzesFenster)	{
			Dimension dUmland = new Dimension();
			Dimension dGrafik = new Dimension();
			int dy = dScroll.width < gD.gBreite + 4 ? 6 : 0;
			int dx = dScroll.height < gD.gHöhe + 4 ? 6 : 0;
			if (dScroll.width - dx >= gD.gBreite + 4) {
				dUmland.width = dScroll.width - dx;
				dGrafik.width = gD.gBreite + 4; }
			else
				dUmland.width = dGrafik.width = gD.gBreite + 4;
			if (dScroll.height - dy > gD.gHöhe + 4) {
				dUmland.height = dScroll.height - dy;
				dGrafik.height = gD.gHöhe + 4; }
			else
				dUmland.height = dGrafik.height = gD.gHöhe + 4;

			umlandPanel.setPreferredSize(dUmland);
			umlandPanel.setSize(dUmland);
			grafikPanel.setLocation(
					positionX = (dUmland.width - dGrafik.width) / 2, positionY = (dUmland.height - dGrafik.height) / 2);
			grafikPanel.setPreferredSize(dGrafik);
			grafikPanel.setSize(dGrafik);
			grafikPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		}
		else {
			umlandPanel.setPreferredSize(dScroll);
			umlandPanel.setSize(dScroll);
			grafikPanel.setLocation(positionX = 0, positionY = 0);
			grafikPanel.setPreferredSize(dScroll);
			grafikPanel.setSize(dScroll);
			grafikPanel.setBorder(BorderFactory.createEmptyBorder());
		}

		gD.reset();
		repaintGrafik();
	}

	public void eventMouseClicked(MouseEvent evt)
	{
		Point pt = evt.getPoint();
		// Passing main lets a link act on the program; the panel is only repainted when a button
		// or link was hit.
		if (gD.cursorAufButton(pt.x, pt.y, true) || gD.cursorAufLink(pt.x, pt.y, main)) repaintGrafik();
	}

	private void eventMouseDragged(MouseEvent evt)
	{
		Point pt = evt.getPoint();
		// Punkt mit MausPress direkt angeklickt
		if (geradeBewegterPunkt != null) {
			// The grab offset is subtracted and the result is clamped to the bitmap, 0 to gBreite
			// minus 1 across and 0 to gHöhe minus 1 down. For example, a point at 100 grabbed at
			// 105 and dragged to 300 moves to 295.
			double px = pt.x - geradeBewegterPunktDx;
			double py = pt.y - geradeBewegterPunktDy;
			px = Math.max(px, 0);
			px = Math.min(px, gD.gBreite - 1);
			py = Math.max(py, 0);
			py = Math.min(py, gD.gHöhe - 1);
			geradeBewegterPunkt.setNeuePosition(gD, px, py);
			repaintGrafik(); }
		else
			if (gD.beweglichePunkteCenter != null) {
				setCursor(gD.beweglichePunkteCenter.mausDragged(pt.x, pt.y) ? handCursor : pfeilCursor);
				repaintGrafik(); }
			else
				setCursor(gD.cursorAufPunkt(pt.x, pt.y) != null ? handCursor : pfeilCursor);
	}

	private void eventMouseMoved(MouseEvent evt)
	{
		// A move without buttons means the mouse is up, which also clears the pressed state left
		// if a release was missed.
		gD.mauspressed = false;
		Point pt = evt.getPoint();
		if (gD.beweglichePunkteCenter != null) {
			// The graphic takes focus while hovering, so key presses reach the moving-points
			// centre.
			requestFocus();
			if (gD.beweglichePunkteCenter.mausMoved(pt.x, pt.y)) {
				setCursor(handCursor); return; } }
		setCursor(gD.cursorAufPunkt(pt.x, pt.y) == null
				&& !gD.cursorAufButton(pt.x, pt.y, false)
				&& !gD.cursorAufLink(pt.x, pt.y, null) ? pfeilCursor : handCursor);
	}

	private void eventMousePressed(MouseEvent evt)
	{
		gD.mauspressed = true;
		Point pt = evt.getPoint();
		// A point directly under the cursor takes priority; only when there is none does the
		// moving-points centre get the press, with shift and the right button passed on.
		if ((geradeBewegterPunkt = gD.cursorAufPunkt(pt.x, pt.y)) != null)
		{
			geradeBewegterPunktDx = pt.x - geradeBewegterPunkt.px;
			geradeBewegterPunktDy = pt.y - geradeBewegterPunkt.py; }
		else
			if (gD.beweglichePunkteCenter != null)
				setCursor(gD.beweglichePunkteCenter.mausPressed(pt.x, pt.y,
					evt.isShiftDown(), evt.getButton() == MouseEvent.BUTTON3) ? handCursor : pfeilCursor);
	}

	private void eventMouseReleased(MouseEvent evt)
	{
		gD.mauspressed = false;
		// Punkt mit MausPress direkt angeklickt
		if (geradeBewegterPunkt != null) {
			// On release, a point tied to source text writes its value back into the source text
			// range indexAnfang to indexEnde: a point as "(x; y)" with 3 digits, or a slider value
			// with 4 digits.
			if (geradeBewegterPunkt.qo != null)
				if (Double.isNaN(geradeBewegterPunkt.schieberVon))
					qo.ersetzeText(geradeBewegterPunkt.indexAnfang, geradeBewegterPunkt.indexEnde,
							"("
							+ Zahlen.zahlImQuelltext(geradeBewegterPunkt.x, 3)
							+ "; "
							+ Zahlen.zahlImQuelltext(geradeBewegterPunkt.y, 3)
							+ ")");
				else
					qo.ersetzeText(geradeBewegterPunkt.indexAnfang, geradeBewegterPunkt.indexEnde,
							Zahlen.zahlImQuelltext(geradeBewegterPunkt.schieberWert(), 4));
			geradeBewegterPunkt = null;
			if (gD.beweglichePunkteCenter != null)
				repaintGrafik(); }
		else
			if (gD.beweglichePunkteCenter != null) {
				setCursor(gD.beweglichePunkteCenter.mausReleased(gD, evt.getButton()) ? handCursor : pfeilCursor);
				repaintGrafik(); }
	}

	private void eventKeyReleased(KeyEvent evt) { }

	private void eventKeyPressed(KeyEvent evt)
	{
		if (gD.beweglichePunkteCenter != null) {
			// getMousePosition gives null when the mouse is outside the panel; the key is then not
			// passed on, but the panel is still repainted.
			Point pt = grafikPanel.getMousePosition();
			if (pt != null)
				setCursor(gD.beweglichePunkteCenter.keyTyped(gD, evt, pt.x, pt.y) ? handCursor : pfeilCursor);
			repaintGrafik(); }
	}

	private void eventKeyTyped(KeyEvent evt) { }

	private void eventMouseWheelMoved(MouseWheelEvent evt)
	{
		// Control with the wheel is left to other listeners; without it the view scrolls
		// vertically.
		if (evt.isControlDown()) return;
		JScrollBar scrollbar = getVerticalScrollBar();
		int notches = evt.getWheelRotation();
		int amount = evt.getScrollAmount();
		// Scrolls by notches times scroll amount times the increment; for example one notch with
		// amount 3 and the 10-pixel unit gives 30 pixels.
		int inc =
				evt.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL
				? scrollbar.getUnitIncrement(1)
				: scrollbar.getBlockIncrement(1);
		int pos = scrollbar.getValue();
		scrollbar.setValue(pos + notches * amount * inc);
	}
}
