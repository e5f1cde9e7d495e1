/*
 * Turns one source line that defines a function, a sequence, a spline or an integral into
 * commands, and provides the commands that draw the result. The static get method reads the line
 * through the QuelltextUndObjekte cursor. It uses getSpline and get0VarVector as sub-parsers; each
 * either consumes its syntax or rewinds the cursor and clears its highlighting. get appends a
 * computing command to the shared list, then at most one drawing command chosen by the shape of
 * the result, an optional label command and an optional block that prints the source text. The
 * nested drawing commands read the view, the parameter range and the pixel conversions from
 * GrafikDaten when they run.
 */
package befehle;

import compiler.Ergebnis;
import compiler.QuelltextUndObjekte;
import compiler.Term;

import editor.SyntaxHighlighting;

import grafik.GrafikDaten;

import java.util.ArrayList;

import operatoren.Spline;

public class Funktion {

    /**
     * Plots a function of a whole-number index as separate points, one at each integer inside the
     * range, passing kreuz on to gD.punkt.
     */
    public static class FolgeZeichnen extends Befehl {
        private final Term fkt;
        private final boolean mit0;
        private final boolean kreuz;

        FolgeZeichnen(Term fkt, boolean mit0, boolean kreuz) {
            this.fkt = fkt;
            this.mit0 = mit0;
            this.kreuz = kreuz;
        }

        @Override
        public void ausführen(GrafikDaten gD) {
            int anf;
            int end;
            // When von and bis equal the view edges exactly, the sequence starts at 0 or 1
            // depending on mit0; for example, view -2.5..7.3 without mit0 gives anf = ceil(max(1,
            // -2.5)) = 1 and end = 7, so points 1 to 7. A narrower range ignores mit0 and uses the
            // overlap of von..bis with the view.
            if (gD.von == gD.bLinks && gD.bis == gD.bRechts) {
                anf = (int) Math.ceil(Math.max(mit0 ? 0 : 1, gD.bLinks));
                end = (int) Math.floor(gD.bRechts);
            } else {
                anf = (int) Math.ceil(Math.max(gD.von, gD.bLinks));
                end = (int) Math.floor(Math.min(gD.bis, gD.bRechts));
            }
            for (; anf <= end; anf++) {
                // The index is passed in as the variable's value, and the result is read back
                // through wert(0), not from the return value.
                fkt.berechnenVariablenNaNErlaubt(gD, anf);
                gD.punkt(anf, fkt.wert(0), kreuz);
            }
        }
    }

    /**
     * Plots values that are already computed: element n of the first row of daten is drawn at x =
     * n, or at n + 1 when mit0 is false, so the first value sits at 1.
     */
    public static class RekursiveFolgeZeichnen extends Befehl {
        private final double[][] daten;
        private final boolean kreuz;
        private final boolean mit0;

        RekursiveFolgeZeichnen(double[][] daten, boolean mit0, boolean kreuz) {
            this.daten = daten;
            this.kreuz = kreuz;
            this.mit0 = mit0;
        }

        @Override
        public void ausführen(GrafikDaten gD) {
            for (int n = 0; n < daten[0].length; n++) {
                gD.punkt(mit0 ? n : n + 1, daten[0][n], kreuz);
            }
        }
    }


    /**
     * Draws y = f(x) with one sample per pixel column across the overlap of the view and the
     * parameter range, and passes unbroken runs of pixel points to gD.polygon.
     */
    public static class FunktionsgraphZeichnen extends Befehl {
        private final Term fkt;

        FunktionsgraphZeichnen(Term fkt) {
            this.fkt = fkt;
        }

