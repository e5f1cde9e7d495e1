/*
 * Parses window commands that limit drawing to a sub-area and, when run, sets gD.gBreite, gHöhe,
 * gdx and gdy before calling teilbereichErzeugen. FensterTerm covers explicit Fenster ranges, grid
 * cells and the push size form, and FensterDouble covers keyword positions such as oben or links
 * with fixed fractions. Their ausführen methods call teilbereichKopieren first and return right
 * away, without creating an area, when the bounds are invalid. A trailing colour of one or three
 * terms is parsed by getFarbe into the shared base fields.
 */
package befehle;

import compiler.QuelltextUndObjekte;
import compiler.Term;

import editor.SyntaxHighlighting;

import grafik.GrafikDaten;
import grafik.PushPopGrafikDaten;

import java.util.ArrayList;

public class Fenster {
  /**
   * Optional background colour passed to teilbereichErzeugen, given either as one value in rot or
   * as three parts.
   */
  private static abstract class FensterFarbeBefehl extends Befehl {
    Term rot, grün, blau;
  }

  public static class FensterSchieber extends FensterFarbeBefehl {
    private boolean beschriften;

    public FensterSchieber(boolean beschriften) {
      this.beschriften = beschriften;
    }

    @Override
    public void ausführen(GrafikDaten gD) {
      // Passes text y plus descent when labelling, otherwise text y minus ascent.
      gD.teilbereichObenVerkleinern((int) Math.round(beschriften ? gD.texty + gD.fontMetrics.getDescent()
          : gD.texty - gD.fontMetrics.getAscent()));
    }
  }

  public static class FensterTerm extends FensterFarbeBefehl {
    boolean extraBereich;
    /**
     * In the grid form, tL holds the cell number.
     */
    Term tL, tR, tU, tO, tVonZeilen, tVonSpalten, tBreite = null, tHöhe = null;

    FensterTerm() {
      tBreite = tVonSpalten = tVonZeilen = null;
    }

