/*
 * Holds a data source and can filter the entries of its tables with a boolean mask. The unfiltered
 * table is kept in original, so a later filter starts again from it and keinFilter restores it.
 */
package compiler;

public class IndexOderObjekt {

  public Term fkt;
  public double[][] daten;
  public String[][] datenString;
  private double[][] original = null;
  private String[][] originalString = null;
  
  public IndexOderObjekt( Term fkt, double[][] daten, String[][] datenString ) {
    original = null;
    originalString = null;
    this.fkt = fkt;
    this.daten = daten;
    this.datenString = datenString;
  }

  /**
   * Drops the saved unfiltered tables without restoring them, so the current data becomes the base
   * for the next filter.
   */
  public void löscheOriginal() {
    original = null;
    originalString = null;
  }
  
  public void keinFilter() {
    if( original != null ) {
      daten = original;
      original = null;
    }
    if( originalString != null ) {
      datenString = originalString;
      originalString = null;
    }
  }
  
  /**
   * Returns unchanged unless länge0 equals the length of the unfiltered inner arrays. länge sizes
   * the result and should equal the number of true flags in f[0..länge0).
   */
  public void filter( boolean[] f, int länge0, int länge ) {
    int j, k;
    if( original != null  ) {
      if( länge0 != original[0].length )  return;
    } else if( originalString != null ) {
      if( länge0 != originalString[0].length )  return;
    } else if( daten != null  &&  daten[0] != null ) {
      if( länge0 != daten[0].length )  return;
    } else {
      if( datenString == null  ||  datenString[0] == null )  return;
      if( länge0 != datenString[0].length )  return;
    }
    if( daten != null ) {
      // Because original is saved only once, f = {t,f,t,f,f} with länge 2 keeps entries 0 and 2 of
      // the unfiltered data, even after earlier filters.
      if( original == null )  original = daten;
      daten = new double[original.length][];
      for( k = 0;  k < original.length;  k++ )  daten[k] = new double[länge];
      länge = 0;
      for( j = 0;  j < länge0;  j++ ) {
        if( f[j] ) {
          for( k = 0;  k < original.length;  k++ )
            daten[k][länge] = original[k][j];
          länge++;
        }
      }
    } else {
      if( originalString == null )  originalString = datenString;
      // Only the first string row is kept.
      datenString = new String[1][];
      datenString[0] = new String[länge];
      länge = 0;
      for( j = 0;  j < länge0;  j++ ) {
        if( f[j] ) {
          datenString[0][länge] = originalString[0][j];
          länge++;
        }
      }
    }
  }
  
}
