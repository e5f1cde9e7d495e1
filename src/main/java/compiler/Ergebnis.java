/*
 * Describes the type, shape, constness and storage slot of one intermediate value while a term is
 * compiled, and builds the operator objects that compute it. Static factories create descriptors
 * for numbers, strings, big integers, data records and functions, each reserving a slot through
 * the DatenTerm it receives. Each operator method checks operand kinds with the test helpers,
 * builds a result descriptor through one of the private combiners, registers the matching operator
 * with t.operation at the result's konstant level, and returns the result; when no case fits it
 * throws TermError. Types and constness are bit flags and ordered levels, so combining operands is
 * an OR plus a max.
 */
package compiler;

import java.util.ArrayList;

import operatoren.Argument;
import operatoren.BedingungString;
import operatoren.BedingungZahl;
import operatoren.BeginntmitString;
import operatoren.BerechneLGS;
import operatoren.BinomialKoeffizient;
import operatoren.Durch;
import operatoren.DurchString;
import operatoren.DurchStringZahl;
import operatoren.EndetmitString;
import operatoren.Fakultät;
import operatoren.Gleich;
import operatoren.GleichString;
import operatoren.Größer;
import operatoren.GrößerGleich;
import operatoren.GrößerGleichString;
import operatoren.GrößerString;
import operatoren.HochKonstanteZahl;
import operatoren.HochMatrix;
import operatoren.HochString;
import operatoren.HochStringZahl;
import operatoren.HochZahl;
import operatoren.Kleiner;
import operatoren.KleinerGleich;
import operatoren.KleinerGleichString;
import operatoren.KleinerString;
import operatoren.Mal1;
import operatoren.MalKonstante;
import operatoren.MalMatrix;
import operatoren.MalMatrixAffin;
import operatoren.MalSkalar;
import operatoren.MalString;
import operatoren.MalStringZahl;
import operatoren.Minus;
import operatoren.MinusSpalte;
import operatoren.MinusString;
import operatoren.MinusStringZahl;
import operatoren.Modulo;
import operatoren.ModuloString;
import operatoren.ModuloStringZahl;
import operatoren.Nicht;
import operatoren.NullMinus;
import operatoren.NullMinusString;
import operatoren.Oder;
import operatoren.Plus;
import operatoren.PlusSpalte;
import operatoren.PlusString;
import operatoren.PlusStringZahl;
import operatoren.PunktString;
import operatoren.PunktStringZahl;
import operatoren.Transponiert;
import operatoren.UnGleich;
import operatoren.UnGleichString;
import operatoren.Und;
import operatoren.VonBis;
import operatoren.Winkel;

/** Diese Klasse steht für ein Teilergebnis einer Datensatzberechnung oder für eine Zahl oder für String/Datensatz **/
public class Ergebnis {
	/**
	 * Type flags are bits: ZAHL 1, STRING 2, DATENSATZ 4, FUNKTION 8; combined kinds are ORs, so
	 * DATENSATZZAHL is 5, and a test like (typ & ZAHL) != 0 accepts plain, record and function
	 * numbers alike.
	 */
	public static final int ZAHL = 1;
	public static final int STRING = 2;
	public static final int DATENSATZ = 4;
	public static final int DATENSATZZAHL = ZAHL | DATENSATZ;
	public static final int DATENSATZSTRING = STRING | DATENSATZ;
	public static final int FUNKTION = 8;
	public static final int FUNKTIONZAHL = FUNKTION | ZAHL;
	public static final int FUNKTIONSTRING = FUNKTION | STRING;
	public static final int DATENSATZFUNKTION = DATENSATZ | FUNKTION;
	
	/**
	 * BIGINTEGER is 16 | STRING = 18, so it also carries the STRING bit: (typ & STRING) != 0 holds
	 * for big integers, while (typ & BIGINTEGER) == BIGINTEGER is needed to tell them from plain
	 * strings. DATENSATZBIGINTEGER is 22 and FUNKTIONBIGINTEGER is 26.
	 */
	public static final int BIGINTEGER = 16 | STRING;
	public static final int FUNKTIONBIGINTEGER = FUNKTION | BIGINTEGER;		
	public static final int DATENSATZBIGINTEGER = DATENSATZ | BIGINTEGER;		
	
	/** Zu welcher dieser Gruppen gehört das Ergebnis? **/
	public int typ;
	
	/**
	 * Constness levels are ordered KONSTANTE < OBJEKT < VARIABLE, so combining operands with
	 * Math.max yields the least constant level; a constant with a variable gives 3.
	 */
	public static final int KONSTANTE = 1;
	public static final int OBJEKT = 2;
	public static final int VARIABLE = 3;
	
	/** Wird eine Konstante oder eine Variable geliefert? **/
	public int konstant;
	
	/**
	 * Object kinds are distinct powers of two; 0 in objekt means a plain point or no object.
	 */
	public static final int GERADE = 1;
	public static final int HALBGERADE = 2;
	public static final int STRECKE = 4;
	public static final int KREIS = 8;
	public static final int BOGEN = 16;
	
	/** Welches Objekt wird geliefert? 0=Punkt **/
	public int objekt;
	
	/** Anzahl der Spalten des Ergebnisses **/
	public int spalten;
	
	/** Anzahl der Zeilen des Ergebnisses **/
	public int zeilen;
	
	/** Bekommen wir die LGS direkt ausgerechnet?
	 * 	Dann haben die folgende Daten einen Sinn!
	 */
	public int lgs;
	public BerechneLGS.Beschriftung lgsbeschriften;
	/**
	 * Arrow codes stored in pfeil; they travel together with objekt and lgs whenever a result
	 * keeps an operand's geometry.
	 */
	public static final int VORWÄRTS = 1;
	public static final int RÜCKWÄRTS = 2;
	public static final int QUER = 4;	
	public int pfeil; // 0 (normal), VORWÄRTS, RÜCKWÄRTS oder QUER
	
	/** Hier steht der Index des Ergebnisses der Operation **/
	public int idx; 
	
	/** Wenn wir einen Datensatz liefern **/
	public ArrayList<Argument> argumente;
	
	/** Bei Enthalten auch Objekte steht hier die Anzahl der Variablen. 0=berechnet **/
	public int anzahlVariablen;
	
	/**
	 * Only typ is taken here; objekt, lgs, lgsbeschriften and anzahlVariablen are reset, while
	 * idx, zeilen, spalten, konstant, pfeil and argumente keep Java defaults (0 or null) until a
	 * factory or operator method sets them.
	 */
	public Ergebnis(int typ) {
		this.typ = typ;
		this.objekt = 0;
		this.lgs = 0;
		this.lgsbeschriften = null;
		anzahlVariablen = 0;
	}
	
