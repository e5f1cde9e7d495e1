/*
 * Sets the output picture size, margins and PNG export in GrafikDaten from a "Format" line. get
 * parses the values into terms, and ausführen evaluates them in cm, converts them with
 * gD.pixelProCm and writes only the values that pass its range checks.
 */
package befehle;

import compiler.QuelltextUndObjekte;
import compiler.Term;

import editor.SyntaxHighlighting;

import grafik.GrafikDaten;
import grafik.Zahlen;

import java.util.ArrayList;

/**
 * liest Breite und Höhe des Ausgabegrafikbereichs in cm (!)
 *
 * Syntax: Format [Grafik.png] [*<Faktor>] [quer] [<randX/cm> <randY/cm>] <breite/cm> <höhe/cm>
 */
public class Format extends Befehl {
  /**
   * Stays null when the line gives no size; ausführen then leaves the current size unchanged.
   */
  Term tBreite;
  Term tHöhe;
  Term tRandX;
  Term tRandY;
  Term tFaktor;
  String grafikSpeichernName;
  private boolean querformat;


  public void ausführen(GrafikDaten gD) {
    // Margins are taken only if both round to non-negative pixels and neither exceeds 100 cm;
    // otherwise the old margins stay.
    if (tRandX != null) {
      double randXCm = tRandX.berechnenAlles(gD);
      int randX = Zahlen.runden(randXCm * gD.pixelProCm);
      double randYCm = tRandY.berechnenAlles(gD);
      int randY = Zahlen.runden(randYCm * gD.pixelProCm);
      if (randX >= 0 && randY >= 0 && randXCm <= 100 && randYCm <= 100) {
        // OK, nicht negative Abmessungen
        gD.randXCm = randXCm;
        gD.randYCm = randYCm;
      }
    }
    if (tBreite != null) {
      double breiteCm = tBreite.berechnenAlles(gD);
      // A negative size sets the matching Min flag and is used as its absolute value, e.g. -12
      // gives breiteMin true and 12 cm; the flags are stored even if the size is then rejected.
      gD.breiteMin = breiteCm < 0;  
      if (gD.breiteMin)
        breiteCm = -breiteCm;
      int breite = Zahlen.runden(breiteCm * gD.pixelProCm);
      double höheCm = tHöhe.berechnenAlles(gD);
      gD.höheMin = höheCm < 0;
      if (gD.höheMin)
        höheCm = -höheCm;
      int höhe = Zahlen.runden(höheCm * gD.pixelProCm);
      if (breite > 0 && höhe > 0 && breiteCm <= 100 && höheCm <= 100) {
        // OK, positive Abmessungen
        gD.breiteCm = querformat ? -breiteCm : breiteCm;
        gD.höheCm = höheCm;
        gD.breite = breite;
        gD.höhe = höhe;
      }
    }
    // Name and factor are overwritten on every run: a missing name clears an earlier one, and a
    // missing factor means 1.
    gD.grafikSpeichernName = grafikSpeichernName;
    gD.grafikSpeichernFaktor = tFaktor != null? tFaktor.berechnenAlles(gD) : 1;
  }


  public static boolean get(QuelltextUndObjekte qo, ArrayList<Befehl> befehle) throws SyntaxFehler {
    if (!qo.get0IF("Format", SyntaxHighlighting.Befehl))
      return false;  // Befehl nicht da
    Format format = new Format();
    format.grafikSpeichernName = qo.getStringF();
    // A string not ending in ".png", in any letter case, is dropped instead of causing a syntax
    // error.
    if (format.grafikSpeichernName != null && !format.grafikSpeichernName.toLowerCase().endsWith(".png"))
      format.grafikSpeichernName = null;
    if (qo.get0F("*", SyntaxHighlighting.Zusatz)) {
      format.tFaktor = qo.getKonstante01();
      if (format.tFaktor == null)
        throw new SyntaxFehler();
    }
    else
      format.tFaktor = null;
    // Only a name and/or factor was given, so size and margins remain untouched.
    if (qo.zeilenende()) { 
      format.tRandX = null;
      format.tBreite = null;
      format.querformat = false;
      befehle.add(format);
      return true;
    }
    format.querformat = qo.getIF("quer", SyntaxHighlighting.Variable);
    format.tBreite = qo.getKonstante1(Term.EINHEITCM); 
    if (format.tBreite == null)
      throw new SyntaxFehler();
    format.tHöhe = qo.getKonstante1(Term.EINHEITCM); 
    if (format.tHöhe == null)
      throw new SyntaxFehler();
    // A third value means the four-value form, so the values are shifted: "1 2 15 10" gives
    // margins 1 and 2, width 15 and height 10; exactly three values are a syntax error.
    format.tRandY = qo.getKonstante1(Term.EINHEITCM);
    if (format.tRandY != null) {
      // vier Werte: die ersten beiden sind die Ränder
      format.tRandX = format.tBreite;
      format.tBreite = format.tRandY;
      format.tRandY = format.tHöhe;
      format.tHöhe = qo.getKonstante1(Term.EINHEITCM); 
      if (format.tHöhe == null)
        throw new SyntaxFehler();
    }
    else
      format.tRandX = null;
    if (qo.zeilenende()) {
      befehle.add(format);
      return true;
    }
    throw new SyntaxFehler();
  }
}
