/*
 * Compiles text and table source into pairs of command lists and runs them in two passes over the
 * shared GrafikDaten state. Each element kind is a BefehlText: its berechneGröße command advances
 * the berechneGröße* measurement fields, and its ausführen draws the element and moves
 * textx/texty. getText and getElement append these commands in matching order. At run time
 * TextVorbereiten snapshots the font and resets the measurement, then all size commands run,
 * TextPosition aligns the anchor using the measured extent, the draw commands run, and
 * TextAufräumen restores position, font and colour. Tables keep the same lists per cell, and one
 * Tabelle command measures and draws them.
 */
package befehle;

import compiler.Ergebnis;
import compiler.NaN;
import compiler.Objekt;
import compiler.QuelltextUndObjekte;
import compiler.Term;

import editor.SyntaxHighlighting;

import grafik.GrafikDaten;
import grafik.Zahlen;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Polygon;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Übersetzt Texte und Tabellen in Befehle, die zuerst die Größe des Textes
 * berechnen und ihn danach zeichnen.
 */
public class Text {
    /** Faktor für Vergrößern ("<") und Verkleinern (">") der Schrift. */
    public static final double Faktor = Math.sqrt(2);
    public static final double FaktorKlein = 1.25;

    /**
     * Alignment bits combine with |: the first three choose the horizontal anchor and the next
     * three the vertical one. getPositionDoppelpunkt builds such a sum; for example "RU:" gives
     * Rechts|Unten = 4|32 = 36. A value with no alignment bit leaves the text at the cursor.
     */
    public static final int Links = 1;
    public static final int MitteH = 2;
    public static final int Rechts = 4;
    public static final int Oben = 8;
    public static final int MitteV = 16;
    public static final int Unten = 32;
    /** Die bisherige Textposition wird nach dem Text wiederhergestellt. */
    public static final int PositionNichtÄndern = 64;

    /** Text ohne Schlüsselwort. */
    public static final int OhneText = 0;
    public static final int OhneTextOhneNL = 1;
    /** Text mit dem Schlüsselwort "Text" und Positionsangabe. */
    public static final int MitText = 2;
    /** &-Tabelle. */
    public static final int Tabelle = 3;
    /** $-Tabelle. */
    public static final int TabelleMitRand = 4;

    /** Liefert, wie weit der Text nach unten verschoben werden muss, z.B. für mehrzeilige Matrizen. */
    private interface Verschiebung {
        /**
         * Implemented by TextMatrix. TextVorbereiten asks every registered implementation and
         * moves texty down by the largest answer before measuring, so the tallest matrix in the
         * text decides the shift.
         */
        double verschiebung(GrafikDaten gD);
    }

    /** Setzt die Textposition. */
    public static class TextPosition extends Befehl {
        /** true, falls (x,y) gesetzt wurde. */
        boolean positionXY;
        /** true, falls (dx,dy) gesetzt wurde. */
        boolean positionDxDy;
        /** Term für x. */
        Term tX;
        /** Term für y. */
        Term tY;
        /** Term für dx. */
        Term tDx;
        /** Term für dy. */
        Term tDy;
        /**
         * Point term used as the anchor. For the object form it is looked up again on every run.
         */
        Term tPunkt;
        /**
         * Index passed to oo.sucheTerm to find the anchor point inside the object.
         */
        Term termIndex;
        /** Aktuelle Position. */
        int position;
        /** Aus dem Quelltext. */
        int position0;
        /**
         * Extra offsets in points, added after tDx/tDy in the combined form. Only the combined
         * constructor assigns them, and it sets them to zero.
         */
        double dx;
        double dy;
        /**
         * Object whose term at termIndex supplies the anchor; null for the other forms.
         */
        Objekt oo;

        /**
         * With pixelPosition the two terms become offsets in points from the graphic's top-left
         * corner, handled by the positionDxDy branch of ausführen. Otherwise they are user
         * coordinates, converted with pixelx/pixely.
         */
        TextPosition(boolean pixelPosition, Term tX, Term tY, int position0) {
            if (pixelPosition) {
                positionXY = false;
                positionDxDy = true;
                tDx = tX;
                tDy = tY;
            } else {
                positionXY = true;
                positionDxDy = false;
                this.tX = tX;
                this.tY = tY;
            }
            this.position0 = position0;
            tPunkt = null;
            oo = null;
        }

        /**
         * Coordinates plus offsets: the anchor is (tX,tY) in user coordinates, then shifted by
         * tDx/tDy points, with a positive dy moving the text up.
         */
        TextPosition(Term tX, Term tY, Term tDx, Term tDy, int position0) {
            positionXY = true;
            positionDxDy = true;
            this.tDx = tDx;
            this.tDy = tDy;
            this.tX = tX;
            this.tY = tY;
            this.position0 = position0;
            tPunkt = null;
            oo = null;
            dx = dy = 0;
        }

        /**
         * The anchor is a point term. Placement relative to it is left to
         * gD.textPositionPunktOderObjekt together with the offsets.
         */
        TextPosition(Term tPunkt, Term tDx, Term tDy, int position0) {
            this.tPunkt = tPunkt;
            this.tDx = tDx;
            this.tDy = tDy;
            this.position0 = position0;
            oo = null;
        }

        /**
         * The anchor comes from an object. The point term is resolved in ausführen, so a changed
         * object moves the text on the next run.
         */
        TextPosition(Objekt oo, Term termIndex, Term tDx, Term tDy, int position0) {
            this.oo = oo;
            this.termIndex = termIndex;
            this.tDx = tDx;
            this.tDy = tDy;
            this.position0 = position0;
        }

        public void ausführen(GrafikDaten gD) {
            // position is recomputed from position0 on every run. The point branch may OR in the
            // placement returned for that point, and that must not pile up across runs.
            position = position0;

            if (oo != null)
                tPunkt = oo.sucheTerm(termIndex);

            // The cursor before positioning is kept so that, with PositionNichtÄndern, it can be
            // handed to TextAufräumen through the berechneGröße fields.
            double textx0 = gD.textx0;
            double textx = gD.textx;
            double texty = gD.texty;

            if (tPunkt != null) {
                // A NaN point still runs the text. It is drawn at the graphic origin with
                // bottom-left alignment, and the cursor is restored afterwards.
                if (tPunkt.isNaN()) {
                    position = PositionNichtÄndern | Unten | Links;
                    gD.texty = 0;
                    gD.textx0 = 0;
                    gD.textx = 0;
                } else {
                    int positionObjekt = gD.textPositionPunktOderObjekt(tPunkt, tDx, tDy);

                    // Alignment letters written in the source take priority. The placement
                    // computed for the point applies only when no letter was given; the restore
                    // bit is ignored in this test.
                    if ((position & ~PositionNichtÄndern) == 0)
                        position |= positionObjekt;
                }
                // Every positioned text starts a fresh width for the notebook layout.
                gD.textbreite = 0;
            } else if (positionXY) {
                if (tX != null) {
                    // textx0 is the left margin that NL and CR return to, so it is set together
                    // with textx.
                    gD.textx = gD.textx0 = gD.pixelx(tX.wert(0));
                    gD.textbreite = 0;
                }
                if (tY != null)
                    gD.texty = gD.pixely(tY.wert(0)) + gD.fontMetrics.getAscent();
                if (positionDxDy) {
                    // Offsets are in points. Screen y grows downwards, so a positive dy lowers
                    // texty and moves the text up. Example: dy = 2 with pixelProPunkt 1.5 lowers
                    // texty by 3 pixels.
                    if (tDx != null)
                        gD.textx = gD.textx0 += tDx.wert() * gD.pixelProPunkt;
                    gD.textx = gD.textx0 += dx * gD.pixelProPunkt;
                    if (tDy != null)
                        gD.texty -= tDy.wert() * gD.pixelProPunkt;
                    gD.texty -= dy * gD.pixelProPunkt;
                }
            } else if (positionDxDy) {
                // Pixel form: dx counts from the graphic's left edge gLinks. Without dx the
                // current x is kept but becomes the new margin.
                if (tDx != null) {
                    gD.textx = gD.textx0 = gD.gLinks + tDx.wert() * gD.pixelProPunkt;
                    gD.textbreite = 0;
                } else {
                    gD.textx0 = gD.textx;
                    gD.textbreite = 0;
                }
                // dy counts from the top edge gOben; the ascent is added to reach the baseline.
                if (tDy != null)
                    gD.texty = gD.gOben + tDy.wert() * gD.pixelProPunkt + gD.fontMetrics.getAscent();
            }

            // Alignment uses the extent left by the size commands, so those commands must run
            // before this one.
            TextPosition.ausführenIntern(gD, position);

            // With PositionNichtÄndern the saved cursor replaces the values ausführenIntern wrote,
            // so TextAufräumen puts the cursor back where it was before the text.
            if ((position & PositionNichtÄndern) != 0) {
                gD.berechneGrößeX0 = textx0;
                gD.berechneGrößeX = textx;
                gD.berechneGrößeY = texty;
            }
        } /* Befehl.ausführen */

        /**
         * Same alignment for a text placed directly at pixel (x,y), as used by TextString.text.
         * The previous cursor is saved for restoring whatever the flags say.
         */
        public static void ausführen0(GrafikDaten gD, double x, double y, int position) {
            double textx0 = gD.textx0;
            double textx = gD.textx;
            double texty = gD.texty;

            gD.textx0 = x;
            gD.textx = x;
            gD.texty = y + gD.fontMetrics.getAscent();

            TextPosition.ausführenIntern(gD, position);

            gD.berechneGrößeX0 = textx0;
            gD.berechneGrößeX = textx;
            gD.berechneGrößeY = texty;
        }

        private static void ausführenIntern(GrafikDaten gD, int position) {
            // The text's width is the longer of the current line and the widest line finished so
            // far. Vertically it reaches from berechneGrößeRandOben (zero or negative) to
            // berechneGrößeRandUnten, both measured from the first line's top.
            double breite = Math.max(gD.berechneGrößeX, gD.berechneGrößeBreite);
            double nachOben = -gD.berechneGrößeRandOben;
            double nachUnten = gD.berechneGrößeRandUnten;

            // Horizontal alignment moves the anchor left by half or all of the width. Example:
            // width 80 with MitteH sets berechneGrößeX to 40 and moves textx from 200 to 160.
            // Links only makes the current x the margin.
            if ((position & ~PositionNichtÄndern) != 0) {
                if ((position & MitteH) != 0) {
                    gD.berechneGrößeX = breite / 2;
                    gD.textx0 = gD.textx -= gD.berechneGrößeX;
                } else if ((position & Rechts) != 0) {
                    gD.berechneGrößeX = breite;
                    gD.textx0 = gD.textx -= breite;
                } else if ((position & Links) != 0) {
                    gD.berechneGrößeX = 0;
                    gD.textx0 = gD.textx;
                } else {
                    gD.berechneGrößeX = 0;
                }
                // texty was set to the anchor's line top plus the ascent. Subtracting RandUnten
                // therefore puts the text's lower edge on the anchor, MitteV uses the middle of
                // the range from RandOben to RandUnten, and Oben moves the text down by any raised
                // part.
                if ((position & MitteV) != 0) {
                    gD.berechneGrößeY = (nachUnten - nachOben) / 2;
                    gD.texty -= gD.berechneGrößeY;
                } else if ((position & Unten) != 0) {
                    gD.berechneGrößeY = nachUnten;
                    gD.texty -= gD.berechneGrößeY;
                } else if ((position & Oben) != 0) {
                    gD.berechneGrößeY = -nachOben;
                    gD.texty -= gD.berechneGrößeY;
                } else {
                    gD.berechneGrößeY = 0;
                }
                // After the text, the cursor returns to the anchor x, which is textx0 plus the
                // shift taken off; in the example, 160 + 40 = 200. A NaN in berechneGrößeY tells
                // TextAufräumen to leave texty where the text ended.
                gD.berechneGrößeX0 = gD.berechneGrößeX = gD.textx0 + gD.berechneGrößeX;
                gD.berechneGrößeY = Double.NaN;
            }
            // Notebook mode: when the text's lower edge would pass the bottom of the graphic,
            // layout moves to a new column to the right of the widest text so far. The gap is 20
            // points, and a separator line is drawn in its middle, 10 points left of the new
            // margin.
            if (gD.notebook > 0) {
                if (gD.texty + nachUnten - gD.fontMetrics.getAscent() > gD.gHöhe + gD.gOben) {
                    // Der nächste Notebookabschnitt beginnt rechts von dem bisherigen, dazwischen wird eine
                    // Linie gezogen.
                    gD.textx = gD.textx0 += gD.textbreite + 20 * gD.pixelProPunkt;
                    gD.texty = gD.gOben + gD.fontSize + 10 * gD.pixelProPunkt;
                    gD.textbreite = gD.berechneGrößeBreite;
                    int px = (int) (gD.textx0 - 10 * gD.pixelProPunkt);

                    gD.g.drawLine(px, gD.gOben + 10, px, gD.gOben + gD.gHöhe - 10);
                }
            }
            // textbreite keeps the widest extent of the current notebook column, measured from its
            // margin, for the next column shift.
            gD.textbreite = Math.max(gD.textbreite, gD.textx - gD.textx0 + gD.berechneGrößeBreite);
        }
    }

    /**
     * Setzt alle Werte für die Berechnung der Größe und merkt sich Schrift, Farbe und Stift.
     */
    public static class TextVorbereiten extends Befehl {
        /**
         * Matrices of this text, registered while compiling. Their largest downward shift is
         * applied once per run.
         */
        ArrayList<Verschiebung> verschiebungen;
        /**
         * Set when the text has its own position, so a pending multi-line advance from earlier
         * text is discarded.
         */
        boolean resetAnzahlZeilenNL;
        /**
         * When set, the current anzahlZeilenNL is remembered for TextAufräumen to restore; when
         * clear, 1 is restored instead.
         */
        boolean anzahlZeilenNLWiederherstellen;

        TextVorbereiten(boolean resetAnzahlZeilenNL, boolean anzahlZeilenNLWiederherstellen) {
            this.resetAnzahlZeilenNL = resetAnzahlZeilenNL;
            this.anzahlZeilenNLWiederherstellen = anzahlZeilenNLWiederherstellen;
            verschiebungen = new ArrayList<>();
        }

        /**
         * Called during compilation; the list is read on every execution.
         */
        void setVerschiebung(Verschiebung verschiebung) {
            verschiebungen.add(verschiebung);
        }

        public void ausführen(GrafikDaten gD) {
            TextVorbereiten.ausführen0(gD, resetAnzahlZeilenNL, anzahlZeilenNLWiederherstellen, verschiebungen);
        }

        public static void ausführen0(GrafikDaten gD, boolean resetAnzahlZeilenNL,
                boolean anzahlZeilenNLWiederherstellen) {
            ausführen0(gD, resetAnzahlZeilenNL, anzahlZeilenNLWiederherstellen, null);
        }

