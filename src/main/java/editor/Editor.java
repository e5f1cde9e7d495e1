/*
 * Shows program text in a scroll pane around a styled editor pane that never wraps lines. setText
 * splits the text it is given into a visible part and hidden parts: the text before an 'Aufgabe im
 * Dokument' line, a hidden start (a notebook header or the lines up to 'Dokument Anfang
 * verbergen'), a hidden tail, and in task mode an end text cut off at 'Dokument vor Aufgabe'.
 * getText and getKomplettenText join these parts back together. Offsets given to ersetzeText and
 * syntaxHighlighting count from the start of getText's result, so they are mapped onto the hidden
 * start, the visible Dokument or the hidden tail. In document mode (isDokument) the pane is
 * editable, records undo, binds keys and uses coloured highlighting; otherwise it is read-only and
 * mostly black.
 */
package editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;
import javax.swing.text.LabelView;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.ParagraphView;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.TextAction;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

import main.Main;

/**
 * Each time the visible part is set as a whole, it is cut to at most 32767 characters; the hidden
 * parts are kept as Strings with LF line endings.
 */
public class Editor extends JScrollPane {
// --- Klassenvariablen -------------------------------------------------------
	private final EditorEditorPane editorPane;
	/**
	 * Backgrounds for the editable and read-only states, plus the light grey band painted behind
	 * the caret line in editable panes.
	 */
	private static final Color HintergrundEnabled;
	private static final Color HintergrundDisabled;
	private static final Color HintergrundMarkiert;
	/**
	 * Fully transparent (alpha 0), used as the background of highlighting styles so the caret-line
	 * band shows through the text.
	 */
	public final static Color transparent;
	/**
	 * A fixed two-line text ending in an 'Ende' line with LF endings; Utf8rn holds the same text
	 * with CRLF endings.
	 */
	public static final String Utf8 =
		"Link \"http://www.software.example\" : < NL \"Bitte lade die neue ZeFu-Version!\\n(neuer Zeichensatz: jetzt UTF-8)\" NL\n" +
		"Ende\n";
	public static final String Utf8rn =
		"Link \"http://www.software.example\" : < NL \"Bitte lade die neue ZeFu-Version!\\n(neuer Zeichensatz: jetzt UTF-8)\" NL\r\n" +
		"Ende\r\n";
	/**
	 * Anfang patterns are used with matches(), so they must cover the whole string, and they
	 * require the directive on the first line; the rest may be any number of further lines. This
	 * one accepts 'Aufgabe verbergen' or 'Dokument verbergen', case-insensitive, with an optional
	 * # comment.
	 */
	private static final Pattern AufgabeVerbergenAnfangPattern =
		Pattern.compile("[ \\t]*((Aufgabe|Dokument)[ \\t]+verbergen)[ \\t]*(#[^\\r\\n]*)?(\\r?\\n.*)*",Pattern.CASE_INSENSITIVE);
	/**
	 * The non-Anfang variants require at least one full line before the directive. For example,
	 * "a\nAufgabe verbergen\nb" matches this pattern but not AufgabeVerbergenAnfangPattern,
	 * because its first line is "a".
	 */
	private static final Pattern AufgabeVerbergenPattern =
		Pattern.compile("(.*\\r?\\n)+[ \\t]*((Aufgabe|Dokument)[ \\t]+verbergen)[ \\t]*(#[^\\r\\n]*)?(\\r?\\n.*)*",Pattern.CASE_INSENSITIVE);
	/**
	 * Position patterns serve as split separators. Each matches a directive line that begins at a
	 * line start, and split(s,2) yields the text before that line and, if a match is found, the
	 * text after it. This one ends at '#', a line break or the end of text.
	 */
	private static final Pattern AufgabeVerbergenPositionPattern =
		Pattern.compile("(?<=(\\r?\\n)|^)+[ \\t]*((Aufgabe|Dokument)[ \\t]+verbergen)[ \\t]*(#|$|\\r|\\n)",Pattern.CASE_INSENSITIVE);
	/**
	 * 'Dokument vor Aufgabe' as the first line; only setText's task-mode branch uses it.
	 */
	private static final Pattern DokumentVorAufgabeAnfangPattern =
		Pattern.compile("[ \\t]*(Dokument[ \\t]+vor[ \\t]+Aufgabe)[ \\t]*(#[^\\r\\n]*)?(\\r?\\n.*)*",Pattern.CASE_INSENSITIVE);
	/**
	 * 'Dokument vor Aufgabe' after at least one full line.
	 */
	private static final Pattern DokumentVorAufgabePattern =
		Pattern.compile("(.*\\r?\\n)+[ \\t]*(Dokument[ \\t]+vor[ \\t]+Aufgabe)[ \\t]*(#[^\\r\\n]*)?(\\r?\\n.*)*",Pattern.CASE_INSENSITIVE);
	/**
	 * Separator for 'Dokument vor Aufgabe'; it consumes the optional comment and the line ending,
	 * so the second split part starts on the following line.
	 */
	private static final Pattern DokumentVorAufgabePositionPattern =
		Pattern.compile("(?<=(\\r?\\n)|^)+[ \\t]*(Dokument[ \\t]+vor[ \\t]+Aufgabe)[ \\t]*(#[^\\r\\n]*)?(\\r?\\n|$)",Pattern.CASE_INSENSITIVE);
	/**
	 * Unlike AufgabeVerbergenAnfangPattern, this one accepts only 'Dokument verbergen' on the
	 * first line; it is used in document mode.
	 */
	private static final Pattern DokumentVerbergenAnfangPattern =
		Pattern.compile("[ \\t]*(Dokument[ \\t]+verbergen)[ \\t]*(#[^\\r\\n]*)?(\\r?\\n.*)*",Pattern.CASE_INSENSITIVE);
	private static final Pattern DokumentVerbergenPattern =
		Pattern.compile("(.*\\r?\\n)+[ \\t]*(Dokument[ \\t]+verbergen)[ \\t]*(#[^\\r\\n]*)?(\\r?\\n.*)*",Pattern.CASE_INSENSITIVE);
	/**
	 * The directive must follow at least one full line; there is no first-line variant for
	 * 'Dokument Anfang verbergen'.
	 */
	private static final Pattern DokumentAnfangVerbergenPattern =
		Pattern.compile("(.*\\r?\\n)+[ \\t]*(Dokument[ \\t]+Anfang[ \\t]+verbergen)[ \\t]*(#[^\\r\\n]*)?(\\r?\\n.*)*",Pattern.CASE_INSENSITIVE);
	private static final Pattern DokumentAnfangPositionPattern =
		Pattern.compile("(?<=(\\r?\\n)|^)+[ \\t]*(Dokument[ \\t]+Anfang[ \\t]+verbergen)[ \\t]*(#[^\\r\\n]*)?(\\r?\\n|$)",Pattern.CASE_INSENSITIVE);
	private static final Pattern DokumentVerbergenPositionPattern =
		Pattern.compile("(?<=(\\r?\\n)|^)+[ \\t]*(Dokument[ \\t]+verbergen)[ \\t]*(#[^\\r\\n]*)?(\\r?\\n|$)",Pattern.CASE_INSENSITIVE);
	/**
	 * Matches when an 'Aufgabe im Dokument' line follows at least one full line; the text before
	 * it is split off as aufgabeImDokument.
	 */
	private static final Pattern AufgabeImDokumentPattern =
		Pattern.compile("(.*\\r?\\n)+[ \\t]*(Aufgabe[ \\t]+im[ \\t]+Dokument)[ \\t]*(#[^\\r\\n]*)?(\\r?\\n.*)*",Pattern.CASE_INSENSITIVE);
	/**
	 * Group notebook captures a header: a 'notebook' line with an optional '*', an optional
	 * '*word', an optional number or '*', and an optional ';' number; then an optional
	 * 'Dezimalstellen = n' line and an optional 'Schrift transparent' line. Numbers may use a
	 * comma or a dot. Group rest takes everything after the header. For example, "notebook 2,5\nx
	 * = 1" gives notebook "notebook 2,5\n" and rest "x = 1".
	 */
	public static final Pattern NotebookPattern = Pattern.compile(
		"(?<notebook>[ \\t]*notebook\\*?([ \\t]+\\*[^ \\t]+)?([ \\t]+(\\d+((,|\\.)\\d+)?|\\*))?([ \\t]*;([ \\t]*\\d+((,|\\.)\\d+)?)?)?[ \\t]*(#[^\\r\\n]*)?\\r?\\n" +
			"([ \\t]*Dezimalstellen[ \\t]*=[ \\t]*\\d+([ \\t]*;[ \\t]*\\d+)?[ \\t]*(#[^\\r\\n]*)?\\r?\\n)?" +
			"([ \\t]*Schrift[ \\t]+transparent[ \\t]*(#[^\\r\\n]*)?\\r?\\n)?)(?<rest>(.*\\r?\\n)*.*)",
		Pattern.CASE_INSENSITIVE);
  private static final Pattern AufgabeImDokumentPositionPattern =
		Pattern.compile("(?<=(\\r?\\n)|^)+[ \\t]*(Aufgabe[ \\t]+im[ \\t]+Dokument)[ \\t]*(#[^\\r\\n]*)?(\\r?\\n|$)",Pattern.CASE_INSENSITIVE);
	/**
	 * Foreground colours for the zusatz/text and variable styles in document mode.
	 */
	private static final Color Dunkelgrün, Lila;
	static {
		// getColor returns null when the look and feel lacks the key, so white is the fallback.
		Color c = UIManager.getDefaults().getColor("EditorPane.background");
		HintergrundEnabled = c != null ? c : Color.white;
		c = UIManager.getDefaults().getColor("EditorPane.disabledBackground");
		HintergrundDisabled = c != null ? c : Color.white;
		HintergrundMarkiert = new Color(240,240,240);
		transparent = new Color(0,0,0,0);
		Dunkelgrün = new Color(0,128,0);
		Lila = new Color(192,0,255);
	}
// --- Klasse EditorEditorPane ------------------------------------------------
	class EditorEditorPane extends JEditorPane {
		/**
		 * Creates NoWrapParagraphView for paragraphs, a vertical BoxView for sections, and
		 * LabelView for every other element, including ones without a name.
		 */
		class WrapColumnFactory implements ViewFactory {
			class NoWrapParagraphView extends ParagraphView {
				public NoWrapParagraphView(Element elem) { super(elem); }
				/**
				 * Lays every line out as if the width were unlimited, so lines never wrap; long
				 * lines widen the view, and the horizontal scroll bar handles them.
				 */
				@Override public void layout(int width, int height) { super.layout(Short.MAX_VALUE,height); }
				/**
				 * Reporting the preferred span as the minimum keeps the viewport from squeezing a
				 * paragraph narrower than its longest line.
				 */
				@Override public float getMinimumSpan(int axis) { return super.getPreferredSpan(axis); }
			}
			@Override public View create(Element elem) {
				String kind = elem.getName();
				if (kind != null) {
					if (kind.equals(AbstractDocument.ParagraphElementName)) {
						return new NoWrapParagraphView(elem);
					} else if (kind.equals(AbstractDocument.SectionElementName)) {
						return new BoxView(elem, View.Y_AXIS);
					}
				}
				return new LabelView(elem);
			}
		}

