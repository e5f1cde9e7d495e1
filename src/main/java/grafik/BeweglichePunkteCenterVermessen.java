/*
 * Lets the user place, drag, merge and delete colored points over an image or video frame, join
 * them into segments or circles, and read off lengths scaled by a draggable reference bar between
 * A and B. Points are kept twice: as source coordinates, which new points must have in the unit
 * square, and as pixel positions, linked by the transform handed to zeichne. zeichne refreshes the
 * pixel positions and label boxes that the mouse and key handlers hit-test, so a draw must come
 * before input is handled. A gesture runs as mausPressed, any number of mausDragged, then
 * mausReleased, all sharing the press position, grab offsets and selection fields. Changes end in
 * setPunkteInQuelltextSchreiben, and getPunkte turns points, segments and named values into text.
 */
package grafik;

import befehle.BildVideo;

import compiler.QuelltextUndObjekte;
import compiler.Term;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.JOptionPane;

/**
 * The pair (n, k) names the k-th point of color n throughout. StreckeOderKreis entries refer to
 * points only through such pairs, so any removal from a point list must renumber them.
 */
public class BeweglichePunkteCenterVermessen implements BeweglichePunkteCenter {
  /**
   * RGB values for the eight color numbers; a color number indexes both this table and the point
   * lists.
   */
  private final int farbCodes[] = { 0x000000, 0xFF0000, 0x00FF00, 0xFFFF00, 0x0000FF, 0xFF00FF, 0x00FFFF, 0xFFFFFF };
  private final BildVideo bildVideo;
  /**
   * Scale bar ends: src in the points' source coordinates, dst their pixel positions under t.
   */
  private Point2D.Double srcA, srcB, dstA, dstB;
  /**
   * One list per color; dstPunkte[n].get(k) is the pixel position of srcPunkte[n].get(k), so both
   * lists must keep the same length and order.
   */
  private final ArrayList<Point2D.Double>[] srcPunkte, dstPunkte;
  private final ArrayList<StreckeOderKreis> streckenUndKreise;
  private AffineTransform t;
  /**
   * gdx/gdy is the graphic's offset, subtracted from mouse coordinates. pixel0x/pixel0y hold the
   * press position, and pixel0x < 0 means no gesture. pixelx/pixely hold the drag position, or -1
   * until the mouse leaves the press box. mausDx/mausDy keep the offset between mouse and grabbed
   * point. mausPressedAufPunktN/K name the grabbed point, or -1.
   */
  private int gdx, gdy, pixelAx, pixelAy, pixelBx, pixelBy, mausDx, mausDy,
    mausPressedAufPunktN, mausPressedAufPunktK,
    pixel0x, pixel0y, pixelx, pixely, farbNummer;
  /**
   * maßstab says whether the scale ends may be grabbed; the other two tell which end is being
   * dragged.
   */
  private boolean maßstab, mausPressedAufA, mausPressedAufB;
  /**
   * Label or time marker picked by a right click or a click on a label box; mausReleased asks for
   * its name.
   */
  private StreckeOderKreis mausPressedAufStreckeOderKreis;

  @SuppressWarnings("unchecked")
  public BeweglichePunkteCenterVermessen(BildVideo bildVideo, Term tA, Term tB, ArrayList<Term>[] allePunkte,
                                         ArrayList<StreckeOderKreis> streckenUndKreise) {
    this.bildVideo        = bildVideo;
    this.streckenUndKreise = streckenUndKreise;
    // Terms are evaluated once here; from then on only these coordinate copies are changed.
    srcA                  = new Point2D.Double(tA.wert(0), tA.wert(1));
    srcB                  = new Point2D.Double(tB.wert(0), tB.wert(1));
    dstA                  = new Point2D.Double();
    dstB                  = new Point2D.Double();
    srcPunkte             = new ArrayList[8];
    dstPunkte             = new ArrayList[8];
    for(int n = 0; n < 8; ++n) {
      srcPunkte[n] = new ArrayList<>();
      dstPunkte[n] = new ArrayList<>();
      for(Term term : allePunkte[n]) {
        srcPunkte[n].add(new Point2D.Double(term.wert(0), term.wert(1)));
        dstPunkte[n].add(new Point2D.Double());
      }
    }
    // Walks backward so that removing an entry does not skip the next one. Entries built from
    // terms get their indices and name evaluated and their label state reset. For time markers
    // (typ1 < 0), tK2 is not read.
    for(int n = streckenUndKreise.size() - 1; n >= 0; --n) {
      StreckeOderKreis sk = streckenUndKreise.get(n);
      if(sk.tN1 != null) {
        sk.n1     = sk.tN1.wertUInt();
        sk.k1     = sk.tK1.wertUInt();
        sk.n2     = sk.tN2.wertUInt();
        if(sk.typ1 >= 0) sk.k2     = sk.tK2.wertUInt();
        sk.name   = sk.tName != null ? sk.tName.wertString() : null;
        sk.länge  = "nan";
        sk.höhe   = -1;
        sk.breite = -1;
        sk.y      = -1;
        sk.x      = -1;
      }
      // Drops entries whose color is 8 or more or whose point index is past the end of its list.
      // The second end is checked only for segments and circles, since a time marker's n2 is a
      // frame number.
      if((sk.n1 >= 8) || (sk.k1 >= srcPunkte[sk.n1].size()) ||
         ((sk.typ1 >= 0) && ((sk.n2 >= 8) || (sk.k2 >= srcPunkte[sk.n2].size())))) {
        streckenUndKreise.remove(n);
      }
    }
    mausPressedAufStreckeOderKreis = null;
    mausPressedAufB     = false;
    mausPressedAufA     = false;
    mausPressedAufPunktK = mausPressedAufPunktN = -1;
  } // BeweglichePunkteCenterVermessen(...)

