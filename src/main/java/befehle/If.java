/*
 * Runs blocks of commands conditionally. If evaluates its condition each time it runs and executes
 * either the if list or the else list. IfNotebook runs its list depending on the notebook setting
 * in GrafikDaten. get parses an if line, appends the If command and returns its empty if list for
 * the caller to fill.
 */
package befehle;

import compiler.QuelltextUndObjekte;
import compiler.Term;

import editor.SyntaxHighlighting;

import grafik.GrafikDaten;

import java.util.ArrayList;
import java.util.Iterator;

public class If extends Befehl {
    ArrayList<Befehl> befehleIf;
    ArrayList<Befehl> befehleElse;
    If nächstesElse;
    private Term bedingung;

    public static class IfNotebook extends Befehl {
        public final ArrayList<Befehl> befehle = new ArrayList<Befehl>();
        public final boolean notebook;

        public IfNotebook(boolean notebook) {
            this.notebook = notebook;
        }

        @Override
        public void ausführen(GrafikDaten gD) {
            // The list runs when the flag matches the mode: notebook true needs gD.notebook to be
            // non-zero, and false needs it to be zero.
            if (((gD.notebook == 0) != notebook)) {
                for (Iterator<Befehl> e = befehle.iterator(); e.hasNext(); )
                    e.next().ausführenCatchNaN(gD);
            }
        }
    }

    @Override
    public void ausführen(GrafikDaten gD) {
        // Any non-zero value counts as true; each command runs through ausführenCatchNaN.
        if (bedingung.berechnenAllesNaNErlaubt(gD) != 0) {
            for (Iterator<Befehl> e = befehleIf.iterator(); e.hasNext(); )
                e.next().ausführenCatchNaN(gD);
        } else if (befehleElse != null) {
            for (Iterator<Befehl> e = befehleElse.iterator(); e.hasNext(); )
                e.next().ausführenCatchNaN(gD);
        }
    }

    public static ArrayList<Befehl> get(QuelltextUndObjekte qo, ArrayList<Befehl> befehle1, If altesIf) throws SyntaxFehler {
        if (!qo.get0IF("if", SyntaxHighlighting.Befehl))
            return null;
        If b = new If();
        b.befehleIf = new ArrayList<Befehl>();
        b.befehleElse = null;
        // A new If refers to itself as nächstesElse, and a given altesIf is linked forward to this
        // one.
        b.nächstesElse = b;
        if (altesIf != null)
            altesIf.nächstesElse = b;
        // The condition must fill the rest of the line.
        if ((b.bedingung = qo.getKonstante1(Term.EINZELGLEICH | Term.LEERZEICHENERLAUBT)) != null && qo.zeilenende()) {
            befehle1.add(b);
            return b.befehleIf;
        } else
            throw new SyntaxFehler();
    }
}
