/*
 * Parses one expression from the source held in a QuelltextUndObjekte by recursive descent and
 * compiles it into operator lists that later compute its value in the inherited zahlen and strings
 * arrays. Parsing runs from getTerm down through piecewise forms, conditions, logic, comparisons,
 * sums, products, factors and postfix elements to getAtom, which tries each kind of atom in a
 * fixed order. Each level returns an Ergebnis giving the type, shape, slot index and konstant
 * level of its part. An operator is executed at once when its level is KONSTANTE; otherwise it is
 * queued in operatorenObjekte (OBJEKT) or in operatoren (any other level), and operatorenIdx picks
 * the inner list that receives it. A failed attempt throws TermError, and the failing method
 * usually rehighlights and rewinds the source index so an outer rule can try another reading; the
 * berechnenAlles methods then run operatorenObjekte before operatoren and read the result at
 * erg.idx.
 */
package compiler;

import befehle.Befehl;

import editor.SyntaxHighlighting;

import grafik.GrafikDaten;
import grafik.Zahlen;

import java.util.ArrayList;
import java.util.regex.Pattern;

import operatoren.Argument;
import operatoren.BerechneBogen;
import operatoren.BerechneGerade;
import operatoren.BerechneKreis;
import operatoren.BerechneLGS;
import operatoren.Drehung;
import operatoren.Funktionswert;
import operatoren.Komponente;
import operatoren.MatrixElement;
import operatoren.MatrixElementProjektion;
import operatoren.MinusMinus;
import operatoren.Move1;
import operatoren.MoveSpalte;
import operatoren.ObjektZahlOderString;
import operatoren.Operator;
import operatoren.PlusPlus;
import operatoren.Schnittpunkt_GHS_GHS;
import operatoren.Schnittpunkt_GHS_KB;
import operatoren.Schnittpunkt_KB_KB;
import operatoren.Spiegelung;
import operatoren.Streckung;
import operatoren.WertAusDaten;
import operatoren.WertAusDatenString;
import operatoren.datensatzoperatoren.Anzahl;
import operatoren.datensatzoperatoren.Erwartungswert;
import operatoren.datensatzoperatoren.Korrelation;
import operatoren.datensatzoperatoren.Maximum;
import operatoren.datensatzoperatoren.Minimum;
import operatoren.datensatzoperatoren.Standardabweichung;
import operatoren.datensatzoperatoren.SummeDatensatz;
import operatoren.datensatzoperatoren.Varianz;
import operatoren.grafikoperatoren.GAlphabet;
import operatoren.grafikoperatoren.GBreite;
import operatoren.grafikoperatoren.GDelta;
import operatoren.grafikoperatoren.GDt;
import operatoren.grafikoperatoren.GHöhe;
import operatoren.grafikoperatoren.GMaxSchritte;
import operatoren.grafikoperatoren.GOperator;
import operatoren.grafikoperatoren.GPixelBreite;
import operatoren.grafikoperatoren.GPixelHöhe;
import operatoren.grafikoperatoren.GProjektionsmatrix;
import operatoren.grafikoperatoren.GRandLinks;
import operatoren.grafikoperatoren.GRandOben;
import operatoren.grafikoperatoren.GRandRechts;
import operatoren.grafikoperatoren.GRandUnten;
import operatoren.grafikoperatoren.GWrapBigInteger;
import operatoren.grafikoperatoren.GZeFu;
import operatoren.grafikoperatoren.GZeilenabstand;
import operatoren.grafikoperatoren.GptBreite;
import operatoren.grafikoperatoren.GptHöhe;
import operatoren.grafikoperatoren.GxBreite;
import operatoren.grafikoperatoren.GxHöhe;
import operatoren.grafikoperatoren.GxText;
import operatoren.grafikoperatoren.GyText;
import operatoren.mathoperatoren.Binomial;
import operatoren.mathoperatoren.FAb;
import operatoren.mathoperatoren.FAbs;
import operatoren.mathoperatoren.FArccos;
import operatoren.mathoperatoren.FArcsin;
import operatoren.mathoperatoren.FArctan;
import operatoren.mathoperatoren.FAuf;
import operatoren.mathoperatoren.FCos;
import operatoren.mathoperatoren.FCosh;
import operatoren.mathoperatoren.FExp;
import operatoren.mathoperatoren.FIsinf;
import operatoren.mathoperatoren.FIsnan;
import operatoren.mathoperatoren.FLn;
import operatoren.mathoperatoren.FLog10;
import operatoren.mathoperatoren.FReell;
import operatoren.mathoperatoren.FRunden;
import operatoren.mathoperatoren.FSin;
import operatoren.mathoperatoren.FSinh;
import operatoren.mathoperatoren.FSqrt;
import operatoren.mathoperatoren.FTan;
import operatoren.mathoperatoren.FTanh;
import operatoren.mathoperatoren.GrossePrimzahl;
import operatoren.mathoperatoren.Integral;
import operatoren.mathoperatoren.LogN;
import operatoren.mathoperatoren.MathFunktion;
import operatoren.mathoperatoren.Normal;
import operatoren.mathoperatoren.Nullstelle;
import operatoren.mathoperatoren.Primzahl;
import operatoren.mathoperatoren.SqrtN;
import operatoren.mathoperatoren.Summe;
import operatoren.mathoperatoren.Zufall;

/**
 * Holds the compiled form of one parsed expression: the result descriptor erg, the two operator
 * lists and, through DatenTerm, the numeric and string storage they work on; BerechneAlles is met
 * by berechnenAllesString and berechnenAllesNaNErlaubt.
 */
public final class Term extends DatenTerm implements BerechneAlles {

  /**
   * Option bits for the flags passed to the parsing constructor, combined with '|'.
   * STRINGOHNEANFÜHRUNGSZEICHEN is 8192 plus 2: getAtomString tests only its 8192 bit, the
   * constructor's final check treats bit 2 as demanding a string or BigInteger result, and getAtom
   * skips number literals if either bit is set.
   */
  public final static int EINDIMENSIONAL = 256,
                          LEERZEICHENERLAUBT = 512,
                          EINHEITPUNKT = 1024,
                          EINHEITCM = 2048,
                          EINHEITMM = 4096,
                          STRINGOHNEANFÜHRUNGSZEICHEN = 8194,
                          EINZELGLEICH = 16384,
                          UNBEKANNTEVARIABLEERLAUBT = 65536,
                          UNBEKANNTEVARIABLENURBEIDATENSATZ = 131072,
                          BUTTON = 262144,
                          NUREINELEMENT = 524288,
                          ERSTEVARIABLEDATENSATZ = 1048576,
                          FUNKTIONERLAUBT = 2097152;

  /**
   * Whole-string match of one or more decimal digits; getAtomString uses it so that, for example,
   * "12345" is marked as BigInteger-capable while "12a" is not.
   */
  public static final Pattern patternBigInteger = Pattern.compile("\\d+");

  /**
   * Source indices of the variable names this term accepts; getAtomVariable turns a match at
   * position n into Ergebnis.Variable(n), and the berechnen methods pass the value of variable n
   * in zahlen[n].
   */
  public ArrayList<Integer> vars;
  /**
   * unbekannteVariable is the source index of a name adopted as the single unknown variable, or -1
   * while none has been adopted; flags holds the option bits and is narrowed for a moment while an
   * object index is read.
   */
  public int unbekannteVariable,
             flags;

  /**
   * Source reader shared with the caller; null in each constructor except the parsing one, so the
   * get methods can only work on a term built by that constructor.
   */
  public final QuelltextUndObjekte qo;
  /**
   * operatorenObjekte holds operators queued at level OBJEKT and is run by berechnenObjekte;
   * operatoren holds the others and is run by the berechnenVariablen methods. Inner lists run in
   * list order, so an inner list inserted in front of another runs earlier.
   */
  public final ArrayList<ArrayList<Operator>> operatorenObjekte,
                                              operatoren;
  /**
   * Position of the inner list that operation and operation0 write to. An indexed dataset or an
   * applied function inserts a new list at this position for its argument and then advances past
   * it, so the argument is computed before the operators already queued in the older list.
   */
  private int operatorenIdx = 0;

  /**
   * Descriptor of the whole result: type, shape, slot index idx in zahlen or strings, and
   * anzahlVariablen.
   */
  public final Ergebnis erg;
  /**
   * Unit suffix read after the value: EINHEITCM, EINHEITMM, or 0 when no suffix was read or no
   * unit flag was given.
   */
  public final int einheit;
  /**
   * Set by the berechnenVariablenNaNErlaubt methods to the AND of the booleans returned by the
   * executed variable operators.
   */
  public boolean stetig;
  public final ArrayList<Befehl> befehle = new ArrayList<>();

  /**
   * Routes one operator by the konstant level of its result: OBJEKT queues it for
   * berechnenObjekte, KONSTANTE executes it right now with no graphics data so its value is fixed
   * at parse time, and any other level queues it for each variable evaluation. Queued operators
   * are appended to the inner list at operatorenIdx.
   */
  public void operation(Operator op, int konstant)
  {
    switch(konstant) {
      case Ergebnis.OBJEKT:
        operatorenObjekte.get(operatorenIdx).add(op);
        break;
      case Ergebnis.KONSTANTE:
        op.ausführen(this, null);
        break;
      default:
        operatoren.get(operatorenIdx).add(op);
    }
  }
  /**
   * Same routing as operation but inserting at the front of the current inner list, so the
   * operator runs before those already queued there; getElementMitPlusPlus relies on this for ++
   * and --.
   */
  public void operation0(Operator op, int konstant)
  {
    switch(konstant) {
      case Ergebnis.OBJEKT:
        operatorenObjekte.get(operatorenIdx).add(0, op);
        break;
      case Ergebnis.KONSTANTE:
        op.ausführen(this, null);
        break;
      default:
        operatoren.get(operatorenIdx).add(0, op);
    }
  }

  /**
   * Parses a full term and accepts it only as a 1x1 value whose type equals ZAHL; datasets,
   * strings and values with extra type bits raise TermError.
   */
  private Ergebnis getSkalar()
  {
    Ergebnis erg = getTerm();
    if((erg.typ != Ergebnis.ZAHL)||(erg.zeilen != 1)||(erg.spalten != 1))
      throw new TermError();
    return erg;
  }
  /**
   * Like getSkalar but reads only one optionally signed element, so for "normal -1 + 2" only "-1"
   * is taken as the argument.
   */
  private Ergebnis getSkalarElement()
  {
    Ergebnis erg = getElementMitMinus();
    if((erg.typ != Ergebnis.ZAHL)||(erg.zeilen != 1)||(erg.spalten != 1))
      throw new TermError();
    return erg;
  }

  /**
   * Parses a full term that must be a 2x1 numeric column; getPunkt3D below requires 3x1 in the
   * same way.
   */
  private Ergebnis getPunkt2D()
  {
    Ergebnis erg = getTerm();
    if((erg.typ != Ergebnis.ZAHL)||(erg.zeilen != 2)||(erg.spalten != 1))
      throw new TermError();
    return erg;
  }
  private Ergebnis getPunkt3D()
  {
    Ergebnis erg = getTerm();
    if((erg.typ != Ergebnis.ZAHL)||(erg.zeilen != 3)||(erg.spalten != 1))
      throw new TermError();
    return erg;
  }
  /**
   * Accepts a 2x1 column whose type equals ZAHL or DATENSATZZAHL, so getAtomWinkel can take points
   * built from dataset values.
   */
  private Ergebnis getPunkt2DauchDatensatz()
  {
    Ergebnis erg = getTerm();
    if(((erg.typ != Ergebnis.ZAHL)&&(erg.typ != Ergebnis.DATENSATZZAHL))||(erg.zeilen != 2)||(erg.spalten != 1))
      throw new TermError();
    return erg;
  }

  /**
   * Reads a reference to a named object: optional leading D letters as derivative count, the
   * object name, an optional [index], an optional x, y or z component and, for numeric function
   * objects, trailing apostrophes. When the reference does not fit the object, it returns null
   * after rewinding to the start, so getAtom can try the remaining atom kinds.
   */
  private Ergebnis getAtomObjekt()
  {
    int startIdx = qo.getIndex();

    int ableitung = 0;
    Objekt obj;
    // Each D consumed while no object name follows adds one derivative order; for "DDf" two D's
    // are read before getObjekt0 finds f, giving ableitung 2.
    while((obj = qo.getObjekt0()) == null)
    {
      if(qo.get0F('D', SyntaxHighlighting.Befehl))
        ableitung++;
      else
        break;
    }

    int komponente = -1;
    // Without a plain object name the derivative count is dropped and the text is reread from the
    // start as a name ending in x, y or z.
    if(obj == null)
    {
      ableitung = 0;
      qo.setIndex(startIdx);
      obj = qo.getObjektXYZ0();
      if(obj != null)
        komponente = qo.src[qo.getIndex()-1] - 'x';
    }

    if(obj != null)
    {
      Ergebnis index = null;
      int indexStart = qo.getIndex();
      // An index is only tried for objects with a computed value or with neither numeric nor
      // string data, and never after a component suffix.
      if(((obj.erg != null)||( (obj.daten == null)&&(obj.datenString == null) ))&&(komponente < 0)&&(qo.get0("[")))
      {
        qo.setSkipspaceErlaubt(true);
        int flags = this.flags;
        // Both quoteless-string bits are cleared while the index is read, so a digit index is
        // parsed as a number; the saved flags are restored right after.
        this.flags &= ~STRINGOHNEANFÜHRUNGSZEICHEN;
        boolean fehler;
        try {
          index = getSkalar();
          // A parsed index counts only if the object declares indices and a closing ']' follows;
          // otherwise the attempt is treated as failed.
          fehler = (obj.indizes != null) ? (!qo.get("]")) : true;
        }
        catch(TermError ex) {
          fehler = true;
        }
        this.flags = flags;
        qo.resetSkipspaceErlaubt();
        // On a failed index the tried text is highlighted with style 0 and the reader returns to
        // the '[', which stays unread.
        if(fehler)
        {
          qo.syntaxHighlighting(indexStart, qo.getIndex(), 0);
          qo.setIndex(indexStart);
          index = null;
        }

        // Only after a '[' has been seen may a 2- or 3-row numeric column object be followed by x
        // or y, or by z when it has three rows, to select one coordinate.
        if((obj.erg != null)&&(obj.erg.typ == Ergebnis.ZAHL)&&(obj.erg.spalten == 1)&&(obj.erg.zeilen >= 2)&&(obj.erg.zeilen <= 3))
        {
          if(qo.get0F("x", SyntaxHighlighting.Befehl))
            komponente = 0;
          else if(qo.get0F("y", SyntaxHighlighting.Befehl))
            komponente = 1;
          else if((obj.erg.zeilen == 3)&&(qo.get0F("z", SyntaxHighlighting.Befehl)))
            komponente = 2;
        }
      }

      // Rejects an index on an object without indices and a missing index on an object that
      // requires one; the whole reference is then unread.
      if(((index != null)&&(obj.indizes == null))||((index == null)&&(!obj.ohneIndex)))
      {
        qo.syntaxHighlighting(startIdx, qo.getIndex(), 0);
        qo.setIndex(startIdx);
        return null;
      }

      if(obj.erg == null)
      {
        // Numeric data: WertAusDaten reads the value, is queued as VARIABLE and is recorded in
        // erg.argumente, so a later [index] or the constructor can set which slot supplies its
        // argument.
        if(obj.zeilen > 0)
        {
          Ergebnis erg = Ergebnis.DatensatzZahl(this, obj);
          WertAusDaten wad = new WertAusDaten(erg, obj, index, ableitung);
          operation(wad, Ergebnis.VARIABLE);
          erg.argumente.add(wad);
          return erg;
        }
        else if(ableitung == 0)
        {
          // String data admits no derivative; with ableitung above zero this branch is skipped and
          // the method ends by returning null.
          Ergebnis erg = Ergebnis.DatensatzString(this, obj);
          WertAusDatenString wad = new WertAusDatenString(erg, obj, index);
          operation(wad, Ergebnis.VARIABLE);
          erg.argumente.add(wad);
          return erg;
        }
      }
      else if(obj.erg.anzahlVariablen > 0)
      {
        if(obj.erg.typ != Ergebnis.STRING)
        {
          // Apostrophes after the name add to the derivative count, so "Df'" gives ableitung 2.
          while(qo.get0F('\'', SyntaxHighlighting.Befehl))
            ableitung++;
          Ergebnis erg = Ergebnis.Funktion(this, obj);
          Funktionswert fktwert = new Funktionswert(erg, obj, index, ableitung);
          erg.argumente.add(fktwert);

          // A component suffix wraps the function in a 1x1 Komponente result that shares the same
          // argument list object, so an argument applied later still reaches the Funktionswert.
          if(komponente >= 0)
          {
            Ergebnis ergKomp = Ergebnis.Zahlen(this, 1, 1);
            ergKomp.typ = erg.typ;
            ergKomp.konstant = erg.konstant;
            ergKomp.argumente = erg.argumente;
            ergKomp.anzahlVariablen = erg.anzahlVariablen;
            operation(new Komponente(ergKomp, erg, komponente), erg.konstant);
            return ergKomp;
          }
          return erg;
        }
        else
        {
          // String-valued functions take their argument at once: one element that must be a
          // numeric column with one row per variable. With a derivative or a mismatched argument,
          // control falls through to the final rewind and null.
          Ergebnis erg = Ergebnis.Ergebnis(this, obj);
          if(index != null)
            erg.konstant = Math.max(erg.konstant, index.konstant);
          qo.skipspace(QuelltextUndObjekte.NUR1LEERZEICHEN);
          Ergebnis argument = getElement();
          if(((ableitung == 0)&&(argument.typ == Ergebnis.ZAHL)&&(argument.spalten == 1)&&(argument.zeilen == obj.erg.anzahlVariablen)))
          {
            operation(new ObjektZahlOderString(erg, obj, index, argument), erg.konstant);
            return erg;
          }
        }
      }
      else if(ableitung == 0)
      {
        Ergebnis erg = Ergebnis.Ergebnis(this, obj);
        if(index != null)
          erg.konstant = Math.max(erg.konstant, index.konstant);
        operation(new ObjektZahlOderString(erg, obj, index, null), erg.konstant);
        if(komponente >= 0)
        {
          Ergebnis ergKomp = Ergebnis.Zahlen(this, 1, 1);
          ergKomp.typ = erg.typ;
          ergKomp.konstant = erg.konstant;
          ergKomp.argumente = erg.argumente;
          ergKomp.anzahlVariablen = erg.anzahlVariablen;
          operation(new Komponente(ergKomp, erg, komponente), erg.konstant);
          return ergKomp;
        }
        return erg;
      }
    }

    // Cases not returned above end here: the span gets style 0 and the reader rewinds so nothing
    // is consumed.
    qo.syntaxHighlighting(startIdx, qo.getIndex(), 0);
    qo.setIndex(startIdx);
    return null;
  }

