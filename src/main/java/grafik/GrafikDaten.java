/*
 * Holds the drawing state of one graphics output and offers the primitives that draw text,
 * numbers, lines, arrows, circles, arcs and geometric objects onto it. This state is a Graphics2D
 * target, the mapping from coordinates to pixels, fonts, colours and number formatting. A caller
 * must assign g and gBreite/gHöhe before init(), which resets all per-redraw settings.
 * teilbereichErzeugen, teilbereichObenVerkleinern and teilbereichKopieren narrow drawing to a
 * partial area and restore the full one. koordinatensystem() derives kSx, kSy, kX0, kY0 from the
 * range bLinks..bRechts, bUnten..bOben, pixelx/pixely apply them, and projektion() first maps 3D
 * points to 2D in px, py. Movable points, sliders, choice buttons and animations live in lists
 * that init() keeps, so values the user changed are written back into the Terms on the next
 * redraw.
 */
package grafik;

import befehle.DokumentOderAufgabe;
import befehle.Farbe;
import befehle.Text;

import compiler.Ergebnis;
import compiler.QuelltextUndObjekte;
import compiler.Term;

import java.awt.BasicStroke;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.font.LineMetrics;
import java.awt.font.TextAttribute;
import java.awt.geom.Arc2D;
import java.awt.image.BufferedImage;
import java.math.BigInteger;
import java.net.URI;
import java.net.URL;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Random;

import main.Main;

public final class GrafikDaten extends PushPopGrafikDaten {
  /**
   * Shared by all instances and used here only as a source of FontMetrics in erzeugeFont.
   */
  private static final Canvas canvas = new Canvas();
  public double texttab;
  public boolean schwarzWeiß;
  public boolean zufallBerechnen;
  public boolean keineVektorgrafik;
  public boolean zefu;
  public Random random;
  /**
   * Seed for random: reset() draws a new one, while each init() rebuilds random from the same
   * seed, so redraws repeat the same random numbers until the next reset().
   */
  public long randomStartwert;
  public double breiteCm, höheCm; // Gesamtfenster, nicht nur des Zeichenbereichs
  public double randXCm, randYCm; // der Rand des Zeichenbereichs vom Gesamtfenster
  public ArrayList<String> reaktionszeiten;
  public int breite, höhe;  // Gesamtfenster, nicht nur des Zeichenbereichs
  public boolean breiteMin, höheMin;
  public Color hintergrund;
  public String grafikSpeichernName;
  public double grafikSpeichernFaktor;
  /**
   * Size in pixels of the current drawing area; koordinatensystem maps the coordinate range onto
   * it and teilbereichObenVerkleinern shrinks gHöhe.
   */
  public int gBreite, gHöhe;
  /**
   * Full-area size saved by init() and written back into gBreite/gHöhe by teilbereichKopieren.
   */
  public int gsBreite, gsHöhe;
  /**
   * Pixel offset at which a separately drawn partial bitmap is copied onto gs; text() and
   * buttonText add it so link and button hit boxes are in full-image pixels.
   */
  public int gdx, gdy;
  /**
   * Top-left pixel of the current drawing area inside g; koordinatensystem maps bLinks and bOben
   * onto it.
   */
  public int gLinks, gOben;
  /**
   * True while g draws into gBitmap instead of the saved gs; teilbereichKopieren copies the bitmap
   * back only when it is set.
   */
  private boolean gExtraBereich;
  public BufferedImage gBitmap;
  /**
   * g is the target of every primitive; gs holds the previous target while g points into gBitmap.
   */
  public Graphics2D g, gs;
  public double pixelProCm;
  public double pixelProPunkt;  // Pixel pro typografischem Punkt (2,54/72 cm)
  public double faktor;  // 1.0 oder pixelProCm/gDBildschirm.pixelProCm
  public Color gHintergrund;
  public Color gsHintergrund;
  /**
   * Stroke set up by init(); the slider methods draw their track with it before switching to
   * schieberStroke.
   */
  private Stroke stdStroke;
  public Font editorFont;
  public double berechneGrößeX0, berechneGrößeX, berechneGrößeY;
  public double berechneGrößeBreite, berechneGrößeRandOben, berechneGrößeRandUnten, berechneGrößeTab;
  public Font berechneGrößeFont;
  public FontMetrics berechneGrößeFontMetrics, berechneGrößeFontKleinMetrics, berechneGrößeFontKleinMetricsBreite;
  public double berechneGrößeFontSize;
  public boolean berechneGrößeFett, berechneGrößeKursiv;
  public double anzahlZeilenNL;
  public double berechneGrößeAnzahlZeilenNL, berechneGrößeMerkeAnzahlZeilenNL;
  public double zeilenabstand;  // Vielfaches der Schriftgröße
  public boolean mauspressed;
  /**
   * Movable points and sliders, found again by name and index on each redraw; only reset()
   * replaces the list.
   */
  public ArrayList<BeweglicherPunkt> beweglichePunkte;
  public BeweglichePunkteCenter beweglichePunkteCenter;
  public ArrayList<AuswahlButton> auswahlButtons;
  public ArrayList<Link> links;
  public Animation animation;
  public ArrayList<Animation> animationen = new ArrayList<>();
  public PushPopGrafikDaten datenSpeicherObenUnten;
  public ArrayList<PushPopGrafikDaten> datenSpeicherPushPop;
  public int linkTyp;
  /**
   * While non-null, text(String,int,int) underlines what it draws and registers a Link with
   * linkTyp, linkImDokument and linkQuelltextUrl.
   */
  public String linkString;
  public boolean linkImDokument;
  public URL linkQuelltextUrl;
  // Ergebnis von projektion():
  public double px, py;
  public BigInteger modulI;
  public double modulD;
  /**
   * Power of ten split off by the last toString or toHex call, empty if none; text(double,…) and
   * textBreite draw or measure it as a raised exponent.
   */
  private String exponent;

  /**
   * Calls reset() last; the field initializer has already created animationen, which reset()
   * clears.
   */
  public GrafikDaten(double pixelProCm, Font editorFont, boolean schwarzWeiß, boolean zefu) {
    this.editorFont = editorFont;
    this.pixelProCm = pixelProCm;
    // A typographic point is 2.54/72 cm, so at 40 pixels per cm one point is about 1.41 pixels.
    this.pixelProPunkt = pixelProCm * 2.54/72;
    this.faktor = 1;
    this.schwarzWeiß = schwarzWeiß;
    this.zefu = zefu;
    this.gHintergrund = Color.white;
    reset();
  }
  
  public GrafikDaten(double pixelProCm, GrafikDaten gDBildschirm) {
    // Example: screen at 40 px/cm with editor font size 12, copy at 120 px/cm gives faktor 3 and
    // font size 36.
    this.editorFont = new Font(gDBildschirm.editorFont.getFamily(), Font.PLAIN, (int)Math.round(gDBildschirm.editorFont.getSize() * pixelProCm / gDBildschirm.pixelProCm));
    this.pixelProCm = pixelProCm;
    this.pixelProPunkt = pixelProCm * 2.54/72;
    this.faktor = pixelProCm / gDBildschirm.pixelProCm;
    this.schwarzWeiß = gDBildschirm.schwarzWeiß;
    this.gHintergrund = Color.white;
    // These assignments copy references, so points, buttons and animations changed through one
    // instance are the same objects in the other.
    this.beweglichePunkte = gDBildschirm.beweglichePunkte;
    this.beweglichePunkteCenter = gDBildschirm.beweglichePunkteCenter;
    this.auswahlButtons = gDBildschirm.auswahlButtons;
    this.animation = gDBildschirm.animation;
    this.animationen = gDBildschirm.animationen;
  }

  /**
   * Discards all interactive state: points, buttons and animations start empty and a new random
   * seed is drawn, so the next drawing no longer uses values the user set.
   */
  public void reset() {
    keineVektorgrafik = false;
    beweglichePunkte = new ArrayList<>();
    beweglichePunkteCenter = null;
    auswahlButtons = new ArrayList<>();
    animation = new Animation(0);
    animationen.clear();
    mauspressed = false;
    randomStartwert = new Random().nextLong();
  }
  
  public void setEditorFont(Font editorFont) {
    this.editorFont = editorFont;
  }
  
  public void setSchwarzWeiß(boolean schwarzWeiß) {
    this.schwarzWeiß = schwarzWeiß;
  }
  
  public void setZeFu(boolean zefu) {
    this.zefu = zefu;
  }  
  /** Initialisiert mit der Fenstergröße.
   * @param fensterBreite,fensterHöhe in Pixel
   */
  public void init(int fensterBreite, int fensterHöhe) {
    hintergrund = Color.white;
    breite = fensterBreite;
    // Window size is kept in pixels and in cm; einstellungenGeändert compares breite/höhe with
    // gBreite/gHöhe.
    breiteCm = breite / pixelProCm;
    reaktionszeiten = new ArrayList<>();
    höhe = fensterHöhe;
    höheCm = höhe / pixelProCm;
    randYCm = 1;
    randXCm = 1;
    grafikSpeichernName = null;
    grafikSpeichernFaktor = -1;
    // The per-redraw reset draws on g, so g and gBreite/gHöhe must be ready before this call.
    init();
  }

