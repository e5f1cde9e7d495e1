/*
 * Describes a circle as a 2x2 block: x row (center x, radius vector x), y row (center y, radius
 * vector y). The radius vector points from the center to a second point or, for a scalar radius,
 * lies along the x axis.
 */
package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

public class BerechneKreis implements Operator{
    private final Ergebnis erg;
    private final Ergebnis arg1;
    private final Ergebnis arg2;
    public BerechneKreis(Ergebnis e,Ergebnis a1,Ergebnis a2){
        erg=e;
        arg1=a1;
        arg2=a2;
    }
    public boolean ausführen(DatenTerm d, GrafikDaten gD){
        d.zahlen[erg.idx]=d.zahlen[arg1.idx];
        d.zahlen[erg.idx+2]=d.zahlen[arg1.idx+1];
        if (arg2.zeilen==2){
            d.zahlen[erg.idx+1]=d.zahlen[arg2.idx]-d.zahlen[arg1.idx];
            d.zahlen[erg.idx+3]=d.zahlen[arg2.idx+1]-d.zahlen[arg1.idx+1];
        }else{
            d.zahlen[erg.idx+1]=d.zahlen[arg2.idx];
            // A scalar radius of 3 becomes the vector (3,0).
            d.zahlen[erg.idx+3]=0;        
        }
        // A zero radius, or a second point equal to the center, marks the circle invalid with NaN.
        if ((d.zahlen[erg.idx+1])==0 && (d.zahlen[erg.idx+3])==0){
            d.zahlen[erg.idx]=d.zahlen[erg.idx+1]=d.zahlen[erg.idx+2]=d.zahlen[erg.idx+3]=Double.NaN;
        }
        return true;
    }

}
