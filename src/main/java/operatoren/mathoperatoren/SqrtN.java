/*
 * Takes the arg2-th root of the arg1 value and stores it in the erg slot.
 */
package operatoren.mathoperatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

import operatoren.Operator;

public class SqrtN implements Operator {
   private final Ergebnis erg;
   private final Ergebnis arg1, arg2;
   
   public SqrtN(Ergebnis erg, Ergebnis arg1, Ergebnis arg2){
      this.erg  = erg;
      this.arg1 = arg1;
      this.arg2 = arg2;
   }

   @Override
   public boolean ausführen(DatenTerm d, GrafikDaten gD) {
      double x = d.zahlen[arg1.idx], n = d.zahlen[arg2.idx];
      // Math.pow returns NaN for a negative base with a fractional exponent, so for odd n the root
      // of -x is negated: x=-8, n=3 gives -2.
      d.zahlen[erg.idx] = x < 0 && Math.abs(n % 2) == 1 ? -Math.pow(-x, 1/n) : Math.pow(x, 1/n);
      return true;
   }
}