  /**
   * Draws the scale bar if asked, every point as an X, then segments, circles and labels. It also
   * stores t, the offset, the current color and whether the scale may move. It rewrites every
   * dstPunkte entry and every label box, which the input handlers read later.
   */
  public void zeichne(final GrafikDaten gD, AffineTransform t, int farbNummer, boolean zeichnemaßstab, String einheit,
                      double länge, boolean maßstabbeweglich) {
    gdx = gD.gdx; gdy = gD.gdy;
    this.t = t;
    this.farbNummer = farbNummer;
    maßstab         = maßstabbeweglich;
    t.transform(srcA, dstA);
    pixelAx = (int) Math.round(dstA.getX());
    pixelAy = (int) Math.round(dstA.getY());
    t.transform(srcB, dstB);
    pixelBx = (int) Math.round(dstB.getX());
    pixelBy = (int) Math.round(dstB.getY());
    if(zeichnemaßstab) {
      // Line width is the whole number of pixels per point, at least 1.
      gD.g.setStroke(gD.stroke = new BasicStroke((float) Math.max(Math.floor(gD.pixelProPunkt), 1)));
      gD.farbe(farbCodes[farbNummer]);
      gD.g.drawLine(pixelAx, pixelAy, pixelBx, pixelBy);
      // Angle of the bar seen from B to A; adding and subtracting π/2 gives the perpendicular end
      // ticks, 4 points to each side. A horizontal bar, for example, has angle 0 or π and gets
      // vertical ticks.
      double pixelWinkel = Math.atan2(pixelAy - pixelBy, pixelAx - pixelBx);
      gD.g.drawLine((int) Math.round(pixelAx + 4.0 * gD.pixelProPunkt * Math.cos(pixelWinkel + Math.PI / 2)),
                    (int) Math.round(pixelAy + 4.0 * gD.pixelProPunkt * Math.sin(pixelWinkel + Math.PI / 2)),
                    (int) Math.round(pixelAx + 4.0 * gD.pixelProPunkt * Math.cos(pixelWinkel - Math.PI / 2)),
                    (int) Math.round(pixelAy + 4.0 * gD.pixelProPunkt * Math.sin(pixelWinkel - Math.PI / 2)));
      gD.g.drawLine((int) Math.round(pixelBx + 4.0 * gD.pixelProPunkt * Math.cos(pixelWinkel + Math.PI / 2)),
                    (int) Math.round(pixelBy + 4.0 * gD.pixelProPunkt * Math.sin(pixelWinkel + Math.PI / 2)),
                    (int) Math.round(pixelBx + 4.0 * gD.pixelProPunkt * Math.cos(pixelWinkel - Math.PI / 2)),
                    (int) Math.round(pixelBy + 4.0 * gD.pixelProPunkt * Math.sin(pixelWinkel - Math.PI / 2)));
    }

    gD.g.setStroke(gD.stroke = new BasicStroke((float) Math.max(Math.floor(gD.pixelProPunkt * 2), 1)));
    for(int n = 0; n < 8; ++n) for(int k = 0; k < srcPunkte[n].size(); ++k) {
      gD.farbe(farbCodes[n]);
      // transform writes into the existing dst object, so this loop keeps dstPunkte in step with
      // the current view.
      Point2D dst = t.transform(srcPunkte[n].get(k), dstPunkte[n].get(k));
      int px1 = (int) Math.round(dst.getX() - 3 * gD.pixelProPunkt),
          py1 = (int) Math.round(dst.getY() - 3 * gD.pixelProPunkt),
          px2 = (int) Math.round(dst.getX() + 3 * gD.pixelProPunkt),
          py2 = (int) Math.round(dst.getY() + 3 * gD.pixelProPunkt);
      gD.g.drawLine(px1, py1, px2, py2);
      gD.g.drawLine(px1, py2, px2, py1);
    }

    {
      // Pixel length of the scale bar. A pixel length r shows as r / rMaßstab * länge.
      int dxMaßstab = pixelAx - pixelBx, dyMaßstab = pixelAy - pixelBy;
      double rMaßstab = Math.sqrt(dxMaßstab * dxMaßstab + dyMaßstab * dyMaßstab);
      for(int n = 0; n < streckenUndKreise.size(); ++n) {
        StreckeOderKreis sk = streckenUndKreise.get(n);
        // typ1 < 0 marks a time marker: point (n1, k1) labeled with the time of frame n2, (n2 - 1)
        // * dt seconds. Frame 11 at dt 0.04 gives 0.4 s.
        if(sk.typ1 < 0) {
          gD.farbe(farbCodes[sk.n1]);
          Point2D p1  = dstPunkte[sk.n1].get(sk.k1);
          int px1 = (int) Math.round(p1.getX());
          int py1 = (int) Math.round(p1.getY());
          String s    = sk.name + " = " + (sk.länge = Zahlen.zahlOhneExponent((sk.n2 - 1) * bildVideo.getVideoDt(), 3)) +
                        " s";
          // The marker of the frame on screen gets the full editor font and a white box; others
          // get a font 1.19 times smaller and a grey box.
          boolean aktuell = bildVideo.getBildNummer() == sk.n2;
          Font font = new Font(gD.editorFont.getFamily(), Font.PLAIN,
                               (int) Math.round(aktuell ? gD.editorFont.getSize() : gD.editorFont.getSize() / 1.19));
          FontMetrics fm = gD.g.getFontMetrics(font);
          int
            rand1 = (int) Math.round(gD.pixelProPunkt), rand2 = (int) Math.round(2 * gD.pixelProPunkt),
            höhe  = fm.getHeight() + rand1, breite = fm.stringWidth(s) + rand2;
          gD.farbe(aktuell ? 0xFFFFFF : 0xC0C0C0);
          gD.g.setFont(font);
          // Takes the far end of the first segment or circle touching the marked point, so the
          // label can sit on the side away from it.
          Point2D p2 = null;
          for(StreckeOderKreis sk2 : streckenUndKreise) {
            if(sk2.typ1 < 0) continue;
            if((sk2.n1 == sk.n1) && (sk2.k1 == sk.k1)) { p2 = dstPunkte[sk2.n2].get(sk2.k2); break; }
            if((sk2.n2 == sk.n1) && (sk2.k2 == sk.k1)) { p2 = dstPunkte[sk2.n1].get(sk2.k1); break; }
          }
          int px2 = 0, py2 = 0;
          if(p2 != null) {
            px2 = (int) Math.round(p2.getX());
            py2 = (int) Math.round(p2.getY());
          }
          // If the far end lies right of or level with the point, the box ends at the point's x
          // instead of starting there; y is handled the same way. With no such line, the box grows
          // right and down from the point.
          sk.x = (((p2 != null) && (px2 >= px1)) ? px1 - breite : px1);
          sk.y = (((p2 != null) && (py2 >= py1)) ? py1 - höhe  : py1);
          // Box bounds are stored for mausAufSchrift.
          gD.g.fillRect(sk.x, sk.y, sk.breite = breite, sk.höhe = höhe);
          gD.farbe(0x000000);
          gD.g.drawString(s, sk.x + rand1, sk.y + höhe - rand1 - fm.getDescent());
          gD.farbe(farbCodes[sk.n1]);
          gD.g.setFont(gD.font);
        } else {
          gD.farbe(farbCodes[sk.n1]);
          Point2D  p1 = dstPunkte[sk.n1].get(sk.k1),
                   p2 = dstPunkte[sk.n2].get(sk.k2);
          int px1 = (int) Math.round(p1.getX()), py1 = (int) Math.round(p1.getY()),
              px2 = (int) Math.round(p2.getX()), py2 = (int) Math.round(p2.getY());
          // End type 2 on one end extends the line past the other end to twice its length. With p1
          // = (0,0), p2 = (10,0) and typ1 = 2, px2 becomes 20.
          if(sk.typ1 == 2) { px2 += px2 - px1; py2 += py2 - py1; }
          else if(sk.typ2 == 2) { px1 += px1 - px2; py1 += py1 - py2; }
          gD.g.drawLine(px1, py1, px2, py2);
          // r is the drawn pixel length; it is used both for the label and as the circle radius.
          int dx = px2 - px1, dy = py2 - py1, r = (int) Math.round(Math.sqrt(dx * dx + dy * dy));
          // For plain segments, adds up the lengths of all same-colored plain segments joined to
          // this one through equal pixel positions. Passes repeat until one finds nothing new.
          if((sk.typ1 == 0) && (sk.typ2 == 0)) {
            HashSet<Point2D> kontaktpunkte = new HashSet<>();
            HashSet<StreckeOderKreis> kontaktstrecken = new HashSet<>();
            kontaktpunkte.add(p1);
            kontaktpunkte.add(p2);
            kontaktstrecken.add(sk);
            boolean neueKontaktstrecke;
            // zusammenhängende Strecken werden nur bei der ersten Strecke des Zugs gesamt beschriftet
            kontakt:
            do {
              neueKontaktstrecke = false;
              for(int nn = 0; nn < streckenUndKreise.size(); ++nn) {
                StreckeOderKreis sskk = streckenUndKreise.get(nn);
                if((sskk.typ1 == 0) && (sskk.typ2 == 0)) {
                  Point2D  pp1 = dstPunkte[sskk.n1].get(sskk.k1), pp2 = dstPunkte[sskk.n2].get(sskk.k2);
                  if(sk.n1 == sskk.n1)
                    if(!kontaktstrecken.contains(sskk) &&
                       (kontaktpunkte.contains(pp1) || kontaktpunkte.contains(pp2))) {
                      kontaktpunkte.add(pp1);
                      kontaktpunkte.add(pp2);
                      kontaktstrecken.add(sskk);
                      neueKontaktstrecke = true;
                      // If any joined segment comes later in the list, this one gets r = 0 and no
                      // label, so the chain total shows only on its last-listed member.
                      if(n < nn) {
                        r = 0;
                        break kontakt;
                      }
                      int ppx1 = (int) Math.round(pp1.getX()), ppy1 = (int) Math.round(pp1.getY()),
                          ppx2 = (int) Math.round(pp2.getX()), ppy2 = (int) Math.round(pp2.getY()),
                          ddx = ppx2 - ppx1, ddy = ppy2 - ppy1;
                      r += (int) Math.round(Math.sqrt(ddx * ddx + ddy * ddy));
                    }
                }
              }
            } while(neueKontaktstrecke);
          }

          // A label needs a nonzero length and a scale bar longer than one pixel. For example, r =
          // 150, rMaßstab = 300 and länge = 2 give a length of 1 in the unit.
          if(r > 0 && rMaßstab > 1) {
            String s = (sk.länge = Zahlen.zahlImQuelltext(r / rMaßstab * länge, 3)) + " " + einheit;
            if(sk.name != null) s = sk.name + " = " + s;
            FontMetrics fm = gD.g.getFontMetrics(gD.editorFont);
            int
              rand1 = (int) Math.round(gD.pixelProPunkt), rand2 = (int) Math.round(2 * gD.pixelProPunkt),
              höhe  = fm.getHeight() + rand1, breite = fm.stringWidth(s) + rand2,
              mx    = (px1 + px2) / 2, my = (py1 + py2) / 2;
            gD.farbe(0xFFFFFF);
            gD.g.setFont(gD.editorFont);
            // When both coordinates grow together, the box sits above the midpoint, otherwise
            // below it; either way it starts at the midpoint's x.
            if((px1 < px2) == (py1 < py2)) {
              gD.g.fillRect(sk.x = mx, sk.y = my - höhe, sk.breite = breite, sk.höhe = höhe);
              gD.farbe(0x000000);
              gD.g.drawString(s, mx + rand1, my - rand1 - fm.getDescent());
            } else {
              gD.g.fillRect(sk.x = mx, sk.y = my, sk.breite = breite, sk.höhe = höhe);
              gD.farbe(0x000000);
              gD.g.drawString(s, mx + rand1, my + höhe - rand1 - fm.getDescent());
            }
            gD.farbe(farbCodes[sk.n1]);
            gD.g.setFont(gD.font);
          } else {
            // A box at -1 makes mausAufSchrift skip this entry, and nan is what getPunkte reports
            // as its value.
            sk.länge = "nan";
            sk.höhe = sk.breite = sk.y = sk.x = -1;
          }
          // typ1 > 0 draws a circle of radius r around the second end, typ2 > 0 around the first.
          // For type 2 this uses the extended end and the doubled r.
          if(sk.typ1 > 0) gD.g.drawOval(px2 - r, py2 - r, 2 * r, 2 * r);
          else if(sk.typ2 > 0) gD.g.drawOval(px1 - r, py1 - r, 2 * r, 2 * r);
        }
      }
    }
  } // zeichne

