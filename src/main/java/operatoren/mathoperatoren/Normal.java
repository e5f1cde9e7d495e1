/*
 * Computes a normal-distribution value into d.zahlen[erg.idx], either the density at arg1a or a
 * probability from the cumulative distribution, with mean and standard deviation defaulting to 0
 * and 1.
 */
package operatoren.mathoperatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

import math.MathException;
import math.NormalDistribution;

import operatoren.Operator;

public class Normal implements Operator{
   private final Ergebnis erg;
   private final Ergebnis arg1a, arg1b;
   private final Ergebnis arg2, arg3;
   /**
    * True selects the density formula; false selects a probability from the cumulative
    * distribution function.
    */
   private final boolean dichte;
   
   public Normal(Ergebnis erg, Ergebnis arg1a, Ergebnis arg1b, Ergebnis arg2, Ergebnis arg3, boolean dichte){
      this.erg    = erg;
      this.arg1a  = arg1a;
      this.arg1b  = arg1b;
      this.arg2   = arg2;
      this.arg3   = arg3;
      this.dichte = dichte;
   }

   @Override
   public boolean ausführen(DatenTerm d, GrafikDaten gD) {
      double mean = arg2!=null ? d.zahlen[arg2.idx] : 0;
      double standardDeviation = arg3!=null ? d.zahlen[arg3.idx] : 1;
      
      // A non-positive standard deviation has no distribution, so the result is NaN instead of a
      // division by zero or a negative scale.
      if(standardDeviation <= 0)  d.zahlen[erg.idx] = Double.NaN;
      else {
         if(dichte){
            // Standardises x, e.g. x=1, mean 0, sd 1 gives xn=1 and density exp(-0.5)/sqrt(2π) ≈
            // 0.242.
            double xn = (d.zahlen[arg1a.idx]-mean)/standardDeviation;
            d.zahlen[erg.idx] = Math.exp(-xn*xn/2)/standardDeviation/Math.sqrt(2*Math.PI);
         } else {
            try{
               // With no lower bound, or one bound shared by both sides, the result is P(X ≤
               // arg1b).
               if(arg1a == null || arg1a == arg1b)
                  d.zahlen[erg.idx] = NormalDistribution.cumulativeProbability(d.zahlen[arg1b.idx], mean, standardDeviation);
               else {
                  // With no upper bound, the result is the upper tail P(X > arg1a); otherwise it
                  // is the interval probability CDF(b) − CDF(a).
                  if(arg1b == null)
                     d.zahlen[erg.idx] = 1 - NormalDistribution.cumulativeProbability(d.zahlen[arg1a.idx], mean, standardDeviation);
                  else
                     d.zahlen[erg.idx] = NormalDistribution.cumulativeProbability(d.zahlen[arg1b.idx], mean, standardDeviation) -
                                         NormalDistribution.cumulativeProbability(d.zahlen[arg1a.idx], mean, standardDeviation);
               }
            }catch(MathException ex){
               d.zahlen[erg.idx] = Double.NaN;
            }
         }
      }
      return true;
   }
}