	/**
	 * Reserves zeilen*spalten number slots through d, e.g. 3 rows by 4 columns gives 12, and
	 * always marks the value VARIABLE regardless of d.konstante.
	 */
	public static Ergebnis Zahlen(DatenTerm d, int zeilen, int spalten) {
		Ergebnis e = new Ergebnis(ZAHL); 			
		e.idx = d.neueZahlen(zeilen * spalten);
		e.spalten = spalten;
		e.zeilen = zeilen;
		e.konstant = VARIABLE;
		return e;
	}
	
	/**
	 * A 1x1 number whose slot comes from d.neueZahl(z); its constness is whatever level
	 * d.konstante holds at this moment.
	 */
	public static Ergebnis Zahl(DatenTerm d, double z) {
		Ergebnis e = new Ergebnis(ZAHL);			
		e.idx = d.neueZahl(z);
		e.zeilen = 1;
		e.spalten = 1;
		e.konstant = d.konstante;
		return e;
	}
	
	/**
	 * Wraps an existing slot index without reserving anything; always 1x1 and VARIABLE.
	 */
	public static Ergebnis Variable(int idx) {
		Ergebnis e = new Ergebnis(ZAHL);			
		e.idx = idx;
		e.zeilen = 1;
		e.spalten = 1;
		e.konstant = VARIABLE;
		return e;
	}
	
	/**
	 * bigInteger only switches the type to BIGINTEGER; both kinds store s via d.neuerString and
	 * leave zeilen and spalten at 0.
	 */
	public static Ergebnis String(DatenTerm d, String s, boolean bigInteger) {		
		Ergebnis e = new Ergebnis(bigInteger ? BIGINTEGER : STRING);			
		e.idx = d.neuerString(s);
		e.konstant = d.konstante;
		return e;
	}
	
	/**
	 * An empty string slot for an operator result, always VARIABLE.
	 */
	public static Ergebnis String(DatenTerm d) {		
		Ergebnis e = new Ergebnis(STRING);			
		e.idx = d.neuerString();
		e.konstant = VARIABLE;
		return e;
	}
	
	/**
	 * Fresh slot with the same layout as ealt: number types get zeilen*spalten slots and keep
	 * objekt, lgs and pfeil; any other type gets one string slot. The argumente list is shared,
	 * not copied, so a later addAll on either descriptor shows in both.
	 */
	public static Ergebnis Ergebnis(DatenTerm d, Ergebnis ealt) {
		Ergebnis eneu = new Ergebnis(ealt.typ);					
		if ((ealt.typ & ZAHL) != 0) {
			eneu.idx = d.neueZahlen(ealt.zeilen*ealt.spalten);			
			eneu.zeilen = ealt.zeilen;
			eneu.spalten = ealt.spalten;
			eneu.objekt = ealt.objekt;		
			eneu.lgs = ealt.lgs;
			eneu.pfeil = ealt.pfeil;
		} else {
			eneu.idx = d.neuerString();
		}		
		eneu.argumente = ealt.argumente;
		eneu.anzahlVariablen = ealt.anzahlVariablen;
		eneu.konstant = ealt.konstant;
		return eneu;	
	}
	
	/**
	 * Same idea as the copy above but taken from the object's stored descriptor oo.erg; the branch
	 * tests eneu.typ, which equals oo.erg.typ. The argument list is dropped, anzahlVariablen stays
	 * 0 and konstant is forced to OBJEKT.
	 */
	public static Ergebnis Ergebnis(DatenTerm d, Objekt oo) {
		Ergebnis eneu = new Ergebnis(oo.erg.typ);					
		if ((eneu.typ & ZAHL) != 0) {
			eneu.idx = d.neueZahlen(oo.erg.zeilen*oo.erg.spalten);						
		} else {
			eneu.idx = d.neuerString();
		}
		eneu.objekt = oo.erg.objekt;		
		eneu.lgs = oo.erg.lgs;
		eneu.pfeil = oo.erg.pfeil;
		eneu.zeilen = oo.erg.zeilen;
		eneu.spalten = oo.erg.spalten;
		eneu.argumente = null;
		eneu.konstant = OBJEKT;  // Objekte sind nicht konstant!
		return eneu;	
	}
	
	/**
	 * A record column with one number per row of oo, e.g. oo.zeilen 5 gives a 5x1 vector with 5
	 * slots, plus an empty argument list that later combiners append to.
	 */
	public static Ergebnis DatensatzZahl(DatenTerm d, Objekt oo) {		
		Ergebnis eneu = new Ergebnis(DATENSATZZAHL);					
		eneu.idx = d.neueZahlen(oo.zeilen); 		
		eneu.zeilen = oo.zeilen;
		eneu.spalten = 1;
		eneu.argumente = new ArrayList<Argument>();
		eneu.konstant = VARIABLE;
		return eneu;	
	}
	
	/**
	 * A negative oo.zeilen selects the big-integer record type; either way one string slot and a
	 * 1x1 shape.
	 */
	public static Ergebnis DatensatzString(DatenTerm d, Objekt oo) {
		Ergebnis eneu = new Ergebnis((oo.zeilen < 0) ? DATENSATZBIGINTEGER : DATENSATZSTRING);					
		eneu.idx = d.neuerString(); 		
		eneu.spalten = 1;
		eneu.zeilen = 1;		
		eneu.argumente = new ArrayList<Argument>();
		eneu.konstant = VARIABLE;
		return eneu;	
	}
	
	/**
	 * Function result copying shape, geometry fields and anzahlVariablen from oo.erg, with the
	 * type fixed to FUNKTIONZAHL and konstant to VARIABLE.
	 */
	public static Ergebnis Funktion(DatenTerm d, Objekt oo) {
		Ergebnis eneu = new Ergebnis(FUNKTIONZAHL);					
		eneu.objekt = oo.erg.objekt;		
		eneu.lgs = oo.erg.lgs;
		eneu.pfeil = oo.erg.pfeil;
		eneu.idx = d.neueZahlen(oo.erg.zeilen*oo.erg.spalten); 				
		eneu.anzahlVariablen = oo.erg.anzahlVariablen;
		eneu.zeilen = oo.erg.zeilen;		
		eneu.spalten = oo.erg.spalten;
		eneu.argumente = new ArrayList<Argument>();
		eneu.konstant = VARIABLE;
		return eneu;		
	}
	
	
	/**
	 * Scalar function of one variable; its constness follows d.konstante, unlike the object-based
	 * variant, which is always VARIABLE.
	 */
	public static Ergebnis Funktion(DatenTerm d) {
		Ergebnis eneu = new Ergebnis(FUNKTIONZAHL);					
		eneu.idx = d.neueZahlen(1); 		
		eneu.anzahlVariablen = 1;		
		eneu.spalten = 1;
		eneu.zeilen = 1;
		eneu.argumente = new ArrayList<Argument>();
		eneu.konstant = d.konstante;
		return eneu;
	}
	