  /**
   * Reads named drawing quantities. Each result is queued as OBJEKT, so its value is filled by
   * berechnenObjekte from the graphics data rather than during parsing. Returns null for other
   * text.
   */
  private Ergebnis getAtomZefuKonstanten()
  {
    int startIdx = qo.getIndex();

         if(qo.get0I("Projektionsmatrix")) {
           qo.syntaxHighlighting(startIdx, qo.getIndex(), SyntaxHighlighting.Variable);
           Ergebnis erg = Ergebnis.Zahlen(this, 2, 3);
           // The projection matrix is 2x3 and the alphabet is a string; each other name in the
           // chain below yields a 1x1 number.
           operation(new GProjektionsmatrix(erg), Ergebnis.OBJEKT);
           return erg;
    }
    else if(qo.get0I("Alphabet")) {
           qo.syntaxHighlighting(startIdx, qo.getIndex(), SyntaxHighlighting.Variable);
           Ergebnis erg = Ergebnis.String(this);
           operation(new GAlphabet(erg), Ergebnis.OBJEKT);
           return erg;
    }

    GOperator operator;
         // Names are tested in this order and the first match wins; dt and zefu are matched with
         // get0 instead of get0I.
         if(qo.get0I("xBreite"))     operator = new GxBreite();
    else if(qo.get0I("xHöhe"))       operator = new GxHöhe();
    else if(qo.get0I("Breite"))      operator = new GBreite();
    else if(qo.get0I("Höhe"))        operator = new GHöhe();
    else if(qo.get0I("Zeilenabstand")) operator = new GZeilenabstand();
    else if(qo.get0I("xText"))       operator = new GxText();
    else if(qo.get0I("yText"))       operator = new GyText();
    else if(qo.get0I("ptBreite"))    operator = new GptBreite();
    else if(qo.get0I("ptHöhe"))      operator = new GptHöhe();
    else if(qo.get0I("PixelBreite")) operator = new GPixelBreite();
    else if(qo.get0I("PixelHöhe"))   operator = new GPixelHöhe();
    else if(qo.get0I("RandLinks"))   operator = new GRandLinks();
    else if(qo.get0I("RandRechts"))  operator = new GRandRechts();
    else if(qo.get0I("RandOben"))    operator = new GRandOben();
    else if(qo.get0I("RandUnten"))   operator = new GRandUnten();
    else if(qo.get0I("wrapBigInteger")) operator = new GWrapBigInteger();
    else if(qo.get0I("Schrittweite"))operator = new GDelta();
    else if(qo.get0I("MaxSchritte")) operator = new GMaxSchritte();
    else if(qo.get0("dt"))           operator = new GDt();
    else if(qo.get0("zefu"))         operator = new GZeFu();
    else return null;
    qo.syntaxHighlighting(startIdx, qo.getIndex(), SyntaxHighlighting.Variable);

    // The result slot is created first and handed to the operator, which writes into it when
    // berechnenObjekte runs.
    Ergebnis erg = Ergebnis.Zahlen(this, 1, 1);
    operator.setErgebnis(erg);
    operation(operator, Ergebnis.OBJEKT);

    return erg;
  }

  /**
   * Number literal, or null when getZahl0 rejects the text, so getAtom can continue with the next
   * atom kind.
   */
  private Ergebnis getAtomZahl()
  {
    try {
      double x = qo.getZahl0();
      return Ergebnis.Zahl(this, x);
    }
    catch(TermError ex) {
      return null;
    }
  }
  /**
   * Reads a parenthesized term, or a column vector of scalars separated by ';', such as "(1; 2;
   * 3)", which becomes a 3x1 result. Returns null without a '('; on a malformed group it rewinds
   * to the '(' and rethrows.
   */
  private Ergebnis getAtomKlammer()
  {
    int startIdx = qo.getIndex();
    if(qo.get0("("))
    {
      qo.setSkipspaceErlaubt(true);
      try {

        Ergebnis erg = getTerm();
        // A single term closed by ')' is returned as is, without an operator of its own.
        if(qo.get(")"))
        {
          qo.resetSkipspaceErlaubt();
          return erg;
        }
        else
        {
          ArrayList<Ergebnis> ergebnisse = new ArrayList<Ergebnis>();
          while(true)
          {
            // In the list form each component, including the first term already read, must be 1x1
            // and carry the ZAHL bit.
            if(((erg.typ&Ergebnis.ZAHL)==0)||(erg.spalten != 1)||(erg.zeilen != 1))
              throw new TermError();
            ergebnisse.add(erg);
            if(!qo.get(";"))
              break;
            qo.skipspace(QuelltextUndObjekte.MEHRZEILIG);
            erg = getTerm();
          }
          if(qo.get(")"))
          {
            int zeilen = ergebnisse.size();
            Ergebnis ergN = Ergebnis.Zahlen(this, zeilen, 1);
            ergN.argumente = new ArrayList<Argument>();
            // The vector starts at this term's base level konstante and rises to the highest level
            // of its components; components' type bits and argument lists are merged in, so
            // dataset and function parts still reach the outer rules.
            ergN.konstant = konstante;

            for(int z= 0; z < zeilen; z++)
            {
              Ergebnis ergS = ergebnisse.get(z);
              // Move1 copies component z into row z at the component's own level, so constant
              // components are copied immediately.
              operation(new Move1(ergN, z, ergS), ergS.konstant);
              if(ergS.argumente != null)
                ergN.argumente.addAll(ergS.argumente);
              ergN.typ |= ergS.typ;
              ergN.konstant = Math.max(ergN.konstant, ergS.konstant);
            }
            qo.resetSkipspaceErlaubt();
            return ergN;
          }
          else
            throw new TermError();
        }

      }
      catch(TermError ex) {
        // Undoes the whole group, including the '(' itself, before passing the error on.
        qo.syntaxHighlighting(startIdx, qo.getIndex(), 0);
        qo.setIndex(startIdx);
        qo.resetSkipspaceErlaubt();
        throw ex;
      }
    }
    return null;
  }

  /**
   * Reads E2, E3 or E4 identities or a bracketed matrix. On one line "[1 2 3]" is a row and "[v
   * w]" with column vectors puts them side by side. Across lines, the first row starts with '[',
   * inner rows are framed by '|' and the last ends with ']'; alternatively, with no rail after the
   * first row, rows continue on following lines until ']'. Parsing may start on any of these
   * lines; rows above and below are then found by scanning the raw source.
   */
  private Ergebnis getAtomMatrix()
  {
    int startIdx = qo.getIndex();
    int iMax = startIdx, iMin = startIdx;
    boolean anfang;

    // Without '[' or a '|' rail the only matrix atoms are the identity constants.
    if(!((anfang = qo.get0("[")) || qo.get0("|", '|')))
    {
           if(qo.get0F("E2", SyntaxHighlighting.Konstante))
      {
        Ergebnis erg = Ergebnis.Zahlen(this, 2, 2);
        erg.konstant = Ergebnis.KONSTANTE;
        // Entries are stored row-major from erg.idx, so the diagonal of an n x n identity lies at
        // offsets 0, n+1, 2(n+1) and so on, e.g. 0, 4 and 8 for E3.
        zahlen[erg.idx] = zahlen[erg.idx+3] = 1;
        return erg;
      }
      else if(qo.get0F("E3", SyntaxHighlighting.Konstante))
      {
        Ergebnis erg = Ergebnis.Zahlen(this, 3, 3);
        erg.konstant = Ergebnis.KONSTANTE;
        zahlen[erg.idx] = zahlen[erg.idx + 4] = zahlen[erg.idx + 8] = 1;
        return erg;
      }
      else if(qo.get0F("E4", SyntaxHighlighting.Konstante))
      {
        Ergebnis erg = Ergebnis.Zahlen(this, 4, 4);
        erg.konstant = Ergebnis.KONSTANTE;
        zahlen[erg.idx] = zahlen[erg.idx + 5] = zahlen[erg.idx + 10] = zahlen[erg.idx + 15] = 1;
        return erg;
      }
      return null;
    }

    // Automatic space skipping is switched off; whitespace between entries is skipped explicitly
    // with MEHRERELEERZEICHEN.
    qo.setSkipspaceErlaubt(false);
    qo.skipspace(QuelltextUndObjekte.MEHRERELEERZEICHEN);

    try {

      Ergebnis erg = getTerm();

      qo.skipspace(QuelltextUndObjekte.MEHRERELEERZEICHEN);

      // The first entry must be numeric and one column wide; a taller column switches to the
      // column-vector form, which is only allowed after '['.
      if(((erg.typ&Ergebnis.ZAHL) == 0)||(erg.spalten!=1))
        throw new TermError();
      else if(erg.zeilen != 1)
      {
        if(!anfang)
          throw new TermError();

        ArrayList<Ergebnis> ergebnisse;
        {
          ergebnisse = new ArrayList<Ergebnis>();
          ergebnisse.add(erg);
          // Further columns are read until ']', each with the same row count as the first; two 3x1
          // columns in "[a b]" give a 3x2 matrix.
          while(!qo.get("]"))
          {
            Ergebnis erg2 = getTerm();
            qo.skipspace(QuelltextUndObjekte.MEHRERELEERZEICHEN);
            if(((erg2.typ&Ergebnis.ZAHL)==0)||(erg2.spalten != 1)||(erg2.zeilen != erg.zeilen))
              throw new TermError();
            ergebnisse.add(erg2);
          }
        }

        int spalten = ergebnisse.size();

        Ergebnis ergN = Ergebnis.Zahlen(this, erg.zeilen, spalten);
        ergN.argumente = new ArrayList<Argument>();
        ergN.konstant = konstante;

        for(int z= 0; z < erg.zeilen; z++)
          for(int s = 0; s < spalten; s++)
          {
            Ergebnis ergS = ergebnisse.get(s);
            // MoveSpalte copies column s into the matrix at the column's own level; level, type
            // bits and argument lists are merged as in getAtomKlammer.
            operation(new MoveSpalte(ergN, s, ergS), ergS.konstant);
            if(ergS.argumente != null)
              ergN.argumente.addAll(ergS.argumente);
            ergN.typ |= ergS.typ;
            ergN.konstant = Math.max(ergN.konstant, ergS.konstant);
          }
        qo.resetSkipspaceErlaubt();
        return ergN;
      }

      // Scalar form: rows are lists of entries, with the row on the starting line first; rows
      // above are inserted in front and rows below appended.
      ArrayList<ArrayList<Ergebnis>> ergebnisse;
      ArrayList<Ergebnis> aktuelleZeile;
      {
        ergebnisse = new ArrayList<ArrayList<Ergebnis>>();
        aktuelleZeile = new ArrayList<Ergebnis>();
        ergebnisse.add(aktuelleZeile);
        aktuelleZeile.add(erg);
      }

      boolean ende, keinStrich = false;
      // Entries of the starting row are read until ']', which sets ende, or a '|' rail.
      while(!(ende = qo.get("]")) && !qo.get0("|", '|'))
      {
        // A line end after '[' with no rail means the rail-less multi-line form, recorded in
        // keinStrich; its further rows start on the following lines.
        if(qo.zeilenende() && anfang)
        {
          keinStrich = true;
          break;
        }
        erg = getSkalar();
        qo.skipspace(QuelltextUndObjekte.MEHRERELEERZEICHEN);
        aktuelleZeile.add(erg);
      }

      // zeilenEnde is where the starting row stopped; the railed form resumes parsing there after
      // the other rows have been read.
      int zeilenEnde = qo.getIndex();
      iMax = zeilenEnde;

      // links davor in derselben Zeile stehende Matrixstriche zählen
      int vornedranOben = 0, vornedranUnten = 0;
      // Walking left to the line start, a ']' or '|' is matched with its partner further left: a
      // partner '[' closes that pair, a partner '|' adds to vornedranOben, and a '|' as the right
      // member adds to vornedranUnten; bracket pairs in between are skipped. The counts tell how
      // many rail pairs of enclosing matrices precede this one on the lines above and below.
      links:
      for(iMin = startIdx-1; (iMin >= 0)&&(qo.src[iMin] != '\n'); iMin--)
      {
        if((qo.src[iMin] == ']')||(qo.src[iMin] == '|'))
        {
          int schachtelklammer = 0;
          if(qo.src[iMin] == '|')
            vornedranUnten++;
          iMin--;
          for(; (iMin >= 0)&&(qo.src[iMin] != '\n'); iMin--)
          {
            if(qo.src[iMin] == ']')
              schachtelklammer++;
            else if(qo.src[iMin] == '[')
            {
              if(schachtelklammer <= 0)
                continue links;
              schachtelklammer--;
            }
            else if(qo.src[iMin] == '|')
            {
              if(schachtelklammer > 0)
                throw new TermError();
              vornedranOben++;
              continue links;
            }
          }
          // A ']' or '|' with no partner before the line start is an error.
          throw new TermError();
        }
      }

      // The rail-less form cannot sit inside another matrix's rails on the same line.
      if(((vornedranOben > 0)||(vornedranUnten > 0))&&keinStrich)
        throw new TermError();

      // Zeilen oberhalb bis zur öffnenden Klammer einlesen
      while(!anfang)
      {
        // Moves from the current line start to the start of the line above; reaching the text
        // start before a '[' was found is an error.
        if(--iMin < 0)
          throw new TermError();

        while((iMin >= 0)&&(qo.src[iMin] != '\n'))
          iMin--;
        int i = iMin;

        // Passes the enclosing rail pairs on the line above, allowing only blanks before each and
        // balanced brackets inside. A '[' instead of '|' means that enclosing matrix starts on
        // this line, so it is passed here and dropped from the count for lines further up.
        for(int n = 0; n < vornedranOben; n++)
        {
          i++;
          while((qo.src[i] != '|')&&(qo.src[i] != '['))
          {
            if((qo.src[i] != ' ')&&(qo.src[i] != '\t'))
              throw new TermError();
            i++;
          }
          if(qo.src[i] == '[')
          {
            vornedranOben--;
            n--;
          }

          int schachtelklammer = 0;
          i++;
          while(qo.src[i] != '|')
          {
            switch(qo.src[i])
            {
              case '\n' : throw new TermError();
              case '[' : schachtelklammer++; break;
              case ']' : if(schachtelklammer>0) schachtelklammer--; else throw new TermError(); break;
              default : break;
            }
            i++;
          }
          if(schachtelklammer > 0)
            throw new TermError();
        }

        // Then only blanks may precede this matrix's own rail; a '[' there marks its first row and
        // ends the upward search after this row.
        i++;
        while((qo.src[i] != '|')&&(qo.src[i] != '['))
        {
          if((qo.src[i] != ' ')&&(qo.src[i] != '\t'))
            throw new TermError();
          i++;
        }
        if(qo.src[i] == '[')
          anfang = true;

        // Each row above must have as many entries as the starting row and be followed by a
        // closing '|'.
        qo.setIndex(i+1);
        qo.skipspace(QuelltextUndObjekte.MEHRERELEERZEICHEN);

        ArrayList<Ergebnis> neueZeile = new ArrayList<Ergebnis>();
        for(int n = 0; n < aktuelleZeile.size(); n++)
        {
          erg = getSkalar();
          qo.skipspace(QuelltextUndObjekte.MEHRERELEERZEICHEN);
          neueZeile.add(erg);
        }
        // Rows found above go in front, keeping top-to-bottom order.
        ergebnisse.add(0, neueZeile);

        if(!(qo.get0("|", '|')))
          throw new TermError();
      }

      // Zeilen unterhalb bis zur schließenden Klammer einlesen
      while(!ende)
      {
        // Moves to the end of the current line; running out of text before ']' is an error.
        while((iMax < qo.src.length)&&(qo.src[iMax] != '\n'))
          iMax++;
        if(iMax >= qo.src.length)
          throw new TermError();

        // Passes the enclosing rail pairs on the line below; a ']' that closes no nested bracket
        // ends an enclosing matrix on this line, so it is dropped from vornedranUnten for later
        // lines.
        int n = 0;
        rechts:
        while(n < vornedranUnten)
        {
          iMax++;
          while((iMax < qo.src.length)&&(qo.src[iMax] != '|'))
          {
            if((qo.src[iMax] != ' ')&&(qo.src[iMax] != '\t'))
              throw new TermError();
            iMax++;
          }

          int schachtelklammer = 0;
          iMax++;
          for(; (iMax < qo.src.length)&&(qo.src[iMax] != '\n'); iMax++)
          {
            char c = qo.src[iMax];
            if(c == '[')
              schachtelklammer++;
            else if(c == '|')
            {
              if(schachtelklammer > 0)
                throw new TermError();
              n++;
              continue rechts;
            }
            else if(c == ']')
            {
              if(schachtelklammer > 0)
                schachtelklammer--;
              else
              {
                vornedranUnten--;
                continue rechts;
              }
            }
          }
          throw new TermError();
        }

        // In the railed form only blanks may precede this matrix's own left rail; the increment
        // below then steps past the rail, or past the newline in the rail-less form.
        if(!keinStrich)
        {
          iMax++;
          while((iMax < qo.src.length)&&(qo.src[iMax] != '|'))
          {
            if((qo.src[iMax] != ' ')&&(qo.src[iMax] != '\t'))
              throw new TermError();
            iMax++;
          }
        }
        if((++iMax)>=qo.src.length)
          throw new TermError();
        qo.setIndex(iMax);
        qo.skipspace(QuelltextUndObjekte.MEHRERELEERZEICHEN);

        ArrayList<Ergebnis> neueZeile = new ArrayList<Ergebnis>();
        for(int n1 = 0; n1 < aktuelleZeile.size(); n1++)
        {
          erg = getSkalar();
          qo.skipspace(QuelltextUndObjekte.MEHRERELEERZEICHEN);
          neueZeile.add(erg);
        }
        ergebnisse.add(neueZeile);

        // A rail-less row must end at ']' or at the line end; a railed row at ']' or at its
        // closing '|'.
        if(keinStrich)
        {
          if(!(ende = qo.get("]"))&&(!qo.zeilenende0()))
            throw new TermError();
        }
        else if(!(ende = qo.get("]"))&&(!qo.get0("|", '|')))
          throw new TermError();
      }
      // For the railed form the reader returns to where the starting row ended, so parsing
      // continues on the starting line.
      if(!keinStrich)
        qo.setIndex(zeilenEnde);

      int spalten = aktuelleZeile.size();
      int zeilen = ergebnisse.size();

      Ergebnis ergN = Ergebnis.Zahlen(this, zeilen, spalten);
      ergN.argumente = new ArrayList<Argument>();
      ergN.konstant = konstante;

      for(int z= 0; z < zeilen; z++)
        for(int s = 0; s < spalten; s++)
        {
          erg = ergebnisse.get(z).get(s);
          // Entry (z, s) goes to offset z*spalten+s; in a 2x3 result, row 1 column 2 lands at
          // offset 5.
          operation(new Move1(ergN, z*spalten+s, erg), erg.konstant);
          if(erg.argumente != null)
            ergN.argumente.addAll(erg.argumente);
          ergN.typ |= erg.typ;
          ergN.konstant = Math.max(ergN.konstant, erg.konstant);
        }
      qo.resetSkipspaceErlaubt();
      return ergN;

    }
    catch(TermError ex) {
      // Highlights from the leftmost to the rightmost scanned position, which may span several
      // lines, then rewinds and rethrows.
      qo.syntaxHighlighting(iMin, Math.max(iMax, qo.getIndex()), 0);
      qo.setIndex(startIdx);
      qo.resetSkipspaceErlaubt();
      throw ex;
    }
  }

