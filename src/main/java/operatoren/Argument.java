/*
 * Abstract operator base that holds an argument index, initially 0 and settable later, and reports
 * a length per data term.
 */
package operatoren;

import compiler.DatenTerm;

public abstract class Argument implements Operator{
    protected int argumentIdx=0;
    protected Argument(){
    }
    public void setArgumentIdx(int e){
        argumentIdx=e;
    }
    public abstract int länge(DatenTerm d);

}
