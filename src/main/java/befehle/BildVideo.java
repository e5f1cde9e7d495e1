/*
 * Parses a picture or video block from the source text and draws it: file name, an optional
 * preamble, nine settings (Maßstab, colour toggles, spiegeln, angles, length, unit), a Punkte
 * section and a closing Ende. While parsing, getEinstellungen, getPunkte and getEnde record
 * character offsets of the preamble, settings and point sections. At draw time,
 * schieberUndTransformation draws the controls, reads the setting objects and builds the image and
 * point transforms; punkteZeichnen must follow in the same pass because it uses those transforms
 * and values. punkteZeichnen then hands the points to a BeweglichePunkteCenter and, when settings
 * or points changed, rewrites the recorded text sections and shifts the stored offsets to match.
 */
package befehle;

import compiler.Ergebnis;
import compiler.Objekt;
import compiler.QuelltextUndObjekte;
import compiler.Term;
import compiler.TermError;

import editor.SyntaxHighlighting;

import grafik.Animation;
import grafik.AusführungBeenden;
import grafik.AuswahlButton;
import grafik.BeweglichePunkteCenterAnalyse;
import grafik.BeweglichePunkteCenterVermessen;
import grafik.BeweglicherPunkt;
import grafik.GrafikDaten;
import grafik.StreckeOderKreis;
import grafik.Zahlen;

import java.awt.geom.AffineTransform;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import main.Main;

/**
 * Subclasses supply fortsetzung; the analyse and video flags decide which point format is parsed
 * and whether the time slider and play button exist.
 */
public abstract class BildVideo extends Befehl {

    /**
     * When true, points are 3x1 constants grouped by a leading number and an origin O is read;
     * otherwise points are 2x1 and segment/circle lines follow.
     */
    public final boolean analyse;
    /**
     * Enables the time object ooZeit, the play button and the frame slider along the bottom edge.
     */
    public final boolean video;
    /**
     * Kept for rewriting text in punkteZeichnen and for setting up the drawing window.
     */
    private final QuelltextUndObjekte qo;
    protected final Main main;
    protected final URL quelltextUrl;

    // parameter aus QuelltextUndObjekte
    private Term tDateiname;
    /**
     * Both flags come from qo.indexImDokument at parse time; punkteImDokument also requires
     * nesting level zero, so imported points are never written back.
     */
    private boolean vorspannImDokument;
    private boolean punkteImDokument;
    /**
     * Character offsets into the source text, in document order: preamble start, preamble end
     * (also settings start), settings end, then the Punkte section; punkteZeichnen shifts them
     * after each replacement.
     */
    private int vorspannAnf;
    private int vorspannEndEinstellungenAnf;
    private int einstellungenEnd;
    private int punkteAnf;
    private int punkteEnd;
    /**
     * Seconds per video frame, stored by schieberUndTransformation and used to convert between
     * time and frame number.
     */
    private double videoDt;

    // terme und objekten aus den punkten
    private Term A;
    /**
     * A and B must be 2x1 numeric constants; O is read only in analyse mode.
     */
    private Term B;
    private Term O;
    /**
     * Eight lists indexed by point group 0..7, filled by getPunkte and evaluated on every draw.
     */
    private ArrayList<Term>[] allePunkte;
    /**
     * Only created in the non-analyse format; each entry holds the terms of one segment or named
     * line.
     */
    private ArrayList<StreckeOderKreis> streckenUndKreise;
    /**
     * Objects created from the settings lines and the Punkte header; the draw code reads their
     * current values through fkt.
     */
    protected Objekt ooWinkelGrob;
    protected Objekt ooWinkelFein;
    protected Objekt ooLnLänge;
    protected Objekt ooEinheit;
    protected Objekt ooZeit;
    protected Objekt ooButtonBild;
    protected Objekt ooMaßstab;
    protected Objekt ooR;
    protected Objekt ooG;
    protected Objekt ooB;
    protected Objekt ooSpiegeln;
    private BeweglicherPunkt ptSchieber;

    /**
     * Request to write points and settings back into the source on the next punkteZeichnen call
     * where the mouse is not pressed.
     */
    private boolean inQuelltextSchreiben;

    /**
     * The -1 and NaN starting values mark "nothing recorded yet", so the first punkteZeichnen only
     * stores a baseline instead of writing back.
     */
    protected BildVideo(final boolean analyse, final boolean video, final QuelltextUndObjekte qo) {
        this.analyse = analyse;
        this.video = video;
        this.qo = qo;
        inQuelltextSchreiben = false;
        main = qo.main;
        quelltextUrl = qo.url;
        // -1 means no frame was requested from outside; schieberUndTransformation applies a value
        // of 0 or more once and then resets it.
        bildNummerExternGesetzt = -1;
        nEinheit0 = -1;
        farbNummer = -1;
        bildNummer0 = -1;
        spiegeln0 = false;
        maßstab0 = false;
        länge0 = Double.NaN;
        alpha0 = Double.NaN;
    }

    /**
     * Recomputes the file name term as a string on each call.
     */
    protected String getDateiname(final GrafikDaten gD) {
        return tDateiname.berechnenAllesString(gD);
    }

    protected boolean getVorspannImDokument() {
        return vorspannImDokument;
    }

    /**
     * Indexed by nEinheit 0..6, the rounded Einheit slider value; unit 4 shows steps of 10 m with
     * one decimal and unit 5 steps of 100 m with none, e.g. nEinheit 4 and lnLänge 0 give länge =
     * 10*exp(0) = 10 m.
     */
    private final static String[] längeEinheit = {"mm", "cm", "dm", "m",  "m",  "m",  "km"};
    private final static int   [] längeFaktor  = {   1,    1,    1,    1,   10,  100,     1};
    private final static int   [] längeStellen = {   2,    2,    2,    2,    1,    0,     2};

    /**
     * Converts the current time to a one-based frame: time 0.4 s with videoDt 0.2 gives round(2)+1
     * = 3; a still image always reports frame 1.
     */
    public int getBildNummer() {
        return video  ?  (int)Math.round(ooZeit.fkt.wert()/videoDt)+1  :  1;
    }

    /**
     * For a still image a count of 2 is reported rather than the stored value.
     */
    public int getVideoAnzahl() {
        return video  ?  videoAnzahl  :  2;
    }

    public double getVideoDt() {
        return video  ?  videoDt  :  0;
    }

