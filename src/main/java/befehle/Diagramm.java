/*
 * Parses five chart commands (Histogramm, Balkendiagramm, Boxplot, Quantile, Verteilung) and holds
 * the command classes that draw them. get matches the keyword, reads the optional flags and number
 * terms, requires the data term to be a single-row number dataset, and appends the command to the
 * list. When run, each ausführen evaluates its term, keeps only the finite values, sorts them
 * where order matters, and draws through GrafikDaten as lines, points or a filled polygon. Boxplot
 * reuses the interpolating quantile of Quantil.
 */
package befehle;

import static java.lang.Double.isNaN;
import static java.lang.Math.ceil;
import static java.lang.Math.floor;
import static java.lang.Math.round;
import static java.lang.Math.sqrt;

import compiler.Ergebnis;
import compiler.QuelltextUndObjekte;
import compiler.Term;

import editor.SyntaxHighlighting;

import grafik.GrafikDaten;

import java.awt.Polygon;
import java.util.ArrayList;
import java.util.Arrays;

public class Diagramm {

  private static class Quantil extends Befehl {
    boolean punkt;
    boolean linie;
    Term term;

    /**
     * Expects daten sorted in its first länge entries with länge at least 1, and interpolates
     * linearly between neighbours at position x·(länge−1). With länge 4 and x 0.5, k is 1.5, so
     * the result is the mean of daten[1] and daten[2]; with länge 5 and x 0.25, k is 1 and
     * daten[1] comes back unchanged.
     */
    public static double quantil(double x, double[] daten, int länge) {
      if (x < 0 || x > 1)
        return Double.NaN;
      else if (x == 0)
        return daten[0];
      else if (x == 1)
        return daten[länge - 1];
      else {
        double k = x * (länge - 1);
        int abk = (int) floor(k);
        int aufk = (int) ceil(k);
        double rest = k - abk;
        return (1 - rest) * daten[abk] + rest * daten[aufk];
      }
    }

    public void ausführen(GrafikDaten gD) {
      term.berechnenAllesNaNErlaubt(gD);
      int länge0 = term.datensatzlänge();
      if (länge0 < 1)
        return;
      double[] daten = new double[länge0];
      int länge = 0;
      // Each result is written to daten[länge], but the index only advances for finite values, so
      // a NaN or infinity is overwritten by the next value and the finite ones end up packed at
      // the front.
      for (int j = 1; j <= länge0; j++)
        if (Double.isFinite(daten[länge] = term.berechnenVariablenNaNErlaubt(gD, j)))
          länge++;
      if (länge < 1)
        return;

      Arrays.sort(daten, 0, länge);
      // The sorted values are spread evenly over 0..1 along x, so the j-th smallest value sits at
      // j/(länge−1).
      if (linie)
        for (int j = 1; j < länge; j++)
          gD.linie((j - 1) / (länge - 1.0), daten[j - 1], j / (länge - 1.0), daten[j]);
      // With both flags set, the points are drawn after the line and so lie on top of it.
      if (punkt)
        for (int j = 0; j < länge; j++)
          gD.punkt(j / (länge - 1.0), daten[j], true);
    }
  }

  /**
   * Draws the empirical distribution function as a step curve that rises by 1/länge at each sorted
   * value.
   */
  private static class Verteilung extends Befehl {
    Term term;

    public void ausführen(GrafikDaten gD) {
      term.berechnenAllesNaNErlaubt(gD);
      int länge0 = term.datensatzlänge();
      if (länge0 < 1)
        return;
      double[] daten = new double[länge0];
      int länge = 0;
      for (int j = 1; j <= länge0; j++)
        if (Double.isFinite(daten[länge] = term.berechnenVariablenNaNErlaubt(gD, j)))
          länge++;
      if (länge < 1)
        return;

      Arrays.sort(daten, 0, länge);
      // A horizontal line at height 0 runs from the left edge of the drawing area up to the
      // smallest value, but only if that value lies to the right of the edge.
      if (gD.bLinks < daten[0]) // Linke Seite wieder schließen.
        gD.linie(gD.bLinks, 0, daten[0], 0);

      // With 4 values, the vertical steps run 0 to 0.25, 0.25 to 0.5, and so on up to 1, with one
      // step at each data value; equal values give stacked steps at the same x.
      for (int j = 0; j < länge; j++) // Vertikale Striche
        gD.linie(daten[j], (double) j / länge, daten[j], (j + 1.0) / länge);

      for (int j = 0; j < länge - 1; j++) // Horizontale Striche
        gD.linie(daten[j], (j + 1.0) / länge, daten[j + 1], (j + 1.0) / länge);

      if (daten[länge - 1] < gD.bRechts)
        gD.linie(daten[länge - 1], 1, gD.bRechts, 1); // Rechte Seite wieder schließen.
    }
  }

