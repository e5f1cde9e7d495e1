/*
 * Picks one of two strings by a numeric condition and stores it in the result string slot.
 */
package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

public class BedingungString implements Operator{
    private final Ergebnis erg;
    private final Ergebnis arg1;
    private final Ergebnis arg2;
    private final Ergebnis arg3;
    public BedingungString(Ergebnis e,Ergebnis a1,Ergebnis a2,Ergebnis a3){
        erg=e;
        arg1=a1;
        arg2=a2;
        arg3=a3;
    }
    public boolean ausführen(DatenTerm d,GrafikDaten gD){
        // Any nonzero condition, including NaN, selects arg2's string; only 0 or -0.0 selects
        // arg3's.
        if (d.zahlen[arg1.idx]!=0){
            d.strings[erg.idx]=d.strings[arg2.idx];
        }else{
            d.strings[erg.idx]=d.strings[arg3.idx];
        }
        return true;
    }

}
