/*
 * Writes a random probable prime with about arg1 decimal digits (default 3) into
 * d.zahlen[erg.idx], drawing randomness from gD.random.
 */
package operatoren.mathoperatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

import java.math.BigInteger;

import operatoren.Operator;

public class Primzahl implements Operator{
   private static final double log2_10 = Math.log10(2);
   private final Ergebnis erg;
   private final Ergebnis arg1;

   public Primzahl(Ergebnis erg, Ergebnis arg1){
      this.erg  = erg;
      this.arg1 = arg1;
   }
   
   @Override
   public boolean ausführen(DatenTerm d, GrafikDaten gD){
      double n10 = arg1 != null ? d.zahlen[arg1.idx] : 3;
      // Converts digits to a bit length, e.g. 3/log10(2) ≈ 9.97 rounds to 10 bits, giving a prime
      // between 512 and 1023.
      d.zahlen[erg.idx] = BigInteger.probablePrime((int)Math.round(n10/log2_10), gD.random).doubleValue();
      return false;
   }
   
}
