/*
 * Represents an object of the compiled source that is described either by an Ergebnis or by a line
 * count, plus an optional list of Index entries that each carry their own Term. passtZusammen
 * checks a candidate against whichever of the two descriptions the object has, and sucheTerm picks
 * the object's own term or an indexed one. Filter calls go to the base class first and then to
 * every Index, so all terms share one filter state. The static initializer builds two fixed,
 * index-free objects, xAchse and yAchse.
 */
package compiler;

import java.util.ArrayList;

public class Objekt extends IndexOderObjekt {
  
  public final int name;
  public final char[] src;
  public ArrayList<Index> indizes;
  public final Ergebnis erg;
  public final int zeilen;
  public boolean ohneIndex;
  public static Objekt xAchse;
  public static Objekt yAchse;
  
  static {
    Term fkt;
    fkt = new Term( 2, 2, new double[] { 0, 1, 0, 0 }, Ergebnis.GERADE );
    xAchse = new Objekt( null, -1, fkt.erg );
    // With indizes null, sucheTerm finds only the object's own term, through a negative index, and
    // returns null for any other index.
    xAchse.ohneIndex = true;
    xAchse.indizes = null;
    xAchse.fkt = fkt;
    fkt = new Term( 2, 2, new double[] { 0, 0, 0, 1 }, Ergebnis.GERADE );
    yAchse = new Objekt( null, -1, fkt.erg );
    yAchse.ohneIndex = true;
    yAchse.indizes = null;
    yAchse.fkt = fkt;
  }
  
  /**
   * zeilen stays 0; with a non-null erg, passtZusammen(int) always returns false.
   */
  Objekt( char[] src, int name, Ergebnis erg ) {
    super( null, null, null );
    this.name = name;
    this.src = src;
    this.indizes = null;
    this.erg = erg;
    this.zeilen = 0;
  }
  
  /**
   * erg is null here, so passtZusammen(Ergebnis) always returns false and only the line count is
   * compared.
   */
  Objekt( char[] src, int name, int zeilen ) {
    super( null, null, null );
    this.name = name;
    this.src = src;
    this.indizes = null;
    this.erg = null;
    this.zeilen = zeilen;
  }
  
  /**
   * vgl must not be null. Type and variable count must match first, and strings match on that
   * alone; otherwise objekt must match, and so must pfeil when any of the low three bits of objekt
   * is set; last, rows and columns must be equal.
   */
  public boolean passtZusammen( Ergebnis vgl ) {
    if( erg == null  ||  vgl.typ != erg.typ
      ||  vgl.anzahlVariablen != erg.anzahlVariablen
    )  return false;
    if( erg.typ == Ergebnis.STRING )  return true;
    if( erg.objekt != vgl.objekt
      ||  ( erg.objekt & 7 ) != 0  &&  erg.pfeil != vgl.pfeil
    )  return false;
    return vgl.zeilen == erg.zeilen  &&  vgl.spalten == erg.spalten;
  }
  
  public boolean passtZusammen( int zeilen ) {
    if( erg != null )  return false;
    return zeilen == this.zeilen;
  }
  
  /**
   * A negative index means the object's own term; otherwise the first Index with an equal index
   * wins, and null means there is no list or no match.
   */
  public Term sucheTerm( int index ) {
    if( index < 0 )  return fkt;
    if( indizes == null )  return null;
    for( Index i : indizes )
      if( i.index == index )  return i.fkt;
    return null;
  }
  
  public Term sucheTerm( Term termIndex ) {
    // A null term maps to -1, so it selects the object's own term.
    return sucheTerm( termIndex == null  ?  -1  :  termIndex.wertUInt() );
  }
  
  @Override  public void keinFilter() {
    super.keinFilter();
    if( indizes != null )
      for( Index i : indizes )
        i.keinFilter();
  }

  @Override  public void filter( boolean[] f, int länge0, int länge ) {
    super.filter( f, länge0, länge );
    if( indizes != null )
      for( Index i : indizes )
        i.filter( f, länge0, länge );
  }

}