		/**
		 * Kept in a field so the editor kit below returns the same factory instance on every call.
		 */
		private final ViewFactory factory;
		final Dokument dokument;
		final boolean isEditable;

		/**
		 * setDocument must come after setEditorKit, because installing a kit replaces the pane's
		 * document with the kit's default document.
		 */
		EditorEditorPane(Editor editor, boolean isEditable) {
			this.isEditable = isEditable;
			factory = new WrapColumnFactory();
			dokument = new Dokument(editor, isEditable ? HintergrundEnabled : HintergrundDisabled);
			setEditorKit(new StyledEditorKit() {
				@Override public ViewFactory getViewFactory() { return factory; }
			});
			setDocument(dokument);
			// Editable panes paint their own background and caret band in paintComponent, so they
			// are non-opaque; read-only panes let the UI fill the background.
			setOpaque(!isEditable);
		}

		@Override public String getText() {
			String s = super.getText(); int länge = s.length();
			// Always ends a non-empty result with '\n': "a" becomes "a\n" and "" stays "". Lengths
			// used by Editor.getText and ersetzeText depend on this.
			return (länge == 0 || s.charAt(länge-1) == '\n') ? s : s+"\n";
		}

		/**
		 * Draws the background, then a grey band across the full width at the caret line's y and
		 * height, then the text on top. If the caret position cannot be mapped, only the band is
		 * skipped.
		 */
		@Override protected void paintComponent(Graphics g) {
			if (isEditable) {
				g.setColor(getBackground()); g.fillRect(0,0,getWidth(),getHeight());
				try {
					Rectangle rect = modelToView(getCaretPosition());
					if (rect != null) {
						g.setColor(HintergrundMarkiert);
						g.fillRect(0,rect.y,getWidth(),rect.height);
					}
				} catch (BadLocationException ex) {}
			}
			super.paintComponent(g);
		}

