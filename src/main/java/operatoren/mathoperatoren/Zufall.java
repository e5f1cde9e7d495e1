/*
 * Writes a uniformly distributed random number between arg1 (default 0) and arg2 into
 * d.zahlen[erg.idx] using gD.random.
 */
package operatoren.mathoperatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

import operatoren.Operator;

public class Zufall implements Operator {
   private final Ergebnis erg;
   private final Ergebnis arg1, arg2;
   
   public Zufall(Ergebnis erg, Ergebnis arg1, Ergebnis arg2){
      this.erg  = erg;
      this.arg1 = arg1;
      this.arg2 = arg2;
   }
   
   @Override
   public boolean ausführen(DatenTerm d, GrafikDaten gD){
      double b = arg1 != null ? d.zahlen[arg1.idx] : 0;
      // arg2 must be present. The width a is the upper bound minus the lower, e.g. b=2, arg2=5
      // gives a=3.
      double a = d.zahlen[arg2.idx]-b;

      // nextDouble lies in [0,1), so the result falls in [b, b+a), e.g. [2,5).
      d.zahlen[erg.idx] = gD.random.nextDouble()*a+b;
      return false;
   }
}
