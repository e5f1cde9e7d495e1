/*
 * Pairs an index with one source, either a Term, a numeric table or a string table, passing null
 * for the other two.
 */
package compiler;

public class Index extends IndexOderObjekt {
  
  public final int index;
  public Index( int index, Term fkt ) {
    super( fkt, null, null );
    this.index = index;
  }
  public Index( int index, double[][] daten ) {
    super( null, daten, null );
    this.index = index;
  }
  public Index( int index, String[][] datenString ) {
    super( null, null, datenString );
    this.index = index;
  }
  
}
