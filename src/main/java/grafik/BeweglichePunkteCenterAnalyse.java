/*
 * Lets the user mark points on video frames and drag a scale with end points A and B plus an
 * origin O, then turns the marks into text with times, positions and velocities. Every point is
 * stored in image coordinates, where the image spans 0 to 1, and is mapped to screen pixels by the
 * AffineTransform passed to zeichne. zeichne must run before the mouse, key and text methods,
 * because it sets t, the offsets and the rounded pixel positions they all use. Press, drag and
 * release share fields: press records the start and which scale point was hit, drag moves that
 * point, and release either pulls the scale back into the image or records a point for the current
 * frame and steps the frame. getPunkte builds the text and also the header that
 * getVorspannNachGetPunkte returns.
 */
package grafik;

import befehle.BildVideo;

import compiler.Term;

import java.awt.BasicStroke;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;

public class BeweglichePunkteCenterAnalyse implements BeweglichePunkteCenter {

  /**
   * Indexed by farbNummer for the scale and by series index n for the crosses, so series n is
   * drawn in color n; the eight entries match the eight series.
   */
  private final int[] farbCodes = {
      0x000000, // black
      0xFF0000, // red
      0x00FF00, // green
      0xFFFF00, // yellow
      0x0000FF, // blue
      0xFF00FF, // magenta
      0x00FFFF, // cyan
      0xFFFFFF // white
  };

  private final BildVideo video;

  /**
   * Scale points in image coordinates; the dst points hold their screen positions after
   * transformation.
   */
  private Point2D.Double srcA, srcB, srcO; // Punkte für den Maßstab
  private Point2D.Double dstA, dstB, dstO;
  /**
   * Parallel per-series lists that share index k, so a point's image position, screen position and
   * frame number sit at the same index; löschePunkt removes from all three to keep them aligned.
   */
  private final ArrayList<Point2D.Double>[] srcPunkte;  // Punkte der Punktefolgen
  private final ArrayList<Point2D.Double>[] dstPunkte;  // auf dem Bildschirm 
  private final ArrayList<Integer>[] nummerBild;        // Bildnummer
  private AffineTransform t;                            // Transformation vom Bild zur Grafik
  /**
   * Copied in zeichne; the handlers subtract gdx and gdy so that mouse coordinates are relative to
   * the drawing area, the same space as the pixel fields.
   */
  private int gdx, gdy, gHöhe;                          // gleich zu grafik.GrafikDaten.*
  private int pixelAx, pixelAy;                         // Koordinaten der Punkte auf dem Bildschirm
  private int pixelBx, pixelBy;
  private int pixelOx, pixelOy;
  private int mausDx, mausDy;                           // Abstand der Maus zum gezogenen Punkt
  /**
   * pixel0x of -1 means there is no active press; pixelx of -1 means the mouse has not left the
   * 5-pixel box around the press point, which release uses to tell a click from a drag.
   */
  private int pixel0x, pixel0y, pixelx, pixely;         // Mausposition beim Drücken und beim Ziehen
  private int farbNummer;                               // FarbCodes[farbNummer] = zu zeichnende Farbe
  private double länge;                                 // Abstand A-B in der eingestellten Einheit
  private boolean maßstab;                              // Punktemaßstab zeichnen oder nicht
  private boolean mausPressedAufA, mausPressedAufB, mausPressedAufO;
  private String einheit;
  private String vorspann;

  /**
   * Static, so shared by all instances; getPunkte resets them to NaN before each export. For each
   * series they keep the two previous positions and their times, and velocity is taken over two
   * steps: positions 0, 1, 3 at t 0, 0.1, 0.2 give (3 - 0) / (0.2 - 0) = 15 at the third point.
   */
  private final static double[] letztesX = new double[8];    // Ein vorletzter, ein letzter und ein aktueller
  private final static double[] letztesXt = new double[8];    // X-Punkt von einem Teilchen werden gespeichert
  private final static double[] letztesY = new double[8];    // und daraus dann die Geschwindigkeit berechnet.
  private final static double[] letztesYt = new double[8];   // Für bis zu 8 Teilchen 
  private final static double[] vorletztesX = new double[8];
  private final static double[] vorletztesXt = new double[8];
  private final static double[] vorletztesY = new double[8];
  private final static double[] vorletztesYt = new double[8];

