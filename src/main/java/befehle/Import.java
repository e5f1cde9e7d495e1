/*
 * Expands import statements and calls of imported files: it loads macro text, substitutes the
 * call's arguments for the numbered @ placeholders and pushes the result onto the source so the
 * compiler reads it next. Plain imports of one or more ;-separated paths only load the files.
 * Videoanalyse pushes one file unchanged. A single path, or an activated saved file's short name,
 * followed by "(" starts an argument list.
 */
package befehle;

import compiler.QuelltextUndObjekte;

import editor.SyntaxHighlighting;

import grafik.GespeicherteDatei;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Import
{
  private static final Pattern alleParameter = Pattern.compile("@\\d\\d*");

  public static boolean get(QuelltextUndObjekte quelltext) throws SyntaxFehler
  {
    GespeicherteDatei datei = null;

    if (quelltext.get0IF("import", SyntaxHighlighting.Befehl)) // import ("Datei" | Datei)
    {
      if (quelltext.getIF("Videoanalyse", SyntaxHighlighting.Befehl))
      {
        int idx = quelltext.getIndex();
        String pfad = quelltext.getMakroPfad();
        if (pfad == null || !quelltext.zeilenende())
          throw new SyntaxFehler();
        quelltext.syntaxHighlighting(idx, quelltext.getIndex(), SyntaxHighlighting.Zusatz);
        datei = quelltext.main.makroLaden(pfad, quelltext.indexImDokument(), quelltext.url, true);
        if (datei == null || datei.text == null)
          throw new SyntaxFehler();
        quelltext.pushQuelltext(datei.text, null);
        return true;
      }         

      // Set after a ";" between paths; an argument list is then rejected, so only a single path
      // takes arguments.
      boolean mehrere = false;
      for (;;)
      {
        int idx = quelltext.getIndex();
        String pfad = quelltext.getMakroPfad();
        if (pfad == null)
          throw new SyntaxFehler();
        quelltext.syntaxHighlighting(idx, quelltext.getIndex(), SyntaxHighlighting.Zusatz);
        datei = quelltext.main.makroLaden(pfad, quelltext.indexImDokument(), quelltext.url, false);
        if (datei == null || datei.text == null)
          throw new SyntaxFehler();
        if (quelltext.zeilenende())
          return true;
        if (quelltext.get(";"))
          mehrere = true;
        else if (mehrere || !quelltext.get("(") || datei == null)
          throw new SyntaxFehler();
        else
          break;
      }
    }
    else if (quelltext.main == null)
      return false;
    else // Datei
    {
      int idx = quelltext.getIndex();
      // A name matched without a following "(" restores the index, so the next name is tried from
      // the same place.
      for (GespeicherteDatei g : quelltext.main.getGespeicherteDateien())
        if (g.aktiviert)
          if (quelltext.get0F(g.name.substring(g.name.lastIndexOf('/') + 1), SyntaxHighlighting.Zusatz))
            if (quelltext.get("("))
              datei = g;
            else
              quelltext.setIndex(idx);

      if (datei == null)
        return false;
    }
    String text = datei.text;
    int anzahl = 0;

    if (!quelltext.get(")"))
    {
      // The argument list may begin on the next line.
      if (quelltext.zeilenende() && !quelltext.getNeueZeile())
        throw new SyntaxFehler();

      anzahl = 1;
      for (;;)
      {
        if (quelltext.zeilenende())
        {
          // Kommentarzeilen innerhalb der Parameterliste überspringen
          int idx = quelltext.cIdx;
          // A line end inside the list is only allowed before a line starting with #, which is
          // skipped.
          if (idx < quelltext.src.length && quelltext.src[idx] == '#' && quelltext.getNeueZeile())
            continue;
          throw new SyntaxFehler();
        }

        String parameter = quelltext.getParameter();
        if (parameter == null)
          throw new SyntaxFehler();

        // The lookahead keeps @1 from matching inside @12, and quoteReplacement makes $ and
        // backslashes in the argument literal.
        text = Pattern.compile("@" + anzahl + "(?=$|\\D)").matcher(text).replaceAll(Matcher.quoteReplacement(parameter));

        if (quelltext.get(")"))
          break;
        // Arguments are separated by ";" or a line break, and a ";" ending a line may be followed
        // by ")" on the next line.
        if (quelltext.get(";"))
        {
          if (quelltext.zeilenende())
          {
            if (!quelltext.getNeueZeile())
              throw new SyntaxFehler();
            if (quelltext.get(")"))
              break;
          }
        }
        else if (!(quelltext.zeilenende() && quelltext.getNeueZeile()))
          throw new SyntaxFehler();

        anzahl++;
      }
    }

    text = Pattern.compile("@anzahl(?=$|\\D)").matcher(text).replaceAll(Integer.toString(anzahl));

    if (!quelltext.zeilenende())
      throw new SyntaxFehler();

    quelltext.pushQuelltext(alleParameter.matcher(text).replaceAll(""), null);
    return true;
  }
}