  /**
   * Counts the finite values into bins of equal width dx on a grid through x0 and draws all bins
   * as one polygon. The flag gedreht swaps the axes and rückwärts mirrors the bars to negative
   * heights.
   */
  private static class Histogramm extends Befehl {
    boolean gedreht, rückwärts, eins, prozent;
    Term term, termX0, termDx;

    public void ausführen(GrafikDaten gD) {
      term.berechnenAllesNaNErlaubt(gD);
      int länge0 = term.datensatzlänge();
      if (länge0 < 1)
        return;
      double[] daten = new double[länge0];
      int länge = 0;
      double minimum = Double.NaN;
      double maximum = Double.NaN;
      for (int j = 1; j <= länge0; j++)
        if (Double.isFinite(daten[länge] = term.berechnenVariablenNaNErlaubt(gD, j))) {
          if (isNaN(minimum) || daten[länge] < minimum)
            minimum = daten[länge];
          if (isNaN(maximum) || daten[länge] > maximum)
            maximum = daten[länge];
          länge++;
        }
      // Values at or beyond the int range are rejected, so the bin count and bin indices below
      // stay within int.
      if (länge < 1 || minimum <= Integer.MIN_VALUE || maximum >= Integer.MAX_VALUE)
        return;

      double x0 = termX0 != null ? termX0.berechnenAlles(gD) : 0.;
      // Without a width term the width is the range divided by √länge. If all values are equal
      // this gives 0, and the check below then draws nothing.
      double dx = termDx != null ? termDx.berechnenAlles(gD) : (maximum - minimum) / sqrt(länge);

      if (dx <= 0)
        return;
      // eins scales heights so that the bar areas add up to 1 (count/(dx·länge)), prozent gives
      // the share of values in percent, and otherwise the heights are raw counts.
      double F = eins ? 1. / dx / länge : prozent ? 100. / länge : 1.;

      // Moves x0 by whole multiples of dx to the largest grid point not above the minimum: x0 0,
      // dx 2 and minimum 5 give ceil(−2.5) = −2, so x0 becomes 4.
      x0 -= ceil((x0 - minimum) / dx) * dx;
      // Continuing the example with maximum 9: floor(5/2)+1 = 3 bins, [4,6), [6,8) and [8,10), so
      // every value maps to an index from 0 to N−1.
      int N = (int) floor((maximum - x0) / dx) + 1;
      int[] anzahl = new int[N];
      {
        int n = 0;
        while (n < N)
          anzahl[n++] = 0;
      }
      for (int j = 0; j < länge; j++)
        anzahl[(int) ((daten[j] - x0) / dx)]++;
      Polygon p = new Polygon();
      if (!gedreht) {
        // Each bin adds four vertices, baseline, top, top and baseline, while x0 advances by dx.
        // Neighbouring bins therefore join at the baseline and form a single outline.
        for (int i = 0; i < N; i++) {
          double y = F * anzahl[i];
          p.addPoint((int) round(gD.pixelx(x0)), (int) round(gD.pixely(0)));
          p.addPoint((int) round(gD.pixelx(x0)), (int) round(gD.pixely(rückwärts ? -y : y)));
          x0 += dx;
          p.addPoint((int) round(gD.pixelx(x0)), (int) round(gD.pixely(rückwärts ? -y : y)));
          p.addPoint((int) round(gD.pixelx(x0)), (int) round(gD.pixely(0)));
        }
      }
      else {
        for (int i = 0; i < N; i++) {
          double y = F * anzahl[i];
          p.addPoint((int) round(gD.pixelx(0)), (int) round(gD.pixely(x0)));
          p.addPoint((int) round(gD.pixelx(rückwärts ? -y : y)), (int) round(gD.pixely(x0)));
          x0 += dx;
          p.addPoint((int) round(gD.pixelx(rückwärts ? -y : y)), (int) round(gD.pixely(x0)));
          p.addPoint((int) round(gD.pixelx(0)), (int) round(gD.pixely(x0)));
        }
      }
      // The polygon is filled after gD.paint() and its outline is drawn after gD.farbe(), in that
      // order.
      gD.paint();
      gD.g.fill(p);
      gD.farbe();
      gD.g.draw(p);
    }
  }