  /**
   * Scale terms give x from wert(0) and y from wert(1); each point term gives its frame number
   * from wertUInt() and x, y from wert(1), wert(2). allePunkte needs eight entries, and a null
   * entry gives an empty series; the dst entries are placeholders that zeichne fills.
   */
  public BeweglichePunkteCenterAnalyse(BildVideo video,
                                       Term tA, Term tB, Term tO, ArrayList<Term>[] allePunkte) {
    this.video = video;
    srcA = new Point2D.Double(tA.wert(0), tA.wert(1));
    srcB = new Point2D.Double(tB.wert(0), tB.wert(1));
    srcO = new Point2D.Double(tO.wert(0), tO.wert(1));
    dstA = new Point2D.Double();
    dstB = new Point2D.Double();
    dstO = new Point2D.Double();
    srcPunkte = new ArrayList[8];
    dstPunkte = new ArrayList[8];
    nummerBild = new ArrayList[8];
    for (int n = 0; n < srcPunkte.length; n++) {
      srcPunkte[n] = new ArrayList<Point2D.Double>();
      dstPunkte[n] = new ArrayList<Point2D.Double>();
      nummerBild[n] = new ArrayList<Integer>();
      if (allePunkte[n] != null) {
        for (Term term : allePunkte[n]) {
          nummerBild[n].add(term.wertUInt());
          srcPunkte[n].add(new Point2D.Double(term.wert(1), term.wert(2)));
          dstPunkte[n].add(new Point2D.Double());
        }
      }
    }
    mausPressedAufO = mausPressedAufB = mausPressedAufA = false;
  }

