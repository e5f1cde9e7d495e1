package befehle;

import compiler.QuelltextUndObjekte;

import grafik.GrafikDaten;
import grafik.Video;

import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;

/** Stellt ein Video zum Vermessen dar. */
public class VideoVermessen extends BildVideo {

    private VideoVermessen (QuelltextUndObjekte qo) {
        super (false, true, qo);
    }

    @Override
    public void ausführen (GrafikDaten gD) {
        Video video = main.videoLaden (super.getDateiname (gD), super.getVorspannImDokument (), quelltextUrl);
        AffineTransform transformBild;
        if ((transformBild = super.schieberUndTransformation (gD, video.getWidth (), video.getHeight (), video.getAnzahl (), video.getDt ())) == null) return;
        Image img = video.getImage (getBildNummer ());
        if (img != null) {
            try {
                gD.g.drawImage (img, transformBild, main);
            } catch (Throwable e) {
            }
        } else {
            super.fehler (gD, video.getFehlerText (), null, null);
        }
        super.punkteZeichnen (gD);
    }

    public static boolean get (QuelltextUndObjekte qo, ArrayList <Befehl> befehle)
                                     throws SyntaxFehler {
        int startIndex = qo.getIndex ();
        if (!qo.get0IF ("Video", 1)) return false;
        if (!qo.getIF ("vermessen", 1)) {
            qo.setIndex (startIndex);
            return false;
        }
        VideoVermessen b = new VideoVermessen (qo);
        b.getEinstellungen (qo, befehle);

        if (qo.getIF ("Ende", 1)) {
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
        befehle.add (new PushPop.Push ());
        befehle.add (this);
        befehle.add (new PushPop.Pop (qo));
    }

}
