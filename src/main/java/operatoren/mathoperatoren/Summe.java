/*
 * Sums fkt from eX1 toward eX2 in steps of eStep, including the start value, and stores the total
 * in d.zahlen[erg.idx].
 */
package operatoren.mathoperatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;
import compiler.Term;

import grafik.GrafikDaten;

import operatoren.Operator;

public class Summe implements Operator {
   private final Ergebnis erg;
   private final Ergebnis eX1;
   private final Ergebnis eX2;
   private final Ergebnis eStep;
   private final Term fkt;
   /**
    * x[0] is the summation variable; the remaining slots receive values from d.zahlen before each
    * run.
    */
   private final double[] x;
   
   public Summe(Ergebnis erg, Term fkt, Ergebnis eX1, Ergebnis eX2, Ergebnis eStep){
      this.erg  = erg;
      this.eX1  = eX1;
      this.eX2  = eX2;
      this.eStep = eStep;
      this.fkt  = fkt;
      x = new double[fkt.vars.size()];
   }

   @Override
   public boolean ausführen(DatenTerm d, GrafikDaten gD) {
      fkt.berechnenObjekte(gD);
      // Copies d.zahlen[n-1] into x[n] for every variable after the first, so later variables see
      // current data values.
      for(int n=1; n<fkt.vars.size(); n++)  x[n] = d.zahlen[n-1];

      if(x.length>0){      
         x[0] = d.zahlen[eX1.idx];
         double x2 = d.zahlen[eX2.idx];
         // Without eStep the step is +1 or -1 toward x2, e.g. x1=1, x2=3 sums f(1)+f(2)+f(3).
         double step = eStep!=null ? d.zahlen[eStep.idx] : x2>=x[0] ? 1 : -1;
         
         // The first term is always added, even when x2 lies on the wrong side of x1 or the step
         // is 0.
         d.zahlen[erg.idx] = fkt.berechnenVariablenNaNErlaubt(gD, x);
         if(step > 0){
            x[0] += step;
            while(x[0]<=x2){
               d.zahlen[erg.idx] += fkt.berechnenVariablenNaNErlaubt(gD, x);
               x[0] += step;
            }
         }else if(step < 0){
            x[0] += step;
            while(x[0]>=x2){
               d.zahlen[erg.idx] += fkt.berechnenVariablenNaNErlaubt(gD, x);
               x[0] += step;
            }
         }
      } else {
         // With no variables, x1 only counts the steps, and fkt is evaluated with the empty array
         // each time.
         double x1 = d.zahlen[eX1.idx];
         double x2 = d.zahlen[eX2.idx];
         double step = eStep!=null ? d.zahlen[eStep.idx] : x2>=x1 ? 1 : -1;
         d.zahlen[erg.idx] = fkt.berechnenVariablenNaNErlaubt(gD, x);
         if(step > 0){
            x1 += step;
            while(x1<=x2){
               d.zahlen[erg.idx] += fkt.berechnenVariablenNaNErlaubt(gD, x);
               x1 += step;
            }
         }else if(step < 0){
            x1 += step;
            while(x1>=x2){
               d.zahlen[erg.idx] += fkt.berechnenVariablenNaNErlaubt(gD, x);
               x1 += step;
            }
         }
      }
      return true;
   }
   
}