		@Override public void repaint(long tm, int x, int y, int width, int height) {
			// Every repaint request covers the whole pane, so moving the caret also clears the old
			// band and draws the new one, even when Swing asks for only a small rectangle.
			super.repaint(tm,0,0,getWidth(),getHeight());
		}
	}
// --- Klasse BuchstabenEinfügAction ------------------------------------------
	class BuchstabenEinfügAction extends TextAction {
		private final char c;
		BuchstabenEinfügAction(int code) { super(""+(char)code); c = (char)code; }
		@Override public void actionPerformed(ActionEvent evt) {
			JTextComponent edit = getTextComponent(evt);
			try {
				if (edit.isEditable())
					edit.getDocument().insertString(edit.getCaretPosition(),""+c,null);
			} catch (BadLocationException ex) {
				ex.printStackTrace();
			}
		}
	}
// --- Klasse UndoManagerMitUndoTo --------------------------------------------
	class UndoManagerMitUndoTo extends UndoManager {
		/**
		 * UndoManager.undoTo is protected; making it public here lets the Ctrl+Z handler call it.
		 */
		@Override public void undoTo(UndoableEdit ue) { super.undoTo(ue); }
	}
// --- Instanzvariable --------------------------------------------------------
	private final Main main;
	/**
	 * undo and undoStack exist only in document mode and are null otherwise.
	 */
	private final UndoManagerMitUndoTo undo;
	private final boolean isDokument;
	/**
	 * Recorded edits with the newest at index 0. undoTo(edit) undoes every edit in the manager
	 * back to and including that one, so edits made while recording was off are undone along with
	 * it.
	 */
	private final ArrayList<UndoableEdit> undoStack;
	/**
	 * undoAufzeichnen decides whether edits go onto undoStack. dokumentGeändertMelden is false
	 * while setText rebuilds the text, so change callbacks do not reach Main halfway through.
	 */
	private boolean undoAufzeichnen, dokumentGeändertMelden;
	private String verborgenerText, verborgenerAnfang, endText, aufgabeImDokument;
	/**
	 * längeNachGetText is the length of the last getText result; verborgenerAnfangLänge is the
	 * offset in getText coordinates where the visible text begins.
	 */
	private int längeNachGetText, verborgenerTextLänge, verborgenerAnfangLänge;
// --- Konstruktor ------------------------------------------------------------
	public Editor(Main m, boolean isDokument) {
		main = m;
		this.isDokument = isDokument;
		// Both scroll bars are made 6 pixels thick with a 1-pixel empty border.
		JScrollBar sb = getHorizontalScrollBar();
		sb.setOrientation(JScrollBar.HORIZONTAL);
		sb.setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
		sb.setPreferredSize(new Dimension(48,6));
		sb = getVerticalScrollBar();
		sb.setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
		sb.setPreferredSize(new Dimension(6,48));
		editorPane = new EditorEditorPane(this,isDokument);
		setViewportView(editorPane);
		MutableAttributeSet befehl = new SimpleAttributeSet();
		MutableAttributeSet konstante = new SimpleAttributeSet();
		MutableAttributeSet variable = new SimpleAttributeSet();
		MutableAttributeSet zusatz = new SimpleAttributeSet();
		MutableAttributeSet text = new SimpleAttributeSet();
		MutableAttributeSet kommentar = new SimpleAttributeSet();
		if (isDokument) {
			undo = new UndoManagerMitUndoTo();
			undo.setLimit(10000);
			undoStack = new ArrayList<>();
			editorPane.setEditable(true);
			editorPane.setBackground(HintergrundEnabled);
			// Every edit goes into the undo manager, but only edits made while recording is on are
			// pushed onto undoStack.
			editorPane.dokument.addUndoableEditListener(new UndoableEditListener() {
				@Override public void undoableEditHappened(UndoableEditEvent e) {
					undo.addEdit(e.getEdit());
					if (undoAufzeichnen) undoStack.add(0,e.getEdit());
				}
			});
			// Drops any edits made during construction, so the first Ctrl+Z cannot undo setup.
			undo.discardAllEdits();
			undoAufzeichnen = true;
			Keymap km = editorPane.getKeymap();
			// Ctrl+Z pops the newest recorded edit and undoes back to it. If that fails, both the
			// stack and the manager are cleared so they stay consistent, and Main is notified in
			// every case.
			km.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_Z,InputEvent.CTRL_MASK),new AbstractAction() {
				@Override public void actionPerformed(ActionEvent e) {
					try {
						if (undoStack.size() > 0) undo.undoTo(undoStack.remove(0));
					} catch (CannotUndoException | ArrayIndexOutOfBoundsException ex) {
						undoStack.clear(); undo.discardAllEdits();
					}
					main.dokumentGeändert();
				}
			});
			// Each Ctrl+Shift key below inserts one fixed character; the Ctrl+Shift+Alt bindings
			// further down insert a second set of characters.
			km.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_0,InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK),new BuchstabenEinfügAction(0x2070));
			km.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_1,InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK),new BuchstabenEinfügAction(0x00b9));
			km.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_2,InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK),new BuchstabenEinfügAction(0x00b2));
			km.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_3,InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK),new BuchstabenEinfügAction(0x00b3));
			km.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_4,InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK),new BuchstabenEinfügAction(0x2074));
			km.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_5,InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK),new BuchstabenEinfügAction(0x2075));
			km.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_6,InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK),new BuchstabenEinfügAction(0x2076));
			km.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_7,InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK),new BuchstabenEinfügAction(0x2077));
			km.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_8,InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK),new BuchstabenEinfügAction(0x2078));
			km.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_9,InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK),new BuchstabenEinfügAction(0x2079));
			km.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_PLUS,InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK),new BuchstabenEinfügAction(0x207a));
			km.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS,InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK),new BuchstabenEinfügAction(0x207b));
			km.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_PERIOD,InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK),new BuchstabenEinfügAction(0x25cf));
			km.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_A,InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK),new BuchstabenEinfügAction(0x03b1));
			km.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_B,InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK),new BuchstabenEinfügAction(0x03b2));
			km.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_C,InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK),new BuchstabenEinfügAction(0x03b3));
			km.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_D,InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK),new BuchstabenEinfügAction(0x03b4));
			km.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_E,InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK),new BuchstabenEinfügAction(0x03b5));
			km.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_F,InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK),new BuchstabenEinfügAction(0x03b6));
			km.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_G,InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK),new BuchstabenEinfügAction(0x03b7));
			km.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_H,InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK),new BuchstabenEinfügAction(0x03d1));
			km.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_I,InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK),new BuchstabenEinfügAction(0x03b9));
			km.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_J,InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK),new BuchstabenEinfügAction(0x03b9));
			km.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_K,InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK),new BuchstabenEinfügAction(0x03ba));
			km.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_L,InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK),new BuchstabenEinfügAction(0x03bb));
			km.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_M,InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK),new BuchstabenEinfügAction(0x03bc));
			km.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_N,InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK),new BuchstabenEinfügAction(0x03bd));
			km.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_O,InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK),new BuchstabenEinfügAction(0x03bf));
			km.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_P,InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK),new BuchstabenEinfügAction(0x03c0));
			km.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_Q,InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK),new BuchstabenEinfügAction(0x03c8));
			km.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_R,InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK),new BuchstabenEinfügAction(0x03c1));
			km.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_S,InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK),new BuchstabenEinfügAction(0x03c3));
			km.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_T,InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK),new BuchstabenEinfügAction(0x03c4));
			km.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_U,InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK),new BuchstabenEinfügAction(0x03c5));
			km.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_V,InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK),new BuchstabenEinfügAction(0x03c6));
			km.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_W,InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK),new BuchstabenEinfügAction(0x03c9));
			km.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_X,InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK),new BuchstabenEinfügAction(0x03be));
			km.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_Y,InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK),new BuchstabenEinfügAction(0x03c8));
			km.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_Z,InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK),new BuchstabenEinfügAction(0x03c7));
			km.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_C,InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK+InputEvent.ALT_MASK),new BuchstabenEinfügAction(0x0393));
			km.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_D,InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK+InputEvent.ALT_MASK),new BuchstabenEinfügAction(0x0394));
			km.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_H,InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK+InputEvent.ALT_MASK),new BuchstabenEinfügAction(0x0398));
			km.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_L,InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK+InputEvent.ALT_MASK),new BuchstabenEinfügAction(0x039b));
			km.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_P,InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK+InputEvent.ALT_MASK),new BuchstabenEinfügAction(0x03a0));
			km.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_S,InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK+InputEvent.ALT_MASK),new BuchstabenEinfügAction(0x03a3));
			km.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_V,InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK+InputEvent.ALT_MASK),new BuchstabenEinfügAction(0x03a6));
			km.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_X,InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK+InputEvent.ALT_MASK),new BuchstabenEinfügAction(0x039e));
			km.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_Y,InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK+InputEvent.ALT_MASK),new BuchstabenEinfügAction(0x03a8));
			km.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_W,InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK+InputEvent.ALT_MASK),new BuchstabenEinfügAction(0x03a9));
			// Document mode: each syntax class gets its own foreground, zusatz is italic, text is
			// bold, and comments get a yellow background instead of a transparent one.
			StyleConstants.setForeground(befehl,Color.red);
			StyleConstants.setBackground(befehl,transparent);
			StyleConstants.setForeground(konstante,Color.blue);
			StyleConstants.setBackground(konstante,transparent);
			StyleConstants.setForeground(variable,Lila);
			StyleConstants.setBackground(variable,transparent);
			StyleConstants.setForeground(zusatz,Dunkelgrün);
			StyleConstants.setBackground(zusatz,transparent);
			StyleConstants.setItalic(zusatz,true);
			StyleConstants.setForeground(text,Dunkelgrün);
			StyleConstants.setBold(text,true);
			StyleConstants.setBackground(text,transparent);
			StyleConstants.setForeground(kommentar,Color.black);
			StyleConstants.setBackground(kommentar,new Color(255,255,128));
		} else {
			undo = null;
			undoStack = null;
			editorPane.setEditable(false);
			editorPane.setBackground(HintergrundDisabled);
			// Read-only mode: all classes are black except comments, which are blue, and every
			// background is transparent.
			StyleConstants.setForeground(befehl,Color.black);
			StyleConstants.setForeground(konstante,Color.black);
			StyleConstants.setForeground(variable,Color.black);
			StyleConstants.setForeground(zusatz,Color.black);
			StyleConstants.setForeground(text,Color.black);
			StyleConstants.setForeground(kommentar,Color.blue);
			StyleConstants.setBackground(befehl,transparent);
			StyleConstants.setBackground(konstante,transparent);
			StyleConstants.setBackground(variable,transparent);
			StyleConstants.setBackground(zusatz,transparent);
			StyleConstants.setBackground(text,transparent);
			StyleConstants.setBackground(kommentar,transparent);
		}
		// Passes the six style sets to the Dokument, which applies them when it highlights.
		editorPane.dokument.setHighlightingAttributes(befehl,konstante,variable,zusatz,text,kommentar);
		// Starts with nothing hidden and with change notifications enabled.
		dokumentGeändertMelden = true;
		aufgabeImDokument = null;
		endText = null;
		verborgenerAnfang = null;
		verborgenerText = null;
		verborgenerAnfangLänge = 0;
		verborgenerTextLänge = 0;
	}