	/**
	 * A column of z function values, z slots, one variable; e.g. z 3 gives a 3x1 descriptor.
	 */
	public static Ergebnis Funktion(DatenTerm d, int z) {
		Ergebnis eneu = new Ergebnis(FUNKTIONZAHL);					
		eneu.idx = d.neueZahlen(z); 		
		eneu.anzahlVariablen = 1;
		eneu.zeilen = z;
		eneu.spalten = 1;		
		eneu.argumente = new ArrayList<Argument>();
		eneu.konstant = d.konstante;
		return eneu;
	}
	
	/**
	 * Scalar record function, always VARIABLE and with one variable.
	 */
	public static Ergebnis Datensatzfunktion(DatenTerm d) {
		Ergebnis eneu = new Ergebnis(DATENSATZFUNKTION);					
		eneu.idx = d.neueZahlen(1); 		
		eneu.anzahlVariablen = 1;
		eneu.spalten = 1;
		eneu.zeilen = 1;
		eneu.argumente = new ArrayList<Argument>();
		eneu.konstant =  VARIABLE;
		return eneu;
	}
	
	/** Ist das Ergebnis ein Objekt oder ein Punkt? **/
	public boolean objektOderPunkt() {
		// Requires the ZAHL bit, then either a nonzero objekt or a 2- or 3-row column vector: with
		// objekt 0, a 3x1 value counts as a point, while a 4x1 or 3x2 value does not.
		return ((typ & ZAHL) != 0) && (objekt != 0 || (spalten == 1 && zeilen >= 2 && zeilen <= 3)); // Objekt gefunden oder Punktmerkmal, 2D oder 3D Punkt
	}
	
	/**
	 * Core combiner for numeric binary results: the type is the OR of both types, so a plain
	 * number with a record number becomes DATENSATZZAHL. Geometry fields come from this, and
	 * callers overwrite them when b's should win; the shape is chosen by the caller.
	 */
	private Ergebnis ZahlOderDatensatz(DatenTerm d, Ergebnis b, int zeilen, int spalten) {
		Ergebnis eneu = new Ergebnis(typ | b.typ);
		eneu.objekt = objekt;
		eneu.lgs = lgs;
		eneu.pfeil = pfeil;
		eneu.idx = d.neueZahlen(zeilen * spalten);
		eneu.zeilen = zeilen;
		eneu.spalten = spalten;
		// Not copied: when this has a list, b's arguments are appended to this operand's own list
		// object and the result shares it; if only b has one, that list is reused; if both are
		// null the result stays null.
		if (this.argumente != null) {			
			eneu.argumente = this.argumente;
			if (b.argumente != null) {		
				eneu.argumente.addAll(b.argumente);
			}				
		} else {
			eneu.argumente = b.argumente; // in b oder null
		}		
		// The least constant level wins, and the variable count is the first positive one,
		// preferring this.
		eneu.konstant = Math.max(konstant, b.konstant);
		eneu.anzahlVariablen = (anzahlVariablen > 0) ? anzahlVariablen : b.anzahlVariablen;
		return eneu;
	}
	
		private Ergebnis ZahlOderDatensatzAusString(DatenTerm d, Ergebnis b) {
			// String comparisons yield a number: the STRING bit is cleared and ZAHL set while
			// record and function bits stay, e.g. DATENSATZSTRING 6 with STRING 2 gives (6 & ~2) |
			// 1 = 5, DATENSATZZAHL. The result is always 1x1, with objekt and lgs left at 0.
			Ergebnis eneu = new Ergebnis((typ | b.typ) & ~STRING | ZAHL);
			eneu.pfeil = 0;
			eneu.idx = d.neueZahlen(1);
			eneu.zeilen = 1;
			eneu.spalten = 1;
			if (this.argumente != null) {			
				eneu.argumente = this.argumente;
				if (b.argumente != null) {		
					eneu.argumente.addAll(b.argumente);
				}				
			} else {
				eneu.argumente =  b.argumente;
			}		
			eneu.konstant = Math.max(konstant, b.konstant);
			eneu.anzahlVariablen = (anzahlVariablen > 0) ? anzahlVariablen : b.anzahlVariablen;
			return eneu;
		}
	
	private Ergebnis StringOderDatensatz(DatenTerm d, Ergebnis b) {
		// The result is a plain string plus any DATENSATZ and FUNKTION bits of either operand,
		// with DATENSATZFUNKTION (12) used as the mask, e.g. 6 with 2 gives 2 | (6 & 12) = 6; two
		// big integers give plain STRING since 18 & 12 is 0.
		Ergebnis eneu = new Ergebnis(STRING | ((typ | b.typ) & DATENSATZFUNKTION));
		eneu.idx = d.neuerString();
		eneu.spalten = 1;
		eneu.zeilen = 1;
		if (this.argumente != null) {			
			eneu.argumente = this.argumente;
			if (b.argumente != null) {		
				eneu.argumente.addAll(b.argumente);
			}				
		} else {
			eneu.argumente = b.argumente;
		}		
		eneu.konstant = Math.max(konstant, b.konstant);
		eneu.anzahlVariablen = (anzahlVariablen > 0) ? anzahlVariablen : b.anzahlVariablen;
		return eneu;
	}
	
	private Ergebnis BigIntegerOderDatensatz(DatenTerm d, Ergebnis b) {
		// Same as StringOderDatensatz but based on BIGINTEGER, so the result keeps the big-integer
		// bits; objekt, lgs and pfeil stay 0.
		Ergebnis eneu = new Ergebnis(BIGINTEGER | ((typ | b.typ) & DATENSATZFUNKTION));
		eneu.idx = d.neuerString();
		eneu.spalten = 1;
		eneu.zeilen = 1;
		if (this.argumente != null) {			
			eneu.argumente = this.argumente;
			if (b.argumente != null) {		
				eneu.argumente.addAll(b.argumente);
			}				
		} else {
			eneu.argumente = b.argumente;
		}		
		eneu.konstant = Math.max(konstant, b.konstant);
		eneu.anzahlVariablen = (anzahlVariablen > 0) ? anzahlVariablen : b.anzahlVariablen;
		return eneu;
	}
	
