/*
 * Base for graphics operators that get their result slot through setErgebnis, which must be called
 * before ausführen reads erg.idx.
 */
package operatoren.grafikoperatoren;

import compiler.Ergebnis;

import operatoren.Operator;

public abstract class GOperator implements Operator {
    protected Ergebnis erg;

    public void setErgebnis(final Ergebnis erg) {
        this.erg = erg;
    }
}