  /**
   * True when (x, y) lies strictly within 5 pixels of the mouse on both axes.
   */
  private boolean mausAufPunkt(int maus_x, int maus_y, double x, double y) {
    int xl = maus_x - 5, xr = maus_x + 5,
        yo = maus_y - 5, yu = maus_y + 5;
    return (xl < x) && (x < xr) && (yo < y) && (y < yu);
  } // mausAufPunkt

  /**
   * True over any point, or over a scale end when the scale may move; uses the positions from the
   * last zeichne.
   */
  private boolean mausAufPunkt(int maus_x, int maus_y) {
    if(maßstab && (mausAufPunkt(maus_x, maus_y, pixelAx, pixelAy) ||
                   mausAufPunkt(maus_x, maus_y, pixelBx, pixelBy))) return true;
    for(int n = 0; n < 8; ++n) for(int k = 0; k < dstPunkte[n].size(); ++k) {
      Point2D dst = dstPunkte[n].get(k);
      if(mausAufPunkt(maus_x, maus_y, dst.getX(), dst.getY())) return true;
    }
    return false;
  } // mausAufPunkt

  /**
   * Returns the first entry whose last drawn box contains the mouse; x < 0 marks entries with no
   * box.
   */
  private StreckeOderKreis mausAufSchrift(int maus_x, int maus_y) {
    for(StreckeOderKreis sk : streckenUndKreise) {
      if((sk.x >= 0) && (sk.x <= maus_x) && (maus_x <= sk.x + sk.breite) &&
         (sk.y <= maus_y) && (maus_y <= sk.y + sk.höhe)) return sk;
    }
    return null;
  } // mausAufSchrift

