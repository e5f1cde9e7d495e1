/*
 * Copies one of two numeric blocks into the result, depending on whether the condition value is
 * nonzero. The return value tells whether this call took the same branch as the previous one.
 */
package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

public class BedingungZahl implements Operator{
    private final Ergebnis erg;
    private final Ergebnis arg1;
    private final Ergebnis arg2;
    private final Ergebnis arg3;
    /**
     * Branch taken on the previous call; it starts false, so a first call returns true on the zero
     * branch and false on the nonzero branch.
     */
    private boolean altBedingungErfüllt;
    public BedingungZahl(Ergebnis e,Ergebnis a1,Ergebnis a2,Ergebnis a3){
        erg=e;
        arg1=a1;
        arg2=a2;
        arg3=a3;
    }
    public boolean ausführen(DatenTerm d,GrafikDaten g){
        if (d.zahlen[arg1.idx]!=0){
            // Copies spalten*zeilen values, counting down from the last one; the result block must
            // be at least that large.
            for (int n=arg2.spalten*arg2.zeilen-1;n>=0;n--){
                d.zahlen[erg.idx+n]=d.zahlen[arg2.idx+n];
            }
            boolean ret=altBedingungErfüllt;
            altBedingungErfüllt=true;
            return ret;
        }else{
            for (int n=arg3.spalten*arg3.zeilen-1;n>=0;n--){
                d.zahlen[erg.idx+n]=d.zahlen[arg3.idx+n];
            }
            // Returns true when the previous call also took this zero branch.
            boolean ret= !altBedingungErfüllt;
            altBedingungErfüllt=false;
            return ret;            
        }
        
    }

}
