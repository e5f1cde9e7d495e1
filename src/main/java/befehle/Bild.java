/*
 * Parses a picture command from the source text and later draws the picture with Java2D. The
 * static get reads the keyword, an optional pixel flag, up to four leading numbers (offset, angle,
 * percentage factor), alignment letters with the file name, a mirror flag, and either an anchor
 * point or two corner points. It stores these as terms in a new instance that it appends to the
 * command list. At run time ausführen evaluates the terms against the current GrafikDaten, works
 * out the scale and the centre, and skips pictures that lie outside the visible area. It then
 * draws through an AffineTransform that puts the picture centre on the computed point, while "Bild
 * vermessen" goes to BildVermessen instead.
 */
package befehle;

import compiler.Ergebnis;
import compiler.QuelltextUndObjekte;
import compiler.Term;

import editor.SyntaxHighlighting;

import grafik.GrafikDaten;

import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.net.URL;
import java.util.ArrayList;

import main.Main;

/** Stellt ein Bild dar. */
public class Bild extends Befehl {

    /**
     * Loads the picture and serves as image observer for size queries and drawing.
     */
    private Main main;

    private Term tDx, tDy, tAlpha, tFaktor, tX, tY, tX2, tY2, tDateiname;

    private boolean spiegeln0, imDokument, pixel;

    /**
     * Alignment bits from Text, set only when the letters are directly followed by the file name.
     */
    private int position;

    private URL quelltextUrl;

