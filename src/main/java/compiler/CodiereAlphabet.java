/*
 * Encodes the first b characters of s as one number in base N, where N is the alphabet length, or
 * 65536 when GrafikDaten has no alphabet. A character missing from the alphabet yields "Fehler" or
 * NaN.
 */
package compiler;

import grafik.GrafikDaten;

public class CodiereAlphabet implements BerechneAlles {
  
  private final String s;
  private final int b;

  public CodiereAlphabet( String s, int b ) {
    this.s = s;
    this.b = b;
  }
  
  private long berechneBlock( GrafikDaten gD ) {
    int n, c;
    long x; 
    int idx;
    final int alphabetlänge = gD.alphabet == null  ?  65536 : gD.alphabet.length();
    x = 0;
    for( n = 0;  n < b;  n++ ) {
      // Positions past the end of s count as char 0, so with no alphabet, s="A" and b=2 gives
      // 65*65536+0 = 4259840.
      c = n < s.length()  ?  s.charAt( n )  :  0;
      idx = gD.alphabet == null  ?  c  :  gD.alphabet.indexOf( c );
      if( idx < 0 )  return -1;
      x = x*alphabetlänge + idx;
    }
    return x;
  }
  
  @Override  public String berechnenAllesString( GrafikDaten gD ) {
    long x = berechneBlock( gD );
    return x >= 0  ?  Long.toString( x )  :  "Fehler";
  }

  @Override  public double berechnenAllesNaNErlaubt( GrafikDaten gD ) {
    final long x = berechneBlock( gD );
    return x >= 0  ?  x  :  Double.NaN;
  }

}
