/*
 * Fills the region between f1 and f2, or between f1 and the x-axis when f2 is null. ausführen
 * evaluates the bound terms, optionally moves each bound to the result of
 * Nullstelle.sucheNullstelle, and passes the numbers to the static zeichnen, which builds and
 * paints one polygon.
 */
package befehle;

import compiler.Term;

import grafik.GrafikDaten;

import java.awt.Polygon;

import operatoren.mathoperatoren.Nullstelle;

/**
 * Färbt die Fläche zwischen f1(x) und f2(x) bzw. zwischen f1(x) und der x-Achse.
 */
public class FlächeFunktion extends Befehl {
  
  private final Term tX1, tX2, f1, f2;
  private final boolean rand, sucheNullstelle1, sucheNullstelle2;


  public FlächeFunktion(boolean sucheNullstelle1, boolean sucheNullstelle2, Term x1, Term x2, Term f1, Term f2, boolean rand) {
    this.sucheNullstelle1 = sucheNullstelle1;
    this.sucheNullstelle2 = sucheNullstelle2;
    this.rand = rand;
    this.tX1 = x1;
    this.tX2 = x2;
    this.f1 = f1;
    this.f2 = f2;
  }

  public static void zeichnen(GrafikDaten gD, double x1, double x2, Term f1, Term f2, boolean rand) {
    Polygon p = new Polygon();
    // The bounds may come in either order and are clipped to the visible x range; if nothing
    // remains, the polygon stays empty.
    double links = Math.max(gD.bLinks, Math.min(x1, x2));
    double rechts = Math.min(gD.bRechts, Math.max(x1, x2));
    if (links < rechts) {
      double dx = gD.pixelBreite();
      double x = links;
      int px0 = (int) Math.round(gD.pixelx(x));
      int px = px0;
      while (x <= rechts) {
        double y = Math.max(Math.min(f1.berechnenVariablenNaNErlaubt(gD, x), gD.bOben), gD.bUnten);
        if (!Double.isNaN(y) && !Double.isInfinite(y))
          p.addPoint(px, (int) Math.round(gD.pixely(y)));
        x += dx;
        px++;
      }
      // The loop leaves px one column past the last sample; stepping back closes the region along
      // y = 0 from the last column to the first.
      if (f2 == null) {
        px--;
        p.addPoint(px, (int) Math.round(gD.pixely(0)));
        p.addPoint(px0, (int) Math.round(gD.pixely(0)));
      }
      else while (--px >= px0) {
        x -= dx;
        double y = Math.max(Math.min(f2.berechnenVariablenNaNErlaubt(gD, x), gD.bOben), gD.bUnten);
        if (!Double.isNaN(y) && !Double.isInfinite(y))
          p.addPoint(px, (int) Math.round(gD.pixely(y)));
      }
    }
    gD.paint();
    if (gD.schraffur != Farbe.MASSIV)
      gD.keineVektorgrafik = true;
    gD.g.fill(p);
    gD.farbe();
    if (rand)
      gD.g.draw(p);
  }  

  
  /**
   * führt den Befehl aus: färbt die Fläche zwischen den Grenzen
   */
  public void ausführen(GrafikDaten gD) {
    f1.berechnenObjekte(gD);
    if (f2 != null)
      f2.berechnenObjekte(gD);
    double x1 = tX1.berechnenAlles(gD);
    if (sucheNullstelle1)
      x1 = Nullstelle.sucheNullstelle(gD, f1, f2, x1);
    double x2 = tX2.berechnenAlles(gD);
    if (sucheNullstelle2)
      x2 = Nullstelle.sucheNullstelle(gD, f1, f2, x2);
    zeichnen(gD, x1, x2, f1, f2, rand);
  }
}