  /**
   * Clamps each coordinate into [0, 1], the range accepted for new points.
   */
  private static Point2D.Double insBild(Point2D.Double p) {
    return new Point2D.Double(Math.min(Math.max(p.getX(), 0), 1), Math.min(Math.max(p.getY(), 0), 1));
  } // insBild

  /**
   * Removes the point and deletes every entry that uses it. In the remaining entries, later
   * indices of that color move down one, so they still name the same points; deleting k = 2, for
   * example, turns a reference to k = 5 into k = 4. Walking backward keeps removals from skipping
   * entries.
   */
  private void löschePunkt(int löscheN, int löscheK) {
    dstPunkte[löscheN].remove(löscheK);
    srcPunkte[löscheN].remove(löscheK);
    for(int n = streckenUndKreise.size() - 1; n >= 0; --n) {
      StreckeOderKreis sk = streckenUndKreise.get(n);
      if((sk.n1 == löscheN && sk.k1 == löscheK) ||
         ((sk.typ1 >= 0) && (sk.n2 == löscheN && sk.k2 == löscheK))) {
        streckenUndKreise.remove(n);
      } else {
        if((sk.n1 == löscheN) && (sk.k1 > löscheK)) --sk.k1;
        if((sk.typ1 >= 0) && (sk.n2 == löscheN) && (sk.k2 > löscheK)) --sk.k2;
      }
    }
  } // löschePunkt