        @Override
        public void ausführen(GrafikDaten gD) {
            double links = Math.max(gD.bLinks, gD.von);
            double rechts = Math.min(gD.bRechts, gD.bis);
            if (links < rechts) {
                // One slot per pixel column, plus spare slots for the boundary points that
                // reellerZwischenwert inserts where a run opens or closes.
                int xPoints[] = new int[gD.gBreite + 4];
                int yPoints[] = new int[gD.gBreite + 4];
                double dx = gD.pixelBreite();
                double x = links;
                // px goes up by one with each dx step, so the column stays matched to x without
                // converting x again.
                int px = (int) Math.round(gD.pixelx(x));
                double y = fkt.berechnenVariablenNaNErlaubt(gD, x);
                // n counts the points of the current unbroken run; 0 means no run is open.
                int n;
                // The first sample opens a run directly, with no boundary point, when its value
                // can be used.
                if (!gD.nichtImBereichOderNaN(y)) {
                    xPoints[0] = px;
                    yPoints[0] = (int) Math.round(gD.pixely(y));
                    n = 1;
                } else {
                    n = 0;
                }
                px++;
                x += dx;
                for (; x <= rechts; x += dx) {
                    y = fkt.berechnenVariablenNaNErlaubt(gD, x);
                    // A NaN or out-of-range value ends the open run: a boundary point between the
                    // last good x and this x is written at index n, and then the run is drawn.
                    if (gD.nichtImBereichOderNaN(y)) {
                        if (n > 0) {
                            gD.reellerZwischenwert(fkt, x - dx, x, xPoints, yPoints, n++);
                            gD.polygon(xPoints, yPoints, n);
                            n = 0;
                        }
                    } else {
                        // Opening a run after a gap first writes a boundary point, passing the two
                        // x values in the opposite order to the closing case. For a term not
                        // marked stetig, an open run is drawn before each new point is added, so
                        // no two samples end up in the same run.
                        if (n == 0)
                            gD.reellerZwischenwert(fkt, x, x - dx, xPoints, yPoints, n++);
                        else if (!fkt.stetig) {
                            gD.polygon(xPoints, yPoints, n);
                            n = 0;
                        }
                        xPoints[n] = px;
                        yPoints[n] = (int) Math.round(gD.pixely(y));
                        n++;
                    }
                    px++;
                }
                // Draws the run that is still open at the right edge.
                if (n > 0)
                    gD.polygon(xPoints, yPoints, n);
            }
        }
    }

    /**
     * Draws a plane curve from a two-row result, with x from row 0 and y from row 1. The parameter
     * runs from von towards bis in steps of (bis - von) / maxSchritte, and runs are split the same
     * way as in the graph command.
     */
    public static class FunktionOrtslinie2DZeichnen extends Befehl {
        private final Term fkt;

        FunktionOrtslinie2DZeichnen(Term fkt) {
            this.fkt = fkt;
        }

        @Override
        public void ausführen(GrafikDaten gD) {
            double t;
            // For example, von 0, bis 2π and maxSchritte 1000 give dt ≈ 0.00628.
            double dt = (gD.bis - gD.von) / gD.maxSchritte;
            int xPoints[] = new int[gD.maxSchritte + 4];
            int yPoints[] = new int[gD.maxSchritte + 4];
            int n;
            double x, y;
            t = gD.von;
            // This call evaluates the whole term for t and returns row 0; row 1 is then read from
            // the stored result, so the two calls must stay in this order.
            x = fkt.berechnenVariablenNaNErlaubt(gD, t, 0);
            y = fkt.wertNaNErlaubt(1);
            if (!gD.nichtImBereichOderNaN(x, y)) {
                xPoints[0] = (int) Math.round(gD.pixelx(x));
                yPoints[0] = (int) Math.round(gD.pixely(y));
                n = 1;
            } else
                n = 0;
            t += dt;
            for (; t <= gD.bis; t += dt) {
                x = fkt.berechnenVariablenNaNErlaubt(gD, t, 0);
                y = fkt.wertNaNErlaubt(1);
                // A point is dropped when either coordinate is NaN or out of range;
                // reellerZwischenwert2D gets the two parameter values that bracket the break.
                if (gD.nichtImBereichOderNaN(x, y)) {
                    if (n > 0) {
                        gD.reellerZwischenwert2D(fkt, t - dt, t, xPoints, yPoints, n++);
                        gD.polygon(xPoints, yPoints, n);
                        n = 0;
                    }
                } else {
                    if (n == 0)
                        gD.reellerZwischenwert2D(fkt, t, t - dt, xPoints, yPoints, n++);
                    else if (!fkt.stetig) {
                        gD.polygon(xPoints, yPoints, n);
                        n = 0;
                    }
                    xPoints[n] = (int) Math.round(gD.pixelx(x));
                    yPoints[n] = (int) Math.round(gD.pixely(y));
                    n++;
                }
            }
            if (n > 0)
                gD.polygon(xPoints, yPoints, n);
        }
    }

    /**
     * Uses the same sampling and run splitting as the plane curve, but projects each point of the
     * three-row result before it is tested and plotted.
     */
    public static class FunktionOrtslinie3DZeichnen extends Befehl {
        private final Term fkt;

        FunktionOrtslinie3DZeichnen(Term fkt) {
            this.fkt = fkt;
        }