	/**
	 * Three-operand combiner for conditional selection: the shape is b's rows by c's columns,
	 * geometry comes from this, the argument lists merge into the first non-null list in the order
	 * this, b, c, and constness is the maximum of all three.
	 */
	private Ergebnis ZahlOderDatensatz(DatenTerm d, Ergebnis b, Ergebnis c) {		
		Ergebnis eneu = new Ergebnis(typ | b.typ | c.typ );
		eneu.objekt = objekt;
		eneu.lgs = lgs;
		eneu.pfeil = pfeil;
		eneu.idx = d.neueZahlen(b.zeilen * c.spalten); 				
		eneu.zeilen = b.zeilen;
		eneu.spalten = c.spalten;
		if (this.argumente != null) {	
			eneu.argumente = this.argumente;
			if (b.argumente != null) {
				eneu.argumente.addAll(b.argumente);	
			}
			if (c.argumente != null) {
				eneu.argumente.addAll(c.argumente);
			}				
		} else if (b.argumente != null) { 
			eneu.argumente = b.argumente;
			if (c.argumente != null) {
				eneu.argumente.addAll(c.argumente);
			}					
		} else {
			eneu.argumente = c.argumente;
		}
		eneu.konstant = Math.max(konstant, Math.max(b.konstant, c.konstant));	
		eneu.anzahlVariablen = (anzahlVariablen > 0) ? anzahlVariablen : ((b.anzahlVariablen > 0) ? b.anzahlVariablen : c.anzahlVariablen);
		return eneu;
	}
	
	/**
	 * Combines three operands into a 1x1 number with pfeil 0 and objekt and lgs left at 0, for
	 * results that are plain scalars.
	 */
	private Ergebnis ZahlOderDatensatz1(DatenTerm d, Ergebnis b, Ergebnis c) {
		Ergebnis eneu = new Ergebnis(typ | b.typ | c.typ	);
		eneu.pfeil = 0;
		eneu.idx = d.neueZahlen(1); 		
		eneu.zeilen = 1;
		eneu.spalten = 1;
		if (this.argumente != null) {
			eneu.argumente = this.argumente;
			if (b.argumente != null) {
				eneu.argumente.addAll(b.argumente);	
			}
			if (c.argumente != null) {
				eneu.argumente.addAll(c.argumente);
			}				
		} else if (b.argumente != null) { 
			eneu.argumente = b.argumente;
			if (c.argumente != null) {
				eneu.argumente.addAll(c.argumente);
			}					
		} else {
			eneu.argumente = c.argumente;
		}
		eneu.konstant = Math.max(konstant, Math.max(b.konstant, c.konstant));	
		eneu.anzahlVariablen = (anzahlVariablen > 0) ? anzahlVariablen : ((b.anzahlVariablen > 0) ? b.anzahlVariablen : c.anzahlVariablen);
		return eneu;
	}
	
	/**
	 * Both need the ZAHL bit, and together they must not carry both DATENSATZ and FUNKTION, e.g. 5
	 * | 9 = 13 and 13 & 12 = 12, so a record number with a function number fails. Two operands
	 * that are both exactly FUNKTIONZAHL must also have the same variable count.
	 */
	private boolean testZahl(Ergebnis b) {
		return ((typ & ZAHL) != 0) && 
				((b.typ & ZAHL) != 0) && 
			  	(((typ | b.typ) &  DATENSATZFUNKTION) != DATENSATZFUNKTION) &&
			  	(typ != FUNKTIONZAHL  || b.typ != FUNKTIONZAHL || anzahlVariablen == b.anzahlVariablen)
		;
	}
	
	/**
	 * String counterpart; because BIGINTEGER includes the STRING bit, big integers pass this test
	 * too.
	 */
	private boolean testString(Ergebnis b) {
		return ((typ & STRING) != 0) && 
				((b.typ & STRING) != 0) && 
			  	(((typ | b.typ) &  DATENSATZFUNKTION) != DATENSATZFUNKTION) &&
			  	(typ != FUNKTIONSTRING  || b.typ != FUNKTIONSTRING || anzahlVariablen == b.anzahlVariablen)
		;
	}
	
	/**
	 * Needs all BIGINTEGER bits in both operands, so a plain STRING fails: 2 & 18 is 2, not 18.
	 */
	private boolean testBigInteger(Ergebnis b) {
		return ((typ & BIGINTEGER) == BIGINTEGER) && 
				((b.typ & BIGINTEGER) == BIGINTEGER) && 
			  	(((typ | b.typ) &  DATENSATZFUNKTION) != DATENSATZFUNKTION) &&
			  	(typ != FUNKTIONBIGINTEGER  || b.typ != FUNKTIONBIGINTEGER || anzahlVariablen == b.anzahlVariablen)
		;
	}
	
	/**
	 * Three-way version: every pair that is exactly FUNKTIONZAHL on both sides must agree on
	 * anzahlVariablen.
	 */
	private boolean testZahl(Ergebnis b, Ergebnis c) {
		return ((typ & ZAHL) != 0) && 
				((b.typ & ZAHL) != 0) && 
				((c.typ & ZAHL) != 0) && 
			  	(((typ | b.typ | c.typ ) &   DATENSATZFUNKTION) != DATENSATZFUNKTION) &&
			  	(typ != FUNKTIONZAHL  || b.typ != FUNKTIONZAHL || anzahlVariablen == b.anzahlVariablen) &&
			  	(typ != FUNKTIONZAHL  || c.typ != FUNKTIONZAHL || anzahlVariablen == c.anzahlVariablen) &&
			  	(b.typ != FUNKTIONZAHL  || c.typ != FUNKTIONZAHL || b.anzahlVariablen == c.anzahlVariablen)
		;
	}
	
	/**
	 * Static so callers can test either order; the first operand is the string side and the
	 * numeric side must be a 1x1 scalar.
	 */
	private static boolean testStringZahl(Ergebnis erg, Ergebnis b) {
		return ((erg.typ & STRING) != 0) && 
				((b.typ & ZAHL) != 0) && (b.zeilen == 1) && (b.spalten == 1) &&				 
			  	(((erg.typ | b.typ) &  DATENSATZFUNKTION) != DATENSATZFUNKTION) &&
			  	(erg.typ != FUNKTIONSTRING  || b.typ != FUNKTIONZAHL || erg.anzahlVariablen == b.anzahlVariablen)
		;
	}
	
	/**
	 * Big-integer side first, scalar number second; callers pass (this, b) and then (b, this) to
	 * cover both orders.
	 */
	private static boolean testBigIntegerZahl(Ergebnis erg, Ergebnis b) {
		return ((erg.typ & BIGINTEGER) == BIGINTEGER) && 
				((b.typ & ZAHL) != 0) && (b.zeilen == 1) && (b.spalten == 1) &&				 
			  	(((erg.typ | b.typ) &  DATENSATZFUNKTION) != DATENSATZFUNKTION) &&
			  	(erg.typ != FUNKTIONBIGINTEGER  || b.typ != FUNKTIONZAHL || erg.anzahlVariablen == b.anzahlVariablen)
		;
	}
	
