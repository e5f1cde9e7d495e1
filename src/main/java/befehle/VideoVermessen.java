/*
 * Reads the two-word command "Video vermessen" and hands a Videoanalyse with analysis switched off
 * to the shared einlesen, which reads the settings and then either the rest or an early "Ende".
 */
package befehle;

import compiler.QuelltextUndObjekte;

import editor.SyntaxHighlighting;

import java.util.ArrayList;

/** Stellt ein Video zum Vermessen dar. */
public class VideoVermessen extends Videoanalyse {

    private VideoVermessen (QuelltextUndObjekte qo) {
        super (false, qo);
    }

    public static boolean get (QuelltextUndObjekte qo, ArrayList <Befehl> befehle)
                                     throws SyntaxFehler {
        int startIndex = qo.getIndex ();
        if (!qo.get0IF ("Video", SyntaxHighlighting.Befehl)) return false;
        // "Video" alone is left for other commands; only the index is restored.
        if (!qo.getIF ("vermessen", SyntaxHighlighting.Befehl)) {
            qo.setIndex (startIndex);
            return false;
        }
        return einlesen (new VideoVermessen (qo), qo, befehle);
    }

}
