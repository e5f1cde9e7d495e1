/*
 * Finds a root of fkt1, or of fkt1 − fkt2 when fkt2 is given, with Newton's method. It uses a
 * central-difference derivative and starts from eX1 or 0.
 */
package operatoren.mathoperatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;
import compiler.Term;

import grafik.GrafikDaten;

import operatoren.Operator;

public class Nullstelle implements Operator{
   final Ergebnis erg;
   final Ergebnis eX1;
   private final Term fkt1;
   private final Term fkt2;
    
   public Nullstelle(Ergebnis erg, Term fkt1, Term fkt2, Ergebnis eX1){
      this.erg  = erg;
      this.eX1  = eX1;
      this.fkt1 = fkt1;
      this.fkt2 = fkt2;   
   }
   
   /**
    * Runs at most gD.maxSchritte+1 iterations and returns NaN when there is no convergence. For
    * the first 21 steps it only iterates. After that it accepts x1 once |fx| < gD.epsilon. It
    * tolerates at most one step where |fx| fails to shrink, and only if fx changed sign.
    */
   public static double sucheNullstelle(GrafikDaten gD, Term fkt1, Term fkt2, double x1){
      // Newton
      
      int beschränkung = 20;
      // Starts at -1, but is reset to 0 by every step before the restriction ends, so the first
      // failing check can pass.
      int OszillationsZähler = -1;
      double fxalt = 0;
      double absfxalt = 0;
      double fx, f1x;
      int n = gD.maxSchritte;
      while(n-- >= 0){
         if(fkt2 != null){
            fx = fkt1.berechnenVariablenNaNErlaubt(gD, x1+gD.delta) - fkt2.berechnenVariablenNaNErlaubt(gD, x1+gD.delta);
            // Symmetric difference (f(x+δ) − f(x−δ))/(2δ) of the difference function, computed
            // before fx is overwritten with f(x).
            f1x =  (fx - (fkt1.berechnenVariablenNaNErlaubt(gD, x1-gD.delta) - fkt2.berechnenVariablenNaNErlaubt(gD, x1-gD.delta)))/2/gD.delta;
            fx = fkt1.berechnenVariablenNaNErlaubt(gD, x1) - fkt2.berechnenVariablenNaNErlaubt(gD, x1);   
         } else {     
            f1x =  (fkt1.berechnenVariablenNaNErlaubt(gD, x1+gD.delta) -
                    fkt1.berechnenVariablenNaNErlaubt(gD, x1-gD.delta))/2/gD.delta;
            fx = fkt1.berechnenVariablenNaNErlaubt(gD, x1);
         }
         double absfx = Math.abs(fx);
         
         if(Math.abs(f1x) < 1e-30)  // is the first derivative (nearly) 0?
            return absfx<gD.epsilon ? x1 : Double.NaN;
         
         if(beschränkung < 0 && absfx < gD.epsilon)  return x1;
         if(beschränkung < 0 && absfx >= absfxalt){
            // A second non-shrinking step in a row, or one without a sign change, is treated as
            // divergence.
            if(OszillationsZähler != 0 || !(fxalt*fx < 0)) return Double.NaN;
            OszillationsZähler = 1;
         } else {
            OszillationsZähler = 0;
         }
         fxalt = fx;
         absfxalt = absfx;
         
         x1 = x1 - fx/f1x;  // calculate the next approximation
         beschränkung--;
      }
      
      return Double.NaN;
   }
   
   @Override
   public boolean ausführen(DatenTerm d, GrafikDaten gD){
      // Both terms are prepared with berechnenObjekte before the search evaluates them repeatedly.
      fkt1.berechnenObjekte(gD);
      if(fkt2!=null)  fkt2.berechnenObjekte(gD);
      d.zahlen[erg.idx] = sucheNullstelle(gD, fkt1, fkt2, eX1!=null ? d.zahlen[eX1.idx]: 0);
      return true;
   }
}