  /**
   * Tests the accepted variable names in list order and returns slot n for the n-th match; null
   * when vars is null or nothing matches.
   */
  private Ergebnis getAtomVariable()
  {
    if(vars != null)
      for(int n = 0; n < vars.size(); n++)
      {
        int varIdx = vars.get(n);
        if(qo.get0F(varIdx, SyntaxHighlighting.Variable))
          return Ergebnis.Variable(n);
      }
    return null;
  }
  /**
   * Adopts one otherwise unknown name as the variable of a one-variable term; getAtom tries this
   * last, so it only sees names no other atom accepted. Returns null at the text end or before
   * '{'.
   */
  private Ergebnis getAtomUnbekannteVariable()
  {
    if((qo.cIdx >= qo.src.length)||(qo.src[qo.cIdx] == '{'))
      return null;
    else if(unbekannteVariable >= 0)
    {
      // Once a name has been adopted, only that same name is accepted, always as slot 0.
      if(qo.get0F(unbekannteVariable, SyntaxHighlighting.Zusatz))
        return Ergebnis.Variable(0);
    }
    else if(((flags&UNBEKANNTEVARIABLEERLAUBT)!=0)&&vars.isEmpty()&&(!qo.gleich("über"))&&(!qo.gleich("aus")))
    {
      // Adoption needs UNBEKANNTEVARIABLEERLAUBT and no declared variables, and skips über and aus
      // so getBinomialKoeffizient still sees them as operators. The adopted index is kept in
      // unbekannteVariable and the constructor later appends it to vars.
      unbekannteVariable = qo.get0F(SyntaxHighlighting.Zusatz);
      if(unbekannteVariable >= 0)
        return Ergebnis.Variable(0);
    }
    return null;
  }