    @Override
    public void ausführen (GrafikDaten gD) {
        Image img = main.bildLaden (tDateiname.berechnenAllesString (gD), imDokument, quelltextUrl);
        if (img == null) return;
        // Width and height are -1 while the observer has not received the size yet, and the
        // picture is then skipped for this run.
        int höhe0 = img.getHeight (main);
        int breite0 = img.getWidth (main);
        if (höhe0 == -1 || breite0 == -1) return;      
        double cos, sin;
        if (tAlpha != null) {
            // The angle is negated before sine and cosine are taken, and without an angle term the
            // identity rotation is used.
            double alpha = - tAlpha.berechnenAlles (gD);
            cos = Math.cos (alpha);
            sin = Math.sin (alpha);
        } else {
            cos = 1;
            sin = 0;
        }
        // Bounding box of the rotated picture: a 100 by 50 image turned by 90 degrees gives cos 0
        // and a sin of magnitude 1, so breite is 50 and höhe is 100.
        double breite = Math.abs (cos) * breite0 + Math.abs (sin) * höhe0;
        double höhe = Math.abs (sin) * breite0 + Math.abs (cos) * höhe0;
        double px, py, faktor;
        boolean spiegeln = spiegeln0;
        if (tX2 == null) {
            // A percentage of 50 gives 0.5, which is further multiplied by pixelProPunkt unless
            // the '*' flag was set; a factor outside (0, 10000] draws nothing.
            faktor = (tFaktor == null) ? 1 : tFaktor.berechnenAlles (gD) / 100;
            if (!pixel) faktor *= gD.pixelProPunkt;
            if (faktor <= 0 || faktor > 10000) return;
            // Verschiebung je nach Ausrichtung: Mitte (2) zentriert, rechts (4) nach links
            px = (position & Text.MitteH) != 0 ? 0
                    : (position & Text.Rechts) != 0 ? - breite
                    : breite;
            // px becomes the offset of the picture centre from the anchor: with no horizontal bit,
            // breite 100 and factor 2 it is +100, so the anchor lies on the left edge, while right
            // alignment gives -100.
            px = px / 2 * faktor;
            // Mitte (0x10) zentriert, unten (0x20) nach oben
            py = (position & Text.MitteV) != 0 ? 0
                    : (position & Text.Unten) != 0 ? - höhe
                    : höhe;
            // Likewise, with no vertical bit the centre moves down by half the scaled height, so
            // the anchor lies on the top edge.
            py = py / 2 * faktor;
            // Without tX the offsets stay relative to the pixel origin; a two-row tX supplies both
            // coordinates, otherwise tY, if present, gives y.
            if (tX != null) {
                px += gD.pixelx (tX.berechnenAlles (gD));
                if (tX.erg.zeilen == 2) py += gD.pixely (tX.wert (1));
                else if (tY != null) py += gD.pixely (tY.berechnenAlles (gD));
            }
            if (tDx != null) px += pixel ? tDx.berechnenAlles (gD) : tDx.berechnenAlles (gD) * gD.pixelProPunkt;
            // tDy is subtracted so that a positive vertical offset moves the picture up in pixel
            // coordinates; both offsets are in points unless '*' made them pixels.
            if (tDy != null) py -= pixel ? tDy.berechnenAlles (gD) : tDy.berechnenAlles (gD) * gD.pixelProPunkt;
            // The scaled bounding box is compared against gLinks, gOben, gBreite and gHöhe; a
            // picture lying wholly outside, or scaled above 100, is not drawn.
            if (   (px + breite * faktor / 2 < gD.gLinks) || (px - breite * faktor / 2 > gD.gLinks + gD.gBreite)
                || (py + höhe * faktor / 2 < gD.gOben) || (py - höhe * faktor / 2 > gD.gOben + gD.gHöhe)
                || (faktor > 100)) {
                return;
            }
        } else {
            // The parser sets tX2 only after tX and a y value were read, so both corners are
            // complete here.
            double x2 = gD.pixelx (tX.berechnenAlles (gD));
            double y1 = (tX.erg.zeilen == 2) ? gD.pixely (tX.wert (1)) : gD.pixely (tY.berechnenAlles (gD));
            double x3 = gD.pixelx (tX2.berechnenAlles (gD));
            double y4 = (tX2.erg.zeilen == 2) ? gD.pixely (tX2.wert (1)) : gD.pixely (tY2.berechnenAlles (gD));
            double x, y;
            // Swapping reversed x corners turns a right-to-left rectangle into a mirrored picture.
            if (x3 < x2) {
                x = x2;
                x2 = x3;
                x3 = x;
                spiegeln = (! spiegeln);
            }
            // The first corner should have the larger pixel y; swapping toggles mirroring and
            // turns the rotation by 180 degrees, which together flip the picture vertically.
            if (y1 < y4) {
                y = y1;
                y1 = y4;
                y4 = y;
                spiegeln = (! spiegeln);
                cos = - cos;
                sin = - sin;
            }
            double faktorx = (x3 - x2) / breite;
            double faktory = (y1 - y4) / höhe;
            // The smaller axis factor keeps the aspect ratio: a 200 by 100 picture in a 100 by 100
            // rectangle gets 0.5 and is centred with 25 pixels free above and below.
            faktor = Math.min (faktorx, faktory);
            // Coinciding corners give a zero factor, so nothing is drawn.
            if (faktorx <= 0 || faktorx > 10000 || faktory <= 0 || faktory > 10000) return;
            px = (x2 + x3) / 2;
            py = (y1 + y4) / 2;
        }
        AffineTransform t = new AffineTransform ();
        // Both matrices map the picture centre (breite0/2, höhe0/2) onto (px, py); the mirrored
        // one negates the first column, reflecting along the picture's own x axis.
        if (spiegeln) {
            t.setTransform (- faktor * cos, - faktor * sin, - faktor * sin, faktor * cos
                              , px + faktor * (cos * breite0 + sin * höhe0) / 2
                              , py + faktor * (- cos * höhe0 + sin * breite0) / 2);
        } else {
            t.setTransform (faktor * cos, faktor * sin, - faktor * sin, faktor * cos
                              , px + faktor * (- cos * breite0 + sin * höhe0) / 2
                              , py +faktor * (- cos * höhe0 - sin * breite0) / 2);
        }
        // Any error thrown while drawing is swallowed, so the following commands still run.
        try {
            gD.g.drawImage (img, t, main);
        } catch (Throwable e) {
            return;
        }
    }

    /**
     * A lone 'M' counts as horizontal centre, while 'MM' sets both centres. If no file name
     * follows, the highlighting of the consumed text is reset and the index rewound, so the same
     * text can then be read as a number.
     */
    private boolean getPositionName (QuelltextUndObjekte qo) {
        int startIndex = qo.getIndex ();
        int position = 0;
        qo.skipspace ();
        if (qo.get0F ('L', SyntaxHighlighting.Zusatz)) {
            position |= Text.Links;
        } else if (qo.get0F ('M', SyntaxHighlighting.Zusatz)) {
            position |= Text.MitteH;
        } else if (qo.get0F ('R', SyntaxHighlighting.Zusatz)) {
            position |= Text.Rechts;
        }
        if (qo.get0F ('O', SyntaxHighlighting.Zusatz)) {
            position |= Text.Oben;
        } else if (qo.get0F ('M', SyntaxHighlighting.Zusatz)) {
            position |= Text.MitteV;
        } else if (qo.get0F ('U', SyntaxHighlighting.Zusatz)) {
            position |= Text.Unten;
        }
        if ((tDateiname = qo.getKonstante (2)) != null) {
            this.position = position;
            return true;
        }
        qo.syntaxHighlighting (startIndex, qo.getIndex (), 0);
        qo.setIndex (startIndex);
        return false;
    }

