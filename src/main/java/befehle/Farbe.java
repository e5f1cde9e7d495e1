/*
 * Parses colour commands and, when run, sets colour, hatch fill and line stroke on the shared
 * GrafikDaten. A command is either a whole line starting with Farbe, or a star prefix in front of
 * a plot command. ausführen first stores the previous colour, strokes, paint and hatch in its own
 * fields and only then sets the new values. For the prefix form, get emits the Farbe, then the
 * plot commands, then a FarbeAltWiederherstellen that writes those stored fields back, so the
 * Farbe must run before its restorer.
 */
package befehle;

import compiler.QuelltextUndObjekte;
import compiler.Term;

import editor.SyntaxHighlighting;

import grafik.GrafikDaten;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class Farbe extends Befehl {
  /**
   * Color(0, true) keeps the alpha bits, so every ARGB bit is zero and the colour is fully
   * transparent.
   */
  public final static Color      transparent      = new Color(0, true);
  /**
   * Colour numbers start at 1 and index this table minus one, wrapping modulo its 12 entries.
   */
  private static final int[]     farbNummerCodes  = { 0xff, 0x8000, 0xff0000, 0xc0c0, 0xff00ff, 0x80ff, 0xc0c000,
                                                          0x8000ff, 0xff0080, 0xff8000, 0x8080, 0xffff00 };
  /**
   * Holds the single colour value, the colour number when farbNummer is set, or the red part when
   * grün and blau are also set.
   */
  Term                           rot;
  Term                           grün;
  Term                           blau;
  /**
   * Dash lengths in points for dotted lines; when empty, ausführen uses a default dash length.
   */
  ArrayList<Term>                muster           = new ArrayList<>();
  Term                           tDicke;
  boolean                        gepunktet, farbNummer;
  public final static int        MASSIV           = 1,
      HORIZONTAL       = 2, VERTIKAL = 3, KREUZ = 4, DIAGONALAUF = 5, DIAGONALAB = 6, DIAGONALKREUZ = 7;
  // Schraffurmuster (MASSIV ... DIAGONALKREUZ), 0 = unverändert
  int                            schraffur;
  // Sichern der vorher geltenden Werte
  Color                          colorAlt;
  /**
   * Written by ausführen and read back by FarbeAltWiederherstellen.
   */
  Stroke                         strokeAlt, schieberStrokeAlt;
  Paint                          paintAlt;
  int                            schraffurAlt;

  private Farbe() {
  }

  /**
   * Constructor for the star prefix form: there is one colour term, so grün stays null and
   * ausführen passes rot as a single value, while farbNummer stays false and schraffur stays 0.
   */
  Farbe(Term tFarbe, Term tDicke, boolean gepunktet) {
    this();
    this.rot = tFarbe;
    this.tDicke = tDicke;
    this.gepunktet = gepunktet;
  }

  /**
   * The tile side is 4 points in pixels, cut to an int: with pixelProPunkt 2.5 the tile is 10 by
   * 10 and the centre lines run at 5. MASSIV and unknown values draw no line. pixelProPunkt must
   * be at least 0.25, otherwise the size is 0 and BufferedImage rejects it.
   */
  public static Paint erzeugeSchraffur(int schraffur, GrafikDaten gD) {
    // Kachel mit 4x4 Punkten
    double height = 4 * gD.pixelProPunkt;
    int maxx = (int) height, maxy = (int) height;
    BufferedImage bufferedImage = new BufferedImage(maxx, maxy, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2 = bufferedImage.createGraphics();
    g2.setColor(transparent);
    g2.fillRect(0, 0, maxx, maxy);
    g2.setColor(gD.farbe);
    switch (schraffur) {
    case MASSIV:// der Fall wird nicht zugeordnet
      break;
    case HORIZONTAL:
      g2.drawLine(0, maxy / 2, maxx - 1, maxy / 2);
      break;
    case VERTIKAL:
      g2.drawLine(maxx / 2, 0, maxx / 2, maxy - 1);
      break;
    case KREUZ:
      g2.drawLine(0, maxy / 2, maxx - 1, maxy / 2);
      g2.drawLine(maxx / 2, 0, maxx / 2, maxy - 1);
      break;
    case DIAGONALAUF:
      g2.drawLine(0, maxy - 1, maxx - 1, 0);
      break;
    case DIAGONALAB:
      g2.drawLine(0, 0, maxx - 1, maxy - 1);
      break;
    case DIAGONALKREUZ:
      g2.drawLine(0, maxy - 1, maxx - 1, 0);
      g2.drawLine(0, 0, maxx - 1, maxy - 1);
      break;
    }
    // The anchor rectangle starts at the origin and has the tile size, so the pattern repeats once
    // per tile.
    return new TexturePaint(bufferedImage, new Rectangle2D.Double(0, 0, maxx, maxy));
  }

  @Override
  public void ausführen(GrafikDaten gD) {
    // Saved before any change so that the restorer can undo exactly this command.
    colorAlt = gD.farbe;
    strokeAlt = gD.stroke;
    schieberStrokeAlt = gD.schieberStroke;
    paintAlt = gD.paint;
    schraffurAlt = gD.schraffur;
    // In black and white mode the colour terms are skipped, but hatch and stroke are still
    // applied.
    if (rot != null && !gD.schwarzWeiß)
      if (farbNummer) {
        // Colour number 1 gives index 0, and 13 gives 12 % 12 = 0. Number 0 gives -1, and the
        // plain value 0 is passed on instead.
        int n = rot.berechnenAllesUInt(gD) - 1;
        gD.farbe(n >= 0 ? farbNummerCodes[n % farbNummerCodes.length] : 0);
      } else if (grün != null) {
        gD.farbe(rot.berechnenAllesUInt(gD), grün.berechnenAllesUInt(gD), blau.berechnenAllesUInt(gD));
      } else
        gD.farbe(rot.berechnenAllesUInt(gD));
    // Zero keeps the active hatch, so a later colour change without a hatch keyword rebuilds that
    // hatch in the new gD.farbe set above.
    if (schraffur != 0)
      gD.schraffur = schraffur;
    // MASSIV paints with the plain colour, and higher values use a tile in the current colour. A
    // hatch of 0 leaves paint unchanged.
    if (gD.schraffur == MASSIV)
      gD.paint(gD.farbe);
    else if (gD.schraffur > MASSIV)
      gD.paint(erzeugeSchraffur(gD.schraffur, gD));
    // Dash lengths are floored to whole pixels, with a minimum of 1. Without a pattern and with
    // pixelProPunkt 3, floor(1.5) = 1 gives dashes of 2 and 2. One term makes dash and gap equal,
    // and several terms alternate dash and gap.
    if (gepunktet) {
      final float[] dashes;
      switch (muster.size()) {
      case 0:
        dashes = new float[2];
        dashes[0] = dashes[1] = 2 * (float) Math.max(Math.floor(gD.pixelProPunkt / 2), 1);
        break;
      case 1:
        dashes = new float[2];
        dashes[0] = dashes[1] = (float) Math.max(Math.floor(gD.pixelProPunkt * muster.get(0).berechnenAllesUInt(gD)), 1);
        break;
      default:
        dashes = new float[muster.size()];
        for (int n = 0; n < muster.size(); n++)
          dashes[n] = (float) Math.max(Math.floor(gD.pixelProPunkt * muster.get(n).berechnenAllesUInt(gD)), 1);
      }
      // Without a thickness term, the line is half a point thick and at least one pixel.
      float dicke = tDicke != null ? (float) Math.max(Math.floor(gD.pixelProPunkt * tDicke.berechnenAllesUInt(gD)), 1)
          : (float) Math.max(Math.floor(gD.pixelProPunkt / 2), 1);
      // The miter limit is twice the thickness, and phase 0 starts each path with a dash. The
      // slider stroke is 2 points, with no one-pixel minimum.
      gD.g.setStroke(gD.stroke = new BasicStroke(dicke, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 2 * dicke, dashes, 0));
      gD.schieberStroke = new BasicStroke((float) Math.floor(2 * gD.pixelProPunkt));
    } else if (tDicke != null) {
      // The slider stroke is at least 2 points thick, so with dicke 1 it still uses 2.
      int dicke = tDicke.berechnenAllesUInt(gD);
      gD.g.setStroke(gD.stroke = new BasicStroke((float) Math.max(Math.floor(gD.pixelProPunkt * dicke), 1)));
      gD.schieberStroke = new BasicStroke((float) Math.max(Math.floor(gD.pixelProPunkt * Math.max(2, dicke)), 1));
    }
  }

  /**
   * Returns true after adding commands. It returns false with the index unchanged when the line is
   * neither a Farbe line nor a star prefix followed by a plot command.
   */
  public static boolean get(QuelltextUndObjekte qo, ArrayList<Befehl> befehle1, int anzahlLeerzeichen) throws SyntaxFehler {
    if (qo.get0IF("Farbe", SyntaxHighlighting.Befehl)) {
      Farbe b = new Farbe();
      // At most one hatch keyword is accepted, and no keyword leaves 0.
      if (qo.getIF("massiv", SyntaxHighlighting.Zusatz))
        b.schraffur = MASSIV;
      else if (qo.getIF("horizontal", SyntaxHighlighting.Zusatz))
        b.schraffur = HORIZONTAL;
      else if (qo.getIF("vertikal", SyntaxHighlighting.Zusatz))
        b.schraffur = VERTIKAL;
      else if (qo.getIF("kreuz", SyntaxHighlighting.Zusatz))
        b.schraffur = KREUZ;
      else if (qo.getIF("diagonal", SyntaxHighlighting.Zusatz)) {
        if (qo.getIF("auf", SyntaxHighlighting.Zusatz))
          b.schraffur = DIAGONALAUF;
        else if (qo.getIF("kreuz", SyntaxHighlighting.Zusatz))
          b.schraffur = DIAGONALKREUZ;
        else
          b.schraffur = qo.getIF("ab", SyntaxHighlighting.Zusatz) ? DIAGONALAB : DIAGONALAB;
      } else
        b.schraffur = 0;
      // A star before the value marks a colour number, and the check below requires exactly one
      // value for it.
      b.farbNummer = qo.getF("*", SyntaxHighlighting.Zusatz);
      // Either one value or three are allowed, and exactly two throws.
      if ((b.rot = qo.getKonstante01()) != null) {
        if ((b.grün = qo.getKonstante1()) != null)
          if ((b.blau = qo.getKonstante1()) == null)
            throw new SyntaxFehler();
      }
      if (b.farbNummer && (b.rot == null || b.grün != null))
        throw new SyntaxFehler();
      // After ";" come a thickness, a thickness followed by ".", or "." alone, and after "." come
      // optional dash lengths. A ";" with neither a thickness nor "." throws.
      if (qo.get(";")) {
        b.tDicke = qo.getKonstante1();
        if (b.gepunktet = qo.get(".")) {
          Term t;
          while ((t = qo.getKonstante1()) != null)
            b.muster.add(t);
        } else if (b.tDicke == null)
          throw new SyntaxFehler();
      } else {
        b.gepunktet = false;
        b.tDicke = null;
      }
      if (!qo.zeilenende())
        throw new SyntaxFehler();
      befehle1.add(b);
      return true;
    }
    // Saved so that a star not followed by a plot command consumes no input.
    int startIndex = qo.getIndex();
    if (qo.get("*")) {
      Term tFarbe;
      if ((tFarbe = qo.getKonstante01()) != null) {
        Term tDicke;
        boolean gepunktet = false;
        if (qo.get0(";")) { // es kann ;tD, ;tD. oder nur ;. sein
          if ((tDicke = qo.getKonstante01()) == null) {
            if (!(gepunktet = qo.get0(".")))
              throw new SyntaxFehler();
          } else
            gepunktet = qo.get0(".");
        } else
          tDicke = null;
        // The whole prefix, from the star to the end of the stroke part, is highlighted as Zusatz.
        qo.syntaxHighlighting(startIndex, qo.getIndex(), SyntaxHighlighting.Zusatz);
        // nun sollte ein Plot-Befehl folgen
        ArrayList<Befehl> befehleNeu = new ArrayList<>();
        qo.skipspace();
        // The first parser that matches adds its commands to befehleNeu, so they can be wrapped by
        // colour and restore.
        if (Achsen.get(qo, befehleNeu) || Diagramm.get(qo, befehleNeu) || Fit.get(qo, befehleNeu)
            || Fläche.get(qo, befehleNeu) || Modell.get(qo, befehleNeu) || Funktion.get(qo, befehleNeu, anzahlLeerzeichen)
            || Senkrechte.get(qo, befehleNeu) || Zeichnen.get(qo, befehleNeu) || Gleich.get(qo, befehleNeu, anzahlLeerzeichen)) {
          // Order is Farbe, plot commands, restorer, so the colour applies only to this one plot.
          Farbe befehlFarbe = new Farbe(tFarbe, tDicke, gepunktet);
          befehle1.add(befehlFarbe);
          FarbeAltWiederherstellen befehlFarbeAlt = new FarbeAltWiederherstellen(befehlFarbe);
          befehle1.addAll(befehleNeu);
          befehle1.add(befehlFarbeAlt);
          return true;
        }
      }
      // With no colour term or no plot command, the index is rewound so that other parsers see the
      // star.
      qo.setIndex(startIndex);
    }
    return false;
  }

  /**
   * Reads the fields saved by the linked Farbe. Colour and stroke go to both gD and the
   * Graphics2D, while paint, hatch and slider stroke are set only on gD.
   */
  private static class FarbeAltWiederherstellen extends Befehl { // private weil nur in Farbe.get() verwendet
    private final Farbe befehlFarbe;

    FarbeAltWiederherstellen(Farbe befehlFarbe) {
      this.befehlFarbe = befehlFarbe;
    }

    @Override
    public void ausführen(GrafikDaten gD) {
      gD.g.setColor(gD.farbe = befehlFarbe.colorAlt);
      gD.g.setStroke(gD.stroke = befehlFarbe.strokeAlt);
      gD.paint = befehlFarbe.paintAlt;
      gD.schraffur = befehlFarbe.schraffurAlt;
      gD.schieberStroke = befehlFarbe.schieberStrokeAlt;
    }
  }
}