  /**
   * Reads normal and binomial distribution calls, zufall, primzahl, indexed roots and logarithms,
   * and the one-argument math functions. The one-argument functions are not applied here: they
   * return a FUNKTION result that getElement applies to a following element, or that the
   * constructor turns into a function of slot 0.
   */
  private Ergebnis getAtomMathematischeFunktion()
  {
    int startIdx = qo.getIndex();

    boolean kleingeschrieben, rückwärts = false;

         // The spellings set two flags: normalpdf and normal set kleingeschrieben, NormalCdf sets
         // rückwärts, and Normal sets neither.
         if((kleingeschrieben=qo.getIF("normalpdf", SyntaxHighlighting.Befehl)||qo.getF("normal"   , SyntaxHighlighting.Befehl))  ||
            (rückwärts   =qo.getIF("NormalCdf" , SyntaxHighlighting.Befehl))||qo.getF("Normal"    , SyntaxHighlighting.Befehl))
    {
      qo.skipspace(QuelltextUndObjekte.NUR1LEERZEICHEN);
      int savedIdx = qo.getIndex();
      Ergebnis arg1, arg2, arg3, arg4;
      try {
        // First form: one optionally signed scalar element, as in "normal x"; the remaining
        // parameters stay null.
        arg1 = getSkalarElement();
        arg2 = null;
        arg3 = null;
        arg4 = null;
      }
      catch(TermError ex1) {
        // Second form: "(a; b; c)", or for NormalCdf "(a; b; c..d)" in which c or d may be left
        // out; the other spellings copy c into arg4. Any failure reports the first error, ex1.
        qo.setIndex(savedIdx);
        if(!qo.get("("))
        {
          qo.syntaxHighlighting(startIdx, qo.getIndex(), 0);
          throw ex1;
        }
        qo.setSkipspaceErlaubt(true);
        try {
          arg1 = getSkalar();
          if(!qo.get(";"))
            throw ex1;
          arg2 = getSkalar();
          if(!qo.get(";"))
            throw ex1;
          if(rückwärts&&(!kleingeschrieben)&&qo.get(".."))
          {
            arg3 = null;
            arg4 = getSkalar();
            if(!qo.get(")"))
              throw ex1;
          }
          else
          {
            arg3 = getSkalar();
            if(rückwärts&&(!kleingeschrieben))
            {
              if(!qo.get(".."))
                throw ex1;
              if(qo.get(")"))
                arg4 = null;
              else
              {
                arg4 = getSkalar();
                if(!qo.get(")"))
                  throw ex1;
              }
            }
            else
            {
              arg4 = arg3;
              if(!qo.get(")"))
                throw ex1;
            }
          }
          qo.resetSkipspaceErlaubt();
        }
        catch(TermError ex2) {
          qo.resetSkipspaceErlaubt();
          qo.syntaxHighlighting(startIdx, qo.getIndex(), 0);
          qo.setIndex(startIdx);
          throw ex1;
        }
      }

      // The result takes its form from arg1 and the highest konstant level among the arguments
      // that were given.
      Ergebnis erg = Ergebnis.Ergebnis(this, arg1);
      erg.konstant = arg1.konstant;
      if(arg2 != null)
        erg.konstant = Math.max(erg.konstant, arg2.konstant);
      if(arg3 != null)
        erg.konstant = Math.max(erg.konstant, arg3.konstant);
      if(arg4 != null)
        erg.konstant = Math.max(erg.konstant, arg4.konstant);

      // NormalCdf passes its range arg3..arg4 first and a, b after it; the other spellings pass
      // arg1 as both range ends, so "normal(x; p; q)" gives Normal(erg, x, x, p, q, true).
      if(rückwärts)
        operation(new Normal(erg, arg3, arg4, arg1, arg2, kleingeschrieben), erg.konstant);
      else
        operation(new Normal(erg, arg1, arg1, arg2, arg3, kleingeschrieben), erg.konstant);
      return erg;
    }
    else if((kleingeschrieben = (rückwärts=qo.getIF("binomialpdf", SyntaxHighlighting.Befehl)) || qo.getF("binomial"   , SyntaxHighlighting.Befehl))||
            (             rückwärts = qo.getIF("BinomialCdf", SyntaxHighlighting.Befehl)) || qo.getF("Binomial"    , SyntaxHighlighting.Befehl))
    {
           // Flags differ from the normal case: binomialpdf sets both rückwärts and
           // kleingeschrieben, binomial only kleingeschrieben, BinomialCdf only rückwärts and
           // Binomial neither. Only the parenthesized form is accepted.
           qo.skipspace(QuelltextUndObjekte.NUR1LEERZEICHEN);
      if((qo.get("(")))
      {
        qo.setSkipspaceErlaubt(true);
        Ergebnis arg1a, arg1b;
        boolean bereich = false;
        Ergebnis arg2, arg3;
        try {
               // Only binomial may start with a range, "(a..b; ...)", "(a..; ...)" or "(..b;
               // ...)"; the other spellings read one scalar followed by ';'.
               if(rückwärts||(!kleingeschrieben)||(!qo.get("..")))
          {
            arg1a = getSkalar();
            bereich = (!rückwärts)&&kleingeschrieben&&qo.get("..");
          }
          else
          {
            bereich = true;
            arg1a = null;
          }
          if(bereich)
          {
                 if(qo.get(";"))
              arg1b = null;
            else
            {
              arg1b = getSkalar();
              if(!qo.get(";"))
                throw new TermError();
            }
          }
          else
          {
            arg1b = null;
            if(!qo.get(";"))
              throw new TermError();
          }
          arg2 = getSkalar();
          if(!qo.get(";"))
            throw new TermError();
          arg3 = getSkalar();
          if(!qo.get(")"))
            throw new TermError();
          qo.resetSkipspaceErlaubt();
        }
        catch(TermError ex) {
          qo.resetSkipspaceErlaubt();
          qo.syntaxHighlighting(startIdx, qo.getIndex(), 0);
          qo.setIndex(startIdx);
          throw ex;
        }

        Ergebnis erg = Ergebnis.Ergebnis(this, arg3);
        erg.konstant = Math.max(arg2.konstant, arg3.konstant);
        if(arg1a != null)
          erg.konstant = Math.max(arg1a.konstant, erg.konstant);
        if(arg1b != null)
          erg.konstant = Math.max(arg1b.konstant, erg.konstant);

        // The rückwärts spellings pass their arguments reversed, so "BinomialCdf(x; y; z)" gives
        // Binomial(erg, z, z, y, x, false); the others pass the range, using arg1a for both ends
        // when no range was written.
        if(rückwärts)
          operation(new Binomial(erg, arg3, arg3, arg2, arg1a, kleingeschrieben), erg.konstant);
        else
          operation(new Binomial(erg, arg1a, (bereich)?arg1b:arg1a, arg2, arg3, kleingeschrieben), erg.konstant);
        return erg;
      }
      else
      {
        qo.syntaxHighlighting(startIdx, qo.getIndex(), 0);
        qo.setIndex(startIdx);
        throw new TermError();
      }
    }
    else if(qo.getIF("zufall", SyntaxHighlighting.Befehl))
    {
    	// An optional '*' is consumed and highlighted but does not change the call.
    	qo.get0F("*", SyntaxHighlighting.Zusatz);
      qo.skipspace(QuelltextUndObjekte.NUR1LEERZEICHEN);
      Ergebnis arg1, arg2;
      {
        int savedIdx = qo.getIndex();
        try {
          // Either one signed scalar element as arg2 with arg1 null, or the range form "(a..b)".
          arg2 = getSkalarElement();
          arg1 = null;
        }
        catch(TermError ex1) {
          qo.setIndex(savedIdx);
               if(qo.get("("))
          {
            qo.setSkipspaceErlaubt(true);
            try {
              arg1 = getSkalar();
              if((qo.get("..")))
              {
                arg2 = getSkalar();
                if(!(qo.get(")")))
                  throw ex1;
                qo.resetSkipspaceErlaubt();
              }
              else
                throw ex1;
            }
            catch(TermError ex2) {
              qo.resetSkipspaceErlaubt();
              qo.syntaxHighlighting(startIdx, qo.getIndex(), 0);
              qo.setIndex(startIdx);
              throw ex1;
            }
          }
          else
          {
            qo.syntaxHighlighting(startIdx, qo.getIndex(), 0);
            qo.setIndex(startIdx);
            throw ex1;
          }
        }
      }

      Ergebnis erg = Ergebnis.Ergebnis(this, arg2);
      // The result and its operator are set to VARIABLE whatever the arguments' levels are, so the
      // value is recomputed on each variable evaluation.
      erg.konstant = Ergebnis.VARIABLE;
      operation(new Zufall(erg, arg1, arg2), Ergebnis.VARIABLE);
      return erg;
    }
    else if(qo.getIF("primzahl", SyntaxHighlighting.Befehl))
    {
      qo.skipspace(QuelltextUndObjekte.NUR1LEERZEICHEN);
      try {
        Ergebnis arg1 = getElementMitMinus();
        // A 1x1 number goes to Primzahl; a BigInteger value, recognized by type BIGINTEGER with
        // zero rows and columns, goes to GrossePrimzahl with a string slot typed BIGINTEGER. Both
        // are queued as VARIABLE.
        if((( (arg1.typ == Ergebnis.ZAHL) &&(arg1.zeilen == 1) &&(arg1.spalten == 1) )))
        {
          Ergebnis erg = Ergebnis.Ergebnis(this, arg1);
          operation(new Primzahl(erg, arg1), Ergebnis.VARIABLE);
          return erg;
        }
        else if(( arg1.typ == Ergebnis.BIGINTEGER && arg1.zeilen == 0 && arg1.spalten == 0 ))
        {
          Ergebnis erg = Ergebnis.String(this);
          erg.typ = Ergebnis.BIGINTEGER;
          operation(new GrossePrimzahl(erg, arg1), Ergebnis.VARIABLE);
          return erg;
        } else {
          throw new TermError();
        }
      }
      catch(TermError ex) {
        qo.syntaxHighlighting(startIdx, qo.getIndex(), 0);
        qo.setIndex(startIdx);
        throw ex;
      }
    }
    else if(qo.getAnfangUnterstrichOderZiffer0IF("sqrt", SyntaxHighlighting.Befehl))
    {
      // sqrt or log directly followed by '_' or a digit: the element after the keyword is the
      // index arg2, highlighted as Zusatz, and the next element is the argument arg1.
      int idx = qo.getIndex();
      Ergebnis arg2 = getSkalarElement();
      qo.syntaxHighlighting(idx, qo.getIndex(), SyntaxHighlighting.Zusatz);

      qo.skipspace(QuelltextUndObjekte.NUR1LEERZEICHEN);
      Ergebnis arg1 = getSkalarElement();

      Ergebnis erg = Ergebnis.Ergebnis(this, arg1);
      if(arg2 == null)
        erg.konstant = arg1.konstant;
      else
        erg.konstant = Math.max(arg1.konstant, arg2.konstant);
      operation(new SqrtN(erg, arg1, arg2), erg.konstant);
      return erg;
    }
    else if(qo.getAnfangUnterstrichOderZiffer0IF("log", SyntaxHighlighting.Befehl))
    {
      int idx = qo.getIndex();
      Ergebnis arg2 = getSkalarElement();
      qo.syntaxHighlighting(idx, qo.getIndex(), SyntaxHighlighting.Zusatz);

      qo.skipspace(QuelltextUndObjekte.NUR1LEERZEICHEN);
      Ergebnis arg1 = getSkalarElement();

      Ergebnis erg = Ergebnis.Ergebnis(this, arg1);
      if(arg2 == null)
        erg.konstant = arg1.konstant;
      else
        erg.konstant = Math.max(arg1.konstant, arg2.konstant);
      operation(new LogN(erg, arg1, arg2), erg.konstant);
      return erg;
    }
    else
    {
      MathFunktion fkt;

           // Spellings are tried in this order and the first match selects the function; arccos
           // and acos, arcsin and asin, arctan and atan, and ln and log are synonyms.
           if((qo.get0IF("arccos", SyntaxHighlighting.Befehl))||(qo.get0IF("acos", SyntaxHighlighting.Befehl))) fkt = new FArccos();
      else if((qo.get0IF("arcsin", SyntaxHighlighting.Befehl))||(qo.get0IF("asin", SyntaxHighlighting.Befehl))) fkt = new FArcsin();
      else if((qo.get0IF("arctan", SyntaxHighlighting.Befehl))||(qo.get0IF("atan", SyntaxHighlighting.Befehl))) fkt = new FArctan();
      else if( qo.get0IF("cos"       , SyntaxHighlighting.Befehl))   fkt = new FCos();
      else if( qo.get0IF("cosh"      , SyntaxHighlighting.Befehl))   fkt = new FCosh();
      else if( qo.get0IF("exp"       , SyntaxHighlighting.Befehl))   fkt = new FExp();
      else if( qo.get0IF("abs"       , SyntaxHighlighting.Befehl))   fkt = new FAbs();
      else if((qo.get0IF("ln"        , SyntaxHighlighting.Befehl)) ||
               qo.get0IF("log"       , SyntaxHighlighting.Befehl) )  fkt = new FLn();
      else if( qo.get0IF("log10"     , SyntaxHighlighting.Befehl))   fkt = new FLog10();
      else if( qo.get0IF("sin"       , SyntaxHighlighting.Befehl))   fkt = new FSin();
      else if( qo.get0IF("sinh"      , SyntaxHighlighting.Befehl))   fkt = new FSinh();
      else if( qo.get0IF("sqrt"      , SyntaxHighlighting.Befehl))   fkt = new FSqrt();
      else if( qo.get0IF("tan"       , SyntaxHighlighting.Befehl))   fkt = new FTan();
      else if( qo.get0IF("tanh"      , SyntaxHighlighting.Befehl))   fkt = new FTanh();
      else if( qo.get0IF("auf"       , SyntaxHighlighting.Befehl))   fkt = new FAuf();
      else if( qo.get0IF("ab"        , SyntaxHighlighting.Befehl))   fkt = new FAb();
      else if( qo.get0IF("runden"    , SyntaxHighlighting.Befehl))   fkt = new FRunden();
      else if( qo.get0IF("isnan"     , SyntaxHighlighting.Befehl))   fkt = new FIsnan();
      else if( qo.get0IF("isinf"     , SyntaxHighlighting.Befehl))   fkt = new FIsinf();
      else if( qo.get0IF("reell"     , SyntaxHighlighting.Befehl))   fkt = new FReell();
      else return null;

      // The function object is kept in erg.argumente with its result slot set; its argument slot
      // is filled when the function is applied.
      Ergebnis erg = Ergebnis.Funktion(this);
      fkt.setErgIdx(erg.idx);
      erg.argumente.add(fkt);
      return erg;
    }
  }
  /**
   * Reads dataset statistics. Anzahl takes one element; the others compile their argument as a
   * separate Term with getKonstante0, limited to one element and allowing spaces only if this
   * parse does, and need a single-row dataset. Each result is a 1x1 number queued as VARIABLE.
   * Returns null for other names and throws TermError when a name matched but its argument is no
   * fitting dataset.
   */
  private Ergebnis getAtomDatensatzFunktion()
  {
    if(qo.get0IF("Anzahl", SyntaxHighlighting.Befehl))
    {
      qo.skipspace(QuelltextUndObjekte.NUR1LEERZEICHEN);
      // Anzahl accepts any element whose type has the DATENSATZ bit, without the single-row check
      // of the others.
      Ergebnis arg = getElement();
      if((arg != null)&&((arg.typ&Ergebnis.DATENSATZ)!=0))
      {
        Ergebnis erg = Ergebnis.Zahlen(this, 1, 1);
        operation(new Anzahl(erg, arg), Ergebnis.VARIABLE);
        return erg;
      }
      else
        throw new TermError();
    }
    else if(qo.get0IF("Erwartungswert", SyntaxHighlighting.Befehl))
    {
      qo.skipspace(QuelltextUndObjekte.NUR1LEERZEICHEN);
      Term arg = qo.getKonstante0(NUREINELEMENT|((qo.skipspaceErlaubt) ? LEERZEICHENERLAUBT : 0));
      if((arg != null)&&((arg.erg.typ&Ergebnis.DATENSATZ)!=0)&&(arg.erg.zeilen == 1))
      {
        Ergebnis erg = Ergebnis.Zahlen(this, 1, 1);
        operation(new Erwartungswert(erg, arg), Ergebnis.VARIABLE);
        return erg;
      }
      else
        throw new TermError();
    }
    else if(qo.get0IF("Varianz", SyntaxHighlighting.Befehl))
    {
      qo.skipspace(QuelltextUndObjekte.NUR1LEERZEICHEN);
      Term arg = qo.getKonstante0(NUREINELEMENT|((qo.skipspaceErlaubt) ? LEERZEICHENERLAUBT : 0));
      if((arg != null)&&((arg.erg.typ&Ergebnis.DATENSATZ)!=0)&&(arg.erg.zeilen == 1))
      {
        Ergebnis erg = Ergebnis.Zahlen(this, 1, 1);
        operation(new Varianz(erg, arg), Ergebnis.VARIABLE);
        return erg;
      }
      else
        throw new TermError();
    }
    else if(qo.get0IF("Standardabweichung", SyntaxHighlighting.Befehl))
    {
      qo.skipspace(QuelltextUndObjekte.NUR1LEERZEICHEN);
      Term arg = qo.getKonstante0(NUREINELEMENT|((qo.skipspaceErlaubt) ? LEERZEICHENERLAUBT : 0));
      if((arg != null)&&((arg.erg.typ&Ergebnis.DATENSATZ)!=0)&&(arg.erg.zeilen == 1))
      {
        Ergebnis erg = Ergebnis.Zahlen(this, 1, 1);
        operation(new Standardabweichung(erg, arg), Ergebnis.VARIABLE);
        return erg;
      }
      else
        throw new TermError();
    }
    else if(qo.get0IF("Korrelation", SyntaxHighlighting.Befehl))
    {
      qo.skipspace(QuelltextUndObjekte.NUR1LEERZEICHEN);
      Term arg1 = qo.getKonstante0(NUREINELEMENT|((qo.skipspaceErlaubt) ? LEERZEICHENERLAUBT : 0));
      qo.skipspace(QuelltextUndObjekte.NUR1LEERZEICHEN);
      Term arg2 = qo.getKonstante0(NUREINELEMENT|((qo.skipspaceErlaubt) ? LEERZEICHENERLAUBT : 0));
      // Korrelation reads two such arguments one after the other and requires both to be
      // single-row datasets.
      if((arg1 != null)&&((arg1.erg.typ&Ergebnis.DATENSATZ)!=0)&&(arg1.erg.zeilen == 1)
      && ((arg2 != null)&&((arg2.erg.typ&Ergebnis.DATENSATZ)!=0)&&(arg2.erg.zeilen == 1)))
        {
          Ergebnis erg = Ergebnis.Zahlen(this, 1, 1);
          operation(new Korrelation(erg, arg1, arg2), Ergebnis.VARIABLE);
          return erg;
        }
      else
        throw new TermError();
    }
    else if((qo.get0IF("Maximum", SyntaxHighlighting.Befehl))||(qo.get0IF("max", SyntaxHighlighting.Befehl)))
    {
      // A '*' right after the name is passed on as stern; Minimum below reads it the same way.
      boolean stern = qo.get0F("*", SyntaxHighlighting.Zusatz);
      qo.skipspace(QuelltextUndObjekte.NUR1LEERZEICHEN);
      Term arg = qo.getKonstante0(NUREINELEMENT|((qo.skipspaceErlaubt) ? LEERZEICHENERLAUBT : 0));
      if((arg != null)&&((arg.erg.typ&Ergebnis.DATENSATZ)!=0)&&(arg.erg.zeilen == 1))
      {
        Ergebnis erg = Ergebnis.Zahlen(this, 1, 1);
        operation(new Maximum(erg, arg, stern), Ergebnis.VARIABLE);
        return erg;
      }
      else
        throw new TermError();
    }
    else if((qo.get0IF("Minimum", SyntaxHighlighting.Befehl))||(qo.get0IF("min", SyntaxHighlighting.Befehl)))
    {
      boolean stern = qo.get0F("*", SyntaxHighlighting.Zusatz);
      qo.skipspace(QuelltextUndObjekte.NUR1LEERZEICHEN);
      Term arg = qo.getKonstante0(NUREINELEMENT|((qo.skipspaceErlaubt) ? LEERZEICHENERLAUBT : 0));
      if((arg != null)&&((arg.erg.typ&Ergebnis.DATENSATZ)!=0)&&(arg.erg.zeilen == 1))
      {
        Ergebnis erg = Ergebnis.Zahlen(this, 1, 1);
        operation(new Minimum(erg, arg, stern), Ergebnis.VARIABLE);
        return erg;
      }
      else
        throw new TermError();
    }
    else if((qo.get0IF("Summe", SyntaxHighlighting.Befehl))||(qo.get0IF("sum", SyntaxHighlighting.Befehl)))
    {
      qo.skipspace(QuelltextUndObjekte.NUR1LEERZEICHEN);
      Term arg = qo.getKonstante0(NUREINELEMENT|((qo.skipspaceErlaubt) ? LEERZEICHENERLAUBT : 0));
      if((arg != null)&&((arg.erg.typ&Ergebnis.DATENSATZ)!=0)&&(arg.erg.zeilen == 1))
      {
        Ergebnis erg = Ergebnis.Zahlen(this, 1, 1);
        operation(new SummeDatensatz(erg, arg), Ergebnis.VARIABLE);
        return erg;
      }
      else
        throw new TermError();
    }
    else
      return null;
  }
  /**
   * Reads Nullstelle (or null), Integral (or int) and Summe (or sum), each with a parenthesized
   * function argument. The function is written as "v -> expression", compiled by qo.getFunktion
   * for that one variable, or as a term compiled by qo.getKonstante1, which may itself be a
   * function or adopt an unknown variable. Nullstelle and Integral throw TermError on malformed
   * input; Summe rewinds and returns null so the dataset Summe can still match.
   */
  private Ergebnis getAtomNumerischeFunktion()
  {
    int index = qo.getIndex();
    if((qo.get0IF("Nullstelle", SyntaxHighlighting.Befehl))||(qo.get0IF("null", SyntaxHighlighting.Befehl)))
    {
      if(qo.get("("))
      {
        qo.setSkipspaceErlaubt(true);
        int startIdx = qo.getIndex();

        Term t1, t2;
        // Tries "v -> ..." first; if no variable name with '->' follows, the reader returns to
        // just after '(' and reads a general term instead.
        int varIdx = qo.getF(SyntaxHighlighting.Variable);
        if((varIdx >= 0)&&(qo.get("->")))
        {
          ArrayList<Integer> vars = new ArrayList<Integer>();
          vars.add(varIdx);
          // An optional '=' followed by a second function gives t2; without '=' t2 stays null.
          if(((t1 = qo.getFunktion(vars, LEERZEICHENERLAUBT|EINDIMENSIONAL)) != null)&&(qo.get("=")))
          {
            if((t2 = qo.getFunktion(vars, LEERZEICHENERLAUBT|EINDIMENSIONAL)) == null)
            {
              qo.resetSkipspaceErlaubt();
              throw new TermError();
            }
          }
          else
            t2 = null;
        }
        else
        {
          qo.setIndex(startIdx);
          if(((t1 = qo.getKonstante1(FUNKTIONERLAUBT|UNBEKANNTEVARIABLEERLAUBT|LEERZEICHENERLAUBT)) != null)&&(qo.get("=")))
          {
            if((t2 = qo.getKonstante1(FUNKTIONERLAUBT|UNBEKANNTEVARIABLEERLAUBT|LEERZEICHENERLAUBT)) == null)
            {
              qo.resetSkipspaceErlaubt();
              throw new TermError();
            }
          }
          else
            t2 = null;
        }

        Ergebnis x0 = null;
        // The call ends with ')' or with "; x0)" where x0 is a 1x1 number passed to Nullstelle.
        if((t1 != null)&&(( qo.get(")") || ((qo.get(";"))&&((x0 = getTerm()) != null)&&(x0.typ == Ergebnis.ZAHL)&&(x0.zeilen == 1)&&(x0.spalten == 1)&&(qo.get(")"))) )))
        {
          qo.resetSkipspaceErlaubt();

          Ergebnis erg = Ergebnis.Zahlen(this, 1, 1);
          // The result is recomputed per variable evaluation only when x0 is at VARIABLE;
          // otherwise it is queued as OBJEKT.
          erg.konstant = ((x0 != null)&&(x0.konstant == Ergebnis.VARIABLE)) ? Ergebnis.VARIABLE : Ergebnis.OBJEKT;
          operation(new Nullstelle(erg, t1, t2, x0), erg.konstant);
          return erg;
        }
        else
          qo.resetSkipspaceErlaubt();
      }
      throw new TermError();
    }
    else if((qo.get0IF("Integral", SyntaxHighlighting.Befehl))||(qo.get0IF("int", SyntaxHighlighting.Befehl)))
    {
      // '*' sets stern1 and a second '*' sets stern2, so "int**" sets both and "int*" only stern1.
      boolean stern1 = qo.get0F("*", SyntaxHighlighting.Zusatz);
      boolean stern2 = (stern1) ? qo.get0F("*", SyntaxHighlighting.Zusatz) : false;

      if(qo.get("("))
      {
        qo.setSkipspaceErlaubt(true);
        int startIdx = qo.getIndex();

        Term t1, t2;
        int varIdx = qo.getF(SyntaxHighlighting.Variable);
        if((varIdx >= 0)&&(qo.get("->")))
        {
          ArrayList<Integer> vars = new ArrayList<Integer>();
          vars.add(varIdx);
          // EINZELGLEICH lets a single '=' inside the integrand parse as an equality comparison in
          // getVergleich.
          t1 = qo.getFunktion(vars, EINZELGLEICH|LEERZEICHENERLAUBT|EINDIMENSIONAL);
        }
        else
        {
          qo.setIndex(startIdx);
          t1 = qo.getKonstante1(FUNKTIONERLAUBT|UNBEKANNTEVARIABLEERLAUBT|EINZELGLEICH|LEERZEICHENERLAUBT);
        }
        if(t1 != null)
        {
          // An optional second function after '..' is read the same way and becomes t2.
          if(qo.get(".."))
          {
            startIdx = qo.getIndex();
            varIdx = qo.getF(SyntaxHighlighting.Variable);
            if((varIdx >= 0)&&(qo.get("->")))
            {
              ArrayList<Integer> vars = new ArrayList<Integer>();
              vars.add(varIdx);
              t2 = qo.getFunktion(vars, EINZELGLEICH|LEERZEICHENERLAUBT|EINDIMENSIONAL);
            }
            else
            {
              qo.setIndex(startIdx);
              t2 = qo.getKonstante1(FUNKTIONERLAUBT|UNBEKANNTEVARIABLEERLAUBT|EINZELGLEICH|LEERZEICHENERLAUBT);
            }
            if(t2 == null)
            {
              qo.resetSkipspaceErlaubt();
              throw new TermError();
            }
          }
          else
          {
            t2 = null;
          }
          Ergebnis x1, x2;

          boolean sucheNullstelle1, sucheNullstelle2;
               if(qo.get(";"))
          {
            // Each bound may be prefixed by null or nullstelle; such a bound becomes the x of a
            // Nullstelle on the same t1 and t2, and that result is used as the bound.
            sucheNullstelle1 = qo.getF("null", SyntaxHighlighting.Zusatz) || qo.getF("nullstelle", SyntaxHighlighting.Zusatz);
            if(((x1 = getTerm()) != null)&&(x1.typ == Ergebnis.ZAHL)&&(x1.zeilen == 1)&&(x1.spalten == 1)&&(qo.get("..")))
            {
              sucheNullstelle2 = qo.getF("null", SyntaxHighlighting.Zusatz) || qo.getF("nullstelle", SyntaxHighlighting.Zusatz);
              if(((x2 = getTerm()) != null)&&(x2.typ == Ergebnis.ZAHL)&&(x2.zeilen == 1)&&(x2.spalten == 1)&&(qo.get(")")))
              {
                qo.resetSkipspaceErlaubt();
                Ergebnis nullstelle1;
                if(sucheNullstelle1)
                {
                  nullstelle1 = Ergebnis.Zahlen(this, 1, 1);
                  nullstelle1.konstant = (x1.konstant == Ergebnis.VARIABLE) ? Ergebnis.VARIABLE : Ergebnis.OBJEKT;
                  operation(new Nullstelle(nullstelle1, t1, t2, x1), nullstelle1.konstant);
                }
                else
                  nullstelle1 = x1;
                Ergebnis nullstelle2;
                if(sucheNullstelle2)
                {
                  nullstelle2 = Ergebnis.Zahlen(this, 1, 1);
                  nullstelle2.konstant = (x2.konstant == Ergebnis.VARIABLE) ? Ergebnis.VARIABLE : Ergebnis.OBJEKT;
                  operation(new Nullstelle(nullstelle2, t1, t2, x2), nullstelle2.konstant);
                }
                else
                  nullstelle2 = x2;

                Ergebnis erg = Ergebnis.Zahlen(this, 1, 1);
                // The integral is queued as OBJEKT unless a bound is at VARIABLE; stern1 reaches
                // Integral only in the OBJEKT case.
                erg.konstant = ((nullstelle1.konstant != Ergebnis.VARIABLE)&&(nullstelle2.konstant != Ergebnis.VARIABLE)) ? Ergebnis.OBJEKT : Ergebnis.VARIABLE;
                operation(new Integral(erg, t1, t2, nullstelle1, nullstelle2, (erg.konstant != Ergebnis.VARIABLE)&&stern1, stern2), erg.konstant);
                return erg;
              }
            }
          }
        }
        qo.resetSkipspaceErlaubt();
      }
      throw new TermError();
    }
    else if(qo.get0IF("Summe", SyntaxHighlighting.Befehl)||qo.get0IF("sum", SyntaxHighlighting.Befehl))
    {
      try {
        if(qo.get("("))
        {
          qo.setSkipspaceErlaubt(true);
          int startIdx = qo.getIndex();

          Term t;
          int varIdx = qo.getF(SyntaxHighlighting.Variable);
          if((varIdx >= 0)&&(qo.get("->")))
          {
            ArrayList<Integer> vars = new ArrayList<Integer>();
            vars.add(varIdx);
            // The summation variable is listed first, followed by this term's own variables, so
            // the summand may refer to them as well.
            vars.addAll(this.vars);
            t = qo.getFunktion(vars, EINZELGLEICH|LEERZEICHENERLAUBT|EINDIMENSIONAL);
          }
          else
          {
            qo.setIndex(startIdx);
            t = qo.getKonstante1(FUNKTIONERLAUBT|UNBEKANNTEVARIABLEERLAUBT|EINZELGLEICH|LEERZEICHENERLAUBT);
          }

          Ergebnis x1, x2, step = null;
          // Accepted forms are "(f; a..b)" and "(f; a..b; step)" with 1x1 bounds and step; step
          // stays null when omitted.
          if((t != null)&&(
            (qo.get(";"))&&
            ((x1 = getTerm()) != null)&&(x1.typ == Ergebnis.ZAHL)&&(x1.zeilen == 1)&&(x1.spalten == 1)&&
            (qo.get(".."))&&
            ((x2 = getTerm()) != null)&&(x2.typ == Ergebnis.ZAHL)&&(x2.zeilen == 1)&&(x2.spalten == 1)&&
            (
              (qo.get(")"))||
              (
                (qo.get(";"))&&
                ((step = getTerm()) != null)&&(step.typ == Ergebnis.ZAHL)&&(step.zeilen == 1)&&(step.spalten == 1)&&
                (qo.get(")"))
              )
            )))
          {
            qo.resetSkipspaceErlaubt();
            Ergebnis erg = Ergebnis.Zahlen(this, 1, 1);
            // When t.vars has more than one entry or a bound is at VARIABLE the sum is queued as
            // VARIABLE, otherwise as OBJEKT.
            erg.konstant = (((t.vars.size()>1)||(x1.konstant == Ergebnis.VARIABLE)||(x2.konstant == Ergebnis.VARIABLE)) ? Ergebnis.VARIABLE : Ergebnis.OBJEKT);
            operation(new Summe(erg, t, x1, x2, step), erg.konstant);
            return erg;
          }
          else
            qo.resetSkipspaceErlaubt();
        }
      }
      catch(TermError ex) {
        qo.resetSkipspaceErlaubt();
      }
      // Any failure, including a TermError raised inside, rewinds to before the keyword and
      // returns null so getAtomDatensatzFunktion can read the dataset form of Summe.
      qo.syntaxHighlighting(index, qo.getIndex(), 0);
      qo.setIndex(index);
      return null;
    }
    return null;
  }

