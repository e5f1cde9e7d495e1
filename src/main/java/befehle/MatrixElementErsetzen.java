package befehle;

import compiler.Objekt;
import compiler.Term;

import grafik.GrafikDaten;

class MatrixElementErsetzen extends Befehl
{
  private final Objekt objekt;
  private final Term termZeile;
  private final Term termSpalte;
  private final Term wert;
  public Term kopie = null;

  MatrixElementErsetzen(Objekt objekt, Term termZeile, Term termSpalte, Term wert)
  {
    this.objekt = objekt;
    this.termZeile = termZeile;
    this.termSpalte = termSpalte;
    this.wert = wert;
  }

  /**
   * Dieser Befehl ersetzt ein einzelnes Element einer Matrix. Zunächst wird der in 
   * wert gespeicherte neue Wert ausgerechnet, dann der aktuelle Wert der Matrix. 
   * Anschließend wird aus der Matrix, Zeile, Spalte und dem neuen Wert ein neuer
   * Term erzeugt.
   */
  @Override
  public void ausführen(GrafikDaten grafikDaten)
  {
    wert.berechnenAllesNaNErlaubt(grafikDaten);
    objekt.fkt.berechnenAllesNaNErlaubt(grafikDaten);
    objekt.fkt = new Term(objekt.fkt, 
        termZeile.wertUInt() - 1, termSpalte.wertUInt() - 1, wert.berechnenAllesNaNErlaubt(grafikDaten));
  }
}