        @Override
        public void ausführen(GrafikDaten gD) {
            double t;
            double dt = (gD.bis - gD.von) / gD.maxSchritte;
            int xPoints[] = new int[gD.maxSchritte + 4];
            int yPoints[] = new int[gD.maxSchritte + 4];
            int n;
            double x, y, z;
            t = gD.von;
            x = fkt.berechnenVariablenNaNErlaubt(gD, t, 0);
            y = fkt.wertNaNErlaubt(1);
            z = fkt.wertNaNErlaubt(2);
            // projektion leaves its 2D result in the shared fields gD.px and gD.py, which are read
            // here before the next projection overwrites them.
            gD.projektion(x, y, z);
            if (!gD.nichtImBereichOderNaN(gD.px, gD.py)) {
                xPoints[0] = (int) Math.round(gD.pixelx(gD.px));
                yPoints[0] = (int) Math.round(gD.pixely(gD.py));
                n = 1;
            } else
                n = 0;
            t += dt;
            for (; t <= gD.bis; t += dt) {
                x = fkt.berechnenVariablenNaNErlaubt(gD, t, 0);
                y = fkt.wertNaNErlaubt(1);
                z = fkt.wertNaNErlaubt(2);
                gD.projektion(x, y, z);
                if (gD.nichtImBereichOderNaN(gD.px, gD.py)) {
                    if (n > 0) {
                        gD.reellerZwischenwert3D(fkt, t - dt, t, xPoints, yPoints, n++);
                        gD.polygon(xPoints, yPoints, n);
                        n = 0;
                    }
                } else {
                    if (n == 0)
                        gD.reellerZwischenwert3D(fkt, t, t - dt, xPoints, yPoints, n++);
                    else if (!fkt.stetig) {
                        gD.polygon(xPoints, yPoints, n);
                        n = 0;
                    }
                    xPoints[n] = (int) Math.round(gD.pixelx(gD.px));
                    yPoints[n] = (int) Math.round(gD.pixely(gD.py));
                    n++;
                }
            }
            if (n > 0)
                gD.polygon(xPoints, yPoints, n);
        }
    }

    /**
     * Places the function's name as text near its graph at a chosen x; only results with one row
     * are labelled.
     */
    private static class FunktionBeschriften extends Befehl {
        private final Term fkt;
        private final Term x0, dyx, dxy, termIndex;
        private final String name;
        private final boolean mitIndex;

        FunktionBeschriften(Term fkt, Term x0, Term dyx, Term dxy, String name, boolean mitIndex, Term termIndex) {
            this.fkt = fkt;
            this.x0 = x0;
            this.dyx = dyx;
            this.dxy = dxy;
            this.name = name;
            this.termIndex = termIndex;
            this.mitIndex = mitIndex;
        }

        @Override
        public void ausführen(GrafikDaten gD) {
            // An array element's label shows its index; for example, name f with index 2 gives
            // f[2].
            String nameMitIndex = termIndex == null ? name : name + "[" + termIndex.wertUInt() + "]";
            if (fkt.erg.zeilen == 1) {
                double x, y;
                x = x0.berechnenAlles(gD);
                fkt.berechnenVariablenNaNErlaubt(gD, x);
                // The label starts five point heights lower than the curve value at x0, and it is
                // anchored at its horizontal centre and top.
                y = fkt.wert() - 5 * gD.punktHöhe();
                // With two offsets, dyx shifts x in point widths and dxy shifts y in point
                // heights; with only one offset, dyx is a vertical shift. For example, offsets
                // 2;-1 add 2 point widths to x and subtract 1 point height from y.
                if (dxy != null) {
                    if (dyx != null)
                        x += dyx.berechnenAlles(gD) * gD.punktBreite();
                    y += dxy.berechnenAlles(gD) * gD.punktHöhe();
                } else if (dyx != null)
                    y += dyx.berechnenAlles(gD) * gD.punktHöhe();
                if (mitIndex)
                    gD.textMitIndex(nameMitIndex, x, y, Text.MitteH | Text.Oben);
                else
                    gD.text(nameMitIndex, x, y, Text.MitteH | Text.Oben);
            }
        }
    }