// --- undo an/aus ------------------------------------------------------------
	public void setUndo(boolean aufzeichnen) {
		// Affects only undoStack; the undo manager receives edits regardless.
		undoAufzeichnen = aufzeichnen;
	}
// --- dokumentGeändert -------------------------------------------------------
	public void dokumentGeändert() { if (dokumentGeändertMelden) main.dokumentGeändert(); }
// --- setEditable ------------------------------------------------------------
	public void setEditable(boolean editierbar) {
		editorPane.setEditable(editierbar);
 	  editorPane.setBackground(editierbar ? HintergrundEnabled : HintergrundDisabled);
		editorPane.setCaretPosition(0);
	}
// --- append -----------------------------------------------------------------
	public synchronized void append(String append) {
		// Rebuilds the whole pane text. Because editorPane.getText ends with '\n', appending "x"
		// to "a" gives "a\nx". Hidden parts are not involved, and the result is cut to 32767
		// characters.
		String s = editorPane.getText()+append;
		editorPane.setText(s.length() > 32767 ? s.substring(0,32767) : s);
	}
// --- setText ----------------------------------------------------------------
	public synchronized boolean setText(String s) {
		dokumentGeändertMelden = false;
		boolean fensterSichtbar;
		// Text teilen, evtl. Teile verbergen
		if (isDokument) {
			// "A\nAufgabe im Dokument\nB" gives aufgabeImDokument "A\n" and continues with "B";
			// the directive line itself is dropped and re-added by getKomplettenText.
			if (AufgabeImDokumentPattern.matcher(s).matches()) {
				String[] teile = AufgabeImDokumentPositionPattern.split(s,2);
				aufgabeImDokument = teile[0].replaceAll("\r\n","\n");
				s = (teile.length > 1) ? teile[1] : "";
			} else aufgabeImDokument = null;
			// The text starts with 'Dokument verbergen', so all of it becomes hidden tail, the
			// pane stays empty and the window is hidden.
			if (DokumentVerbergenAnfangPattern.matcher(s).matches()) {
				fensterSichtbar = false;
				verborgenerText = s.replaceAll("\r\n","\n");
				verborgenerTextLänge = verborgenerText.length();
				s = ""; endText = null;
			} else if (DokumentVerbergenPattern.matcher(s).matches()) {
				fensterSichtbar = true;
				String[] teile = DokumentVerbergenPositionPattern.split(s,2);
				s = teile[0];
				verborgenerText = ((teile.length > 1) ? "Dokument verbergen\n"+teile[1].replaceAll("\r\n","\n") : "");
				verborgenerTextLänge = verborgenerText.length();
			} else { fensterSichtbar = true; verborgenerText = null; verborgenerTextLänge = 0; }
			// A notebook header at the start of the remaining text becomes the hidden start. The
			// menu is then labelled Notebook and mDokumentNotebook is disabled.
			Matcher m = NotebookPattern.matcher(s);
			if (m.matches()) {
				verborgenerAnfang = m.group("notebook").replaceAll("\r\n","\n");
				verborgenerAnfangLänge = verborgenerAnfang.length();
				s = m.group("rest");
				main.mDokumentNotebook.setEnabled(false);
				main.menuDokument.setText("Notebook");
			} else if (DokumentAnfangVerbergenPattern.matcher(s).matches()) {
				String[] teile = DokumentAnfangPositionPattern.split(s,2);
				verborgenerAnfang = teile[0].replaceAll("\r\n","\n")+"Dokument Anfang verbergen\n";
				verborgenerAnfangLänge = verborgenerAnfang.length();
				s = (teile.length > 1) ? teile[1] : "";
				main.mDokumentNotebook.setEnabled(false);
				main.menuDokument.setText("Dokument");
			} else {
				verborgenerAnfang = null;
				verborgenerAnfangLänge = 0;
				main.mDokumentNotebook.setEnabled(true);
				main.menuDokument.setText("Dokument");
			}
		} else {
			verborgenerAnfang = null;
			aufgabeImDokument = null;
			verborgenerAnfangLänge = 0;
			// Task mode: a text that starts with 'Dokument vor Aufgabe' is stored whole in
			// endText, leaving the pane empty and the window hidden.
			if (DokumentVorAufgabeAnfangPattern.matcher(s).matches()) {
				endText = s; verborgenerText = null; verborgenerTextLänge = 0; s = "";
				fensterSichtbar = false;
			} else {
				// When the directive comes later, the text after its line becomes endText and the
				// text before it remains the task; without the directive, endText is "".
				if (DokumentVorAufgabePattern.matcher(s).matches()) {
					String[] teile = DokumentVorAufgabePositionPattern.split(s,2);
					s = teile[0];
					endText = (teile.length > 1) ? teile[1] : "";
				} else endText = "";
				// With the directive on the first line, the whole task is hidden and nothing is
				// shown.
				if (AufgabeVerbergenAnfangPattern.matcher(s).matches()) {
					fensterSichtbar = false;
					verborgenerText = s.replaceAll("\r\n","\n");
					verborgenerTextLänge = verborgenerText.length();
					s = "";
				} else if (AufgabeVerbergenPattern.matcher(s).matches()) {
					fensterSichtbar = true;
					verborgenerText = s.replaceAll("\r\n","\n");
					verborgenerTextLänge = verborgenerText.length();
					s = AufgabeVerbergenPositionPattern.split(s)[0];
				} else {
					fensterSichtbar = true;
					verborgenerText = null;
					verborgenerTextLänge = 0;
				}
			}
		}
		// Text setzen
		s = s.replaceAll("\r\n","\n");
		editorPane.setText(s.length() > 32767 ? s.substring(0,32767) : s);
		editorPane.setCaretPosition(0);
		dokumentGeändertMelden = true;
		dokumentGeändert();
		if (undo != null) undo.discardAllEdits();
		return fensterSichtbar;
	}