    /**
     * Clamps n to 1..videoAnzahl and stores it zero-based, e.g. n = 0 stores 0 and n =
     * videoAnzahl+5 stores videoAnzahl-1; the next schieberUndTransformation call moves the time
     * slider there.
     */
    public void setBildNummer(final GrafikDaten gD, final int n) {
        if (video)
            bildNummerExternGesetzt = Math.max(Math.min(n, videoAnzahl), 1) - 1;
    }

    /**
     * Forces a write-back even if no setting changed.
     */
    public void setPunkteInQuelltextSchreiben() {
        inQuelltextSchreiben = true;
    }

    /**
     * Current values, recomputed on every schieberUndTransformation call.
     */
    private int nEinheit  ;
    private int farbNummer;
    private int bildNummer;
    private int videoAnzahl;

    /**
     * Values recorded at the last idle draw; punkteZeichnen compares them with the current values
     * to detect a change worth writing back.
     */
    private int bildNummer0;
    private int farbNummer0;
    private int nEinheit0;
    private int bildNummerExternGesetzt;
    private double alpha;
    private double alpha0;
    private double länge;
    private double länge0;
    private double winkelGrob;
    private double winkelFein;
    private double lnLänge;
    private boolean maßstab;
    private boolean maßstab0;
    private boolean spiegeln;
    private boolean spiegeln0;
    /**
     * transformBild maps image pixels into the window; transformPunkt maps points in image units
     * (0..1, y upwards) to the same window positions.
     */
    private AffineTransform transformBild;
    private AffineTransform transformPunkt;

