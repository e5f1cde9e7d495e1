/*
 * Parses and runs a model: a header of variables with start values, followed by lines of
 * equations, is computed step by step into one array per variable. Modell integrates x' = f
 * equations with the classic fourth-order Runge–Kutta scheme over dt. rekursiv updates all
 * variables at once from the previous step, and with * it updates them one after another in
 * declaration order. get builds the Modell command, one ObjektBerechnen per variable sharing its
 * daten holder, and optional drawing commands; ausführen fills the holders on each run.
 */
package befehle;

import compiler.Ergebnis;
import compiler.Objekt;
import compiler.QuelltextUndObjekte;
import compiler.Term;

import editor.SyntaxHighlighting;

import grafik.GrafikDaten;

import java.util.ArrayList;
import java.util.Iterator;

import operatoren.Spline;

class Modell extends Befehl
{
  /**
   * One model variable: idx is its slot in x and in modellvariablen, typ stays 0 when no equation
   * was given, and daten is a one-element holder whose row is replaced on each run, so the
   * commands sharing it see the new values.
   */
  static class Modellvariable
  {
    public static final Modellvariable[] dummyArray = new Modellvariable[0];

    int nameIdx;
    Objekt objekt;
    Term term;
    Term termX0;
    int idx;
    int typ;
    double[][] daten;
  }

  private static final int RUNGEKUTTA = 1;
  private static final int ALLEAUFEINMAL = 2;
  private static final int EINSNACHDEMANDEREN = 3;

  private static final int DIFFERENTIAL = 1;
  private static final int DIFFERENZ = 2;
  private static final int ZUWEISUNG = 3;

  private final int typ;
  private Term termAnzahl;
  private Modellvariable[] modellvariablen;
  private Modellvariable[] mvZuweisung;
  private Modellvariable[] mvDifferenz;
  private Modellvariable[] mvDifferential;

  private int anzahlZuweisung;
  private int anzahlDifferenz;
  private int anzahlDifferential;

  /**
   * mvT is the step or time variable, which advances by itself when it has no equation; it stays
   * null in the one-after-another mode. mvZeichnen is the variable marked with * for drawing.
   */
  private Modellvariable mvT;
  private Modellvariable mvZeichnen;
  /**
   * Set by rekursiv0 so the step variable starts at 0 instead of 1 when it has no start value.
   */
  private boolean mit0;

  private Modell(int typ)
  {
    this.typ = typ;
    mit0 = false;
  }

