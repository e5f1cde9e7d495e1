/*
 * Parses a lösche statement: every object named after the keyword is removed from the compiler's
 * object list, and the line must then end.
 */
package befehle;

import compiler.Objekt;
import compiler.QuelltextUndObjekte;

import editor.SyntaxHighlighting;

public class Löschen
{
  public static boolean get(QuelltextUndObjekte quelltext) throws SyntaxFehler
  {
    Objekt objekt;

    if (!quelltext.get0IF("lösche", SyntaxHighlighting.Befehl))
      return false;

    while((objekt = quelltext.getObjekt()) != null)
      quelltext.objekte.remove(objekt);

    if (!quelltext.zeilenende())
      throw new SyntaxFehler();

    return true;
  }
}
