/*
 * Saves a snapshot of the drawing and formatting state held in a GrafikDaten object and later
 * writes it back, so a block of output can change fonts, colours, coordinate settings or filters
 * and then return to the earlier settings. The constructor copies the fields out, and
 * datenWiederherstellen copies them back in and then calls GrafikDaten methods to rebuild state
 * that depends on them. Most fields are copied by reference, so fonts, strokes, paints and the
 * filter array are shared with the GrafikDaten, while the 3×3 projection matrix is copied value by
 * value. When width and height terms were given, restoring also widens the text width and advances
 * the text position.
 */
package grafik;

import compiler.Objekt;
import compiler.QuelltextUndObjekte;
import compiler.Term;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Paint;
import java.awt.Stroke;

public class PushPopGrafikDaten {

    // Daten, die sich waehrend der Ausfuehrung aendern
    public Term tBreite, tHöhe;                   // null, falls nur die Daten gesichert wurden
    public int gBreite, gHöhe;
    public int gsBreite, gsHöhe;
    public int gdx, gdy, gLinks, gOben;
    public double textx, texty, textx0, textbreite;
    public Font font, fontKlein, fontFallback;
    public FontMetrics fontMetrics, fontKleinMetrics, fontKleinMetricsBreite;
    public boolean monospaced;
    public double fontSize;
    public double merkeFontSize;
    public double notebookFontSize, notebookZeilenabstand;
    public String fontFamily;
    public String notebookFontFamily;
    public boolean fett, kursiv, merkeFett, merkeKursiv;
    public boolean kommaFest;
    public int stellen, dezimalstellen;
    public Color farbe, merkeFarbe, notebookFarbe;
    public Color gHintergrund;
    public int schraffur, merkeSchraffur;
    public Paint paint, merkePaint;
    public Stroke stroke, merkeStroke, schieberStroke, merkeSchieberStroke;
    public boolean transparent;
    public int notebook;
    public double bLinks, bRechts, bOben, bUnten;
    public double von, bis;
    public double kX0, kY0, kSx, kSy;
    /**
     * Allocated here so the constructor can copy into the snapshot's own rows instead of sharing
     * the live matrix.
     */
    public double[][] projektionsmatrix = new double[3][3];
    public double negativeAchsen;
    public int maxSchritte;
    public double delta, epsilon, dt;
    public int wrapBigInteger;  // 0, 1, 2 ...
    public String alphabet;
    /**
     * Holds the same array as the GrafikDaten it came from, and restoring hands that same array
     * back rather than a copy.
     */
    public boolean filter[];
    public int filterLänge0, filterLänge;

    /**
     * Creates an empty snapshot whose fields all hold Java defaults and whose matrix is all zeros.
     */
    public PushPopGrafikDaten() {
    }

    /**
     * Saves the state without size terms, so restoring skips both the sub-area copy at the start
     * and the text-area adjustment at the end.
     */
    public PushPopGrafikDaten(GrafikDaten gD) {
        this(gD, null, null);
    }

    public PushPopGrafikDaten(GrafikDaten gD, Term tBreite, Term tHöhe) {
        this.tBreite = tBreite;
        this.tHöhe = tHöhe;
        gBreite = gD.gBreite;
        gHöhe = gD.gHöhe;
        gsBreite = gD.gsBreite;
        gsHöhe = gD.gsHöhe;
        gdx = gD.gdx;
        gdy = gD.gdy;
        gLinks = gD.gLinks;
        gOben = gD.gOben;
        textx = gD.textx;
        texty = gD.texty;
        textx0 = gD.textx0;
        font = gD.font;
        fontKlein = gD.fontKlein;
        fontFallback = gD.fontFallback;
        fontMetrics = gD.fontMetrics;
        fontKleinMetrics = gD.fontKleinMetrics;
        fontKleinMetricsBreite = gD.fontKleinMetricsBreite;
        monospaced = gD.monospaced;
        fontSize = gD.fontSize;
        fontFamily = gD.fontFamily;
        textbreite = gD.textbreite;
        notebookZeilenabstand = gD.notebookZeilenabstand;
        notebookFontSize = gD.notebookFontSize;
        notebookFontFamily = gD.notebookFontFamily;
        fett = gD.fett;
        kursiv = gD.kursiv;
        kommaFest = gD.kommaFest;
        stellen = gD.stellen;
        dezimalstellen = gD.dezimalstellen;
        farbe = gD.farbe;
        gHintergrund = gD.gHintergrund;
        notebookFarbe = gD.notebookFarbe;
        schraffur = gD.schraffur;
        paint = gD.paint;
        stroke = gD.stroke;
        schieberStroke = gD.schieberStroke;
        transparent = gD.transparent;
        notebook = gD.notebook;
        bLinks = gD.bLinks;
        bRechts = gD.bRechts;
        bOben = gD.bOben;
        bUnten = gD.bUnten;
        von = gD.von;
        bis = gD.bis;
        kX0 = gD.kX0;
        kY0 = gD.kY0;
        kSx = gD.kSx;
        kSy = gD.kSy;
        // Copies row by row into the snapshot's own matrix, so later edits to the live matrix
        // leave the snapshot unchanged.
        for (int n = 0; n < 3; n++) {
            System.arraycopy(gD.projektionsmatrix[n], 0, projektionsmatrix[n], 0, 3);
        }
        negativeAchsen = gD.negativeAchsen;
        maxSchritte = gD.maxSchritte;
        alphabet = gD.alphabet;
        delta = gD.delta;

        dt = gD.dt;
        wrapBigInteger = gD.wrapBigInteger;
        // Only the reference is kept, so later changes to the array's contents also show up in the
        // snapshot.
        filter = gD.filter;
        filterLänge0 = gD.filterLänge0;
        filterLänge = gD.filterLänge;
    }

