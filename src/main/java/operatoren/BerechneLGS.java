/*
 * Builds a matrix in the DatenTerm number store from blocks of argument matrices, then runs
 * Gauss-Jordan elimination on it, either over all coefficient columns or for one chosen column.
 * ausführen copies the blocks into the result's region and calls löseSpalte for each column.
 * löseSpalte picks a pivot row, scales it to a leading 1 and clears that column in every other
 * row. With a Beschriftung and at most ten rows, it also writes a row-operation text and a color
 * for each row.
 */
package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;
import compiler.Term;

import grafik.GrafikDaten;

import java.awt.Color;
import java.util.ArrayList;

public class BerechneLGS implements Operator{
    /**
     * There are ten row names, so labels are written only for results with at most ten rows.
     */
    private static final String[] römischeZahlen=new String[]{"I","II","III","IV","V","VI","VII","VIII","IX","X"};
    private final Ergebnis erg;
    private final ArrayList<ArrayList<Ergebnis>> argss;
    /**
     * -1 solves all columns, and n above 0 processes only column n-1 without row swapping. Any
     * other value leaves the merged matrix unsolved.
     */
    private final int lösungSpalte;
    private final boolean lösungEinzelschritt;
    /**
     * Holds per-row display labels filled by löseSpalte; the tFarben terms are evaluated in order,
     * one color per row operation.
     */
    public static class Beschriftung{
        public ArrayList<Term> tFarben=new ArrayList<Term>();
        //lgsbeschriften.farben[z] muss initialisiert werden
        public Color[] farben;
        //lgsbeschriften.texte[z] muss initialisiert werden
        public String[] texte;
    }
    public BerechneLGS(Ergebnis e,ArrayList<ArrayList<Ergebnis>> a,int lösungSpalte,boolean einzelschritt){
        erg=e;
        argss=a;
        this.lösungSpalte=lösungSpalte;
        this.lösungEinzelschritt=einzelschritt;
    }
    public boolean ausführen(DatenTerm d, GrafikDaten gD){
        int z0=0;
        // Each inner list is one band of rows, with its blocks placed side by side and s0 counting
        // columns. After the loop z holds the row count of the band's last block, or 0 for an
        // empty list, and z0 advances by that.
        for (ArrayList<Ergebnis> args:argss){
            int s0=0;
            int z = 0;
            for (Ergebnis arg : args) {
                for (z=0; z<arg.zeilen; z++) {
                    for (int s=0; s<arg.spalten; s++) {
                        // Both regions are row-major, so entry (row, col) sits at idx +
                        // spalten*row + col.
                        d.zahlen[erg.idx + erg.spalten*(z0+z) + (s0+s)] = d.zahlen[arg.idx + arg.spalten*z + s];
                    }
                }
                s0 += arg.spalten;
            }
            z0+=z;
        } // argss fertig vereint
        
        if (lösungSpalte==-1){
            // A negative lgs treats the last column as the right-hand side; for example, with 4
            // columns, columns 0 to 2 are eliminated.
            int ende = erg.lgs < 0 ? erg.spalten - 1 : erg.lgs;
            for (int s=0;s<ende;s++){ // Gaußverfahren für alle angegebenen (1.~ende.) Spalten
                löseSpalte(d, gD, s, false, true);
            }
        }else if (lösungSpalte>0){ // Gaußverfahren einen Schritt weiterrechnen
            löseSpalte(d, gD, lösungSpalte-1, lösungEinzelschritt, false);
        }
        return true;
    }