  /**
   * The first line holds the frame time when a video is shown, followed by both scale ends. Next
   * comes one ;-terminated group per color, eight in all, with empty colors as a bare ;. Then
   * there is one line per entry and, after a blank line, name=value lines.
   */
  public String getPunkte() {
    String text = "";
    if(bildVideo.video) text += Zahlen.zahlImQuelltext((bildVideo.getBildNummer() - 1) *
                                                       bildVideo.getVideoDt(), 5) + " ";
    text += "("  + Zahlen.zahlImQuelltext(srcA.getX(), 3) + "; " +
            Zahlen.zahlImQuelltext(srcA.getY(), 3) + ") (" +
            Zahlen.zahlImQuelltext(srcB.getX(), 3) + "; " +
            Zahlen.zahlImQuelltext(srcB.getY(), 3) + ")\n";
    for(int n = 0; n < 8; ++n) {
      for(int k = 0; k < srcPunkte[n].size(); ++k) {
        Point2D.Double src = srcPunkte[n].get(k);
        if(k != 0) text += " ";
        text += "(" + Zahlen.zahlImQuelltext(src.getX(), 3) + ";" + Zahlen.zahlImQuelltext(src.getY(), 3) + ")";
      }
      text += ";";
    }
    text += "\n";
    String konstanten = "";
    for(StreckeOderKreis sk : streckenUndKreise) {
      text += Zahlen.zahlImQuelltext(sk.n1, 1) + " " + Zahlen.zahlImQuelltext(sk.k1, 3) + " ";
      if(sk.typ1 >= 0) {
        // End marker: (-- or (- for end type 2 or 1 on the first end, --) or -) for the second, -
        // for a plain segment; typ1 is checked first.
        text += (sk.typ1 == 2 ? "(--" :
                 (sk.typ1 == 1 ? "(-" :
                  (sk.typ2 == 2 ? "--)" :
                   (sk.typ2 == 1 ? "-)" : "-"))));
        text += " " + Zahlen.zahlImQuelltext(sk.n2, 1) + " " + Zahlen.zahlImQuelltext(sk.k2, 3);
        if(sk.name != null) {
          text +=  " \"" + sk.name + "\"";
          // The value is the length string left by the last zeichne, or nan.
          konstanten +=  sk.name + "=" + sk.länge + "\n";
        }
      } else {
        // Time markers write their name and frame number, and their value is recomputed from the
        // frame rather than taken from länge.
        text += "\"" + sk.name + "\" " + sk.n2;
        konstanten += sk.name + "=" + (bildVideo.getVideoDt() * (sk.n2 - 1)) + "\n";
      }
      text += "\n";
    }
    if(konstanten.length() > 0) text += "\n" + konstanten;
    return text;
  } // getPunkte

  public String getVorspannNachGetPunkte() {
    return null;
  } // getVorspannNachGetPunkte

  /**
   * Returns true when the drag position lies over a point other than the grabbed one.
   */
  public boolean mausDragged(int px, int py) {
    if(mausPressedAufStreckeOderKreis != null) {
      // Dragging after picking a time marker cancels the pick, removing the marker if it has no
      // name. A label pick is dropped once the mouse leaves that label's box.
      if(mausPressedAufStreckeOderKreis.typ1 < 0) {
        if(mausPressedAufStreckeOderKreis.name == null) streckenUndKreise.remove(mausPressedAufStreckeOderKreis);
        mausPressedAufStreckeOderKreis = null;
        mausReleased(null, 0);
      } else if(mausPressedAufStreckeOderKreis != mausAufSchrift(px - gdx, py - gdy)) {
        mausPressedAufStreckeOderKreis = null;
        mausReleased(null, 0);
      }
      return false;
    }
    px -= gdx; py -= gdy;
    // Dragging out past the left edge finishes the gesture as a release, then blocks further drag
    // steps until the next press.
    if(px < 0) {
      mausReleased(null, 0);
      pixel0x = -1;
      return false;
    }
    if(pixel0x >= 0) {
      // Until the mouse first leaves the box around the press point, pixelx stays -1, so a small
      // shake still counts as a click in mausReleased.
      if((pixelx < 0) && mausAufPunkt(px, py, pixel0x, pixel0y)) ;
      else {
        pixelx = px;
        pixely = py;
      }
      // The grab offset keeps the grabbed spot under the mouse, and the new pixel position is
      // mapped back through the inverse of t.
      if(mausPressedAufA) {
        dstA = new Point2D.Double(pixelAx = px + mausDx, pixelAy = py + mausDy);
        try { t.inverseTransform(dstA, srcA); } catch (Exception ignored) {}
      }
      else if(mausPressedAufB) {
        dstB = new Point2D.Double(pixelBx = px + mausDx, pixelBy = py + mausDy);
        try { t.inverseTransform(dstB, srcB); } catch (Exception ignored) {}
      }
      else if(mausPressedAufPunktN >= 0) {
          Point2D.Double dst = new Point2D.Double(px + mausDx, py + mausDy), src = new Point2D.Double();
          try { t.inverseTransform(dst, src); } catch (Exception ignored) {}
          // Removing and reinserting at the same index replaces the point without shifting indices
          // that entries rely on.
          dstPunkte[mausPressedAufPunktN].remove(mausPressedAufPunktK);
          dstPunkte[mausPressedAufPunktN].add(mausPressedAufPunktK, dst);
          srcPunkte[mausPressedAufPunktN].remove(mausPressedAufPunktK);
          srcPunkte[mausPressedAufPunktN].add(mausPressedAufPunktK, src);
      }
      else if(pixelx > 0) {
        Point2D.Double dst1 = new Point2D.Double(pixel0x, pixel0y),
                       dst2 = new Point2D.Double(pixelx, pixely),
                       src1 = new Point2D.Double(), src2 = new Point2D.Double();
        try { t.inverseTransform(dst1, src1); t.inverseTransform(dst2, src2); } catch (Exception ignored) {}
        if((src1.getX() >= 0) && (src1.getX() <= 1) && (src1.getY() >= 0) && (src1.getY() <= 1)) {
          StreckeOderKreis sk = new StreckeOderKreis();
          sk.k1 = srcPunkte[farbNummer].size();
          srcPunkte[farbNummer].add(src1);
          dstPunkte[farbNummer].add(dst1);
          sk.k2       = mausPressedAufPunktK = srcPunkte[farbNummer].size();
          srcPunkte[farbNummer].add(src2);
          dstPunkte[farbNummer].add(dst2);
          sk.n1 = sk.n2 = mausPressedAufPunktN = farbNummer;
          sk.typ1 = sk.typ2 = 0;
          streckenUndKreise.add(sk);
        } else {
          mausReleased(null, 0);
          pixel0x = -1;
          return false;
        }
      }
      if(pixelx > 0) for(int n = 0; n < 8; ++n) for(int k = 0; k < dstPunkte[n].size(); ++k) {
        // Skips the grabbed point itself, so true means the release would land on another point.
        if((mausPressedAufPunktN < 0) || (mausPressedAufPunktN != n) || (mausPressedAufPunktK != k)) {
          Point2D dst = dstPunkte[n].get(k);
          if(mausAufPunkt(px, py, dst.getX(), dst.getY())) return true;
        }
      }
    }
    return false;
  } // mausDragged