// --- getText ----------------------------------------------------------------
	/**
	 * Liefert den Text inkl. verborgener Teile, aber ohne 'Aufgabe im Dokument'-Anfang.
	 */
	public String getText() {
		// Document mode returns hidden start + visible + hidden tail. Task mode returns
		// verborgenerText alone when it is set, because it already contains the visible text. For
		// example, a hidden start "notebook\n" (9 characters), a pane "x\n" and no tail give
		// length 11.
		String text = editorPane.getText();
		if (verborgenerAnfang != null) text = verborgenerAnfang+text;
		if (verborgenerText != null) {
			if (isDokument) { String s = text+verborgenerText; längeNachGetText = s.length(); return s; }
			else { längeNachGetText = verborgenerTextLänge; return verborgenerText; }
		} else { längeNachGetText = text.length(); return text; }
	}
// --- getKomplettenText --------------------------------------------------------
	/**
	 * Liefert den kompletten Text inkl. verborgener Teile und 'Aufgabe im Dokument'-Anfang.
	 */
	public String getKomplettenText() {
		// Re-inserts the split-off prefix together with a plain "Aufgabe im Dokument\n" line ahead
		// of getText's result.
		return (aufgabeImDokument != null) ? aufgabeImDokument+"Aufgabe im Dokument\n"+getText() : getText();
	}