        public static void ausführen0(GrafikDaten gD, boolean resetAnzahlZeilenNL,
                boolean anzahlZeilenNLWiederherstellen, ArrayList<Verschiebung> verschiebungen) {
            // Only ausführen passes a list. The three-argument overload passes null and so skips
            // the shift.
            if (verschiebungen != null) {
                double dy = 0;

                for (Verschiebung verschiebung : verschiebungen)
                    dy = Math.max(dy, verschiebung.verschiebung(gD));
                // dy starts at 0, so the shift only ever goes downwards.
                gD.texty += dy;
            }
            // Measurement restarts at the line top. RandOben 0 and RandUnten of one line height
            // (ascent plus descent) describe a single empty line.
            gD.berechneGrößeBreite = 0.0;
            gD.berechneGrößeY = 0;
            gD.berechneGrößeX = 0;
            gD.berechneGrößeRandOben = 0;
            gD.berechneGrößeRandUnten = gD.fontMetrics.getAscent() + gD.fontMetrics.getDescent();

            // Measuring works on its own copy of the font state, because size commands change size
            // and style while measuring and drawing must later start from the original state.
            gD.berechneGrößeFont = gD.font;
            gD.berechneGrößeFontMetrics = gD.fontMetrics;
            gD.berechneGrößeFontKleinMetrics = gD.fontKleinMetrics;
            gD.berechneGrößeFontKleinMetricsBreite = gD.fontKleinMetricsBreite;
            gD.berechneGrößeFontSize = gD.fontSize;
            gD.berechneGrößeFett = gD.fett;
            gD.berechneGrößeKursiv = gD.kursiv;
            // With anzahlZeilenNLWiederherstellen unset, TextAufräumen later restores a multiplier
            // of 1.
            gD.berechneGrößeMerkeAnzahlZeilenNL = anzahlZeilenNLWiederherstellen ? gD.anzahlZeilenNL : 1;

            gD.berechneGrößeAnzahlZeilenNL = gD.anzahlZeilenNL = resetAnzahlZeilenNL ? 1 : gD.anzahlZeilenNL;
            // Snapshot used by TextAufräumen and, between cells, by Tabelle to undo style, stroke
            // and paint changes made inside the text.
            gD.merkeFontSize = gD.fontSize;
            gD.merkeFett = gD.fett;
            gD.merkeKursiv = gD.kursiv;
            gD.merkeFarbe = gD.farbe;
            gD.merkeStroke = gD.stroke;
            gD.merkeSchieberStroke = gD.schieberStroke;
            gD.merkePaint = gD.paint;
            gD.merkeSchraffur = gD.schraffur;
        } /* ausführen0 */
    } /* TextVorbereiten */

    /**
     * Ends a text. It can put the cursor back to the values TextPosition left in the berechneGröße
     * fields, and it can restore font, stroke, paint, hatching and slider stroke from the
     * TextVorbereiten snapshot. The colour is restored in every case.
     */
    public static class TextAufräumen extends Befehl {
        private final boolean positionWiederherstellen;
        private final boolean größeWiederherstellen;

        TextAufräumen(boolean positionWiederherstellen, boolean größeWiederherstellen) {
            this.positionWiederherstellen = positionWiederherstellen;
            this.größeWiederherstellen = größeWiederherstellen;
        }

        public void ausführen(GrafikDaten gD) {
            TextAufräumen.ausführen0(gD, positionWiederherstellen, größeWiederherstellen);
        }

        public static void ausführen0(GrafikDaten gD, boolean positionWiederherstellen,
                boolean größeWiederherstellen) {
            if (positionWiederherstellen) {
                gD.textx0 = gD.berechneGrößeX0;
                gD.textx = gD.berechneGrößeX;
                // When texty is not restored, a text aligned at an anchor carries on vertically
                // where its last line ended.
                if (!Double.isNaN(gD.berechneGrößeY))
                    gD.texty = gD.berechneGrößeY;
                // Undoes any multi-line advance requested by a matrix or dataset inside this text.
                gD.anzahlZeilenNL = gD.berechneGrößeMerkeAnzahlZeilenNL;
            }
            if (größeWiederherstellen) {
                gD.fontSize = gD.merkeFontSize;
                gD.fett = gD.merkeFett;
                gD.kursiv = gD.merkeKursiv;
                // erzeugeFont is called after the size and style fields are restored, so the
                // current font follows them.
                gD.erzeugeFont();
                // The stroke is put back both in the field and on gD.g.
                gD.g.setStroke(gD.stroke = gD.merkeStroke);
                gD.paint = gD.merkePaint;
                gD.schraffur = gD.merkeSchraffur;
                gD.schieberStroke = gD.merkeSchieberStroke;
            }
            // Colour set while drawing the text, for example per-row dataset colours, does not
            // carry over to what follows.
            gD.g.setColor(gD.farbe = gD.merkeFarbe);
        } /* ausführen0 */
    } /* TextAufräumen */

    /**
     * Shares its name with the int constant Tabelle. In expressions such as typ == Tabelle, Java
     * resolves the simple name to the constant, while new Tabelle(...) names this class. It holds
     * rows of cells, each with its own size and draw lists, and lays them out in ausführen.
     */
    private static class Tabelle extends Befehl {
        /**
         * Nimmt alle Befehle einer Tabellenzelle auf.
         */
        class Zelle {
            /**
             * The cell takes over both lists. Size commands run against the berechneGröße state,
             * draw commands against the live cursor.
             */
            final ArrayList<Befehl> befehleBerechneGröße;
            final ArrayList<Befehl> befehleText;
            /**
             * Measured width and extents above and below the cell's first line, filled in by the
             * first pass of ausführen.
             */
            double breite;
            double nachOben;
            double nachUnten;

            Zelle(ArrayList<Befehl> befehleBerechneGröße, ArrayList<Befehl> befehleText) {
                this.befehleBerechneGröße = befehleBerechneGröße;
                this.befehleText = befehleText;
            }
        }

        /** Zeile, deren Zeilenende mit "*" markiert ist, oder -1. */
        private int zeileStern;
        /** Die Zeilen der Tabelle, null steht für eine horizontale Linie. */
        private final ArrayList<ArrayList<Zelle>> zeilen = new ArrayList<>();
        /**
         * Cells of the row being compiled; neueZeile or beenden moves them into zeilen.
         */
        private ArrayList<Zelle> aktuelleZeile = new ArrayList<>();
        /** Spalten, vor denen eine vertikale Linie gezeichnet wird. */
        private HashSet<Integer> vlines = new HashSet<>();
        /**
         * Draws a border at the left edge. Once any row starting with "$" sets it, it stays set
         * for the whole table.
         */
        private boolean vline0;

        Tabelle(boolean vline0) {
            this.vline0 = vline0;
            zeileStern = -1;
        }

        void neueZelle(ArrayList<Befehl> befehleBerechneGröße, ArrayList<Befehl> befehleText,
                boolean vline) {
            // vlines stores the cell count after adding, which is the index of the next column. "a
            // $ b" records 1, so the line goes before column 1.
            aktuelleZeile.add(new Zelle(befehleBerechneGröße, befehleText));
            if (vline)
                vlines.add(aktuelleZeile.size());
        }

        void neueZeile(boolean vline0, boolean zeilenEndeStern) {
            // Records the index this row is about to receive, so zeileStern points at it.
            if (zeilenEndeStern)
                zeileStern = zeilen.size();
            zeilen.add(aktuelleZeile);
            aktuelleZeile = new ArrayList<>();
            this.vline0 |= vline0;
        }

        void hline() {
            // A null row marks a horizontal line between rows. Measurement skips it, and layout
            // draws it.
            zeilen.add(null);
        }

        void vline0() {
            vline0 = true;
        }

        /**
         * Adds the last row even if it has no cells; such a row has zero height.
         */
        void beenden(boolean zeilenEndeStern) {
            if (zeilenEndeStern)
                zeileStern = zeilen.size();
            zeilen.add(aktuelleZeile);
        }

        /**
         * Zuerst werden die Größen aller Zellen bestimmt, danach wird die Tabelle gezeichnet.
         */
        public void ausführen(GrafikDaten gD) {
            double x0 = gD.textx;
            double y0 = gD.texty;

            // The column count is the length of the longest row; shorter rows leave their later
            // columns empty.
            int spalten = 0;
            for (ArrayList<Zelle> zeile : zeilen)
                if (zeile != null)
                    spalten = Math.max(spalten, zeile.size());
            double[] breite = new double[spalten];
            double[] nachOben = new double[zeilen.size()];
            double[] nachUnten = new double[zeilen.size()];

            for (int i = 0; i < zeilen.size(); i++) {
                ArrayList<Zelle> zeile = zeilen.get(i);

                if (zeile != null)
                    for (int j = 0; j < zeile.size(); j++) {
                        Zelle zelle = zeile.get(j);

                        // Each cell is measured from a fresh single-line state. The first cell's
                        // size list also begins with the TextVorbereiten added by getText, which
                        // takes the snapshot restored below.
                        TextZelleVorbereiten.ausführen0(gD);
                        for (Befehl b : zelle.befehleBerechneGröße)
                            b.ausführen(gD);

                        // A row's extents are the largest of its cells above and below the first
                        // line, and a column's width is its widest cell. nachOben is never
                        // negative, since RandOben never rises above 0.
                        zelle.nachOben = -gD.berechneGrößeRandOben;
                        zelle.nachUnten = gD.berechneGrößeRandUnten;
                        zelle.breite = gD.berechneGrößeX;
                        nachOben[i] = Math.max(nachOben[i], zelle.nachOben);
                        nachUnten[i] = Math.max(nachUnten[i], zelle.nachUnten);
                        breite[j] = Math.max(breite[j], zelle.breite);
                    }
            }
            // Breite für die horizontalen Linien
            double gesamtbreite = (vline0 ? -0.5 / 2 : -0.5) * gD.berechneGrößeFontSize;
            // Width of the horizontal lines: each non-empty column plus a half-font gap, minus one
            // gap (only a quarter with a left border, so the line starts at the border). Example:
            // columns 40 and 60 at font size 20 without a border give -10 + 50 + 70 = 110.
            for (double b : breite) {
                if (b > 0)
                    gesamtbreite += b + 0.5 * gD.berechneGrößeFontSize;
            }
            // An empty last column preceded by a vertical line adds a quarter font size, so the
            // horizontal line reaches that vertical line.
            if (vlines.contains(breite.length - 1) && breite[breite.length - 1] == 0)
                gesamtbreite += 0.25 * gD.berechneGrößeFontSize;
            // Font, stroke and paint are reset from the snapshot before the first cell is drawn
            // and again after each cell, so a style change inside one cell does not reach the
            // next.
            TextAufräumen.ausführen0(gD, false, true);

            double y = y0;
            double x;
            double yEnde = y0;

            x = 0;
            for (int i = 0; i < zeilen.size(); i++) {
                ArrayList<Zelle> zeile = zeilen.get(i);

                if (zeile != null) {
                    // Each row first moves down by the space its raised parts need and is drawn
                    // with that y as its baseline. It then advances by its height below the line
                    // top.
                    y += nachOben[i];
                    // For the starred row, this baseline becomes the cursor y after the table.
                    if (zeileStern == i)
                        yEnde = y;
                    x = vline0 ? x0 + gD.berechneGrößeFontSize * 0.5 / 2 : x0;
                    for (int j = 0; j < zeile.size(); j++) {
                        Zelle zelle = zeile.get(j);

                        // Each cell draws from its own column start with a fresh line multiplier,
                        // so an NL inside a cell returns to the cell's left edge.
                        gD.anzahlZeilenNL = 1;
                        gD.textx = x;
                        gD.textx0 = x;
                        gD.texty = y;
                        for (Befehl b : zelle.befehleText)
                            b.ausführen(gD);
                        TextAufräumen.ausführen0(gD, false, true);
                        // nächste Spalte
                        x += breite[j] + 0.5 * gD.berechneGrößeFontSize;
                    }
                    // nächste Zeile
                    y += nachUnten[i];
                } else {
                    // A horizontal line gets a tenth of the font size above and below it and is
                    // drawn at the line-top level, y minus the ascent.
                    y += gD.berechneGrößeFontSize / 10;
                    int py = (int) Math.round(y - gD.fontMetrics.getAscent());

                    gD.g.drawLine((int) Math.round(x0), py, (int) Math.round(x0 + gesamtbreite), py);
                    y += gD.berechneGrößeFontSize / 10;
                }
            }
            // Vertical lines run from a tenth of the font size below the first line's top to a
            // tenth above the line-top level after the last row.
            double y1 = y0 - gD.fontMetrics.getAscent() + gD.berechneGrößeFontSize / 10;
            double y2 = y - gD.fontMetrics.getAscent() - gD.berechneGrößeFontSize / 10;
            if (vline0) {
                int px = (int) Math.round(x0);
                gD.g.drawLine(px, (int) Math.round(y1), px, (int) Math.round(y2));
            }
            // Die vertikalen Linien zwischen den Spalten
            x = x0 + (vline0 ? -0.5 / 2 : -0.5) * gD.berechneGrößeFontSize;
            // Repeats the column walk of the drawing pass, starting half a gap left of x0. The
            // line before column n sits at the end of column n-1 plus a quarter font size, which
            // is the middle of the gap.
            for (int n = 0; n < breite.length; n++) {
                if (vlines.contains(n)) {
                    int px = (int) Math.round(x + 0.5 / 2 * gD.berechneGrößeFontSize);
                    gD.g.drawLine(px, (int) Math.round(y1), px, (int) Math.round(y2));
                }
                x += breite[n] + 0.5 * gD.berechneGrößeFontSize;
            }
            // After a starred row, text continues to the right of the table on that row's
            // baseline, and anzahlZeilenNL makes the next NL skip the rest of the table. Example:
            // 60 pixels left below with 24-pixel lines gives ceil(2.5) = 3 lines.
            if (zeileStern >= 0) {
                gD.textx0 = x0;
                gD.textx = x;
                gD.texty = yEnde;
                gD.anzahlZeilenNL = (int) Math.ceil((y - yEnde) / (gD.zeilenabstand * gD.fontSize));
            } else {
                // Otherwise the cursor goes to the table's left edge, below the last row.
                gD.anzahlZeilenNL = 1;
                gD.textx = x0;
                gD.textx0 = x0;
                gD.texty = y;
            }
        } /* ausführen */

    } /* Tabelle */

    /**
     * Setzt die Werte für die Berechnung der Größe einer Tabellenzelle.
     */
    private static class TextZelleVorbereiten extends Befehl {
        TextZelleVorbereiten() {
        }

        public void ausführen(GrafikDaten gD) {
            TextZelleVorbereiten.ausführen0(gD);
        }

        /**
         * Works like TextVorbereiten.ausführen0 but takes no restore snapshot and applies no
         * matrix shift; the line multiplier is forced to 1 for both measuring and drawing.
         */
        public static void ausführen0(GrafikDaten gD) {
            gD.berechneGrößeBreite = 0.0;
            gD.berechneGrößeY = 0;
            gD.berechneGrößeX = 0;
            gD.berechneGrößeRandOben = 0;
            gD.berechneGrößeRandUnten = gD.fontMetrics.getAscent() + gD.fontMetrics.getDescent();

            gD.berechneGrößeFont = gD.font;
            gD.berechneGrößeFontMetrics = gD.fontMetrics;
            gD.berechneGrößeFontKleinMetrics = gD.fontKleinMetrics;
            gD.berechneGrößeFontKleinMetricsBreite = gD.fontKleinMetricsBreite;
            gD.berechneGrößeFontSize = gD.fontSize;
            gD.berechneGrößeFett = gD.fett;
            gD.berechneGrößeKursiv = gD.kursiv;

            gD.berechneGrößeAnzahlZeilenNL = gD.anzahlZeilenNL = 1;
        } /* ausführen0 */
    } /* TextZelleVorbereiten */

    /**
     * Shows a number term as a single value (at index idx, in degrees or hex), or a string term
     * through a nested TextString.
     */
    public static class TextKonstante extends BefehlText {
        Term tX;
        /**
         * termIndex and oo resolve tX from an object during the size pass.
         */
        Term termIndex;
        Objekt oo;
        /** Index für einen Datensatz. */
        int idx;
        /**
         * Shows radians converted to degrees, followed by a degree sign.
         */
        boolean winkel;
        boolean hexadezimal;
        /** Für Stringkonstanten */
        private TextString btTextString;

