/*
 * Turns a "Fläche" or "färbe" line into drawing commands. get either hands a real scalar function
 * with two bounds to FlächeFunktion, or splits the line at ";" into Fläche objects, each holding
 * an ordered list of terms. At run time ausführen evaluates the terms in list order and appends
 * their points, in pixel coordinates, to one AWT Polygon. It then fills that polygon and, if rand
 * is set, outlines it. A null entry reverses the point order of the next term only, and terms
 * whose result matches none of the handled shapes add no points.
 */
package befehle;

import compiler.Ergebnis;
import compiler.QuelltextUndObjekte;
import compiler.Term;

import editor.SyntaxHighlighting;

import grafik.GrafikDaten;

import java.awt.Polygon;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * zeichnet eine geschlossene (d.h. nicht zwingend kreuzungsfreie) Linie; ihre Fläche kann mit "färbe" gefärbt werden.
 */
public class Fläche extends Befehl {
  
  /**
   * Growable pair of coordinate arrays: ecke appends a corner and enlarges both arrays by 100
   * slots when full, and ende trims both to exactly n entries; a later ecke still works because
   * the full arrays trigger growth again.
   */
  private static class FlächePolygon {
    private double[] xx = new double[100], yy = new double[100];
    private int n = 0;
    private final boolean rand;
    FlächePolygon(boolean rand) {
      this.rand = rand;
    }
    void ecke(double x, double y) {
      if (n >= xx.length) {
        xx = Arrays.copyOf(xx, xx.length + 100);
        yy = Arrays.copyOf(yy, yy.length + 100);
      }
      xx[n] = x;
      yy[n] = y;
      n++;
    }
    void ende() {
      xx = Arrays.copyOf(xx, n);
      yy = Arrays.copyOf(yy, n);
    }
  }


  /**
   * In terme stehen die Terme, deren Punkte das Polygon bilden; null kehrt die Richtung des folgenden Terms um.
   */
  private final ArrayList<Term> terme;
  /**
   * When true the outline is drawn over the fill; get sets it false when "*" directly follows the
   * command word.
   */
  private final boolean rand;

  private Fläche(boolean rand) {
    this.rand = rand;
    terme = new ArrayList<>();
  }