  /**
   * Draws one bar per finite value, centred at x0, x0+1, … Non-finite values are skipped without
   * leaving a gap: for the values 2, NaN, 3 the bars stand at 1 and 2.
   */
  private static class Balkendiagramm extends Befehl {
    boolean gedreht, rückwärts, eins, prozent;
    Term term, termX0, termDx;

    public void ausführen(GrafikDaten gD) {
      term.berechnenAllesNaNErlaubt(gD);
      int länge = term.datensatzlänge();
      if (länge < 1)
        return;

      double summe = 0, y;
      for (int j = 1; j <= länge; j++)
        if (Double.isFinite(y = term.berechnenVariablenNaNErlaubt(gD, j)))
          summe += y;
      // Normalising divides by the sum, so a zero sum draws nothing when eins or prozent is set.
      if ((eins || prozent) && summe == 0.)
        return;

      // x0 defaults to 1 and the full bar width to 1. dx2 is half the width, so each bar spans
      // x0−dx2 to x0+dx2.
      double x0 = termX0 != null ? termX0.berechnenAlles(gD) : 1, dx2 = (termDx != null ? termDx.berechnenAlles(gD) : 1) / 2;
      if (dx2 <= 0)
        return;
      // With the values 2 and 3 and eins set, F is 1/5 and the bar heights become 0.4 and 0.6;
      // prozent gives 40 and 60.
      double F = eins ? 1 / summe : prozent ? 100. / summe : 1.;

      Polygon p = new Polygon();
      if (!gedreht) {
        for (int j = 1; j <= term.datensatzlänge(); j++)
          if (Double.isFinite(y = term.berechnenVariablenNaNErlaubt(gD, j))) {
            y *= F;
            p.addPoint((int) round(gD.pixelx(x0 - dx2)), (int) round(gD.pixely(0)));
            p.addPoint((int) round(gD.pixelx(x0 - dx2)), (int) round(gD.pixely(rückwärts ? -y : y)));
            p.addPoint((int) round(gD.pixelx(x0 + dx2)), (int) round(gD.pixely(rückwärts ? -y : y)));
            p.addPoint((int) round(gD.pixelx(x0 + dx2)), (int) round(gD.pixely(0)));
            x0 += 1;
          }
      }
      else
        for (int j = 1; j <= term.datensatzlänge(); j++)
          if (Double.isFinite(y = term.berechnenVariablenNaNErlaubt(gD, j))) {
            y *= F;
            p.addPoint((int) round(gD.pixelx(0)), (int) round(gD.pixely(x0 - dx2)));
            p.addPoint((int) round(gD.pixelx(rückwärts ? -y : y)), (int) round(gD.pixely(x0 - dx2)));
            p.addPoint((int) round(gD.pixelx(rückwärts ? -y : y)), (int) round(gD.pixely(x0 + dx2)));
            p.addPoint((int) round(gD.pixelx(0)), (int) round(gD.pixely(x0 + dx2)));
            x0 += 1;
          }
      gD.paint();
      gD.g.fill(p);
      gD.farbe();
      gD.g.draw(p);
    }
  }

  /**
   * Draws a box plot at position x0 across the data axis, with the box reaching dx to each side;
   * gedreht swaps the roles of x and y.
   */
  private static class Boxplot extends Befehl {
    boolean gedreht, rückwärts, eins, prozent;
    Term term, termX0, termDx;