        /**
         * Resolves tX for the object form and builds btTextString. ausführen depends on both, so
         * this command must run first.
         */
        class BerechneGroesse extends Befehl {
            public void ausführen(GrafikDaten gD) {

                if (oo != null)
                    tX = oo.sucheTerm(termIndex);

                if (tX != null) {
                    if ((tX.erg.typ & Ergebnis.ZAHL) != 0) {
                        // Object values go through gD.objektWert; other values are read at index
                        // idx, with NaN allowed.
                        double x = tX != null
                                ? tX.erg.objekt != 0 ? gD.objektWert(tX) : tX.wertNaNErlaubt(idx) : Double.NaN;

                        String s;
                        if (winkel) {
                            s = gD.toString(x / Math.PI * 180);
                            // The width of the degree sign is added up front; the drawn order is
                            // number, then optional exponent, then degree sign.
                            gD.berechneGrößeX += gD.berechneGrößeFontMetrics.stringWidth("°");
                        } else {
                            if (hexadezimal)
                                s = gD.toHex(x);
                            else
                                s = gD.toString(x);
                        }
                        gD.berechneGrößeX += gD.berechneGrößeFontMetrics.stringWidth(s);
                        s = gD.getExponent();
                        // A non-empty exponent read right after formatting is drawn raised in the
                        // small font, with a 2-point gap unless the font is monospaced. RandOben
                        // rises to the small font's top, a third of the line height above the
                        // baseline.
                        if (s.length() > 0) {
                            int dpx = gD.monospaced ? 0 : (int) Math.round(2 * gD.pixelProPunkt);

                            gD.berechneGrößeX += gD.berechneGrößeFontKleinMetrics.stringWidth(s) + dpx;
                            gD.berechneGrößeRandOben = Math.min(gD.berechneGrößeRandOben,
                                    gD.berechneGrößeY + gD.berechneGrößeFontMetrics.getAscent()
                                            - gD.berechneGrößeFontMetrics.getHeight() / 3.0
                                            - gD.berechneGrößeFontKleinMetrics.getHeight());
                            // With degrees, the degree sign gets the same extra gap after the
                            // exponent.
                            if (winkel) {
                                gD.berechneGrößeX += dpx;
                            }
                        }
                    } else if ((tX.erg.typ & Ergebnis.STRING) != 0) {
                        // A fresh TextString measures the string, so its escapes, braces and line
                        // breaks are counted.
                        String s = tX.wertString();

                        btTextString = new TextString(s);
                        btTextString.berechneGröße.ausführen(gD);
                    }
                }
            }
        }

        TextKonstante(Term tX) {
            berechneGröße = new BerechneGroesse();
            this.tX = tX;
            idx = 0;
            oo = null;
            winkel = false;
            hexadezimal = false;
        }

        TextKonstante(Term tX, boolean winkel, boolean hexadezimal) {
            berechneGröße = new BerechneGroesse();
            this.tX = tX;
            idx = 0;
            oo = null;
            this.winkel = winkel;
            this.hexadezimal = hexadezimal;
        }

        TextKonstante(Term tX, int idx) {
            berechneGröße = new BerechneGroesse();
            this.tX = tX;
            this.idx = idx;
            oo = null;
            winkel = false;
            hexadezimal = false;
        }

        TextKonstante(Objekt oo, Term termIndex) {
            berechneGröße = new BerechneGroesse();
            this.oo = oo;
            this.termIndex = termIndex;
            idx = 0;
            winkel = false;
            hexadezimal = false;
        }

        TextKonstante(Objekt oo, Term termIndex, boolean winkel, boolean hexadezimal) {
            berechneGröße = new BerechneGroesse();
            this.oo = oo;
            this.termIndex = termIndex;
            idx = 0;
            this.winkel = winkel;
            this.hexadezimal = hexadezimal;
        }

        TextKonstante(Objekt oo, Term termIndex, int idx) {
            berechneGröße = new BerechneGroesse();
            this.oo = oo;
            this.termIndex = termIndex;
            this.idx = idx;
            winkel = false;
            hexadezimal = false;
        }

        public void ausführen(GrafikDaten gD) {
            if (tX != null) {
                if ((tX.erg.typ & Ergebnis.ZAHL) != 0) {
                    double x = tX != null ? tX.erg.objekt != 0 ? gD.objektWert(tX) : tX.wertNaNErlaubt(this.idx) : Double.NaN;
                    int px = (int) Math.round(gD.textx);
                    int py = (int) Math.round(gD.texty);
                    String s = hexadezimal ? gD.toHex(x) : gD.toString(winkel ? x / Math.PI * 180 : x);

                    int breite = gD.fontMetrics.stringWidth(s);

                    // A text that is not transparent first paints a background box under each
                    // piece and then switches back to the text colour.
                    if (!gD.transparent) {
                        gD.g.setColor(gD.gHintergrund);
                        gD.g.fillRect(px, py - gD.fontMetrics.getAscent(), breite,
                                gD.fontMetrics.getAscent() + gD.fontMetrics.getDescent());
                        gD.farbe();
                    }
                    gD.text(s, px, py);
                    gD.textx += breite;

                    s = gD.getExponent();

                    if (s.length() > 0) {
                        gD.g.setFont(gD.fontKlein);
                        int dpx = gD.monospaced ? 0 : (int) Math.round(2 * gD.pixelProPunkt);

                        px = (int) Math.round(gD.textx) + dpx;
                        // The exponent's baseline is a third of the line height above the main
                        // baseline, matching the measurement.
                        py = (int) Math.round(gD.texty - gD.fontMetrics.getHeight() / 3);
                        breite = gD.fontKleinMetricsBreite.stringWidth(s) + dpx;

                        if (!gD.transparent) {
                            gD.g.setColor(gD.gHintergrund);
                            gD.g.fillRect(px, py - gD.fontKleinMetrics.getAscent(), breite,
                                    gD.fontKleinMetrics.getAscent() + gD.fontKleinMetrics.getDescent());
                            gD.farbe();
                        }
                        gD.text(s, px, py);
                        gD.textx += breite;
                        gD.g.setFont(gD.font);
                        if (winkel) {
                            gD.textx += dpx;
                        }
                    }
                    if (winkel) {
                        px = (int) Math.round(gD.textx);
                        py = (int) Math.round(gD.texty);
                        breite = gD.fontMetrics.stringWidth("°");
                        if (!gD.transparent) {
                            gD.g.setColor(gD.gHintergrund);
                            gD.g.fillRect(px, py - gD.fontMetrics.getAscent(), breite,
                                    gD.fontMetrics.getAscent() + gD.fontMetrics.getDescent());
                            gD.farbe();
                        }
                        gD.text("°", px, py);
                        gD.textx += breite;
                    }
                } else if ((tX.erg.typ & Ergebnis.STRING) != 0) {
                    // Uses the TextString built in the size pass.
                    btTextString.ausführen(gD);
                }
            } // tX != null
        }
    } // TextKonstante

    public static class TextStringIndex extends BefehlText {
        final String s;
        private TextString btTextString;

        class BerechneGroesse extends Befehl {
            public void ausführen(GrafikDaten gD) {
                // Measured in the small font; it does not change the vertical extent.
                gD.berechneGrößeX += gD.berechneGrößeFontKleinMetrics.stringWidth(s);
            }
        }

        TextStringIndex(String s) {
            berechneGröße = new BerechneGroesse();
            this.s = s;
        }

        public void ausführen(GrafikDaten gD) {
            gD.g.setFont(gD.fontKlein);
            int px = (int) Math.round(gD.textx);
            // Drawn as a subscript in the small font, a fifth of the line height below the
            // baseline.
            int py = (int) Math.round(gD.texty + gD.fontMetrics.getHeight() / 5);

            int breiteIndex = gD.fontKleinMetricsBreite.stringWidth(s);

            if (!gD.transparent) {
                gD.g.setColor(gD.gHintergrund);
                gD.g.fillRect(px, py - gD.fontKleinMetrics.getAscent(), breiteIndex,
                        gD.fontKleinMetrics.getAscent() + gD.fontKleinMetrics.getDescent());
                gD.farbe();
            }
            gD.text(s, px, py);
            gD.textx += breiteIndex;
            gD.g.setFont(gD.font);
        }
    } // TextStringIndex

    /**
     * Draws a number term as a plain value, or as a matrix or vector in brackets, with optional
     * row labels and a separator line for an equation system.
     */
    public static class TextMatrix extends BefehlText implements Verschiebung {
        /**
         * An extra quarter line, added both to the downward shift and to the line advance.
         */
        private static final double MatrixExtraAbstand = 0.25;

        class BerechneGroesse extends Befehl {
            public void ausführen(GrafikDaten gD) {

                // Object form: the matrix term is looked up on every measurement, and ausführen
                // then uses the same tX.
                if (oo != null)
                    tX = oo.sucheTerm(null);

                // A 1x1 result is drawn like a plain number, with no brackets or padding.
                boolean eindimensional = tX.erg.zeilen == 1 && tX.erg.spalten == 1;
                double dx;

                if (eindimensional)
                    dx = 0;
                else {
                    // The left padding is half a font size for the bracket. With labels, the
                    // widest label plus a gap of 0.75 font size comes first.
                    dx = 0.5 * gD.berechneGrößeFontSize;
                    if (tX.erg.lgsbeschriften != null) {
                        // Bestimme Breite des Beschriftungsfeldes
                        beschriftungsbreite = 0;

                        for (int zn = 0; zn < tX.erg.zeilen; zn++) {
                            String s = tX.erg.lgsbeschriften.texte[zn];

                            if (s != null)
                                beschriftungsbreite = Math.max(beschriftungsbreite,
                                        gD.berechneGrößeFontMetrics.stringWidth(s));
                        }
                        dx += beschriftungsbreite + 0.75 * gD.berechneGrößeFontSize;
                    }
                }
                // The lower edge covers all rows: the first row's height plus (rows - 1) line
                // spacings.
                gD.berechneGrößeRandUnten = Math.max(gD.berechneGrößeRandUnten,
                        gD.berechneGrößeY + gD.berechneGrößeFontMetrics.getAscent()
                        + gD.berechneGrößeFontMetrics.getDescent()
                        + gD.berechneGrößeFontSize * gD.zeilenabstand * (tX.erg.zeilen - 1));
                // Columns are 0.75 font size apart, and each is as wide as its widest entry
                // including exponent and degree sign. Entries are read row by row, so element (zn,
                // sp) sits at zn * spalten + sp.
                for (int sp = 0; sp < tX.erg.spalten; sp++) {

                    gD.berechneGrößeX += sp > 0 ? 0.75 * gD.berechneGrößeFontSize : dx;
                    double spaltenbreite = 0;

                    for (int zn = 0; zn < tX.erg.zeilen; zn++) {
                        double x = tX.wertNaNErlaubt(zn * tX.erg.spalten + sp);
                        String s = hexadezimal ? gD.toHex(x)
                                : gD.toString(winkel ? x / Math.PI * 180 : x);
                        double breite = gD.berechneGrößeFontMetrics.stringWidth(s);

                        if (winkel) {
                            breite += gD.berechneGrößeFontMetrics.stringWidth("°");
                        }

                        s = gD.getExponent();

                        if (s.length() > 0) {
                            int dpx = gD.monospaced ? 0 : (int) Math.round(2 * gD.pixelProPunkt);

                            breite += gD.berechneGrößeFontKleinMetrics.stringWidth(s) + dpx;
                            if (winkel) {
                                breite += dpx;
                            }
                            // Only the first row's exponent can reach above the text, so only that
                            // row raises RandOben.
                            if (zn == 0) {
                                gD.berechneGrößeRandOben = Math.min(gD.berechneGrößeRandOben,
                                        gD.berechneGrößeY + gD.berechneGrößeFontMetrics.getAscent()
                                                - gD.berechneGrößeFontMetrics.getHeight() / 3.0
                                                - gD.berechneGrößeFontKleinMetrics.getHeight());
                            }
                        }
                        spaltenbreite = Math.max(spaltenbreite, breite);
                    }

                    gD.berechneGrößeX += spaltenbreite;
                }
                // Asks the next NL to advance past the lower half of the matrix plus a quarter
                // line. Example: 3 rows give 1 + 1 + 0.25 = 2.25 lines.
                gD.berechneGrößeAnzahlZeilenNL = Math.max(gD.berechneGrößeMerkeAnzahlZeilenNL,
                        1 + (tX.erg.zeilen - 1) / 2.0 + MatrixExtraAbstand);
                if (!eindimensional) {
                    // The same dx is added again on the right.
                    gD.berechneGrößeX += dx;
                }
            } // ausführen
        } // BerechneGroesse

        Term tX;

        Objekt oo;
        boolean winkel;
        boolean hexadezimal;
        private int beschriftungsbreite = 0;

        TextMatrix(Term tX, boolean winkel, boolean hexadezimal) {
            berechneGröße = new BerechneGroesse();
            this.tX = tX;
            this.winkel = winkel;
            this.hexadezimal = hexadezimal;
            oo = null;
        }

        TextMatrix(Objekt oo, boolean winkel, boolean hexadezimal) {
            berechneGröße = new BerechneGroesse();
            this.tX = null;
            this.winkel = winkel;
            this.hexadezimal = hexadezimal;
            this.oo = oo;
        }

        public double verschiebung(GrafikDaten gD) {
            Term tX = oo != null ? oo.sucheTerm(null) : this.tX;

            // Example: 3 rows at font size 20 and spacing 1.2 give (1 + 0.25) * 24 = 30 pixels; a
            // 1x1 value needs no shift.
            return tX.erg.zeilen == 1 && tX.erg.spalten == 1 ? 0
                    : ((tX.erg.zeilen - 1) / 2.0 + TextMatrix.MatrixExtraAbstand) * gD.fontSize * gD.zeilenabstand;
        } /* verschiebung */

