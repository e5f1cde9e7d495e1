/*
 * Assigns a value to an Objekt when executed: either the whole object gets a term or a numeric or
 * string table, or one indexed element is stored in the object's index list. The index and value
 * terms are evaluated against the given GrafikDaten before anything is stored, and indexed entries
 * get a copy of the value.
 */
package befehle;

import compiler.Index;
import compiler.Objekt;
import compiler.Term;

import grafik.GrafikDaten;

import java.util.ArrayList;

public class ObjektBerechnen extends Befehl {

	private final Objekt oo;
	private final Term termIndex;
	private final Term wert;
	private final double[][] daten;
	private final String[][] datenString;

	public ObjektBerechnen(Objekt oo, Term termIndex, Term wert) {
		this(oo, termIndex, wert, null, null);
	}

	public ObjektBerechnen(Objekt oo, Term termIndex, double[][] daten) {
		this(oo, termIndex, null, daten, null);
	}

	public ObjektBerechnen(Objekt oo, Term termIndex, String[][] datenString) {
		this(oo, termIndex, null, null, datenString);
	}

	private ObjektBerechnen(Objekt oo, Term termIndex, Term wert, double[][] daten, String[][] datenString) {
		this.oo = oo;
		this.termIndex = termIndex;
		this.wert = wert;
		this.daten = daten;
		this.datenString = datenString;
	}

	private static Term kopie(Term wert) {
		Term kopie = new Term(wert);
		kopie.zahlen = wert.zahlen.clone();
		kopie.strings = wert.strings.clone();
		return kopie;
	}

	@Override
	public void ausführen(GrafikDaten gD) {
		// Without an index term, -1 selects whole-object assignment below.
		int index = termIndex == null ? -1 : termIndex.berechnenAllesUInt(gD);
		if (wert != null) {
			if (wert.erg.anzahlVariablen > 0)
				wert.berechnenObjekte(gD);
			else
				wert.berechnenAllesNaNErlaubt(gD);
		}
		if (index < 0) {
			if (wert != null)  // Button und Animation setzen den Wert des Objekts: eigene Kopie
				oo.fkt = (wert.flags & Term.BUTTON) != 0 ? kopie(wert) : wert;
			else {
				oo.daten = daten;
				oo.datenString = datenString;
				oo.löscheOriginal();
			}
			return;
		}
		// eigene Kopie des Werts, damit a[1] und a[2] nie denselben Wert teilen
		Index neu;
		// The array clones are shallow: the outer array is new, its rows are shared.
		if (wert != null)
			neu = new Index(index, kopie(wert));
		else if (daten != null)
			neu = new Index(index, daten.clone());
		else
			neu = new Index(index, datenString.clone());
		if (oo.indizes == null)
			oo.indizes = new ArrayList<>();
		// An existing entry with the same index is replaced, so assigning a[2] twice leaves one
		// entry.
		for (int i = 0; i < oo.indizes.size(); i++)
			if (oo.indizes.get(i).index == index) {
				oo.indizes.set(i, neu);
				return;
			}
		oo.indizes.add(neu);
	}
}
