/*
 * Describes a line as a base point plus a direction vector in a 2x2 block: x row (px, dx), y row
 * (py, dy). Two-row inputs are 2D points, with the direction optionally rotated by an angle.
 * Otherwise both 3D points are first projected to 2D through the graphics data.
 */
package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

public class BerechneGerade implements Operator{
    private final Ergebnis erg;
    private final Ergebnis arg1;
    private final Ergebnis arg2;
    private final Ergebnis arg3;
    public BerechneGerade(Ergebnis e,Ergebnis a1,Ergebnis a2,Ergebnis a3){
        erg=e;
        arg1=a1;
        arg2=a2;
        arg3=a3;
    }
    public boolean ausführen(DatenTerm d, GrafikDaten gD){
        if (arg1.zeilen==2){
            d.zahlen[erg.idx]=d.zahlen[arg1.idx];
            d.zahlen[erg.idx+2]=d.zahlen[arg1.idx+1];
            d.zahlen[erg.idx+1]=d.zahlen[arg2.idx]-d.zahlen[arg1.idx];
            d.zahlen[erg.idx+3]=d.zahlen[arg2.idx+1]-d.zahlen[arg1.idx+1];
            // Rotates the direction by the angle in radians, so (1,0) rotated by π/2 becomes
            // (0,1).
            if(arg3!=null){
                double x=d.zahlen[erg.idx+1];
                double y=d.zahlen[erg.idx+3];
                double sin=Math.sin(d.zahlen[arg3.idx]);
                double cos=Math.cos(d.zahlen[arg3.idx]);
                d.zahlen[erg.idx+1]=cos*x-sin*y;
                d.zahlen[erg.idx+3]=sin*x+cos*y;
            }
        }else{
            // projektion leaves its result in gD.px and gD.py, so each result is read before the
            // next call overwrites it.
            gD.projektion(d.zahlen[arg1.idx],d.zahlen[arg1.idx+1],d.zahlen[arg1.idx+2]);
            d.zahlen[erg.idx]=gD.px;
            d.zahlen[erg.idx+2]=gD.py;
            gD.projektion(d.zahlen[arg2.idx],d.zahlen[arg2.idx+1],d.zahlen[arg2.idx+2]);
            d.zahlen[erg.idx+1]=gD.px-d.zahlen[erg.idx];
            d.zahlen[erg.idx+3]=gD.py-d.zahlen[erg.idx+2];
            
        }
        // Two identical points give no direction, so the line is marked invalid with NaN.
        if (d.zahlen[erg.idx+1]==0 && d.zahlen[erg.idx+3]==0){
            d.zahlen[erg.idx]=d.zahlen[erg.idx+1]=d.zahlen[erg.idx+2]=d.zahlen[erg.idx+3]=Double.NaN;
        }
        return true;
    }

}