	/**
	 * Cases are tried in order and the first match wins, so a 1x1 left operand always takes the
	 * scalar path even when b is 1x1 too. If testZahl holds but no shape rule fits, control falls
	 * past the else-if chain to the TermError.
	 */
	public Ergebnis mal(Ergebnis b, Term t) {		
		// Test, ob ausrechenbar ist
		if (testZahl(b)) {
			// Ein Skalar??
			if (zeilen == 1 && spalten == 1) {
				// Scalar times b: the result has b's shape, and b's geometry replaces the one the
				// combiner took from this.
				Ergebnis erg = ZahlOderDatensatz(t, b, b.zeilen, b.spalten);
				erg.objekt = b.objekt;		
				erg.lgs = b.lgs;
				erg.pfeil =b.pfeil;
				t.operation(new Mal1(erg, this, b), erg.konstant);
				return erg;
			} else if (b.zeilen == 1 && b.spalten == 1) {
				Ergebnis  erg = ZahlOderDatensatz(t, b, zeilen, spalten);
				t.operation(new Mal1(erg, b, this), erg.konstant);
				return erg;
			} else if (spalten == 1 && b.spalten == 1 && zeilen == b.zeilen) {
				// Two column vectors of equal length give a 1x1 result via MalSkalar.
				Ergebnis  erg = ZahlOderDatensatz(t, b, 1, 1);
				t.operation(new MalSkalar(erg, this, b), erg.konstant);
				return erg;
			} else if (objekt == 0 && b.zeilen == spalten) {
				// Matrix mit Vektor multiplizieren
				Ergebnis  erg = ZahlOderDatensatz(t, b, zeilen, b.spalten);
				// Only a plain matrix (objekt 0) may be on the left; e.g. 3x3 times 3x1 gives 3x1,
				// and the result takes b's object kind, lgs and pfeil.
				erg.objekt = b.objekt;	
				erg.lgs = b.lgs;
				erg.pfeil = b.pfeil;
				t.operation(new MalMatrix(erg, this, b), erg.konstant);
				return erg;
			} else if (objekt == 0 && b.zeilen+1 == spalten) {
				// Affine Matrix mit Vektor multiplizieren
				Ergebnis  erg = ZahlOderDatensatz(t, b, zeilen, b.spalten);
				// Affine case: the matrix has one column more than b has rows, e.g. 3x4 times 3x1
				// gives a zeilen by b.spalten result of 3x1.
				erg.objekt = b.objekt;	
				erg.lgs = b.lgs;
				erg.pfeil = b.pfeil;
				t.operation(new MalMatrixAffin(erg, this, b), erg.konstant);
				return erg;
			}
		} else if (testBigInteger(b)) {
			// Reached only when testZahl fails, which it does for big integers since 18 lacks the
			// ZAHL bit.
			Ergebnis erg = BigIntegerOderDatensatz(t, b);			
			t.operation(new MalString(erg, this, b), erg.konstant);
			return erg;
		} else if (testBigIntegerZahl(this, b)) {
			Ergebnis erg = BigIntegerOderDatensatz(t, b);	
			// Mixing a big integer with a number raises constness to at least OBJEKT, so such a
			// result is never KONSTANTE. The big-integer operand is always passed first, and the
			// flag is true when it was the left operand.
			erg.konstant = Math.max(erg.konstant, OBJEKT);
			t.operation(new MalStringZahl(erg, this, b, true), erg.konstant);
			return erg;
		} else if (testBigIntegerZahl(b, this)) {
			Ergebnis erg = BigIntegerOderDatensatz(t, b);	
			erg.konstant = Math.max(erg.konstant, OBJEKT);
			t.operation(new MalStringZahl(erg, b, this, false), erg.konstant);
			return erg;
		} 
		throw new TermError();
	}
	
	/**
	 * Only a scalar may be scaled by a literal factor; the result copies this's layout through the
	 * copy factory.
	 */
	public Ergebnis mal(double faktor, Term t) {		
		// Test, ob ausrechenbar ist
		if ((typ & ZAHL) != 0 && zeilen == 1 && spalten == 1) {			
			Ergebnis erg = Ergebnis(t, this);			
			t.operation(new MalKonstante(erg, this, faktor), erg.konstant);
			return erg; 
		}
		throw new TermError();
	}
	
	/**
	 * Scalars only; the result keeps this's descriptor fields.
	 */
	public Ergebnis fakultät(Term t) {		
		// Test, ob ausrechenbar ist
		if ((typ & ZAHL) != 0 && zeilen == 1 && spalten == 1) {			
			Ergebnis erg = Ergebnis(t, this);			
			t.operation(new Fakultät(erg, this), erg.konstant);
			return erg; 
		}
		throw new TermError();
	}
	
	/**
	 * The divisor must be 1x1 and the dividend keeps its shape, e.g. a 2x3 matrix divided by a
	 * scalar gives 2x3; a non-scalar divisor falls through to TermError.
	 */
	public Ergebnis durch(Ergebnis b, Term t) {		
		// Test, ob ausrechenbar ist
		if (testZahl(b)) {
			if (b.zeilen == 1 && b.spalten == 1) {
				Ergebnis erg = ZahlOderDatensatz(t, b, zeilen, spalten);
				t.operation(new Durch(erg, this, b), erg.konstant);
				return erg;	
			}
		} else if (testBigInteger(b)) {
			Ergebnis erg = BigIntegerOderDatensatz(t, b);			
			t.operation(new DurchString(erg, this, b), erg.konstant);
			return erg;
		} else if (testBigIntegerZahl(this, b)) {
			Ergebnis erg = BigIntegerOderDatensatz(t, b);	
			erg.konstant = Math.max(erg.konstant, OBJEKT);
			t.operation(new DurchStringZahl(erg, this, b, true), erg.konstant);
			return erg;
		} else if (testBigIntegerZahl(b, this)) {
			Ergebnis erg = BigIntegerOderDatensatz(t, b);		
			erg.konstant = Math.max(erg.konstant, OBJEKT);
			t.operation(new DurchStringZahl(erg, b, this, false), erg.konstant);
			return erg;
		} 
		throw new TermError();
	}
	
	/**
	 * Same rules as durch: a scalar right side and a result in this's shape.
	 */
	public Ergebnis modulo(Ergebnis b, Term t) {		
		// Test, ob ausrechenbar ist
		if (testZahl(b)) {
			if (b.zeilen == 1 && b.spalten == 1) {
				Ergebnis erg = ZahlOderDatensatz(t, b, zeilen, spalten);
				t.operation(new Modulo(erg, this, b), erg.konstant);
				return erg;	
			}
		} else if (testBigInteger(b)) {
			Ergebnis erg = BigIntegerOderDatensatz(t, b);			
			t.operation(new ModuloString(erg, this, b), erg.konstant);
			return erg;
		} else if (testBigIntegerZahl(this, b)) {
			Ergebnis erg = BigIntegerOderDatensatz(t, b);	
			erg.konstant = Math.max(erg.konstant, OBJEKT);
			t.operation(new ModuloStringZahl(erg, this, b, true), erg.konstant);
			return erg;
		} else if (testBigIntegerZahl(b, this)) {
			Ergebnis erg = BigIntegerOderDatensatz(t, b);	
			erg.konstant = Math.max(erg.konstant, OBJEKT);
			t.operation(new ModuloStringZahl(erg, b, this, false), erg.konstant);
			return erg;
		}
		throw new TermError();
	}
	