        public void ausführen(GrafikDaten gD) {

            double zeilenabstand = gD.fontSize * gD.zeilenabstand;
            double dy, dx;
            /** Position der Trennlinie eines Gleichungssystems */
            double xLgs = Double.NaN;

            boolean eindimensional = tX.erg.zeilen == 1 && tX.erg.spalten == 1;

            if (eindimensional)
                dx = dy = 0;
            else {

                // dy centres the rows on the current baseline. TextVorbereiten has already lowered
                // texty by verschiebung, so at an unchanged font size the top row lands a quarter
                // line below the original baseline.
                dx = 0.5 * gD.berechneGrößeFontSize;
                // Richte y nach dem mittleren Eintrag aus
                dy = (tX.erg.zeilen - 1) / 2.0 * zeilenabstand;

                // Labels are right-aligned inside beschriftungsbreite, which the size pass
                // measured. Each uses its own colour if one is given, and the text colour is set
                // again afterwards.
                if (tX.erg.lgsbeschriften != null) {
                    // Beschriftungen rechtsbündig zeichnen
                    for (int zn = 0; zn < tX.erg.zeilen; zn++) {
                        String s = tX.erg.lgsbeschriften.texte[zn];

                        if (s != null) {
                            int px = (int) Math.round(gD.textx);
                            int py = (int) Math.round(gD.texty + zn * zeilenabstand - dy);
                            int breite = gD.fontMetrics.stringWidth(s);

                            if (!gD.transparent) {
                                gD.g.setColor(gD.gHintergrund);
                                gD.g.fillRect(px, py - gD.fontMetrics.getAscent(), breite,
                                        gD.fontMetrics.getAscent() + gD.fontMetrics.getDescent());
                                gD.farbe();
                            }
                            if (tX.erg.lgsbeschriften.farben[zn] != null)
                                gD.g.setColor(tX.erg.lgsbeschriften.farben[zn]);
                            gD.text(s, px + beschriftungsbreite - breite, py);
                            gD.g.setColor(gD.farbe);
                        }
                    }
                    dx += beschriftungsbreite + 0.75 * gD.fontSize;
                }
            }

            // Corners of the bracket box: the left edge after the padding, and the top at the
            // first row's line top.
            int px0 = (int) Math.round(gD.textx + dx);
            int py0 = (int) Math.round(gD.texty - gD.fontMetrics.getAscent() - dy);

            for (int sp = 0; sp < tX.erg.spalten; sp++) {

                // The column walk matches the measurement: padding before the first column and
                // 0.75 font size between columns.
                gD.textx += sp > 0 ? 0.75 * gD.fontSize : dx;
                int spaltenbreite = 0;

                for (int zn = 0; zn < tX.erg.zeilen; zn++) {
                    double x = tX.wertNaNErlaubt(zn * tX.erg.spalten + sp);
                    int px = (int) Math.round(gD.textx);
                    int py = (int) Math.round(gD.texty + zn * zeilenabstand - dy);
                    String s = hexadezimal ? gD.toHex(x) : gD.toString(winkel ? x / Math.PI * 180 : x);

                    int breite = gD.fontMetrics.stringWidth(s);

                    if (!gD.transparent) {
                        gD.g.setColor(gD.gHintergrund);
                        gD.g.fillRect(px, py - gD.fontMetrics.getAscent(), breite,
                                gD.fontMetrics.getAscent() + gD.fontMetrics.getDescent());
                        gD.farbe();
                    }
                    gD.text(s, px, py);

                    s = gD.getExponent();

                    if (s.length() > 0) {
                        gD.g.setFont(gD.fontKlein);
                        int dpx = gD.monospaced ? 0 : (int) Math.round(2 * gD.pixelProPunkt);

                        // The exponent follows the number's own width within the column.
                        px = (int) Math.round(gD.textx) + dpx + breite;
                        py = (int) Math.round(gD.texty + zn * zeilenabstand - dy - gD.fontMetrics.getHeight() / 3);
                        int breite2 = gD.fontKleinMetricsBreite.stringWidth(s) + dpx;

                        if (!gD.transparent) {
                            gD.g.setColor(gD.gHintergrund);
                            gD.g.fillRect(px, py - gD.fontKleinMetrics.getAscent(), breite2,
                                    gD.fontKleinMetrics.getAscent() + gD.fontKleinMetrics.getDescent());
                            gD.farbe();
                        }
                        gD.text(s, px, py);
                        breite += breite2;

                        gD.g.setFont(gD.font);
                        if (winkel) {
                            breite += dpx;
                        }
                    }
                    if (winkel) {
                        px = (int) Math.round(gD.textx) + breite;
                        py = (int) Math.round(gD.texty + zn * zeilenabstand - dy);
                        int breite2 = gD.fontMetrics.stringWidth("°");
                        if (!gD.transparent) {
                            gD.g.setColor(gD.gHintergrund);
                            gD.g.fillRect(px, py - gD.fontMetrics.getAscent(), breite2,
                                    gD.fontMetrics.getAscent() + gD.fontMetrics.getDescent());
                            gD.farbe();
                        }
                        gD.text("°", px, py);
                        breite += breite2;
                    }
                    spaltenbreite = Math.max(spaltenbreite, breite);
                }

                // xLgs keeps the start of column lgs. For a negative lgs it is overwritten for
                // every column and ends at the start of the last one.
                if (sp == tX.erg.lgs || tX.erg.lgs < 0)
                    xLgs = gD.textx;

                gD.textx += spaltenbreite;
            }
            // The drawing side of the same line advance as in measurement.
            gD.anzahlZeilenNL = Math.max(gD.anzahlZeilenNL, 1 + (tX.erg.zeilen - 1) / 2.0 + MatrixExtraAbstand);

            if (!eindimensional) {
                // Klammern als Ellipsenbögen
                int px1 = (int) Math.round(gD.textx);
                int py1 = (int) Math
                        .round(gD.texty + (tX.erg.zeilen - 1) * zeilenabstand - dy + gD.fontMetrics.getDescent());

                int xm = (px0 + px1) / 2;
                int ym = (py0 + py1) / 2;

                double x = (px1 - px0) / 2.0;
                double y = (py1 - py0) / 2.0;
                int rx = (int) Math.round(x + gD.berechneGrößeFontSize / 2);
                int ry = (int) Math.round(y / Math.sqrt(1 - x * x / rx / rx));
                int alpha = (int) Math.round(Math.atan(y / ry / x * rx) * 180 / Math.PI);

                // The right arc runs from -alpha to +alpha; the left arc mirrors it around 180
                // degrees.
                gD.g.drawArc(xm - rx, ym - ry, 2 * rx, 2 * ry, -alpha, 2 * alpha);
                gD.g.drawArc(xm - rx, ym - ry, 2 * rx, 2 * ry, 180 - alpha, 2 * alpha);
                // The separator of an equation system sits in the middle of the 0.75-font gap
                // before column lgs; lgs 0 draws none.
                if (tX.erg.lgs != 0 && !Double.isNaN(xLgs)) {
                    int xLgs0 = (int) Math.round(xLgs - gD.berechneGrößeFontSize * 0.75 / 2);

                    gD.g.drawLine(xLgs0, py0, xLgs0, py1);
                }
                gD.textx += dx;
            }
        } // ausführen
    } // TextMatrix

    /**
     * Draws a check box whose state comes from gD.buttonText, for either a named button
     * name[index]=set:reset or an Animation/Reset button with a number.
     */
    public static class TextButton extends BefehlText {
        Term termIndex;
        Term tSet;
        Term tReset;
        String name;
        /** "Animation" oder "Reset" */
        boolean reset;
        /**
         * Number written after Animation or Reset.
         */
        int nr;

        class BerechneGroesse extends Befehl {
            @Override
            public void ausführen(GrafikDaten gD) {
                // Matches what ausführen0 advances: the ascent plus 3 pixels.
                gD.berechneGrößeX += (double) gD.berechneGrößeFontMetrics.getAscent() + 3;
            }

        }

        TextButton(String name, Term termIndex, Term tSet, Term tReset) {
            berechneGröße = new BerechneGroesse();
            this.name = name;
            this.termIndex = termIndex;
            this.tSet = tSet;
            this.tReset = tReset;
        }

        /** "Animation" oder "Reset" */
        TextButton(boolean reset, int nr) {
            berechneGröße = new BerechneGroesse();
            name = null;
            this.reset = reset;
            this.nr = nr;
        }

        /**
         * Three grey shades for the bevel: outer top/left, inner top/left, and bottom/right.
         */
        private static Color linksObenAußen = new Color(0x808080);
        private static Color linksObenInnen = new Color(0x404040);
        private static Color untenRechts = new Color(0xd4d0c8);

        /** Zeichnet ein Kästchen, bei b mit Haken. */
        public static void ausführen0(GrafikDaten gD, boolean b) {
            // The box is a square the size of the ascent, with its top at the line top.
            int s = gD.fontMetrics.getAscent();
            int px = (int) Math.round(gD.textx);
            int py = (int) Math.round(gD.texty) - s;

            if (!gD.transparent) {
                gD.g.setColor(gD.gHintergrund);
                gD.g.fillRect(px, py, s + 3, s + gD.fontMetrics.getDescent());
            }
            // The bevel thickness grows with the font size: d = floor(fontSize / 20) + 1, so 12
            // gives 1 and 40 gives 3. d2p and d2m split d so that lines of width d stay inside the
            // square.
            int d = (int) Math.floor(gD.fontSize / 20.0) + 1;
            int d2p = (d + 1) / 2;
            int d2m = d / 2;

            gD.g.setStroke(new BasicStroke(d));
            gD.g.setColor(linksObenAußen);
            gD.g.drawLine(px + 1 + d2p, py + d2p, px + 1 + d2p, py + s - d2m);
            gD.g.drawLine(px + 1 + d2p, py + d2p, px + 1 + s - d2m, py + d2p);

            gD.g.setColor(linksObenInnen);
            gD.g.drawLine(px + 1 + d + d2p, py + d + d2p, px + 1 + d + d2p, py + s - d - d2m);
            gD.g.drawLine(px + 1 + d + d2p, py + d + d2p, px + 1 + s - d - d2m, py + d + d2p);

            gD.g.setColor(untenRechts);
            gD.g.drawLine(px + 1 + s - d2m, py + d + d2p, px + 1 + s - d2m, py + s - d - d2m);
            gD.g.drawLine(px + 1 + d + d2p, py + s - d2m, px + 1 + s - d2m, py + s - d2m);

            gD.farbe();
            if (b) {
                gD.g.setStroke(new BasicStroke(1));
                // The check mark is a six-point band of thickness d. It runs from the left arm
                // down to the tip (fx, fy) and up the right arm, with b1 and b2 the arm lengths.
                int fx = px + 1 + 2 * d + (s - 3 * d) / 3 + 1;
                int fy = py + s - 2 * d;
                int b1 = fx - (px + 1 + 3 * d) - 1;
                int b2 = px + 1 + s - 2 * d - fx - 1;
                int[] xx = { fx - b1, fx - b1, fx, fx + b2, fx + b2, fx };
                int[] yy = { fy - b1 - d, fy - b1, fy, fy - b2, fy - b2 - d, fy - d };
                Polygon p = new Polygon(xx, yy, 6);

                gD.g.fill(p);
                gD.g.drawPolygon(xx, yy, 6);
            }
            // The text stroke is restored after the bevel and check strokes.
            gD.g.setStroke(gD.stroke);
            gD.textx += b ? s + 3 : s + 3;
        }

        public void ausführen(GrafikDaten gD) {
            int s = gD.fontMetrics.getAscent();

            // For named buttons the index term is optional (-1 without it) and the reset value may
            // be NaN. The boolean result decides whether the check mark is drawn.
            ausführen0(gD, (name != null ? gD.buttonText(name, termIndex != null ? termIndex.berechnenAllesUInt(gD) : -1,
                    tSet.berechnenAlles(gD), tReset != null ? tReset.berechnenAlles(gD) : Double.NaN, s)
                            : gD.buttonText(s, reset, nr)));
        }
    }

    /**
     * Ein Text mit Zeilenumbrüchen, Hoch- und Tiefstellungen in "{...}" und Escape-Sequenzen.
     */
    public static class TextString extends BefehlText {
        /**
         * Markers for raised and lowered segments. new String() makes distinct objects and the
         * loops compare with ==, so an empty segment "" from the text is never taken for a marker.
         */
        private static final String OBEN = new String();
        private static final String UNTEN = new String();

        class BerechneGroesse extends Befehl {
            public void ausführen(GrafikDaten gD) {
                // The segments are rebuilt here and again in ausführen, so both passes see the
                // same split as long as the term's value is unchanged.
                berechneZeilen(gD);

                boolean oben = false;
                boolean unten = false;
                boolean neueZeile = false;

                // A normal segment that directly follows another normal segment starts a new line.
                // A marker makes the next segment small and keeps it on the same line. Example:
                // "ab\ncd" gives ["ab","cd"], two lines, and "{x^2}" gives ["x", OBEN, "2"].
                for (int n = 0; n < zeilen.size(); n++) {
                    String s = zeilen.get(n);

                    if (s == OBEN) {
                        oben = true;
                        neueZeile = false;
                    } else if (s == UNTEN) {
                        unten = true;
                        neueZeile = false;
                    } else {
                        if (neueZeile) {
                            gD.berechneGrößeBreite = Math.max(gD.berechneGrößeBreite, gD.berechneGrößeX);
                            gD.berechneGrößeX = 0;
                            // The line advance honours a multiplier left by matrices or datasets
                            // earlier on the line, then resets it to 1.
                            gD.berechneGrößeY += gD.berechneGrößeFontSize * gD.zeilenabstand
                                    * gD.berechneGrößeAnzahlZeilenNL;
                            gD.berechneGrößeRandUnten = Math.max(gD.berechneGrößeRandUnten,
                                    gD.berechneGrößeY + gD.berechneGrößeFontMetrics.getAscent()
                                            + gD.berechneGrößeFontMetrics.getDescent());
                            gD.berechneGrößeAnzahlZeilenNL = 1.0;
                        }
                        if (!oben && !unten) {
                            gD.berechneGrößeX += gD.berechneGrößeFontMetrics.stringWidth(s);
                            neueZeile = true;
                        } else {
                            // Raised and lowered segments are measured in the small font and do
                            // not change the vertical extent.
                            gD.berechneGrößeX += gD.berechneGrößeFontKleinMetricsBreite.stringWidth(s);
                            neueZeile = false;
                        }
                        unten = false;
                        oben = false;
                    } // else OBEN/UNTEN
                } // for zeilen
            }
        } // class BerechneGroesse

        /** Anzahl der Zeichen pro dekodiertem Block, 0: keine Dekodierung. */
        int decodierealphabetblocklänge = 0;
        /** Abstand der griechischen Buchstaben von Alpha bzw. alpha im Unicode. */
        private static short[] unicode = { // a
                1, /* b */ 2, /* c */ 23, /* d */ 4, /* e */ 5, /* f */ 22, /* g */ 3, /* h */ 7, /* i */ 9,
                /* j */ 0, /* k */ 10, /* l */ 11, /* m */ 12, /* n */ 13, /* o */ 15, /* p*/ 16, /* q */ 8,
                /* r */ 17, /* s */ 19, /* t */ 20, /* u */ 21, /* v */ 18, /* w */ 25, /* x */ 14, /* y */ 24,
                /* z */ 6
        };

        /**
         * Dekodiert b Zeichen aus der Zahl x, entweder als Unicode oder mit dem Alphabet.
         */
        private String decodiereblock(GrafikDaten gD, long x, int b) {
            // Reads b digits from x, least significant first, and prepends each, so the most
            // significant digit ends up on the left. The base is 65536 without an alphabet,
            // otherwise the alphabet's length. Example: alphabet "ABC", x = 5, b = 2: 5 % 3 = 2
            // gives "C", then 1 % 3 = 1 gives "BC".
            String ss = "";

            if (gD.alphabet == null) {
                for (int n = 0; n < b; n++) {
                    long xx = x % 65536;

                    // Digits outside the range 0x20 to 0x7FFF become a space.
                    if (xx >= 0x20 && xx < 0x8000)
                        ss = (char) x + ss;
                    else
                        ss = " " + ss;
                    x /= 65536;
                }
            } else {
                int alphabetlänge = gD.alphabet.length();

                for (int n = 0; n < b; n++) {
                    long xx = x % alphabetlänge;

                    // A negative remainder, which a negative x produces, becomes a space.
                    if (xx < 0 || xx >= gD.alphabet.length())
                        ss = " " + ss;
                    else
                        ss = gD.alphabet.charAt((int) xx) + ss;
                    x /= alphabetlänge;
                }
            }
            return ss;
        }

        private String space(int n) {
            // Builds n spaces; n ≤ 0 gives an empty string.
            String s = "";

            while (n-- > 0)
                s += " ";
            return s;
        }

        /** Bricht lange ganze Zahlen in mehrere Zeilen um. */
        private ArrayList<String> wrap(String s, int wrapBigInteger) {
            ArrayList<String> zeilen = new ArrayList<>();

            // Only strings matching Term.patternBigInteger are split, and only when wrapBigInteger
            // is positive. Each chunk becomes its own segment and therefore its own line. Example:
            // 10 digits with wrapBigInteger 4 give chunks of 4, 4 and 2.
            if (wrapBigInteger > 0 && Term.patternBigInteger.matcher(s).matches())
                while (s.length() > wrapBigInteger) {
                    zeilen.add(s.substring(0, wrapBigInteger));
                    s = s.substring(wrapBigInteger);
                }
            zeilen.add(s);

            return zeilen;
        }