    // schreibt Einstellungen an der unteren Bildschirmkante
    protected AffineTransform schieberUndTransformation(final GrafikDaten gD, final int bildBreite, final int bildHöhe, final int videoAnzahl, final double videoDt) {
           // Stored so getVideoAnzahl, getVideoDt and the frame clamp in setBildNummer use the
           // values of the last draw.
           this.videoAnzahl = videoAnzahl;
           this.videoDt = videoDt;
        // Two text lines at the bottom are reserved for the video controls and are excluded from
        // the image area.
        final int dyUnten = video ? 2*gD.fontMetrics.getHeight() : 0;
        maßstab  = ooMaßstab .fkt.wert() != 0.;
        final int dy = gD.fontMetrics.getAscent();
        if (video) {
            gD.textx = gD.gLinks + 2*gD.pixelProPunkt;
            gD.texty = gD.gOben + gD.gHöhe - gD.fontMetrics.getDescent();
            int py = (int)Math.round(gD.texty);
            // Draws the play toggle whose state is read below through ooButtonBild.
            Text.TextButton.ausführen0(gD, gD.buttonText("ButtonBild", -1, 1., 0., dy));
            int px = (int)Math.round(gD.textx);
            String s = " Bild Nummer: ";
            gD.text(s, px, py);
            final double x0 = px + gD.fontMetrics.stringWidth(s);
            // The right end of the slider leaves room for a time label as wide as the widest
            // expected one.
            final double x1 = gD.gBreite - 2*gD.pixelProPunkt - gD.fontMetrics.stringWidth("( 33333,333 s )");
            final double y0 = py - dy*.8;
            gD.kommaFest = true;
            gD.dezimalstellen = 0;
            // The slider moves ooZeit from 0 to the time of the last frame,
            // (videoAnzahl-1)*videoDt.
            ptSchieber = gD.schieber(ooZeit.fkt, "BildNummer", 0, (videoAnzahl-1)*videoDt, (int)(x0-gD.gLinks), (int)x1, (int)y0-gD.gOben, null, 0, 0);
            final double zeit;
            // A frame requested through setBildNummer overrides the slider once, clamped to the
            // valid time range, and is then cleared.
            if (bildNummerExternGesetzt >= 0) {
                zeit = Math.min(Math.max(bildNummerExternGesetzt*videoDt, 0), (videoAnzahl-1)*videoDt);
                ooZeit.fkt.setWert(0, zeit);
                bildNummerExternGesetzt = -1;
            }
            else
                zeit = ooZeit.fkt.wert();
            // Zero-based frame number: time 0.6 s with videoDt 0.2 gives 3, shown as frame 4.
            bildNummer = (int)Math.round(zeit/videoDt);
            s = gD.toString(bildNummer+1);
            gD.text(s, (int)Math.round(ptSchieber.px-gD.fontMetrics.stringWidth(s)/2)-gD.gdx, (int)Math.round(ptSchieber.py-dy*.8)-gD.gdy);
            gD.dezimalstellen = 3;
            s = "( " + gD.toString(bildNummer*videoDt) + " s )";
            gD.textx = gD.gLinks + gD.gBreite - 2*gD.pixelProPunkt - gD.fontMetrics.stringWidth(s);
            px = (int)Math.round(gD.textx);
            gD.text(s, px, py);
            // A reset flag raised on the previous draw stops playback now, so the last frame is
            // drawn once before stopping.
            if (gD.animation.reset) {
                final Animation animation = gD.animation;
                gD.animation.reset = false;
                animation.läuft = false;
            }
            else {
                gD.animation.reset = false;
                // A nonzero ButtonBild value means play; playback runs from 0 to the time of the
                // second-to-last frame.
                boolean buttonBild = ooButtonBild.fkt.wert() != 0;
                if (buttonBild) {
                    gD.animation.anfang = 0;
                    gD.animation.länge = (videoAnzahl-2)*videoDt;
                    double t = new Date().getTime()/1000.;
                    if (gD.animation.läuft) {
                        // Playback time is wall-clock seconds since the stored start; at the end
                        // it is clamped, the button is switched off and reset is raised for the
                        // next draw.
                        double tVideo = t - gD.animation.zeit;
                        if (tVideo >= gD.animation.länge) {
                            tVideo = gD.animation.länge;
                            for (AuswahlButton ab : gD.auswahlButtons)
                                if (ab.name.equals("ButtonBild") && ab.index == -1)
                                    ab.set(0.);
                            gD.animation.reset = true;
                        }
                        ooZeit.fkt.setWert(0, tVideo);
                        ptSchieber.schieberSetWert(gD, tVideo);
                    }
                    else {
                        gD.animation.läuft = true;
                        // Starting at or after the second-to-last frame restarts from 0; otherwise
                        // the start is backdated so time continues from the current frame, e.g.
                        // frame 5 at 0.2 s per frame backdates by 1 s.
                        if (bildNummer >= videoAnzahl-2) {
                            ooZeit.fkt.setWert(0, 0.);
                            ptSchieber.schieberSetWert(gD, 0);
                            gD.animation.zeit = t;
                        }
                        else
                            gD.animation.zeit = t - bildNummer*videoDt;
                    }
                }
                else if (gD.animation.läuft)
                    gD.animation.reset = true;
            }
        }

        // schreibt Einstellungen an der oberen Bildschirmkante
        final int dyOben;
        // The top controls appear only when the preamble lies in the document; their height
        // becomes dyOben.
        if (vorspannImDokument) {
            gD.textx = gD.textx0 = gD.gLinks + 2*gD.pixelProPunkt;
            gD.texty = gD.gOben + 2*gD.pixelProPunkt + dy;
            int px = (int)Math.round(gD.textx);
            int py = (int)Math.round(gD.texty);
            String s = "Maßstab: ";
            int breite = gD.fontMetrics.stringWidth(s);
            gD.text(s, px, py);
            gD.textx += breite;
            px += breite;
            Text.TextButton.ausführen0(gD, gD.buttonText("Maßstab", -1, 1., 0., dy));
            px = (int)Math.round(gD.textx);
            s = "    r: ";
            breite = gD.fontMetrics.stringWidth(s);
            gD.text(s, px, py);
            gD.textx += breite;
            px += breite;
            Text.TextButton.ausführen0(gD, gD.buttonText("Rotanteil", -1, 1., 0., dy));
            px = (int)Math.round(gD.textx);
            s = " g: ";
            breite = gD.fontMetrics.stringWidth(s);
            gD.text(s, px, py);
            gD.textx += breite;
            px += breite;
            Text.TextButton.ausführen0(gD, gD.buttonText("Grünanteil", -1, 1., 0., dy));
            px = (int)Math.round(gD.textx);
            s = " b: ";
            breite = gD.fontMetrics.stringWidth(s);
            gD.text(s, px, py);
            gD.textx += breite;
            px += breite;
            Text.TextButton.ausführen0(gD, gD.buttonText("Blauanteil", -1, 1., 0., dy));
            // With Maßstab on, a second and third row add the mirror button, two rotation sliders
            // and the length and unit sliders.
            if (maßstab) {
                px = (int)Math.round(gD.textx);
                s = "    spiegeln: ";
                breite = gD.fontMetrics.stringWidth(s);
                gD.text(s, px, py);
                gD.textx += breite;
                px += breite;
                Text.TextButton.ausführen0(gD, gD.buttonText("spiegeln", -1, 1., 0., dy));
                gD.textx = gD.textx0 = gD.gLinks + 2*gD.pixelProPunkt;
                gD.texty += dy*2.4;
                s = "drehen:";
                px = (int)Math.round(gD.textx);
                py = (int)Math.round(gD.texty);
                gD.text(s, px, py);
                final double x0 = px + gD.fontMetrics.stringWidth(s);
                final double y0 = py - dy*.8;
                gD.texty += dy*1.2;
                py = (int)Math.round(gD.texty);
                gD.text("Länge:", px, py);
                gD.kommaFest = true;
                // Coarse angle covers -180..180 degrees on the right quarter; the fine angle
                // further down covers -10..10 degrees on the left.
                BeweglicherPunkt pt = gD.schieber(ooWinkelGrob.fkt, "WinkelGrob", -180, 180, (int)(0.75*gD.gBreite)+5, gD.gBreite-5, (int)y0-gD.gOben, null, 0, 0);
                gD.dezimalstellen = 0;
                s = gD.toString(winkelGrob = ooWinkelGrob.fkt.berechnenAlles(gD)) + "°";
                gD.text(s, (int)Math.round(pt.px-gD.fontMetrics.stringWidth(s)/2)-gD.gdx, (int)Math.round(pt.py-dy*.8)-gD.gdy);
                pt = gD.schieber(ooWinkelFein.fkt, "WinkelFein", -10, 10, (int)(x0-gD.gLinks)+5, (int)(0.75*gD.gBreite), (int)y0-gD.gOben, null, 0, 0);
                gD.dezimalstellen = 1;
                winkelFein = ooWinkelFein.fkt.berechnenAlles(gD);
                // The rotation is the sum of both sliders, e.g. 30 and -2.5 give 27.5 degrees.
                s = gD.toString(alpha = winkelGrob+winkelFein) + "°";
                gD.text(s, (int)Math.round(pt.px-gD.fontMetrics.stringWidth(s)/2)-gD.gdx, (int)Math.round(pt.py-dy*.8)-gD.gdy);
                // The range -0.49..6.49 rounds to the integers 0..6, exactly the valid indices of
                // the unit tables.
                pt = gD.schieber(ooEinheit.fkt, "Einheit", -0.49, 6.49, (int)(0.75*gD.gBreite)+5, gD.gBreite-5, (int)(y0+1.2*dy)-gD.gOben, null, 0, 0);
                nEinheit = (int)Math.round(ooEinheit.fkt.berechnenAlles(gD));
                s = längeFaktor[nEinheit] != 1  ?  längeFaktor[nEinheit] + " " + längeEinheit[nEinheit]  :  längeEinheit[nEinheit];
                gD.text(s, (int)Math.round(pt.px-gD.fontMetrics.stringWidth(s)/2)-gD.gdx, (int)Math.round(pt.py+1.6*dy)-gD.gdy);
                // The slider holds a natural log, so the shown length runs from about 0.285 to
                // 3.48 times längeFaktor.
                pt = gD.schieber(ooLnLänge.fkt, "Länge", Math.log(0.9/Math.sqrt(10)), Math.log(1.1*Math.sqrt(10)), (int)(x0-gD.gLinks)+5, (int)(0.75*gD.gBreite), (int)(y0+1.2*dy)-gD.gOben, null, 0, 0);
                gD.dezimalstellen = längeStellen[nEinheit];
                s = gD.toString(länge = längeFaktor[nEinheit]*Math.exp(lnLänge = ooLnLänge.fkt.berechnenAlles(gD)))+ " " + längeEinheit[nEinheit];
                gD.text(s, (int)Math.round(pt.px-gD.fontMetrics.stringWidth(s)/2)-gD.gdx, (int)Math.round(pt.py+1.6*dy)-gD.gdy);
                // The bottom of the length label decides how far the image area is pushed down.
                py = (int)Math.round(pt.py+1.6*dy) - gD.gdy;
            }
            else {
                // The sliders are hidden, yet the values are still needed for the transforms and
                // for writing back.
                winkelGrob = ooWinkelGrob.fkt.berechnenAlles(gD);
                winkelFein = ooWinkelFein.fkt.berechnenAlles(gD);
                alpha = winkelGrob + winkelFein;
                nEinheit   = (int)Math.round(ooEinheit.fkt.berechnenAlles(gD));
                länge = längeFaktor[nEinheit]*Math.exp(lnLänge = ooLnLänge.fkt.berechnenAlles(gD));
            }
            dyOben = (int)(py + 0.2*dy) - gD.gOben;
        }
        else {
            winkelGrob = ooWinkelGrob.fkt.berechnenAlles(gD);
            winkelFein = ooWinkelFein.fkt.berechnenAlles(gD);
            alpha = winkelGrob + winkelFein;
            nEinheit = (int)Math.round(ooEinheit.fkt.berechnenAlles(gD));
            länge = längeFaktor[nEinheit]*Math.exp(lnLänge = ooLnLänge.fkt.berechnenAlles(gD));
            dyOben = 0;
        }

        // The drawing window is set up only if some height is left between the top and bottom
        // controls.
        if (gD.gHöhe - dyOben - dyUnten > 0)
            Fenster.FensterDouble.fensterIntAusführen(gD, true, gD.gdx + gD.gLinks, gD.gdy + gD.gOben + dyOben, gD.gBreite, gD.gHöhe - dyOben - dyUnten, qo);

        // Graph coordinates are set to the unit square for this window.
        gD.bLinks = 0.;
        gD.bUnten = 0.;
        gD.bRechts = 1.;
        gD.bOben = 1.;
        gD.koordinatensystem();
        gD.textx0 = gD.textx = gD.gLinks;
        gD.texty = gD.gOben + gD.fontSize;

        spiegeln = ooSpiegeln.fkt.wert() != 0;
        final boolean fr = ooR.fkt.wert() != 0;
        final boolean fg = ooG.fkt.wert() != 0;
        final boolean fb = ooB.fkt.wert() != 0;
        // Colour toggles become bits r=1, g=2, b=4, e.g. red and blue give 5; the bits are written
        // back separately in punkteZeichnen.
        farbNummer = (fr?1:0) | (fg?2:0) | (fb?4:0);
        final double cos = Math.cos(alpha*Math.PI/180);
        final double sin = Math.sin(alpha*Math.PI/180);
        // Size of the bounding box of the rotated image: at 90 degrees width and height swap; at
        // 45 degrees both equal (w+h)/√2.
        final double gedrehteBreite = Math.abs(cos)*bildBreite + Math.abs(sin)*bildHöhe;
        final double gedrehteHöhe   = Math.abs(sin)*bildBreite + Math.abs(cos)*bildHöhe;
        final double faktorx = gD.gBreite/gedrehteBreite;
        final double faktory = gD.gHöhe/gedrehteHöhe;
        // One scale for both axes so the whole rotated image fits; no transform is built and null
        // is returned if the scale is not positive or exceeds 10000.
        final double faktor = Math.min(faktorx, faktory);
        if (faktor <= 0 || faktor > 10000)
            return null;
        transformBild = new AffineTransform();
        // Arguments are m00, m10, m01, m11, m02, m12; the translation maps the image centre (w/2,
        // h/2) to the window centre, and mirroring negates the first column.
        if (spiegeln)
            transformBild.setTransform(-faktor*cos, -faktor*sin, -faktor*sin, faktor*cos, (gD.gBreite+faktor*( cos*bildBreite+sin*bildHöhe))/2, (gD.gHöhe+faktor*(-cos*bildHöhe+sin*bildBreite))/2);
        else
            transformBild.setTransform( faktor*cos,  faktor*sin, -faktor*sin, faktor*cos, (gD.gBreite+faktor*(-cos*bildBreite+sin*bildHöhe))/2, (gD.gHöhe+faktor*(-cos*bildHöhe-sin*bildBreite))/2);
        // Punkte in Bildeinheiten (0..1), y-Achse nach oben
        transformPunkt = new AffineTransform();
        // Equals transformBild applied after (x, y) -> (x*w, (1-y)*h), so point (0,0) lands on
        // image pixel (0, h), the lower left corner.
        if (spiegeln)
            transformPunkt.setTransform(-faktor*cos*bildBreite, -faktor*sin*bildBreite,  faktor*sin*bildHöhe, -faktor*cos*bildHöhe, (gD.gBreite+faktor*( cos*bildBreite+sin*bildHöhe))/2 - faktor*sin*bildHöhe, (gD.gHöhe+faktor*(-cos*bildHöhe+sin*bildBreite))/2 + faktor*cos*bildHöhe);
        else
            transformPunkt.setTransform( faktor*cos*bildBreite,  faktor*sin*bildBreite,  faktor*sin*bildHöhe, -faktor*cos*bildHöhe, (gD.gBreite+faktor*(-cos*bildBreite+sin*bildHöhe))/2 - faktor*sin*bildHöhe, (gD.gHöhe+faktor*(-cos*bildHöhe-sin*bildBreite))/2 + faktor*cos*bildHöhe);
        return transformBild;
    }