    /**
     * Parameter in () abholen
     */
    private static ArrayList<Integer> get0VarVector(QuelltextUndObjekte qo) {
        int varIdx;
        int startIdx = qo.getIndex();
        // Reads a list such as (x;y). On success the cursor stays after the closing parenthesis,
        // and the list holds the variable indices in order.
        if (qo.get0("(")) {
            ArrayList<Integer> vars = new ArrayList<Integer>();
            while ((varIdx = qo.getF(SyntaxHighlighting.Variable)) >= 0) {
                vars.add(varIdx);
                if (qo.get(")"))
                    return vars;
                else if (!qo.get(";"))
                    break;
            }
            // Any other token, a missing separator or an empty () clears the highlighting of what
            // was read and rewinds, so the caller can try another form.
            qo.syntaxHighlighting(startIdx, qo.getIndex(), 0);
            qo.setIndex(startIdx);
            return null;
        } else
            return null;
    }

    /**
     * Recognises a spline over data or an integral of a function. It returns a term whose value
     * comes from the Spline command it appends to befehle1, or null when neither keyword is
     * present.
     */
    private static Term getSpline(QuelltextUndObjekte qo, ArrayList<Befehl> befehle1) {
        int varIdx;
        int idx = qo.getIndex();
        if (qo.getIF("Spline", SyntaxHighlighting.Befehl)) {
            boolean linear = qo.get0F("*", SyntaxHighlighting.Zusatz);
            Term daten = qo.getKonstante(Term.UNBEKANNTEVARIABLEERLAUBT | Term.EINZELGLEICH);
            // The data must be a one-column numeric data set with at most three rows. Three rows
            // give a term sized 2, and fewer rows give 1. Once the keyword has been read, anything
            // else is a syntax error rather than a rewind.
            if (daten != null && daten.erg.typ == Ergebnis.DATENSATZZAHL && daten.erg.spalten == 1 && daten.erg.zeilen <= 3) {
                Term fkt = new Term(daten.erg.zeilen == 3 ? 2 : 1);
                fkt.vars.add(-1);
                fkt.erg.konstant = Ergebnis.OBJEKT;
                Spline sp = new Spline(fkt.erg, daten, linear);
                // The Spline command is appended before the commands that get adds for this line,
                // so it comes first in the list.
                befehle1.add(sp);
                fkt.operation(sp, 3);
                return fkt;
            } else
                throw new SyntaxFehler();
        } else if (qo.getIF("Integral", SyntaxHighlighting.Befehl) || qo.getIF("Int", SyntaxHighlighting.Befehl)) {
            boolean linear = qo.get0F("*", SyntaxHighlighting.Zusatz);
            boolean klammer = qo.get("(");
            Term t;
            Term tX0 = null;
            Term fkt = new Term(1);
            fkt.vars.add(-1);
            fkt.erg.konstant = Ergebnis.OBJEKT;
            int varStart = qo.getIndex();
            // Accepts either an explicit v -> expression, or else rewinds to varStart and reads an
            // expression in which functions and unknown variables are allowed.
            if ((varIdx = qo.getF(SyntaxHighlighting.Variable)) >= 0 && qo.get("->")) {
                ArrayList<Integer> vars = new ArrayList<Integer>();
                vars.add(varIdx);
                t = qo.getFunktion(vars, Term.EINZELGLEICH | Term.LEERZEICHENERLAUBT | Term.EINDIMENSIONAL);
            } else {
                qo.setIndex(varStart);
                t = qo.getKonstante1(Term.FUNKTIONERLAUBT | Term.UNBEKANNTEVARIABLEERLAUBT | Term.EINZELGLEICH | Term.LEERZEICHENERLAUBT);
            }
            if (t != null && t.erg.typ == Ergebnis.ZAHL && t.erg.zeilen == 1 && t.erg.spalten == 1) {
                // An optional ; must be followed by the start value tX0, and an integral that
                // opened with a parenthesis must close with one. For example, Int(x -> x^2; 1)
                // sets tX0 to 1.
                if (!qo.get(";") || (tX0 = qo.getKonstante1()) != null) {
                    if (!klammer || qo.get(")")) {
                        Spline sp = new Spline(fkt.erg, t, tX0, linear);
                        befehle1.add(sp);
                        fkt.operation(sp, 3);
                        return fkt;
                    }
                }
                // Unlike the Spline form, a malformed integral rewinds to before the keyword and
                // returns null, so get goes on to try its other forms.
                qo.syntaxHighlighting(idx, qo.getIndex(), 0);
                qo.setIndex(idx);
                return null;
            } else {
                qo.syntaxHighlighting(idx, qo.getIndex(), 0);
                qo.setIndex(idx);
                return null;
            }
        } else
            return null;
    }

