/*
 * Fits parameter variables to data by minimising a sum of squared residuals with a quasi-Newton
 * search that keeps a BFGS estimate of the inverse Hessian. The static get parses the "fit" line
 * and queues one ObjektBerechnen command per parameter ahead of the Fit command. It then chooses
 * between two forms. In the one-dimensional fit the data term itself yields the residuals. In the
 * two-dimensional fit, 2x1 points are compared with a function given on the following line. At run
 * time ausführen derives its step scale from the data, iterates through berechneFktundGradient and
 * berechneFehler, which share variablenWerte as the parameter vector under test, and finally
 * writes the result into the parameter objects.
 */
package befehle;

import compiler.Ergebnis;
import compiler.Objekt;
import compiler.QuelltextUndObjekte;
import compiler.Term;

import editor.SyntaxHighlighting;

import grafik.GrafikDaten;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Befehl "Fit"
 */
public class Fit extends Befehl {
    //Kopie der Funktion
    //bei zweidim. Fit: fkt wird bei Anfangswertsberechnung und Iteration als Vorlage benutzt
    private Term fkt;
    /**
     * Optional precision term; when present it replaces the data-derived scale before that scale
     * is multiplied by gD.epsilon.
     */
    private Term termEpsilon;
    /**
     * Data term. In the two-dimensional fit each entry is a 2x1 point whose second component is
     * the target y. In the one-dimensional fit it is evaluated with (index, parameters) and its
     * value is the residual.
     */
    private Term punkte;
    private Term termIndex;
    /**
     * Variable named on the second line, or -1 when that name also serves as the independent
     * variable.
     */
    private int name;
    private boolean nichtzeichnen;

    /**
     * Start-value term per parameter, in the same order as objekte; null means the parameter
     * starts at 0.
     */
    private ArrayList<Term> startWerte;
    /**
     * Objects of the fit parameters; each one receives its fitted value at the end of ausführen.
     */
    private ArrayList<Objekt> objekte;

    private double[] variablenWerte;        //Wert aller Fit-Parameter

    private int anzahlVariablen;            //Anzahl der Fit-Parameter

    //verschiedene temporäre Objekte
    private QuelltextUndObjekte qo;
    private double[] var; //!< kopie für (x, variablenwerte)

    /**
     * Fehler der Fit-Funktion berechnen
     *
     */
    private double berechneFehler(GrafikDaten gD, Term h, Term punkte) {
        // Sums the squared residuals over all dataset entries, walking the index from the dataset
        // length down to 1 and skipping entries that evaluate to NaN.
        double fehler = 0;
        if (h != null) {
            //zweidimensionaler Fit
            for (int j = punkte.datensatzlänge(); j > 0; j--) {
                // The value returned for entry j becomes the function's first argument; the
                // point's second component, wert(1), is the target compared with the function
                // value.
                h.zahlen[0] = punkte.berechnenVariablenNaNErlaubt(gD, j);
                if (!punkte.isNaN()) {
                    System.arraycopy(variablenWerte, 0, h.zahlen, 1, anzahlVariablen); //h.zahlen[1...n+1]=variablenwerte

                    double y = h.berechnenVariablenNaNErlaubt(gD);
                    // Entries where the model function is NaN add nothing to the error.
                    if (!Double.isNaN(y)) {
                        double d = punkte.wert(1) - y;
                        fehler += d * d;
                    }
                }
            }
        } else {
            //eindimensionaler Fit
            System.arraycopy(variablenWerte, 0, var, 1, anzahlVariablen); //var[1...n+1]=variablenwerte
            // Slot 0 carries the dataset index, counted down to 1, while the parameter slots stay
            // fixed for the whole sum.
            var[0] = punkte.datensatzlänge();
            while (var[0] > 0) {
                punkte.berechnenVariablenNaNErlaubt(gD, var); //berechne Punkt ((y),p1, p2, ...)
                if (!punkte.isNaN()) {
                    // In this form the data term itself yields the residual in component 0.
                    double d = punkte.wert(0);
                    fehler += d * d;
                }
                var[0]--;
            }
        }
        return fehler;
    }

    /**
     * Central-difference gradient, g[v] = (E(x + delta/2·e_v) − E(x − delta/2·e_v)) / delta, where
     * E is berechneFehler. It returns E(x) and leaves variablenWerte equal to x. For n parameters
     * it needs 2n+1 error evaluations.
     */
    private double berechneFktundGradient(GrafikDaten gD, double[] g, Term h, Term punkte, double[] x, double delta) {
        variablenWerte = Arrays.copyOf(x, anzahlVariablen);
        for (int v = 0; v < anzahlVariablen; v++) {
            variablenWerte[v] += delta / 2;
            g[v] = berechneFehler(gD, h, punkte);
            variablenWerte[v] -= delta;
            g[v] -= berechneFehler(gD, h, punkte);
            // Restores the coordinate before the next one is perturbed, so only one parameter
            // differs from x at a time.
            variablenWerte[v] = x[v];
            g[v] /= delta;
        }
        return berechneFehler(gD, h, punkte);
    }