    @Override
    public void ausführen(GrafikDaten gD) {
      gD.teilbereichKopieren();
      // Grid cells are counted row by row from 1. Without a column count, a square grid is used: z
      // = 10 gives round(sqrt(10)) = 3, so 3 by 3. For n = 5 and s = 3, n becomes 4, nz = 1 and ns
      // = 1, which is the second row and second column. Each cell is inset by 2 points on every
      // side.
      if (tVonZeilen != null) {
        int n = tL.berechnenAllesUInt(gD);
        int z = tVonZeilen.berechnenAllesUInt(gD);
        int s;
        if (tVonSpalten != null)
          s = tVonSpalten.berechnenAllesUInt(gD);
        else
          s = z = (int) Math.round(Math.sqrt(z));
        // A cell number of 0 or one beyond the grid returns without creating an area.
        if (--n < 0 || n >= z * s)
          return;
        final int nz = n / s, ns = n - nz * s;
        gD.gBreite = (int) Math.round(Math.max(gD.gsBreite / s - 4 * gD.pixelProPunkt, 1));
        gD.gHöhe = (int) Math.round(Math.max(gD.gsHöhe / z - 4 * gD.pixelProPunkt, 1));
        gD.gdx = (int) Math.round((double) gD.gsBreite / s * ns + 2 * gD.pixelProPunkt);
        gD.gdy = (int) Math.round((double) gD.gsHöhe / z * nz + 2 * gD.pixelProPunkt);
      } else if (tBreite != null) {
        double l, o, breite, höhe;
        l = gD.textx;
        breite = tBreite.berechnenAlles(gD) * gD.pixelProCm;
        höhe = tHöhe.berechnenAlles(gD) * gD.pixelProCm;
        o = gD.texty - gD.fontSize * gD.zeilenabstand + gD.fontMetrics.getDescent();
        gD.gBreite = (int) Math.round(Math.max(0, breite));
        gD.gHöhe = (int) Math.round(Math.max(0, höhe));
        gD.gdx = (int) Math.round(Math.max(0, l));
        gD.gdy = (int) Math.round(Math.max(0, o));
      } else if (!(tL == null && tR == null && tU == null && tO == null)) {
        // l: linker Rand; Werte über 1 gelten als Pixel, sonst als Anteile
        double l = tL != null ? tL.berechnenAlles(gD) : 0;
        double r = tR != null ? tR.berechnenAlles(gD) : 1;
        double u = tU != null ? tU.berechnenAlles(gD) : 0;
        double o = tO != null ? tO.berechnenAlles(gD) : 1;
        // If any given bound is above 1, all bounds count as pixels within the current area, and a
        // missing right or top takes the current width or height. For example, l = 100 with no r
        // and gBreite 600 gives a width of 500.
        if (tL != null && l > 1 || tR != null && r > 1 || tU != null && u > 1 || tO != null && o > 1) {
          if (tR == null)
            r = gD.gBreite;
          if (tO == null)
            o = gD.gHöhe;
          // In pixels, left must be more than one pixel below right, and bottom more than one
          // below top.
          if (l < 0 || l >= r - 1 || r > gD.gBreite || u < 0 || u >= o - 1 || o > gD.gHöhe)
            return;
          gD.gBreite = (int) Math.round(Math.max(r - l, 1));
          gD.gHöhe = (int) Math.round(Math.max(o - u, 1));
          gD.gdx = (int) Math.round(l);
          gD.gdy = (int) Math.round(u);
        } else {
          // Fractions count from the bottom, hence 1 - o for gdy. With u = 0, o = 0.5, gsHöhe 800
          // and pixelProPunkt 2, gdy = 404 and the height is 392.
          if (l < 0 || l >= r || r > 1 || u < 0 || u >= o || o > 1)
            return;
          int gDgBreite = (int) Math.round(Math.max((r - l) * gD.gsBreite - 4 * gD.pixelProPunkt, 1));
          int gDgHöhe = (int) Math.round(Math.max((o - u) * gD.gsHöhe - 4 * gD.pixelProPunkt, 1));
          if (gDgBreite <= 0 || gDgHöhe <= 1)
            return;
          gD.gBreite = gDgBreite;
          gD.gHöhe = gDgHöhe;
          gD.gdx = (int) Math.round(l * gD.gsBreite + 2 * gD.pixelProPunkt);
          gD.gdy = (int) Math.round((1 - o) * gD.gsHöhe + 2 * gD.pixelProPunkt);
        }
      }
      // extraBereich and the colour terms are passed on unchanged.
      gD.teilbereichErzeugen(extraBereich, rot, grün, blau);
    }
  }

  public static class FensterDouble extends FensterFarbeBefehl {
    boolean extraBereich;
    private final QuelltextUndObjekte qo;
    private final double l, r, u, o;

    FensterDouble(boolean extraBereich, double l, double r, double u, double o, QuelltextUndObjekte qo) {
      this.qo = qo;
      this.l = l;
      this.r = r;
      this.u = u;
      this.o = o;
      this.extraBereich = extraBereich;
    }

    @Override
    public void ausführen(GrafikDaten gD) {
      gD.teilbereichKopieren();
      // The first run stores a new PushPopGrafikDaten built from gD. Later runs call
      // datenWiederherstellen on it before the area is computed.
      if (gD.datenSpeicherObenUnten != null)
        gD.datenSpeicherObenUnten.datenWiederherstellen(gD, qo);
      else
        gD.datenSpeicherObenUnten = new PushPopGrafikDaten(gD);
      // Invalid fractions return after the copy and create no area.
      if (l < 0 || l >= r || r > 1 || u < 0 || u >= o || o > 1)
        return;
      gD.gBreite = (int) Math.round(Math.max((r - l) * gD.gsBreite - 4 * gD.pixelProPunkt, 1));
      gD.gHöhe = (int) Math.round(Math.max((o - u) * gD.gsHöhe - 4 * gD.pixelProPunkt, 1));
      gD.gdx = (int) Math.round(l * gD.gsBreite + 2 * gD.pixelProPunkt);
      gD.gdy = (int) Math.round((1 - o) * gD.gsHöhe + 2 * gD.pixelProPunkt);
      gD.teilbereichErzeugen(extraBereich, rot, grün, blau);
    }