  /**
   * Reads a string literal, unquoted text being allowed only when the 8192 bit of
   * STRINGOHNEANFÜHRUNGSZEICHEN is set; returns null when none is there.
   */
  private Ergebnis getAtomString()
  {
    String s = qo.getString0F(((flags&STRINGOHNEANFÜHRUNGSZEICHEN&~2)!=0));
    // The third argument records whether the text consists only of digits.
    return (s != null)?Ergebnis.String(this, s, patternBigInteger.matcher(s).matches()):null;
  }

  /**
   * Reads the geometry constructors LGS, Kreis, Bogen, Gerade, Halbgerade and Strecke. Each builds
   * a numeric matrix, queues one computing operator and marks the shape in objekt, or in lgs for
   * LGS; any TermError rewinds to the start and is rethrown.
   */
  private Ergebnis getAtomGeometrischesObjekt()
  {
    int startIdx = qo.getIndex();
    try {

      // lgs stays -2 when no LGS keyword was read, becomes -1 for plain LGS and takes the digit
      // after an LGS with '_' or digit suffix.
      int lgs = -2;
           if(qo.get0IF("LGS", SyntaxHighlighting.Befehl))
      {
        qo.setSkipspaceErlaubt(true);
        lgs = -1;
      }
      else if(qo.getAnfangUnterstrichOderZiffer0IF("LGS", SyntaxHighlighting.Befehl))
      {
        qo.setSkipspaceErlaubt(true);
        if((lgs = qo.getZiffer0F(SyntaxHighlighting.Befehl)) < 0)
          throw new TermError();
      }
      if(lgs > -2)
      {
        BerechneLGS.Beschriftung lgsbeschriften;
             // Each '*' may carry a term collected into tFarben; the first '*' may stand alone,
             // each further '*' needs a term.
             if(qo.getF("*", SyntaxHighlighting.Zusatz))
        {
          lgsbeschriften = new BerechneLGS.Beschriftung();
          Term t;
          if((t = qo.getKonstante01()) != null)
            lgsbeschriften.tFarben.add(t);
          while(qo.getF("*", SyntaxHighlighting.Zusatz))
          {
            if((t = qo.getKonstante01()) != null)
              lgsbeschriften.tFarben.add(t);
            else
              throw new TermError();
          }
        }
        else
          lgsbeschriften = null;

        int spalte = 0;
        boolean einzelschritt = false;
             // Lösung sets spalte to -1; an indexed Lösung with digit n of at least 1 sets spalte
             // to n and allows a '*' for einzelschritt. The '*' labelling is accepted only
             // together with the indexed Lösung.
             if(qo.getIF("Lösung", SyntaxHighlighting.Zusatz))
        {
          spalte = -1;
          if(lgsbeschriften != null)
            throw new TermError();
        }
        else if(qo.getAnfangUnterstrichOderZiffer0IF("Lösung", SyntaxHighlighting.Zusatz))
        {
          if((spalte = qo.getZiffer0F(SyntaxHighlighting.Zusatz)) < 1)
            throw new TermError();
          einzelschritt = qo.get0F("*", SyntaxHighlighting.Zusatz);
        }
        else if(lgsbeschriften != null)
          throw new TermError();

        int spalten = 0, zeilen = 0;
        ArrayList<ArrayList<Ergebnis>> argss = new ArrayList<ArrayList<Ergebnis>>();
        // Any Lösung option makes the system VARIABLE from the start; otherwise it starts at 0 and
        // rises to the highest level of its blocks.
        int konstant = spalte != 0 ? Ergebnis.VARIABLE : 0;
        do {
          Ergebnis arg1 = getTerm();
          if(arg1.typ != Ergebnis.ZAHL)
            throw new TermError();
          konstant = Math.max(konstant, arg1.konstant);

          int s = 0;
          ArrayList<Ergebnis> args = new ArrayList<Ergebnis>();
          args.add(arg1);
          s += arg1.spalten;
          // Blocks in one band are joined with '|' and must share the band's row count; a literal
          // 0 becomes a constant zero column of that height.
          while(qo.get("|", '|'))
          {
            Ergebnis arg;
            if(qo.getF("0", SyntaxHighlighting.Konstante))
            {
              arg = Ergebnis.Zahlen(this, arg1.zeilen, 1);
              arg.konstant = Ergebnis.KONSTANTE;
            }
            else
            {
              arg = getTerm();
              if((arg.typ != Ergebnis.ZAHL)||(arg.zeilen != arg1.zeilen))
                throw new TermError();
              konstant = Math.max(konstant, arg.konstant);
            }
            args.add(arg);
            s += arg.spalten;
          }
          argss.add(args);

               // Each band separated by ';' must give the same column count, and row counts add
               // up: "LGS [1 2] | 3; [4 5] | 6" has two bands of one row and three columns, hence
               // a 2x3 result.
               if(spalten == 0)
            spalten = s;
          else if(spalten != s)
            throw new TermError();
          zeilen += arg1.zeilen;
        } while (qo.get(";"));

        Ergebnis erg = Ergebnis.Zahlen(this, zeilen, spalten);
        erg.konstant = konstant;
        operation(new BerechneLGS(erg, argss, spalte, einzelschritt), erg.konstant);
        erg.lgs = lgs;
        erg.lgsbeschriften = lgsbeschriften;
        qo.resetSkipspaceErlaubt();
        return erg;
      }
      else if(qo.getIF("Kreis", SyntaxHighlighting.Befehl))
      {
        // Kreis takes a 2D point and a second value that must be a column of at most two rows, and
        // yields a 2x2 result marked KREIS.
        qo.setSkipspaceErlaubt(false);
        qo.skipspace(QuelltextUndObjekte.MEHRERELEERZEICHEN|QuelltextUndObjekte.MEHRZEILIG);

        Ergebnis arg1 = getPunkt2D();
        qo.skipspace(QuelltextUndObjekte.MEHRERELEERZEICHEN);
        Ergebnis arg2 = getTerm();
        if((arg2.typ != Ergebnis.ZAHL)||(arg2.spalten != 1)||(arg2.zeilen > 2))
          throw new TermError();

        Ergebnis erg = Ergebnis.Zahlen(this, 2, 2);
        erg.konstant = Math.max(arg1.konstant, arg2.konstant);
        operation(new BerechneKreis(erg, arg1, arg2), erg.konstant);
        erg.objekt = Ergebnis.KREIS;
        qo.resetSkipspaceErlaubt();
        return erg;
      }
      else if(qo.getIF("Bogen", SyntaxHighlighting.Befehl))
      {
        Ergebnis erg = Ergebnis.Zahlen(this, 2, 3);
        // '>' alone gives VORWÄRTS, '<' alone RÜCKWÄRTS, and "><" or "<>" both flags.
        erg.pfeil = (qo.get0F(">", SyntaxHighlighting.Zusatz)) ?
          ((qo.get0F("<", SyntaxHighlighting.Zusatz)) ? Ergebnis.VORWÄRTS|Ergebnis.RÜCKWÄRTS : Ergebnis.VORWÄRTS) :
          ((qo.get0F("<", SyntaxHighlighting.Zusatz)) ?
            ((qo.get0F(">", SyntaxHighlighting.Zusatz)) ? Ergebnis.VORWÄRTS|Ergebnis.RÜCKWÄRTS : Ergebnis.RÜCKWÄRTS) : 0);

        qo.setSkipspaceErlaubt(false);
        qo.skipspace(QuelltextUndObjekte.MEHRERELEERZEICHEN|QuelltextUndObjekte.MEHRZEILIG);

        Ergebnis argAlphaB = getTerm();
        if((argAlphaB.typ != Ergebnis.ZAHL)||(argAlphaB.spalten != 1)||(argAlphaB.zeilen > 2))
          throw new TermError();
        Ergebnis argM;
        // Arguments are told apart by height: a 2-row first argument is argM and argAlphaB is then
        // read last as a point; likewise a 2-row third argument is argA with argR null. So "Bogen
        // s M r A", "Bogen s M A", "Bogen M r A B" and "Bogen M A B" are all accepted.
        if(argAlphaB.zeilen == 2)
        {
          argM = argAlphaB;
          argAlphaB = null;
        }
        else
        {
          qo.skipspace(QuelltextUndObjekte.MEHRERELEERZEICHEN);
          argM = getPunkt2D();
        }

        qo.skipspace(QuelltextUndObjekte.MEHRERELEERZEICHEN);
        Ergebnis argR = getTerm();
        if((argR.typ != Ergebnis.ZAHL)||(argR.spalten != 1)||(argR.zeilen > 2))
          throw new TermError();
        Ergebnis argA;
        if(argR.zeilen == 2)
        {
          argA = argR;
          argR = null;
        }
        else
        {
          qo.skipspace(QuelltextUndObjekte.MEHRERELEERZEICHEN);
          argA = getPunkt2D();
        }

        if(argAlphaB == null)
        {
          qo.skipspace(QuelltextUndObjekte.MEHRERELEERZEICHEN);
          argAlphaB = getPunkt2D();
        }

        // The level is the highest among the arguments given; argR may be null here.
        erg.konstant = Math.max(argAlphaB.konstant, Math.max(argM.konstant, (argR != null) ? Math.max(argA.konstant, argR.konstant) : argA.konstant));
        operation(new BerechneBogen(erg, argAlphaB, argM, argR, argA), erg.konstant);
        erg.objekt = Ergebnis.BOGEN;
        qo.resetSkipspaceErlaubt();
        return erg;
      }

      int typ;
           if(qo.getIF("Gerade", SyntaxHighlighting.Befehl))     typ = Ergebnis.GERADE;
      else if(qo.getIF("Halbgerade", SyntaxHighlighting.Befehl)) typ = Ergebnis.HALBGERADE;
      else if(qo.getIF("Strecke", SyntaxHighlighting.Befehl))    typ = Ergebnis.STRECKE;
      else return null;

      Ergebnis erg = Ergebnis.Zahlen(this, 2, 2);
      // Besides the arrow combinations used for Bogen, a lone '|' sets QUER.
      erg.pfeil = (qo.get0F(">", SyntaxHighlighting.Zusatz)) ?
        ((qo.get0F("<", SyntaxHighlighting.Zusatz)) ? Ergebnis.VORWÄRTS|Ergebnis.RÜCKWÄRTS : Ergebnis.VORWÄRTS) :
        ((qo.get0F("<", SyntaxHighlighting.Zusatz)) ?
          ((qo.get0F(">", SyntaxHighlighting.Zusatz)) ? Ergebnis.VORWÄRTS|Ergebnis.RÜCKWÄRTS : Ergebnis.RÜCKWÄRTS) : ((qo.get0F("|", SyntaxHighlighting.Zusatz)) ? Ergebnis.QUER : 0));

      qo.setSkipspaceErlaubt(false);
      qo.skipspace(QuelltextUndObjekte.MEHRERELEERZEICHEN|QuelltextUndObjekte.MEHRZEILIG);

      Ergebnis arg1, arg2, arg3 = getTerm();
      if((arg3.typ != Ergebnis.ZAHL)||(arg3.spalten != 1)||(arg3.zeilen > 3))
        throw new TermError();
      // An optional leading scalar arg3 precedes two 2D points; without it the first term is
      // already the first point, with 2 or 3 rows, and the second point must match its height.
      if(arg3.zeilen >= 2)
      {
        arg1 = arg3;
        arg3 = null;
      }
      else
      {
        qo.skipspace(QuelltextUndObjekte.MEHRERELEERZEICHEN);
        arg1 = getPunkt2D();
        // The leading scalar's type bits are carried into the result type.
        erg.typ |= arg3.typ;
      }

      qo.skipspace(QuelltextUndObjekte.MEHRERELEERZEICHEN);
      arg2 = (arg1.zeilen == 2) ? getPunkt2D() : getPunkt3D();

      erg.konstant = Math.max(arg1.konstant, (arg3 != null) ? Math.max(arg2.konstant, arg3.konstant) : arg2.konstant);
      // A line through 3D points is not left at KONSTANTE; it is raised to OBJEKT so
      // berechnenObjekte recomputes it.
      if((arg1.zeilen == 3)&&(erg.konstant == Ergebnis.KONSTANTE))
        erg.konstant = Ergebnis.OBJEKT;
      operation(new BerechneGerade(erg, arg1, arg2, arg3), erg.konstant);
      erg.objekt = typ;
      qo.resetSkipspaceErlaubt();
      return erg;
    }
    catch(TermError ex) {
      qo.resetSkipspaceErlaubt();
      qo.syntaxHighlighting(startIdx, qo.getIndex(), 0);
      qo.setIndex(startIdx);
      throw ex;
    }
  }
  /**
   * Reads Drehung and Streckung (a 2-row object, a scalar and a 2D point) and Spiegelung (a 2-row
   * object and a 2D point or an object with a low objekt bit set). The result keeps the object's
   * column count; a type mismatch is thrown without a rewind here.
   */
  private Ergebnis getAtomGeometrischeFunktion()
  {
         if(qo.get0IF("Drehung", SyntaxHighlighting.Befehl))
    {
      qo.setSkipspaceErlaubt(false);
      qo.skipspace(QuelltextUndObjekte.MEHRERELEERZEICHEN|QuelltextUndObjekte.MEHRZEILIG);

      Ergebnis arg1 = getTerm();
      qo.skipspace(QuelltextUndObjekte.MEHRERELEERZEICHEN|QuelltextUndObjekte.MEHRZEILIG);
      Ergebnis arg2 = getTerm();
      qo.skipspace(QuelltextUndObjekte.MEHRERELEERZEICHEN|QuelltextUndObjekte.MEHRZEILIG);
      Ergebnis arg3 = getTerm();
      qo.resetSkipspaceErlaubt();

      if((arg1 == null)||(arg1.typ != Ergebnis.ZAHL)||(arg1.zeilen != 2)||
         (arg2 == null)||(arg2.typ != Ergebnis.ZAHL)||(arg2.zeilen != 1)||(arg2.spalten != 1)||
         (arg3 == null)||(arg3.typ != Ergebnis.ZAHL)||(arg3.zeilen != 2)||(arg3.spalten != 1))
        throw new TermError();

      // The result is 2 x arg1.spalten at the highest level of the three arguments.
      Ergebnis erg = Ergebnis.Zahlen(this, 2, arg1.spalten);
      erg.konstant = Math.max(Math.max(arg1.konstant, arg2.konstant), arg3.konstant);
      operation(new Drehung(erg, arg1, arg2, arg3), erg.konstant);
      return erg;
    }
    else if(qo.get0IF("Spiegelung", SyntaxHighlighting.Befehl))
    {
      qo.setSkipspaceErlaubt(false);
      qo.skipspace(QuelltextUndObjekte.MEHRERELEERZEICHEN|QuelltextUndObjekte.MEHRZEILIG);

      Ergebnis arg1 = getTerm();
      qo.skipspace(QuelltextUndObjekte.MEHRERELEERZEICHEN|QuelltextUndObjekte.MEHRZEILIG);
      Ergebnis arg2 = getTerm();
      qo.resetSkipspaceErlaubt();

      // arg2 may be wider than one column only if its objekt has one of the low three bits set,
      // the same test getAtomSchnittpunkt uses to choose the GHS operators.
      if((arg1 == null)||(arg1.typ != Ergebnis.ZAHL)||(arg1.zeilen != 2)||
         (arg2 == null)||(arg2.typ != Ergebnis.ZAHL)||(arg2.zeilen != 2)||((arg2.spalten != 1)&&((arg2.objekt&7)==0)))
        throw new TermError();

      Ergebnis erg = Ergebnis.Zahlen(this, 2, arg1.spalten);
      erg.konstant = Math.max(arg1.konstant, arg2.konstant);
      operation(new Spiegelung(erg, arg1, arg2), erg.konstant);
      return erg;
    }
    else if(qo.get0IF("Streckung", SyntaxHighlighting.Befehl))
    {
      qo.setSkipspaceErlaubt(false);
      qo.skipspace(QuelltextUndObjekte.MEHRERELEERZEICHEN|QuelltextUndObjekte.MEHRZEILIG);

      Ergebnis arg1 = getTerm();
      qo.skipspace(QuelltextUndObjekte.MEHRERELEERZEICHEN|QuelltextUndObjekte.MEHRZEILIG);
      Ergebnis arg2 = getTerm();
      qo.skipspace(QuelltextUndObjekte.MEHRERELEERZEICHEN|QuelltextUndObjekte.MEHRZEILIG);
      Ergebnis arg3 = getTerm();
      qo.resetSkipspaceErlaubt();

      if((arg1 == null)||(arg1.typ != Ergebnis.ZAHL)||(arg1.zeilen != 2)||
         (arg2 == null)||(arg2.typ != Ergebnis.ZAHL)||(arg2.zeilen != 1)||(arg2.spalten != 1)||
         (arg3 == null)||(arg3.typ != Ergebnis.ZAHL)||(arg3.zeilen != 2)||(arg3.spalten != 1))
        throw new TermError();

      Ergebnis erg = Ergebnis.Zahlen(this, 2, arg1.spalten);
      erg.konstant = Math.max(Math.max(arg1.konstant, arg2.konstant), arg3.konstant);
      operation(new Streckung(erg, arg1, arg2, arg3), erg.konstant);
      return erg;
    }
    else
      return null;
  }
  /**
   * Reads Schnittpunkt, zweiterSchnittpunkt or "zweiter Schnittpunkt" followed by two objects; sp2
   * records the zweiter form. Both must be numeric with a nonzero objekt field, and the result is
   * 2x1.
   */
  private Ergebnis getAtomSchnittpunkt()
  {
    int startIdx = qo.getIndex();
    try {
      boolean sp2;
           if(qo.getIF("zweiter", SyntaxHighlighting.Befehl))
      {
        if(qo.getIF("Schnittpunkt", SyntaxHighlighting.Befehl))
          sp2 = true;
        else
        {
          qo.setSkipspaceErlaubt(false);    // das catch unten setzt zurück
          throw new TermError();
        }
      }
      else if(qo.getIF("zweiterSchnittpunkt", SyntaxHighlighting.Befehl))
        sp2 = true;
      else if(qo.getIF("Schnittpunkt", SyntaxHighlighting.Befehl))
        sp2 = false;
      else
        return null;

      qo.setSkipspaceErlaubt(false);
      qo.skipspace(QuelltextUndObjekte.MEHRERELEERZEICHEN|QuelltextUndObjekte.MEHRZEILIG);

      Ergebnis arg1 = getTerm();
      qo.skipspace(QuelltextUndObjekte.MEHRERELEERZEICHEN|QuelltextUndObjekte.MEHRZEILIG);
      Ergebnis arg2 = getTerm();
      if((arg2.typ != Ergebnis.ZAHL)||(arg2.objekt == 0)||(arg1.typ != Ergebnis.ZAHL)||(arg1.objekt == 0))
        throw new TermError();

      Ergebnis erg = Ergebnis.Zahlen(this, 2, 1);
      erg.konstant = Math.max(arg1.konstant, arg2.konstant);
           // The operator is chosen by which arguments have a low objekt bit set; in the mixed
           // case the one that has it is passed first, so Schnittpunkt_GHS_KB gets the arguments
           // swapped when only arg2 qualifies.
           if((arg1.objekt&7)!=0)
      {
             if((arg2.objekt&7)!=0)
          operation(new Schnittpunkt_GHS_GHS(erg, arg1, arg2, sp2), erg.konstant);
        else
          operation(new Schnittpunkt_GHS_KB(erg, arg1, arg2, sp2), erg.konstant);
      }
      else if((arg2.objekt&7)!=0)
        operation(new Schnittpunkt_GHS_KB(erg, arg2, arg1, sp2), erg.konstant);
      else
        operation(new Schnittpunkt_KB_KB(erg, arg1, arg2, sp2), erg.konstant);
      qo.resetSkipspaceErlaubt();
      return erg;
    }
    catch(TermError ex) {
      qo.resetSkipspaceErlaubt();
      qo.syntaxHighlighting(startIdx, qo.getIndex(), 0);
      qo.setIndex(startIdx);
      throw ex;
    }
  }
  /**
   * Winkel takes three 2D points, any of which may be dataset values, and leaves the result to
   * Ergebnis.winkel on the first.
   */
  private Ergebnis getAtomWinkel()
  {
    int startIdx = qo.getIndex();
    if(qo.getIF("Winkel", SyntaxHighlighting.Befehl))
    {
      try {
        qo.setSkipspaceErlaubt(false);
        qo.skipspace(QuelltextUndObjekte.MEHRERELEERZEICHEN|QuelltextUndObjekte.MEHRZEILIG);
        Ergebnis arg1 = getPunkt2DauchDatensatz();
        qo.skipspace(QuelltextUndObjekte.MEHRERELEERZEICHEN);
        Ergebnis arg2 = getPunkt2DauchDatensatz();
        qo.skipspace(QuelltextUndObjekte.MEHRERELEERZEICHEN);
        Ergebnis arg3 = getPunkt2DauchDatensatz();

        Ergebnis erg = arg1.winkel(arg2, arg3, this);
        qo.resetSkipspaceErlaubt();
        return erg;
      }
      catch(TermError ex) {
        qo.resetSkipspaceErlaubt();
        qo.syntaxHighlighting(startIdx, qo.getIndex(), 0);
        qo.setIndex(startIdx);
        throw ex;
      }
    }
    else
      return null;
  }