  /**
   * Returns every setting a drawing program can change to its default at the start of a redraw,
   * clears the area with gHintergrund and drops button boxes and links so drawing can rebuild
   * them; the lists of points, buttons and animations are kept.
   */
  public void init() {
    random = new Random(randomStartwert);

    g.setColor(gHintergrund);
    g.fillRect(0,0, gBreite, gHöhe);

    // Leaves any partial area: drawing starts at the top-left of the full gBreite × gHöhe area,
    // which is also saved for teilbereichKopieren.
    gdy = 0;
    gdx = 0;
    gOben = 0;
    gLinks = 0;
    gsBreite = gBreite;
    gsHöhe = gHöhe;
    gsHintergrund = gHintergrund;
    gExtraBereich = false;
     
    // Default range is -1..1 on both axes; koordinatensystem must follow any change of these
    // bounds before pixelx/pixely are used.
    bLinks = -1;
    bUnten = -1;
    bRechts = 1;
    bOben = 1;
    koordinatensystem();
    // Default with NaN in row 2 is a parallel projection: the x unit maps to (-1, -0.4), y to (1,
    // -0.4) and z to (0, 1.15).
    this.projektionsmatrix[0][0] = -1;
    this.projektionsmatrix[0][1] = 1;
    this.projektionsmatrix[0][2] = 0;
    this.projektionsmatrix[1][1] = this.projektionsmatrix[1][0] = -0.4;
    this.projektionsmatrix[1][2] = 1.15;
    this.projektionsmatrix[2][1]  = this.projektionsmatrix[2][0] = this.projektionsmatrix[2][2] = Double.NaN;
    this.negativeAchsen = 0.05;
    this.maxSchritte = 1000;
    this.alphabet = null;
    this.delta = 0.0001;
    this.dt = 0.01;
    this.wrapBigInteger = 0;
    this.modulI = null;
    this.modulD = Double.NaN;
    
    // Default text size is 0.35 cm, e.g. 14 pixels at 40 px/cm.
    fontSize = 0.35 * pixelProCm;
    notebookFontSize = Double.NaN;
    kursiv = false;
    fett = false;
    fontFamily = "Arial";
    erzeugeFont();
    // First baseline lies one font size plus 10 points below the top, with a 2 point left margin.
    textx0 = textx = 2 * pixelProPunkt;
    texty = fontSize + 10 * pixelProPunkt;
    textbreite = 0;
    
    kommaFest = false;
    stellen = 10;
    dezimalstellen = 6;
    epsilon = 5e-7;
    
    farbe(0);
    notebookFarbe = Color.black;
    schraffur = Farbe.DIAGONALAB;
    // Stores a hatch pattern for later fills; paint() applies it to g.
    paint(Farbe.erzeugeSchraffur(Farbe.DIAGONALAB, this));
    transparent = false;
    notebook = 0;
    
    // Line width of one point rounded down to whole pixels, e.g. 1.41 gives 1 pixel at 40 px/cm;
    // the slider handle uses two points.
    stroke = new BasicStroke((float)Math.floor(pixelProPunkt));
    stdStroke = stroke;
    g.setStroke(stroke);
    schieberStroke = new BasicStroke((float)Math.floor(2 * pixelProPunkt));
     
    anzahlZeilenNL = 1;
    zeilenabstand = 1.2;
     
    datenSpeicherObenUnten = null;
    datenSpeicherPushPop = new ArrayList<>();
     
    // Button boxes are screen positions; they are cleared here and recreated by buttonText during
    // the redraw, while the button values stay.
    for (AuswahlButton b : auswahlButtons) {
      b.boxes.clear();
    }
    // Control boxes of every animation are likewise rebuilt during the redraw, and anfang goes
    // back to NaN.
    animation.boxReset = animation.boxStart = null;
    animation.anfang = Double.NaN;
    for (Animation a : animationen) {
      a.boxReset = a.boxStart = null;
      a.anfang = Double.NaN;
    }
    linkString = null;
    // Links are rebuilt from scratch by text() during each redraw.
    links = new ArrayList<>();
     
    filter = null;
    filterLänge0 = filterLänge = 0;
  }  
  
  /**
   * Compares the window settings from init(int,int) with the current drawing area; hintergrund
   * must be non-null, so init(int,int) must have run.
   */
  public boolean einstellungenGeändert() {
    return breite != gBreite 
        || höhe != gHöhe
        || !hintergrund.equals(gHintergrund);
  }
  
  /**
   * With extraBereich the following drawing goes into a new bitmap of the current size that
   * teilbereichKopieren later copies to gdx, gdy; without it drawing stays in g and the offset
   * gdx, gdy becomes the area's top-left corner. Either way range and text position are reset for
   * the area.
   */
  public void teilbereichErzeugen(boolean extraBereich,
                         Term rot, Term grün, Term blau) {
    gExtraBereich = extraBereich;
    if (extraBereich) {
      // TYPE_INT_ARGB keeps an alpha channel, so a transparent fill leaves the bitmap see-through
      // where nothing is drawn.
      gBitmap = new BufferedImage(gBreite, gHöhe, BufferedImage.TYPE_INT_ARGB);
      gs = g;
      g = gBitmap.createGraphics();
      if (!schwarzWeiß && rot != null) {
        if (grün != null) {
          // Each channel is masked to 0..255, so a component of 300 becomes 44; a single term is
          // read as 0xRRGGBB, e.g. 0xFF0000 gives pure red.
          gHintergrund = new Color(rot.berechnenAllesUInt(this) & 255, grün.berechnenAllesUInt(this) & 255, blau.berechnenAllesUInt(this) & 255);
        } else {
          gHintergrund = new Color(rot.berechnenAllesUInt(this) & 0xFFFFFF);
        }
        g.setColor(gHintergrund);
      } else {
        // Without a colour, or in black-and-white mode, the bitmap starts transparent.
        g.setColor(Farbe.transparent);
      }
      g.fillRect(0, 0, gBreite, gHöhe);
      // The new Graphics2D has its own defaults, so colour, stroke and font are copied over from
      // this object.
      farbe();
      g.setStroke(stroke);
      g.setFont(font);
    } else {
      if (!schwarzWeiß && rot != null) {
        if (grün != null) {
          gHintergrund = new Color(rot.berechnenAllesUInt(this) & 255, grün.berechnenAllesUInt(this) & 255, blau.berechnenAllesUInt(this) & 255);
        } else {
          gHintergrund = new Color(rot.berechnenAllesUInt(this) & 0xFFFFFF);
        }
        g.setColor(gHintergrund);
        // The fill starts at gdx, gdy and covers gBreite × gHöhe from there.
        g.fillRect(gdx, gdy, gBreite, gHöhe);
        farbe();
      }
      // The offset moves into gLinks/gOben and gdx, gdy become 0, as there is no separate bitmap
      // to copy later.
      gLinks = gdx;
      gOben = gdy;
      gdy = 0;
      gdx = 0;
    }
     
    // koordinatensystem now maps -1..1 onto the partial area starting at gLinks, gOben.
    bLinks = -1;
    bUnten = -1;
    bRechts = 1;
    bOben = 1;
    koordinatensystem();
    textx0 = textx = gLinks + 2 * pixelProPunkt;
    texty = gOben + fontSize + 10 * pixelProPunkt;
  }
  
  /**
   * Cuts the top of the drawing area at absolute pixel row dy. Example: gOben 0, gHöhe 400, dy 100
   * gives gOben 100 and gHöhe 300; if dy relative to gOben is not below gHöhe nothing changes.
   */
  public void teilbereichObenVerkleinern(int dy) {
    dy -= gOben;
    if (gHöhe > dy) {
      gHöhe -= dy;
      gOben += dy;
      
      bLinks = -1;
      bUnten = -1;
      bRechts = 1;
      bOben = 1;
      koordinatensystem();
      textx0 = textx = 2 * pixelProPunkt;
      texty = fontSize + gOben + 10 * pixelProPunkt;
    }
  }  
  
  /**
   * Ends a partial area: a bitmap is drawn onto the saved target at gdx, gdy and g becomes that
   * target again; in both cases full size, background and zero offsets return. koordinatensystem
   * is not called, so the mapping stays that of the partial area until the range is set again.
   */
  public void teilbereichKopieren() {
    if (gExtraBereich) {
      gs.drawImage(gBitmap, gdx,gdy, null);
      g = gs;
      gs = null;
      gBitmap = null;
      gExtraBereich = false;
    }  
    gBreite = gsBreite;
    gHöhe = gsHöhe;
    gHintergrund = gsHintergrund;
    gOben = 0;
    gLinks = 0;
    gdx = 0;
    gdy = 0;
  }
  
//--------------
// Hilfsfunktionen
//--------------
  