  @Override
  public void zeichne(GrafikDaten gD, AffineTransform t, int farbNummer,
                      boolean zeichnemaßstab, String einheit, double länge, boolean maßstabbeweglich) {

    gdx = gD.gdx;
    gdy = gD.gdy;
    gHöhe = gD.gHöhe;
    this.t = t;
    this.farbNummer = farbNummer;
    maßstab = zeichnemaßstab;
    this.länge = länge;
    this.einheit = einheit;

    // Rounded pixel positions are cached for hit tests and for unit conversion in getPunkte, so
    // they reflect the transform of the last draw.
    t.transform(srcA, dstA); // Maßstab
    pixelAx = (int) Math.round(dstA.getX());
    pixelAy = (int) Math.round(dstA.getY());

    t.transform(srcB, dstB);
    pixelBx = (int) Math.round(dstB.getX());
    pixelBy = (int) Math.round(dstB.getY());

    t.transform(srcO, dstO);
    pixelOx = (int) Math.round(dstO.getX());
    pixelOy = (int) Math.round(dstO.getY());

    if (zeichnemaßstab) {
      // Line width is pixelProPunkt rounded down but at least 1, e.g. 2.7 gives 2 and 0.5 gives 1.
      gD.g.setStroke(gD.stroke =
                         new BasicStroke((float) Math.max(Math.floor(gD.pixelProPunkt), 1)));
      gD.farbe(farbCodes[farbNummer]);

      gD.g.drawLine(pixelAx, pixelAy, pixelBx, pixelBy);

      // Angle of the line from B to A; adding and subtracting π/2 gives the perpendicular, so
      // ticks with a half-length of 4*pixelProPunkt cross the scale at A and at B; a horizontal
      // scale gets vertical ticks.
      double pixelWinkel = Math.atan2(pixelAy - pixelBy, pixelAx - pixelBx);
      gD.g.drawLine((int) Math.round(pixelAx + 4 * gD.pixelProPunkt * Math.cos(pixelWinkel + Math.PI / 2)),
                    (int) Math.round(pixelAy + 4 * gD.pixelProPunkt * Math.sin(pixelWinkel + Math.PI / 2)),
                    (int) Math.round(pixelAx + 4 * gD.pixelProPunkt * Math.cos(pixelWinkel - Math.PI / 2)),
                    (int) Math.round(pixelAy + 4 * gD.pixelProPunkt * Math.sin(pixelWinkel - Math.PI / 2)));

      gD.g.drawLine((int) Math.round(pixelBx + 4 * gD.pixelProPunkt * Math.cos(pixelWinkel + Math.PI / 2)),
                    (int) Math.round(pixelBy + 4 * gD.pixelProPunkt * Math.sin(pixelWinkel + Math.PI / 2)),
                    (int) Math.round(pixelBx + 4 * gD.pixelProPunkt * Math.cos(pixelWinkel - Math.PI / 2)),
                    (int) Math.round(pixelBy + 4 * gD.pixelProPunkt * Math.sin(pixelWinkel - Math.PI / 2)));

      // The origin O is drawn as a full-height and a full-width line that cross at its pixel
      // position.
      gD.g.drawLine(pixelOx, 0, pixelOx, gD.höhe);
      gD.g.drawLine(0, pixelOy, gD.breite, pixelOy);

    }

    for (int n = 0; n < srcPunkte.length; n++) {
      for (int k = 0; k < srcPunkte[n].size(); k++) {
        // Marks of the frame now shown get double line width, so the current frame's points stand
        // out.
        gD.g.setStroke(gD.stroke =
                           new BasicStroke((float) Math.max(Math.floor(gD.pixelProPunkt * (
                               nummerBild[n].get(k) == video.getBildNummer() ? 2 : 1
                           )), 1)));
        gD.farbe(farbCodes[n]);
        // The transform writes into the stored dst point, so each draw refreshes dstPunkte, which
        // getPunkte later reads.
        Point2D dst = t.transform(srcPunkte[n].get(k), dstPunkte[n].get(k));
        // Corners of an X-shaped cross with a half-size of 3*pixelProPunkt around the point.
        int px1 = (int) Math.round(dst.getX() - 3 * gD.pixelProPunkt);
        int py1 = (int) Math.round(dst.getY() - 3 * gD.pixelProPunkt);
        int px2 = (int) Math.round(dst.getX() + 3 * gD.pixelProPunkt);
        int py2 = (int) Math.round(dst.getY() + 3 * gD.pixelProPunkt);

        gD.g.drawLine(px1, py1, px2, py2);
        gD.g.drawLine(px1, py2, px2, py1);
      }
    }

  }

  /**
   * Strict comparisons make this a hit only when the point is within 4 pixels on both axes: mouse
   * x 100 against point x 105 gives xr = 105, and 105 < 105 fails.
   */
  private boolean mausAufPunkt(int mausx, int mausy, double px, double py) {
    int xl = mausx - 5;
    int xr = mausx + 5;
    int yo = mausy - 5;
    int yu = mausy + 5;
    return xl < px && px < xr && yo < py && py < yu;
  }

  /**
   * Scale points can only be hit while the scale is drawn.
   */
  private boolean mausAufPunkt(int mausx, int mausy) {
    return maßstab && (mausAufPunkt(mausx, mausy, pixelAx, pixelAy) ||
                           mausAufPunkt(mausx, mausy, pixelBx, pixelBy) ||
                           mausAufPunkt(mausx, mausy, pixelOx, pixelOy));
  }