// --- komplettenTextAnzeigen -------------------------------------------------
	/**
	 * Zeigt den kompletten Dokument-Text an, auch mit den verborgenen Teilen.
	 */
	public void komplettenTextAnzeigen() {
		// Merges every hidden part into the pane in the order hidden start, visible text, hidden
		// tail, with the Aufgabe prefix outermost, then clears them. endText is not touched, and
		// nothing happens when no part is hidden.
		if (verborgenerText != null || aufgabeImDokument != null || verborgenerAnfang != null) {
			String s = editorPane.getText();
			if (verborgenerAnfang != null) { s = verborgenerAnfang+s; verborgenerAnfang = null; verborgenerAnfangLänge = 0; }
	  	if (verborgenerText != null) { s = s+verborgenerText; verborgenerText = null; verborgenerTextLänge = 0; }
			if (aufgabeImDokument != null) { s = aufgabeImDokument+"Aufgabe im Dokument\n"+s; aufgabeImDokument = null; }
			editorPane.setText(s.length() > 32767 ? s.substring(0,32767) : s);
			editorPane.setCaretPosition(0);
			dokumentGeändertMelden = true;
			dokumentGeändert();
			if (undo != null) undo.discardAllEdits();
		}
	}
// --- allesVerbergen -------------------------------------------------------------
	/**
	 * Verbirgt den ganzen Text (inkl. verborgener Teile & Aufgabe im Dokument).
	 */
	public void allesVerbergen() {
		// Merges the parts in the same order as komplettenTextAnzeigen, then moves the whole
		// result into verborgenerText and empties the pane, so a later getText returns it
		// unchanged.
		if (verborgenerText != null || aufgabeImDokument != null|| verborgenerAnfang != null) {
			String s = editorPane.getText();
			if (verborgenerAnfang != null) { s = verborgenerAnfang+s; verborgenerAnfang = null; verborgenerAnfangLänge = 0; }
	  	if (verborgenerText != null) { s = s+verborgenerText; verborgenerText = null; verborgenerTextLänge = 0; }
			if (aufgabeImDokument != null) { s = aufgabeImDokument+"Aufgabe im Dokument\n"+s; aufgabeImDokument = null; }
			verborgenerText = s.replaceAll("\r\n","\n");
			verborgenerTextLänge = verborgenerText.length();
			editorPane.setText("");
			dokumentGeändertMelden = true;
			dokumentGeändert();
			if (undo != null) undo.discardAllEdits();
		}
	}