	/**
	 * Equal shapes are tested first, so two n-row columns use Plus and PlusSpalte only handles a
	 * wider left operand with a matching column on the right; in both cases the result has this's
	 * shape.
	 */
	public Ergebnis plus(Ergebnis b, Term t) {		
		// Test, ob ausrechenbar ist
		if (testZahl(b)) {
			// Zwei Skalare, zwei Vectoren, zwei Matrizen oder zwei 4x4 Matrizen??
			if (zeilen == b.zeilen && spalten == b.spalten) {
				Ergebnis erg = ZahlOderDatensatz(t, b, zeilen, spalten);
				t.operation(new Plus(erg, this, b), erg.konstant);
				return erg;	
			} 
			// Matrix + Spaltenvektor
			else if (b.zeilen == zeilen && b.spalten == 1) {
				Ergebnis  erg = ZahlOderDatensatz(t, b, zeilen, spalten);
				t.operation(new PlusSpalte(erg, this, b), erg.konstant);
				return erg;
			}	
		} else if (testBigInteger(b)) {
			Ergebnis erg = BigIntegerOderDatensatz(t, b);			
			t.operation(new PlusString(erg, this, b), erg.konstant);
			return erg;
		} else if (testBigIntegerZahl(this, b)) {
			Ergebnis erg = BigIntegerOderDatensatz(t, b);	
			erg.konstant = Math.max(erg.konstant, OBJEKT);
			t.operation(new PlusStringZahl(erg, this, b, true), erg.konstant);
			return erg;
		} else if (testBigIntegerZahl(b, this)) {
			Ergebnis erg = BigIntegerOderDatensatz(t, b);	
			erg.konstant = Math.max(erg.konstant, OBJEKT);
			t.operation(new PlusStringZahl(erg, b, this, false), erg.konstant);
			return erg;
		} 
		throw new TermError();
	}
	
	/**
	 * Because testString also accepts big integers, two big integers are handled here too and
	 * combine into a STRING-based result.
	 */
	public Ergebnis punkt(Ergebnis b, Term t) {
		// Test, ob ausrechenbar ist
		if (testString(b)) {
			Ergebnis  erg =  StringOderDatensatz(t, b);
			t.operation(new PunktString(erg, this, b), erg.konstant);
			return erg;
		} else if (testStringZahl(this, b)) {
			Ergebnis erg = StringOderDatensatz(t, b);
			erg.konstant = Math.max(erg.konstant, OBJEKT);
			t.operation(new PunktStringZahl(erg, this, b, true), erg.konstant);
			return erg;
		} else if (testStringZahl(b, this)) {
			Ergebnis erg = StringOderDatensatz(t, b);				
			erg.konstant = Math.max(erg.konstant, OBJEKT);
			t.operation(new PunktStringZahl(erg, b, this, false), erg.konstant);
			return erg;
		} 
		throw new TermError();		
	}
	
	/**
	 * Both operands must be scalars; this is passed first to BinomialKoeffizient.
	 */
	public Ergebnis über(Ergebnis b, Term t) {		
		// Test, ob ausrechenbar ist
		if (testZahl(b) && b.zeilen == 1 && b.spalten == 1 && zeilen == 1 && spalten == 1) {
			Ergebnis  erg = ZahlOderDatensatz(t, b, zeilen, spalten);
			t.operation(new BinomialKoeffizient(erg, this, b), erg.konstant);
			return erg;									 	
		} 
		throw new TermError();
	}
	
	/**
	 * Same operator with operands swapped (b first), and only b must be scalar: the result takes
	 * this's shape, e.g. a 3x1 this gives 3x1.
	 */
	public Ergebnis aus(Ergebnis b, Term t) {
		// Test, ob ausrechenbar ist
		if (testZahl(b) && b.zeilen == 1 && b.spalten == 1) {
			Ergebnis  erg = ZahlOderDatensatz(t, b, zeilen, spalten);
			t.operation(new BinomialKoeffizient(erg, b, this), erg.konstant);
			return erg;									 	
		} 
		throw new TermError();
	}
	
	/**
	 * Same shape rules as plus: equal shapes first, then a matching column vector on the right.
	 */
	public Ergebnis minus(Ergebnis b, Term t) {
		// Test, ob ausrechenbar ist
		if (testZahl(b)) {
			// Zwei Skalare, zwei Vectoren, zwei Matrizen oder zwei 4x4 Matrizen??
			if (zeilen == b.zeilen && spalten == b.spalten) {
				Ergebnis  erg = ZahlOderDatensatz(t, b, zeilen, spalten);
				t.operation(new Minus(erg, this, b), erg.konstant);
				return erg;
			} 
			// Matrix - Spaltenvektor
			else if (b.zeilen == zeilen && b.spalten == 1) {
				Ergebnis erg = ZahlOderDatensatz(t, b, zeilen, spalten);
				t.operation(new MinusSpalte(erg, this, b), erg.konstant);
				return erg;
			}
		} else if (testBigInteger(b)) {
			Ergebnis erg = BigIntegerOderDatensatz(t, b);			
			t.operation(new MinusString(erg, this, b), erg.konstant);
			return erg;
		} else if (testBigIntegerZahl(this, b)) {
			Ergebnis erg = BigIntegerOderDatensatz(t, b);	
			erg.konstant = Math.max(erg.konstant, OBJEKT);
			t.operation(new MinusStringZahl(erg, this, b, true), erg.konstant);
			return erg;
		} else if (testBigIntegerZahl(b, this)) {
			Ergebnis erg = BigIntegerOderDatensatz(t, b);			
			erg.konstant = Math.max(erg.konstant, OBJEKT);
			t.operation(new MinusStringZahl(erg, b, this, false), erg.konstant);
			return erg;
		} 
		throw new TermError();
	}	
	
	/**
	 * Any numeric shape is accepted and copied; among strings only big integers qualify, since 2 &
	 * 18 is not 18.
	 */
	public Ergebnis nullMinus(Term t) {		
		// Test, ob ausrechenbar ist
		if ((typ & ZAHL) != 0) {
			Ergebnis erg = Ergebnis(t, this);
			t.operation(new NullMinus(erg, this), erg.konstant);
			return erg;  
		} else if ((typ & BIGINTEGER) == BIGINTEGER) {
			Ergebnis erg = Ergebnis(t, this);
			t.operation(new NullMinusString(erg, this), erg.konstant);
			return erg;  
		}
		throw new TermError();
	}
	