        private void berechneZeilen(GrafikDaten gD) {
            zeilen = new ArrayList<>();
            // Decoding mode: each dataset element becomes decodierealphabetblocklänge characters,
            // all joined into one segment.
            if (decodierealphabetblocklänge > 0) {
                int alphabetlänge = gD.alphabet != null ? gD.alphabet.length() : 65536;

                s = "";
                int länge = tS.datensatzlänge();

                if (tS.erg.typ == Ergebnis.DATENSATZZAHL) {
                    for (int n = 1; n <= länge; n++) {
                        // Dataset indices start at 1. NaN elements give a block of spaces, and
                        // non-integer values add nothing.
                        double x0 = tS.berechnenAllesNaNErlaubt(gD, n);

                        if (!Double.isNaN(x0)) {
                            long x = (long) x0;
                            if (x == x0)
                                s += decodiereblock(gD, x, decodierealphabetblocklänge);
                        } else
                            s += space(decodierealphabetblocklänge);
                    }
                } else if (tS.erg.typ == Ergebnis.DATENSATZBIGINTEGER) {
                    for (int n = 1; n <= länge; n++) {
                        try {
                            // BigInteger elements are read as strings with Long.decode. Values
                            // that do not parse, such as those beyond the long range, give spaces.
                            long x = Long.decode(tS.berechnenAllesString(gD, n));

                            s += decodiereblock(gD, x, decodierealphabetblocklänge);
                        } catch (NumberFormatException e) {
                            s += space(decodierealphabetblocklänge);
                        }
                    }
                }

                zeilen.add(s);
            } else { // decodierealphabetblocklänge == 0
                // For terms the string is read again on every run; a null string falls back to the
                // alphabet text.
                if (stringTerm)
                    s = tS.wertString();
                if (s == null)
                    s = gD.alphabet;

                String schonBearbeitet = "";
                boolean klammer = false;

                // A single scan collects text in schonBearbeitet and flushes it as a segment at
                // line breaks and brace markers; '*' becomes a middle dot.
                for (int n = 0; n < s.length(); n++) {
                    char c = s.charAt(n);

                    if (c == '*')
                        schonBearbeitet += "·";
                    else if (c == '\n') {
                        // A line break inside an open brace adds an empty segment and closes the
                        // brace. Text after it therefore starts on a new line instead of staying
                        // small.
                        zeilen.addAll(wrap(schonBearbeitet, gD.wrapBigInteger));
                        if (klammer) {
                            zeilen.add("");
                            klammer = false;
                        }
                        schonBearbeitet = "";
                    } else if (c == '{' && !klammer)
                        klammer = true;
                    else if (c == '}' && klammer) {
                        // A closing brace only flushes. The segment before it followed a marker,
                        // so it was drawn small.
                        zeilen.addAll(wrap(schonBearbeitet, gD.wrapBigInteger));
                        schonBearbeitet = "";
                        klammer = false;
                    } else if (c == '_' && klammer) {
                        zeilen.addAll(wrap(schonBearbeitet, gD.wrapBigInteger));
                        schonBearbeitet = "";
                        zeilen.add(UNTEN);
                    } else if (c == '^' && klammer) {
                        zeilen.addAll(wrap(schonBearbeitet, gD.wrapBigInteger));
                        zeilen.add(OBEN);
                        schonBearbeitet = "";
                    } else if (c == '\\' && n < s.length() - 1) {
                        c = s.charAt(n + 1);
                        if (c == 'n') {
                            zeilen.addAll(wrap(schonBearbeitet, gD.wrapBigInteger));
                            if (klammer) {
                                zeilen.add("");
                                klammer = false;
                            }
                            schonBearbeitet = "";
                        } else if (c == '"') {
                            // \" followed by ` or ' gives a low or a high quotation mark and
                            // consumes three characters; otherwise it gives a plain quote.
                            if (n < s.length() - 2) {
                                c = s.charAt(n + 2);
                                if (c == '`') {
                                    schonBearbeitet += "„";
                                    n++;
                                } else if (c == '\'') {
                                    schonBearbeitet += "“";
                                    n++;
                                } else
                                    schonBearbeitet += "\"";
                            } else
                                schonBearbeitet += "\"";
                        } else if (c == '\\' || c == '\'' || c == '*' || c == '{' || c == '}' || c == '_'
                                || c == '^') {
                            schonBearbeitet += c;
                        } else if (c == '=') {
                            schonBearbeitet += "≈";
                        } else if (c == '.') {
                            schonBearbeitet += "·";
                        } else if (c == '>') {
                            schonBearbeitet += "→";
                        } else if ('A' <= c && c <= 'Z' && c != 'J' && c != 'V') {
                            schonBearbeitet += (char) (unicode[c - 'A'] + 0x390);
                        } else if ('a' <= c && c <= 'z' && c != 'j') {
                            schonBearbeitet += (char) (unicode[c - 'a'] + 0x3B0);
                        } else if (Character.isDigit(c)) {
                            // Zeichencode: erste Ziffer dezimal, folgende hexadezimal
                            int k = c - '0';
                            // A digit starts a character code: the first digit is decimal and
                            // every following character Zahlen.hexDigit accepts is a hex digit.
                            // Example: "\41" gives 4 * 16 + 1 = 65. n is set so the increments
                            // that follow land on the first character after the code.
                            int n3 = n + 2;
                            int x;

                            while (n3 < s.length() && (x = Zahlen.hexDigit(s.charAt(n3))) >= 0) {
                                k = k << 4;
                                k += x;
                                n3++;
                            }
                            schonBearbeitet += (char) k;

                            n = n3 - 2;
                        } else {
                            // An unknown escape keeps the backslash and leaves the next character
                            // to be handled normally.
                            schonBearbeitet += '\\';
                            continue;
                        }

                        n++;
                    } else if (c == '"' && n < s.length() - 1) {
                        c = s.charAt(n + 1);
                        if (c == '`')
                            schonBearbeitet += "„";
                        else if (c == '\'')
                            schonBearbeitet += "“";
                        else {
                            schonBearbeitet += "\"";
                            continue;
                        }
                        n++;
                    } else
                        schonBearbeitet += c;
                } // for n

                // The rest is flushed only if it is non-empty, so a trailing line break adds no
                // empty line.
                if (schonBearbeitet.length() > 0)
                    zeilen.addAll(wrap(schonBearbeitet, gD.wrapBigInteger));
            } // decodierealphabetblocklänge == 0
        } // berechneZeilen

        /**
         * Literal text, or the text built in decoding mode; replaced by the term's value when
         * stringTerm is set.
         */
        String s;
        Term tS;
        /** false, falls ein reiner Text und kein Term geschrieben wird. */
        boolean stringTerm;

        /**
         * Segments and OBEN/UNTEN markers produced by berechneZeilen.
         */
        ArrayList<String> zeilen;

        TextString(String s) {
            berechneGröße = new BerechneGroesse();
            this.s = s;
            stringTerm = false;
            decodierealphabetblocklänge = 0;
        }

        TextString(Term tS) {
            berechneGröße = new BerechneGroesse();
            this.tS = tS;
            stringTerm = true;
            decodierealphabetblocklänge = 0;
        }

        /**
         * decodieralphabetblocklänge is the number of '*' written after a dataset term.
         */
        TextString(Term tS, int decodieralphabetblocklänge) {
            this.decodierealphabetblocklänge = decodieralphabetblocklänge;
            berechneGröße = new BerechneGroesse();
            this.tS = tS;
            stringTerm = true;
        }

        /**
         * Drawing mirrors BerechneGroesse: a new line returns to textx0 and advances by font size
         * times spacing times anzahlZeilenNL.
         */
        public void ausführen(GrafikDaten gD) {
            berechneZeilen(gD);

            boolean oben = false;
            boolean unten = false;
            boolean neueZeile = false;

            for (int n = 0; n < zeilen.size(); n++) {
                String s = zeilen.get(n);

                if (s == OBEN) {
                    oben = true;
                    neueZeile = false;
                } else if (s == UNTEN) {
                    unten = true;
                    neueZeile = false;
                } else {
                    if (neueZeile) {
                        gD.textx = gD.textx0;
                        gD.texty += gD.fontSize * gD.zeilenabstand * gD.anzahlZeilenNL;
                        gD.anzahlZeilenNL = 1.0;
                    }
                    if (!oben && !unten) {
                        int px = (int) Math.round(gD.textx);
                        int py = (int) Math.round(gD.texty);
                        int breite = gD.fontMetrics.stringWidth(s);

                        if (!gD.transparent) {
                            gD.g.setColor(gD.gHintergrund);
                            gD.g.fillRect(px, py - gD.fontMetrics.getAscent(), breite,
                                    gD.fontMetrics.getAscent() + gD.fontMetrics.getDescent());
                            gD.farbe();
                        }

                        gD.text(s, px, py);
                        gD.textx += breite;
                        neueZeile = true;
                    } else {
                        gD.g.setFont(gD.fontKlein);
                        int px = (int) Math.round(gD.textx);
                        // Subscripts sit a fifth of the line height below the baseline,
                        // superscripts a third above it.
                        int py = (int) Math.round(
                                gD.texty + (unten ? gD.fontMetrics.getHeight() / 5 : -gD.fontMetrics.getHeight() / 3));
                        int breiteIndex = gD.fontKleinMetricsBreite.stringWidth(s);

                        if (!gD.transparent) {
                            gD.g.setColor(gD.gHintergrund);
                            gD.g.fillRect(px, py - gD.fontKleinMetrics.getAscent(), breiteIndex,
                                    gD.fontKleinMetrics.getAscent() + gD.fontKleinMetrics.getDescent());
                            gD.farbe();
                        }
                        gD.text(s, px, py);
                        gD.textx += breiteIndex;
                        gD.g.setFont(gD.font);
                        neueZeile = false;
                    } // else oben/unten
                    unten = false;
                    oben = false;
                } // else OBEN/UNTEN
            } /* für Zeilen */
        } // ausführen

        /**
         * Schreibt einen Text an die Position (x|y).
         */
        public static void text(GrafikDaten gD, String s, double x, double y, int position) {
            // The whole cycle for a standalone text at user coordinates: snapshot and reset,
            // measure, align at the pixel position, draw, then restore the cursor but not the font
            // or stroke.
            TextString txS = new TextString(s);

            TextVorbereiten.ausführen0(gD, true, true);
            txS.berechneGröße.ausführen(gD);
            TextPosition.ausführen0(gD, gD.pixelx(x), gD.pixely(y), position);
            txS.ausführen(gD);
            TextAufräumen.ausführen0(gD, true, false);
        }

        public static void text(GrafikDaten gD, Term tS, double x, double y, int position) {
            TextString txS = new TextString(tS);

            TextVorbereiten.ausführen0(gD, true, true);
            txS.berechneGröße.ausführen(gD);
            TextPosition.ausführen0(gD, gD.pixelx(x), gD.pixely(y), position);
            txS.ausführen(gD);
            TextAufräumen.ausführen0(gD, true, false);
        }
    } // TextString

    public static class TextNL extends BefehlText {
        /** Bei "NL*" wird eine halbe Zeile weniger vorgerückt. */
        private final boolean halbeZeile;

        class BerechneGroesse extends Befehl {
            @Override
            public void ausführen(GrafikDaten gD) {
                // Closes the line for the width, advances by the multiplied line height (half a
                // line less for "NL*"), and extends the lower edge. Example: multiplier 2.25 with
                // NL* advances 1.75 lines.
                gD.berechneGrößeBreite = Math.max(gD.berechneGrößeBreite, gD.berechneGrößeX);
                gD.berechneGrößeX = 0;
                gD.berechneGrößeY += gD.berechneGrößeFontSize * gD.zeilenabstand
                        * (halbeZeile ? gD.berechneGrößeAnzahlZeilenNL - 0.5 : gD.berechneGrößeAnzahlZeilenNL);
                gD.berechneGrößeRandUnten = Math.max(gD.berechneGrößeRandUnten,
                        gD.berechneGrößeY + gD.berechneGrößeFontMetrics.getAscent()
                                + gD.berechneGrößeFontMetrics.getDescent());
                gD.berechneGrößeAnzahlZeilenNL = 1.0;
            }
        }

        TextNL(boolean halbeZeile) {
            berechneGröße = new BerechneGroesse();
            this.halbeZeile = halbeZeile;
        }

        /**
         * The drawing counterpart: back to the margin and down by the same amount.
         */
        public void ausführen(GrafikDaten gD) {
            gD.textx = gD.textx0;
            gD.texty += gD.fontSize * gD.zeilenabstand * (halbeZeile ? gD.anzahlZeilenNL - 0.5 : gD.anzahlZeilenNL);
            gD.anzahlZeilenNL = 1.0;
        }
    } // TextNL

    /**
     * Schieber zum Blättern in einem Datensatz.
     */
    private static class DatensatzSchieber extends BefehlText {
        /** Anzahl der im Text erscheinenden Zeilen. */
        private int zeilen;
        /** -1, falls der Quelltext nicht geändert wird. */
        private final int idxAnfang;
        /**
         * Source range of the position term, passed to gD.schieber together with idxAnfang.
         */
        private final int idxEnde;
        private final Term tPos1;
        private final Term tZeilen;
        /**
         * null when the source is not to be changed; see the constructor.
         */
        private final QuelltextUndObjekte qo;
        /**
         * Identifier for the slider, built from the source object and the index at compile time.
         */
        private final String name;

        class BerechneGroesse extends Befehl {
            public void ausführen(GrafikDaten gD) {
                try {
                    // Number of visible rows, at least 1; a missing or NaN term gives 1.
                    zeilen = Math.max(tZeilen.berechnenAllesUInt(gD), 1);
                } catch (NullPointerException | NaN e) {
                    zeilen = 1;
                }

                gD.berechneGrößeRandUnten = Math.max(gD.berechneGrößeRandUnten,
                        gD.berechneGrößeY + gD.berechneGrößeFontMetrics.getAscent()
                                + gD.berechneGrößeFontMetrics.getDescent()
                                + gD.berechneGrößeFontSize * gD.zeilenabstand * (zeilen - 1));

                // Reserves 10 points for the slider and asks the next NL to skip all its rows.
                gD.berechneGrößeX += 10 * gD.pixelProPunkt;
                gD.berechneGrößeAnzahlZeilenNL = Math.max(gD.berechneGrößeMerkeAnzahlZeilenNL, zeilen);
            }
        }

        DatensatzSchieber(Term tZeilen, Term tPos1, QuelltextUndObjekte qo, int idxAnfang, int idxEnde) {
            berechneGröße = new BerechneGroesse();
            this.tPos1 = tPos1;
            this.tZeilen = tZeilen;
            // Keeps qo only when a source range was given (idxAnfang ≥ 0), which getText passes
            // for the "[**" form.
            this.qo = idxAnfang >= 0 ? qo : null;
            this.idxAnfang = idxAnfang;
            this.idxEnde = idxEnde;
            name = "-" + qo.toString() + '-' + qo.getIndex();
        } // DatensatzSchieber

        public void ausführen(GrafikDaten gD) {
            // gD.schieber receives the row count computed in the size pass.
            gD.schieber(tPos1, name, zeilen, qo, idxAnfang, idxEnde);
            gD.textx += 10 * gD.pixelProPunkt;
            gD.anzahlZeilenNL = Math.max(gD.anzahlZeilenNL, zeilen);
        }

    } // DatensatzSchieber

    /**
     * Zeigt einen Datensatz mit Zahlen als Liste an.
     */
    private static class TextDatensatz extends BefehlText {
        /** true, falls ein Datensatz mit Farben gleicher Länge angegeben ist. */
        private boolean farbdatensatz;
        /**
         * Range of dataset rows shown, 1-based and inclusive, computed in the size pass; zeile1 >
         * zeile2 shows nothing.
         */
        private int zeile1;
        private int zeile2;
        /**
         * Column widths from the size pass, one per vector component.
         */
        private double[] spaltenbreite;
        private final Term tX;
        private final Term tFarbe;
        private final Term tZeile1zeilen;
        private final Term tZeile2pos1;
        private final boolean winkel;
        /**
         * 0 for an explicit row range, otherwise a slider; in that case tZeile1zeilen is the row
         * count and tZeile2pos1 the slider position.
         */
        private final int schiebertyp;

