/*
 * Distinct integer codes 1 to 6, one per highlighting category.
 */
package editor;

public class SyntaxHighlighting {
  public final static int Befehl = 1;
  public final static int Konstante = 2;
  public final static int Variable = 3;
  public final static int Zusatz = 4;
  public final static int Text = 5;
  public final static int Kommentar = 6;
}