	/**
	 * Scalars only; the result copies this's descriptor.
	 */
	public Ergebnis nicht(Term t) {		
		// Test, ob ausrechenbar ist
		if ((typ & ZAHL) != 0 && zeilen == 1 && spalten == 1) {			
			Ergebnis erg = Ergebnis(t, this);			
			t.operation(new Nicht(erg, this), erg.konstant);
			return erg; 
		}
		throw new TermError();
	}
	
	/**
	 * The layout is copied first and then rows and columns are swapped; the slot count is the same
	 * either way, e.g. 2x3 becomes 3x2 with 6 slots.
	 */
	public Ergebnis transponiert(Term t) {		
		// Test, ob ausrechenbar ist
		if ((typ & ZAHL) != 0) {			
			Ergebnis erg = Ergebnis(t, this);
			erg.zeilen = spalten;
			erg.spalten = zeilen;
			t.operation(new Transponiert(erg, this), erg.konstant);
			return erg; 
		}
		throw new TermError();
	}
	
	/**
	 * The exponent must be a scalar; a scalar base uses HochZahl, a square matrix HochMatrix with
	 * an n by n result, and a non-square base falls through to TermError.
	 */
	public Ergebnis hoch(Ergebnis b, Term t) {		
		// Test, ob ausrechenbar ist
		if (testZahl(b) && b.zeilen == 1 && b.spalten == 1) {
			// Ein Skalar??
			if (zeilen == 1 && spalten == 1) {
				Ergebnis erg = ZahlOderDatensatz(t, b, 1, 1);
				t.operation(new HochZahl(erg, this, b), erg.konstant);
				return erg;	
			} else if (zeilen == spalten) {
				// Matrix potenzieren
				Ergebnis erg = ZahlOderDatensatz(t, b, zeilen, zeilen);
				t.operation(new HochMatrix(erg, this, b), erg.konstant);
				return erg;
			} 
		} else if (testBigInteger(b)) {
			Ergebnis erg = BigIntegerOderDatensatz(t, b);			
			t.operation(new HochString(erg, this, b), erg.konstant);
			return erg;
		} else if (testBigIntegerZahl(this, b)) {
			Ergebnis erg = BigIntegerOderDatensatz(t, b);	
			erg.konstant = Math.max(erg.konstant, OBJEKT);
			t.operation(new HochStringZahl(erg, this, b, true), erg.konstant);
			return erg;
		} else if (testBigIntegerZahl(b, this)) {
			Ergebnis erg = BigIntegerOderDatensatz(t, b);	
			erg.konstant = Math.max(erg.konstant, OBJEKT);
			t.operation(new HochStringZahl(erg, b, this, false), erg.konstant);
			return erg;
		} 
		throw new TermError();
	}
	
	/**
	 * The result descriptor is created before the shape test and serves both branches with this's
	 * shape; a non-square, non-scalar base throws TermError.
	 */
	public Ergebnis hoch(double exp, Term t) {		
		// Test, ob ausrechenbar ist
		if ((typ & ZAHL) != 0) {			
			Ergebnis erg = Ergebnis(t, this);
			// Ein Skalar??
			if (zeilen == 1 && spalten == 1) {
				t.operation(new HochKonstanteZahl(erg, this, exp), erg.konstant);
				return erg;	
			} else if (zeilen == spalten) {
				// Matrix potenzieren
				t.operation(new HochMatrix(erg, this, exp), erg.konstant);
				return erg;				
			} 
		}
		throw new TermError();
	}
	
	/**
	 * Logical operators accept only two numeric scalars.
	 */
	public Ergebnis und(Ergebnis b, Term t) {
		// Test, ob ausrechenbar ist
		if (testZahl(b) && b.zeilen == 1 && b.spalten == 1 && zeilen == 1 && spalten == 1) {
			Ergebnis erg = ZahlOderDatensatz(t, b, 1 , 1);			
			t.operation(new Und(erg, this, b), erg.konstant);
			return erg; 
		}		
		throw new TermError();
	}
	
	public Ergebnis oder(Ergebnis b, Term t) {
		// Test, ob ausrechenbar ist
		if (testZahl(b) && b.zeilen == 1 && b.spalten == 1 && zeilen == 1 && spalten == 1) {
			Ergebnis erg = ZahlOderDatensatz(t, b, 1, 1);			
			t.operation(new Oder(erg, this, b), erg.konstant);
			return erg; 
		}		
		throw new TermError();
	}
	
	/**
	 * The numeric branch is tried first and needs two scalars; otherwise strings, including big
	 * integers through the STRING bit, compare into a 1x1 number built by
	 * ZahlOderDatensatzAusString.
	 */
	public Ergebnis kleinerGleich(Ergebnis b, Term t) {
		// Test, ob ausrechenbar ist
		if (testZahl(b) && b.zeilen == 1 && b.spalten == 1 && zeilen == 1 && spalten == 1) {
			Ergebnis erg = ZahlOderDatensatz(t, b, 1, 1);			
			t.operation(new KleinerGleich(erg, this, b), erg.konstant);
			return erg; 
		} else if (testString(b)) {
			Ergebnis erg = ZahlOderDatensatzAusString(t, b);	
			t.operation(new KleinerGleichString(erg, this, b), erg.konstant);
			return erg; 
		}		
		throw new TermError();
	}
	
	/**
	 * Same dispatch as kleinerGleich: numeric scalars first, then strings.
	 */
	public Ergebnis größerGleich(Ergebnis b, Term t) {
		// Test, ob ausrechenbar ist
		if (testZahl(b) && b.zeilen == 1 && b.spalten == 1 && zeilen == 1 && spalten == 1) {
			Ergebnis erg = ZahlOderDatensatz(t, b, 1, 1);			
			t.operation(new GrößerGleich(erg, this, b), erg.konstant);
			return erg; 
		} else if (testString(b)) {
			Ergebnis erg = ZahlOderDatensatzAusString(t, b);	
			t.operation(new GrößerGleichString(erg, this, b), erg.konstant);
			return erg; 
		} 
		throw new TermError();
	}
	
	public Ergebnis unGleich(Ergebnis b, Term t) {
		// Test, ob ausrechenbar ist
		if (testZahl(b) && b.zeilen == 1 && b.spalten == 1 && zeilen == 1 && spalten == 1) {
			Ergebnis erg = ZahlOderDatensatz(t, b, 1, 1);			
			t.operation(new UnGleich(erg, this, b), erg.konstant);
			return erg; 
		} else if (testString(b)) {
			Ergebnis erg = ZahlOderDatensatzAusString(t, b);	
			t.operation(new UnGleichString(erg, this, b), erg.konstant);
			return erg; 
		}		
		throw new TermError();
	}
	