        class BerechneGroesse extends Befehl {
            public void ausführen(GrafikDaten gD) {
                int zeilen = tX.datensatzlänge();

                // The colour dataset is used only when it has exactly as many entries as the
                // values.
                farbdatensatz = tFarbe != null && tFarbe.datensatzlänge() == zeilen;
                // Range form: the start is at least 1 and the end is clipped to the length. A
                // missing end shows everything up to the last row, and an empty or reversed range
                // becomes 1..0.
                if (schiebertyp == 0) {
                    try {
                        zeile1 = Math.max(tZeile1zeilen.berechnenAllesUInt(gD), 1);
                    } catch (NullPointerException | NaN e) {
                        zeile1 = 1;
                    }
                    try {
                        int z = tZeile2pos1.berechnenAllesUInt(gD);
                        zeile2 = Math.min(schiebertyp > 0 ? z + zeile1 - 1 : z, zeilen);
                    } catch (NullPointerException | NaN e) {
                        zeile2 = zeilen;
                    }
                    if (zeile1 > zeile2) {
                        zeile1 = 1;
                        zeile2 = 0;
                    }
                } else {
                    int anzahl;
                    try {
                        anzahl = Math.max(tZeile1zeilen.berechnenAllesUInt(gD), 1);
                    } catch (NullPointerException | NaN e) {
                        anzahl = 1;
                    }
                    double t = tZeile2pos1.berechnenAlles(gD);

                    // Slider form: t moves the window of anzahl rows from the start (t = 0) to the
                    // end (t = 1). Example: 10 rows, 3 shown, t = 0.5: round(0.5 + 0.5 * 8) =
                    // round(4.5) = 5, so rows 5 to 7 are shown.
                    zeile1 = (int) Math.round(1 - t + t * (zeilen - anzahl + 1));
                    zeile2 = zeile1 + anzahl - 1;
                }

                gD.berechneGrößeRandUnten = Math.max(gD.berechneGrößeRandUnten,
                        gD.berechneGrößeY + gD.berechneGrößeFontMetrics.getAscent()
                                + gD.berechneGrößeFontMetrics.getDescent()
                                + gD.berechneGrößeFontSize * gD.zeilenabstand
                                        * (zeile2 - zeile1));

                // Each element is a vector with erg.zeilen components, drawn as columns 0.2 font
                // size apart. Widths are taken over all rows, not only the visible ones, so
                // columns keep their width while scrolling.
                spaltenbreite = new double[tX.erg.zeilen];
                for (int sp = 0; sp < tX.erg.zeilen; sp++) {
                    if (sp > 0)
                        gD.berechneGrößeX += 0.2 * gD.berechneGrößeFontSize;
                    spaltenbreite[sp] = 0;
                    for (int zn = 1; zn <= zeilen; zn += 1) {
                        double x = tX.berechnenVariablenNaNErlaubt(gD, zn, sp);
                        String s = gD.toString(winkel ? x / Math.PI * 180 : x);

                        double breite = gD.berechneGrößeFontMetrics.stringWidth(s);

                        if (winkel) {
                            breite += gD.berechneGrößeFontMetrics.stringWidth("°");
                        }

                        s = gD.getExponent();
                        if (s.length() > 0) {
                            int dpx = gD.monospaced ? 0 : (int) Math.round(2 * gD.pixelProPunkt);

                            breite += gD.berechneGrößeFontKleinMetricsBreite.stringWidth(s) + dpx;
                            if (winkel) {
                                breite += dpx;
                            }
                            if (zn == 1) {
                                gD.berechneGrößeRandOben = Math.min(gD.berechneGrößeRandOben,
                                        gD.berechneGrößeY + gD.berechneGrößeFontMetrics.getAscent()
                                                - gD.berechneGrößeFontMetrics.getHeight() / 3.0
                                                - gD.berechneGrößeFontKleinMetrics.getHeight());
                            }
                        }
                        spaltenbreite[sp] = Math.max(spaltenbreite[sp], breite);
                    }
                    gD.berechneGrößeX += spaltenbreite[sp];
                }

                gD.berechneGrößeAnzahlZeilenNL = Math.max(gD.berechneGrößeMerkeAnzahlZeilenNL, zeile2 - zeile1 + 1);
            }
        } // class BerechneGroesse

        TextDatensatz(Term tX, boolean winkel, Term tZeile1zeilen, Term tZeile2pos1, int schiebertyp) {
            this(tX, null, winkel, tZeile1zeilen, tZeile2pos1, schiebertyp);
        }

        TextDatensatz(Term tX, Term tFarbe, boolean winkel, Term tZeile1zeilen, Term tZeile2pos1, int schiebertyp) {
            berechneGröße = new BerechneGroesse();
            this.tX = tX;
            this.tFarbe = tFarbe;
            this.tZeile1zeilen = tZeile1zeilen;
            this.tZeile2pos1 = tZeile2pos1;
            this.winkel = winkel;
            this.schiebertyp = schiebertyp;
        }

        public void ausführen(GrafikDaten gD) {

            double zeilenabstand = gD.fontSize * gD.zeilenabstand;

            for (int sp = 0; sp < tX.erg.zeilen; sp++) {
                if (sp > 0)
                    gD.textx += 0.2 * gD.berechneGrößeFontSize;
                for (int zn = zeile1; zn <= zeile2; zn++) {
                    // Evaluating the row sets the term's values, and wertNaNErlaubt(sp) then reads
                    // the component. The colour term is evaluated for the same row.
                    tX.berechnenVariablenNaNErlaubt(gD, zn);
                    if (farbdatensatz)
                        tFarbe.berechnenVariablenNaNErlaubt(gD, zn);

                    double x = tX.wertNaNErlaubt(sp);

                    int px = (int) Math.round(gD.textx);
                    int py = (int) Math.round(gD.texty + (zn - zeile1) * zeilenabstand);
                    String s = gD.toString(winkel ? x / Math.PI * 180 : x);
                    int breite = gD.fontMetrics.stringWidth(s);

                    if (!gD.transparent) {
                        gD.g.setColor(gD.gHintergrund);
                        gD.g.fillRect(px, py - gD.fontMetrics.getAscent(), breite,
                                gD.fontMetrics.getAscent() + gD.fontMetrics.getDescent());
                        // A per-row colour from the colour dataset replaces the text colour;
                        // TextAufräumen sets the text colour back afterwards.
                        if (farbdatensatz)
                            gD.farbe(tFarbe.wertUInt());
                        else
                            gD.farbe();
                    } else if (farbdatensatz)
                        gD.farbe(tFarbe.wertUInt());
                    gD.text(s, px, py);

                    s = gD.getExponent();
                    if (s.length() > 0) {
                        gD.g.setFont(gD.fontKlein);
                        int dpx = gD.monospaced ? 0 : (int) Math.round(2 * gD.pixelProPunkt);

                        px = (int) Math.round(gD.textx) + dpx + breite;
                        py = (int) Math.round(
                                gD.texty + (zn - zeile1) * zeilenabstand - gD.fontMetrics.getHeight() / 3);
                        int breite2 = gD.fontKleinMetricsBreite.stringWidth(s) + dpx;

                        if (!gD.transparent) {
                            gD.g.setColor(gD.gHintergrund);
                            gD.g.fillRect(px, py - gD.fontKleinMetrics.getAscent(), breite2,
                                    gD.fontKleinMetrics.getAscent() + gD.fontKleinMetrics.getDescent());
                            if (farbdatensatz)
                                gD.farbe(tFarbe.wertUInt());
                            else
                                gD.farbe();
                        }
                        gD.text(s, px, py);
                        breite += breite2;

                        gD.g.setFont(gD.font);
                        if (winkel) {
                            breite += dpx;
                        }

                        gD.g.setFont(gD.font);
                    }
                    if (winkel) {
                        px = (int) Math.round(gD.textx) + breite;
                        py = (int) Math.round(gD.texty + (zn - zeile1) * zeilenabstand);
                        int breite2 = gD.fontMetrics.stringWidth("°");
                        if (!gD.transparent) {
                            gD.g.setColor(gD.gHintergrund);
                            gD.g.fillRect(px, py - gD.fontMetrics.getAscent(), breite2,
                                    gD.fontMetrics.getAscent() + gD.fontMetrics.getDescent());
                            if (farbdatensatz)
                                gD.farbe(tFarbe.wertUInt());
                            else
                                gD.farbe();
                        }
                        gD.text("°", px, py);
                        breite += breite2;
                    }
                }
                gD.textx += spaltenbreite[sp];
            }
            // The next NL skips all rows shown.
            gD.anzahlZeilenNL = Math.max(gD.anzahlZeilenNL, zeile2 - zeile1 + 1);
        }
    }

    /**
     * Zeigt einen Datensatz mit Strings als Liste an.
     */
    private static class TextDatensatzString extends BefehlText {
        private int zeile1;
        private int zeile2;
        private double spaltenbreite;
        private final Term tX;
        private final Term tZeile1zeilen;
        private final Term tZeile2pos1;
        private final int schiebertyp;

        class BerechneGroesse extends Befehl {
            public void ausführen(GrafikDaten gD) {
                int zeilen = tX.datensatzlänge();

                if (schiebertyp == 0) {
                    try {
                        zeile1 = Math.max(tZeile1zeilen.berechnenAllesUInt(gD), 1);
                    } catch (NullPointerException | NaN e) {
                        zeile1 = 1;
                    }
                    try {
                        int z = tZeile2pos1.berechnenAllesUInt(gD);
                        zeile2 = Math.min(schiebertyp > 0 ? z + zeile1 - 1 : z, zeilen);
                    } catch (NullPointerException | NaN e) {
                        zeile2 = zeilen;
                    }
                    if (zeile1 > zeile2) {
                        zeile1 = 1;
                        zeile2 = 0;
                    }
                } else {
                    int anzahl;
                    try {
                        anzahl = Math.max(tZeile1zeilen.berechnenAllesUInt(gD), 1);
                    } catch (NullPointerException | NaN e) {
                        anzahl = 1;
                    }
                    double t = tZeile2pos1.berechnenAlles(gD);

                    zeile1 = (int) Math.round(1 - t + t * (zeilen - anzahl + 1));
                    zeile2 = zeile1 + anzahl - 1;
                }

                gD.berechneGrößeRandUnten = Math.max(gD.berechneGrößeRandUnten,
                        gD.berechneGrößeY + gD.berechneGrößeFontMetrics.getAscent()
                                + gD.berechneGrößeFontMetrics.getDescent()
                                + gD.berechneGrößeFontSize * gD.zeilenabstand
                                        * (zeile2 - zeile1));

                // The width is taken over every row, so the column stays fixed while scrolling.
                spaltenbreite = 0;
                for (int zn = 1; zn <= zeilen; zn += 1) {
                    String s = tX.berechnenVariablenString(gD, zn);
                    double breite = gD.berechneGrößeFontMetrics.stringWidth(s);

                    spaltenbreite = Math.max(spaltenbreite, breite);
                }
                gD.berechneGrößeX += spaltenbreite;

                gD.berechneGrößeAnzahlZeilenNL = Math.max(gD.berechneGrößeMerkeAnzahlZeilenNL, zeile2 - zeile1 + 1);
            }
        } // class BerechneGroesse

        TextDatensatzString(Term tX, Term tZeile1zeilen, Term tZeile2pos1, int schiebertyp) {
            berechneGröße = new BerechneGroesse();
            this.tX = tX;
            this.tZeile1zeilen = tZeile1zeilen;
            this.tZeile2pos1 = tZeile2pos1;
            this.schiebertyp = schiebertyp;
        }

        public void ausführen(GrafikDaten gD) {

            double zeilenabstand = gD.fontSize * gD.zeilenabstand;

            // Each shown row is drawn one line spacing below the previous one, starting at the
            // current baseline.
            for (int zn = zeile1; zn <= zeile2; zn++) {
                tX.berechnenVariablenNaNErlaubt(gD, zn);

                String s = tX.wertString();

                int px = (int) Math.round(gD.textx);
                int py = (int) Math.round(gD.texty + (zn - zeile1) * zeilenabstand);

                int breite = gD.fontMetrics.stringWidth(s);

                if (!gD.transparent) {
                    gD.g.setColor(gD.gHintergrund);
                    gD.g.fillRect(px, py - gD.fontMetrics.getAscent(), breite,
                            gD.fontMetrics.getAscent() + gD.fontMetrics.getDescent());
                    gD.farbe();
                }
                gD.text(s, px, py);
            }
            gD.textx += spaltenbreite;
            gD.anzahlZeilenNL = Math.max(gD.anzahlZeilenNL, zeile2 - zeile1 + 1);
        }
    }

    // ";": Abstand
    private static class TextStrichpunkt extends BefehlText {
        class BerechneGroesse extends Befehl {
            @Override
            public void ausführen(GrafikDaten gD) {
                // Half a font size of space, the same in both passes.
                gD.berechneGrößeX += 0.5 * gD.berechneGrößeFontSize;
            }
        }

        TextStrichpunkt() {
            berechneGröße = new BerechneGroesse();
        }

        public void ausführen(GrafikDaten gD) {
            gD.textx += 0.5 * gD.berechneGrößeFontSize;
        }
    }

    // "CR": zurück zum Zeilenanfang
    private static class TextCR extends BefehlText {
        class BerechneGroesse extends Befehl {
            @Override
            public void ausführen(GrafikDaten gD) {
                // CR ends the line for width purposes without moving down; the next element
                // continues from the margin on the same line.
                gD.berechneGrößeBreite = Math.max(gD.berechneGrößeBreite, gD.berechneGrößeX);
                gD.berechneGrößeX = 0;
            }
        }

        TextCR() {
            berechneGröße = new BerechneGroesse();
        }

        public void ausführen(GrafikDaten gD) {
            gD.textx = gD.textx0;
        }
    }

    // "HK": Anführungszeichen
    private static class TextHK extends BefehlText {
        class BerechneGroesse extends Befehl {
            @Override
            public void ausführen(GrafikDaten gD) {
                gD.berechneGrößeX += gD.berechneGrößeFontMetrics.stringWidth("\"");
            }
        }

        TextHK() {
            berechneGröße = new BerechneGroesse();
        }

        public void ausführen(GrafikDaten gD) {
            String s = "\"";
            int px = (int) Math.round(gD.textx);
            int py = (int) Math.round(gD.texty);
            int breite = gD.fontMetrics.stringWidth(s);

            if (!gD.transparent) {
                gD.g.setColor(gD.gHintergrund);
                gD.g.fillRect(px, py - gD.fontMetrics.getAscent(), breite,
                        gD.fontMetrics.getAscent() + gD.fontMetrics.getDescent());
                gD.farbe();
            }
            gD.text(s, px, py);
            gD.textx += breite;
        }
    }

    // "^": hochstellen
    private static class TextHoch extends BefehlText {
        class BerechneGroesse extends Befehl {
            @Override
            public void ausführen(GrafikDaten gD) {
                berechneGrößeAusführen0(gD);
            }
        }

        TextHoch() {
            berechneGröße = new BerechneGroesse();
        }

        public void ausführen(GrafikDaten gD) {
            TextHoch.ausführen0(gD);
        }

        public static void berechneGrößeAusführen0(GrafikDaten gD) {
            // Raising by a third of the font size lifts the measured top with it. Drawing only
            // moves texty, so later elements stay raised until a "_" lowers them.
            gD.berechneGrößeY -= gD.berechneGrößeFontSize / 3.0;
            gD.berechneGrößeRandOben = Math.min(gD.berechneGrößeRandOben, gD.berechneGrößeY);
        }

        public static void ausführen0(GrafikDaten gD) {
            gD.texty -= gD.fontSize / 3.0;
        }
    }