    /**
     * Same steps as ausführen, but with pixel values used directly, with no bounds check and no
     * colour.
     */
    public static void fensterIntAusführen(GrafikDaten gD, boolean extraBereich, int x, int y, int breite, int höhe,
        QuelltextUndObjekte qo) {
      gD.teilbereichKopieren();
      if (gD.datenSpeicherObenUnten != null)
        gD.datenSpeicherObenUnten.datenWiederherstellen(gD, qo);
      else
        gD.datenSpeicherObenUnten = new PushPopGrafikDaten(gD);
      gD.gBreite = breite;
      gD.gHöhe = höhe;
      gD.gdx = x;
      gD.gdy = y;
      gD.teilbereichErzeugen(extraBereich, null, null, null);
    }
  }

  /**
   * A leading ";" is optional. One term gives a single colour, two terms throw, and three give
   * red, green and blue. The line must end after them.
   */
  private static FensterFarbeBefehl getFarbe(QuelltextUndObjekte qo, FensterFarbeBefehl b) throws SyntaxFehler {
    qo.get(";");
    if ((b.rot = qo.getKonstante1()) != null && (b.grün = qo.getKonstante1()) != null
        && (b.blau = qo.getKonstante1()) == null)
      throw new SyntaxFehler();
    if (!qo.zeilenende())
      throw new SyntaxFehler();
    return b;
  }

  /**
   * Accepts Fenster[*] [l]..[r]; [u..[o]] or Fenster[*] n von z[;s], each followed by an optional
   * colour. A left term with neither ".." nor von throws, and the range form needs its ";".
   */
  public static boolean getFenster(QuelltextUndObjekte qo, ArrayList<Befehl> befehle1) throws SyntaxFehler {
    FensterTerm b = new FensterTerm();
    b.extraBereich = qo.get0F("*", SyntaxHighlighting.Zusatz);
    b.tL = qo.getKonstante1();
    if (qo.get("..")) { // tL..tR;
      b.tR = qo.getKonstante1();
    } else if (b.tL != null)
      if (qo.getIF("von", SyntaxHighlighting.Befehl)) { // tN von tZeilen[;tSpalten]
        if ((b.tVonZeilen = qo.getKonstante1()) == null)
          throw new SyntaxFehler();
        if (qo.get(";"))
          if ((b.tVonSpalten = qo.getKonstante1()) == null)
            throw new SyntaxFehler();
        befehle1.add(getFarbe(qo, b));
        return true;
      } else
        throw new SyntaxFehler();
    if (!qo.get(";"))
      throw new SyntaxFehler();
    b.tU = qo.getKonstante1();
    // A bottom term without ".." throws, and ".." without a top keeps the default top.
    if (qo.get("..")) // ;tUnten..tOben
      b.tO = qo.getKonstante1();
    else if (b.tU != null)
      throw new SyntaxFehler();
    befehle1.add(getFarbe(qo, b));
    return true;
  }