  /**
   * True when the pointer is over a point, a movable scale end or a drawn label.
   */
  public boolean mausMoved(int px, int py) {
    px -= gdx; py -= gdy;
    return mausAufPunkt(px, py) || (mausAufSchrift(px, py) != null);
  } // mausMoved

  /**
   * Starts a gesture by resetting the grab state and recording the press. Points are tested first,
   * in color and index order, then labels, then scale ends.
   */
  public boolean mausPressed(int px, int py, boolean shiftPressed, boolean rechteMaus) {
    px -= gdx; py -= gdy;
    mausPressedAufB     = false;
    mausPressedAufA     = false;
    mausPressedAufPunktK = mausPressedAufPunktN = -1;
    pixel0x             = px; pixel0y = py;
    pixely              = -1;
    pixelx              = -1;
    for(int n = 0; n < 8; ++n) for(int k = 0; k < dstPunkte[n].size(); ++k) {
      Point2D dst = dstPunkte[n].get(k);
      if(mausAufPunkt(px, py, dst.getX(), dst.getY())) {
        // A right click selects this point's time marker, or adds a new unnamed one; mausReleased
        // then asks for the name.
        if(rechteMaus) {
          for(StreckeOderKreis sk : streckenUndKreise) if((sk.typ1 < 0) && 
                                                          (sk.n1 == n) && (sk.k1 == k)) {
            mausPressedAufStreckeOderKreis = sk;
            return true;
          }
          mausPressedAufStreckeOderKreis    = new StreckeOderKreis();
          mausPressedAufStreckeOderKreis.n1 = n;
          mausPressedAufStreckeOderKreis.k1 = k;
          mausPressedAufStreckeOderKreis.typ1 = mausPressedAufStreckeOderKreis.typ2 = -1;
          mausPressedAufStreckeOderKreis.name   = null;
          streckenUndKreise.add(mausPressedAufStreckeOderKreis);
          return true;
        }
        mausPressedAufPunktN = n;
        mausPressedAufPunktK = k;
        mausDx              = (int) Math.round(dst.getX()) - px;
        mausDy              = (int) Math.round(dst.getY()) - py;
        int m1 = -1;
        // Scans entries backward for segments or circles ending at this point and remembers the
        // first. With shift, a second one is detached: its end here moves to a new copy in the
        // current color at the same spot, and that copy is grabbed.
        for(int m = streckenUndKreise.size() - 1; m >= 0; --m) {
          StreckeOderKreis sk = streckenUndKreise.get(m);
          boolean ende1;
          if((sk.typ1 >= 0) && ((ende1 = (sk.n1 == mausPressedAufPunktN) && (sk.k1 == mausPressedAufPunktK)) ||
                                ((sk.n2 == mausPressedAufPunktN) && (sk.k2 == mausPressedAufPunktK)))) {
            if(m1 == -1) m1 = m; else if(shiftPressed) {
              Point2D.Double dst2 = new Point2D.Double(dst.getX(), dst.getY()), src2 = new Point2D.Double();
              try { t.inverseTransform(dst2, src2); } catch (Exception ignored) {}
              if(ende1) {
                mausPressedAufPunktK = sk.k1 = srcPunkte[farbNummer].size();
                srcPunkte[farbNummer].add(src2);
                dstPunkte[farbNummer].add(dst2);
                mausPressedAufPunktN = sk.n1 = farbNummer;
              } else {
                mausPressedAufPunktK = sk.k2 = srcPunkte[farbNummer].size();
                srcPunkte[farbNummer].add(src2);
                dstPunkte[farbNummer].add(dst2);
                mausPressedAufPunktN = sk.n2 = farbNummer;
              }
              return false;
            }
          }
        }
        // Shift on a point used by at most one segment starts a new plain segment to a fresh copy.
        // The copy is grabbed, so the drag draws the segment.
        if(shiftPressed) {
          Point2D.Double dst2 = new Point2D.Double(dst.getX(), dst.getY()), src2 = new Point2D.Double();
          try { t.inverseTransform(dst2, src2); } catch (Exception ignored) {}
          StreckeOderKreis sk = new StreckeOderKreis();
          sk.n1   = mausPressedAufPunktN;
          sk.k1   = mausPressedAufPunktK;
          mausPressedAufPunktK = sk.k2 = srcPunkte[farbNummer].size();
          srcPunkte[farbNummer].add(src2);
          dstPunkte[farbNummer].add(dst2);
          mausPressedAufPunktN = sk.n2 = farbNummer;
          sk.typ1 = sk.typ2 = 0;
          streckenUndKreise.add(sk);
          return false;
        }
        // True only when the point ends no segment or circle.
        return m1 == -1;
      }
    }
    mausPressedAufStreckeOderKreis = mausAufSchrift(px, py);
    if(mausPressedAufStreckeOderKreis != null) return true;
    // Scale ends count only when zeichne was told they may move.
    if(maßstab) {
      if(mausAufPunkt(px, py, pixelAx, pixelAy)) {
        mausDx = pixelAx - px; mausDy = pixelAy - py;
        mausPressedAufA = true;
        return false;
      }
      if(mausAufPunkt(px, py, pixelBx, pixelBy)) {
        mausDx = pixelBx - px; mausDy = pixelBy - py;
        mausPressedAufB = true;
        return false;
      }
    }
    return true;
  } // mausPressed

