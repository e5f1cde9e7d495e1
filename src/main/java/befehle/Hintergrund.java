/*
 * Sets the drawing background colour from one packed value or from three components, except in
 * black-and-white mode; get parses the Hintergrund line and appends the command.
 */
package befehle;

import compiler.QuelltextUndObjekte;
import compiler.Term;

import editor.SyntaxHighlighting;

import grafik.GrafikDaten;

import java.awt.Color;
import java.util.ArrayList;

public class Hintergrund extends Befehl {
    Term rot, grün, blau;

    @Override
    public void ausführen(GrafikDaten gD) {
        if (!gD.schwarzWeiß) {
            // Each of three values is masked to 0..255, so 300 becomes 44; a single value keeps
            // its low 24 bits.
            if (grün != null)
                gD.hintergrund = new Color(rot.berechnenAllesUInt(gD) & 255, grün.berechnenAllesUInt(gD) & 255, blau.berechnenAllesUInt(gD) & 255);
            else
                gD.hintergrund = new Color(rot.berechnenAllesUInt(gD) & 16777215); // 0xRRGGBB
        }
    }

    public static boolean get(QuelltextUndObjekte qo, ArrayList<Befehl> befehle1) throws SyntaxFehler {
        if (!qo.get0IF("Hintergrund", SyntaxHighlighting.Befehl))
            return false;
        Hintergrund b = new Hintergrund();
        if ((b.rot = qo.getKonstante1()) == null)
            throw new SyntaxFehler();
        // A second value requires a third, so only one or three values are accepted.
        if ((b.grün = qo.getKonstante1()) != null && (b.blau = qo.getKonstante1()) == null)
            throw new SyntaxFehler();
        if (qo.zeilenende()) {
            befehle1.add(b);
            return true;
        }
        throw new SyntaxFehler();
    }
}