  /**
   * Tries the atom kinds in a fixed order and returns the first that succeeds. Declared variables
   * win over object names, getAtomZahl is skipped when either quoteless-string bit is set, and
   * getAtomUnbekannteVariable comes last because it takes any remaining name. A reader that throws
   * instead of returning null ends the search.
   */
  private Ergebnis getAtom()
  {
    Ergebnis erg;
         if((erg = getAtomVariable()) != null)                              {}
    else if((erg = getAtomZefuKonstanten()) != null)                        {}
    else if((erg = getAtomObjekt()) != null)                                {}
    else if(((flags&STRINGOHNEANFÜHRUNGSZEICHEN)!=0) || ((erg = getAtomZahl()) == null))
    {
           if((erg = getAtomString()) != null)                              {}
      else if((erg = getAtomGeometrischesObjekt()) != null)                 {}
      else if((erg = getAtomGeometrischeFunktion()) != null)                {}
      else if((erg = getAtomKlammer()) != null)                             {}
      else if((erg = getAtomMatrix()) != null)                              {}
      else if((erg = getAtomMathematischeFunktion()) != null)               {}
      else if((erg = getAtomNumerischeFunktion()) != null)                  {}
      else if((erg = getAtomDatensatzFunktion()) != null)                   {}
      else if((erg = getAtomSchnittpunkt()) != null)                        {}
      else if((erg = getAtomWinkel()) != null)                              {}
      else if((erg = getAtomUnbekannteVariable()) != null)                  {}
      else throw new TermError();
    } else {}
    return erg;
  }

  private Ergebnis getElementMitPlusPlus()
  {
    int startIdx = qo.getIndex();
    boolean plus;
    // Prefix ++ or -- applies only to a numeric dataset and may repeat, as in "++++X", each one
    // wrapping the inner result; on failure the reader returns to before the operator.
    if((plus = qo.get("++"))||qo.get0("--"))
    {
      Ergebnis erg;
      try {
        erg = getElementMitPlusPlus();
        if((erg == null)||(erg.typ != Ergebnis.DATENSATZZAHL))
          throw new TermError();
      }
      catch(TermError ex) {
        qo.setIndex(startIdx);
        throw ex;
      }
      Argument wad = (plus) ? new PlusPlus(this, erg) : new MinusMinus(this, erg);
      // Inserted at the front of the current list so it runs before the operators already queued
      // there; erg.argumente is replaced by this operator alone, so a following [index] binds its
      // slot to this operator.
      operation0(wad, erg.konstant);
      erg.argumente = new ArrayList<Argument>();
      erg.argumente.add(wad);
      return erg;
    }
    else
      return getAtom();
  }
  /**
   * Optional '+' or '-' before one element; '-' is applied through nullMinus after the element is
   * read, so "-a[2]" negates the indexed value.
   */
  private Ergebnis getElementMitMinus()
  {
    int startIdx = qo.getIndex();
    boolean minus = qo.get("-", '-');
    if(!minus)
      qo.get("+", '+');
    try {
      Ergebnis erg = getElement();
      if(!minus)
        return erg;
      return erg.nullMinus(this);
    }
    catch(TermError ex) {
      qo.setIndex(startIdx);
      throw ex;
    }
  }
  /**
   * Reads an element and then its postfix parts in a loop: '°', a bracketed index and, for a
   * function value, an argument written after it. The loop ends at the first text that fits none
   * of these.
   */
  private Ergebnis getElement()
  {
    Ergebnis erg = getElementMitPlusPlus();

    element:
    while(true)
    {
      // Degrees to radians: "90°" multiplies 90 by π/180, giving about 1.5708.
      if(qo.get0("°"))
        erg = erg.mal(Math.PI/180.0, this);
      else if(qo.get0("["))
      {
        switch(erg.typ)
        {
          case Ergebnis.ZAHL:
          {
            qo.setSkipspaceErlaubt(true);

            // For numbers, "[z; s]" picks one entry, "[z;]" a row and "[; s]" a column, while
            // "[z]" alone fails; a leading '*' requests a projection and needs a 3-row value.
            boolean fehler, projektion = qo.getF("*", SyntaxHighlighting.Zusatz);
            Ergebnis zeile = null;
            Ergebnis spalte = null;
            int konstant = erg.konstant;
            try {
              if(qo.get(";"))
                fehler = false;
              else
              {
                zeile = getSkalar();
                konstant = Math.max(konstant, zeile.konstant);
                fehler = !qo.get(";");
              }
              // The column is read unless a row was given and ']' follows directly.
              if((zeile == null)||(!qo.get("]")))
              {
                spalte = getSkalar();
                konstant = Math.max(konstant, spalte.konstant);
                fehler |= !qo.get("]");
              }
              if(projektion&&(erg.zeilen != 3))
                fehler = true;
            }
            catch(TermError ex) {
              fehler = true;
            }
            qo.resetSkipspaceErlaubt();
            if(fehler)
              throw new TermError();

            Ergebnis alt = erg;
            if(projektion)
            {
              // A projection result has 1 row when a row was chosen and 2 otherwise, and is at
              // least OBJEKT.
              erg = Ergebnis.Zahlen(this, (zeile!=null)?1:2, (spalte!=null)?1:alt.spalten);
              erg.konstant = Math.max(Ergebnis.OBJEKT, konstant);
              operation(new MatrixElementProjektion(erg, alt, zeile, spalte), erg.konstant);
            }
            else
            {
              // Plain access keeps the unchosen dimensions: for a 3x4 matrix "[; 2]" gives 3x1 and
              // "[1;]" gives 1x4.
              erg = Ergebnis.Zahlen(this, (zeile!=null)?1:alt.zeilen, (spalte!=null)?1:alt.spalten);
              erg.konstant = konstant;
              operation(new MatrixElement(erg, alt, zeile, spalte), erg.konstant);
            }
            break;
          }
          case Ergebnis.DATENSATZZAHL:
          case Ergebnis.DATENSATZSTRING:
          case Ergebnis.DATENSATZBIGINTEGER:
          {
            boolean fehler;

            qo.setSkipspaceErlaubt(true);
            {
              // Dataset index: a fresh inner list is inserted at operatorenIdx for the index's
              // operators, so the index is computed before the dataset read queued in the now
              // following list.
              operatoren.add(operatorenIdx, new ArrayList<Operator>());
              operatorenObjekte.add(operatorenIdx, new ArrayList<Operator>());
            }
            Ergebnis argument = null;
            {
              try {
                argument = getTerm();
                fehler = (argument.typ&Ergebnis.ZAHL)==0;
                fehler |= argument.zeilen != 1;
                fehler |= argument.spalten != 1;
                fehler |= !qo.get("]");
              }
              catch(TermError ex) {
                fehler = true;
              }
            }
            qo.resetSkipspaceErlaubt();
            // A failed index removes the inserted lists together with the operators parsed into
            // them.
            if(fehler)
            {
              operatoren.remove(operatorenIdx);
              operatorenObjekte.remove(operatorenIdx);
              throw new TermError();
            }
            // Later operators go back to the original list, now one position further.
            operatorenIdx++;

            // Each pending dataset reader now takes its argument from the index's slot; the
            // DATENSATZ bit is cleared because one value is selected, and the index's argument
            // list takes the place of the old one.
            for(Argument wad : erg.argumente)
              wad.setArgumentIdx(argument.idx);
            erg.typ &= ~Ergebnis.DATENSATZ;
            erg.argumente = argument.argumente;
            break;
          }
          default:
            throw new TermError();
        }
      }
      else if(erg.typ == Ergebnis.FUNKTIONZAHL)
      {
        // A function value followed by an element is applied to it; the argument must be a numeric
        // column with one row per function variable.
        int startIdx = qo.getIndex();
        {
          qo.skipspace(QuelltextUndObjekte.NUR1LEERZEICHEN);
          operatoren.add(operatorenIdx, new ArrayList<Operator>());
          operatorenObjekte.add(operatorenIdx, new ArrayList<Operator>());
        }
        Ergebnis argument = null;
        boolean fehler;
        {
          try {
            argument = getElement();
            fehler = ((argument.typ&Ergebnis.ZAHL)==0)||(argument.zeilen != erg.anzahlVariablen)||(argument.spalten != 1);
          }
          catch(TermError ex) {
            fehler = true;
          }
        }
        // If the argument does not fit, the inserted lists are removed, the reader rewinds and the
        // function stays unapplied for the constructor to handle.
        if(fehler)
        {
          operatoren.remove(operatorenIdx);
          operatorenObjekte.remove(operatorenIdx);
          qo.syntaxHighlighting(startIdx, qo.getIndex(), 0);
          qo.setIndex(startIdx);
          break element;
        }
        
        // Each pending operator reads the argument's slot and is queued into the new list after
        // the argument's own operators, at a level raised to the argument's.
        for(Argument wad : erg.argumente)
        {
          wad.setArgumentIdx(argument.idx);
    
          erg.konstant = Math.max(erg.konstant, argument.konstant);
          operation(wad, erg.konstant);
        }
        operatorenIdx++;
    
        // The result takes the argument's type and argument list, so a function applied to a
        // dataset value yields a dataset value.
        erg.typ = argument.typ;
        erg.argumente = argument.argumente;
      }
      else
        break element;
    }

    return erg;
  }