  @Override
  public void ausführen(GrafikDaten grafikDaten)
  {
    double[] x = new double[modellvariablen.length];
    double t0 = 0;

    for (int n = 0; n < modellvariablen.length; n++)
    {
      x[n] = modellvariablen[n].termX0 != null ? modellvariablen[n].termX0.berechnenAlles(grafikDaten) : 0;
      if (mvT == modellvariablen[n])
      {
        // Without a start value the step variable of a recursive model starts at 1, or at 0 with
        // rekursiv0; t0 feeds the step count.
        if (typ != RUNGEKUTTA && modellvariablen[n].termX0 == null && !mit0)
          x[n] = 1;
        t0 = x[n];
      }
    }

    // The step count is the count term if given, else (bRechts − t0)/dt + 1 for Runge–Kutta or
    // bRechts − t0 + 1 otherwise, clamped to 1..maxSchritte. Example: bRechts 10, t0 0 and dt 0.1
    // give 101 points; a recursive model with t0 1 gives 10.
    int länge = Math.min(grafikDaten.maxSchritte, Math.max(
        termAnzahl != null ? 
            termAnzahl.berechnenAllesUInt(grafikDaten) :
              (int)((typ == RUNGEKUTTA ? (grafikDaten.bRechts - t0) / grafikDaten.dt + 1 : grafikDaten.bRechts - t0 + 1)), 1));

    for (int n = 0; n < modellvariablen.length; n++)
    {
      Modellvariable mv = modellvariablen[n];
      mv.daten[0] = new double[länge];
      mv.daten[0][0] = x[n];
      // Variables without an equation keep their start value at every step, except the step
      // variable, whose later entries the step loops fill; for a variable with a term,
      // berechnenObjekte is called once per run before the loops.
      if (mv.term == null)
      {
        if (mv != mvT)
        {
          int k = 1;
          while (k < länge)
            mv.daten[0][k++] = x[n];
        }
      }
      else
        mv.term.berechnenObjekte(grafikDaten);
    }

    if (länge == 1)
      return;

    switch (typ)
    {
      case ALLEAUFEINMAL:
        // Assignments without a start value get their step-0 value from the start values of the
        // others.
        for (int n = 0; n < anzahlZuweisung; n++)
          if (mvZuweisung[n].termX0 == null)
            x[mvZuweisung[n].idx] = mvZuweisung[n].daten[0][0] =
            mvZuweisung[n].term.berechnenVariablenNaNErlaubt(grafikDaten, x);

        // All new values of step k are computed from x, which still holds step k−1; only the copy
        // at the end moves them into x, so the order of the equations does not matter.
        for (int k = 1; k < länge; k++)
        {
          if (mvT.term == null)
            mvT.daten[0][k] = x[mvT.idx] += 1;

          for (int n = 0; n < anzahlDifferenz; n++)
            mvDifferenz[n].daten[0][k] = x[mvDifferenz[n].idx] +
            mvDifferenz[n].term.berechnenVariablenNaNErlaubt(grafikDaten, x);

          for (int n = 0; n < anzahlZuweisung; n++)
            mvZuweisung[n].daten[0][k] =
            mvZuweisung[n].term.berechnenVariablenNaNErlaubt(grafikDaten, x);

          for (int n = 0; n < modellvariablen.length; n++)
            x[n] = modellvariablen[n].daten[0][k];
        }
        break;

      case EINSNACHDEMANDEREN:
        // Each equation writes into x at once, so later variables in declaration order already see
        // this step's new values of earlier ones.
        for (int k = 1; k < länge; k++)
        {
          for (int n = 0; n < modellvariablen.length; n++)
          {
            if (modellvariablen[n].term != null)
            {
              switch (modellvariablen[n].typ)
              {
                case DIFFERENZ:
                  x[n] = modellvariablen[n].daten[0][k] = x[n] +
                  modellvariablen[n].term.berechnenVariablenNaNErlaubt(grafikDaten, x);
                  break;
                case ZUWEISUNG:
                  x[n] = modellvariablen[n].daten[0][k] = 
                  modellvariablen[n].term.berechnenVariablenNaNErlaubt(grafikDaten, x);
                  break;
                default:
                  x[n] = modellvariablen[n].daten[0][k];
              }
            }
          }
        }
        break;

      default:
        // Assignments are recomputed at step 0 from the start values, including those that were
        // given a start value.
        for (int n = 0; n < anzahlZuweisung; n++)
          x[mvZuweisung[n].idx] = mvZuweisung[n].daten[0][0] =
          mvZuweisung[n].term.berechnenVariablenNaNErlaubt(grafikDaten, x);

        // Increments of the four stages: differential terms are multiplied by dt, and difference
        // terms are used unscaled.
        double fy0[] = new double[modellvariablen.length];
        double fyA[] = new double[modellvariablen.length];
        double fyB[] = new double[modellvariablen.length];
        double fyC[] = new double[modellvariablen.length];

        for (int k = 1; k < länge; k++)
        {
          // Euler
          for (int n = 0; n < anzahlDifferenz; n++)
            fy0[mvDifferenz[n].idx] = mvDifferenz[n].term.berechnenVariablenNaNErlaubt(grafikDaten, x);

          for (int n = 0; n < anzahlDifferential; n++)
            fy0[mvDifferential[n].idx] = mvDifferential[n].term.berechnenVariablenNaNErlaubt(grafikDaten, x) * grafikDaten.dt;

          // Half step with the first increment; the time moves by dt/2, so the middle stages are
          // evaluated at t + dt/2.
          for (int n = 0; n < anzahlDifferenz; n++)
            x[mvDifferenz[n].idx] += fy0[mvDifferenz[n].idx] / 2;

          for (int n = 0; n < anzahlDifferential; n++)
            x[mvDifferential[n].idx] += fy0[mvDifferential[n].idx] / 2;

          if (mvT.term == null)
            x[mvT.idx] += grafikDaten.dt / 2;

          // Assignments are recomputed after every change of x, so the next stage sees matching
          // values.
          for (int n = 0; n < anzahlZuweisung; n++)
            x[mvZuweisung[n].idx] = mvZuweisung[n].daten[0][k] =
            mvZuweisung[n].term.berechnenVariablenNaNErlaubt(grafikDaten, x);

          for (int n = 0; n < anzahlDifferenz; n++)
            fyA[mvDifferenz[n].idx] = mvDifferenz[n].term.berechnenVariablenNaNErlaubt(grafikDaten, x);

          for (int n = 0; n < anzahlDifferential; n++)
            fyA[mvDifferential[n].idx] = mvDifferential[n].term.berechnenVariablenNaNErlaubt(grafikDaten, x) * grafikDaten.dt;

          // The second half step starts again from the stored value of step k−1, using fyA.
          for (int n = 0; n < anzahlDifferenz; n++)
            x[mvDifferenz[n].idx] = mvDifferenz[n].daten[0][k - 1] + fyA[mvDifferenz[n].idx] / 2;

          for (int n = 0; n < anzahlDifferential; n++)
            x[mvDifferential[n].idx] = mvDifferential[n].daten[0][k - 1] + fyA[mvDifferential[n].idx] / 2;

          for (int n = 0; n < anzahlZuweisung; n++)
            x[mvZuweisung[n].idx] = mvZuweisung[n].daten[0][k] = 
            mvZuweisung[n].term.berechnenVariablenNaNErlaubt(grafikDaten, x);

          // Euler
          for (int n = 0; n < anzahlDifferenz; n++)
            fyB[mvDifferenz[n].idx] = mvDifferenz[n].term.berechnenVariablenNaNErlaubt(grafikDaten, x);

          for (int n = 0; n < anzahlDifferential; n++)
            fyB[mvDifferential[n].idx] = mvDifferential[n].term.berechnenVariablenNaNErlaubt(grafikDaten, x) * grafikDaten.dt;

          // Full step from step k−1 with fyB; the time then completes dt and is stored for step k.
          for (int n = 0; n < anzahlDifferenz; n++)
            x[mvDifferenz[n].idx] = mvDifferenz[n].daten[0][k - 1] + fyB[mvDifferenz[n].idx];

          for (int n = 0; n < anzahlDifferential; n++)
            x[mvDifferential[n].idx] = mvDifferential[n].daten[0][k - 1] + fyB[mvDifferential[n].idx];

          if (mvT.term == null)
            mvT.daten[0][k] = x[mvT.idx] += grafikDaten.dt / 2;

          for (int n = 0; n < anzahlZuweisung; n++)
            x[mvZuweisung[n].idx] = mvZuweisung[n].daten[0][k] = 
            mvZuweisung[n].term.berechnenVariablenNaNErlaubt(grafikDaten, x);

          for (int n = 0; n < anzahlDifferenz; n++)
            fyC[mvDifferenz[n].idx] = mvDifferenz[n].term.berechnenVariablenNaNErlaubt(grafikDaten, x);

          for (int n = 0; n < anzahlDifferential; n++)
            fyC[mvDifferential[n].idx] =
              mvDifferential[n].term.berechnenVariablenNaNErlaubt(grafikDaten, x) * grafikDaten.dt;

          // Weights 1/6, 1/3, 1/3, 1/6. Example: x' = 1 with dt 0.1 gives every increment 0.1 and
          // a step of exactly 0.1.
          for (int n = 0; n < anzahlDifferenz; n++)
            x[mvDifferenz[n].idx] = mvDifferenz[n].daten[0][k] = mvDifferenz[n].daten[0][k - 1] +
              fy0[mvDifferenz[n].idx] / 6 + fyA[mvDifferenz[n].idx] / 3 + fyB[mvDifferenz[n].idx] / 3 + fyC[mvDifferenz[n].idx] / 6;

          for (int n = 0; n < anzahlDifferential; n++)
            x[mvDifferential[n].idx] = mvDifferential[n].daten[0][k] = mvDifferential[n].daten[0][k - 1] +
              fy0[mvDifferential[n].idx] / 6 + fyA[mvDifferential[n].idx] / 3 + fyB[mvDifferential[n].idx] / 3 + fyC[mvDifferential[n].idx] / 6;

          for (int n = 0; n < anzahlZuweisung; n++)
            x[mvZuweisung[n].idx] = mvZuweisung[n].daten[0][k] =
            mvZuweisung[n].term.berechnenVariablenNaNErlaubt(grafikDaten, x);
        }
    }
  }