  /**
   * Liefert den Punkt innerhalb des Rechtecks zurück. Das Rechteck geht von (0,0) bis (1,1).
   *
   * @param p Punkt, der überprüft wird <= oder >= 0 bzw. 1 für X und Y.
   * @return überprüfter, ggfs. korrigierter Punkt
   */
  private static Point2D.Double insBild(Point2D.Double p) {
    // Clamps each coordinate into 0..1, e.g. (1.3; -0.2) becomes (1; 0).
    return new Point2D.Double(
        Math.min(Math.max(p.getX(), 0), 1),
        Math.min(Math.max(p.getY(), 0), 1));
  }

  /**
   * k must be a valid index; removing from all three lists shifts later entries together.
   */
  private void löschePunkt(int löscheN, int löscheK) {
    dstPunkte[löscheN].remove(löscheK);
    srcPunkte[löscheN].remove(löscheK);
    nummerBild[löscheN].remove(löscheK);
  }

  @Override
  public String getPunkte() {
    // vorspann is rebuilt on every call, so getVorspannNachGetPunkte reflects the latest text.
    vorspann = "";
    String text = "";
    // First line: the current time, (frame - 1) * dt, then the three scale points in image
    // coordinates.
    text += Zahlen.zahlImQuelltext((video.getBildNummer() - 1) * video.getVideoDt(), 5) + " ";
    text += "(" + Zahlen.zahlImQuelltext(srcA.getX(), 3) + "; " +
        Zahlen.zahlImQuelltext(srcA.getY(), 3) + ") " +
        "(" + Zahlen.zahlImQuelltext(srcB.getX(), 3) + "; " +
        Zahlen.zahlImQuelltext(srcB.getY(), 3) + ") " +
        "(" + Zahlen.zahlImQuelltext(srcO.getX(), 3) + "; " +
        Zahlen.zahlImQuelltext(srcO.getY(), 3) + ")\n";
    vorspann +=
        "#\n" +
            "# Die Daten der Videoanalyse sind in\n" +
            "# folgenden Datensätzen gespeichert:\n" +
            "#\n" +
            "#   ";

    // One line per non-empty series: its index, then (frame;x;y) for each point in list order.
    int anzahlFarben = 0;
    for (int n = 0; n < srcPunkte.length; n++) {
      if (srcPunkte[n].size() > 0) {
        anzahlFarben++;
        text += n;
        for (int k = 0; k < srcPunkte[n].size(); k++) {
          Point2D.Double src = srcPunkte[n].get(k);
          text +=
              " (" + Zahlen.zahlImQuelltext(nummerBild[n].get(k), 5) + ";" +
                  Zahlen.zahlImQuelltext(src.getX(), 3) + ";" +
                  Zahlen.zahlImQuelltext(src.getY(), 3) + ")";
        }
        text += "\n";
      }
    }
    if (anzahlFarben > 0) {
      // Scale length in pixels from the cached positions of A and B; positions are only converted
      // when it exceeds 1, otherwise nan is written.
      int dxMaßstab = pixelAx - pixelBx;
      int dyMaßstab = pixelAy - pixelBy;
      double rMaßstab = Math.sqrt(dxMaßstab * dxMaßstab + dyMaßstab * dyMaßstab);
      text += "Daten* : ";
      String sX = "", sY = "", sVx = "", sVy = "";
      // Columns are numbered 1..anzahlFarben by count of non-empty series, not by series index, so
      // series 0 and 3 become X1 Y1 and X2 Y2.
      if (anzahlFarben == 1) {
        text += "T X Y";
        vorspann += "T, X und Y";
      } else {
        text += "T";
        vorspann += "T";
        for (int n = 1; n <= anzahlFarben; n++) {
          text += " X" + n + " Y" + n;
          vorspann += ", X" + n + ", Y" + n;
        }
      }
      text += " # Einheit: " + einheit + "\n";
      vorspann += "\n" +
          "#\n" +
          "# Einheit für X und Y: " + einheit;
      double dt = video.getVideoDt();
      // m0 becomes the first frame that holds any point, so the time column starts at 0 there:
      // first mark at frame 5, dt 0.04, frame 7 gives t = 0.08.
      int m0 = -1;
      for (int n = 0; n < 8; n++) {
        vorletztesYt[n] = vorletztesY[n] = vorletztesXt[n] = vorletztesX[n] =
            letztesYt[n] = letztesY[n] = letztesXt[n] = letztesX[n] = Double.NaN;
      }
      // Runs over all frames and writes a row only if some series has a point at frame m; breaking
      // to suche ends the search after that row.
      for (int m = 1; m <= video.getVideoAnzahl(); m++) {
        // höchstens eine Zeile je Bild
        suche:
        for (int n = 0; n < srcPunkte.length; n++) {
          for (int k = 0; k < srcPunkte[n].size(); k++) {
            if (nummerBild[n].get(k) == m) {
              if (m0 == -1) m0 = m;
              double t = (m - m0) * dt;
              text += Zahlen.zahlImQuelltext(t, 4);
              // Each non-empty series adds its first point at frame m, or nan nan if it has none,
              // so the columns stay aligned with the header.
              for (int n1 = 0; n1 < srcPunkte.length; n1++) {
                if (srcPunkte[n1].size() > 0) {
                  boolean nan = true;
                  for (int k1 = 0; k1 < srcPunkte[n1].size(); k1++) {
                    if (nummerBild[n1].get(k1) == m) {
                      if (rMaßstab > 1) {
                        Point2D dst = dstPunkte[n1].get(k1);
                        // Pixel offset from O with y flipped so that up is positive, scaled by
                        // länge per A-B pixel length: rMaßstab 200, länge 0.5 and px 100 give x =
                        // 0.25.
                        int px = (int) Math.round(dst.getX()) - pixelOx;
                        int py = pixelOy - (int) Math.round(dst.getY());
                        double x = px / rMaßstab * länge;
                        double y = py / rMaßstab * länge;
                        String zX = Zahlen.zahlImQuelltext(x, 3);
                        String zY = Zahlen.zahlImQuelltext(y, 3);
                        text += " " + zX + " " + zY;
                        // sX and sY collect the values of all series in one list each for the
                        // second data block.
                        sX += zX + " ";
                        sY += zY + " ";
                        // A velocity is written only once two earlier positions of this series
                        // exist.
                        if (!Double.isNaN(vorletztesX[n1]))
                          sVx += Zahlen.zahlImQuelltext((x - vorletztesX[n1]) / (t - vorletztesXt[n1]), 3) + " ";
                        if (!Double.isNaN(vorletztesY[n1]))
                          sVy += Zahlen.zahlImQuelltext((y - vorletztesY[n1]) / (t - vorletztesYt[n1]), 3) + " ";
                        // Shift the history by one step so the next point of this series uses the
                        // present one as its last.
                        vorletztesX[n1] = letztesX[n1];
                        vorletztesXt[n1] = letztesXt[n1];
                        vorletztesY[n1] = letztesY[n1];
                        vorletztesYt[n1] = letztesYt[n1];
                        letztesX[n1] = x;
                        letztesXt[n1] = t;
                        letztesY[n1] = y;
                        letztesYt[n1] = t;

                      } else
                        text += " nan nan";
                      nan = false;
                      break;
                    }
                  }
                  if (nan)
                    text += " nan nan";
                }
              }
              text += "\n";
              break suche;
            }
          }
        }
      }
      text += "\n";
      // The second block is written only with more than one series; an empty velocity list is
      // written as nan.
      if (anzahlFarben > 1) {
        text += "Daten : X Y VX VY\n" +
            sX + "\n" + sY + "\n" +
            (sVx.length() > 0 ? sVx : "nan") + "\n" +
            (sVy.length() > 0 ? sVy : "nan") + "\n";
      }
    } else {
      vorspann += "- noch keine Daten -";
    }
    vorspann += "\n" +
        "Aufgabe verbergen\n";
    return text;
  }

