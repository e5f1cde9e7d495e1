/*
 * Parses the Dokument, Lösung, Aufgabe and Link commands. Several keyword combinations are
 * accepted without adding any command; the others put a SetLink before the commands that
 * Text.getText produces and a ResetLink after them. When run, SetLink evaluates the address term
 * and stores it with the type, the in-document flag and the source URL in GrafikDaten, and
 * ResetLink clears the address again, so the link applies only to the text in between.
 */
package befehle;

import compiler.QuelltextUndObjekte;
import compiler.Term;

import editor.SyntaxHighlighting;

import grafik.GrafikDaten;

import java.net.URL;
import java.util.ArrayList;

public class DokumentOderAufgabe {

  public static final int DOKUMENT = 1, LÖSUNG = 2, AUFGABE = 3, LINK = 4;

  private static class SetLink extends Befehl {
    private final int typ;
    final Term linkStringTerm;
    final boolean imDokument;
    final URL quelltextUrl;

    SetLink(int typ, Term linkStringTerm, boolean imDokument, URL quelltextUrl) {
      this.typ = typ;
      this.linkStringTerm = linkStringTerm;
      this.imDokument = imDokument;
      this.quelltextUrl = quelltextUrl;
    }

    @Override
    public void ausführen(GrafikDaten gD) {
      gD.linkTyp = typ;
      // The address is evaluated at each run, not at parse time.
      gD.linkString = linkStringTerm.berechnenAllesString(gD);
      gD.linkImDokument = imDokument;
      gD.linkQuelltextUrl = quelltextUrl;
    }
  }

  private static class ResetLink extends Befehl {
    @Override
    public void ausführen(GrafikDaten gD) {
      gD.linkString = null;
    }
  }

  public static boolean get(QuelltextUndObjekte qo, ArrayList<Befehl> befehle1) throws SyntaxFehler {
    int typ;
    // "Dokument Anfang verbergen", "Dokument verbergen" and "Dokument vor Aufgabe" each need the
    // line to end right after them and add nothing to befehle1.
    if (qo.get0IF("Dokument", SyntaxHighlighting.Befehl)) {
      if (qo.getIF("Anfang", SyntaxHighlighting.Befehl)) {
        if (!qo.getIF("verbergen", SyntaxHighlighting.Befehl) || !qo.zeilenende())
          throw new SyntaxFehler();
        return true;
      }
      if (qo.getIF("verbergen", SyntaxHighlighting.Befehl)) {
        if (!qo.zeilenende())
          throw new SyntaxFehler();
        return true;
      }
      if (qo.getIF("vor", SyntaxHighlighting.Befehl)) {
        if (!qo.getIF("Aufgabe", SyntaxHighlighting.Befehl) || !qo.zeilenende())
          throw new SyntaxFehler();
        return true;
      }
      else
        typ = DOKUMENT;
    }
    else if (qo.get0IF("Lösung", SyntaxHighlighting.Befehl))
      typ = LÖSUNG;
    else if (qo.get0IF("Aufgabe", SyntaxHighlighting.Befehl)) {
      // "Aufgabe verbergen" and "Aufgabe im Dokument" are likewise only checked for a correct line
      // end.
      if (qo.getIF("verbergen", SyntaxHighlighting.Befehl)) {
        if (!qo.zeilenende())
          throw new SyntaxFehler();
        return true;
      }
      if (qo.getIF("im", SyntaxHighlighting.Befehl)) {
        if (!qo.getIF("Dokument", SyntaxHighlighting.Befehl) || !qo.zeilenende())
          throw new SyntaxFehler();
        return true;
      }
      typ = AUFGABE;
    }
    else if (qo.get0IF("Link", SyntaxHighlighting.Befehl))
      typ = LINK;
    else
      return false;

    // The optional "*" is passed on unchanged to Text.getText as its stern argument.
    boolean stern = qo.get0F("*", SyntaxHighlighting.Zusatz);

    Term termAdresse = qo.getKonstante(Term.STRINGOHNEANFÜHRUNGSZEICHEN);
    if (termAdresse != null) {
      befehle1.add(new SetLink(typ, termAdresse, qo.indexImDokument(), qo.url));
      // If no address follows or the text cannot be parsed, the method ends in SyntaxFehler.
      if (Text.getText(qo, befehle1, Text.MitText, stern, null, null, 0, 0, 0)) {
        befehle1.add(new ResetLink());
        return true;
      }
    }
    throw new SyntaxFehler();
  }
}