    public static boolean get (QuelltextUndObjekte qo, ArrayList <Befehl> befehle)
                                      throws SyntaxFehler {
        if (!qo.get0IF ("Bild", SyntaxHighlighting.Befehl)) return false;
        if (qo.getIF ("vermessen", SyntaxHighlighting.Befehl)) return BildVermessen.getBildVermessen (qo, befehle);
        Term konstante;
        Bild b = new Bild ();
        b.pixel = qo.get0F ("*", SyntaxHighlighting.Zusatz);
        b.imDokument = qo.indexImDokument ();
        b.quelltextUrl = qo.url;
        b.tX = b.tY = b.tX2 = b.tY2 = b.tFaktor = b.tAlpha = b.tDx = b.tDy = null;
        b.main = qo.main;
        // Every slot first tries the file name; in this first slot a number becomes the angle when
        // it ends in °, the factor when followed by %, and otherwise the horizontal offset.
        if (!b.getPositionName (qo)) {
            konstante = qo.getKonstante1 ();
            if (konstante != null) {
                if (qo.letztesZeichen () == '°') {
                    b.tAlpha = konstante;
                } else if (qo.get0 ('%')) {
                    b.tFaktor = konstante;
                } else {
                    b.tDx = konstante;
                }
            }
        }
        // This second slot is skipped once an angle or factor is set; it expects ';' and reads a
        // number as the angle, the factor or the vertical offset.
        if (b.tDateiname == null && !b.getPositionName (qo)) {
            if (b.tAlpha == null && b.tFaktor == null) {
                qo.get (";");
                konstante = qo.getKonstante1 ();
                if (konstante != null) {
                    if (qo.letztesZeichen () == '°') {
                        b.tAlpha = konstante;
                    } else if (qo.get0 ('%')) {
                        b.tFaktor = konstante;
                    } else {
                        b.tDy = konstante;
                    }
                }
            }
        }
        // The third and fourth slots accept only a not yet set angle or a % factor; a plain number
        // or a second factor here is an error.
        if (b.tDateiname == null && !b.getPositionName (qo)) {
            konstante = qo.getKonstante1 ();
            if (konstante != null) {
                if (qo.letztesZeichen () == '°' && b.tAlpha == null) {
                    b.tAlpha = konstante;
                } else {
                    if (!qo.get0 ('%') || b.tFaktor != null) throw new SyntaxFehler ();
                    b.tFaktor = konstante;
                }
            }
        }
        if (b.tDateiname == null && !b.getPositionName (qo)) {
            konstante = qo.getKonstante1 ();
            if (konstante != null) {
                if (qo.letztesZeichen () == '°' && b.tAlpha == null) {
                    b.tAlpha = konstante;
                } else {
                    if (!qo.get0 ('%') || b.tFaktor != null) throw new SyntaxFehler ();
                    b.tFaktor = konstante;
                }
            }
        }
        // After four slots the file name is mandatory.
        if (b.tDateiname == null && !b.getPositionName (qo)) throw new SyntaxFehler ();
        b.spiegeln0 = qo.get0F ("~", SyntaxHighlighting.Zusatz);
        b.tX = qo.getKonstante ();
        if (b.tX != null) {
            // The point must be a single number column of one or two rows, where two rows hold x
            // and y together.
            if (b.tX.erg.typ != Ergebnis.ZAHL || b.tX.erg.spalten != 1 || b.tX.erg.zeilen > 2) throw new SyntaxFehler ();
            if (b.tX.erg.zeilen == 1) {
                b.tY = qo.getKonstante1 ();
            }
            // Zweiter Eckpunkt nur ohne Verschiebung, Faktor und Ausrichtung
            if (b.tDx == null && b.tDy == null && b.tFaktor == null && b.position == 0
                && b.tX != null && (b.tY != null || b.tX.erg.zeilen == 2)
                && (b.tX2 = qo.getKonstante ()) != null) {
                // A one-row second corner needs its own y term.
                if (b.tX2.erg.typ != Ergebnis.ZAHL || b.tX2.erg.spalten != 1 || b.tX2.erg.zeilen > 2
                    || (b.tX2.erg.zeilen == 1 && (b.tY2 = qo.getKonstante1 ()) == null)) throw new SyntaxFehler ();
            }
        }
        // Trailing text is an error, so only complete commands are appended.
        if (!qo.zeilenende ()) throw new SyntaxFehler ();
        befehle.add (b);
        return true;
    }
    
}