  /**
   * One keyword picks a half, and stars pick thirds. oben gives y from 0.5, oben* from 0.6667 and
   * oben** from 0.3333. A second keyword narrows the other axis, so oben links is the upper left
   * quarter. Repeating an axis, as in oben unten, throws.
   */
  public static boolean get(QuelltextUndObjekte qo, ArrayList<Befehl> befehle1) throws SyntaxFehler {
    double x1 = 0, x2 = 1, y1 = 0, y2 = 1;
    boolean mitte = false;
    int startIndex = 0;
    if (qo.get0IF("oben", SyntaxHighlighting.Befehl))
      y1 = qo.get0F("*", SyntaxHighlighting.Zusatz) ? qo.get0F("*", SyntaxHighlighting.Zusatz) ? 0.3333 : 0.6667 : 0.5;
    else if (qo.get0IF("unten", SyntaxHighlighting.Befehl))
      y2 = qo.get0F("*", SyntaxHighlighting.Zusatz) ? qo.get0F("*", SyntaxHighlighting.Zusatz) ? 0.6667 : 0.3333 : 0.5;
    else if (qo.get0IF("mitte", SyntaxHighlighting.Befehl)) {
      mitte = true;
      // The position after mitte is kept so that the star can be read again when no second keyword
      // follows.
      startIndex = qo.getIndex();
    } else if (qo.get0IF("links", SyntaxHighlighting.Befehl))
      x2 = qo.get0F("*", SyntaxHighlighting.Zusatz) ? qo.get0F("*", SyntaxHighlighting.Zusatz) ? 0.6667 : 0.3333 : 0.5;
    else if (qo.get0IF("rechts", SyntaxHighlighting.Befehl))
      x1 = qo.get0F("*", SyntaxHighlighting.Zusatz) ? qo.get0F("*", SyntaxHighlighting.Zusatz) ? 0.3333 : 0.6667 : 0.5;
    else
      return qo.get0IF("Fenster", SyntaxHighlighting.Befehl) && getFenster(qo, befehle1);
    if (qo.getIF("oben", SyntaxHighlighting.Befehl)) {
      if (mitte) {
        x1 = 0.3333;
        x2 = 0.6667;
      } else if (y1 != 0 || y2 != 1)
        throw new SyntaxFehler();
      y1 = qo.get0F("*", SyntaxHighlighting.Zusatz) ? qo.get0F("*", SyntaxHighlighting.Zusatz) ? 0.3333 : 0.6667 : 0.5;
    } else if (qo.getIF("unten", SyntaxHighlighting.Befehl)) {
      if (mitte) {
        x1 = 0.3333;
        x2 = 0.6667;
      } else if (y1 != 0 || y2 != 1)
        throw new SyntaxFehler();
      y2 = qo.get0F("*", SyntaxHighlighting.Zusatz) ? qo.get0F("*", SyntaxHighlighting.Zusatz) ? 0.6667 : 0.3333 : 0.5;
    } else if (qo.getIF("mitte", SyntaxHighlighting.Befehl)) {
      // mitte mitte gives the centre ninth.
      if (mitte) {
        x1 = y1 = 0.3333;
        x2 = y2 = 0.6667;
      } else {
        // If y is still whole, as after links or rechts, mitte takes the middle third of y,
        // otherwise the middle third of x.
        if (y1 == 0 && y2 == 1) {
          y1 = 0.3333;
          y2 = 0.6667;
        } else {
          x1 = 0.3333;
          x2 = 0.6667;
        }
      }
    } else if (qo.getIF("links", SyntaxHighlighting.Befehl)) {
      if (mitte) {
        y1 = 0.3333;
        y2 = 0.6667;
      } else if (x1 != 0 || x2 != 1)
        throw new SyntaxFehler();
      x2 = qo.get0F("*", SyntaxHighlighting.Zusatz) ? qo.get0F("*", SyntaxHighlighting.Zusatz) ? 0.6667 : 0.3333 : 0.5;
    } else if (qo.getIF("rechts", SyntaxHighlighting.Befehl)) {
      if (mitte) {
        y1 = 0.3333;
        y2 = 0.6667;
      } else if (x1 != 0L || x2 != 1)
        throw new SyntaxFehler();
      x1 = qo.get0F("*", SyntaxHighlighting.Zusatz) ? qo.get0F("*", SyntaxHighlighting.Zusatz) ? 0.3333 : 0.6667 : 0.5;
    } else if (mitte) { // nur mitte: mittleres Drittel
      // mitte* gives the middle third of x, a vertical strip, and plain mitte gives the middle
      // horizontal band.
      qo.setIndex(startIndex);
      if (qo.get0F("*", SyntaxHighlighting.Zusatz)) {
        x1 = 0.3333;
        x2 = 0.6667;
      } else {
        y1 = 0.3333;
        y2 = 0.6667;
      }
    }
    // A trailing star sets extraBereich. The order x1, x2, y1, y2 maps to l, r, u, o.
    befehle1.add(getFarbe(qo, new FensterDouble(qo.getF("*", SyntaxHighlighting.Zusatz), x1, x2, y1, y2, qo)));
    return true;
  }

  /**
   * Takes a width and height in cm. It returns the command it added, or null with nothing added
   * when no width follows.
   */
  public static FensterTerm getPushFenster(QuelltextUndObjekte qo, ArrayList<Befehl> befehle1) throws SyntaxFehler {
    FensterTerm b = new FensterTerm();
    b.extraBereich = qo.get0F("*", SyntaxHighlighting.Zusatz);
    if ((b.tBreite = qo.getKonstante1()) != null) {
      if ((b.tHöhe = qo.getKonstante1()) == null)
        throw new SyntaxFehler();
      befehle1.add(getFarbe(qo, b));
      return b;
    }
    return null;
  }
}