    @Override
    public void ausführen(GrafikDaten gD) {
        int v;

        variablenWerte = new double[anzahlVariablen];
        double[] x = new double[anzahlVariablen];

        //bestimme Startwert der Fit-Parameter und setze H auf Einheitsmatrix
        double[] H = new double[anzahlVariablen * anzahlVariablen];
        for (v = 0; v < anzahlVariablen * anzahlVariablen; v++)
            H[v] = 0;
        // Start values fill both the working point x and variablenWerte. H starts as the identity,
        // so the first search direction is the gradient itself.
        for (v = 0; v < anzahlVariablen; v++) {
            Term startWert = startWerte.get(v);
            variablenWerte[v] = x[v] = startWert != null ? startWert.berechnenAlles(gD) : 0;
            H[v + anzahlVariablen * v] = 1;
        }
        // Objects referenced by the data term are resolved once, before the scans below evaluate
        // it per entry.
        punkte.berechnenObjekte(gD);
        double delta = 0, epsilon = 0;

        // The scan finds the data scale. In 1D the largest |residual| at the start values sets
        // both epsilon and delta. In 2D delta is the largest |x| and epsilon the largest |y|.
        if (fkt == null) {
            //eindimensionaler Fit
            var = new double[anzahlVariablen + 1];              //(y), v1, v2...
            System.arraycopy(variablenWerte, 0, var, 1, anzahlVariablen); //var[1...n+1]=variablenwerte
            var[0] = punkte.datensatzlänge();
            while (var[0] > 0) {
                punkte.berechnenVariablenNaNErlaubt(gD, var); //berechne Punkt ((y),p1, p2, ...)
                if (!punkte.isNaN()) {
                    double a = Math.abs(punkte.wert(0));
                    if (a > epsilon)
                        delta = epsilon = a;
                }
                var[0]--;
            }
        } else {
            //zweidimensionaler Fit
            fkt.berechnenObjekte(gD);
            for (int j = punkte.datensatzlänge(); j > 0; j--) {
                punkte.berechnenVariablenNaNErlaubt(gD, j);        //berechne Punkt ((x,y),p1, p2, ...)
                if (!punkte.isNaN()) {
                    double a = Math.abs(punkte.wert(0));
                    double b = Math.abs(punkte.wert(1));
                    if (a > delta) delta = a;
                    if (b > epsilon) epsilon = b;
                }
            }
        }

        // All-zero or all-NaN data also end here, and no parameter is written.
        if (epsilon == 0 || delta == 0) // keine Daten vorhanden
            return;

        //Genauigkeit bestimmen
        if (termEpsilon != null)
            epsilon = termEpsilon.berechnenAlles(gD);
        // Example: largest |x| 10, largest |y| 2 and gD.epsilon 1e-6 give delta 2e-6 and epsilon
        // 2e-6.
        delta = gD.epsilon * (epsilon < delta ? epsilon : delta);
        epsilon *= gD.epsilon;

        double[] g = new double[anzahlVariablen];
        double[] s = new double[anzahlVariablen];
        double[] xn = new double[anzahlVariablen];
        double[] gn = new double[anzahlVariablen];
        double[] p = new double[anzahlVariablen];
        double[] q = new double[anzahlVariablen];
        double[] H1 = new double[anzahlVariablen * anzahlVariablen];
        double[] H2 = new double[anzahlVariablen * anzahlVariablen];

        // epsilon serves as the finite-difference step, the probe distance of the line search and
        // the stopping tolerance.
        double y0 = berechneFktundGradient(gD, g, fkt, punkte, x, epsilon);       //Fehler und Gradienten fuer Startwerte
        for (int n = 0; n < gD.maxSchritte; n++) {                    //Iteration
            double normg2 = 0;//norm(g)^2;
            for (v = 0; v < anzahlVariablen; v++)
                normg2 += g[v] * g[v];
            // The squared gradient norm is divided by the parameter count and the data length, so
            // the tolerance does not grow with the number of points.
            if (normg2 / anzahlVariablen / punkte.datensatzlänge() < epsilon * epsilon) //abbruch bei |g|^2/n/Anzahl<genauigkeit^2
                break;
            double norms = 0;
            // Search direction s = H·g, with H stored row-major (row v starts at v*n). Its sign is
            // not flipped; the signed step d chosen below decides which way to move.
            for (v = 0; v < anzahlVariablen; v++) {
                s[v] = 0;
                for (int w = 0; w < anzahlVariablen; w++)
                    s[v] += H[v * anzahlVariablen + w] * g[w];
                norms += s[v] * s[v];
            }
            norms = Math.sqrt(norms);
            for (v = 0; v < anzahlVariablen; v++) {
                variablenWerte[v] = x[v];
                s[v] /= norms;                    //Suchvektor s normieren
            }
            // The error at the current point, y0, is the base for the two probes at ±epsilon along
            // s.
            y0 = berechneFehler(gD, fkt, punkte);         //Fehler an Stelle x0

            for (v = 0; v < anzahlVariablen; v++) {
                variablenWerte[v] = x[v] - s[v] * epsilon;
            }
            double dym = berechneFehler(gD, fkt, punkte) - y0;

            for (v = 0; v < anzahlVariablen; v++) {
                variablenWerte[v] = x[v] + s[v] * epsilon;
            }
            double dyp = berechneFehler(gD, fkt, punkte) - y0;

            //linearisierte Schrittweite
            double a = (dyp + dym) / 2 / epsilon / epsilon;
            // a and b fit the parabola E(t) ≈ y0 + b·t + a·t² through the three samples at t =
            // −epsilon, 0 and +epsilon.
            double b = (dyp - dym) / 2 / epsilon;
            double d;
            // With near-zero curvature the step is the linear root t = −y0/b, aiming for zero
            // error.
            if (Math.abs(a) < epsilon)
                d = -y0 / b;
            else {
                //quadratische Schrittweite; falls kein Extremum, dann lineare Schrittweite
                double mb2a = -b / 2 / a;
                double b2a2 = mb2a * mb2a;
                // Otherwise the step is the root of a·t² + b·t + y0 = 0 that lies nearest to 0, or
                // the vertex −b/(2a) when there is no real root. Example: a=1, b=−4, y0=3 give
                // roots 3 and 1, so d=1.
                if (b2a2 > y0 / a) {
                    double wurzel = Math.sqrt(b2a2 - y0 / a);
                    double d1 = mb2a + wurzel, d2 = mb2a - wurzel;
                    d = Math.abs(d1) < Math.abs(d2) ? d1 : d2;
                } else
                    d = mb2a;
            }
            for (v = 0; v < anzahlVariablen; v++)
                xn[v] = x[v] + s[v] * d;
            // New error and gradient at the trial point xn; gn is compared with g for the
            // inverse-Hessian update.
            y0 = berechneFktundGradient(gD, gn, fkt, punkte, xn, epsilon);
            for (v = 0; v < anzahlVariablen; v++) {
                p[v] = xn[v] - x[v];                //Schritt
                q[v] = gn[v] - g[v];                //Gradientenänderung
            }
            double ptq = 0, qtHq = 0;
            for (v = 0; v < anzahlVariablen; v++) {
                ptq += p[v] * q[v];
                double Hqv = 0;
                for (int w = 0; w < anzahlVariablen; w++)
                    Hqv += H[v * anzahlVariablen + w] * q[w];
                qtHq += q[v] * Hqv;
            }
            // With pᵀq = 0 the update would divide by zero, so the loop stops and x keeps the
            // point from before this step.
            if (ptq == 0) //noch im flachen?
                break;
            // BFGS update of the inverse Hessian: H += (1 + qᵀHq/pᵀq)·ppᵀ/pᵀq − (p·qᵀH +
            // H·q·pᵀ)/pᵀq. H1 and H2 hold the two outer-product terms.
            qtHq = (1 + qtHq / ptq) / ptq;
            for (v = 0; v < anzahlVariablen; v++)
                for (int w = 0; w < anzahlVariablen; w++) {
                    H1[v * anzahlVariablen + w] = 0;
                    H2[v * anzahlVariablen + w] = 0;
                    for (int u = 0; u < anzahlVariablen; u++) {
                        H1[v * anzahlVariablen + w] += p[v] * q[u] * H[u * anzahlVariablen + w];
                        H2[v * anzahlVariablen + w] += H[v * anzahlVariablen + u] * q[u] * p[w];
                    }
                }
            for (v = 0; v < anzahlVariablen; v++)
                for (int w = 0; w < anzahlVariablen; w++)
                    H[v * anzahlVariablen + w] += p[v] * p[w] * qtHq - (H1[v * anzahlVariablen + w]
                            + H2[v * anzahlVariablen + w]) / ptq;
            // Copies keep x and g apart from xn and gn, which are overwritten in the next
            // iteration.
            x = Arrays.copyOf(xn, anzahlVariablen);  //Punkt versetzen
            g = Arrays.copyOf(gn, anzahlVariablen); //Gradient versetzen
        }

        //x-Werte eintragen
        for (v = 0; v < anzahlVariablen; v++)
            objekte.get(v).fkt.setWert(0, x[v]);
    }