    /**
     * Returns false after rewinding when the line is not a definition. Throws SyntaxFehler when
     * the line is a definition but is malformed or does not stop at the line end.
     * anzahlLeerzeichen is used only for the printed text.
     */
    public static boolean get(QuelltextUndObjekte qo, ArrayList<Befehl> befehle1, int anzahlLeerzeichen) throws SyntaxFehler {
        int startIdx = qo.getIndex();
        int idxSchreiben = startIdx;
        // Stays true only when the line opens with a parameter list, so such lines are computed
        // without being drawn; the other paths overwrite it.
        boolean nichtzeichnen = true;
        boolean nichtzeichnenSchreiben = false;
        boolean alsFolgeZeichnen = false;
        boolean alsFolgeMit0Zeichnen = false;
        boolean kreuz = true;  // Punkt bei diskreter Funktion als Kreuz zeichnen?
        int varNr, nameIdx;
        Term termIndex = null;
        Term x0 = null, dyx = null, dxy = null;
        Term fkt;
        String name = null;
        boolean mitIndex = false;
        nameIdx = -1;
        ArrayList<Integer> vars = null;
        boolean gleich = false;
        // A spline or integral with no name is drawn directly.
        if ((fkt = getSpline(qo, befehle1)) == null) {
            qo.skipspace();
            if ((vars = get0VarVector(qo)) == null) {
                // Schreiben *
                if ((nichtzeichnen = qo.get0F("*", SyntaxHighlighting.Zusatz)) && (nichtzeichnenSchreiben = qo.get0F("*", SyntaxHighlighting.Zusatz)))
                    if (qo.get0F("*", SyntaxHighlighting.Zusatz))
                        nichtzeichnen = false;
                // Name
                idxSchreiben = qo.getIndex();
                // The stars read just before this choose the output: none draws, * only computes,
                // ** computes and prints the source, and *** draws and prints. In the *** case the
                // first star sets nichtzeichnen, the second sets nichtzeichnenSchreiben and the
                // third clears nichtzeichnen. idxSchreiben marks the text after the stars, which
                // is what gets printed.
                if ((nameIdx = qo.get0F(SyntaxHighlighting.Variable)) < 0) {
                    qo.syntaxHighlighting(startIdx, qo.getIndex(), 0);
                    qo.setIndex(startIdx);
                    return false;
                }
                int nameEnde = qo.getIndex();
                // name[i] with a constant index defines an array element. name[n] with a variable
                // defines a sequence drawn at whole numbers, name[n*] starts that sequence at 0,
                // and a * after ] turns kreuz off.
                if (qo.get0("[")) {  // Feld, Index abholen   Name [ Index ] =
                    if ((termIndex = qo.getKonstante1(Term.LEERZEICHENERLAUBT)) == null) {
                        if ((varNr = qo.getF(SyntaxHighlighting.Variable)) >= 0) {
                            if (qo.get("]") || ((alsFolgeMit0Zeichnen = qo.getF("*", SyntaxHighlighting.Zusatz)) && qo.get("]"))) {
                                kreuz = !qo.get0F("*", SyntaxHighlighting.Zusatz);
                                vars = new ArrayList<Integer>();
                                vars.add(varNr);
                                alsFolgeZeichnen = true;
                            }
                        }
                    }
                    // A constant index needs its closing bracket; otherwise, unless the sequence
                    // form matched, the line is not a definition.
                    if (termIndex != null && qo.get("]")) {

                    } else if (vars == null) {
                        qo.syntaxHighlighting(startIdx, qo.getIndex(), 0);
                        qo.setIndex(startIdx);
                        return false;
                    }
                }
                // Vector als Parameter
                if (vars == null && (vars = get0VarVector(qo)) != null && vars.size() > 1) {
                    nichtzeichnen = true;
                }
                // Reads an optional label position x0 [; dyx [; dxy]]. The name text, with
                // surrounding braces removed and mitIndex set, is kept only when x0 is present, so
                // only then is a label command made.
                if (!nichtzeichnen) {
                    int zusätzeAnfang = qo.getIndex();
                    if ((x0 = qo.getKonstante1(Term.EINHEITPUNKT)) != null) {
                        qo.get(";");
                        dyx = qo.getKonstante1(Term.EINHEITPUNKT);
                        qo.get(";");
                        dxy = qo.getKonstante1(Term.EINHEITPUNKT);
                        name = new String(qo.src, nameIdx, nameEnde - nameIdx);
                        if (name.startsWith("{") && name.endsWith("}")) {
                            name = name.substring(1, name.length() - 1);
                            mitIndex = true;
                        }
                    }
                    qo.syntaxHighlighting(zusätzeAnfang, qo.getIndex(), SyntaxHighlighting.Zusatz);
                }
                // A parameter list or a sequence index must be followed by =.
                if (vars != null) {
                    if (!(gleich = qo.get("="))) {
                        qo.syntaxHighlighting(startIdx, qo.getIndex(), 0);
                        qo.setIndex(startIdx);
                        return false;
                    }
                } else if (qo.get(":")) {
                    // Spline ?
                    if ((fkt = getSpline(qo, befehle1)) == null) {
                        // After name: comes a spline or integral, a single variable or a parameter
                        // list; for the last two, the function text follows -> further down.
                        if ((varNr = qo.getF(SyntaxHighlighting.Variable)) >= 0) {
                            vars = new ArrayList<Integer>();
                            vars.add(varNr);
                        } else
                            vars = get0VarVector(qo);
                    }
                } else {
                    // With neither = nor :, the name itself was the variable of an unnamed
                    // function such as x -> x^2. No object is named, and the cursor returns to
                    // just after the name.
                    vars = new ArrayList<Integer>();
                    vars.add(nameIdx);
                    nameIdx = -1;
                    qo.setIndex(nameEnde);
                }
            }
        } else
            nichtzeichnen = false;
        // Funktion
        if (fkt == null) {
            // Without a spline, a definition needs variables and either the = already read or a
            // ->; the function text may then continue over several lines.
            if (vars == null || (!gleich && !qo.get("->"))) {
                qo.syntaxHighlighting(startIdx, qo.getIndex(), 0);
                qo.setIndex(startIdx);
                return false;
            }
            qo.skipspace(QuelltextUndObjekte.MEHRZEILIG);
            fkt = qo.getFunktion(vars, Term.EINZELGLEICH | Term.LEERZEICHENERLAUBT);
        }
        // Befehle erzeugen
        if (fkt != null && qo.zeilenende()) {
            // A named definition stores its term under the name, as an array element when an index
            // was given; an unnamed definition is only computed.
            if (nameIdx >= 0) {
                befehle1.add(new ObjektBerechnen(qo.objekt(nameIdx, fkt, termIndex != null), termIndex, fkt));
            } else {
                befehle1.add(new BerechnenObjekte(fkt));
            }
            // Only one-column results with at most one variable are drawn. The sequence form takes
            // precedence, and otherwise the row count picks the graph, the plane curve or the
            // space curve. Label positions on a line that is not drawn are a syntax error.
            if (!nichtzeichnen && fkt.erg.spalten == 1 && (vars == null || vars.size() == 1)) {   // zeichnen
                if (alsFolgeZeichnen)
                    befehle1.add(new FolgeZeichnen(fkt, alsFolgeMit0Zeichnen, kreuz));
                else if (fkt.erg.zeilen == 1)
                    befehle1.add(new FunktionsgraphZeichnen(fkt));
                else if (fkt.erg.zeilen == 2)
                    befehle1.add(new FunktionOrtslinie2DZeichnen(fkt));
                else if (fkt.erg.zeilen == 3)
                    befehle1.add(new FunktionOrtslinie3DZeichnen(fkt));
                if (name != null)
                    befehle1.add(new FunktionBeschriften(fkt, x0, dyx, dxy, name, mitIndex, termIndex));
            } else if (x0 != null)
                throw new SyntaxFehler();
            // Prints the definition text from idxSchreiben to the cursor, trimmed. Each piece's
            // size command is inserted at positionIndex, which pushes TextPosition back. The final
            // order is TextVorbereiten, the three size commands, TextPosition, the three pieces
            // and TextAufräumen, so all sizes are known before the position is set.
            if (nichtzeichnenSchreiben) {
                befehle1.add(new Text.TextVorbereiten(false, false));
                int positionIndex = befehle1.size();
                befehle1.add(new Text.TextPosition(false, null, null, 0));
                BefehlText bt;
                befehle1.add(bt = new Notebook.Leerzeichen(anzahlLeerzeichen));
                befehle1.add(positionIndex++, bt.berechneGröße);
                befehle1.add(bt = new Text.TextString(new String(qo.src, idxSchreiben, qo.getIndex() - idxSchreiben).trim()));
                befehle1.add(positionIndex++, bt.berechneGröße);
                befehle1.add(bt = new Text.TextNL(false));
                befehle1.add(positionIndex++, bt.berechneGröße);
                befehle1.add(new Text.TextAufräumen(false, true));
            }
            return true;
        } else
            throw new SyntaxFehler();
    }
}
