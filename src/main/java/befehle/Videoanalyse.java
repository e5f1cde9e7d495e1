/*
 * Loads a video, draws the selected frame through the transform computed in BildVideo, and draws
 * the marked points on top. einlesen reads the settings, then either parks the command as an
 * unfinished block when "Ende" follows at once, or reads points, data rows and the end.
 * fortsetzung wraps the command in push and pop, so its changes to the graphics data end with it.
 */
package befehle;

import compiler.QuelltextUndObjekte;

import editor.SyntaxHighlighting;

import grafik.GrafikDaten;
import grafik.Video;

import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;

/** Stellt ein Video zur Analyse dar: Zeit, Ursprung und markierte Punkte je Bild. */
public class Videoanalyse extends BildVideo {

    private Videoanalyse (QuelltextUndObjekte qo) {
        this (true, qo);
    }

    /** analyse: Zeit, Ursprung und Punkte je Bild; sonst Vermessen (VideoVermessen) */
    protected Videoanalyse (boolean analyse, QuelltextUndObjekte qo) {
        super (analyse, true, qo);
    }

    @Override
    public void ausführen (GrafikDaten gD) {
        // Main.videoLaden caches videos by resolved address, so repeated runs do not reopen the
        // file.
        Video video = main.videoLaden (super.getDateiname (gD), super.getVorspannImDokument (), quelltextUrl);
        AffineTransform transformBild;
        // A null transform ends the command: neither frame nor points are drawn.
        if ((transformBild = super.schieberUndTransformation (gD, video.getWidth (), video.getHeight (), video.getAnzahl (), video.getDt ())) == null) return;
        Image img = video.getImage (getBildNummer ());
        if (img != null) {
            // Any error while drawing the frame is caught, so the points below are still drawn.
            try {
                gD.g.drawImage (img, transformBild, main);
            } catch (Throwable e) {
            }
        } else {
            // No frame image: the video's error text is shown in its place.
            super.fehler (gD, video.getFehlerText (), null, null);
        }
        super.punkteZeichnen (gD);
    }

    public static boolean get (QuelltextUndObjekte qo, ArrayList <Befehl> befehle)
                                     throws SyntaxFehler {
        if (!qo.get0IF ("Videoanalyse", SyntaxHighlighting.Befehl)) return false;
        return einlesen (new Videoanalyse (qo), qo, befehle);
    }

    /** Einstellungen, dann gleich Ende (Fortsetzung später) oder die Fortsetzung */
    static boolean einlesen (Videoanalyse b, QuelltextUndObjekte qo, ArrayList <Befehl> befehle)
                                     throws SyntaxFehler {
        b.getEinstellungen (qo, befehle);

        // "Ende" right after the settings needs a line end and no other unfinished block pending;
        // the command is then stored in qo.bildVideoAnfang for its continuation later, otherwise
        // it is a syntax error.
        if (qo.getIF ("Ende", SyntaxHighlighting.Befehl)) {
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
        // die Datensätze, die BeweglichePunkteCenterAnalyse zwischen die Punkte und Ende schreibt
        while (analyse && (Daten.get (qo, befehle) || qo.zeilenende ())) {
            if (!qo.getNeueZeile ()) throw new SyntaxFehler ();
        }
        getEnde (qo, befehle);
        // Push before and Pop after restore the graphics state changed by drawing the video.
        befehle.add (new PushPop.Push ());
        befehle.add (this);
        befehle.add (new PushPop.Pop (qo));
    }

}