    public static boolean get(QuelltextUndObjekte qo, ArrayList<Befehl> befehle) throws SyntaxFehler {
        if (!qo.get0IF("fit", SyntaxHighlighting.Befehl))
            return false;
        Fit b = new Fit();
        b.qo = qo;
        // vars collects the parameter variables. The independent variable, or a −1 placeholder, is
        // later inserted at index 0, matching argument slot 0 used in berechneFehler.
        ArrayList<Integer> vars = new ArrayList<>();
        b.startWerte = new ArrayList<>();
        b.objekte = new ArrayList<>();
        int var;
        while ((var = qo.getF(SyntaxHighlighting.Variable)) >= 0) {
            vars.add(var);
            Term wert;
            if (qo.get0("=") || qo.get0(":="))
                if ((wert = qo.getKonstante01()) == null)
                    break;
                else
                    b.startWerte.add(wert);
            else
                b.startWerte.add(null);

            // Each parameter gets an ObjektBerechnen command placed before the Fit, with a 1x1
            // term set to 0, so its object exists when ausführen writes the result.
            Term t = new Term(1, 1, new double[]{0.0}, 0);
            Objekt oo;
            befehle.add(new ObjektBerechnen(oo = qo.objekt(var, t, false), null, t));
            b.objekte.add(oo);
            if (qo.get(":")) {
                //2-dimensionaler Fit, wenn Punkte als 2x1-Matrix angegeben sind, sonst 1-dimensionaler Fit
                b.anzahlVariablen = vars.size();
                int i0 = qo.getIndex();
                // The data is parsed first as a constant. A 2x1 dataset selects the
                // two-dimensional fit; anything else rewinds to i0 and is parsed again as a
                // one-dimensional function.
                b.punkte = qo.getKonstante(Term.UNBEKANNTEVARIABLEERLAUBT | Term.UNBEKANNTEVARIABLENURBEIDATENSATZ);
                if (b.punkte != null && b.punkte.erg.typ == Ergebnis.DATENSATZZAHL && b.punkte.erg.zeilen == 2 && b.punkte.erg.spalten == 1) {
                    b.termEpsilon = null;
                    if (qo.get(";"))
                        if ((b.termEpsilon = qo.getKonstante1()) == null)
                            break;
                    // The two-dimensional form needs a second line that holds the model function.
                    if (!qo.zeilenende() || !qo.getNeueZeile())
                        break;
                    int anfangZeile2 = qo.getIndex();
                    b.nichtzeichnen = qo.getF("*", SyntaxHighlighting.Zusatz);

                    if ((b.name = qo.getF(SyntaxHighlighting.Variable)) < 0)
                        break;
                    //Indizierung?
                    if (qo.get0("[")) {
                        if ((b.termIndex = qo.getKonstante1(Term.LEERZEICHENERLAUBT)) == null || !qo.get("]"))
                            break;
                    } else
                        b.termIndex = null;

                    // With ":" the variable after it is the independent variable. Without it, the
                    // line's name itself is, and name becomes −1; that case is refused when an
                    // index was given.
                    if (qo.get(":")) {
                        if ((var = qo.getF(SyntaxHighlighting.Variable)) < 0)
                            break;
                        vars.add(0, var);
                    } else if (b.termIndex != null)
                        break;
                    else {
                        vars.add(0, b.name);
                        b.name = -1;
                    }
                    if (qo.get("->") && (b.fkt = qo.getFunktion(vars, Term.UNBEKANNTEVARIABLENURBEIDATENSATZ | Term.UNBEKANNTEVARIABLEERLAUBT | Term.EINZELGLEICH | Term.LEERZEICHENERLAUBT | Term.EINDIMENSIONAL)) != null
                            && qo.zeilenende()) {
                        befehle.add(b);
                        // After the Fit is queued, the position rewinds to the start of the second
                        // line and Funktion.get parses that line too, so its result becomes the
                        // return value.
                        qo.setIndex(anfangZeile2);
                        return Funktion.get(qo, befehle, 0);
                    }
                } else {
                    //1-dimensionaler Fit
                    qo.setIndex(i0);
                    // The placeholder −1 reserves argument slot 0 for the dataset index.
                    vars.add(0, -1);
                    b.punkte = qo.getFunktion(vars, Term.ERSTEVARIABLEDATENSATZ);
                    if (b.punkte != null && b.punkte.erg.zeilen == 1 && b.punkte.erg.spalten == 1) {
                        b.fkt = null;
                        b.termEpsilon = null;
                        if (qo.get(";"))
                            if ((b.termEpsilon = qo.getKonstante1()) == null)
                                break;
                        if (qo.zeilenende() ) {
                            befehle.add(b);
                            return true;
                        }
                    }
                }
                break;
            }
        }
        // Reached when a part fails to parse or the variable list ends without a colon. Once "fit"
        // has matched, the only outcomes are true, the result of Funktion.get, or SyntaxFehler.
        throw new SyntaxFehler();
    }
}
