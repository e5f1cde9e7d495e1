/*
 * Plain public-field holder for Terms, integer values, two type codes, a name, a length string, a
 * position and a size.
 */
package grafik;

import compiler.Term;

public class StreckeOderKreis {
    public Term tN1, tN2, tK1, tK2, tName;
    public int n1,n2,k1,k2;
    public int typ1, typ2;
    public String name;
    public String länge;
    public int x, y;
    public int breite, höhe;
}