    // "_": tiefstellen
    private static class TextTief extends BefehlText {
        class BerechneGroesse extends Befehl {
            @Override
            public void ausführen(GrafikDaten gD) {
                TextTief.berechneGrößeAusführen0(gD);
            }
        }

        TextTief() {
            berechneGröße = new BerechneGroesse();
        }

        public void ausführen(GrafikDaten gD) {
            TextTief.ausführen0(gD);
        }

        public static void berechneGrößeAusführen0(GrafikDaten gD) {
            // Lowering by a third of the font size extends the measured lower edge by the same
            // amount.
            gD.berechneGrößeY += gD.berechneGrößeFontSize / 3.0;
            gD.berechneGrößeRandUnten = Math.max(gD.berechneGrößeRandUnten,
                    gD.berechneGrößeY + gD.berechneGrößeFontMetrics.getAscent()
                            + gD.berechneGrößeFontMetrics.getDescent());
        }

        public static void ausführen0(GrafikDaten gD) {
            gD.texty += gD.fontSize / 3.0;
        }
    }

    // "<": größere Schrift
    private static class TextGrößer extends BefehlText {
        class BerechneGroesse extends Befehl {
            @Override
            public void ausführen(GrafikDaten gD) {
                berechneGrößeAusführen0(gD);
            }
        }

        TextGrößer() {
            berechneGröße = new BerechneGroesse();
        }

        public void ausführen(GrafikDaten gD) {
            TextGrößer.ausführen0(gD);
        }

        public static void berechneGrößeAusführen0(GrafikDaten gD) {
            // Y plus the ascent is the baseline. Adding the old ascent and subtracting the new one
            // keeps the baseline fixed while the line top moves up. Since Faktor is √2, two "<"
            // double the size.
            gD.berechneGrößeY += gD.berechneGrößeFontMetrics.getAscent();
            gD.berechneGrößeFontSize *= Text.Faktor;
            gD.erzeugeBerechneGrößeFont();
            gD.berechneGrößeY -= gD.berechneGrößeFontMetrics.getAscent();
            gD.berechneGrößeRandOben = Math.min(gD.berechneGrößeRandOben, gD.berechneGrößeY);
            gD.berechneGrößeRandUnten = Math.max(gD.berechneGrößeRandUnten,
                    gD.berechneGrößeY + gD.berechneGrößeFontMetrics.getAscent()
                            + gD.berechneGrößeFontMetrics.getDescent());
        }

        public static void ausführen0(GrafikDaten gD) {
            gD.fontSize *= Text.Faktor;
            gD.erzeugeFont();
        }
    }

    // ">": kleinere Schrift
    private static class TextKleiner extends BefehlText {
        class BerechneGroesse extends Befehl {
            @Override
            public void ausführen(GrafikDaten gD) {
                berechneGrößeAusführen0(gD);
            }
        }

        TextKleiner() {
            berechneGröße = new BerechneGroesse();
        }

        public void ausführen(GrafikDaten gD) {
            ausführen0(gD);
        }

        public static void berechneGrößeAusführen0(GrafikDaten gD) {
            // Same baseline rule as for "<". Smaller text stays inside the measured extent, so the
            // margins are left alone.
            gD.berechneGrößeY += gD.berechneGrößeFontMetrics.getAscent();
            gD.berechneGrößeFontSize /= Text.Faktor;
            gD.erzeugeBerechneGrößeFont();
            gD.berechneGrößeY -= gD.berechneGrößeFontMetrics.getAscent();
        }

        public static void ausführen0(GrafikDaten gD) {
            gD.fontSize /= Text.Faktor;
            gD.erzeugeFont();
        }
    }

    private static class TextNormal extends BefehlText {
        class BerechneGroesse extends Befehl {
            @Override
            public void ausführen(GrafikDaten gD) {
                // Style flags are set in both the measuring and the drawing state so widths match.
                // "*n" clears both, and "*f" and "*k" each clear the other flag.
                gD.berechneGrößeKursiv = false;
                gD.berechneGrößeFett = false;
                gD.erzeugeBerechneGrößeFont();
            }
        }

        TextNormal() {
            berechneGröße = new BerechneGroesse();
        }

        public void ausführen(GrafikDaten gD) {
            gD.kursiv = false;
            gD.fett = false;
            gD.erzeugeFont();
        }
    }

    private static class TextFett extends BefehlText {
        class BerechneGroesse extends Befehl {
            @Override
            public void ausführen(GrafikDaten gD) {
                gD.berechneGrößeFett = true;
                gD.berechneGrößeKursiv = false;
                gD.erzeugeBerechneGrößeFont();
            }
        }

        TextFett() {
            berechneGröße = new BerechneGroesse();
        }

        public void ausführen(GrafikDaten gD) {
            gD.fett = true;
            gD.kursiv = false;
            gD.erzeugeFont();
        }
    }

    private static class TextKursiv extends BefehlText {
        class BerechneGroesse extends Befehl {
            @Override
            public void ausführen(GrafikDaten gD) {
                gD.berechneGrößeFett = false;
                gD.berechneGrößeKursiv = true;
                gD.erzeugeBerechneGrößeFont();
            }
        }

        TextKursiv() {
            berechneGröße = new BerechneGroesse();
        }

        public void ausführen(GrafikDaten gD) {
            gD.fett = false;
            gD.kursiv = true;
            gD.erzeugeFont();
        }
    }

    private static class TextKursivFett extends BefehlText {
        class BerechneGroesse extends Befehl {
            @Override
            public void ausführen(GrafikDaten gD) {
                gD.berechneGrößeKursiv = true;
                gD.berechneGrößeFett = true;
                gD.erzeugeBerechneGrößeFont();
            }
        }

        TextKursivFett() {
            berechneGröße = new BerechneGroesse();
        }

        public void ausführen(GrafikDaten gD) {
            gD.kursiv = true;
            gD.fett = true;
            gD.erzeugeFont();
        }
    }

    /**
     * Übersetzt einen Text bzw. eine Tabelle und fügt die Befehle an befehle1 an.
     */
    public static boolean getText(QuelltextUndObjekte qo, ArrayList<Befehl> befehle1, int typ,
            boolean pixelPosition,
            Term tZeile1zeilen, Term tZeile2pos1, int schiebertyp, int idxAnfang, int idxEnde) throws SyntaxFehler {
        int position;
        Term tDx = null;
        Term tDy = null;
        Term tX;
        Term tY;

        // Keyword "Text": read where the text goes. The pixel form requires two offsets in points,
        // with "*" standing for a left-out one. Otherwise the source gives an alignment like "LO:"
        // alone, coordinates x y, or a point, object or vector with optional dx;dy offsets.
        if (typ == MitText) {
            position = -1;
            if (pixelPosition) {
                if ((tX = qo.getKonstante1(Term.EINHEITPUNKT)) == null && !qo.getF("*", SyntaxHighlighting.Zusatz))
                    throw new SyntaxFehler();
                if ((tY = qo.getKonstante1(Term.EINHEITPUNKT)) == null && !qo.getF("*", SyntaxHighlighting.Zusatz))
                    throw new SyntaxFehler();
            } else if ((position = getPositionDoppelpunkt(qo)) == -1) {
                // If no first coordinate is found, a point term is tried. A term that is not an
                // object must be a column vector with 2 or 3 rows.
                if ((tX = qo.getKonstante1(Term.EINHEITPUNKT)) == null && !qo.getF("*", SyntaxHighlighting.Zusatz)) {
                    tY = null;
                    // Punkt, Objekt oder Vektor mit 2 bzw. 3 Komponenten
                    if ((tX = qo.getKonstante()) != null && tX.erg.objekt == 0
                            && (tX.erg.spalten != 1 || tX.erg.zeilen < 2 || tX.erg.zeilen > 3))
                        throw new SyntaxFehler();
                    // Verschiebung dx;dy
                    if ((position = getPositionDoppelpunkt(qo)) == -1) {
                        // Offsets dx;dy are read unless an alignment comes first.
                        tDx = qo.getKonstante1();
                        qo.get(";");
                        if ((position = getPositionDoppelpunkt(qo)) == -1)
                            tDy = qo.getKonstante1();
                        else
                            tDy = null;
                    } else {
                        tDx = null;
                        tDy = null;
                    }
                } else if ((tY = qo.getKonstante1(Term.EINHEITPUNKT)) == null && !qo.getF("*", SyntaxHighlighting.Zusatz))
                    throw new SyntaxFehler();
                // Terms whose einheit has any bit of 0x1800 set switch to pixel positioning.
                if (tX != null && (tX.einheit & 0x1800) != 0
                        || tY != null && (tY.einheit & 0x1800) != 0)
                    pixelPosition = true;
            } else {
                tX = null;
                tY = null;
                tDx = null;
                tDy = null;
            }
            // An alignment is required after the position for "Text"; an alignment of only ":"
            // gives 0.
            if (position == -1 && (position = getPositionDoppelpunkt(qo)) == -1)
                throw new SyntaxFehler();
            // The position terms are evaluated by commands placed before everything else of this
            // text.
            if (tX != null)
                befehle1.add(new Berechnen(tX));
            if (tY != null)
                befehle1.add(new Berechnen(tY));
            if (tDx != null)
                befehle1.add(new Berechnen(tDx));
            if (tDy != null)
                befehle1.add(new Berechnen(tDy));
        } else {
            // Without the keyword the text flows from the current cursor: position 0 and no terms.
            pixelPosition = false;
            position = 0;
            tX = null;
            tY = null;
        }
        boolean farbeUndStiftWiederherstellen = false;
        Tabelle tabelle;

        switch (typ) {
            case Tabelle:
                tabelle = new Tabelle(false);
                break;
            case TabelleMitRand:
                tabelle = new Tabelle(true);
                typ = Text.Tabelle;
                break;
            default:
                tabelle = null;
        }
        ArrayList<Befehl> befehleBerechneGröße = new ArrayList<>();
        ArrayList<Befehl> befehleText = new ArrayList<>();
        // The line multiplier is reset when the text has its own position.
        TextVorbereiten vorbereiten = new TextVorbereiten(tX != null || tY != null || position != 0
                || pixelPosition, false);

        befehleBerechneGröße.add(vorbereiten);

        // A tX with more than one row is a point; otherwise the terms are coordinates or pixel
        // offsets.
        befehleText.add(tX != null && tX.erg.zeilen > 1 ? new TextPosition(tX, tDx, tDy, position)
                : new TextPosition(pixelPosition, tX, tY, position));
        // The slider comes before the first element: "[**" passes a source range, "[*" does not.
        if (schiebertyp > 0) {
            BefehlText bt;
            if (schiebertyp > 1)
                bt = new DatensatzSchieber(tZeile1zeilen, tZeile2pos1, qo, idxAnfang, idxEnde);
            else
                bt = new DatensatzSchieber(tZeile1zeilen, tZeile2pos1, qo, -1, -1);
            befehleText.add(bt);
            befehleBerechneGröße.add(bt.berechneGröße);
        }
        boolean zeilenEndeStern = false;
        // The outer loop runs once per source line of a table; plain texts leave it after one
        // line. zeilenEndeStern is reset for every line.
        zeilen: while (true) {
            zeilenEndeStern = false;
            // Tabelle: "-" am Zeilenende zeichnet eine horizontale Linie
            if (typ == Tabelle) {
                int idx = qo.getIndex();

                // A "-" alone at the end of a table line draws a horizontal line. If the next line
                // starts with "&" or "$" the table goes on, with "$" also adding a left border;
                // otherwise the index goes back to that line's start and the table ends.
                if (qo.get0F("-", SyntaxHighlighting.Befehl)) {
                    if (qo.zeilenende()) {
                        tabelle.hline();
                        idx = qo.getIndex();
                        if (qo.getNeueZeile()) {
                            if (qo.getF("&", SyntaxHighlighting.Befehl))
                                continue;
                            if (qo.getF("$", SyntaxHighlighting.Befehl)) {
                                tabelle.vline0();
                                continue;
                            }
                        }
                        qo.setIndex(idx);
                        break;
                    } else
                        qo.setIndex(idx);
                }
            }
            while (true) {
                int i0 = qo.getIndex();
                int nameIdx;

                // Button: name[index]=set:reset
                if ((nameIdx = qo.getF(SyntaxHighlighting.Variable)) >= 0) {
                    String name = new String(qo.src, nameIdx, qo.getIndex() - nameIdx);
                    Term termIndex = null;

                    if ((!qo.get0("[") || (termIndex = qo.getKonstante1()) != null && qo.get("]"))
                            && qo.get0("=", '=')) {
                        Term tSet, tReset = null;

                        if ((tSet = qo.getKonstante01()) != null && (!qo.get0(":") || (tReset = qo.getKonstante01()) != null)) {
                            BefehlText bt = new TextButton(name, termIndex, tSet, tReset);
                            befehleText.add(bt);
                            befehleBerechneGröße.add(bt.berechneGröße);
                            farbeUndStiftWiederherstellen = true;
                            continue;
                        }
                        throw new SyntaxFehler(true);
                    }
                    qo.syntaxHighlighting(i0, qo.getIndex(), 0);
                    qo.setIndex(i0);
                }

                BefehlText bt;
                element: {
                    int nr;

                    if ((nr = qo.getIFMitNummer("Animation", SyntaxHighlighting.Befehl)) >= 0) {
                        bt = new TextButton(false, nr);
                        farbeUndStiftWiederherstellen = true;
                    } else if ((nr = qo.getIFMitNummer("Reset", SyntaxHighlighting.Befehl)) >= 0) {
                        bt = new TextButton(true, nr);
                        farbeUndStiftWiederherstellen = true;
                    } else if ((tX = qo.getKonstante()) != null) {
                        befehleBerechneGröße.add(new Berechnen(tX));
                        switch (tX.erg.typ) {
                            case Ergebnis.ZAHL: {
                                // The suffixes "(°)" and "(#)" select degrees and hex display.
                                TextMatrix textMatrix = new TextMatrix(tX, qo.getF("(°)", SyntaxHighlighting.Zusatz), qo.getF("(#)", SyntaxHighlighting.Zusatz));
                                bt = textMatrix;
                                vorbereiten.setVerschiebung(textMatrix);
                                farbeUndStiftWiederherstellen = true;
                                break;
                            }
                            case Ergebnis.STRING:
                            case Ergebnis.BIGINTEGER:
                                bt = new TextString(tX);
                                farbeUndStiftWiederherstellen = true;
                                break;
                            case Ergebnis.DATENSATZZAHL:
                                // A dataset followed by stars is decoded as text, with the number
                                // of stars as the block length: "**" gives 2.
                                if (qo.get0F("*", SyntaxHighlighting.Zusatz)) {
                                    // Anzahl der "*" ist die Blocklänge der Dekodierung
                                    int b = 1;
                                    while (qo.get0F("*", SyntaxHighlighting.Zusatz))
                                        b++;
                                    bt = new TextString(tX, b);
                                } else
                                    bt = new TextDatensatz(tX, qo.getF("(°)", SyntaxHighlighting.Zusatz), tZeile1zeilen, tZeile2pos1, schiebertyp);
                                farbeUndStiftWiederherstellen = true;
                                break;
                            case Ergebnis.DATENSATZSTRING:
                                bt = new TextDatensatzString(tX, tZeile1zeilen, tZeile2pos1, schiebertyp);
                                farbeUndStiftWiederherstellen = true;
                                break;
                            case Ergebnis.DATENSATZBIGINTEGER:
                                if (qo.get0F("*", SyntaxHighlighting.Zusatz)) {
                                    int b = 1;
                                    while (qo.get0F("*", SyntaxHighlighting.Zusatz))
                                        b++;
                                    bt = new TextString(tX, b);
                                } else
                                    bt = new TextDatensatzString(tX, tZeile1zeilen, tZeile2pos1, schiebertyp);
                                farbeUndStiftWiederherstellen = true;
                                break;
                            default:
                                throw new SyntaxFehler(true);
                        }
                    } else if (qo.get(";")) {
                        bt = new TextStrichpunkt();
                        farbeUndStiftWiederherstellen = true;
                    } else if (qo.getF("NL", SyntaxHighlighting.Befehl)) {
                        bt = new TextNL(qo.get0F("*", SyntaxHighlighting.Zusatz));
                        farbeUndStiftWiederherstellen = true;
                    } else if (qo.getF("CR", SyntaxHighlighting.Befehl)) {
                        bt = new TextCR();
                        farbeUndStiftWiederherstellen = true;
                    } else if (qo.getF("HK", SyntaxHighlighting.Befehl)) {
                        bt = new TextHK();
                        farbeUndStiftWiederherstellen = true;
                    } else if (qo.getF("^", SyntaxHighlighting.Zusatz)) {
                        bt = new TextHoch();
                    } else if (qo.get0F('_', SyntaxHighlighting.Zusatz)) {
                        bt = new TextTief();
                    } else if (qo.getF("<", SyntaxHighlighting.Zusatz)) {
                        bt = new TextGrößer();
                    } else if (qo.getF(">", SyntaxHighlighting.Zusatz)) {
                        bt = new TextKleiner();
                    } else {
                        // Star elements: "*n", "*k", "*f" and "*kf"/"*fk" set the style. "*" with
                        // a colour term or ";" sets colour, width and dotting. A "*" alone at the
                        // line end marks the row after which the text continues.
                        if (qo.getF("*", SyntaxHighlighting.Zusatz)) {
                            int i = qo.getIndex();
                            if (qo.get0F("n", SyntaxHighlighting.Zusatz)) {
                                bt = new TextNormal();
                                break element;
                            }
                            if (qo.get0F("k", SyntaxHighlighting.Zusatz)) {
                                bt = new TextKursiv();
                                break element;
                            }
                            if (qo.get0F("f", SyntaxHighlighting.Zusatz)) {
                                bt = new TextFett();
                                break element;
                            }
                            if (qo.get0F("kf", SyntaxHighlighting.Zusatz) || qo.get0F("fk", SyntaxHighlighting.Zusatz)) {
                                bt = new TextKursivFett();
                                break element;
                            }
                            if ((tX = qo.getKonstante01()) != null || qo.get0(";")) {
                                // Datensatz mit Farben für einen Datensatz
                                if (tX != null && tX.erg.typ == Ergebnis.DATENSATZZAHL) {
                                    // Two datasets after "*": the first gives per-row colours for
                                    // the second.
                                    Term tFarbe = tX;
                                    int i2 = qo.getIndex();
                                    if ((tX = qo.getKonstante1()) != null && tX.erg.typ == Ergebnis.DATENSATZZAHL) {
                                        befehleBerechneGröße.add(new Berechnen(tX));
                                        qo.syntaxHighlighting(i, i2, SyntaxHighlighting.Zusatz);
                                        BefehlText bt1 = new TextDatensatz(tX, tFarbe, qo.getF("(°)", SyntaxHighlighting.Zusatz), tZeile1zeilen, tZeile2pos1, schiebertyp);
                                        befehleText.add(bt1);
                                        befehleBerechneGröße.add(bt1.berechneGröße);
                                        farbeUndStiftWiederherstellen = true;
                                        continue;
                                    }
                                    throw new SyntaxFehler(true);
                                }
                                // Farbe, Strichdicke, gepunktet
                                boolean gepunktet = false;
                                Term tDicke;

                                // Accepted forms are "*c", "*c;w", "*c;w.", "*c;.", "*;w" and
                                // "*;."; a ";" without a width needs ".".
                                if (tX != null && !qo.get0(";"))
                                    tDicke = null;
                                else if ((tDicke = qo.getKonstante01()) == null) {
                                    if (!(gepunktet = qo.get0(".")))
                                        throw new SyntaxFehler();
                                } else
                                    gepunktet = qo.get0(".");
                                qo.syntaxHighlighting(i, qo.getIndex(), SyntaxHighlighting.Zusatz);
                                // The colour command goes only into the draw list and has no size
                                // counterpart.
                                befehleText.add(new Farbe(tX, tDicke, gepunktet));
                                continue;
                            }
                            // A bare "*" is rejected for "Text" and anywhere except at the line
                            // end.
                            if (typ == MitText || !qo.zeilenende())
                                throw new SyntaxFehler(true);
                            zeilenEndeStern = true;
                        } else {
                            boolean vline;
                            // In tables, "$" or "&" ends the current cell, and "$" asks for a
                            // vertical line before the next column. Fresh lists are needed because
                            // the cell keeps the old ones.
                            if (typ == Tabelle && ((vline = qo.getF("$", SyntaxHighlighting.Befehl)) || qo.getF("&", SyntaxHighlighting.Befehl))) {
                                tabelle.neueZelle(befehleBerechneGröße, befehleText, vline);
                                befehleBerechneGröße = new ArrayList<>();
                                befehleText = new ArrayList<>();
                                continue;
                            }
                        }

                        // Zeilenende
                        if (!qo.zeilenende())
                            throw new SyntaxFehler();
                        if (typ == Tabelle) {
                            // A line end in a table closes the last cell; a following line that
                            // starts with "$" or "&" opens the next row.
                            tabelle.neueZelle(befehleBerechneGröße, befehleText, false);
                            int idx = qo.getIndex();
                            boolean vline;
                            if (qo.getNeueZeile() && ((vline = qo.getF("$", SyntaxHighlighting.Befehl)) || qo.getF("&", SyntaxHighlighting.Befehl))) {
                                tabelle.neueZeile(vline, zeilenEndeStern);
                                befehleBerechneGröße = new ArrayList<>();
                                befehleText = new ArrayList<>();
                                continue zeilen;
                            }
                            qo.setIndex(idx);
                        }
                        break;
                    }
                }
                // Every element adds its draw and size commands at the same place in both lists,
                // keeping them in step.
                befehleText.add(bt);
                befehleBerechneGröße.add(bt.berechneGröße);
            }
            break;
        } /* while */
        if (typ == Tabelle) {
            tabelle.beenden(zeilenEndeStern);
            befehle1.add(tabelle);
        } else {
            // A plain text that drew something gets a trailing NL so the next text begins on a new
            // line, unless the line ended with "*".
            if (!zeilenEndeStern && typ == OhneText && farbeUndStiftWiederherstellen) {
                BefehlText bt;
                befehleText.add(bt = new TextNL(false));
                befehleBerechneGröße.add(bt.berechneGröße);
            }
            // Layout order is all size commands, then all draw commands (starting with
            // TextPosition), then cleanup. The cursor is restored only when a position was given.
            befehle1.addAll(befehleBerechneGröße);
            befehle1.addAll(befehleText);
            befehle1.add(new TextAufräumen(position != 0, farbeUndStiftWiederherstellen));
        }
        return true;
    }