// --- dokumentVerbergen ------------------------------------------------------
	/**
	 * Teilt den kompletten Text neu auf, so dass die zu verbergenden Teile wieder verborgen werden.
	 * @return boolean (Fenster sichtbar?)
	 */
	public boolean dokumentVerbergen() {
		// Joins everything and splits it again through setText, which also discards the undo
		// history and returns the window visibility.
		return setText(getKomplettenText());
	}
// --- getAufgabeImDokument ---------------------------------------------------
	/**
	 * Liefert den Text vor der Zeile 'Aufgabe im Dokument' (ohne diese Zeile), sonst null.
	 * @return String
	 */
	public String getAufgabeImDokument() { return aufgabeImDokument; }
// --- getEndText -------------------------------------------------------------
	/**
	 * Liefert den bei 'Dokument vor Aufgabe' abgetrennten Text.
	 * @return String
	 */
	public String getEndText() { return endText; }
// --- getLängeNachGetText ----------------------------------------------------
	/**
	 * Liefert die Länge des Strings, der beim letzten Aufruf von getText geliefert wurde.
	 * @return int
	 */
	public int getLängeNachGetText() { return längeNachGetText; }
// --- getDokumentVerborgen ---------------------------------------------------
	/**
	 * Liefert true, wenn es einen verborgenen Text oder Anfang gibt.
	 */
 	public boolean getDokumentVerborgen() { return verborgenerText != null || verborgenerAnfang != null; }