    /**
     * Still-image form: no frame count and zero frame time.
     */
    protected AffineTransform schieberUndTransformation(final GrafikDaten gD, final int bildBreite, final int bildHöhe) {
        return schieberUndTransformation(gD, bildBreite, bildHöhe, 0, 0);
    }

    /**
     * Centres the file name in the window with up to three message lines below it; null lines are
     * skipped.
     */
    protected void fehler(final GrafikDaten gD, final String zeile1, final String zeile2, final String zeile3) {
        // Uses the file name term's stored value rather than evaluating it again.
        String s = tDateiname.wertString();
        int breite = gD.fontMetrics.stringWidth(s);
        gD.g.drawString(s, gD.gBreite/2 - breite/2, gD.gHöhe/2 - gD.fontMetrics.getDescent());
        if (zeile1 != null) {
            breite = gD.fontMetrics.stringWidth(zeile1);
            gD.g.drawString(zeile1, gD.gBreite/2 - breite/2, gD.gHöhe/2 + gD.fontMetrics.getAscent());
        }
        if (zeile2 != null) {
            breite = gD.fontMetrics.stringWidth(zeile2);
            gD.g.drawString(zeile2, gD.gBreite/2 - breite/2, gD.gHöhe/2 + 2*gD.fontMetrics.getAscent() + gD.fontMetrics.getDescent());
        }
        if (zeile3 != null) {
            breite = gD.fontMetrics.stringWidth(zeile3);
            gD.g.drawString(zeile3, gD.gBreite/2 - breite/2, gD.gHöhe/2 + 3*gD.fontMetrics.getAscent() + 2*gD.fontMetrics.getDescent());
        }
    }