  @Override
  public String getVorspannNachGetPunkte() { return vorspann; }

  @Override
  public boolean mausDragged(int px, int py) {
    // Leaving the drawing area to the left ends the drag like a release with no button; pixel0x of
    // -1 then blocks further drag handling until the next press.
    px -= gdx;
    py -= gdy;
    if (px < 0) {
      mausReleased(null, 0);
      pixel0x = -1;
      return false;
    }
    if (pixel0x >= 0) {
      // pixelx stays -1 while the mouse is inside the box around the press point, so small jitter
      // still counts as a click; after it leaves, every position is tracked.
      if (pixelx >= 0 || !mausAufPunkt(px, py, pixel0x, pixel0y)) {
        pixelx = px;
        pixely = py;
      }
      // New position is the mouse plus the offset stored at press, so the point does not jump to
      // the cursor; the inverse transform updates the image position, and if it throws, the old
      // image position stays.
      if (mausPressedAufA) {
        dstA = new Point2D.Double(pixelAx = px + mausDx, pixelAy = py + mausDy);
        try {
          t.inverseTransform(dstA, srcA);
        } catch (Exception ignored) {}
      } else if (mausPressedAufB) {
        dstB = new Point2D.Double(pixelBx = px + mausDx, pixelBy = py + mausDy);
        try {
          t.inverseTransform(dstB, srcB);
        } catch (Exception ignored) {}
      } else if (mausPressedAufO) {
        dstO = new Point2D.Double(pixelOx = px + mausDx, pixelOy = py + mausDy);
        try {
          t.inverseTransform(dstO, srcO);
        } catch (Exception ignored) {}
      }
    }
    return false;
  }