    /**
     * Restores in a fixed order: the optional sub-area copy first, then the plain fields, then the
     * calls that rebuild state from them, then the filters, and last the size terms, which are
     * evaluated against the restored state. If qo is null, the filter fields and the objects are
     * left as they are.
     */
    public void datenWiederherstellen(final GrafikDaten gD, final QuelltextUndObjekte qo) {
        // Runs before any field is restored, so teilbereichKopieren works on the state as it
        // stands at the end of the block.
        if (tBreite != null && tHöhe != null) {
            gD.teilbereichKopieren();
        }
        gD.gBreite = gBreite;
        gD.gHöhe = gHöhe;
        gD.gsBreite = gsBreite;
        gD.gsHöhe = gsHöhe;
        gD.gdx = gdx;
        gD.gdy = gdy;
        gD.gLinks = gLinks;
        gD.gOben = gOben;
        gD.textx = textx;
        gD.texty = texty;
        gD.textx0 = textx0;
        gD.font = font;
        gD.fontKlein = fontKlein;
        gD.fontFallback = fontFallback;
        gD.fontMetrics = fontMetrics;
        gD.fontKleinMetrics = fontKleinMetrics;
        gD.fontKleinMetricsBreite = fontKleinMetricsBreite;
        gD.monospaced = monospaced;
        gD.fontSize = fontSize;
        gD.fontFamily = fontFamily;
        gD.textbreite = textbreite;
        gD.notebookZeilenabstand = notebookZeilenabstand;
        gD.notebookFontSize = notebookFontSize;
        gD.notebookFontFamily = notebookFontFamily;
        gD.fett = fett;
        gD.kursiv = kursiv;
        gD.kommaFest = kommaFest;
        gD.stellen = stellen;
        gD.dezimalstellen = dezimalstellen;
        // Epsilon is recomputed as half a unit in the last restored decimal place instead of being
        // restored; for example, 2 decimal places give 1 / 100 / 2 = 0.005.
        gD.epsilon = 1.0 / Math.pow(10, gD.dezimalstellen) / 2;
        gD.farbe = farbe;
        gD.gHintergrund = gHintergrund;
        gD.notebookFarbe = notebookFarbe;
        gD.schraffur = schraffur;
        gD.paint = paint;
        // Called only after colour, hatching and paint are back in place, so it works from the
        // restored values.
        gD.farbe();
        // Stores the stroke and sets it on the graphics context in one step, so drawing after the
        // restore uses it at once.
        gD.g.setStroke(gD.stroke = stroke);
        gD.schieberStroke = schieberStroke;
        gD.transparent = transparent;
        gD.notebook = notebook;
        gD.bLinks = bLinks;
        gD.bRechts = bRechts;
        gD.bOben = bOben;
        gD.bUnten = bUnten;
        gD.von = von;
        gD.bis = bis;
        gD.kX0 = kX0;
        gD.kY0 = kY0;
        gD.kSx = kSx;
        gD.kSy = kSy;
        for (int n = 0; n < 3; n++) {
            System.arraycopy(projektionsmatrix[n], 0, gD.projektionsmatrix[n], 0, 3);
        }
        gD.negativeAchsen = negativeAchsen;
        gD.maxSchritte = maxSchritte;
        gD.alphabet = alphabet;
        gD.delta = delta;
        gD.dt = dt;
        gD.wrapBigInteger = wrapBigInteger;
        // Called after every font field, size, family and style flag has been restored, so the
        // font is built from the saved settings.
        gD.erzeugeFont();
        if (qo != null) {
            gD.filter = filter;
            gD.filterLänge0 = filterLänge0;
            gD.filterLänge = filterLänge;
            // Each object first drops its filter and then, if a filter array was saved, takes that
            // array with both lengths; a null array leaves all objects unfiltered.
            for (final Objekt oo : qo.objekte) {
                oo.keinFilter();
                if (gD.filter != null) {
                    oo.filter(gD.filter, gD.filterLänge0, gD.filterLänge);
                }
            }
        }
        // Both terms are evaluated only now, against the restored state, and scaled by pixelProCm.
        // The width can only grow.
        if (tBreite != null && tHöhe != null) {
            // Example: textbreite 100, with tBreite evaluating to 3 and pixelProCm 40, gives
            // max(100, 120) = 120.
            gD.textbreite = Math.max(gD.textbreite, tBreite.berechnenAlles(gD) * gD.pixelProCm);
            // With tHöhe 0.5 and pixelProCm 40, texty grows by 20.
            gD.texty += tHöhe.berechnenAlles(gD) * gD.pixelProCm;
        }
    }
}
