/*
 * Holds the source text as one char array, the read position cIdx in it, and the offsets where the
 * document part and the end text start. One constructor copies every field, one joins the task
 * text, document text and end text of two editors, and one wraps a plain string. stdVariable and
 * konstante start at 0 and Ergebnis.KONSTANTE unless given.
 */
package compiler;

import editor.Editor;

import java.net.URL;

public class QuelltextDaten {
  
  public char[] src;
  public int cIdx;

  public URL url;
  public int idxAnfangDokument;
  public int idxAnfangEndText;
  protected Editor editorDokument;
  protected Editor editorAufgabe;

  protected char stdVariable = 0;
  protected int konstante = Ergebnis.KONSTANTE;

  protected QuelltextDaten(
    int idxAnfangDokument, int idxAnfangEndText,
    Editor editorAufgabe, Editor editorDokument, char src[], int cIdx,
    URL url, char stdVariable, int konstante
  ) {
    this.url = url;
    this.idxAnfangDokument = idxAnfangDokument;
    this.idxAnfangEndText = idxAnfangEndText;
    this.editorAufgabe = editorAufgabe;
    this.editorDokument = editorDokument;
    this.src = src;
    this.cIdx = cIdx;
    this.stdVariable = stdVariable;
    this.konstante = konstante;
  }

  protected QuelltextDaten( Editor editorAufgabe, Editor editorDokument ) {
    url = null;
    this.editorAufgabe = editorAufgabe;
    this.editorDokument = editorDokument;
    // Each part is followed by three newlines, and CRLF is folded to LF, so the offsets below
    // count with single-character line ends.
    src = ( editorAufgabe.getText() + "\n\n\n" + editorDokument.getText() + "\n\n\n" + editorAufgabe.getEndText() + "\n\n\n" ).replace( "\r\n", "\n" ).toCharArray();
    // The +3 skips the three newlines added after the previous part.
    idxAnfangDokument = editorAufgabe.getLängeNachGetText() + 3;
    idxAnfangEndText = idxAnfangDokument + editorDokument.getLängeNachGetText() + 3;
    cIdx = 0;
    stdVariable = 0;
    konstante = Ergebnis.KONSTANTE;
  }

  protected QuelltextDaten( String s ) {
    url = null;
    idxAnfangDokument = 0;
    idxAnfangEndText = 0;
    editorAufgabe = editorDokument = null;
    // A plain string has no document or end part, so both offsets stay 0.
    src = ( s + "\n\n\n" ).replace( "\r\n", "\n" ).toCharArray();
    cIdx = 0;
    stdVariable = 0;
    konstante = Ergebnis.KONSTANTE;
  }

}
