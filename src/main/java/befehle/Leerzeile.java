/*
 * Parses an empty source line into a command whose execution resets the graphics data's von/bis
 * range to bLinks/bRechts.
 */
package befehle;

import compiler.QuelltextUndObjekte;

import grafik.GrafikDaten;

import java.util.ArrayList;

public class Leerzeile extends Befehl
{
  public void ausführen(GrafikDaten grafikDaten)
  {
    grafikDaten.von = grafikDaten.bLinks;
    grafikDaten.bis = grafikDaten.bRechts;
  }

  public static boolean get(QuelltextUndObjekte quelltext, ArrayList<Befehl> befehle)
  {
    // A "|" match counts as success but adds no command.
    if (quelltext.get0("|"))
      return true;

    if (!quelltext.zeilenende0())
      return false;

    befehle.add(new Leerzeile());
    return true;
  }

}