  /**
   * Reads an element with postfix '!', "^T", '^' and superscript powers, applied left to right,
   * then applies a prefix '!' through nicht, so "!a^2" is nicht(a^2).
   */
  private Ergebnis getFaktor()
  {
    int startIdx = qo.getIndex();
    boolean nicht = qo.get("!", '=');
    try {

      Ergebnis erg = getElement();

      int savedIdx = qo.getIndex();
      while(true)
      {
        // Postfix '!' calls fakultät on the value so far.
        if(qo.get0("!", '='))
          erg = erg.fakultät(this);
        else if(qo.get("^"))
        {
          try {
            if(qo.get0F("T", SyntaxHighlighting.Zusatz))
              erg = erg.transponiert(this);
            else
            {
              // The exponent is read by getFaktorMitMinus, which allows a sign and its own '^', so
              // powers group to the right: "2^3^2" is 2^9 = 512 and "2^-2^2" is 2^(-4) = 0.0625.
              Ergebnis arg2 = getFaktorMitMinus();
              erg = erg.hoch(arg2, this);
            }
          }
          catch(TermError ex) {
            // A bad exponent leaves the '^' unread and ends the loop with the value so far instead
            // of failing the factor.
            qo.syntaxHighlighting(savedIdx, qo.getIndex(), 0);
            qo.setIndex(savedIdx);
            break;
          }
        }
        else
        {
          double x;
          // getZahlHochgestellt0 yields NaN when no superscript number follows, which ends the
          // loop.
          if(!Double.isNaN(x = qo.getZahlHochgestellt0()))
            erg = erg.hoch(x, this);
          else
            break;
        }
        savedIdx = qo.getIndex();
      }

      if(nicht)
        erg = erg.nicht(this);

      return erg;
      
    }
    catch(TermError ex) {
      qo.syntaxHighlighting(startIdx, qo.getIndex(), 0);
      qo.setIndex(startIdx);
      throw ex;
    }
  }

  /**
   * Factor used as an exponent: optional sign and prefix '!', then the same postfix loop; nicht
   * and then the sign are applied when the loop ends, so the sign covers the whole power. Errors
   * after '^' are not caught here.
   */
  private Ergebnis getFaktorMitMinus()
  {
    int startIdx = qo.getIndex();
    boolean minus = qo.get("-", '-');
    if(!minus)
      qo.get("+", '+');
    boolean nicht = qo.get("!", '=');

    try {

      Ergebnis erg = getElement();

      while(true)
      {
        if(qo.get0("!", '='))
          erg = erg.fakultät(this);
        else
        {
          double x;
          if(!Double.isNaN(x = qo.getZahlHochgestellt0()))
            erg = erg.hoch(x, this);
          else if(qo.get("^"))
          {
                 if(qo.get0F("T", SyntaxHighlighting.Zusatz))
              erg = erg.transponiert(this);
            else
            {
              Ergebnis arg2 = getFaktorMitMinus();
              erg = erg.hoch(arg2, this);
            }
          }
          else
          {
            if(nicht)
              erg = erg.nicht(this);
            if(minus)
              erg = erg.nullMinus(this);

            return erg;
          }
        }
      }
      
    }
    catch(TermError ex) {
      qo.syntaxHighlighting(startIdx, qo.getIndex(), 0);
      qo.setIndex(startIdx);
      throw ex;
    }
  }
  
  /**
   * Reads factors joined by juxtaposition, '*', '/' or '%', left to right. Juxtaposition is tried
   * first, so "2x" multiplies 2 by x; only when no factor follows directly are the explicit
   * operators checked. A failed right operand rewinds to before it and ends the product.
   */
  private Ergebnis getProdukt()
  {
    Ergebnis arg1 = getFaktor();

    while(true)
    {
      int savedIdx = qo.getIndex();
      try {
        arg1 = arg1.mal(getFaktor(), this);
      }
      catch(TermError ex) {
        qo.syntaxHighlighting(savedIdx, qo.getIndex(), 0);
        qo.setIndex(savedIdx);
        try {
               if(qo.get("*"))
          {
            qo.skipspace(QuelltextUndObjekte.MEHRZEILIG);
            arg1 = arg1.mal(getFaktor(), this);
          }
          else if(qo.get("/"))
          {
            qo.skipspace(QuelltextUndObjekte.MEHRZEILIG);
            arg1 = arg1.durch(getFaktor(), this);
          }
          else if(qo.get("%"))
          {
            qo.skipspace(QuelltextUndObjekte.MEHRZEILIG);
            arg1 = arg1.modulo(getFaktor(), this);
          }
          else
            break;
        }
        catch(TermError ex2) {
          qo.syntaxHighlighting(savedIdx, qo.getIndex(), 0);
          qo.setIndex(savedIdx);
          break;
        }
      }
    }
    return arg1;
  }

  /**
   * Reads products joined by '.', '+' or '-' with equal precedence, left to right; '.' is handed
   * to punkt. A leading sign covers only the first product: "-2*3+4" is (-(2*3))+4 = -2.
   */
  private Ergebnis getSumme()
  {
    boolean minus = qo.get("-", '-');
    if(!minus)
      qo.get("+", '+');

    Ergebnis arg = getProdukt();
    if(minus)
      arg = arg.nullMinus(this);

    while(true)
    {
      int savedIdx = qo.getIndex();
      try {
             // A failed right operand rewinds to before its operator and ends the sum with the
             // value so far.
             if(qo.get(".", '.'))
        {
          qo.skipspace(QuelltextUndObjekte.MEHRZEILIG);
          arg = arg.punkt(getProdukt(), this);
        }
        else if(qo.get("+", '+'))
        {
          qo.skipspace(QuelltextUndObjekte.MEHRZEILIG);
          arg = arg.plus(getProdukt(), this);
        }
        else if(qo.get("-", '-'))
        {
          qo.skipspace(QuelltextUndObjekte.MEHRZEILIG);
          arg = arg.minus(getProdukt(), this);
        }
        else
          break;
      }
      catch(TermError ex) {
        qo.syntaxHighlighting(savedIdx, qo.getIndex(), 0);
        qo.setIndex(savedIdx);
        break;
      }
    }
    return arg;
  }

  /**
   * Allows at most one über or aus after a sum, with a sum on its right; if that right side fails,
   * the reader returns to just after the left sum and the left value is returned.
   */
  private Ergebnis getBinomialKoeffizient()
  {
    Ergebnis arg = getSumme();

    int savedIdx = qo.getIndex();

    try {

      qo.skipspace(QuelltextUndObjekte.NUR1LEERZEICHEN);
           if(qo.getF("über", SyntaxHighlighting.Befehl)) {
             qo.skipspace(QuelltextUndObjekte.NUR1LEERZEICHEN);
             qo.skipspace(QuelltextUndObjekte.MEHRZEILIG);
             arg = arg.über(getSumme(), this);
      }
      else if(qo.getF("aus" , SyntaxHighlighting.Befehl)) {
        qo.skipspace(QuelltextUndObjekte.NUR1LEERZEICHEN);
        qo.skipspace(QuelltextUndObjekte.MEHRZEILIG);
        arg = arg.aus(getSumme(), this);
      }
      else qo.setIndex(savedIdx);

      return arg;
    }
    catch(TermError ex) {
      qo.syntaxHighlighting(savedIdx, qo.getIndex(), 0);
      qo.setIndex(savedIdx);
      return arg;
    }
  }

  /**
   * Reads comparisons left to right, so "a < b < c" compares the result of a < b with c.
   * Two-character operators are tested before '>' and '<' so "<=" is not split, and a single '='
   * counts only with EINZELGLEICH.
   */
  private Ergebnis getVergleich()
  {
    Ergebnis arg1 = getBinomialKoeffizient();

    while(true)
    {
      int startIdx = qo.getIndex();
      try {
             if(qo.get("<="))
          arg1 = arg1.kleinerGleich(getBinomialKoeffizient(), this);
        else if(qo.get(">="))
          arg1 = arg1.größerGleich(getBinomialKoeffizient(), this);
        else if(qo.get("!="))
          arg1 = arg1.unGleich(getBinomialKoeffizient(), this);
        else if(qo.get("=="))
          arg1 = arg1.gleich(getBinomialKoeffizient(), this);
        else if(qo.get(">"))
          arg1 = arg1.größer(getBinomialKoeffizient(), this);
        else if(qo.get("<"))
          arg1 = arg1.kleiner(getBinomialKoeffizient(), this);
        else if(((flags&EINZELGLEICH)!=0)&&qo.get("="))
          arg1 = arg1.gleich(getBinomialKoeffizient(), this);
        else
        {
          // The word operators beginntmit and endetmit may follow after a space.
          qo.skipspace(QuelltextUndObjekte.NUR1LEERZEICHEN);
               if(qo.getF("beginntmit", SyntaxHighlighting.Befehl)) {
            qo.skipspace(QuelltextUndObjekte.NUR1LEERZEICHEN);
            arg1 = arg1.beginntmit(getBinomialKoeffizient(), this);
          }
          else if(qo.getF("endetmit"  , SyntaxHighlighting.Befehl)) {
            qo.skipspace(QuelltextUndObjekte.NUR1LEERZEICHEN);
            arg1 = arg1.endetmit(getBinomialKoeffizient(), this);
          }
          else
          {
            // No comparison follows: the index is restored to undo the space skipped above.
            qo.setIndex(startIdx);
            break;
          }
        }
      }
      catch(TermError ex) {
        qo.syntaxHighlighting(startIdx, qo.getIndex(), 0);
        qo.setIndex(startIdx);
        break;
      }
    }
    return arg1;
  }

  /**
   * Reads '&&' chains; getOder builds on it, so '&&' binds tighter than '||'. A failing right
   * operand propagates its TermError, as nothing is caught here.
   */
  private Ergebnis getUnd()
  {
    Ergebnis arg1 = getVergleich();
    while(qo.get("&&"))
    {
      Ergebnis arg2 = getVergleich();
      arg1 = arg1.und(arg2, this);
    }
    return arg1;
  }

  private Ergebnis getOder()
  {
    Ergebnis arg1 = getUnd();
    while(qo.get("||"))
    {
      Ergebnis arg2 = getUnd();
      arg1 = arg1.oder(arg2, this);
    }
    return arg1;
  }

  /**
   * Reads "c ? a : b"; both branches are full conditions, so nested choices group to the right,
   * and a missing ':' is an error.
   */
  private Ergebnis getBedingung()
  {
    Ergebnis arg1 = getOder(), arg2;

    if(qo.get("?"))
    {
      arg2 = getBedingung();
      if(!qo.get(":"))
        throw new TermError();
      Ergebnis arg3 = getBedingung();

      arg1 = arg1.bedingung(arg2, arg3, this);
    }

    return arg1;
  }
  /**
   * For a term with exactly one variable, reads a piecewise form "von a bis b: expr", repeated for
   * each further piece; ".." in place of a bound leaves it open as null. Each piece is combined
   * with the earlier ones by vonbis. Other terms go straight to getBedingung.
   */
  private Ergebnis getVonBis()
  {
    if((vars.size()==1)&&(qo.getF("von", SyntaxHighlighting.Befehl)))
    {
      Ergebnis erg = null, von, bis, arg;

      int endIdx;
      boolean nochEine;
      do {

        if(qo.get(".."))
          von = null;
        else
          von = getBinomialKoeffizient();
        if(!qo.getF("bis", SyntaxHighlighting.Befehl))
          throw new TermError();
        if(qo.get(".."))
          bis = null;
        else
          bis = getBinomialKoeffizient();
        if(!qo.get(":"))
          throw new TermError();

        arg = getBedingung();

        // erg starts as null and carries the combination of all pieces read so far.
        erg = arg.vonbis(erg, von, bis, this);
        endIdx = qo.getIndex();
        qo.skipspace(QuelltextUndObjekte.MEHRZEILIG);
        nochEine = qo.getF("von", SyntaxHighlighting.Befehl);
      } while (nochEine);
      // The look-ahead for another von may skip line breaks; when none follows, the reader returns
      // to the end of the last piece.
      qo.setIndex(endIdx);

      return erg;
    }
    else
      return getBedingung();
  }

  /**
   * Entry rule for nested terms; the lowest precedence level is the piecewise form.
   */
  private Ergebnis getTerm()
  {
    return getVonBis();
  }

  /**
   * Writes entry n of the result directly, without running any operator.
   */
  public void setWert(int n, double x)
  {
    zahlen[erg.idx+n] = x;
  }

  /**
   * Runs the OBJEKT operators with the given graphics data, filling the slots that depend on it.
   */
  public void berechnenObjekte(GrafikDaten gD)
  {
    for(ArrayList<Operator> vop : operatorenObjekte)
      for(Operator op : vop)
        op.ausführen(this, gD);
  }