  @Override
  public boolean mausMoved(int px, int py) {
    px -= gdx;
    py -= gdy;
    // True while the mouse is over a visible scale point.
    return mausAufPunkt(px, py);
  }

  @Override
  public boolean mausPressed(int px, int py, boolean shiftPressed, boolean rechteMaus) {
    px -= gdx;
    py -= gdy;
    // Clears the previous press. A is checked before B and O, so A wins where they overlap;
    // returns false when a scale point was grabbed and true otherwise.
    mausPressedAufO = mausPressedAufB = mausPressedAufA = false;
    pixel0x = px;
    pixel0y = py;
    pixelx = pixely = -1;
    if (maßstab) {
      if (mausAufPunkt(px, py, pixelAx, pixelAy)) {
        mausPressedAufA = true;
        mausDx = pixelAx - px;
        mausDy = pixelAy - py;
        return false;
      } else if (mausAufPunkt(px, py, pixelBx, pixelBy)) {
        mausPressedAufB = true;
        mausDx = pixelBx - px;
        mausDy = pixelBy - py;
        return false;
      } else if (mausAufPunkt(px, py, pixelOx, pixelOy)) {
        mausPressedAufO = true;
        mausDx = pixelOx - px;
        mausDy = pixelOy - py;
        return false;
      }
    }
    return true;
  }