  /**
   * Finishes a gesture: a picked label gets a name dialog; a click on empty space adds a point; a
   * drag onto another point merges; a click on a point cycles its end type or deletes it.
   */
  public boolean mausReleased(GrafikDaten gD, int button) {
    boolean ret = false, geändert = false;
    if(mausPressedAufStreckeOderKreis != null) {
      String name = (String) JOptionPane.showInputDialog(null, "Variablenname: ",
                                                         "ZeFu", JOptionPane.QUESTION_MESSAGE, null, null,
                                                         mausPressedAufStreckeOderKreis.name);
      // A valid name starts with a name-start character and continues with name characters. A
      // named time marker stores the current frame as n2. An invalid name removes a marker or
      // clears a segment's name.
      if(name != null && (name = name.trim()).length() > 0) {
        boolean nameOk;
        if(nameOk = QuelltextUndObjekte.isNameStart(name.charAt(0))) {
          for(int n = 1; n < name.length(); ++n) {
            if(!QuelltextUndObjekte.isName(name.charAt(n))) nameOk = false;
          }
        }
        if(nameOk) {
          mausPressedAufStreckeOderKreis.name = name;
          if(mausPressedAufStreckeOderKreis.typ1 < 0) {
            mausPressedAufStreckeOderKreis.n2 = bildVideo.getBildNummer();
          }
        } else if(mausPressedAufStreckeOderKreis.typ1 < 0) {
          streckenUndKreise.remove(mausPressedAufStreckeOderKreis);
        } else {
          mausPressedAufStreckeOderKreis.name = null;
        }
        bildVideo.setPunkteInQuelltextSchreiben();
        return false;
      } else {
        // Empty input clears or removes; cancel (null) does so only when nothing was named yet,
        // keeping an existing name.
        if((name != null) || (mausPressedAufStreckeOderKreis.name == null)) {
          if(mausPressedAufStreckeOderKreis.typ1 < 0) {
            streckenUndKreise.remove(mausPressedAufStreckeOderKreis);
          } else {
            mausPressedAufStreckeOderKreis.name = null;
          }
        }
        bildVideo.setPunkteInQuelltextSchreiben();
        return false;
      }
    }
    if(pixel0x >= 0) {
      if(!mausPressedAufA && !mausPressedAufB && (mausPressedAufPunktN < 0)) {
        // A click on empty space without movement adds a point of the current color, but only
        // inside the unit square.
        if(pixel0x >= 0 && pixelx == -1) {
          Point2D.Double dst = new Point2D.Double(pixel0x, pixel0y), src = new Point2D.Double();
          try { t.inverseTransform(dst, src); } catch (Exception ignored) {}
          if((src.getX() >= 0) && (src.getX() <= 1) && (src.getY() >= 0) && (src.getY() <= 1)) {
            dstPunkte[farbNummer].add(dst);
            srcPunkte[farbNummer].add(src);
            geändert = true;
          }
        }
      } else {
        // After any grab, both scale ends are clamped into the unit square and their pixels
        // recomputed.
        t.transform(srcA = insBild(srcA), dstA);
        pixelAx = (int) Math.round(dstA.getX());
        pixelAy = (int) Math.round(dstA.getY());
        t.transform(srcB = insBild(srcB), dstB);
        pixelBx = (int) Math.round(dstB.getX());
        pixelBy = (int) Math.round(dstB.getY());
        if(mausPressedAufPunktN >= 0) {
          if(pixelx >= 0) {
            // Looks for another point under the release position. Each end equal to the dragged
            // point moves to that point, unless the entry's other end is already there. If any end
            // moved, the dragged point is deleted, together with the entries left on it.
            loop:
            for(int n = 0; n < 8; ++n) for(int k = 0; k < srcPunkte[n].size(); ++k) {
              if((n != mausPressedAufPunktN) || (k != mausPressedAufPunktK)) {
                Point2D dst = dstPunkte[n].get(k);
                if(mausAufPunkt(pixelx, pixely, dst.getX(), dst.getY())) {
                  for(int m = streckenUndKreise.size() - 1; m >= 0; --m) {
                    StreckeOderKreis sk = streckenUndKreise.get(m);
                    if((sk.n1 == mausPressedAufPunktN && sk.k1 == mausPressedAufPunktK) && ((sk.n2 != n) || (sk.k2 != k))) {
                      sk.n1 = n; sk.k1 = k;
                      geändert = true;
                    } else if((sk.typ1 >= 0) && (sk.n2 == mausPressedAufPunktN) && (sk.k2 == mausPressedAufPunktK) && ((sk.n1 != n) || (sk.k1 != k))) {
                      sk.n2 = n; sk.k2 = k;
                      geändert = true;
                    }
                  }
                  if(geändert) löschePunkt(mausPressedAufPunktN, mausPressedAufPunktK);
                  else {
                    löschePunkt(n, k);
                    löschePunkt(mausPressedAufPunktN,
                                (mausPressedAufPunktN == n) && (mausPressedAufPunktK >= k) ?
                                  mausPressedAufPunktK - 1 : mausPressedAufPunktK);
                    geändert = true;
                  }
                  break loop;
                }
              }
            }
            // With no target point, the dragged point is clamped into the unit square and its
            // pixel position recomputed.
            if(!geändert) {
              Point2D.Double src = insBild(srcPunkte[mausPressedAufPunktN].get(mausPressedAufPunktK)), dst = new Point2D.Double();
              try { t.transform(src, dst); } catch (Exception ignored) {}
              dstPunkte[mausPressedAufPunktN].remove(mausPressedAufPunktK);
              dstPunkte[mausPressedAufPunktN].add(mausPressedAufPunktK, dst);
              srcPunkte[mausPressedAufPunktN].remove(mausPressedAufPunktK);
              srcPunkte[mausPressedAufPunktN].add(mausPressedAufPunktK, src);
              geändert = true;
            }
          } else {
            // A click on a point without moving cycles the end type of the last-listed segment
            // ending there, 0 → 1 → 2 → 0. It resets the other end's type, so at most one end is
            // set.
            search:
            for(int m = streckenUndKreise.size() - 1; m >= 0; --m) {
              StreckeOderKreis sk = streckenUndKreise.get(m);
              if(sk.typ1 >= 0) {
                if((sk.n1 == mausPressedAufPunktN) && (sk.k1 == mausPressedAufPunktK)) {
                  sk.typ2 = 0;
                  sk.typ1 = (sk.typ1 + 1) % 3;
                  geändert = true;
                  break search;
                } else if((sk.n2 == mausPressedAufPunktN) && (sk.k2 == mausPressedAufPunktK)) {
                  sk.typ1     = 0;
                  sk.typ2     = (sk.typ2 + 1) % 3;
                  geändert    = true;
                  break search;
                }
              }
            }
            // A click on a point that ends no segment deletes it.
            if(!geändert) {
              löschePunkt(mausPressedAufPunktN, mausPressedAufPunktK);
              geändert      = true;
            }
          }
        } else geändert = true;
      }
      if(geändert) bildVideo.setPunkteInQuelltextSchreiben();
      // Returns the hover state at the release position, or at the press position for a click.
      ret = pixelx > 0 ? mausAufPunkt(pixelx, pixely) : mausAufPunkt(pixel0x, pixel0y);
    }
    return ret;
  } // mausReleased

