/*
 * Handles the modulo statement: at run time a Modul command either sets the modulus in GrafikDaten
 * as a BigInteger and a double, or clears it. "modulo ende" emits only a clearing command; "modulo
 * <number>" emits a clearing command followed by one that sets the number.
 */
package befehle;

import compiler.QuelltextUndObjekte;
import compiler.Term;

import editor.SyntaxHighlighting;

import grafik.GrafikDaten;

import java.math.BigInteger;
import java.util.ArrayList;

public class Modul extends Befehl
{
  Term t;

  private Modul(Term t)
  {
    this.t = t;
  }

  @Override
  public void ausführen(GrafikDaten grafikDaten)
  {
    if (t != null)
      try {
        double x0 = t.berechnenAlles(grafikDaten);
        long x = (long)x0;
        // Only a positive whole value is used, so 7 sets modulus 7, while 7.5, 0 or −3 fall
        // through to clearing, as does a NumberFormatException.
        if (x == x0 && x > 0)
        {
          grafikDaten.modulI = new BigInteger(Long.toString(x));
          grafikDaten.modulD = x0;
          return;
        }
      }
      catch(NumberFormatException e) { }

    grafikDaten.modulD = Double.NaN;
    grafikDaten.modulI = null;
  }

  public static boolean get(QuelltextUndObjekte quelltext, ArrayList<Befehl> befehle) throws SyntaxFehler
  {
    if (quelltext.get0IF("modulo", SyntaxHighlighting.Befehl))  // modulo <Zahl>
    {
      quelltext.setKonstante(1);

      befehle.add(new Modul(null));

      Term t;
      if (quelltext.getIF("ende", SyntaxHighlighting.Befehl))
      {
        if (!quelltext.zeilenende())
          throw new SyntaxFehler();
      }
      else if ((t = quelltext.getKonstante1()) == null || !quelltext.zeilenende())
        throw new SyntaxFehler();
      else
      {
        quelltext.setKonstante(2);
        befehle.add(new Modul(t));
      }
      return true;
    }
    else
      return false;
  }
}
