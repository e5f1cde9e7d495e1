/*
 * Abstract Argument base that starts argumentIdx at 0, holds a result index set through setErgIdx,
 * and reports zero länge.
 */
package operatoren.mathoperatoren;

import compiler.DatenTerm;

import operatoren.Argument;

public abstract class MathFunktion extends Argument{
   protected int ergIdx=0;

   protected MathFunktion(){
      argumentIdx = 0;
   }
   
   public void setErgIdx(int idx){
      ergIdx = idx;
   }

   @Override
   public int länge(DatenTerm d) {
      return 0;
   }
}