  /**
   * Delete removes points under the mouse and returns false. Left and right arrows step the video
   * frame: shift jumps to the first or last frame, ctrl moves by a quarter of the frame count.
   */
  public boolean keyTyped(GrafikDaten gD, KeyEvent evt, int px, int py) {
    boolean ret = true;
    px -= gdx; py -= gdy;
    if(evt.getKeyChar() == KeyEvent.VK_DELETE) {
      for(int n = 0; n < 8; ++n) for(int k = 0; k < dstPunkte[n].size(); ++k) {
        Point2D dst = dstPunkte[n].get(k);
        if(mausAufPunkt(px, py, dst.getX(), dst.getY())) {
          löschePunkt(n, k);
          bildVideo.setPunkteInQuelltextSchreiben();
          ret = false;
        }
      }
    } else if(evt.getKeyChar() == KeyEvent.CHAR_UNDEFINED && evt.getKeyCode() == KeyEvent.VK_LEFT) {
      if(evt.isShiftDown()) {
        bildVideo.setBildNummer(gD, 1);
      } else if(evt.isControlDown()) {
        bildVideo.setBildNummer(gD, bildVideo.getBildNummer() - bildVideo.getVideoAnzahl() / 4);
      } else {
        bildVideo.setBildNummer(gD, bildVideo.getBildNummer() - 1);
      }
      // The frame change is written back too, since the text from getPunkte starts with the frame
      // time for videos.
      bildVideo.setPunkteInQuelltextSchreiben();
    } else if(evt.getKeyChar() == KeyEvent.CHAR_UNDEFINED && evt.getKeyCode() == KeyEvent.VK_RIGHT) {
      if(evt.isShiftDown()) {
        bildVideo.setBildNummer(gD, bildVideo.getVideoAnzahl());
      } else if(evt.isControlDown()) {
        bildVideo.setBildNummer(gD, bildVideo.getBildNummer() + bildVideo.getVideoAnzahl() / 4);
      } else {
        bildVideo.setBildNummer(gD, bildVideo.getBildNummer() + 1);
      }
      bildVideo.setPunkteInQuelltextSchreiben();

    }
    return ret && mausAufPunkt(px, py);
  } // keyTyped

}