    public void ausführen(GrafikDaten gD) {
      term.berechnenAllesNaNErlaubt(gD);
      int länge0 = term.datensatzlänge();
      if (länge0 < 1)
        return;
      double[] daten = new double[länge0];
      int länge = 0;
      for (int j = 1; j <= länge0; j++)
        if (Double.isFinite(daten[länge] = term.berechnenVariablenNaNErlaubt(gD, j)))
          länge++;
      if (länge < 1)
        return;

      Arrays.sort(daten, 0, länge);
      double x0 = termX0.berechnenAlles(gD);
      // Without a width term, the half width is 15 times the size of one pixel in the axis across
      // the box.
      double dx = termDx != null ? termDx.berechnenAlles(gD) : 15 * (!gedreht ? gD.punktBreite() : gD.punktHöhe());
      if (dx <= 0)
        return;

      double q1 = Quantil.quantil(0.25, daten, länge), q2 = Quantil.quantil(0.50, daten, länge), q3 = Quantil.quantil(0.75, daten, länge);
      double R = q3 - q1;
      int u = 0;
      // Values below q1−1.5·R are drawn as single points. The loop stops at the latest at the
      // element at or above q1, because an interpolated quartile never exceeds every data value;
      // the upper loop ends in the same way.
      while (daten[u] < q1 - 1.5 * R)
        if (!gedreht)
          gD.punkt(x0, daten[u++], true);
        else
          gD.punkt(daten[u++], x0, true);
      int o = länge - 1;
      while (daten[o] > q3 + 1.5 * R)
        if (!gedreht)
          gD.punkt(x0, daten[o--], true);
        else
          gD.punkt(daten[o--], x0, true);
      // The whisker ends are the most extreme values that are not outliers. min and max guard the
      // case where such a value lies inside the box, and the whisker then collapses to the
      // quartile.
      double q0 = Math.min(daten[u], q1), q4 = Math.max(daten[o], q3);
      // The nine lines are the two whisker caps, three lines for the quartiles and the median, the
      // two box sides, and the two whiskers.
      if (!gedreht) {
        gD.linie(x0 - dx, q0, x0 + dx, q0);
        gD.linie(x0 - dx, q1, x0 + dx, q1);
        gD.linie(x0 - dx, q2, x0 + dx, q2);
        gD.linie(x0 - dx, q3, x0 + dx, q3);
        gD.linie(x0 - dx, q4, x0 + dx, q4);
        gD.linie(x0 - dx, q1, x0 - dx, q3);
        gD.linie(x0 + dx, q1, x0 + dx, q3);
        gD.linie(x0, q0, x0, q1);
        gD.linie(x0, q3, x0, q4);
      }
      else {
        gD.linie(q0, x0 - dx, q0, x0 + dx);
        gD.linie(q1, x0 - dx, q1, x0 + dx);
        gD.linie(q2, x0 - dx, q2, x0 + dx);
        gD.linie(q3, x0 - dx, q3, x0 + dx);
        gD.linie(q4, x0 - dx, q4, x0 + dx);
        gD.linie(q1, x0 - dx, q3, x0 - dx);
        gD.linie(q1, x0 + dx, q3, x0 + dx);
        gD.linie(q0, x0, q1, x0);
        gD.linie(q3, x0, q4, x0);
      }
    }
  }

