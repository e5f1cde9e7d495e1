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
      d.zahlen[erg.idx] = Math.pow(d.zahlen[arg1.idx], 1/d.zahlen[arg2.idx]);
      return true;
   }
}
