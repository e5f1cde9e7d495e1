/*
 * Builds and runs commands that limit every object to a subset of dataset entries. A condition
 * term picks the entries, and an entry is kept when its value is neither NaN nor 0. The static get
 * parses one source line into either a Filter or a KeinFilter command and appends it to the
 * command list. At run time a filter command writes a boolean mask and its counts into the shared
 * GrafikDaten, then passes them to every object. With "dazu" the new condition is ANDed into the
 * mask already stored in GrafikDaten, provided both lengths match.
 */
package befehle;

import compiler.Ergebnis;
import compiler.Objekt;
import compiler.QuelltextUndObjekte;
import compiler.Term;

import editor.SyntaxHighlighting;

import grafik.GrafikDaten;

import java.util.ArrayList;

/**
 * Befehl "Filter", "Filter dazu"
 */
public class Filter extends Befehl {
    /**
     * Condition term evaluated per dataset entry; entry j is kept when its value is neither NaN
     * nor 0.
     */
    private Term termFilter;
    /**
     * Optional term whose dataset length sets the mask length; null when the condition term itself
     * gives the length.
     */
    private Term termLänge;
    /**
     * True for "Filter dazu": the condition is ANDed into the stored mask instead of replacing it.
     */
    private boolean dazu;

    private final QuelltextUndObjekte qo;

    /**
     * Befehl "kein Filter"
     */
    private static class KeinFilter extends Befehl {
        private final QuelltextUndObjekte qo;

        KeinFilter(QuelltextUndObjekte qo) {
            this.qo = qo;
        }

        @Override
        public void ausführen(GrafikDaten gD) {
            for (Objekt oo : qo.objekte)
                oo.keinFilter();
        }
    }

    Filter(QuelltextUndObjekte qo) {
        this.qo = qo;
    }

    @Override
    public void ausführen(GrafikDaten gD) {

        if (dazu) {
            //Filter dazu
            for (Objekt oo : qo.objekte)
                oo.keinFilter();
            termFilter.berechnenAllesNaNErlaubt(gD);
            int filterLänge0;
            if (termLänge != null) {
                termLänge.berechnenAllesNaNErlaubt(gD);
                filterLänge0 = termLänge.datensatzlänge();
            } else
                filterLänge0 = termFilter.datensatzlänge();
            // The new condition is only combined when its length equals the stored mask length;
            // otherwise the stored mask is applied again unchanged.
            if (filterLänge0 == gD.filterLänge0) {
                termFilter.berechnenObjekte(gD);
                // The kept count is rebuilt from zero, because &= can only clear entries, never
                // add them.
                gD.filterLänge = 0;
                System.out.println(gD.filterLänge0);
                System.out.println(gD.filter);

                for (int j = 0; j < filterLänge0; j++) {
                    double x = termFilter.berechnenVariablenNaNErlaubt(gD, j + 1);
                    // Dataset entries are addressed from 1 and mask slots from 0. For example,
                    // stored [true,true,false] with values [0,5,7] gives [false,true,false] and a
                    // count of 1.
                    if (gD.filter[j] &= !Double.isNaN(x) && x != 0)
                        gD.filterLänge++;
                }
                for (Objekt oo : qo.objekte)
                    oo.filter(gD.filter, gD.filterLänge0, gD.filterLänge);
            } else
                for (Objekt oo : qo.objekte)
                    oo.filter(gD.filter, gD.filterLänge0, gD.filterLänge);
        } else {
            //Filter
            for (Objekt oo : qo.objekte)
                oo.keinFilter();
            termFilter.berechnenAllesNaNErlaubt(gD);
            if (termLänge != null) {
                termLänge.berechnenAllesNaNErlaubt(gD);
                gD.filterLänge0 = termLänge.datensatzlänge();
            } else
                gD.filterLänge0 = termFilter.datensatzlänge();
            // A fresh mask replaces any earlier one, so nothing from a previous filter survives a
            // plain Filter.
            gD.filter = new boolean[gD.filterLänge0];
            termFilter.berechnenObjekte(gD);
            gD.filterLänge = 0;
            for (int j = 0; j < gD.filterLänge0; j++) {
                double x = termFilter.berechnenVariablenNaNErlaubt(gD, j + 1);
                // Example: values [2, 0, NaN] give the mask [true,false,false] and filterLänge 1.
                if (gD.filter[j] = !Double.isNaN(x) && x != 0)
                    gD.filterLänge++;
            }
            for (Objekt oo : qo.objekte)
                oo.filter(gD.filter, gD.filterLänge0, gD.filterLänge);
        }
    }

    public static boolean get(QuelltextUndObjekte qo, ArrayList<Befehl> befehle) throws SyntaxFehler {
        int i0 = qo.getIndex();
        if (qo.get0IF("Filter", SyntaxHighlighting.Befehl)) {
            Filter b = new Filter(qo);
            b.dazu = qo.getIF("dazu", SyntaxHighlighting.Befehl);
            // The first term must be 1x1; it is the condition unless a colon follows.
            if ((b.termFilter = qo.getKonstante(Term.UNBEKANNTEVARIABLEERLAUBT | Term.EINZELGLEICH | Term.LEERZEICHENERLAUBT)) == null || b.termFilter.erg.zeilen != 1 || b.termFilter.erg.spalten != 1)
                throw new SyntaxFehler();

            // With a colon, the term already parsed becomes the length term and the condition
            // follows the colon; here the condition may also be a plain number.
            if (qo.get(":")) {
                //Filter, wo Länge der Daten angegeben wird
                b.termLänge = b.termFilter;
                if ((b.termFilter = qo.getKonstante(Term.UNBEKANNTEVARIABLEERLAUBT | Term.EINZELGLEICH | Term.LEERZEICHENERLAUBT)) == null || b.termFilter.erg.zeilen != 1 || b.termFilter.erg.spalten != 1)
                    throw new SyntaxFehler();
                if (b.termFilter.erg.typ != Ergebnis.DATENSATZZAHL && b.termFilter.erg.typ != Ergebnis.ZAHL)
                    throw new SyntaxFehler();
                if (!qo.zeilenende())
                    throw new SyntaxFehler();
            } else {
                //Default-Länge: Rechts von Filter muss selbst die Länge der Daten angegeben werden
                b.termLänge = null;
                // Without a colon, the condition must itself be a dataset so that it can supply
                // the length.
                if (b.termFilter.erg.typ != Ergebnis.DATENSATZZAHL || !qo.zeilenende())
                    throw new SyntaxFehler();
            }
            befehle.add(b);
            return true;

        } else if (qo.get0IF("kein", SyntaxHighlighting.Befehl)) {
            //kein Filter
            if (!qo.getIF("Filter", SyntaxHighlighting.Befehl)) {
                // Only "kein" matched, so its highlighting is cleared and the position restored,
                // letting other commands try this line.
                qo.syntaxHighlighting(i0, qo.getIndex(), 0);
                qo.setIndex(i0);
                return false;
            }
            if (!qo.zeilenende())
                throw new SyntaxFehler();
            befehle.add(new KeinFilter(qo));
            return true;
        }
        return false;
    }
}