  @Override
  public boolean mausReleased(GrafikDaten gD, int button) {
    boolean ret = false;
    if (pixel0x >= 0) {
      // After a scale drag all three points are clamped into the image and their pixels recomputed
      // before the source text is updated.
      if (mausPressedAufA || mausPressedAufB || mausPressedAufO) {
        // bewegte Maßstabspunkte ins Bild holen und neu transformieren
        t.transform(srcA = insBild(srcA), dstA);
        pixelAx = (int) Math.round(dstA.getX());
        pixelAy = (int) Math.round(dstA.getY());

        t.transform(srcB = insBild(srcB), dstB);
        pixelBx = (int) Math.round(dstB.getX());
        pixelBy = (int) Math.round(dstB.getY());

        t.transform(srcO = insBild(srcO), dstO);
        pixelOx = (int) Math.round(dstO.getX());
        pixelOy = (int) Math.round(dstO.getY());
        video.setPunkteInQuelltextSchreiben();
      } else if (pixel0y >= 0 && pixel0y < gHöhe && pixelx == -1) {
        Point2D.Double dst = new Point2D.Double(pixel0x, pixel0y);
        Point2D.Double src = new Point2D.Double();
        try {
          t.inverseTransform(dst, src);
        } catch (Exception ignored) {}

        // Removes points of the selected color that were recorded for the current frame before the
        // new point is added.
        int vbn = video.getBildNummer();
        for (int k = 0; k < nummerBild[farbNummer].size(); k++) {
          if (nummerBild[farbNummer].get(k) == vbn) {
            löschePunkt(farbNummer, k);
          }
        }
        // Ist es ein Punkt innerhalb des Bildes?
        if (src.getX() >= 0 && src.getX() <= 1 && src.getY() >= 0 && src.getY() <= 1) {
          nummerBild[farbNummer].add(vbn);
          dstPunkte[farbNummer].add(dst);
          srcPunkte[farbNummer].add(src);
        }
        // Left button moves on one frame, right button moves back one; other buttons keep the
        // frame.
        if (button == MouseEvent.BUTTON1)
          video.setBildNummer(gD, video.getBildNummer() + 1);
        else if (button == MouseEvent.BUTTON3)
          video.setBildNummer(gD, video.getBildNummer() - 1);
        video.setPunkteInQuelltextSchreiben();
      }
      // Hover state at the last tracked mouse position, or at the press position if the mouse
      // never left the box.
      ret = pixelx > 0 ? mausAufPunkt(pixelx, pixely) : mausAufPunkt(pixel0x, pixel0y);
    }
    return ret;
  }

  @Override
  public boolean keyTyped(GrafikDaten gD, KeyEvent evt, int px, int py) {
    px -= gdx;
    py -= gdy;
    // Ctrl+Shift+Delete clears every series, Ctrl+Delete clears the selected color, and Delete
    // alone removes the current frame's points from every series.
    if (evt.getKeyChar() == KeyEvent.VK_DELETE) {
      if (evt.isControlDown()) {
        if (evt.isShiftDown()) {
          for (int n = 0; n < srcPunkte.length; n++) {
            srcPunkte[n].clear();
            dstPunkte[n].clear();
            nummerBild[n].clear();
          }
        } else {
          srcPunkte[farbNummer].clear();
          dstPunkte[farbNummer].clear();
          nummerBild[farbNummer].clear();
        }
        video.setPunkteInQuelltextSchreiben();
      } else {
        for (int n = 0; n < srcPunkte.length; n++) {
          for (int k = 0; k < dstPunkte[n].size(); k++) {
            if (nummerBild[n].get(k) == video.getBildNummer())
              löschePunkt(n, k);
          }
        }
        video.setPunkteInQuelltextSchreiben();
      }
    } else if (evt.getKeyChar() == KeyEvent.CHAR_UNDEFINED && evt.getKeyCode() == KeyEvent.VK_LEFT) {
      if (evt.isShiftDown())
        video.setBildNummer(gD, 1);
      else if (evt.isControlDown())
        video.setBildNummer(gD, video.getBildNummer() - video.getVideoAnzahl() / 4);
      else
        video.setBildNummer(gD, video.getBildNummer() - 1);
      video.setPunkteInQuelltextSchreiben();
    } else if (evt.getKeyChar() == KeyEvent.CHAR_UNDEFINED && evt.getKeyCode() == KeyEvent.VK_RIGHT) {
      if (evt.isShiftDown())
        video.setBildNummer(gD, video.getVideoAnzahl());
      else if (evt.isControlDown())
        video.setBildNummer(gD, video.getBildNummer() + video.getVideoAnzahl() / 4);
      else
        video.setBildNummer(gD, video.getBildNummer() + 1);
      video.setPunkteInQuelltextSchreiben();
    }
    // Reports whether the mouse is over a visible scale point, in drawing-area coordinates.
    return mausAufPunkt(px, py);
  }
}