  /**
   * Setzt Werte nahe 0 (|x| < epsilon) auf 0.
   */
  public double runden(double x) {
    // With the default epsilon 5e-7, 3e-7 becomes 0 and 6e-7 is kept; the bounds are exclusive.
    return (-epsilon < x && x < epsilon ? 0 : x);
  }
  /**
   * Projiziert den Raumpunkt (r1, r2, r3) und speichert das Ergebnis in px, py.
   */
  public void projektion(double r1, double r2, double r3) {
    // In the parallel case rows 0 and 1 are the screen images of the three unit vectors; row 2
    // holds the divisors of the exponential factors, and which of its entries are NaN selects the
    // case.
    if (Double.isNaN(this.projektionsmatrix[2][2])) {
      // Parallelprojektion
      px = this.projektionsmatrix[0][0] * r1 + this.projektionsmatrix[0][1] * r2 + this.projektionsmatrix[0][2] * r3;
      py = this.projektionsmatrix[1][0] * r1 + this.projektionsmatrix[1][1] * r2 + this.projektionsmatrix[1][2] * r3;
    } else if (Double.isNaN(this.projektionsmatrix[2][0])) {
      // nur z-Achse
      double k3 = 1 - Math.exp(-r3/this.projektionsmatrix[2][2]);
      px = (1- k3) * r1 + k3 * this.projektionsmatrix[0][2];
      py = (1- k3) * r2 + k3 * this.projektionsmatrix[1][2];
    } else if (Double.isNaN(this.projektionsmatrix[2][1])) {
      // x- und z-Achse
      double k1 = 1 - Math.exp(-r1/this.projektionsmatrix[2][0]);
      double k3 = 1 - Math.exp(-r3/this.projektionsmatrix[2][2]);
      // At r3 = 0 alpha is 0, leaving (k1·m[0][0], k1·m[1][0] + (1−k1)·r2), a move from (0, r2)
      // towards (m[0][0], m[1][0]) by k1.
      double alpha = (k1*k3 - k3) / (k1*k3 - 1);
      px = k1 * this.projektionsmatrix[0][0] * (1 - alpha) + alpha * this.projektionsmatrix[0][2];
      py = (k1 * this.projektionsmatrix[1][0] + (1 - k1) * r2) * (1 - alpha) + alpha * this.projektionsmatrix[1][2];
    } else {
      // x-, y- und z-Achse
      double k1 = 1 - Math.exp(-r1/this.projektionsmatrix[2][0]);
      double k2 = 1 - Math.exp(-r2/this.projektionsmatrix[2][1]);
      double k3 = 1 - Math.exp(-r3/this.projektionsmatrix[2][2]);

      // alpha, beta and gamma are each ratios of the form (a·b − a)/(a·b − 1) built from the
      // factors, and gamma finally blends towards (m[0][2], m[1][2]).
      double alpha = (k1*k2 - k1) / (k1*k2 - 1);
      double beta = (k3*k2 - k3) / (k3*k2 - 1);
      double gamma = (alpha*beta - beta) / (alpha*beta - 1);
      px = (k2 * this.projektionsmatrix[0][1] * (1 - alpha) + alpha * this.projektionsmatrix[0][0]) * (1 - gamma) + gamma * this.projektionsmatrix[0][2];
      py = (k2 * this.projektionsmatrix[1][1] * (1 - alpha) + alpha * this.projektionsmatrix[1][0]) * (1 - gamma) + gamma * this.projektionsmatrix[1][2];
    }
  }
  /** Formatiert x; ein Exponent zur Basis 10 wird getrennt in exponent gespeichert.
   * @param x - zahl
   */
  public String toString(double x) {
    // Sets the fraction digits of the shared Zahlen.Std on every call; the result depends on
    // kommaFest, stellen and dezimalstellen. exponent is overwritten, so getExponent() must be
    // read right after this call.
    int n;
    if (Double.isNaN(x)) {
      exponent = "";
      return "nan";
    }
    if (Double.isInfinite(x)) {
      exponent = "";
      return (x < 0 ? "-inf" : "inf");
    }
    // Fixed decimals: with dezimalstellen 2, 3.14159 is shown with exactly two fraction digits,
    // 3.14.
    if (kommaFest) {
      if (dezimalstellen >= 0) {
        n = dezimalstellen;
        Zahlen.Std.setMinimumFractionDigits(n);
      } else {
        n = 0;
        // Negative dezimalstellen round to tens, hundreds and so on: with -2, 1234 becomes 1200
        // with no fraction digits.
        double faktor = Math.pow(10, -dezimalstellen);
        x = Math.round(x/faktor) * faktor;
      }
    } else {
      // Position of the leading digit: 1234.5678 gives 3 and 0.000123 gives -4.
      int ersteStelle = (int)Math.floor(Math.log10(Math.abs(x)));
      int letzteStelleM1 = ersteStelle - dezimalstellen;
      int länge = Math.max(ersteStelle,0) - Math.min(letzteStelleM1,-1);
      // Example with stellen 10, dezimalstellen 6: 1.5e12 has ersteStelle 12, letzteStelleM1 6 and
      // länge 12 − (−1) = 13 > 10, so the result is the mantissa 1.5 with up to 5 fraction digits
      // plus "·10", and exponent becomes "12".
      if (länge > stellen) {  // in Exponentialdarstellung
        int n1 = dezimalstellen - 1;
        Zahlen.Std.setMinimumFractionDigits(0);
        Zahlen.Std.setMaximumFractionDigits(n1);
        exponent = Integer.toString(ersteStelle);
        x /= Math.pow(10, ersteStelle);
        return Zahlen.Std.format(x) + "·10";
      } else if (ersteStelle >= 0 && letzteStelleM1 >= 0) {
        n = 0;
        double faktor = Math.pow(10, letzteStelleM1 + 1);
        x = Math.round(x/faktor) * faktor;
      } else {
        // Fraction digits reach the last significant place: 1234.5678 gets 2 (1234.57); 0.000123
        // has länge exactly 10 and gets 9.
        n = -letzteStelleM1 - 1;
      }
      Zahlen.Std.setMinimumFractionDigits(0);
    }
    exponent = "";
    Zahlen.Std.setMaximumFractionDigits(n);
    return Zahlen.Std.format(x);
  }
  /** Hexadezimaldarstellung des ganzzahligen Anteils.
   * @param x - zahl
   */
  public String toHex(double x) {
    // Drops the sign, floors and builds digits from the least significant upwards; magnitudes
    // below 1 give "0" without sign. Example: 255.7 becomes 255, giving the digit at index 15 of
    // Zahlen.hexZiffern twice.
    exponent = "";
    if (Double.isNaN(x)) {
      return "nan";
    }
    if (Double.isInfinite(x)) {
      return (x < 0 ? "-inf" : "inf");
    }
    boolean minus = false;
    if (x < 0) {
      minus = true;
      x = -x;
    }
    x = Math.floor(x);
    if (x < 1) return "0";
     
    String s = "";
    while (x >= 1) {
      // x is divided without flooring; the int cast of x % 16 drops the fraction, so each step
      // still yields the right digit.
      s = Zahlen.hexZiffern[(int)(x % 16)] + s;
      x /= 16;
    }
     
    return (minus ? "-" + s :  s);
  }
  public String getExponent() {
    return exponent;
  }
  /** Erzeugt font, fontFallback, fontKlein und die zugehörigen Metriken.
   */
  public void erzeugeFont() {
    // Must run after any change of fontFamily, fontSize, kursiv or fett and also installs font on
    // g; fontFallback is SansSerif in the same style and size.
    font = new Font(fontFamily, ((kursiv ? Font.ITALIC : 0) | (fett ? Font.BOLD : 0)), (int)Math.round(fontSize));
    fontFallback = new Font("SansSerif", ((kursiv ? Font.ITALIC : 0) | (fett ? Font.BOLD : 0)), (int)Math.round(fontSize));
    g.setFont(font);

    fontMetrics = canvas.getFontMetrics(font);
    fontKlein = new Font(fontFamily, ((kursiv ? Font.ITALIC : 0) | (fett ? Font.BOLD : 0)), (int)Math.round(fontSize/Text.FaktorKlein));
    fontKleinMetrics = g.getFontMetrics(fontKlein);
    // A font counts as monospaced when 'm' and 'i' have equal width; exponent widths are then
    // measured with the full-size metrics, otherwise with the small font's.
    fontKleinMetricsBreite = (monospaced
                   = fontMetrics.stringWidth("m") == fontMetrics.stringWidth("i"))
                          ? fontMetrics : fontKleinMetrics;
  }
  /**
   * Same for the separate berechneGröße settings without changing g's font; the small variant uses
   * size divided by Text.Faktor.
   */
  public void erzeugeBerechneGrößeFont() {
    berechneGrößeFont = new Font(fontFamily, ((berechneGrößeKursiv ? Font.ITALIC : 0) | (berechneGrößeFett ? Font.BOLD : 0)), (int)Math.round(berechneGrößeFontSize));
    berechneGrößeFontMetrics = g.getFontMetrics(berechneGrößeFont);
    berechneGrößeFontKleinMetrics = g.getFontMetrics(new Font(fontFamily, ((berechneGrößeKursiv ? Font.ITALIC : 0) | (berechneGrößeFett ? Font.BOLD : 0)), (int)Math.round(berechneGrößeFontSize/Text.Faktor)));
  }     
  
  /**
   * Only stores the paint; paint() applies it to g, so a pattern can be prepared without replacing
   * the current colour.
   */
  public void paint(Paint paint) {
    this.paint = paint;
  }
  public void paint() {
    g.setPaint(paint);
  }
  public void farbe() {
    g.setColor(farbe);
  }
  /** Setzt die Farbe; im Schwarz-Weiß-Modus wird nur Weiß beibehalten, sonst Schwarz.
   * @param x rgb 0xff0000
   */
  public void farbe(int x) {
    // Black-and-white mode keeps only 0xFFFFFF as white and turns any other value, e.g. 0x00FF00,
    // into black; in colour mode bits above 24 are masked off.
    if (schwarzWeiß) {
      farbe =  (x == 16777215 ? Color.white : Color.black);
    } else {
      farbe = new Color(x & 0xFFFFFF);
    }
    farbe();
  }
  /** Setzt die Farbe; im Schwarz-Weiß-Modus wird nur Weiß beibehalten, sonst Schwarz.
   * @param rot,grün,blau 0..255
   */
  public void farbe(int rot,int grün,int blau) {
    if (schwarzWeiß) {
      farbe = (rot == 255 && grün == 255 && blau == 255 ? Color.white : Color.black);
    } else {
      farbe = new Color(rot & 255,grün & 255,blau & 255);
    }
    farbe();
  }

//--------------
// Hilfsfunktionen
//--------------
  
