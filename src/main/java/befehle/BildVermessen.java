/*
 * Draws a picture for measuring on top of the inherited BildVideo behaviour. ausführen loads the
 * picture and falls back to a 100 by 100 box when it cannot be loaded or sized. It lets the
 * superclass build the transform, draws the picture or an error message, and then draws the
 * points. getBildVermessen reads the settings; when the line ends with Ende it registers the
 * command as qo.bildVideoAnfang, otherwise it reads the points and the end at once through
 * fortsetzung.
 */
package befehle;

import compiler.QuelltextUndObjekte;

import editor.SyntaxHighlighting;

import grafik.GrafikDaten;

import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;

/** Stellt ein Bild zum Vermessen dar. */
public class BildVermessen extends BildVideo {

    private BildVermessen (QuelltextUndObjekte qo) {
        super (false, false, qo);
    }

    @Override
    public void ausführen (GrafikDaten gD) {
        Image img = main.bildLaden (super.getDateiname (gD), super.getVorspannImDokument (), quelltextUrl);
        int höhe0;
        int breite0;
        if (img != null) {
            höhe0 = img.getHeight (main);
            breite0 = img.getWidth (main);
            if (höhe0 == -1 || breite0 == -1) {
                höhe0 = breite0 = 100;
                img = null;
            }
        } else {
            höhe0 = breite0 = 100;
        }
        AffineTransform transformBild;
        // A null transform from the superclass skips both the picture and the points.
        if ((transformBild = super.schieberUndTransformation (gD, breite0, höhe0)) == null) return;
        if (img != null) {
            try {
                gD.g.drawImage (img, transformBild, main);
            } catch (Throwable e) {
            }
        } else {
            super.fehlerKannDateiNichtÖffnen (gD);
        }
        super.punkteZeichnen (gD);
    }

    public static boolean getBildVermessen (QuelltextUndObjekte qo, ArrayList <Befehl> befehle)
                                     throws SyntaxFehler {
        BildVermessen b = new BildVermessen (qo);
        b.getEinstellungen (qo, befehle);
        
        if (qo.getIF ("Ende", SyntaxHighlighting.Befehl)) {
            // A second block opened with Ende while one is still pending is a syntax error.
            if (qo.zeilenende () && qo.bildVideoAnfang == null) {
                qo.bildVideoAnfang = b;
                return true;
            } else {
                throw new SyntaxFehler ();
            }
        }
        b.fortsetzung (qo, befehle);
        return true;
    }
    
    @Override
    public void fortsetzung (QuelltextUndObjekte qo, ArrayList <Befehl> befehle) throws SyntaxFehler {
        getPunkte (qo, befehle);
        getEnde (qo, befehle);
        // The command is added between a Push and a Pop command, so those run directly before and
        // after it.
        befehle.add (new PushPop.Push ());
        befehle.add (this);
        befehle.add (new PushPop.Pop (qo));
    }

}