  public void ausführen(GrafikDaten gD) {
    boolean rückwärts = false;
    Polygon p = new Polygon();
    for (Term t: terme) {
      if (t == null) {
        rückwärts = true;
        continue;
      }
      t.berechnenObjekte(gD);
      // Circle: berechnenVariablen returns the centre x, values 1 and 3 form the radius vector and
      // value 2 is the centre y; the whole circle is sampled and the reversal flag has no effect
      // here.
      if (t.erg.objekt == Ergebnis.KREIS) {
        double x0 = t.berechnenVariablen(gD);
        double rx = t.wert(1), y0 = t.wert(2), ry = t.wert(3);
        double r = Math.sqrt(rx * rx + ry * ry);
        // Angle step of about three pixels of arc: a radius of 100 pixels gives deltaphi = 3/101 ≈
        // 0.0297 rad, so about 212 points.
        double deltaphi = 3 / (gD.pixelx(r) - gD.pixelx(0) + 1);  // ohne +1: kann bei r=0 den deltaphi=Infinity liefern
        for (double phi = 0; phi <= 2 * Math.PI; phi += deltaphi)
          p.addPoint((int) Math.round(gD.pixelx(x0 + r * Math.cos(phi))), (int) Math.round(gD.pixely(y0 + r * Math.sin(phi))));
      }
      else if (t.erg.objekt == Ergebnis.BOGEN) {
        // Arc: values 0 and 3 are the centre, (1,4) is the vector to the start point and (2,5) the
        // vector to the end point; the radius is taken from the start vector only.
        double x0 = t.berechnenVariablen(gD);
        double rx = t.wert(1), y0 = t.wert(3), ry = t.wert(4);
        double r = Math.sqrt(rx * rx + ry * ry);
        double deltaphi = 3 / (gD.pixelx(r) - gD.pixelx(0) + 1);  // ohne +1: kann bei r=0 den deltaphi=Infinity liefern
        double alpha1 = Math.atan2(ry, rx), alpha2 = Math.atan2(t.wert(5), t.wert(2));
        // Keeps the sweep counter-clockwise from start to end: start π/2 and end 0 become end 2π,
        // a sweep of 3π/2; equal angles give a full circle.
        if (alpha2 <= alpha1 + 1e-06)
          alpha2 += 2 * Math.PI;  // Endwinkel um 360 Grad weiter
        if (rückwärts) {  // vertausche alpha1 und alpha2, da rückwärts
          for (double phi = alpha2; phi >= alpha1; phi -= deltaphi)
            p.addPoint((int) Math.round(gD.pixelx(x0 + r * Math.cos(phi))), (int) Math.round(gD.pixely(y0 + r * Math.sin(phi))));
        }
        else {
          for (double phi = alpha1; phi <= alpha2; phi += deltaphi)
            p.addPoint((int) Math.round(gD.pixelx(x0 + r * Math.cos(phi))), (int) Math.round(gD.pixely(y0 + r * Math.sin(phi))));
        }
      }
      else if (t.erg.typ == Ergebnis.DATENSATZZAHL && t.erg.zeilen == 2) {  // Datensatz von Koordinaten
        // Rows run from 1 to länge; berechnenVariablenNaNErlaubt(gD, j, 0) yields the x of row j
        // and wertNaNErlaubt(1) its y, and rows with a NaN coordinate are left out.
        int länge = t.datensatzlänge();
        if (rückwärts) {
          for (int j = länge; j >= 1; j--) {
            double x = t.berechnenVariablenNaNErlaubt(gD, j, 0), y = t.wertNaNErlaubt(1);
            if (!Double.isNaN(x) && !Double.isNaN(y))
              p.addPoint((int) Math.round(gD.pixelx(x)), (int) Math.round(gD.pixely(y)));
          }
        }
        else {
          for (int j = 1; j <= länge; j++) {
            double x = t.berechnenVariablenNaNErlaubt(gD, j, 0), y = t.wertNaNErlaubt(1);
            if (!Double.isNaN(x) && !Double.isNaN(y))
              p.addPoint((int) Math.round(gD.pixelx(x)), (int) Math.round(gD.pixely(y)));
          }
        }
      }
      else if (t.erg.typ == Ergebnis.ZAHL && t.erg.spalten == 1 && t.erg.zeilen == 3) {
        // A 3×1 column is one point in space; gD.projektion writes its screen position into gD.px
        // and gD.py, which are read right after.
        double x = t.berechnenVariablen(gD), y = t.wert(1), z = t.wert(2);
        gD.projektion(x, y, z);
        p.addPoint((int) Math.round(gD.pixelx(gD.px)), (int) Math.round(gD.pixely(gD.py)));
      }
      else if (t.erg.typ == Ergebnis.ZAHL && t.erg.spalten == 1 && t.erg.zeilen == 2) {
        // A 2×1 column is one plane point; because it is tested before the general two-row case it
        // skips berechnenAlles.
        int x = (int) Math.round(gD.pixelx(t.berechnenVariablen(gD))), y = (int) Math.round(gD.pixely(t.wert(1)));
        p.addPoint(x, y);
      }
      else if (t.erg.typ == Ergebnis.ZAHL && t.erg.zeilen == 2) {
        // General 2×n matrix, one point per column: values are stored row after row, so column k
        // has x at index k and y at spalten+k; for a 2×3 matrix, column 1 uses indices 1 and 4.
        t.berechnenAlles(gD);
        if (rückwärts) {
          for (int k = t.erg.spalten - 1; k >= 0; k--) {
            double x = t.wertNaNErlaubt(k), y = t.wertNaNErlaubt(t.erg.spalten + k);
            if (!Double.isNaN(x) && !Double.isNaN(y))
              p.addPoint((int) Math.round(gD.pixelx(x)), (int) Math.round(gD.pixely(y)));
          }
        }
        else {
          for (int k = 0; k < t.erg.spalten; k++) {
            double x = t.wertNaNErlaubt(k), y = t.wertNaNErlaubt(t.erg.spalten + k);
            if (!Double.isNaN(x) && !Double.isNaN(y))
              p.addPoint((int) Math.round(gD.pixelx(x)), (int) Math.round(gD.pixely(y)));
          }
        }
      }
      else if (t.erg.typ == Ergebnis.ZAHL && t.erg.zeilen == 3) {
        // Same layout with three rows; z sits at 2·spalten+k, and only columns with no NaN
        // coordinate are projected and added.
        t.berechnenAlles(gD);
        if (rückwärts) {
          for (int k = t.erg.spalten - 1; k >= 0; k--) {
            double x = t.wertNaNErlaubt(k), y = t.wertNaNErlaubt(t.erg.spalten + k), z = t.wertNaNErlaubt(2 * t.erg.spalten + k);
            if (!Double.isNaN(x) && !Double.isNaN(y) && !Double.isNaN(z)) {
              gD.projektion(x, y, z);
              p.addPoint((int) Math.round(gD.pixelx(gD.px)), (int) Math.round(gD.pixely(gD.py)));
            }
          }
        }
        else {
          for (int k = 0; k < t.erg.spalten; k++) {
            double x = t.wertNaNErlaubt(k), y = t.wertNaNErlaubt(t.erg.spalten + k), z = t.wertNaNErlaubt(2 * t.erg.spalten + k);
            if (!Double.isNaN(x) && !Double.isNaN(y) && !Double.isNaN(z)) {
              gD.projektion(x, y, z);
              p.addPoint((int) Math.round(gD.pixelx(gD.px)), (int) Math.round(gD.pixely(gD.py)));
            }
          }
        }
      }
      else if (t.erg.typ == Ergebnis.ZAHL && t.erg.anzahlVariablen == 1) {
          // y(x) wird berechnet gegen x
        double links = Math.max(gD.bLinks, gD.von), rechts = Math.min(gD.bRechts, gD.bis);
        // Samples y(x) one pixel column at a time over the overlap of the visible range and
        // gD.von..gD.bis; px is counted in step with x instead of being recomputed from it, and
        // with no overlap nothing is added.
        if (links < rechts) {
          double dx = gD.pixelBreite();
          if (rückwärts) {
            double x = rechts;
            int px = (int) Math.round(gD.pixelx(x));
            while (x >= links) {
              // Clamping to [bUnten, bOben] turns infinite values into the border value, so in
              // practice only NaN is skipped.
              double y = Math.max(Math.min(t.berechnenVariablenNaNErlaubt(gD, x), gD.bOben), gD.bUnten);
              if (!Double.isInfinite(y) && !Double.isNaN(y))
                p.addPoint(px, (int) Math.round(gD.pixely(y)));
              x -= dx;
              px--;
            }
          }
          else {
            double x = links;
            int px = (int) Math.round(gD.pixelx(x));
            while (x <= rechts) {
              double y = Math.max(Math.min(t.berechnenVariablenNaNErlaubt(gD, x), gD.bOben), gD.bUnten);
              if (!Double.isInfinite(y) && !Double.isNaN(y))
                p.addPoint(px, (int) Math.round(gD.pixely(y)));
              x += dx;
              px++;
            }
          }
        }
      }
      // Cleared after every non-null term, so a reversal applies to exactly one term.
      rückwärts = false;
    }
    // The fill uses the state set by gD.paint(), and a pattern other than Farbe.MASSIV sets
    // gD.keineVektorgrafik; gD.farbe() is called before the optional outline.
    gD.paint();
    if (gD.schraffur != Farbe.MASSIV)
      gD.keineVektorgrafik = true;
    gD.g.fill(p);
    gD.farbe();
    if (rand)
      gD.g.draw(p);
  }

  
  /**
   * Returns false if neither command word starts the line; otherwise it consumes the whole line or
   * throws SyntaxFehler.
   */
  public static boolean get(QuelltextUndObjekte qo, ArrayList<Befehl> befehle) throws SyntaxFehler {
    if (!qo.get0IF("Fläche", SyntaxHighlighting.Befehl) && !qo.get0IF("färbe", SyntaxHighlighting.Befehl))
      return false;
    boolean rand = !qo.get0F("*", SyntaxHighlighting.Zusatz);
    // Remembered so the polygon parser can restart here if the function-area form does not match.
    int startIndex = qo.getIndex();
    // Funktion der Form "x -> ..." oder Konstante
    int index = qo.getIndex();
    int v0 = qo.getF(SyntaxHighlighting.Variable);
    Term f1;
    boolean mitKlammer = false;
    // A variable followed by "->" starts a lambda in that one variable; otherwise the parser
    // rewinds to index and reads a constant term.
    if (v0 >= 0 && qo.get("->")) {
      ArrayList<Integer> vars = new ArrayList<>();
      vars.add(v0);
      f1 = qo.getFunktion(vars, Term.EINZELGLEICH);
    }
    else {
      qo.setIndex(index);
      f1 = qo.getKonstante(Term.FUNKTIONERLAUBT | Term.EINZELGLEICH);
      // An opening "(" is tried only when no constant term could be read; mitKlammer then demands
      // a matching ")" before the line end.
      if (f1 == null && qo.get("(")) {
        mitKlammer = true;
        f1 = qo.getKonstante(Term.FUNKTIONERLAUBT | Term.EINZELGLEICH);
      }
    }
    // The function-area form needs f1 to be a real 1×1 value; an f2 that is not scalar is a syntax
    // error, not a fallback to polygons.
    if (f1 != null && (f1.erg.typ & Ergebnis.ZAHL) != 0 && f1.erg.zeilen == 1 && f1.erg.spalten == 1) {
      // f1 ist reellwertig; dann darf folgen: [.. f2] ; [null] x1 .. [null] x2
      Term f2;
      if (qo.get("..")) {
        // Funktion der Form "x -> ..." oder Konstante
        index = qo.getIndex();
        v0 = qo.getF(SyntaxHighlighting.Variable);
        if (v0 >= 0 && qo.get("->")) {
          ArrayList<Integer> vars = new ArrayList<>();
          vars.add(v0);
          f2 = qo.getFunktion(vars, Term.EINZELGLEICH);
        }
        else {
          qo.setIndex(index);
          f2 = qo.getKonstante(Term.FUNKTIONERLAUBT | Term.EINZELGLEICH);
        }
        if (f2 == null || (f2.erg.typ & Ergebnis.ZAHL) == 0 || f2.erg.zeilen != 1 || f2.erg.spalten != 1)
          throw new SyntaxFehler();
      }
      else
        f2 = null;
      // jetzt muss "; [null] x1 .. [null] x2" folgen
      if (qo.get(";")) {
        // "null" or "nullstelle" before a bound asks for a root search starting at that bound at
        // run time.
        boolean sucheNullstelle1 = qo.getF("null", SyntaxHighlighting.Zusatz) || qo.getF("nullstelle", SyntaxHighlighting.Zusatz);
        Term x1 = qo.getKonstante1();
        if (x1 != null && qo.get("..")) {
          boolean sucheNullstelle2 = qo.getF("null", SyntaxHighlighting.Zusatz) || qo.getF("nullstelle", SyntaxHighlighting.Zusatz);
          Term x2 = qo.getKonstante1();
          // Any mismatch from here on falls through to the polygon parser below.
          if (x2 != null && (!mitKlammer || qo.get(")")) && qo.zeilenende()) {
            befehle.add(new FlächeFunktion(sucheNullstelle1, sucheNullstelle2, x1, x2, f1, f2, rand));
            return true;
          }
        }
      }
    }
    // alles normale "Fläche" / "färbe"
    qo.setIndex(startIndex);
    // mehrere Polygone im selben Befehl sind erlaubt, getrennt durch ";"
    // "~" kehrt die Durchlaufrichtung eines Terms um
    while (!qo.zeilenende()) {
      // Each ";"-separated part becomes its own Fläche with the same border flag; an empty part
      // gives a Fläche without terms.
      Fläche befehl = new Fläche(rand);
      while (!qo.zeilenende() && !qo.get(";")) {
        // Funktion der Form "x -> ..." oder Konstante
        index = qo.getIndex();
        v0 = qo.getF(SyntaxHighlighting.Variable);
        Term t;
        if (v0 >= 0 && qo.get("->")) {
          ArrayList<Integer> vars = new ArrayList<>();
          vars.add(v0);
          t = qo.getFunktion(vars, Term.EINZELGLEICH);
        }
        else {
          qo.setIndex(index);
          // Unlike in the function-area form, unknown variables are allowed here.
          t = qo.getKonstante(Term.FUNKTIONERLAUBT | Term.UNBEKANNTEVARIABLEERLAUBT | Term.EINZELGLEICH);
        }
        // Non-numeric terms are rejected, and a term with free variables must be scalar so that
        // ausführen can sample it as y(x).
        if (t == null || (t.erg.typ & Ergebnis.ZAHL) == 0 || t.erg.anzahlVariablen != 0 && (t.erg.zeilen != 1 || t.erg.spalten != 1))
          throw new SyntaxFehler();
        // "~" follows the term it reverses, so the null marker is inserted before that term, where
        // ausführen meets it first.
        if (qo.get0F("~", SyntaxHighlighting.Zusatz))
          befehl.terme.add(null);
        befehl.terme.add(t);
      }
      befehle.add(befehl);
    }
    return true;
  }
}