  /** true, wenn der Punkt außerhalb des Bereichs liegt oder nicht endlich ist.
   */
  public boolean nichtImBereichOderNaN(double x, double y) {
    // Bounds are inclusive, so a point exactly on bLinks or bOben counts as inside.
    return Double.isInfinite(x) || Double.isNaN(x) || x < bLinks || x > bRechts
         || Double.isInfinite(y) || Double.isNaN(y) || y < bUnten || y > bOben;
  }  
  /**
   * true, wenn y außerhalb des Bereichs liegt oder nicht endlich ist.
   * @param y double
   */
  public boolean nichtImBereichOderNaN(double y) {
    return
      Double.isInfinite(y) || Double.isNaN(y) || y < bUnten || y > bOben;
  }
  /** Bisektion zwischen einem gültigen und einem ungültigen Argument.
   * @param fkt Term
   * @param reell - Argument mit gültigem Funktionswert
   * @param undef - Argument mit ungültigem Funktionswert
   * @return gültiges Argument nahe der Grenze
   * */
  public double reellerZwischenwert(Term fkt, double reell, double undef) {
    // Bisection: reell must give a value inside the vertical range, undef one outside or NaN. Ten
    // halvings shrink the gap by 1024, e.g. 0..1 to under 0.001; only valid midpoints replace
    // reell, so the result stays on the valid side.
    for (int k = 0; k < 10; k++) {
      double x = (reell + undef) / 2;
      double y = fkt.berechnenVariablenNaNErlaubt(this, x);
      if (nichtImBereichOderNaN(y)) {
        undef = x;
      } else {
        reell = x;
      }
    }
    return reell;
  }
  /** Wie oben, speichert den Grenzpunkt in Pixeln in xPoints[n], yPoints[n].
   */
  public void reellerZwischenwert(Term fkt, double reell, double undef, int[] xPoints, int[] yPoints, int n) {
    for (int k = 0; k < 10; k++) {
      double x = (reell + undef) / 2;
      double y = fkt.berechnenVariablenNaNErlaubt(this, x);
      if (nichtImBereichOderNaN(y)) {
        undef = x;
      } else {
        reell = x;
      }
    }
    // The boundary point is converted to pixels into slot n; the function is evaluated once more
    // at the final argument.
    xPoints[n] = (int)Math.round(pixelx(reell));
    yPoints[n] = (int)Math.round(pixely(fkt.berechnenVariablenNaNErlaubt(this, reell)));
  }
  /** Wie oben für eine Kurve in der Ebene.
   */
  public void reellerZwischenwert2D(Term fkt, double reell, double undef, int[] xPoints, int[] yPoints, int n) {
    for (int k = 0; k < 10; k++) {
      double t = (reell + undef) / 2;
      // The call with index 0 evaluates the curve at t and gives x; wertNaNErlaubt(1) then reads
      // the y component.
      double x = fkt.berechnenVariablenNaNErlaubt(this, t, 0);
      double y = fkt.wertNaNErlaubt(1);
      if (nichtImBereichOderNaN(x, y)) {
        undef = t;
      } else {
        reell = t;
      }
    }
    xPoints[n] = (int)Math.round(pixelx(fkt.berechnenVariablenNaNErlaubt(this, reell, 0)));
    yPoints[n] = (int)Math.round(pixely(fkt.wertNaNErlaubt(1)));
  }
  /** Wie oben für eine projizierte Kurve im Raum.
   */
  public void reellerZwischenwert3D(Term fkt, double reell, double undef, int[] xPoints, int[] yPoints, int n) {
    // The test uses the projected point, so the search finds where the projected curve leaves the
    // range.
    for (int k = 0; k < 10; k++) {
      double t = (reell + undef) / 2;
      double x = fkt.berechnenVariablenNaNErlaubt(this, t, 0);
      double y = fkt.wertNaNErlaubt(1);
      double z = fkt.wertNaNErlaubt(2);
      projektion(x, y, z);
      if (nichtImBereichOderNaN(px, py)) {
        undef = t;
      } else {
        reell = t;
      }
    }
    // Recomputed because the loop left px, py at the last midpoint, which may be the invalid one.
    double x = fkt.berechnenVariablenNaNErlaubt(this, reell, 0);
    double y = fkt.wertNaNErlaubt(1);
    double z = fkt.wertNaNErlaubt(2);
    projektion(x, y, z);
    xPoints[n] = (int)Math.round(pixelx(px));
    yPoints[n] = (int)Math.round(pixely(py));
  }
  /** Umrechnung Koordinate -> Pixel.
   */
  public double pixelx(double x) {
    // With range -1..1 on 101 pixels from gLinks 0, pixelx(-1) is 0 and pixelx(1) is 100.
    return x * kSx + kX0;
  }
  /**
   * kSy is negative, so larger y gives smaller pixel rows: with -1..1 on 101 rows, pixely(1) is 0
   * and pixely(-1) is 100.
   */
  public double pixely(double y) {
    return y * kSy + kY0;
  }
  /**
   * Umrechnung Pixel -> Koordinate.
   */
  public double xzurück(double x) {
    return (x - kX0) / kSx;
  }
  public double yzurück(double y) {
    return (y - kY0) / kSy;
  }
  /**
   * Berechnet die Umrechnungsfaktoren aus dem Bereich bLinks..bRechts, bUnten..bOben.
   */
  public void koordinatensystem() {
    // Maps bLinks to gLinks, bRechts to gLinks + gBreite − 1, bOben to gOben and bUnten to gOben +
    // gHöhe − 1; e.g. gBreite 101, gLinks 0, range -1..1 gives kSx 50 and kX0 50. An empty or
    // reversed range leaves the previous factors, von and bis as they were.
    if (bRechts > bLinks && bOben > bUnten) {
      von = bLinks;
      bis = bRechts;
      kSx = - (gBreite-1)/(bLinks - bRechts);
      kSy = - (gHöhe-1)/(bOben - bUnten);
      kX0 = (bRechts*gLinks - bLinks*(gLinks + gBreite-1))/(bRechts - bLinks);
      kY0 = (bUnten*gOben - bOben *(gOben  + gHöhe-1))/(bUnten - bOben );
    }
  }
  /** Breite bzw. Höhe eines Punkts oder Pixels in Koordinaten.
   */
  public double punktBreite() {
    // Example: range -1..1 over 400 pixels at 1.41 pixels per point gives about 0.007 units per
    // point.
    return (bRechts - bLinks) / gBreite * pixelProPunkt;
  }
  public double punktHöhe() {
    return (bOben - bUnten) / gHöhe * pixelProPunkt;
  }
  public double pixelBreite() {
    return (bRechts - bLinks) / gBreite;
  }
  public double pixelHöhe() {
    return (bOben - bUnten) / gHöhe;
  }
  /** Weist nicht darstellbaren Zeichen die Ersatzschrift zu.
   * @param text Eingang
   * @return AttributedString
   */
  private AttributedString createFallbackString(String text) {
    // Gives the whole text g's current font and switches runs of characters that font cannot show
    // to fontFallback; an empty text gets no attributes.
    AttributedString result = new AttributedString(text);
    int länge = text.length();
    if (länge > 0) {
      result.addAttribute(TextAttribute.FONT, g.getFont(),
                          0, länge);
      int k, n = 0;
      while (n < länge) {
        if (font.canDisplay(text.charAt(n))) {
          n++;
        } else {
          k = n+1;
          while (k < länge && !(g.getFont().canDisplay(text.charAt(k)))) k++;
          result.addAttribute(TextAttribute.FONT, fontFallback, n, k);
          n = k+1;
        }
      }
    }
    return result;
  }     
  public void text(String s,int px,int py) {
    // Draws at a pixel baseline without coordinate mapping; an empty string draws nothing but
    // still registers a link while linkString is set.
    if (s.length() > 0) {
      g.drawString(createFallbackString(s).getIterator(), px,py);
    }
    if (linkString != null) {
      LineMetrics lm = fontMetrics.getLineMetrics(s, g);
      int breite = fontMetrics.stringWidth(s);
      g.fillRect(px, py + (int)lm.getUnderlineOffset(), breite, Math.max(1, (int)lm.getUnderlineThickness()));
      // The hit box is shifted by gdx, gdy to match where a partial bitmap is copied;
      // cursorAufLink tests against it.
      links.add(new Link(px+gdx,py+gdy,breite,fontMetrics.getAscent(),fontMetrics.getDescent(),linkTyp,linkString,linkImDokument, linkQuelltextUrl));
    }
  }
  /**
   * Flags choose the anchor: MitteH centres, Rechts right-aligns, otherwise x is the start; MitteV
   * centres vertically, Unten puts the descent line at y, Oben the top, otherwise y is the
   * baseline.
   */
  public void text(String s,double x,double y,int position) {
    x = pixelx(x);
    y = pixely(y);
    int b = fontMetrics.stringWidth(s);
    int a = fontMetrics.getAscent();
    int d = fontMetrics.getDescent();

    if ((position & Text.MitteH) != 0) {
      x -= (b / 2);
    } else if ((position & Text.Rechts) != 0) {
      x -= b;
    }
    if ((position & Text.MitteV) != 0) {
      // With ascent 12 and descent 3, (3 − 12) / 2 is −4 in integer division, so the baseline
      // moves 4 pixels down and the 15-pixel box sits about centred on y.
      y -= (d - a) / 2;
    } else if ((position & Text.Unten) != 0) {
      y -= d;
    } else if ((position & Text.Oben) != 0) {
      y += a;
    }
     
    int px = (int)Math.round(x);
    int py = (int)Math.round(y);
    // Unless transparent, the box from ascent to descent is filled with gHintergrund first, then
    // farbe() restores the drawing colour.
    if (!transparent) {
      g.setColor(gHintergrund);
      g.fillRect(px, py-a, b, a+d);
      farbe();
    }
    g.drawString(createFallbackString(s).getIterator(), px, py);
  }
  /** Zeichnet s; der Teil nach '_' wird als Index tiefgestellt.
   */
  public void textMitIndex(String s, double x,double y, int position) {
    String index;
    // Everything after the first '_' is the index: "x_12" draws "x" followed by a smaller "12";
    // without '_' this matches text(String,…).
    int idx = s.indexOf('_');
    if (idx >= 0) {
      index = s.substring(idx+1);
      s = s.substring(0, idx);
    } else {
      index = "";
    }
    x = pixelx(x);
    y = pixely(y);
    int bText = fontMetrics.stringWidth(s);
    int b = bText;
    int a = fontMetrics.getAscent();
    int d = fontMetrics.getDescent();
    if (index.length() > 0) {
      b += fontKleinMetrics.stringWidth(index);
      // The box grows by the index width and, if needed, downwards for the index, which sits a
      // fifth of the font height below the baseline.
      d = Math.max(d, fontKleinMetrics.getDescent() + fontMetrics.getHeight()/5);
    }
    if ((position & Text.MitteH) != 0) {
      x -= (b / 2);
    } else if ((position & Text.Rechts) != 0) {
      x -= b;
    }
    if ((position & Text.MitteV) != 0) {
      y -= (d - a) / 2;
    } else if ((position & Text.Unten) != 0) {
      y -= d;
    } else if ((position & Text.Oben) != 0) {
      y += a;
    }
    int px = (int)Math.round(x);
    int py = (int)Math.round(y);
    if (!transparent) {
      g.setColor(gHintergrund);
      g.fillRect(px, py-a, b, a+d);
      farbe();
    }
    g.drawString(createFallbackString(s).getIterator(), px, py);
    if (index.length() > 0) {
      // font is restored afterwards, as later drawing expects g to use font.
      g.setFont(fontKlein);
      g.drawString(createFallbackString(index).getIterator(), px + bText, py + fontMetrics.getHeight()/5);
      g.setFont(font);
    }
  }
  /** Zeichnet eine Zahl, gegebenenfalls mit hochgestelltem Exponenten.
   */
  public void text(double wert, double x, double y, int position) {
    // With a non-empty exponent the mantissa ends in "·10" and the power is drawn in fontKlein,
    // raised by a third of the font height.
    String s = toString(wert);
    x = pixelx(x);
    y = pixely(y);
     
    int b = fontMetrics.stringWidth(s);
    int a = fontMetrics.getAscent();
    int d = fontMetrics.getDescent();
    if ((position & Text.MitteH) != 0) {
      x -= (b / 2);
    } else if ((position & Text.Rechts) != 0) {
      x -= b;
    }
    if ((position & Text.MitteV) != 0) {
      y -= (d-a)/2;
    } else if ((position & Text.Unten) != 0) {
      y -= d;
    } else if ((position & Text.Oben) != 0) {
      y += a;
    }
    int px, py;
    // be is the exponent width and ae the height from baseline to the top of the raised exponent;
    // both enlarge the box used for alignment and background.
    if (exponent.length() > 0) {
      int be = fontKleinMetricsBreite.stringWidth(exponent);
      int ae = fontMetrics.getHeight()/3 + fontKleinMetrics.getAscent();
      if ((position & Text.MitteH) != 0) {
        x -= (be / 2);
      } else if ((position & Text.Rechts) != 0) {
        x -= be;
      }
      if ((position & Text.MitteV) != 0) {
        y += (-a + ae)/2;
      } else if ((position & Text.Oben) != 0) {
        // Oben already added a; adding −a + ae makes the top of the exponent meet y instead of the
        // mantissa's.
        y += -a + ae;
      }
      
      g.setFont(fontKlein);
      px = (int)Math.round(x);
      py = (int)Math.round(y);

      // The background is filled before either part is drawn, so it does not cover the exponent.
      if (!transparent) {
        g.setColor(gHintergrund);
        g.fillRect(px, py-ae, b + be, ae+d);
        farbe();
      }
      // The exponent starts right after the mantissa width b; font is switched back before the
      // mantissa is drawn.
      g.drawString(exponent, px+b, py - fontMetrics.getHeight()/3);
      
      g.setFont(font);
    } else {
      px = (int)Math.round(x);
      py = (int)Math.round(y);
      if (!transparent) {
        g.setColor(gHintergrund);
        g.fillRect(px, py - fontMetrics.getAscent(), fontMetrics.stringWidth(s), fontMetrics.getAscent() + fontMetrics.getDescent());
        farbe();
      }
    }
    g.drawString(s, px,py);
  }
  /**
   * Width as text(double,…) lays it out, mantissa plus exponent; like toString it overwrites
   * exponent.
   */
  public int textBreite(double wert) {
    String s = toString(wert);
    int b = fontMetrics.stringWidth(s);
    return (exponent.length() > 0 ? b + fontKleinMetricsBreite.stringWidth(exponent) : b);
  }
  public void linie(double x1,double y1,double x2,double y2) {
    double px1 = pixelx(x1);
    double py1 = pixely(y1);
    double px2 = pixelx(x2);
    double py2 = pixely(y2);
    g.drawLine((int)Math.round(px1),(int)Math.round(py1),
               (int)Math.round(px2),(int)Math.round(py2));
  }
  public void diagonalstrich(double x1, double y1) {
    double px1 = pixelx(x1);
    double py1 = pixely(y1);
    // A slash 12 points long through the point, running from lower left to upper right on screen.
    g.drawLine((int)Math.round(px1+6*pixelProPunkt),(int)Math.round(py1-6*pixelProPunkt),
               (int)Math.round(px1-6*pixelProPunkt),(int)Math.round(py1+6*pixelProPunkt));
  }
  /** Linie mit optionalen Pfeilspitzen oder Querstrichen an den Enden.
   */
  public void linie(double x1,double y1,double x2,double y2, boolean pfeilAnfang, boolean pfeilEnde, boolean querstrich) {
    double px1 = pixelx(x1);
    double py1 = pixely(y1);
    double px2 = pixelx(x2);
    double py2 = pixely(y2);
    g.drawLine((int)Math.round(px1),(int)Math.round(py1),
               (int)Math.round(px2),(int)Math.round(py2));
    // Cross strokes 4 points to each side of both ends, perpendicular to the line; with querstrich
    // the arrow flags are ignored.
    if (querstrich) {
      double alpha = Math.atan2(py1 - py2, px1 - px2);
      g.drawLine((int)Math.round(px1 + 4*pixelProPunkt*Math.cos(alpha+Math.PI/2)),(int)Math.round(py1 + 4*pixelProPunkt*Math.sin(alpha+Math.PI/2)),
                 (int)Math.round(px1 + 4*pixelProPunkt*Math.cos(alpha-Math.PI/2)),(int)Math.round(py1 + 4*pixelProPunkt*Math.sin(alpha-Math.PI/2)));
      g.drawLine((int)Math.round(px2 + 4*pixelProPunkt*Math.cos(alpha+Math.PI/2)),(int)Math.round(py2 + 4*pixelProPunkt*Math.sin(alpha+Math.PI/2)),
                 (int)Math.round(px2 + 4*pixelProPunkt*Math.cos(alpha-Math.PI/2)),(int)Math.round(py2 + 4*pixelProPunkt*Math.sin(alpha-Math.PI/2)));
    } else {
      if (pfeilAnfang) {
        // Each arrow head is two 7-point strokes at ±π/7, about 26°, around the direction from the
        // tip back along the line.
        double alpha = Math.atan2(py2 - py1, px2 - px1);
        g.drawLine((int)Math.round(px1),(int)Math.round(py1),
                   (int)Math.round(px1 + 7*pixelProPunkt*Math.cos(alpha+Math.PI/7)),(int)Math.round(py1 + 7*pixelProPunkt*Math.sin(alpha+Math.PI/7)));
        g.drawLine((int)Math.round(px1),(int)Math.round(py1),
                   (int)Math.round(px1 + 7*pixelProPunkt*Math.cos(alpha-Math.PI/7)),(int)Math.round(py1 + 7*pixelProPunkt*Math.sin(alpha-Math.PI/7)));
      }
      if (pfeilEnde) {
        double alpha = Math.atan2(py1 - py2, px1 - px2);
        g.drawLine((int)Math.round(px2),(int)Math.round(py2),
                   (int)Math.round(px2 + 7*pixelProPunkt*Math.cos(alpha+Math.PI/7)),(int)Math.round(py2 + 7*pixelProPunkt*Math.sin(alpha+Math.PI/7)));
        g.drawLine((int)Math.round(px2),(int)Math.round(py2),
                   (int)Math.round(px2 + 7*pixelProPunkt*Math.cos(alpha-Math.PI/7)),(int)Math.round(py2 + 7*pixelProPunkt*Math.sin(alpha-Math.PI/7)));
      }
    }
  }
  public void kreis(double x,double y,double r) {
    // The box starts at (x − r, y + r) because pixel rows grow downwards; unequal axis scales turn
    // the circle into an ellipse.
    double px1 = pixelx(x-r), px2 = pixelx(x+r);
    double py1 = pixely(y+r), py2 = pixely(y-r);
    g.drawOval((int)Math.round(px1),(int)Math.round(py1),
               (int)Math.round(px2 - px1),(int)Math.round(py2 - py1));
  }
  public void bogen(double x, double y, double r, double start, double winkel, boolean pfeilAnfang, boolean pfeilEnde) {
    double px1 = pixelx(x-r), px2 = pixelx(x+r);
    double py1 = pixely(y+r), py2 = pixely(y-r);
    // Radian angles become degrees for Arc2D, whose angles run counterclockwise on screen,
    // matching the upward y of the coordinates.
    g.draw(new Arc2D.Double(px1,py1,
                            px2 - px1,py2 - py1,start/Math.PI*180,winkel/Math.PI*180,Arc2D.OPEN));
    if (pfeilAnfang) {
      px1 = pixelx(x + r * Math.cos(start));
      py1 = pixely(y + r * Math.sin(start));
      // The radius direction on screen is −start; turning it by −π/2 points along the tangent into
      // the arc, where the start wings go.
      double alpha = - Math.PI / 2 - start;
      g.drawLine((int)Math.round(px1),(int)Math.round(py1),
                 (int)Math.round(px1 + 7*pixelProPunkt*Math.cos(alpha+Math.PI/7)),(int)Math.round(py1 + 7*pixelProPunkt*Math.sin(alpha+Math.PI/7)));
      g.drawLine((int)Math.round(px1),(int)Math.round(py1),
                 (int)Math.round(px1 + 7*pixelProPunkt*Math.cos(alpha-Math.PI/7)),(int)Math.round(py1 + 7*pixelProPunkt*Math.sin(alpha-Math.PI/7)));
    }
    if (pfeilEnde) {
      px2 = pixelx(x + r * Math.cos(start + winkel));
      py2 = pixely(y + r * Math.sin(start + winkel));
      // At the end the tangent is turned by +π/2, so the wings point back along the arc.
      double alpha = Math.PI / 2 - start - winkel;
      g.drawLine((int)Math.round(px2),(int)Math.round(py2),
                 (int)Math.round(px2 + 7*pixelProPunkt*Math.cos(alpha+Math.PI/7)),(int)Math.round(py2 + 7*pixelProPunkt*Math.sin(alpha+Math.PI/7)));
      g.drawLine((int)Math.round(px2),(int)Math.round(py2),
                 (int)Math.round(px2 + 7*pixelProPunkt*Math.cos(alpha-Math.PI/7)),(int)Math.round(py2 + 7*pixelProPunkt*Math.sin(alpha-Math.PI/7)));
    }
  }
  public void punkt(double x,double y, boolean kreuz) {
    // A cross spans 3 points left and right and from 4 points below to 3 above; otherwise a
    // zero-length line marks a single pixel.
    double dx = punktBreite();
    double dy = punktHöhe();
    if (kreuz) {
      linie(x-3*dx,y-4*dy,x+3*dx,y+3*dy);
      linie(x-3*dx,y+3*dy,x+3*dx,y-4*dy);
    } else {
      linie(x,y,x,y);
    }
  }
  public void polygon(int[] pointsX, int[] pointsY, int n) {
    g.drawPolyline(pointsX,pointsY,n);
  }
  /**
   * Zeichnet eine Gerade, Halbgerade, Strecke, einen Kreis oder einen Bogen.
   */
  public void objekt(Term objekt) {
    // Line-like terms hold x0, dx, y0, dy at indices 0 to 3; a null or NaN object draws nothing.
    if (objekt == null || objekt.isNaN()) return;
    // Any of the low three bits marks a line-like object: GERADE and HALBGERADE are extended to
    // the range, any other such kind is drawn from (x0, y0) to (x0 + dx, y0 + dy).
    if ((objekt.erg.objekt & 7) != 0) {
      double x,y,x2,y2;
      switch (objekt.erg.objekt) {
        case Ergebnis.GERADE:
          // When Zahlen.runden5 turns dx measured in pixels into 0, the line is drawn vertically
          // from bUnten to bOben.
          if (Zahlen.runden5(objekt.wert(1)/pixelBreite()) == 0) {  // senkrecht
            x = x2 = objekt.wert(0);
            y = bUnten;
            y2 = bOben;
            break;
          }
          // Taken across the full width, then clipped at top and bottom; if both ends lie beyond
          // the same edge nothing is drawn. Example: through (0, 0) with direction (1, 2) in -1..1
          // gives (−1, −2)–(1, 2), clipped to (−0.5, −1)–(0.5, 1).
          x = bLinks;
          x2 = bRechts;
          y = objekt.wert(2) + (bLinks - objekt.wert(0)) * objekt.wert(3) / objekt.wert(1);
          y2 = objekt.wert(2) + (bRechts - objekt.wert(0)) * objekt.wert(3) / objekt.wert(1);
          if (y2 > bOben) {
            if (y > bOben) return;
            double k = (y2 - bOben) / (y2 - y);
            y2 = k * y + (1-k) * y2;
            x2 = k * x + (1-k) * x2;
          } else if (y > bOben) {
            double k = (y - bOben) / (y - y2);
            y = k * y2 + (1-k) * y;
            x = k * x2 + (1-k) * x;
          }
          if (y2 < bUnten) {
            if (y < bUnten) return;
            double k = (bUnten - y2) / (y - y2);
            y2 = k * y + (1-k) * y2;
            x2 = k * x + (1-k) * x2;
          } else if (y < bUnten) {
            double k = (bUnten - y) / (y2 - y);
            y = k * y2 + (1-k) * y;
            x = k * x2 + (1-k) * x;
          }
          break;
        case Ergebnis.HALBGERADE:
          // A ray with zero direction has no extent and is skipped.
          if (objekt.wert(1) == 0 && objekt.wert(3) == 0) return;
          x = x2 = objekt.wert(0);
          y = y2 = objekt.wert(2);
          // Exactly zero dx means vertical; the ray runs from its start to the top or bottom edge
          // by the sign of dy.
          if (objekt.wert(1) == 0) {  // senkrecht
            if (objekt.wert(3) > 0) {
              y2 = bOben;
            } else {
              y2 = bUnten;
            }
          } else {
            if (objekt.wert(1) > 0) {
              x2 = bRechts;
            } else {
              x2 = bLinks;
            }
            // The ray runs to the left or right edge and only its far end is clipped; start and
            // far end beyond the same edge draw nothing.
            y2 += (x2 - x) * objekt.wert(3) / objekt.wert(1);
            if (y2 > bOben) {
              if (y > bOben) return;
              double k = (y2 - bOben) / (y2 - y);
              y2 = k * y + (1-k) * y2;
              x2 = k * x + (1-k) * x2;
            }
            if (y2 < bUnten) {
              if (y < bUnten) return;
              double k = (bUnten - y2) / (y - y2);
              y2 = k * y + (1-k) * y2;
              x2 = k * x + (1-k) * x2;
            }
          }
          break;
        default:
          x = objekt.wert(0);
          y = objekt.wert(2);
          x2 = x + objekt.wert(1);
          y2 = y + objekt.wert(3);
      }
      // RÜCKWÄRTS in erg.pfeil puts an arrow at the start, VORWÄRTS at the end, QUER adds cross
      // strokes.
      linie(x, y, x2, y2,
            (objekt.erg.pfeil & Ergebnis.RÜCKWÄRTS) != 0, (objekt.erg.pfeil & Ergebnis.VORWÄRTS) != 0, (objekt.erg.pfeil & Ergebnis.QUER) != 0);
    } else if (objekt.erg.objekt == Ergebnis.KREIS) {
      // Radius is the length of (wert(1), wert(3)) around the centre (wert(0), wert(2)).
      kreis(objekt.wert(0),objekt.wert(2),
            Math.sqrt(objekt.wert(1)*objekt.wert(1) + objekt.wert(3)*objekt.wert(3)));
    } else if (objekt.erg.objekt == Ergebnis.BOGEN) {
      // For an arc the centre is (wert(0), wert(3)), start and end vectors are (wert(1), wert(4))
      // and (wert(2), wert(5)); the radius comes from the start vector.
      double alpha1 = Math.atan2(objekt.wert(4),objekt.wert(1));
      double alpha2 = Math.atan2(objekt.wert(5),objekt.wert(2));
      if (alpha2 > alpha1) {
        bogen(objekt.wert(0),objekt.wert(3),
              Math.sqrt(objekt.wert(1)*objekt.wert(1)
                      + objekt.wert(4)*objekt.wert(4)),alpha1,alpha2-alpha1,
              (objekt.erg.pfeil & Ergebnis.RÜCKWÄRTS) != 0,(objekt.erg.pfeil & Ergebnis.VORWÄRTS) != 0);
      } else {
        // When the end angle is not greater, the sweep passes through 2π: start (0, 1) at π/2 and
        // end (1, 0) at 0 give 3π/2.
        bogen(objekt.wert(0),objekt.wert(3),
              Math.sqrt(objekt.wert(1)*objekt.wert(1)
                      + objekt.wert(4)*objekt.wert(4)),alpha1,2*Math.PI+alpha2-alpha1,
              (objekt.erg.pfeil & Ergebnis.RÜCKWÄRTS) != 0,(objekt.erg.pfeil & Ergebnis.VORWÄRTS) != 0);
      }
    }
  }
  /** Länge einer Strecke bzw. Winkel eines Bogens, sonst NaN.
   */
  public double objektWert(Term objekt) {
    // Example: a segment with dx 3 and dy 4 gives 5; an arc from angle π/2 to 0 gives 3π/2.
    if (objekt == null || objekt.isNaN()) return Double.NaN;
    if (objekt.erg.objekt == Ergebnis.STRECKE) {
      double x = objekt.wert(1), y = objekt.wert(3);
      return Math.sqrt(x * x + y * y);
    } else if (objekt.erg.objekt == Ergebnis.BOGEN) {
      double alpha1 = Math.atan2(objekt.wert(4),objekt.wert(1));
      double alpha2 = Math.atan2(objekt.wert(5),objekt.wert(2));
      if (alpha2 < alpha1) alpha2 += 2*Math.PI;
      return alpha2 - alpha1;
    } else {
      return Double.NaN;
    }
  }
  /** Setzt die Textposition neben einem Punkt oder Objekt.
   * @return Ausrichtung des Textes
   */
  public int textPositionPunktOderObjekt(Term objekt, Term tDx, Term tDy) {
    // Lines: the label is centred at fraction tDx along the direction (default 0.5, the midpoint)
    // and pushed tDy + 8 points along the normal.
    if ((objekt.erg.objekt & 7) != 0) {
      double x = objekt.wert(1);
      double y = objekt.wert(3);
      double alpha = Math.atan2(y, x) + Math.PI / 2;
      double dx = (tDx != null ? tDx.wert() : 0.5);
      double dy = (tDy != null ? tDy.wert() : 0);
      textx0 = textx = pixelx(objekt.wert(0) + dx*x)
                                    + (dy+8)*Math.cos(alpha)*pixelProPunkt;
      texty = pixely(objekt.wert(2) + dx*y)
                                    - (dy+8)*Math.sin(alpha)*pixelProPunkt
                               + fontMetrics.getAscent();  // Referenz ist unten
      return Text.MitteH | Text.MitteV;
    } else if (objekt.erg.objekt == Ergebnis.KREIS) {
      // Circle: tDx is an angle (default −π/4, lower right) and the label sits tDy + 8 points
      // outside the circle there.
      double dx = (tDx != null ? tDx.wert() : - Math.PI / 4);
      double dy = (tDy != null ? tDy.wert() : 0);
      double x = objekt.wert(1);
      double y = objekt.wert(3);
      double r = Math.sqrt(x*x+y*y);  
      textx0 = textx = pixelx(objekt.wert(0) + Math.cos(dx)*r)
                                    + (dy+8)*pixelProPunkt*Math.cos(dx);
      texty = pixely(objekt.wert(2) + Math.sin(dx)*r)
                                    - (dy+8)*pixelProPunkt*Math.sin(dx)
                               + fontMetrics.getAscent();
      return Text.MitteH | Text.MitteV;
    } else if (objekt.erg.objekt == Ergebnis.BOGEN) {
      double dx;
      // Arc: the default angle is the middle of the sweep, adding 2π when the end is not beyond
      // the start; a given tDx counts from the start angle.
      if (tDx == null) {
        double alpha1 = Math.atan2(objekt.wert(4),objekt.wert(1));
        double alpha2 = Math.atan2(objekt.wert(5),objekt.wert(2));
        if (alpha2 <= alpha1 + 0.000001) alpha2 += 2*Math.PI;
        dx = (alpha1 + alpha2) / 2;
      } else {
        dx = tDx.wert() + Math.atan2(objekt.wert(4),objekt.wert(1));
      }
      double dy = (tDy != null ? tDy.wert() : 0);
      double x = objekt.wert(1);
      double y = objekt.wert(4);
      double r = Math.sqrt(x*x+y*y);  
      textx0 = textx = pixelx(objekt.wert(0) + Math.cos(dx)*r)
                                    + (dy+8)*pixelProPunkt*Math.cos(dx);
      texty = pixely(objekt.wert(3) + Math.sin(dx)*r)
                                    - (dy+8)*pixelProPunkt*Math.sin(dx)
                               + fontMetrics.getAscent();
      return Text.MitteH | Text.MitteV;
    } else if (objekt.erg.zeilen == 3) {
      double r1 = objekt.wert(0);
      double r2 = objekt.wert(1);
      double r3 = objekt.wert(2);
      projektion(r1, r2, r3);
      textx = pixelx(px);
      texty = pixely(py);
    } else {
      textx = pixelx(objekt.wert(0));
      texty = pixely(objekt.wert(1));
    }
    // The label goes 4 points left and 4 points plus one ascent below the point, then tDx points
    // right and tDy points up.
    textx -= 4 * pixelProPunkt;
    if (tDx != null) textx += tDx.wert() * pixelProPunkt;
    textx0 = textx;
    texty += 4*pixelProPunkt + fontMetrics.getAscent();
    if (tDy != null) texty -= tDy.wert() * pixelProPunkt;
    return Text.MitteH | Text.Oben;
  }
//--------------
// BeweglicherPunkt
//--------------
  /** Sucht den beweglichen Punkt unter dem Cursor.
   * @param px,py - Bildschirmkoordinaten, Pixel
   */
  public BeweglicherPunkt cursorAufPunkt(int px, int py) {
    // Bounds are exclusive, so a point counts within 4 pixels on each axis; the first match in
    // list order wins.
    int xl = px - 5;
    int xr = px + 5;
    int yo = py - 5;
    int yu = py + 5;
    for (BeweglicherPunkt pt : beweglichePunkte) {
      if (xl < pt.px && pt.px < xr && yo < pt.py && pt.py < yu) {
        return pt;
      }
    }
    return null;
  }    
  /** Prüft, ob der Cursor auf einem Link liegt, und öffnet ihn gegebenenfalls.
   * @param px,py Bildschirmkoordinaten, Pixel
   */
  public boolean cursorAufLink(int px, int py, Main programm) {
    // Bounds are inclusive; the first link containing the cursor is handled.
    for (Link lk : links) {
      if (lk.links <= px && px <= lk.rechts && lk.oben <= py && py <= lk.unten) {  
        if (programm != null) {
          switch (lk.typ) {
            case DokumentOderAufgabe.DOKUMENT:
              programm.dokumentLaden(lk.adresse, lk.imDokument, lk.quelltextUrl, true);
              break;
            case DokumentOderAufgabe.LÖSUNG:
              programm.dokumentLaden(lk.adresse, lk.imDokument, lk.quelltextUrl, false);
              break;
            case DokumentOderAufgabe.AUFGABE:
              programm.aufgabeLaden(lk.adresse, lk.imDokument, lk.quelltextUrl);
              break;
            case DokumentOderAufgabe.LINK:
              // Exceptions from building the URI or opening the browser are ignored and the hit is
              // still reported.
              try {
                Desktop.getDesktop().browse(new URI(lk.adresse));
              } catch (Exception e) {}
          }
        }  
        return true;
      }
    }
    return false;
  }
  /** Legt einen beweglichen Punkt an oder übernimmt die Position eines vorhandenen.
   * @param step Schrittweite
   * @param schiebPunkt Objekt, auf dem der Punkt verschoben werden kann
   */
  public void beweglicherPunkt(Term punkt, String name, int index,
                               double step, Term schiebPunkt,
                               QuelltextUndObjekte qo, int indexAnfang, int indexEnde) {
    // A known point with the same name and index and no slider range keeps its stored position,
    // overriding the value the program just computed; this is how a dragged point persists across
    // redraws.
    for (BeweglicherPunkt pt : beweglichePunkte) {
      if (pt.name.equals(name) && pt.index == index
                               && Double.isNaN(pt.schieberVon)) {
        punkt.setWert(0, pt.x);
        punkt.setWert(1, pt.y);
        pt.umgebungSpeichern(this);
        return;
      }
    }
    // A new point starts at the term's current value, and the term then receives the coordinates
    // the new point holds.
    BeweglicherPunkt pt = new BeweglicherPunkt(this, punkt.wert(0), punkt.wert(1), name, index, step, schiebPunkt, Double.NaN, Double.NaN, qo, indexAnfang, indexEnde);
    beweglichePunkte.add(pt);
    punkt.setWert(0, pt.x);
    punkt.setWert(1, pt.y);
  }
  /** Senkrechter Schieber an der Textposition über die angegebene Zeilenzahl.
   */
  public BeweglicherPunkt schieber(Term wert, String name, int zeilen, QuelltextUndObjekte qo, int indexAnfang, int indexEnde) {
    // The vertical track runs from the top of the current text line down over zeilen lines of font
    // size × zeilenabstand, 5 points right of textx.
    double oben = yzurück(texty - fontMetrics.getAscent());
    double unten = yzurück(texty + fontMetrics.getDescent()
                         + (zeilen-1) * font.getSize() * zeilenabstand);
    double[] linieZahlen = {xzurück(textx) + 5*punktBreite(), 0, oben, unten - oben};
    Term linie = new Term(2, 2, linieZahlen, Ergebnis.STRECKE);
    // Track in black with the standard stroke, handle in the current colour with schieberStroke;
    // stroke is restored before each return.
    g.setColor(Color.black);
    g.setStroke(stdStroke);
    objekt(linie);
    g.setColor(farbe);
    g.setStroke(schieberStroke);
    for (BeweglicherPunkt pt : beweglichePunkte) {
      if (pt.name.equals(name) && pt.index == -1) {
        punkt(pt.x, pt.y, true);
        g.setStroke(stroke);
        wert.setWert(0, pt.schieberWert());
        return pt;
      }
    }
    // This slider's value runs 0..1 along the track, so the computed t places the new handle at
    // that fraction.
    double t = wert.berechnenAlles(this);
    BeweglicherPunkt pt = new BeweglicherPunkt(this, linieZahlen[0] + t*linieZahlen[1], linieZahlen[2] + t*linieZahlen[3], name, -1, 0, linie, 0, 1, qo, indexAnfang, indexEnde);
    beweglichePunkte.add(pt);
    punkt(pt.x, pt.y, true);
    g.setStroke(stroke);
    wert.setWert(0, pt.schieberWert());
    return pt;
  }
  /** Waagerechter Schieber mit Termen als Parametern.
   * @param links,rechts in Punkten
   * @param dy Abstand vom oberen Rand in Punkten, 0 falls null
   */
  public BeweglicherPunkt schieber(Term wert, String name, int index, Term von, Term bis, Term links, Term rechts, Term dy, boolean bereich, QuelltextUndObjekte qo, int indexAnfang, int indexEnde) {
    double[] linieZahlen;
    // links and rechts are points from the left edge of the range, so rechts must be given
    // together with links; the track lies 5 points plus dy below the top.
    if (links != null) {
      linieZahlen = new double[] 
        {bLinks + links.berechnenAlles(this) * punktBreite(),
         (rechts.berechnenAlles(this) - links.berechnenAlles(this)) * punktBreite(),
         bOben - (dy != null ? 5 + dy.berechnenAlles(this) : 5) * punktHöhe(),
         0};
    } else {
      // Default track starts 60 points in and ends 20 points before the right edge.
      linieZahlen = new double[] 
        {bLinks + 60 * punktBreite(),
         bRechts - bLinks - 80 * punktBreite(),
         bOben - (dy != null ? 5 + dy.berechnenAlles(this) : 5) * punktHöhe(),
         0};
    }
    Term linie = new Term(2, 2, linieZahlen, Ergebnis.STRECKE);
    g.setColor(Color.black);
    g.setStroke(stdStroke);
    objekt(linie);
    g.setColor(farbe);
    g.setStroke(schieberStroke);
    for (BeweglicherPunkt pt : beweglichePunkte) {
      // A non-NaN schieberVon keeps horizontal sliders apart from plain movable points with the
      // same name and index.
      if (pt.name.equals(name) && pt.index == index && !Double.isNaN(pt.schieberVon)) {
        punkt(pt.x, pt.y, true);
        g.setStroke(stroke);
        wert.setWert(0, pt.schieberWert());
        return pt;
      }
    }
    double schieberVon = von.berechnenAlles(this);
    double schieberBis = bis.berechnenAlles(this);
    // The handle is clamped to the track: with von 0, bis 10 and value 12, t is 1 and the handle
    // sits at the right end.
    double t = Math.min(Math.max((wert.wert(0) - schieberVon) / (schieberBis - schieberVon), 0), 1);
    BeweglicherPunkt pt = new BeweglicherPunkt(this, linieZahlen[0] + t*linieZahlen[1], linieZahlen[2], name, index, 0, linie, schieberVon, schieberBis, qo, indexAnfang, indexEnde);
    beweglichePunkte.add(pt);
    // schieberSetWert is only called when no clamping happened, so a value outside von..bis is not
    // stored.
    if (t == (wert.wert(0) - schieberVon) / (schieberBis - schieberVon)) pt.schieberSetWert(this, wert.wert(0));
    punkt(pt.x, pt.y, true);
    g.setStroke(stroke);
    wert.setWert(0, pt.schieberWert());
    return pt;
  }
  /** Variante mit Angaben in Pixeln
   * @param links,rechts,dy in Pixeln
   */
  public BeweglicherPunkt schieber(Term wert, String name, double von, double bis, int links, int rechts, int dy, QuelltextUndObjekte qo, int indexAnfang, int indexEnde) {
    // Pixel variant, chosen when links, rechts and dy are ints; the track starts links pixels
    // right of the left edge and 5 + dy pixels below the top.
    return schieber(wert, name, von, bis, new double[] 
                      {bLinks + links * pixelBreite(),
                       (rechts-links) * pixelBreite(),
                       bOben - (5 + dy) * pixelHöhe(),
                       0}, qo, indexAnfang, indexEnde);
  }
  /** Variante mit Angaben in Punkten
   * @param links,rechts,dy in Punkten
   */
  public BeweglicherPunkt schieber(Term wert, String name, double von, double bis, double links, double rechts, double dy, QuelltextUndObjekte qo, int indexAnfang, int indexEnde) {
    return schieber(wert, name, von, bis, new double[] 
                      {bLinks + links * punktBreite(),
                       (rechts-links) * punktBreite(),
                       bOben - (5 + dy) * punktHöhe(),
                       0}, qo, indexAnfang, indexEnde);
  }
  