  public static boolean get(QuelltextUndObjekte quelltext, ArrayList<Befehl> befehle) throws SyntaxFehler
  {
    Modell modell;
    boolean kreuz = true;

    // Modell selects Runge–Kutta; rekursiv and rekursiv0 choose one-after-another with * and
    // all-at-once without it.
    if (quelltext.get0IF("Modell", SyntaxHighlighting.Befehl))
      modell = new Modell(RUNGEKUTTA);
    else if (quelltext.get0IF("rekursiv", SyntaxHighlighting.Befehl))
      modell = new Modell(quelltext.get0F("*", SyntaxHighlighting.Zusatz) ? EINSNACHDEMANDEREN : ALLEAUFEINMAL);
    else if (quelltext.get0IF("rekursiv0", SyntaxHighlighting.Befehl))
    {
      modell = new Modell(quelltext.get0F("*", SyntaxHighlighting.Zusatz) ? EINSNACHDEMANDEREN : ALLEAUFEINMAL);
      modell.mit0 = true;
    }
    else
      return false;

    modell.mvT = null;
    // The standard variable is t for Runge–Kutta, n for all-at-once and none for
    // one-after-another; a header variable equal to it becomes mvT.
    quelltext.setStdVariable(modell.typ == Modell.RUNGEKUTTA ? 't' : (modell.typ == Modell.ALLEAUFEINMAL ? 'n' : '\0'));

    // Variablen lesen und Anzahl
    ArrayList<Integer> vars = new ArrayList<Integer>();
    ArrayList<Modellvariable> variablenVector = new ArrayList<Modellvariable>();
    // Header: variables, each with an optional * to draw it and an optional = or := start value,
    // ended by the line end or by ";" and a count.
    for (;;)
    {
      if (quelltext.get(";"))
      {
        modell.termAnzahl = quelltext.getKonstante1();
        if (modell.termAnzahl == null || !quelltext.zeilenende())
          throw new SyntaxFehler();
        break;
      }
      else if (quelltext.zeilenende())
      {
        modell.termAnzahl = null;
        break;
      }

      Modellvariable mv = new Modellvariable();

      if ((mv.nameIdx = quelltext.getF(SyntaxHighlighting.Variable)) < 0)
        throw new SyntaxFehler();

      if (modell.typ != EINSNACHDEMANDEREN && quelltext.gleich(mv.nameIdx, -1))
        modell.mvT = mv;

      if (quelltext.get0F("*", SyntaxHighlighting.Zusatz))
      {
        if (modell.mvZeichnen != null)
          throw new SyntaxFehler();

        modell.mvZeichnen = mv;
        if (modell.typ != RUNGEKUTTA)
          kreuz = !quelltext.get0F("*", SyntaxHighlighting.Zusatz);
      }

      vars.add(mv.nameIdx);
      if (quelltext.get0("=") || quelltext.get0(":="))
      {
        mv.termX0 = quelltext.getKonstante01();
        if (mv.termX0 == null)
          throw new SyntaxFehler();
      }
      else
        mv.termX0 = null;

      mv.term = null;
      mv.typ = 0;

      variablenVector.add(mv);
    }

    // Without a declared step variable one is added under name index −1, the index used to
    // recognise the standard variable.
    if (modell.typ != EINSNACHDEMANDEREN && modell.mvT == null)
    {
      modell.mvT = new Modellvariable();
      modell.mvT.termX0 = null;
      modell.mvT.nameIdx = -1;
      modell.mvT.term = null;
      modell.mvT.typ = 0;
      variablenVector.add(modell.mvT);
      vars.add(-1);
    }

    int indexZeilenende;

    // Differentialgleichungen vorab, um Typ und Anzahl zu ermitteln
    modell.anzahlZuweisung = 0;
    modell.anzahlDifferenz = 0;
    modell.anzahlDifferential = 0;
    for (;;)
    {
      // The index before each line break is kept; any line that is not a complete equation ends
      // the loop, and the index is reset there so that line is left unread.
      indexZeilenende = quelltext.getIndex();
      if (!quelltext.getNeueZeile())
        break;

      quelltext.skipspace();

      int nameIdx;
      if ((nameIdx = quelltext.getF(SyntaxHighlighting.Variable)) < 0)
        break;

      Modellvariable mv = null;

      // A line for an already known variable reuses it, so a second equation replaces the first
      // term.
      boolean neu = true;
      Iterator<Modellvariable> e = variablenVector.iterator();
      while (e.hasNext())
        if (quelltext.gleich(nameIdx, (mv = e.next()).nameIdx))
        {
          neu = false;
          break;
        }

      if (neu)
      {
        mv = new Modellvariable();      
        mv.nameIdx = nameIdx;
        mv.termX0 = null;
        // New names are added to vars before their equation is parsed, so the equation can refer
        // to its own variable; vars keeps the order of variablenVector, whose positions become
        // idx.
        vars.add(mv.nameIdx);
      }

      int typ;
      // [neu] allows only the = form, making the line an assignment.
      boolean stern = quelltext.get0F("[neu]", SyntaxHighlighting.Zusatz);
      if (!stern && modell.typ == RUNGEKUTTA && quelltext.get0("'"))
      {
        if (!quelltext.get("="))
          break;
        typ = DIFFERENTIAL;
        modell.anzahlDifferential++;
      }
      else if (!stern && quelltext.get("+="))
      {
        typ = DIFFERENZ;
        modell.anzahlDifferenz++;
      }
      else if (quelltext.get("="))
      {
        typ = ZUWEISUNG;
        modell.anzahlZuweisung++;
      }
      else 
        break;

      Term t = quelltext.getFunktion(vars, Term.LEERZEICHENERLAUBT | Term.EINDIMENSIONAL);
      if (t == null || !quelltext.zeilenende())
        break;

      mv.term = t;
      mv.typ = typ;

      if (neu)
        variablenVector.add(mv);
    }
    quelltext.setIndex(indexZeilenende);

    modell.modellvariablen = variablenVector.toArray(Modellvariable.dummyArray);
    // The first-pass counts only size the arrays; they can exceed the final ones when a line is
    // dropped after counting or a variable gets a second equation, and the recount below sets the
    // counters the run uses.
    modell.mvDifferential = new Modellvariable[modell.anzahlDifferential];
    modell.mvDifferenz = new Modellvariable[modell.anzahlDifferenz];
    modell.mvZuweisung = new Modellvariable[modell.anzahlZuweisung];

    ArrayList<Befehl> neueBefehle = new ArrayList<Befehl>();
    // The Modell command comes first, so it fills each daten holder before the ObjektBerechnen
    // commands that read it.
    neueBefehle.add(modell);

    modell.anzahlZuweisung = 0;
    modell.anzahlDifferenz = 0;
    modell.anzahlDifferential = 0;
    for (int n = 0; n < modell.modellvariablen.length; n++)
    {
      modell.modellvariablen[n].idx = n;
      switch (modell.modellvariablen[n].typ)
      {
        case DIFFERENTIAL:
          modell.mvDifferential[modell.anzahlDifferential++] = modell.modellvariablen[n];
          break;
        case DIFFERENZ:
          modell.mvDifferenz[modell.anzahlDifferenz++] = modell.modellvariablen[n];
          break;
        case ZUWEISUNG:
          modell.mvZuweisung[modell.anzahlZuweisung++] = modell.modellvariablen[n];
          break;
      }

      // daten is created here as a one-row holder shared with this ObjektBerechnen and, when
      // drawing, with the Spline or the sequence drawer.
      neueBefehle.add(new ObjektBerechnen(
        quelltext.objekt(modell.modellvariablen[n].nameIdx, 1, false), null, modell.modellvariablen[n].daten = new double[1][]));
    }

    if (modell.mvZeichnen != null)
      if (modell.typ == RUNGEKUTTA)
      {
        Term fkt = new Term(1);
        fkt.vars.add(-1);
        fkt.erg.konstant = Ergebnis.OBJEKT;
        // For Runge–Kutta the marked variable is drawn as the function graph of a Spline through
        // the time and variable data.
        Spline sp = new Spline(fkt.erg, modell.mvT.daten, modell.mvZeichnen.daten, false);
        neueBefehle.add(sp);
        fkt.operation(sp, 3);
        neueBefehle.add(new Funktion.FunktionsgraphZeichnen(fkt));
      }
      else
        neueBefehle.add(new Funktion.RekursiveFolgeZeichnen(modell.mvZeichnen.daten, modell.mit0, kreuz));

    befehle.addAll(neueBefehle);

    if (modell.typ == ALLEAUFEINMAL)
      quelltext.setStdVariable('\0');

    return true;
  }
}
