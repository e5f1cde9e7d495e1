/*
 * Keeps growable pools of numbers and strings. Callers reserve slots and get back the index of the
 * first slot reserved, while zIdx and sIdx mark the next free slot.
 */
package compiler;

import java.util.Arrays;

public class DatenTerm {
  public double[] zahlen = new double[100];
  public String[] strings = new String[10];
  public int zIdx;
  public int sIdx = 0;
  public int konstante;

  protected DatenTerm() {
    zIdx = 0;
  }
  
  public final int neueZahlen( int anzahl ) {
    int zIdx = this.zIdx;
    // Growth leaves 100 spare slots past the new end, so zIdx 95 with anzahl 10 gives capacity
    // 205.
    if( ( this.zIdx += anzahl ) >= zahlen.length )
      zahlen = Arrays.copyOf( zahlen, zIdx + anzahl + 100 );
    return zIdx;
  }
  
  public int neueZahl( double x ) {
    int zIdx = this.zIdx;
    if( ++this.zIdx >= zahlen.length )
      zahlen = Arrays.copyOf( zahlen, zIdx + 101 );
    zahlen[zIdx] = x;
    return zIdx;
  }
  
  /**
   * Reserves a string slot left null for the caller to fill.
   */
  public int neuerString() {
    int sIdx = this.sIdx;
    if( ++this.sIdx >= strings.length )
      strings = Arrays.copyOf( strings, sIdx + 11 );
    return sIdx;
  }
  
  public int neuerString( String s ) {
    int sIdx = this.sIdx;
    if( ++this.sIdx >= strings.length )
      strings = Arrays.copyOf( strings, sIdx + 11 );
    strings[sIdx] = s;
    return sIdx;
  }
  
}