  /** Zeichnet den Schieber auf der Linie linieZahlen und legt ihn bei Bedarf an.
   */
  public BeweglicherPunkt schieber(Term wert, String name, double von, double bis, double[] linieZahlen, QuelltextUndObjekte qo, int indexAnfang, int indexEnde) {
    // The existing slider is matched by name, index −1 and a non-NaN schieberVon.
    Term linie = new Term(2, 2, linieZahlen, Ergebnis.STRECKE);
    g.setColor(Color.black);
    g.setStroke(stdStroke);
    objekt(linie);
    g.setColor(farbe);
    g.setStroke(schieberStroke);
    for (BeweglicherPunkt pt : beweglichePunkte) {
      if (pt.name.equals(name) && pt.index == -1 && !Double.isNaN(pt.schieberVon)) {
        punkt(pt.x, pt.y, true);
        g.setStroke(stroke);
        wert.setWert(0, pt.schieberWert());
        return pt;
      }
    }
    // Example: von 0, bis 1 and value 0.25 put the handle a quarter of the way along the track.
    double t = Math.min(Math.max((wert.wert(0) - von) / (bis - von), 0), 1);
    BeweglicherPunkt pt = new BeweglicherPunkt(this, linieZahlen[0] + t*linieZahlen[1], linieZahlen[2], name, -1, 0, linie, von, bis, qo, indexAnfang, indexEnde);
    beweglichePunkte.add(pt);
    if (t == (wert.wert(0) - von) / (bis - von)) pt.schieberSetWert(this, wert.wert(0));
    punkt(pt.x, pt.y, true);
    g.setStroke(stroke);
    wert.setWert(0, pt.schieberWert());
    return pt;
  }   
//--------------
// AuswahlButton
//--------------
  /** Setzt alle Animationen außer der mit der Nummer nr zurück.
   */
  public void resetAnimationen(int nr) {
    // Number 0 is the standard animation; e.g. nr 2 resets the standard animation and every
    // numbered one except number 2.
    if (nr != 0) animation.reset();
    for (Animation a : animationen) {
      if (nr != a.nr) a.reset();
    }
  }
  /**
   * Prüft, ob der Cursor auf einem Button oder einer Animationssteuerung liegt.
   * @param klick ob geklickt wurde
   */
  public boolean cursorAufButton(int px, int py, boolean klick) {
    // Buttons are checked before animations and the first box under the cursor ends the search;
    // without klick this only reports the hit.
    for (AuswahlButton ab : auswahlButtons) {
      for (ButtonBox box : ab.boxes) {
        if (box.cursorInBox(px, py)) {
          if (klick) {
             // A click sets x to box.set, or, if it already equals set, to box.reset, falling back
             // to x0 when reset is NaN; set 1, reset NaN, x0 0 toggles 0, 1, 0.
             ab.x = (ab.x == box.set ? (Double.isNaN(box.reset) ? ab.x0 : box.reset) : box.set);
             if (ab.qo != null) {
                // The new value is also written into the program text between indexAnfang and
                // indexEnde.
                ab.qo.ersetzeText(ab.indexAnfang, ab.indexEnde, Zahlen.zahlImQuelltext(ab.x, 3));
             }
          }
          return true;
        }
      }
    }
    if (animation.cursorAufAnimation(px, py, klick, this)) return true;
    for (Animation a : animationen) {
      if (a.cursorAufAnimation(px, py, klick, this)) return true;
    }
    return false;
  }
  /**
   * Legt einen Auswahlbutton an oder übernimmt den Wert eines vorhandenen.
   */
  public void button(Term wert, String name, int index, QuelltextUndObjekte qo, int indexAnfang, int indexEnde) {
    // An existing button with this name and index overrides wert with its stored value; a new one
    // takes wert's value and leaves wert unchanged.
    for (AuswahlButton ab : auswahlButtons) {
      if (ab.name.equals(name) && ab.index == index) {
        wert.setWert(0, ab.x);
        return;
      }
    }
    AuswahlButton ab = new AuswahlButton(this, wert.wert(0), name, index, qo, indexAnfang, indexEnde);
    auswahlButtons.add(ab);
  }