    protected void fehlerKannDateiNichtÖffnen(final GrafikDaten gD) {
        fehler(gD, "kann nicht geöffnet werden.", null, null);
    }

    /**
     * Evaluates all point terms, draws them through a lazily created BeweglichePunkteCenter using
     * the transform from schieberUndTransformation, then writes settings and points back into the
     * source when they changed while idle, stopping execution if text was replaced.
     */
    protected void punkteZeichnen(final GrafikDaten gD) {
        A.berechnenAlles(gD);
        B.berechnenAlles(gD);
        for (int n=0; n < 8; ++n)
            if (allePunkte[n] != null) {
                final Iterator<Term> e = allePunkte[n].iterator();
                while (e.hasNext()) {
                    e.next().berechnenAlles(gD);
                }
            }
        // Segment terms exist only in the non-analyse format; node and index terms are evaluated
        // as unsigned integers and the optional name as a string.
        if (!analyse)
            for (final StreckeOderKreis sk : streckenUndKreise)
                if (sk.tN1 != null) {
                    sk.tN1.berechnenAllesUInt(gD);
                    sk.tK1.berechnenAllesUInt(gD);
                    sk.tN2.berechnenAllesUInt(gD);
                    if (sk.tK2 != null)
                        sk.tK2.berechnenAllesUInt(gD);
                    if (sk.tName != null)
                        sk.tName.berechnenAllesString(gD);
                }
        // The center is created once, stored in gD and reused on later draws.
        if (gD.beweglichePunkteCenter == null) {
            if (analyse)
                gD.beweglichePunkteCenter = new BeweglichePunkteCenterAnalyse(this, A, B, O, allePunkte);
            else
                gD.beweglichePunkteCenter = new BeweglichePunkteCenterVermessen(this, A, B, allePunkte, streckenUndKreise);
        }
        gD.beweglichePunkteCenter.zeichne(gD, transformPunkt, farbNummer, maßstab, längeEinheit[nEinheit], länge, vorspannImDokument);
        // Changes are only taken while no animation runs and the mouse is up; the first pass just
        // records the baseline, any later difference sets the write-back flag.
        if (!gD.animation.läuft && !gD.mauspressed
         && (bildNummer0 < 0  ||  bildNummer0 != bildNummer  ||  farbNummer0 != farbNummer  ||  nEinheit0 != nEinheit  ||  maßstab0 != maßstab  ||  spiegeln0 != spiegeln  ||  alpha0 != alpha  ||  länge0 != länge)) {
            if (bildNummer0 >= 0)
                inQuelltextSchreiben = true;
            bildNummer0 = bildNummer;
            farbNummer0 = farbNummer;
            nEinheit0 = nEinheit;
            maßstab0 = maßstab;
            spiegeln0 = spiegeln;
            alpha0 = alpha;
            länge0 = länge;
        }
        if (inQuelltextSchreiben && !gD.mauspressed) {
            if (punkteImDokument) {
                // The Punkte section is regenerated from the center's current points.
                String text = "Punkte " + gD.beweglichePunkteCenter.getPunkte();
                // Settings are written in the same fixed order getEinstellungen requires, so the
                // result parses again.
                String einstellungen = "Maßstab=" + (maßstab ? "1" : "0") +
                                               "\nRotanteil="  + (((farbNummer & 1) != 0)  ?  "1"  :  "0") +
                                               "\nGrünanteil="  + (((farbNummer & 2) != 0)  ?  "1"  :  "0") +
                                               "\nBlauanteil="  + (((farbNummer & 4) != 0)  ?  "1"  :  "0") +
                                               "\nspiegeln="    + (  spiegeln                ?  "1"  :  "0") +
                                               "\nWinkelGrob="  + Zahlen.zahlImQuelltext(winkelGrob, 3) +
                                               "\nWinkelFein="  + Zahlen.zahlImQuelltext(winkelFein, 3) +
                                               "\nLnLänge="     + Zahlen.zahlImQuelltext(lnLänge   , 3) +
                                               "\nEinheit="     + Zahlen.zahlImQuelltext(nEinheit  , 3) + "\n";
                final String vorspann = gD.beweglichePunkteCenter.getVorspannNachGetPunkte();
                // The Punkte section lies after the settings, so it is replaced first and earlier
                // offsets stay valid.
                boolean ersetzt = qo.ersetzeText(punkteAnf, punkteEnd, text);
                punkteEnd = punkteAnf + text.length();
                if (vorspannImDokument) {
                    // deltaL is the growth of the settings text, e.g. 120 to 125 characters gives
                    // 5, and every offset after it moves by that amount.
                    int deltaL = einstellungen.length() - (einstellungenEnd - vorspannEndEinstellungenAnf);
                    ersetzt |= qo.ersetzeText(vorspannEndEinstellungenAnf, einstellungenEnd, einstellungen);
                    einstellungenEnd += deltaL;
                    punkteAnf += deltaL;
                    punkteEnd += deltaL;
                    if (vorspann != null) {
                        // The preamble lies before the settings, so its growth shifts the settings
                        // end and both Punkte offsets.
                        deltaL = vorspann.length() - (vorspannEndEinstellungenAnf - vorspannAnf);
                        ersetzt |= qo.ersetzeText(vorspannAnf, vorspannEndEinstellungenAnf, vorspann);
                        vorspannEndEinstellungenAnf += deltaL;
                        einstellungenEnd += deltaL;
                        punkteAnf += deltaL;
                        punkteEnd += deltaL;
                    }
                }
                // Once the text was changed, the current execution is ended by throwing
                // AusführungBeenden.
                if (ersetzt)
                    throw new AusführungBeenden();
            }
            // The flag is cleared even when the points are not in the document and nothing was
            // written.
            inQuelltextSchreiben = false;
        }
    }