  /**
   * Runs the variable operators and returns the result's string slot; the OBJEKT operators are not
   * run here.
   */
  public String berechnenVariablenString(GrafikDaten gD)
  {
    for(ArrayList<Operator> vop : operatoren)
      for(Operator op : vop)
        op.ausführen(this, gD);
    return strings[erg.idx];
  }
  public String berechnenVariablenString(GrafikDaten gD, double x)
  {
    // A single variable is passed in slot 0.
    zahlen[0] = x;
    for(ArrayList<Operator> vop : operatoren)
      for(Operator op : vop)
        op.ausführen(this, gD);
    return strings[erg.idx];
  }
  /**
   * Variable n is passed in slot n; xs must hold at least vars.size() values.
   */
  public String berechnenVariablenString(GrafikDaten gD, ArrayList<Double> xs)
  {
    for(int n = 0; n < vars.size(); n++)
      zahlen[n] = xs.get(n);
    for(ArrayList<Operator> vop : operatoren)
      for(Operator op : vop)
        op.ausführen(this, gD);
    return strings[erg.idx];
  }
  @Override
  public String berechnenAllesString(GrafikDaten gD)
  {
    // Runs the OBJEKT list before the variable list.
    berechnenObjekte(gD);
    return berechnenVariablenString(gD);
  }
  public String berechnenAllesString(GrafikDaten gD, double x)
  {
    berechnenObjekte(gD);
    return berechnenVariablenString(gD, x);
  }

  /**
   * Reads the current string result without computing anything.
   */
  public String wertString()
  {
    return strings[erg.idx];
  }

  public double berechnenVariablenNaNErlaubt(GrafikDaten gD)
  {
    // stetig starts true and stays true only if each operator returns true; a NaN result is
    // returned as it is.
    stetig = true;
    for(ArrayList<Operator> vop : operatoren)
      for(Operator op : vop)
        stetig &= op.ausführen(this, gD);
    return zahlen[erg.idx];
  }
  /**
   * Like the NaN-tolerant version but throws NaN when the first entry of the result is NaN.
   */
  public double berechnenVariablen(GrafikDaten gD)
  {
    double x = berechnenVariablenNaNErlaubt(gD);
    if(Double.isNaN(x))
      throw new NaN();
    return x;
  }
  /**
   * Rounds with Zahlen.runden and throws NaN for a negative result.
   */
  public int berechnenVariablenUInt(GrafikDaten gD)
  {
    int i = Zahlen.runden(berechnenVariablenNaNErlaubt(gD));
    if(i < 0)
      throw new NaN();
    return i;
  }

  /**
   * Passes x in slot 0 and returns entry n of the result, e.g. n = 1 gives the second entry of a
   * 2x1 result.
   */
  public double berechnenVariablenNaNErlaubt(GrafikDaten gD, double x, int n)
  {
    stetig = true;
    zahlen[0] = x;
    for(ArrayList<Operator> vop : operatoren)
      for(Operator op : vop)
        stetig &= op.ausführen(this, gD);
    return zahlen[erg.idx+n];
  }
  public double berechnenVariablenNaNErlaubt(GrafikDaten gD, double[] x)
  {
    stetig = true;
    // One value per variable is written to slots anzahlVariablen-1 down to 0; x must be at least
    // that long.
    for(int n = erg.anzahlVariablen-1; n >= 0; n--)
      zahlen[n] = x[n];
    for(ArrayList<Operator> vop : operatoren)
      for(Operator op : vop)
        stetig &= op.ausführen(this, gD);
    return zahlen[erg.idx];
  }
  public double berechnenVariablenNaNErlaubt(GrafikDaten gD, double x)
  {
    return berechnenVariablenNaNErlaubt(gD, x, 0);
  }

  @Override
  public double berechnenAllesNaNErlaubt(GrafikDaten gD)
  {
    berechnenObjekte(gD);
    return berechnenVariablenNaNErlaubt(gD);
  }
  public double berechnenAlles(GrafikDaten gD)
  {
    berechnenObjekte(gD);
    return berechnenVariablen(gD);
  }
  public int berechnenAllesUInt(GrafikDaten gD)
  {
    berechnenObjekte(gD);
    return berechnenVariablenUInt(gD);
  }
  public double berechnenAllesNaNErlaubt(GrafikDaten gD, double x, int n)
  {
    berechnenObjekte(gD);
    return berechnenVariablenNaNErlaubt(gD, x, n);
  }
  public double berechnenAllesNaNErlaubt(GrafikDaten gD, double x)
  {
    berechnenObjekte(gD);
    return berechnenVariablenNaNErlaubt(gD, x, 0);
  }

  /**
   * Current first or n-th entry of the result, throwing NaN for a NaN entry; no operator is run.
   */
  public double  wert() { double x = zahlen[erg.idx];   if(Double.isNaN(x)) throw new NaN(); else return x; }
  public double wert(int n) { double x = zahlen[erg.idx+n]; if(Double.isNaN(x)) throw new NaN(); else return x; }

  /**
   * The same reads without the NaN check.
   */
  public double wertNaNErlaubt()  { return zahlen[erg.idx];   }
  public double wertNaNErlaubt(int n) { return zahlen[erg.idx+n]; }
  /**
   * Rounds the current first entry and throws NaN if the rounded value is negative.
   */
  public int wertUInt()
  {
    int i = Zahlen.runden(zahlen[erg.idx]);
    if(i < 0)
      throw new NaN();
    return i;
  }

  /**
   * True if any of the zeilen*spalten entries is NaN or infinite.
   */
  public boolean isNaN()
  {
    for(int n = erg.zeilen*erg.spalten - 1; n >= 0; n--)
      if((Double.isNaN(zahlen[erg.idx+n]))||(Double.isInfinite(zahlen[erg.idx+n])))
        return true;
    return false;
  }

  /**
   * Largest length reported by the result's pending argument operators, or 0 when there are none.
   */
  public int datensatzlänge()
  {
    int länge = 0;
    if(erg.argumente != null)
    for(Argument wad : erg.argumente)
      länge = Math.max(länge, wad.länge(this));
    return länge;
  }

  // ======================================================================

  public Term(int zeilen)
  {
    // Empty function template: no variables, base level OBJEKT, neueZahlen called with zeilen and
    // a ZAHL Funktion result of that size; with qo null it parses nothing.
    vars = new ArrayList<Integer>();
    konstante = Ergebnis.OBJEKT;

    neueZahlen(zeilen);

    flags = 0;
    operatoren = new ArrayList<ArrayList<Operator>>();
    operatoren.add(new ArrayList<Operator>());
    operatorenObjekte = new ArrayList<ArrayList<Operator>>();
    operatorenObjekte.add(new ArrayList<Operator>());

    erg = Ergebnis.Funktion(this, zeilen);
    erg.typ = Ergebnis.ZAHL;

    einheit = 0;
    qo = null;
  }
  public Term(int zeilen, int spalten, double[] zahlen, int objekt)
  {
    // Wraps an existing array as a constant matrix: the array itself is stored, not copied, zIdx
    // is set to its length, the result starts at index 0 and one string slot is created.
    this.zahlen = zahlen;
    zIdx = zahlen.length;
    konstante = Ergebnis.KONSTANTE;

    strings = new String[1];
    sIdx = 0;

    vars = new ArrayList<Integer>();
    flags = 0;
    operatoren = new ArrayList<ArrayList<Operator>>();
    operatoren.add(new ArrayList<Operator>());
    operatorenObjekte = new ArrayList<ArrayList<Operator>>();
    operatorenObjekte.add(new ArrayList<Operator>());

    erg = new Ergebnis(Ergebnis.ZAHL);
    erg.zeilen = zeilen;
    erg.spalten = spalten;
    erg.objekt = objekt;
    erg.lgs = 0;
    erg.pfeil = 0;
    erg.idx = 0;

    einheit = 0;
    qo = null;
  }

  public Term(String[] strings)
  {
    // Constant string term: the given array itself is stored, entry 0 is the result, and zahlen
    // gets one slot.
    zahlen = new double[1];
    zIdx = 0;
    konstante = Ergebnis.KONSTANTE;

    this.strings = strings;
    sIdx = strings.length;

    vars = new ArrayList<Integer>();
    flags = 0;
    operatoren = new ArrayList<ArrayList<Operator>>();
    operatoren.add(new ArrayList<Operator>());
    operatorenObjekte = new ArrayList<ArrayList<Operator>>();
    operatorenObjekte.add(new ArrayList<Operator>());

    erg = new Ergebnis(Ergebnis.STRING);
    erg.zeilen = 1;
    erg.spalten = 1;
    erg.objekt = 0;
    erg.lgs = 0;
    erg.pfeil = 0;
    erg.idx = 0;

    einheit = 0;
    qo = null;
  }

  public Term(Term alt, int zeile, int spalte, double wert)
  {
    // Copies alt's current values into a new array of the same shape, replacing entry (zeile,
    // spalte); values are read with alt.wert, which throws NaN for a NaN entry.
    konstante = alt.konstante;
    zahlen = new double[alt.erg.zeilen*alt.erg.spalten];
    zIdx = zahlen.length;

    strings = new String[1];
    sIdx = 0;

    vars = new ArrayList<Integer>();
    flags = 0;
    operatoren = new ArrayList<ArrayList<Operator>>();
    operatoren.add(new ArrayList<Operator>());
    operatorenObjekte = new ArrayList<ArrayList<Operator>>();
    operatorenObjekte.add(new ArrayList<Operator>());

    erg = new Ergebnis(Ergebnis.ZAHL);
    erg.zeilen = alt.erg.zeilen;
    erg.spalten = alt.erg.spalten;
    erg.objekt = alt.erg.objekt;
    erg.lgs = alt.erg.lgs;
    erg.pfeil = 0;
    erg.idx = 0;

    einheit = 0;

    // n walks the entries row-major; in zahlen[n] = alt.wert(n++) the target index is evaluated
    // before the increment, so both sides use the same n. For a 2x2 alt with zeile 1 and spalte 0,
    // offset 2 is replaced.
    int n = 0;
    for(int z = 0; z < erg.zeilen; z++)
      for(int s = 0; s < erg.spalten; s++)
        if((s == spalte)&&(z == zeile))
          zahlen[n++] = wert;
        else
          zahlen[n] = alt.wert(n++);

    qo = null;
  }

  /**
   * Makes a term sharing erg, vars and the inner operator lists with original; only the two outer
   * lists are new, so inserting a whole inner list affects just this copy, while adding to an
   * inner list affects both.
   */
  public Term(Term original)
  {
    konstante = original.konstante;

    vars = original.vars;

    unbekannteVariable = original.unbekannteVariable;

    flags = original.flags;

    operatoren = new ArrayList<ArrayList<Operator>>();
    operatoren.addAll(original.operatoren);

    operatorenObjekte = new ArrayList<ArrayList<Operator>>();
    operatorenObjekte.addAll(original.operatorenObjekte);

    erg = original.erg;
    einheit = original.einheit;

    qo = null;
  }

  /**
   * Parses one term from qo at its current position with the given option flags; vars lists the
   * accepted variable names, or none when null. On success the reader stands after the term; on
   * TermError the consumed span is highlighted with style 0, the reader rewound and the error
   * rethrown.
   */
  public Term(QuelltextUndObjekte qo, ArrayList<Integer> vars, int flags)
  {
    konstante = qo.konstante;
    this.flags = flags;

    Ergebnis erg = null;
    int startCIdx = qo.getIndex();

    if(vars != null)
    {
      this.vars = vars;
      // neueZahlen gets the variable count, or 1 without variables.
      neueZahlen(vars.size());
    }
    else
    {
      this.vars = new ArrayList<Integer>();
      neueZahlen(1);
    }

    operatoren = new ArrayList<ArrayList<Operator>>();
    operatoren.add(new ArrayList<Operator>());
    operatorenObjekte = new ArrayList<ArrayList<Operator>>();
    operatorenObjekte.add(new ArrayList<Operator>());
    operatorenIdx = 0;

    this.qo = qo;

    unbekannteVariable = -1;

    try {
      qo.setSkipspaceErlaubt((flags&LEERZEICHENERLAUBT)!=0);

      // NUREINELEMENT limits the parse to one element, as the dataset statistics request for their
      // arguments.
      erg = ((flags&NUREINELEMENT)==NUREINELEMENT) ? getElement() : getTerm();
      // The result is rejected when a 1x1 number is required by EINDIMENSIONAL or a unit flag and
      // not given; when bit 2 is set and it is neither string nor BigInteger; when it is an
      // unapplied function without FUNKTIONERLAUBT or after an unknown variable was adopted; when
      // an unknown variable was adopted under UNBEKANNTEVARIABLENURBEIDATENSATZ without a dataset
      // result; or when ERSTEVARIABLEDATENSATZ is set without a dataset result.
      if(
      (((flags&(EINDIMENSIONAL|EINHEITPUNKT|EINHEITCM|EINHEITMM))!=0)&&(((erg.typ&Ergebnis.ZAHL)==0)||(erg.zeilen != 1)||(erg.spalten != 1)))
      ||(((flags&2)!=0)&&(erg.typ != Ergebnis.STRING)&&(erg.typ != Ergebnis.BIGINTEGER))
      ||(((erg.typ&Ergebnis.FUNKTION)!=0)&&(((flags&FUNKTIONERLAUBT)==0)||(unbekannteVariable>=0)))
      ||((unbekannteVariable >= 0)&&((flags&UNBEKANNTEVARIABLENURBEIDATENSATZ)!=0)&&((erg.typ&Ergebnis.DATENSATZ)==0))
      ||(((flags&ERSTEVARIABLEDATENSATZ)!=0)&&((erg.typ&Ergebnis.DATENSATZ)==0)))
        throw new TermError();

      // With EINHEITPUNKT or EINHEITCM a unit suffix cm or mm may follow; the mm factor is a tenth
      // of the cm factor. With EINHEITCM, "3 mm" becomes 0.3 and "3 cm" stays 3; with EINHEITPUNKT
      // alone, "2 cm" becomes 2 × 28.346456692913385.
      if((flags&(EINHEITPUNKT|EINHEITCM))!= 0)
      {
        qo.skipspace(QuelltextUndObjekte.NUR1LEERZEICHEN);
             if(qo.get0("cm"))
        {
          einheit = EINHEITCM;
          if((flags&EINHEITCM)==0)
            this.erg = erg.mal(28.346456692913385, this);
          else
            this.erg = erg;
        }
        else if(qo.get0("mm"))
        {
          einheit = EINHEITMM;
          this.erg = erg.mal(((flags&EINHEITCM)==0)?2.834645669291339:0.1, this);
        }
        else
        {
          einheit = 0;
          this.erg = erg;
        }
      }
      else
      {
        einheit = 0;
        this.erg = erg;
      }

      // An unapplied function becomes a function of slot 0: vars must be empty and receives one
      // entry, and the pending operators are queued as VARIABLE in a new list inserted at
      // operatorenIdx, ahead of the current list.
      if((erg.typ&Ergebnis.FUNKTION)!=0)
      {
        erg.typ &= ~Ergebnis.FUNKTION;
        if(this.vars.size() > 0)
          throw new TermError();
        this.vars.add(0);
        this.erg.anzahlVariablen = 1;

        operatoren.add(operatorenIdx, new ArrayList<Operator>());
        operatorenObjekte.add(operatorenIdx, new ArrayList<Operator>());

        for(Argument wad : erg.argumente)
        {
          wad.setArgumentIdx(0);

          erg.konstant = Ergebnis.VARIABLE;
          operation(wad, Ergebnis.VARIABLE);
        }
        operatorenIdx++;
      }
      else if((erg.typ&Ergebnis.DATENSATZ)!=0)
      {
        // A dataset result takes its argument from slot 0: without ERSTEVARIABLEDATENSATZ vars
        // must be empty and receives one entry; with it the declared variables are kept and
        // anzahlVariablen equals their count.
        if((flags&ERSTEVARIABLEDATENSATZ)==0)
        {
          if(this.vars.size() > 0)
            throw new TermError();
          this.vars.add(0);
          this.erg.anzahlVariablen = 1;
        }
        else
          this.erg.anzahlVariablen = this.vars.size();

        operatoren.add(operatorenIdx, new ArrayList<Operator>());
        operatorenObjekte.add(operatorenIdx, new ArrayList<Operator>());

        for(Argument wad : erg.argumente)
          wad.setArgumentIdx(0);
        operatorenIdx++;
      }
      else if(unbekannteVariable >= 0)
      {
        // An adopted unknown variable becomes the only entry of vars.
        this.vars.add(unbekannteVariable);
        this.erg.anzahlVariablen = 1;
      }
      else
        this.erg.anzahlVariablen = this.vars.size();

      qo.resetSkipspaceErlaubt();
      erg = null;

    }
    catch(TermError ex) {
      // Undo for the whole term: the consumed span gets style 0, the reader rewinds to the start
      // and the space setting is restored.
      qo.syntaxHighlighting(startCIdx, qo.getIndex(), 0);
      qo.setIndex(startCIdx);
      qo.resetSkipspaceErlaubt();
      throw ex;
    }
  }

}