    /**
     * Übersetzt ein einzelnes Textelement. Liefert 2 für eine Konstante, 1 für ein anderes Element,
     * 0 für eine Farbe und -1, falls kein Element gefunden wurde.
     */
    public static int getElement(QuelltextUndObjekte qo, ArrayList<Befehl> befehle1, int positionIndex,
            Text.TextVorbereiten vorbereiten) {
        Term tX;

        // The evaluation is inserted at positionIndex, and positionIndex moves past it so the
        // element's size command lands after it. Draw commands are appended at the end, behind the
        // inserted size commands.
        if ((tX = qo.getKonstante()) != null) {
            befehle1.add(positionIndex++, new Berechnen(tX));
            BefehlText bt;
            switch (tX.erg.typ) {
                case Ergebnis.ZAHL: {
                    TextMatrix textMatrix = new TextMatrix(tX, qo.getF("(°)", SyntaxHighlighting.Zusatz), qo.getF("(#)", SyntaxHighlighting.Zusatz));
                    bt = textMatrix;
                    vorbereiten.setVerschiebung(textMatrix);
                    break;
                }
                case Ergebnis.STRING:
                    bt = new TextString(tX);
                    break;
                case Ergebnis.DATENSATZZAHL:
                    bt = new TextDatensatz(tX, qo.getF("(°)", SyntaxHighlighting.Zusatz), null, null, 0);
                    break;
                case Ergebnis.DATENSATZSTRING:
                    bt = new TextDatensatzString(tX, null, null, 0);
                    break;
                default:
                    throw new SyntaxFehler(true);
            }
            befehle1.add(bt);
            befehle1.add(positionIndex, bt.berechneGröße);
            return 2;
        }
        BefehlText bt;
        if (qo.get(";"))
            bt = new TextStrichpunkt();
        else if (qo.getF("NL", SyntaxHighlighting.Befehl))
            bt = new TextNL(qo.get0F("*", SyntaxHighlighting.Zusatz));
        else if (qo.getF("CR", SyntaxHighlighting.Befehl))
            bt = new TextCR();
        else if (qo.getF("HK", SyntaxHighlighting.Befehl))
            bt = new TextHK();
        else if (qo.getF("^", SyntaxHighlighting.Zusatz))
            bt = new TextHoch();
        else if (qo.get0F('_', SyntaxHighlighting.Zusatz))
            bt = new TextTief();
        else if (qo.getF("<", SyntaxHighlighting.Zusatz))
            bt = new TextGrößer();
        else if (qo.getF(">", SyntaxHighlighting.Zusatz))
            bt = new TextKleiner();
        else if (qo.getF("*", SyntaxHighlighting.Zusatz)) {
            int i = qo.getIndex();
            if (qo.get0F("n", SyntaxHighlighting.Zusatz))
                bt = new TextNormal();
            else if (qo.get0F("k", SyntaxHighlighting.Zusatz))
                bt = new TextKursiv();
            else if (qo.get0F("f", SyntaxHighlighting.Zusatz))
                bt = new TextFett();
            else if (qo.get0F("kf", SyntaxHighlighting.Zusatz) || qo.get0F("fk", SyntaxHighlighting.Zusatz))
                bt = new TextKursivFett();
            else if ((tX = qo.getKonstante01()) != null) {
                qo.syntaxHighlighting(i, qo.getIndex(), SyntaxHighlighting.Zusatz);
                befehle1.add(new Farbe(tX, null, false));
                return 0;
            } else {
                // For an unrecognised "*", the index goes back one from just after the star and -1
                // is returned.
                qo.setIndex(i - 1);
                return -1;
            }
        } else
            return -1;
        befehle1.add(bt);
        befehle1.add(positionIndex, bt.berechneGröße);
        return 1;
    }

    /**
     * Übersetzt einen Text, optional mit vorangestellter Zeilenauswahl "[z1..z2]" oder
     * Schieber "[*zeilen:pos]".
     */
    public static boolean get(QuelltextUndObjekte qo, ArrayList<Befehl> befehle1,
            boolean schlüsselwortTextOderTabelle) throws SyntaxFehler {
        int idx1, idx2;

        idx1 = qo.getIndex();
        // "[*rows:pos]" introduces a slider; "[z1..z2]" selects a row range.
        if (qo.get0("[")) {
            if (qo.get("*")) {
                // A second "*" picks the slider that gets a source range: idxAnfang and idxEnde
                // bracket the text of the position term.
                int schiebertyp = qo.get0("*") ? 2 : 1;
                Term zeilen;
                if ((zeilen = qo.getKonstante1()) != null && qo.get(":")) {
                    int idxAnfang = qo.getIndex();
                    Term pos1;
                    if ((pos1 = qo.getKonstante1()) != null) {
                        int idxEnde = qo.getIndex();
                        if (qo.get("]")) {
                            int idx2a = qo.getIndex();
                            if (Text.get(qo, befehle1, schlüsselwortTextOderTabelle, zeilen, pos1, schiebertyp,
                                    idxAnfang, idxEnde)) {
                                qo.syntaxHighlighting(idx1, idx2a, SyntaxHighlighting.Zusatz);
                                return true;
                            }
                        }
                    }
                }
                qo.setIndex(idx1);
            } else {
                Term zeile1 = qo.getKonstante1();
                Term zeile2;

                // Either bound may be left out, but not both.
                if (qo.get("..") && ((zeile2 = qo.getKonstante1()) != null || zeile1 != null) && qo.get("]")) {
                    idx2 = qo.getIndex();
                    if (Text.get(qo, befehle1, schlüsselwortTextOderTabelle, zeile1, zeile2, 0, 0, 0)) {
                        qo.syntaxHighlighting(idx1, idx2, SyntaxHighlighting.Zusatz);
                        return true;
                    }
                }
                qo.setIndex(idx1);
            }
        }

        // With no prefix, or a prefix that failed to parse, the text is read with no row
        // selection.
        return Text.get(qo, befehle1, schlüsselwortTextOderTabelle, null, null, 0, 0, 0);
    }

    /** Liest eine Ausrichtung wie "LO:" und liefert sie oder -1. */
    private static int getPositionDoppelpunkt(QuelltextUndObjekte qo) {
        int i0 = qo.getIndex();
        int position = 0;

        // The horizontal letter comes first, then the vertical one. 'M' is tried in both groups,
        // so "M:" centres horizontally and "MM:" centres both ways. Example: "RU:" gives 4 | 32 =
        // 36. A line end also ends the alignment.
        qo.skipspace();
        if (qo.get0F('L', SyntaxHighlighting.Zusatz))
            position |= Text.Links;
        else if (qo.get0F('M', SyntaxHighlighting.Zusatz))
            position |= Text.MitteH;
        else if (qo.get0F('R', SyntaxHighlighting.Zusatz))
            position |= Text.Rechts;
        if (qo.get0F('O', SyntaxHighlighting.Zusatz))
            position |= Text.Oben;
        else if (qo.get0F('M', SyntaxHighlighting.Zusatz))
            position |= Text.MitteV;
        else if (qo.get0F('U', SyntaxHighlighting.Zusatz))
            position |= Text.Unten;
        if (qo.get(":") || qo.zeilenende())
            return position;
        // On failure the highlighting and the index are reset, so the caller can read the same
        // text as something else.
        qo.syntaxHighlighting(i0, qo.getIndex(), 0);
        qo.setIndex(i0);
        return -1;
    }

    private static boolean get(QuelltextUndObjekte qo, ArrayList<Befehl> befehle1,
            boolean schlüsselwortTextOderTabelle, Term zeile1zeilen, Term zeile2pos1, int schiebertyp, int idxAnfang,
            int idxEnde) throws SyntaxFehler {
        qo.skipspace();
        // With a keyword required, it accepts "Text" ("*" after it means pixel offsets), "&" for a
        // table or "$" for a table with a border, and returns false otherwise. Without a keyword
        // the whole line is a plain text.
        if (schlüsselwortTextOderTabelle) {
            if (qo.get0IF("Text", SyntaxHighlighting.Befehl))
                return Text.getText(qo, befehle1, MitText, qo.get0F("*", SyntaxHighlighting.Zusatz),
                        zeile1zeilen, zeile2pos1, schiebertyp, idxAnfang, idxEnde);
            else if (qo.get0IF("&", SyntaxHighlighting.Befehl))
                return Text.getText(qo, befehle1, Tabelle, false, zeile1zeilen, zeile2pos1, schiebertyp, idxAnfang,
                        idxEnde);
            else if (qo.get0IF("$", SyntaxHighlighting.Befehl))
                return Text.getText(qo, befehle1, TabelleMitRand, false, zeile1zeilen, zeile2pos1, schiebertyp,
                        idxAnfang, idxEnde);
            else
                return false;
        } else
            return Text.getText(qo, befehle1, OhneText, false, zeile1zeilen, zeile2pos1, schiebertyp, idxAnfang, idxEnde);
    }

}
