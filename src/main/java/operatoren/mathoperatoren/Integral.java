/*
 * Computes a definite integral numerically with the trapezoid rule, using gD.maxSchritte
 * intervals. The bounds are read from the eX1 and eX2 slots of d.zahlen, and the result is written
 * to the erg slot. With a second term, it integrates the absolute difference, giving the area
 * between the two curves. When stern1 is set, the area is also drawn.
 */
package operatoren.mathoperatoren;

import befehle.FlächeFunktion;

import compiler.DatenTerm;
import compiler.Ergebnis;
import compiler.Term;

import grafik.GrafikDaten;

import operatoren.Operator;

public class Integral implements Operator{
   private final Ergebnis erg;
   private final Ergebnis eX1;
   private final Ergebnis eX2;
   private final Term fkt1;
   private final Term fkt2;
   private final boolean stern1;
   private final boolean stern2;
   
   public Integral(Ergebnis erg, Term fkt1, Term fkt2, Ergebnis eX1, Ergebnis eX2, boolean stern1, boolean stern2){
      this.erg  = erg;
      this.eX1  = eX1;
      this.eX2  = eX2;
      this.fkt1 = fkt1;
      this.fkt2 = fkt2;
      this.stern1 = stern1;
      this.stern2 = stern2;
   }

   @Override
   public boolean ausführen(DatenTerm d, GrafikDaten gD) {
      fkt1.berechnenObjekte(gD);
      if(fkt2!=null)  fkt2.berechnenObjekte(gD);
      double x1 = d.zahlen[eX1.idx];
      double x2 = d.zahlen[eX2.idx];
      
      // Drawing uses the bounds in their given order, before any swap, and passes stern2 inverted.
      if(stern1)  FlächeFunktion.zeichnen(gD, x1, x2, fkt1, fkt2, !stern2);
      
      d.zahlen[erg.idx] = 0;
      // Equal bounds give 0 without sampling either term.
      if(x1 == x2)  return true;
      
      int mal;
      // Bounds are swapped so the loop steps upward; mal = -1 then negates the result, so
      // integrating from 2 to 0 gives minus the 0-to-2 value.
      if(x1 > x2){
         double tx1 = x1;
         x1 = x2;
         x2 = tx1;        
         mal = -1;
      } else {
         mal = 1;
      }
      
      // numerische Integration nach der Trapezregel
      if(fkt2 != null){
         // The endpoints carry half weight; abs makes parts where fkt2 lies above fkt1 count
         // positively.
         d.zahlen[erg.idx] = (Math.abs(fkt1.berechnenVariablenNaNErlaubt(gD, x1) - fkt2.berechnenVariablenNaNErlaubt(gD, x1)) +
                              Math.abs(fkt1.berechnenVariablenNaNErlaubt(gD, x2) - fkt2.berechnenVariablenNaNErlaubt(gD, x2)))/2;
         int n = gD.maxSchritte;
         double delta = (x2-x1)/n;
         x1 += delta;
         // The pre-decrement runs the loop maxSchritte-1 times, adding only interior points; for
         // f(x)=x on 0..2 with 4 steps: 1+0.5+1+1.5=4, times 0.5 gives 2.
         while(--n > 0){
            d.zahlen[erg.idx] += Math.abs(fkt1.berechnenVariablenNaNErlaubt(gD, x1) - fkt2.berechnenVariablenNaNErlaubt(gD, x1));
            x1 += delta;
         }
         d.zahlen[erg.idx] *= mal*delta;
      } else {
         // Same rule applied to fkt1 alone, so its area below the axis counts negatively.
         d.zahlen[erg.idx] = (fkt1.berechnenVariablenNaNErlaubt(gD, x1) + fkt1.berechnenVariablenNaNErlaubt(gD, x2))/2;
         int n = gD.maxSchritte;
         double delta = (x2-x1)/n;
         x1 += delta;
         while(--n > 0){
            d.zahlen[erg.idx] += fkt1.berechnenVariablenNaNErlaubt(gD, x1);
            x1 += delta;
         }
         d.zahlen[erg.idx] *= mal*delta;
      }
      
      return true;
   }
}
