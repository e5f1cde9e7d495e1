/*
 * Styled Swing document for the Editor that expands tabs to spaces on insert and tells the editor
 * after each insert or removal made through its own overrides. It keeps a table of styles: slot 0
 * is the plain style, and the rest are filled by setHighlightingAttributes. Highlighting applies a
 * chosen slot to a range, and setFont changes the font of the text and of the stored styles
 * together.
 */
package editor;

import java.awt.Color;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class Dokument extends DefaultStyledDocument {
  
  private final Editor editor;
  /**
   * Only slot 0 exists after construction; the others stay null until setHighlightingAttributes
   * runs, which is why setFont tests style[1].
   */
  private final MutableAttributeSet style[] = new MutableAttributeSet[7];
  private final String family = "Monospaced";
  private final int size = 12;
  
  public Dokument( Editor editor, Color hintergrund ) {
    super();
    this.editor = editor;
    // Text written through the editor kit uses LF line ends.
    putProperty( DefaultEditorKit.EndOfLineStringProperty, "\n" );
    style[0] = new SimpleAttributeSet();
    StyleConstants.setForeground( style[0], Color.black );
    StyleConstants.setBackground( style[0], Editor.transparent );
    StyleConstants.setBold( style[0], false );
    StyleConstants.setItalic( style[0], false );
  }
  
  void setHighlightingAttributes( MutableAttributeSet befehl, MutableAttributeSet konstante, MutableAttributeSet variable, MutableAttributeSet zusatz, MutableAttributeSet formel, MutableAttributeSet kommentar ) {
    style[SyntaxHighlighting.Befehl] = befehl;
    style[SyntaxHighlighting.Konstante] = konstante;
    style[SyntaxHighlighting.Variable] = variable;
    style[SyntaxHighlighting.Zusatz] = zusatz;
    style[SyntaxHighlighting.Text] = formel;
    style[SyntaxHighlighting.Kommentar] = kommentar;
    for( int n = 1;  n < 6;  n++ ) {
      StyleConstants.setFontFamily( style[n], family );
      StyleConstants.setFontSize( style[n], size );
    }
  }

  /**
   * super.remove and super.insertString bypass this class's overrides, so no tab expansion
   * happens, dokumentGeändert is not called, and a bad range is ignored.
   */
  public void ersetzeText( int anf, int länge, String text ) {
    try {
      super.remove( anf, länge );
      super.insertString( anf, text, style[0] );
    } catch( BadLocationException e ) {}
  }

  public void syntaxHighlighting( int anf, int länge, int fIdx ) {
    // replace is false, so the slot's attributes are merged into the range.
    setCharacterAttributes( anf, länge, style[fIdx], false );
  }
  
  public void syntaxHighlighting() {
    // replace is true, so every attribute of the whole text is reset to the plain style.
    setCharacterAttributes( 0, getLength(), style[0], true );
  }

  public void setFont( String family, int size ) {
    MutableAttributeSet s = new SimpleAttributeSet();
    StyleConstants.setFontFamily( s, family );
    StyleConstants.setFontSize( s, size );
    // The whole text gets the new font first; the stored styles follow so later highlighting keeps
    // it.
    setCharacterAttributes( 0, getLength(), s, false );
    StyleConstants.setFontFamily( style[0], family );
    StyleConstants.setFontSize( style[0], size );
    if( style[1] != null )
      for( int n = 1;  n < 6;  n++ ) {
        StyleConstants.setFontFamily( style[n], family );
        StyleConstants.setFontSize( style[n], size );
      }
  }

  @Override public void insertString( int offset, String s, AttributeSet attr )
         throws BadLocationException {
    int idx;
    // Tabulatoren durch Leerzeichen bis zur nächsten Viererspalte ersetzen
    if( ( idx = s.indexOf( '\t' ) ) >= 0 ) {
      // Column of offset in its line; with no newline before it, lastIndexOf gives -1 and the
      // column is offset.
      int längeAnfang = offset - super.getText( 0, offset ).lastIndexOf( '\n' ) - 1;
      do {
        // The column of the tab counts from the last newline in s, or from the start column when s
        // has none before it. "    ".substring(column % 4) yields 4 - column % 4 spaces; for
        // "ab\tc" inserted at column 1, the tab sits at column 3 and becomes one space, so c lands
        // at column 4. The search repeats on the rebuilt string.
        int umbruch = s.lastIndexOf( '\n', idx );
        s = s.substring( 0, idx )
          + "    ".substring( ( umbruch >= 0 ? idx - umbruch - 1 : längeAnfang + idx ) % 4 )
          + s.substring( idx + 1 );
      } while( ( idx = s.indexOf( '\t' ) ) >= 0 );
    }
    super.insertString( offset, s, attr );
    // The editor is notified only after the insert has succeeded.
    editor.dokumentGeändert();
  }
  
  @Override public void remove( int offset, int length )
         throws BadLocationException {
    super.remove( offset, length );
    // Same notification after a removal.
    editor.dokumentGeändert();
  }

}
