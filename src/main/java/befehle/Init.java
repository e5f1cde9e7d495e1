/*
 * A command whose execution leaves the graphics data unchanged.
 */
package befehle;

import grafik.GrafikDaten;

public class Init extends Befehl
{
  public void ausführen(GrafikDaten grafikDaten)
  {
  }
}