    // liest Dateiname, Vorspann und Einstellungen
    protected void getEinstellungen(final QuelltextUndObjekte qo, final ArrayList<Befehl> befehle1) throws SyntaxFehler {
        Term fkt;
        // The block must start with a file name constant that ends its line.
        if ((tDateiname = qo.getKonstante(2)) != null && qo.zeilenende() && qo.getNeueZeile()) {
            vorspannImDokument = qo.indexImDokument();
            vorspannAnf = qo.getIndex();
            // Skips blank lines, Fenster commands and Dokument or Aufgabe directive lines; the
            // loop ends at the first other line, the settings start.
            while (true) {
                // Updated each pass, so after the loop it points at the start of the first
                // settings line.
                vorspannEndEinstellungenAnf = qo.getIndex();
                if (qo.zeilenende() || Fenster.get(qo, befehle1))
                    if (qo.getNeueZeile())
                        ;
                    else
                        throw new SyntaxFehler();
                else if (qo.get0IF("Dokument", SyntaxHighlighting.Befehl)) {
                    // Dokument directives are consumed and the loop continues even if the line is
                    // not one of the known forms.
                    if (qo.getIF("Anfang", SyntaxHighlighting.Befehl)) {
                        if (qo.getIF("verbergen", SyntaxHighlighting.Befehl) && qo.zeilenende() && qo.getNeueZeile())
                            ;
                        continue;
                    }
                    else if (qo.getIF("verbergen", SyntaxHighlighting.Befehl)) {
                        if (qo.zeilenende() && qo.getNeueZeile())
                            ;
                        continue;
                    }
                    else if (qo.getIF("vor", SyntaxHighlighting.Befehl) && qo.getIF("Aufgabe", SyntaxHighlighting.Befehl) && qo.zeilenende() && qo.getNeueZeile())
                        ;
                    continue;
                }
                else if (qo.get0IF("Aufgabe", SyntaxHighlighting.Befehl)) {
                    if (qo.getIF("verbergen", SyntaxHighlighting.Befehl)) {
                        if (qo.zeilenende() && qo.getNeueZeile())
                            ;
                        continue;
                    }
                    else if (qo.getIF("im", SyntaxHighlighting.Befehl) && qo.getIF("Dokument", SyntaxHighlighting.Befehl) && qo.zeilenende() && qo.getNeueZeile())
                        ;
                    continue;
                }
                else if (qo.zeilenende() && qo.getNeueZeile())
                    ;
                else
                    break;
            }
            // Start of the setting name; qo.objekt uses it to place the object created for that
            // setting.
            int nameIdx = qo.getIndex();
            // Each of the nine settings must appear in this exact order as name = constant on its
            // own line; any other form throws SyntaxFehler.
            if (qo.get0IF("Maßstab", SyntaxHighlighting.Variable) && qo.get("=") && (fkt = qo.getKonstante1()) != null && qo.zeilenende() && qo.getNeueZeile()) {
                befehle1.add(new ObjektBerechnen(ooMaßstab = qo.objekt(nameIdx, fkt, false), null, fkt));
                qo.skipspace();
                nameIdx = qo.getIndex();
                if (qo.get0IF("Rotanteil", SyntaxHighlighting.Variable) && qo.get("=") && (fkt = qo.getKonstante1()) != null && qo.zeilenende() && qo.getNeueZeile()) {
                    befehle1.add(new ObjektBerechnen(ooR = qo.objekt(nameIdx, fkt, false), null, fkt));
                    qo.skipspace();
                    nameIdx = qo.getIndex();
                    if (qo.get0IF("Grünanteil", SyntaxHighlighting.Variable) && qo.get("=") && (fkt = qo.getKonstante1()) != null && qo.zeilenende() && qo.getNeueZeile()) {
                        befehle1.add(new ObjektBerechnen(ooG = qo.objekt(nameIdx, fkt, false), null, fkt));
                        qo.skipspace();
                        nameIdx = qo.getIndex();
                        if (qo.get0IF("Blauanteil", SyntaxHighlighting.Variable) && qo.get("=") && (fkt = qo.getKonstante1()) != null && qo.zeilenende() && qo.getNeueZeile()) {
                            befehle1.add(new ObjektBerechnen(ooB = qo.objekt(nameIdx, fkt, false), null, fkt));
                            qo.skipspace();
                            nameIdx = qo.getIndex();
                            if (qo.get0IF("spiegeln", SyntaxHighlighting.Variable) && qo.get("=") && (fkt = qo.getKonstante1()) != null && qo.zeilenende() && qo.getNeueZeile()) {
                                befehle1.add(new ObjektBerechnen(ooSpiegeln = qo.objekt(nameIdx, fkt, false), null, fkt));
                                // Buttons for the five toggles exist only when the preamble is in
                                // the document, where the top controls are drawn.
                                if (vorspannImDokument) {
                                    befehle1.add(new Gleich.GleichButton(ooMaßstab , "Maßstab" , null, null, 0, 0));
                                    befehle1.add(new Gleich.GleichButton(ooR       , "Rotanteil", null, null, 0, 0));
                                    befehle1.add(new Gleich.GleichButton(ooG       , "Grünanteil", null, null, 0, 0));
                                    befehle1.add(new Gleich.GleichButton(ooB       , "Blauanteil", null, null, 0, 0));
                                    befehle1.add(new Gleich.GleichButton(ooSpiegeln, "spiegeln", null, null, 0, 0));
                                }
                                qo.skipspace();
                                nameIdx = qo.getIndex();
                                if (qo.get0IF("WinkelGrob", SyntaxHighlighting.Variable) && qo.get("=") && (fkt = qo.getKonstante1()) != null && qo.zeilenende() && qo.getNeueZeile()) {
                                    befehle1.add(new ObjektBerechnen(ooWinkelGrob = qo.objekt(nameIdx, fkt, false), null, fkt));
                                    qo.skipspace();
                                    nameIdx = qo.getIndex();
                                    if (qo.get0IF("WinkelFein", SyntaxHighlighting.Variable) && qo.get("=") && (fkt = qo.getKonstante1()) != null && qo.zeilenende() && qo.getNeueZeile()) {
                                        befehle1.add(new ObjektBerechnen(ooWinkelFein = qo.objekt(nameIdx, fkt, false), null, fkt));
                                        qo.skipspace();
                                        nameIdx = qo.getIndex();
                                        if (qo.get0IF("LnLänge", SyntaxHighlighting.Variable) && qo.get("=") && (fkt = qo.getKonstante1()) != null && qo.zeilenende() && qo.getNeueZeile()) {
                                            befehle1.add(new ObjektBerechnen(ooLnLänge = qo.objekt(nameIdx, fkt, false), null, fkt));
                                            qo.skipspace();
                                            nameIdx = qo.getIndex();
                                            if (qo.get0IF("Einheit", SyntaxHighlighting.Variable) && qo.get("=") && (fkt = qo.getKonstante1()) != null && qo.zeilenende() && qo.getNeueZeile()) {
                                                befehle1.add(new ObjektBerechnen(ooEinheit = qo.objekt(nameIdx, fkt, false), null, fkt));
                                                // End of the settings text that punkteZeichnen
                                                // replaces.
                                                einstellungenEnd = qo.getIndex();
                                                // Skips the same directive and blank lines, without
                                                // Fenster commands, until the Punkte line.
                                                while (true) {
                                                    if (qo.zeilenende())
                                                        if (qo.getNeueZeile())
                                                            ;
                                                        else
                                                            throw new SyntaxFehler();
                                                    else if (qo.get0IF("Dokument", SyntaxHighlighting.Befehl)) {
                                                        if (qo.getIF("Anfang", SyntaxHighlighting.Befehl)) {
                                                            if (qo.getIF("verbergen", SyntaxHighlighting.Befehl) && qo.zeilenende() && qo.getNeueZeile())
                                                                ;
                                                            continue;
                                                        }
                                                        else if (qo.getIF("verbergen", SyntaxHighlighting.Befehl)) {
                                                            if (qo.zeilenende() && qo.getNeueZeile())
                                                                ;
                                                            continue;
                                                        }
                                                        else if (qo.getIF("vor", SyntaxHighlighting.Befehl) && qo.getIF("Aufgabe", SyntaxHighlighting.Befehl) && qo.zeilenende() && qo.getNeueZeile())
                                                            ;
                                                        continue;
                                                    }
                                                    else if (qo.get0IF("Aufgabe", SyntaxHighlighting.Befehl)) {
                                                        if (qo.getIF("verbergen", SyntaxHighlighting.Befehl)) {
                                                            if (qo.zeilenende() && qo.getNeueZeile())
                                                                ;
                                                            continue;
                                                        }
                                                        else if (qo.getIF("im", SyntaxHighlighting.Befehl) && qo.getIF("Dokument", SyntaxHighlighting.Befehl) && qo.zeilenende() && qo.getNeueZeile())
                                                            ;
                                                        continue;
                                                    }
                                                    else if (qo.zeilenende() && qo.getNeueZeile())
                                                        ;
                                                    else
                                                        break;
                                                }
                                            }
                                            else
                                                throw new SyntaxFehler();
                                        }
                                        else
                                            throw new SyntaxFehler();
                                    }
                                    else
                                        throw new SyntaxFehler();
                                }
                                else
                                    throw new SyntaxFehler();
                            }
                            else
                                throw new SyntaxFehler();
                        }
                        else
                            throw new SyntaxFehler();
                    }
                    else
                        throw new SyntaxFehler();
                }
                else
                    throw new SyntaxFehler();
            }
            else
                throw new SyntaxFehler();
        }
        else
            throw new SyntaxFehler();
    }