    private void löseSpalte(DatenTerm d, GrafikDaten gD, int s, boolean einzelschritt, boolean tausch) {
        double x;
        // erste Zeile, deren Einträge links von Spalte s alle 0 sind
        int zanf=0;
        zeilenSuchen: while (zanf<erg.zeilen){
            for (int s1=0;s1<s;s1++){
                if (d.zahlen[erg.idx+erg.spalten*zanf+s1]!=0){
                    zanf++;
                    continue zeilenSuchen;
                }
            }
            break;
        }
        double amax=0;
        int zmax=0;
        // With swapping, the row from zanf down with the largest absolute entry in column s
        // becomes the pivot. Without swapping, the first row whose entry reaches epsilon is used
        // in place.
        if (tausch) {
            for (int z=zanf; z<erg.zeilen; z++) {
                if ((x=Math.abs(d.zahlen[erg.idx + erg.spalten*z + s])) > amax) {
                    amax = x;
                    zmax = z;
                }
            }
        } else {
            for (; zanf<erg.zeilen && (amax=Math.abs(d.zahlen[erg.idx + erg.spalten*zanf + s])) < gD.epsilon; zanf++) {}
        }
        if (amax>gD.epsilon){
            if (tausch && zmax != zanf) {
                for (int s1=0; s1<erg.spalten; s1++) { // Zeilen tauschen
                    x = d.zahlen[erg.idx + erg.spalten*zanf + s1];
                    d.zahlen[erg.idx + erg.spalten*zanf + s1] = d.zahlen[erg.idx + erg.spalten*zmax + s1];
                    d.zahlen[erg.idx + erg.spalten*zmax + s1] = x;
                }
            }
            int farbIdx=0;
            Color farbe=null;
            if (erg.lgsbeschriften!=null && erg.zeilen<=10){
                erg.lgsbeschriften.farben=new Color[erg.zeilen];
                erg.lgsbeschriften.texte=new String[erg.zeilen];
                for (int z=0;z<erg.zeilen;z++){
                    erg.lgsbeschriften.texte[z]= "";
                    erg.lgsbeschriften.farben[z]= Color.black;
                }
                if (!erg.lgsbeschriften.tFarben.isEmpty()){
                    farbe=new Color(erg.lgsbeschriften.tFarben.get(0).berechnenAllesUInt(gD));
                }
            }
            // Zeile normalisieren & tilgen:
            if ( (x = d.zahlen[erg.idx + erg.spalten * zanf + s]) != 1) {
                if (erg.lgsbeschriften!=null && erg.zeilen<=10){
                    erg.lgsbeschriften.farben[zanf]=farbe;
                    farbIdx++;
                    // Once tFarben is used up, the last color is reused.
                    if (farbIdx<erg.lgsbeschriften.tFarben.size()){
                        farbe=new Color(erg.lgsbeschriften.tFarben.get(farbIdx).berechnenAllesUInt(gD));
                    }
                    erg.lgsbeschriften.texte[zanf]=(x<0?"-":"")+römischeZahlen[zanf]+":"+gD.toString(Math.abs(x));
                }
                for (int s1=erg.spalten-1; s1>s; s1--) {
                    d.zahlen[erg.idx + erg.spalten*zanf + s1] /= x;
                }
                d.zahlen[erg.idx + erg.spalten * zanf + s] = 1;
                if (einzelschritt) {
                    return;
                }
            }
            for (int z=0;z<erg.zeilen;z++){
                if (z!=zanf && (x = d.zahlen[erg.idx + erg.spalten * z + s]) != 0) {
                    if (erg.lgsbeschriften!=null && erg.zeilen<=10){
                        erg.lgsbeschriften.farben[z]=farbe;
                        farbIdx++;
                        if (farbIdx<erg.lgsbeschriften.tFarben.size()){
                            farbe=new Color(erg.lgsbeschriften.tFarben.get(farbIdx).berechnenAllesUInt(gD));
                        }
                        double absx;
                        // For example, factor 3 in row index 2 against pivot row index 0 gives
                        // "III-I'·3". A negative factor prints "+", and a factor of 1 omits the
                        // multiplier.
                        erg.lgsbeschriften.texte[z]=römischeZahlen[z]+(x<0?"+":"-")+römischeZahlen[zanf]+"'"+((absx=Math.abs(x))!=1? "·"+gD.toString(absx):"");
                    }
                    // Ursprüngliche Zeile tilgen:
                    for (int s1=erg.spalten-1; s1>s; s1--) {
                        // Columns are updated from the right, and the column-s factor is zeroed
                        // only after the loop, since every update reads it; each result goes
                        // through gD.runden.
                        d.zahlen[erg.idx + erg.spalten*z + s1] = gD.runden(d.zahlen[erg.idx + erg.spalten*z + s1] - d.zahlen[erg.idx + erg.spalten*zanf + s1]*d.zahlen[erg.idx + erg.spalten * z + s]);
                    }
                    d.zahlen[erg.idx + erg.spalten*z + s] = 0;
                    if (einzelschritt) {
                        return;
                    }
                }
            }
        }else{
            // With no usable pivot the column is left unchanged and the labels are reset to blank
            // black rows.
            if (erg.lgsbeschriften!=null && erg.zeilen<=10){
                erg.lgsbeschriften.farben=new Color[erg.zeilen];
                erg.lgsbeschriften.texte=new String[erg.zeilen];
                for (int z=0;z<erg.zeilen;z++){
                    erg.lgsbeschriften.texte[z]="";
                    erg.lgsbeschriften.farben[z]=Color.black;
                }
            }
        }
    }

}