  /**
   * Returns false if none of the five keywords matches, and true after adding the command. It
   * throws SyntaxFehler on any malformed rest of the line.
   */
  public static boolean get(QuelltextUndObjekte qo, ArrayList<Befehl> befehle1) throws SyntaxFehler {
    if (qo.get0IF("Histogramm", SyntaxHighlighting.Befehl)) {
      Histogramm b2 = new Histogramm();
      b2.gedreht = qo.get0F("*", SyntaxHighlighting.Zusatz);
      b2.rückwärts = qo.get0F("~", SyntaxHighlighting.Zusatz);
      // "*" may come before or after "~", and either position sets gedreht.
      if (!b2.gedreht)
        b2.gedreht = qo.get0F("*", SyntaxHighlighting.Zusatz);

      b2.term = qo.getKonstante();
      if (b2.term == null || b2.term.erg.typ != Ergebnis.DATENSATZZAHL || b2.term.erg.zeilen != 1)
        throw new SyntaxFehler();
      // A single number term is taken as the bin width, and two terms are taken as x0 and then the
      // width.
      if ((b2.termX0 = qo.getKonstante1()) != null) {
        if ((b2.termDx = qo.getKonstante1()) == null) {
          b2.termDx = b2.termX0;
          b2.termX0 = null;
        }
      }
      else
        b2.termDx = null;

      qo.get(";");
      // "1" and "%" exclude each other, and "%" is only looked for if "1" is absent.
      if (!(b2.eins = qo.getF("1", SyntaxHighlighting.Zusatz)))
        b2.prozent = qo.getF("%", SyntaxHighlighting.Zusatz);

      if (!qo.zeilenende())
        throw new SyntaxFehler();
      befehle1.add(b2);
      return true;
    }
    else if (qo.get0IF("Balkendiagramm", SyntaxHighlighting.Befehl)) {
      Balkendiagramm b2 = new Balkendiagramm();
      b2.gedreht = qo.get0F("*", SyntaxHighlighting.Zusatz);
      b2.rückwärts = qo.get0F("~", SyntaxHighlighting.Zusatz);
      if (!b2.gedreht)
        b2.gedreht = qo.get0F("*", SyntaxHighlighting.Zusatz);

      b2.term = qo.getKonstante();
      if (b2.term == null || b2.term.erg.typ != Ergebnis.DATENSATZZAHL || b2.term.erg.zeilen != 1)
        throw new SyntaxFehler();
      if ((b2.termX0 = qo.getKonstante1()) != null) {
        if ((b2.termDx = qo.getKonstante1()) == null) {
          b2.termDx = b2.termX0;
          b2.termX0 = null;
        }
      }
      else
        b2.termDx = null;

      qo.get(";");
      if (!(b2.eins = qo.getF("1", SyntaxHighlighting.Zusatz)))
        b2.prozent = qo.getF("%", SyntaxHighlighting.Zusatz);

      if (!qo.zeilenende())
        throw new SyntaxFehler();
      befehle1.add(b2);
      return true;
    }
    else if (qo.get0IF("Boxplot", SyntaxHighlighting.Befehl)) {
      Boxplot b2 = new Boxplot();
      b2.gedreht = qo.get0F("*", SyntaxHighlighting.Zusatz);

      b2.term = qo.getKonstante();
      if (b2.term == null || b2.term.erg.typ != Ergebnis.DATENSATZZAHL || b2.term.erg.zeilen != 1
          || (b2.termX0 = qo.getKonstante1()) == null)
        throw new SyntaxFehler();

      b2.termDx = null;
      // The width is optional, but if ";" is present a number term must follow it, and the line
      // must end after that.
      if (qo.get(";") && (b2.termDx = qo.getKonstante1()) == null || !qo.zeilenende())
        throw new SyntaxFehler();
      befehle1.add(b2);
      return true;
    }
    else if (qo.get0IF("Quantile", SyntaxHighlighting.Befehl)) {
      Quantil b2 = new Quantil();
      b2.linie = qo.get0F("*", SyntaxHighlighting.Zusatz);
      // No "*" draws points only, one "*" draws only the line, and "**" draws both.
      b2.punkt = !b2.linie || qo.get0F("*", SyntaxHighlighting.Zusatz);

      b2.term = qo.getKonstante();
      if (b2.term == null || b2.term.erg.typ != Ergebnis.DATENSATZZAHL || b2.term.erg.zeilen != 1 || !qo.zeilenende())
        throw new SyntaxFehler();
      befehle1.add(b2);
      return true;
    }
    else if (qo.get0IF("Verteilung", SyntaxHighlighting.Befehl)) {
      Verteilung b2 = new Verteilung();

      b2.term = qo.getKonstante();
      if (b2.term == null || b2.term.erg.typ != Ergebnis.DATENSATZZAHL || b2.term.erg.zeilen != 1 || !qo.zeilenende())
        throw new SyntaxFehler();
      befehle1.add(b2);
      return true;
    }
    return false;
  }
}