    // liest bis zum Ende von Punkte
    protected void getPunkte(final QuelltextUndObjekte qo, final ArrayList<Befehl> befehle1) throws SyntaxFehler {
        // Same skip loop as in getEinstellungen, placing the position at the Punkte line.
        while (true) {
            if (qo.zeilenende()  ||  Fenster.get(qo, befehle1))
                if (qo.getNeueZeile())
                    ;
                else
                    throw new SyntaxFehler();
            else if (qo.get0IF("Dokument", SyntaxHighlighting.Befehl)) {
                if (qo.getIF("Anfang", SyntaxHighlighting.Befehl)) {
                    if (qo.getIF("verbergen", SyntaxHighlighting.Befehl) && qo.zeilenende() && qo.getNeueZeile())
                        ;
                    continue;
                }
                else if (qo.getIF("verbergen", SyntaxHighlighting.Befehl)) {
                    if (qo.zeilenende() && qo.getNeueZeile())
                        ;
                    continue;
                }
                else if (qo.getIF("vor", SyntaxHighlighting.Befehl) && qo.getIF("Aufgabe", SyntaxHighlighting.Befehl) && qo.zeilenende() && qo.getNeueZeile())
                    ;
                continue;
            }
            else if (qo.get0IF("Aufgabe", SyntaxHighlighting.Befehl)) {
                if (qo.getIF("verbergen", SyntaxHighlighting.Befehl)) {
                    if (qo.zeilenende() && qo.getNeueZeile())
                        ;
                    continue;
                }
                else if (qo.getIF("im", SyntaxHighlighting.Befehl) && qo.getIF("Dokument", SyntaxHighlighting.Befehl) && qo.zeilenende() && qo.getNeueZeile())
                    ;
                continue;
            }
            else if (qo.zeilenende() && qo.getNeueZeile())
                ;
            else
                break;
        }
        qo.skipspace();
        punkteImDokument = qo.indexImDokument() && qo.istEbeneNull(); // importierte Punkte nicht ins Dokument schreiben
        // Start of the text replaced by the regenerated Punkte section.
        punkteAnf = qo.getIndex();
        if (qo.get0IF("Punkte", SyntaxHighlighting.Befehl)) {
            qo.skipspace();
            Term fkt;
            // In a video the first constant after Punkte is the time value, kept as ooZeit; a
            // separate object and button back the play toggle.
            if (video)
                if ((fkt = qo.getKonstante01()) != null) {
                    befehle1.add(new ObjektBerechnen(ooZeit = qo.objekt(punkteAnf, fkt, false), null, fkt));
                    Term tButtonBild = new Term(1, 1, new double[]{0}, 0);
                    befehle1.add(new ObjektBerechnen(ooButtonBild = qo.objekt(-1, tButtonBild, false), null, tButtonBild));
                    befehle1.add(new Gleich.GleichButton(ooButtonBild, "ButtonBild", null, null, 0, 0));
                    qo.skipspace();
                }
                else
                    throw new SyntaxFehler();
            // A and B must both be 2x1 numeric vectors, otherwise SyntaxFehler.
            if ((A = qo.getKonstante0()) != null && A.erg.typ == Ergebnis.ZAHL && A.erg.zeilen == 2 && A.erg.spalten == 1 && (B = qo.getKonstante()) != null && B.erg.typ == Ergebnis.ZAHL && B.erg.zeilen == 2 && B.erg.spalten == 1) {
                int n;
                allePunkte = new ArrayList[8];
                for (n=0; n < 8;)
                    allePunkte[n++] = new ArrayList<Term>();
                // Analyse format: origin O on the Punkte line, then lines of a group number 0..7
                // followed by 3x1 points; the method returns normally only at a line not starting
                // with a valid group number, e.g. a non-integer or 8.
                if (analyse) {
                    if ((O = qo.getKonstante()) != null && O.erg.typ == Ergebnis.ZAHL && O.erg.zeilen == 2 && O.erg.spalten == 1 && qo.zeilenende() && qo.getNeueZeile()) {
                        while (true) {
                            try {
                                final double x = qo.getZahl();
                                if ((n = (int)x) != x || n < 0 || n > 7)
                                    return;
                            }
                            catch (final TermError e1) {
                                return;
                            }
                            Term t;
                            while ((t = qo.getKonstante()) != null && t.erg.typ == Ergebnis.ZAHL && t.erg.zeilen == 3 && t.erg.spalten == 1)
                                allePunkte[n].add(t);
                            if (qo.zeilenende() && qo.getNeueZeile())
                                continue;
                            break;
                        }
                    }
                    throw new SyntaxFehler();
                }
                else if (qo.zeilenende() && qo.getNeueZeile()) {
                    for (n=0; n < 8; ++n) {
                        Term t;
                        while ((t = qo.getKonstante()) != null && t.erg.typ == Ergebnis.ZAHL && t.erg.zeilen == 2 && t.erg.spalten == 1)
                            allePunkte[n].add(t);
                        if (!qo.get(";") && n < 8)
                            throw new SyntaxFehler();
                    }
                    // Each following line holds node and index terms and a connector; the longer
                    // connectors are tried before the plain hyphen and set typ1 and typ2, while a
                    // missing connector gives -1 for both.
                    if (qo.zeilenende() && qo.getNeueZeile()) {
                        streckenUndKreise = new ArrayList<StreckeOderKreis>();
                        StreckeOderKreis sk = new StreckeOderKreis();
                        while ((sk.tN1 = qo.getKonstante1()) != null) {
                            if ((sk.tK1 = qo.getKonstante1()) != null) {
                                if (qo.get("--)")) {
                                    sk.typ1 = 0;
                                    sk.typ2 = 2;
                                }
                                else if (qo.get("-)")) {
                                    sk.typ1 = 0;
                                    sk.typ2 = 1;
                                }
                                else if (qo.get("-)")) {
                                    sk.typ1 = 0;
                                    sk.typ2 = 1;
                                }
                                else if (qo.get("-"))
                                    sk.typ2 = sk.typ1 = 0;
                                else if (qo.get("(--")) {
                                    sk.typ1 = 2;
                                    sk.typ2 = 0;
                                }
                                else if (qo.get("(-")) {
                                    sk.typ1 = 1;
                                    sk.typ2 = 0;
                                }
                                else
                                    sk.typ2 = sk.typ1 = -1;
                                // With a connector a second node and index follow, then an
                                // optional name; without one a name and one node are required and
                                // tK2 is cleared.
                                if (sk.typ1 < 0 || (sk.tN2 = qo.getKonstante1()) != null && (sk.tK2 = qo.getKonstante1()) != null) {
                                    sk.tName = qo.getKonstante(2);
                                    if (sk.typ1 >= 0) {
                                        streckenUndKreise.add(sk);
                                        sk = new StreckeOderKreis();
                                        if (qo.zeilenende() && qo.getNeueZeile())
                                            continue;
                                        throw new SyntaxFehler();
                                    }
                                    else if (sk.tName != null && (sk.tN2 = qo.getKonstante1()) != null) {
                                        sk.tK2 = null;
                                        streckenUndKreise.add(sk);
                                        sk = new StreckeOderKreis();
                                        if (qo.zeilenende() && qo.getNeueZeile())
                                            continue;
                                        throw new SyntaxFehler();
                                    }
                                    else
                                        throw new SyntaxFehler();
                                }
                                else
                                    throw new SyntaxFehler();
                            }
                            else
                                throw new SyntaxFehler();
                        }
                        // Definition lines read by Gleich.get may follow, each on a new line,
                        // until one is not recognised.
                        if (qo.zeilenende()) {
                            do {
                                if (qo.getNeueZeile())
                                    ;
                                else
                                    throw new SyntaxFehler();
                            } while (Gleich.get(qo, befehle1, qo.getIndex()));
                        }
                    }
                    else
                        throw new SyntaxFehler();
                }
                else
                    throw new SyntaxFehler();
            }
            else
                throw new SyntaxFehler();
        }
        else
            throw new SyntaxFehler();
    }