	public Ergebnis gleich(Ergebnis b, Term t) {
		// Test, ob ausrechenbar ist
		if (testZahl(b) && b.zeilen == 1 && b.spalten == 1 && zeilen == 1 && spalten == 1) {
			Ergebnis erg = ZahlOderDatensatz(t, b, 1, 1);			
			t.operation(new Gleich(erg, this, b), erg.konstant);
			return erg; 
		} else if (testString(b)) {
			Ergebnis erg = ZahlOderDatensatzAusString(t, b);	
			t.operation(new GleichString(erg, this, b), erg.konstant);
			return erg; 
		}		 
		throw new TermError();		
	}
	
	/**
	 * Strings only, big integers included; the answer is a 1x1 number.
	 */
	public Ergebnis beginntmit(Ergebnis b, Term t) {		
		// Test, ob ausrechenbar ist
		if (testString(b)) {
			Ergebnis erg = ZahlOderDatensatzAusString(t, b);	
			t.operation(new BeginntmitString(erg, this, b), erg.konstant);
			return erg; 
		}		 
		throw new TermError();		
	}
	
	public Ergebnis endetmit(Ergebnis b, Term t) {		
		// Test, ob ausrechenbar ist
		if (testString(b)) {
			Ergebnis erg = ZahlOderDatensatzAusString(t, b);	
			t.operation(new EndetmitString(erg, this, b), erg.konstant);
			return erg; 
		}		 
		throw new TermError();		
	}
	
	public Ergebnis kleiner(Ergebnis b, Term t) {
		// Test, ob ausrechenbar ist
		if (testZahl(b) && b.zeilen == 1 && b.spalten == 1 && zeilen == 1 && spalten == 1) {
			Ergebnis erg = ZahlOderDatensatz(t, b, 1, 1);			
			t.operation(new Kleiner(erg, this, b), erg.konstant);
			return erg; 
		} else if (testString(b)) {
			Ergebnis erg = ZahlOderDatensatzAusString(t, b);	
			t.operation(new KleinerString(erg, this, b), erg.konstant);
			return erg; 
		}		
		throw new TermError();
	}
	
	public Ergebnis größer(Ergebnis b, Term t) {
		// Test, ob ausrechenbar ist
		if (testZahl(b) && b.zeilen == 1 && b.spalten == 1 && zeilen == 1 && spalten == 1) {
			Ergebnis erg = ZahlOderDatensatz(t, b, 1, 1);			
			t.operation(new Größer(erg, this, b), erg.konstant);
			return erg; 
		} else if (testString(b)) {
			Ergebnis erg = ZahlOderDatensatzAusString(t, b);	
			t.operation(new GrößerString(erg, this, b), erg.konstant);
			return erg; 
		} 
		throw new TermError();
	}
	
	/**
	 * The condition must be a numeric scalar. Masking out DATENSATZ with ~4 lets the string branch
	 * accept only conditions that are exactly ZAHL or DATENSATZZAHL and alternatives that are
	 * exactly STRING or DATENSATZSTRING, so function types and big integers (18) skip it.
	 */
	public Ergebnis bedingung(Ergebnis b, Ergebnis c, Term t) {
		// Test, ob ausrechenbar ist
		if ((typ & ZAHL) != 0 && zeilen == 1 && spalten == 1) { 
			// Strings???
			if ((typ & ~DATENSATZ) == ZAHL && (b.typ & ~DATENSATZ) == STRING && (c.typ & ~DATENSATZ) == STRING) {
				// The result is a string that is a record if any of the three was; the argument
				// lists merge as in the three-operand combiner, and anzahlVariablen is forced to
				// 0.
				Ergebnis erg = new Ergebnis(STRING | ((typ | b.typ | c.typ ) & DATENSATZ));
				erg.idx = t.neuerString();
				erg.spalten = 1;
				erg.zeilen = 1;
				erg.konstant = Math.max(Math.max(konstant,  b.konstant), c.konstant);	
				if (this.argumente != null) {					
					erg.argumente = this.argumente;
					if (b.argumente != null) {		
						erg.argumente.addAll(b.argumente);
					}
					if (c.argumente != null) {		
						erg.argumente.addAll(c.argumente);
					}				
				} else if (b.argumente != null) {
					erg.argumente = b.argumente;
					if (c.argumente != null) {		
						erg.argumente.addAll(c.argumente);
					}
				} else {
					erg.argumente = c.argumente;
				}
				erg.anzahlVariablen = 0;
				t.operation(new BedingungString(erg, this, b, c), erg.konstant);
				return erg; 
			} else if (testZahl(b, c) && b.zeilen == c.zeilen && b.spalten == c.spalten && b.objekt == c.objekt) {
				//  Zahl???
				Ergebnis erg = ZahlOderDatensatz(t, b, c);			
				// Numeric alternatives must match in shape and object kind; the combiner took
				// geometry from the condition, so b's replaces it here.
				erg.objekt = b.objekt;			
				erg.lgs = b.lgs;
				erg.pfeil = b.pfeil;
				t.operation(new BedingungZahl(erg, this, b, c), erg.konstant);
				return erg; 
			} 
		}
		throw new TermError();		
	}
	
	/**
	 * All three operands must be 2x1 numeric vectors, with b and c plain (objekt 0); the result is
	 * a single number.
	 */
	public Ergebnis winkel(Ergebnis b, Ergebnis c, Term t) {
		// Test, ob ausrechenbar ist
		if ((typ & ZAHL) != 0 && zeilen == 2 && spalten == 1) {
			if (testZahl(b, c) && b.zeilen == 2 && c.zeilen == 2 && b.spalten == 1 && c.spalten == 1
					&& b.objekt == 0 && c.objekt == 0) {
				Ergebnis erg = ZahlOderDatensatz1(t, b, c);			
				t.operation(new Winkel(erg, this, b, c), erg.konstant);
				return erg;
			}
		}
		throw new TermError();
	}
	
	/**
	 * typ must equal ZAHL exactly, so record or function numbers are rejected; von and bis may be
	 * null, otherwise each must be an exact ZAHL scalar too.
	 */
	public Ergebnis vonbis(Ergebnis erg, Ergebnis von, Ergebnis bis, Term t) {
		// Test, ob ausrechenbar ist
		if (typ == ZAHL && zeilen == 1 && spalten == 1 && 
				(von == null || (von.typ == ZAHL && von.zeilen == 1 && von.spalten == 1)) &&
				(bis == null || (bis.typ == ZAHL && bis.zeilen == 1 && bis.spalten == 1))
		) {
			// A new 1x1 slot; the operation is registered as VARIABLE whatever the operands'
			// constness, and the erg passed in is handed to VonBis together with this.
			Ergebnis neu =  Zahlen(t, 1, 1);		
			t.operation(new VonBis(neu, erg, von, bis, this), VARIABLE);
			return neu;
		}
		throw new TermError();
	}	
}