// --- getBytes ---------------------------------------------------------------
	/**
	 * Liefert getKomplettenText() als UTF-8-byteArray.
	 */
	public byte[] getBytes() {
		try {
			// Every Java platform must support UTF-8, so the null branch is not expected to run.
			return getKomplettenText().getBytes("UTF-8");
		} catch (UnsupportedEncodingException ex) {
			return null;
		}
	}
// --- requestFocus -----------------------------------------------------------
	@Override public void requestFocus() {
		// Focus goes to the inner pane, which carries the keymap bindings.
		editorPane.requestFocus();
	}
// --- ersetzeText ------------------------------------------------------------
	/**
	 * Ersetzt 'länge' Zeichen, beginnend bei Offset 'anf', durch den String 'text'.
	 */
	public void ersetzeText(int anf, int länge, String text) {
		// Offsets are in getText coordinates. For example, with a hidden start of 9 characters and
		// 20 visible: anf 3 edits the start; anf 12 edits visible offset 3 through the Dokument;
		// anf 30 edits offset 1 of the hidden tail.
		int längeSichtbar = editorPane.getText().length();
		if (anf < verborgenerAnfangLänge && anf+länge <= verborgenerAnfangLänge) {
			verborgenerAnfang = verborgenerAnfang.substring(0,anf)+text+verborgenerAnfang.substring(anf+länge);
			verborgenerAnfangLänge = verborgenerAnfang.length();
		} else {
			// A range that starts inside the hidden start and reaches past it produces a negative
			// offset, so the method returns without change or notice.
			anf -= verborgenerAnfangLänge; if (anf < 0) return;
			if (verborgenerText != null && anf >= längeSichtbar) {
				verborgenerText = verborgenerText.substring(0,anf-längeSichtbar)+text+verborgenerText.substring(anf-längeSichtbar+länge);
				verborgenerTextLänge = verborgenerText.length();
			} else {
				// With recording off, this programmatic change does not land on undoStack, so
				// Ctrl+Z skips over it.
				setUndo(false);
				editorPane.dokument.ersetzeText(anf,länge,text);
				setUndo(true);
			}
		}
		// Calls Main directly, so this notice is sent even while dokumentGeändertMelden is false.
		main.dokumentGeändert();
	}
// --- syntaxHighlighting -----------------------------------------------------
	/**
	 * Setzt das Syntax-Highlighting für den übergebenen Teilbereich (nicht im verborgenen Anfang).
	 */
	public void syntaxHighlighting(int anf, int länge, int fIdx) {
		// Ranges that start inside the hidden start are ignored; other ranges are shifted into
		// pane coordinates, and fIdx is passed through unchanged.
		if (anf >= verborgenerAnfangLänge)
			editorPane.dokument.syntaxHighlighting(anf-verborgenerAnfangLänge,länge,fIdx);
	}
// --- syntaxHighlighting -----------------------------------------------------
	/**
	 * Setzt das Syntax-Highlighting für den ganzen sichtbaren Text.
	 */
	public void syntaxHighlighting() {
		// Highlights the whole visible text; the hidden parts are not shown, so they are not
		// highlighted.
		editorPane.dokument.syntaxHighlighting();
	}
// --- setFont ----------------------------------------------------------------
	public void setFont(String family, int size) {
		// Recording is switched off so the font change cannot be undone with Ctrl+Z.
		setUndo(false);
		editorPane.dokument.setFont(family,size);
		setUndo(true);
	}
}