    // liest bis einschließlich Ende
    protected void getEnde(final QuelltextUndObjekte qo, final ArrayList<Befehl> befehle1) throws SyntaxFehler {
        // End of the Punkte section, so a write-back replaces everything from Punkte up to Ende.
        punkteEnd = qo.getIndex();
        if (qo.getIF("Ende", SyntaxHighlighting.Befehl) && qo.zeilenende())
            ;
        else
            throw new SyntaxFehler();
    }

    // liest eine Zeile, in der der Befehl Fortsetzung bereits eingelesen ist
    public abstract void fortsetzung(final QuelltextUndObjekte qo, final ArrayList<Befehl> befehle1) throws SyntaxFehler;

    // liest eine Zeile
    public static boolean getFortsetzung(final QuelltextUndObjekte qo, final ArrayList<Befehl> befehle1) throws SyntaxFehler {
        // Fortsetzung must end its line; the continuation goes to the block recorded in
        // qo.bildVideoAnfang, and the keyword is consumed with a true result even when no such
        // block exists.
        if (qo.get0IF("Fortsetzung", SyntaxHighlighting.Befehl)) {
            if (qo.zeilenende()) {
                final BildVideo b = qo.bildVideoAnfang;
                if (b != null) {
                    if (qo.getNeueZeile())
                        ;
                    else
                        throw new SyntaxFehler();
                    b.fortsetzung(qo, befehle1);
                }
                return true;
            }
            else
                throw new SyntaxFehler();
        }
        return false;
    }

}