  public void animation(Term wert, double ende, boolean periodisch, int nr) {
    // Number 0 uses the standard animation; any other number reuses the matching entry or appends
    // a new Animation.
    if (nr == 0) {  // standard
      animation.animation(wert, ende, periodisch, this);
    } else {
      for (Animation a : animationen) {
        if (nr == a.nr) {
          a.animation(wert, ende, periodisch, this);
          return;
        }
      }
      Animation a = new Animation(nr);
      animationen.add(a);
      a.animation(wert, ende, periodisch, this);
    }  
  }
  /** Legt an der Textposition eine Box für den Button an.
   */
  public boolean buttonText(String name, int index, double set, double reset, int s) {
    // The box is placed at the current text position shifted by gdx, gdy; without a matching
    // button nothing is created and false is returned.
    for (AuswahlButton ab : auswahlButtons) {
      if (ab.name.equals(name) && ab.index == index) {
        return ab.box(gdx +textx, gdy +texty, s, set, reset);
      }    
    }
    return false;
  }  
  public boolean buttonText(int s, boolean reset, int nr) {
    // Same lookup as animation(): 0 for the standard animation, otherwise by number; an unknown
    // number gives false.
    if (nr == 0) {
      return animation.buttonText(s, reset, this);
    } else {
      for (Animation a : animationen) {
        if (nr == a.nr) return a.buttonText(s, reset, this);
      }
    }
    return false;
  }  
  
}
