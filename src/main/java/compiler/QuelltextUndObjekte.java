/*
 * Scans source text held as a char array, reading tokens at the cursor cIdx that it inherits from
 * QuelltextDaten together with url, the editor references and the index bounds. Reader methods
 * ending in 0 read exactly at cIdx. The same names without the 0 call skipspace first. Variants
 * with F also pass the consumed span to syntaxHighlighting, which splits absolute indices between
 * the task editor and the document editor. Names are kept as start indices into a char array and
 * compared character by character, not as strings. Nested sources, saved cursors and skipspace
 * settings each sit on their own stack, so push and pop calls must be paired.
 */
package compiler;

import befehle.Befehl;
import befehle.BildVideo;
import befehle.SyntaxFehler;

import editor.Editor;
import editor.SyntaxHighlighting;

import grafik.GespeicherteDatei;
import grafik.Zahlen;

import java.net.URL;
import java.util.ArrayList;

import main.Main;

/**
 * Every stack here inserts and removes at position 0, so element 0 is the most recent entry. In
 * quelltextStack the last element is the outermost source.
 */
public class QuelltextUndObjekte extends QuelltextDaten {
    /**
     * The position of each character in this string equals its digit value, so indexOf turns a
     * superscript digit into 0..9 and gives -1 for anything else.
     */
    private final static String hochgestelltZiffern = "⁰¹²³⁴⁵⁶⁷⁸⁹";
    /**
     * Flags for skipspace(int). NUR1LEERZEICHEN is tested by equality, while the other two are
     * tested as bits and can be combined, for example MEHRERELEERZEICHEN | MEHRZEILIG = 6.
     */
    public final static int NUR1LEERZEICHEN = 1;
    public final static int MEHRERELEERZEICHEN = 2;
    public final static int MEHRZEILIG = 4;
    
    public BildVideo bildVideoAnfang;
    /**
     * New objects are inserted at the front, so lookups that walk this list meet the most recently
     * created object first.
     */
    public final ArrayList<Objekt> objekte = new ArrayList<>();
    private final ArrayList<QuelltextDaten> quelltextStack;
    private final ArrayList<Boolean> skipspaceErlaubtSpeicher = new ArrayList<>();
    /**
     * Holds cursor values saved by pushIndex; popIndex restores them in reverse order.
     */
    private final ArrayList<Integer> indexStack = new ArrayList<>();
    public final Main main;
    
    /**
     * With true, skipspace() without flags skips runs of spaces, tabs and line continuations; with
     * false it skips only when a caller passes MEHRERELEERZEICHEN.
     */
    public boolean skipspaceErlaubt = true;
    /**
     * When this list is non-empty, objekt() throws SyntaxFehler on a type mismatch instead of
     * creating or replacing an object.
     */
    public ArrayList<ArrayList<Befehl>> befehleStack;

    // neuen Quelltext auf dem Stack ablegen; der bisherige Zustand wird gesichert
    public void pushQuelltext(String src, URL url) {
        // Snapshot of every field that is overwritten below; popQuelltext copies exactly these
        // fields back.
        quelltextStack.add(0, new QuelltextDaten(idxAnfangDokument, idxAnfangEndText, editorAufgabe, editorDokument, this.src, cIdx, this.url, stdVariable, konstante));
        this.url = url;

        // Both bounds set to 0 make syntaxHighlighting and ersetzeText do nothing for the pushed
        // text, since no non-negative index lies below idxAnfangEndText.
        idxAnfangDokument = 0;
        idxAnfangEndText = 0;

        editorAufgabe = null;
        editorDokument = null;

        // CRLF becomes LF, the content starts at index 1, and the trailing newlines give the last
        // line a '\n' that zeilenende0 and getNeueZeile recognise as a line end.
        this.src = ("\n" + src + "\n\n\n").replace("\r\n", "\n").toCharArray();
        cIdx = 0;

        stdVariable = 0;
        konstante = Ergebnis.KONSTANTE;
    }

    // Quelltext vom Stack nehmen und vorherigen Zustand wiederherstellen
    public boolean popQuelltext() {
        // Returns false and changes nothing when no source is pushed, so a caller can unwind all
        // levels with while (popQuelltext()).
        if (quelltextStack.size() > 0) {
            QuelltextDaten alt = quelltextStack.remove(0);
            this.url = alt.url;
            idxAnfangDokument = alt.idxAnfangDokument;
            idxAnfangEndText = alt.idxAnfangEndText;
            editorAufgabe = alt.editorAufgabe;
            editorDokument = alt.editorDokument;
            src = alt.src;
            cIdx = alt.cIdx;
            stdVariable = alt.stdVariable;
            konstante = alt.konstante;
            return true;
        }

        return false;
    }

    // prüfen, ob kein Quelltext auf dem Stack liegt
    public boolean istEbeneNull()      { return quelltextStack.isEmpty(); }

    // cIdx neu setzen oder aktuelle Position ermitteln
    public int getIndex() { return cIdx; }
    /**
     * No range check; callers use this to rewind the cursor after a failed attempt.
     */
    public void setIndex(int cIdx) { this.cIdx = cIdx; }

    // cIdx temporär speichern bzw. wiederherstellen
    public void pushIndex(int cIdx) { indexStack.add(0, this.cIdx); this.cIdx = cIdx; }
    /**
     * Must follow a matching pushIndex; it restores the cursor saved by that call.
     */
    public void popIndex()          {
        this.cIdx = indexStack.get(0);
        indexStack.remove(0);
    }

    // einstellen, ob skipspace mehrere Leerzeichen überspringen darf
    public void setSkipspaceErlaubt(boolean skipspaceErlaubt) {
        // The old value is pushed so that resetSkipspaceErlaubt can restore it; nested calls
        // unwind in reverse order.
        skipspaceErlaubtSpeicher.add(0, this.skipspaceErlaubt);
        this.skipspaceErlaubt = skipspaceErlaubt;
    }

    // vorherige Einstellung des Skipspace-Verhaltens wiederherstellen
    public void resetSkipspaceErlaubt()   {
        // Must follow a matching setSkipspaceErlaubt.
        skipspaceErlaubt = skipspaceErlaubtSpeicher.get(0);
        skipspaceErlaubtSpeicher.remove(0);
    }
    /**
     * Handles a backslash that joins lines: after optional spaces or tabs it must be followed by
     * end of text, a '#' comment or '\n'. On success cIdx is left on the last consumed character,
     * because the calling loops in skipspace apply ++cIdx themselves. For example, in "\ #x\n"
     * cIdx stops on '\n' and the caller's increment moves past it.
     */
    private boolean skipspaceVerbindeZeilen() {
        if (src[cIdx] == '\\') {
            int i = cIdx + 1;
            // alle Leerzeichen und Tabs überspringen
            while (i < src.length && (src[i] == ' ' || src[i] == '\t')) { ++i; }

            // wenn wir am Ende des Quelltexts sind, ist das auch ok
            if (i == src.length) {
                cIdx = i - 1;
                return true;
            }
            // Kommentar --> bis zum Zeilenende überspringen
            else if (src[i] == '#') {
                int i0 = i;
                for (++i; i < src.length && src[i] != '\n'; ++i) {}
                // Highlights from '#' up to, but not including, the newline.
                syntaxHighlighting(i0, i, SyntaxHighlighting.Kommentar);
                cIdx = (i < src.length ? i : i-1);
                return true;

                // Zeilenende --> überspringen
            } else if (src[i] == '\n') {
                cIdx = i;
                return true;
            }
            // ansonsten werden keine Zeilen verbunden
            else return false;
        }
        return false;
    }

    /**
     * Unlike skipspace, this skips newlines as well, and it does not treat '#' comments or
     * backslash continuations specially.
     */
    public void skipAnfang() {
        while (cIdx < src.length && (src[cIdx] == ' ' || src[cIdx] == '\t' || src[cIdx] == '\n')) {
            ++cIdx;
        }
    }

    // mehrere Leerzeichen, Tabs oder Zeilenumbrüche überspringen
    public void skipspace(int typen) {
        // nur ein Leerzeichen erlaubt
        if (typen == NUR1LEERZEICHEN) {
            // With NUR1LEERZEICHEN at most one space or tab is consumed, and neither continuations
            // nor the skipspaceErlaubt setting apply.
            if (cIdx < src.length && (src[cIdx] == ' ' || src[cIdx] == '\t')) {
                ++cIdx;
                return;
            }

            // mehrere Leerzeichen, Tabs oder Zeilenumbrüche überspringen;
        } else if (skipspaceErlaubt || (typen & MEHRERELEERZEICHEN) != 0) {
            // Leerzeichen und Tabs erlauben
            while (cIdx < src.length && (src[cIdx] == ' ' || src[cIdx] == '\t' || skipspaceVerbindeZeilen())) { ++cIdx; }

            // am Zeilenende: bei MEHRZEILIG in die nächste Zeile wechseln
            if (zeilenende0()) {
                // At a line end or comment, MEHRZEILIG moves to the next line; without it cIdx
                // stays on the '\n' or '#'. Otherwise each "..." continues the statement on the
                // following line, skipping blank lines in between.
                if ((typen & MEHRZEILIG) != 0) {
                    // getNeueZeile also highlights any comment it passes and handles "@@" lines.
                    getNeueZeile();
                    // Leading spaces, tabs and continuations of the new line are skipped so the
                    // caller lands on its first token.
                    while (cIdx < src.length && (src[cIdx] == ' ' || src[cIdx] == '\t' || skipspaceVerbindeZeilen())) { ++cIdx; }
                }
            } else {
                // "..." setzt die Zeile in der nächsten Zeile fort
                while (get0("...")) {
                    // Leerzeichen und Tabs erlauben
                    while (cIdx < src.length && (src[cIdx] == ' ' || src[cIdx] == '\t' || skipspaceVerbindeZeilen())) { ++cIdx; }

                    // Zeilenende
                    while (zeilenende() && getNeueZeile()) { }
                    // Leerzeichen und Tabs erlauben
                    while (cIdx < src.length && (src[cIdx] == ' ' || src[cIdx] == '\t' || skipspaceVerbindeZeilen())) { ++cIdx; }
                }
            }
        }
    }

    // Leerzeichen und Tabs überspringen
    public void skipspace() { skipspace(0); }
    
    // prüfen, ob Zeilenende oder Kommentar erreicht ist, ohne Leerzeichen zu überspringen
    public boolean zeilenende0() { return cIdx == src.length || src[cIdx] == '\n' || src[cIdx] == '#'; }

    // prüfen, ob Zeilenumbruch erreicht ist oder nicht
    public boolean zeilenende() {
        // Uses skipspace() without flags, so when skipspaceErlaubt is false only the character at
        // cIdx is checked.
        skipspace();
        return zeilenende0();
    }

    // prüfen, ob aktuelles Symbol ein Unicode- Buchstabe, Ziffer oder Unterstrich ist
    public boolean isName(int cIdx)   { return cIdx < src.length && isName(src[cIdx]); }
    // prüfen, ob aktuelles Symbol ein Klammeraffe, Unicode- Buchstabe, Ziffer oder Unterstrich ist
    public boolean isNameKlammeraffe(int cIdx)   { return cIdx < src.length && isNameKlammeraffe(src[cIdx]); }
    // prüfen, ob aktuelles Symbol ein Unicode- Buchstabe, Ziffer oder Unterstrich ist
    public boolean isName()   { return isName(cIdx); }
    // prüfen, ob aktuelles Symbol ein Klammeraffe, Unicode- Buchstabe, Ziffer oder Unterstrich ist
    public boolean isNameKlammeraffe() { return isNameKlammeraffe(cIdx); }
    
    // prüfen, ob eingegebenes Symbol ein Unicode-Buchstabe, Ziffer, Unterstrich, ●, ` oder ´ ist
    public static boolean isName(char c) { return Character.isUnicodeIdentifierPart(c) || c == '●' || c == '`' || c == '´'; }
    // prüfen, ob eingegebenes Symbol ein Klammeraffe oder ein Namenszeichen ist
    public static boolean isNameKlammeraffe(char c) { return isName(c) || c == '@'; }
    
    // prüfen, ob aktuelles Symbol ein Unicode- Buchstabe oder ein Unterstrich ist
    public boolean isNameStart(int cIdx)  {
        // Digits and '@' may appear inside names but cannot start one.
        return cIdx < src.length && (Character.isUnicodeIdentifierStart(src[cIdx]) || src[cIdx] == '_');
    }

    // prüfen, ob aktuelles Symbol ein Unicode- Buchstabe oder ein Unterstrich ist
    public boolean isNameStart() { return isNameStart(cIdx); }

    // prüfen, ob eingegebenes Symbol ein Unicode- Buchstabe oder ein Unterstrich ist
    public static boolean isNameStart(char c) {
        // Same test as isNameStart(int), but for a character passed in.
        return Character.isUnicodeIdentifierStart(c) || c == '_';
    }

    // prüfen, ob eingegebenes Symbol ein Klammeraffe, Unicode- Buchstabe oder ein Unterstrich ist
    public static boolean isNameStartKlammeraffe(char c) {
        // Used by get0(String) and get0I to decide whether a keyword needs a word boundary after
        // it.
        return Character.isUnicodeIdentifierStart(c) || c == '_' || c == '@';
    }

    // bis zur nächsten Zeile springen und einen Kommentar dabei syntax-highlighten.
    // Beginnt die neue Zeile mit "@@", so wird das "@@" auf Ebene null übersprungen;
    // auf anderen Ebenen wird die ganze Zeile wie ein Kommentar übersprungen.
    public boolean getNeueZeile() {
        // i0 keeps the position of the first '#' on the rest of the current line, so the whole
        // comment is highlighted once the newline is reached.
        int i0 = -1;
        while (cIdx < src.length) {
            // Only the first '#' counts; a second '#' inside the comment does not move the start.
            if (src[cIdx] == '#' && i0 < 0) {
                i0 = cIdx;
            }

            // bei nächster Zeile: Kommentar syntax-highlighten
            if (src[cIdx++] == '\n') {
                // Kommentar syntax-highlighten
                if (i0 >= 0) syntaxHighlighting(i0, cIdx, SyntaxHighlighting.Kommentar);

                // At level null the "@@" is highlighted and skipped, and parsing goes on in that
                // line. At deeper levels i0 is set to the line start and the loop goes on, so the
                // whole line is highlighted as a comment and skipped, including any run of such
                // lines.
                if (cIdx + 1 < src.length && src[cIdx] == '@' && src[cIdx + 1] == '@') {
                    if (istEbeneNull()) {
                        syntaxHighlighting(cIdx, cIdx + 2, SyntaxHighlighting.Kommentar);
                        cIdx += 2;
                    } else {
                        i0 = cIdx;
                        continue;
                    }
                }
                
                // cIdx now points to the first character after the newline.
                return true;
            }
        }
        // Reached when no newline remains; cIdx then equals src.length.
        return false;
    }
    
    /**
     * Reads a number literal or a named constant at cIdx without skipping spaces. If no constant
     * name matches, it throws TermError and leaves cIdx unchanged.
     */
    public double getZahl0() {
        int i = cIdx;
        if (i < src.length && Character.isDigit(src[i])) {
            double x;
            int z;
            // Hexadezimalzahl
            if (i + 2 < src.length && src[i] == '0' && Character.toLowerCase(src[i + 1]) == 'x' && (z = Zahlen.hexDigit(src[i + 2])) >= 0) {
                x = z; i += 3;
                while (i < src.length && ((z = Zahlen.hexDigit(src[i])) >= 0)) { x = x * 16 + z; ++i; }

                // naturliche Zahl oder Fließkommazahl
            } else {
                // Accumulates the integer part in a double, so long digit strings do not overflow
                // an int.
                x = src[i] - '0'; ++i;
                while (i < src.length && Character.isDigit(src[i])) { x = x * 10 + (src[i++] - '0'); }

                // Dezimalzahl
                if (i + 1 < src.length && (src[i] == '.' || src[i] == ',') && Character.isDigit(src[i + 1])) {
                    // Either '.' or ',' works as decimal separator, but only with a digit after
                    // it, so "3." stays 3 with cIdx on '.'. For "3,25": 3 + 0.1*2 + 0.01*5 = 3.25.
                    x += 0.1 * (src[++i] - '0'); i++;
                    double stellenwert = 0.01;
                    while (i < src.length && Character.isDigit(src[i])) { x += stellenwert * (src[i++] - '0'); stellenwert /= 10; }
                }

                // Exponent
                if (i + 2 < src.length && src[i] == '^' && src[i + 1] == '^') {
                    // The "^^" exponent and the '_' fraction are mutually exclusive after the
                    // integer and decimal parts.
                    boolean minus = false;
                    // minus is assigned inside the condition. If "^^" is followed neither by a
                    // digit nor by '-' and a digit, nothing from "^^" is consumed. "2^^-3" gives 2
                    // * 10^-3 = 0.002.
                    if (Character.isDigit(src[i + 2]) || (i + 3 < src.length && (minus = src[i + 2] == '-') && Character.isDigit(src[i + 3]))) {
                        i += (minus ? 3 : 2);
                        int e = src[i] - '0'; ++i;
                        while (i < src.length && Character.isDigit(src[i])) { e = e * 10 + (src[i++] - '0'); }
                        x *= Math.pow(10, (minus ? -e : +e));
                    }

                // Bruch: x_y1 bedeutet x / y1
                } else if (i + 1 < src.length && src[i] == '_' && Character.isDigit(src[i+1])) {
                    // "3_4" gives 3 / 4 = 0.75.
                    double y1 = src[i + 1] - '0'; i += 2;
                    while (i < src.length && Character.isDigit(src[i])) { y1 = y1 * 10 + (src[i++] - '0'); }

                    // gemischter Bruch: x_y1_y2 bedeutet x + y1 / y2
                    if (i + 1 < src.length && src[i] == '_' && Character.isDigit(src[i+1])) {
                        double y2 = src[i + 1] - '0'; i += 2;
                        while (i < src.length && Character.isDigit(src[i])) { y2 = y2 * 10 + (src[i++] - '0'); }

                        // A second '_' makes a mixed fraction: "1_1_2" gives 1 + 1/2 = 1.5.
                        x += y1 / y2;

                    } else x /= y1;
                }
            }

            // Zahl erfolgreich bestimmt; herausspringen
            syntaxHighlighting(cIdx, i, SyntaxHighlighting.Konstante);
            // The whole literal from the old cIdx to i was highlighted as a constant before the
            // cursor moves.
            cIdx = i;
            return x;
            
            // Konstanten
        } else {
            double x;
            // pi, e, nan, inf and grad match case-insensitively; all other names are
            // case-sensitive. Both get0 and get0I demand a non-name character after a
            // letter-initial name, so "pix" is not pi, and "e" is not taken from "epsilon0".
            if      (get0I("pi") || get0("π")) x = Math.PI;
            else if (get0I("e"))               x = Math.E;
            else if (get0I("nan"))             x = Double.NaN;
            else if (get0I("inf"))             x = Double.POSITIVE_INFINITY;
            else if (get0I("grad"))            x = Math.PI/180;
            else if (get0 ("rot"))             x = 255*256*256;
            else if (get0 ("blau"))            x = 255;
            else if (get0 ("grün"))            x = 160*256;
            else if (get0 ("schwarz"))         x = 0;
            else if (get0 ("weiß"))            x = 255*256*256 + 255*256 + 255;
            else if (get0 ("gelb"))            x = 255*256*256 + 255*256;
            else if (get0 ("lila"))            x = 255*256*256 + 255;
            else if (get0 ("orange"))          x = 255*256*256 + 160*256;
            
                // Naturkonstanten
            else if (get0 ("NA"))   x = 6.02214199e23;             // Avogadro-Konstante
            else if (get0 ("mn"))   x = 1.674927212e-27;       // Masse eines Neutrons, engl: neutron
            else if (get0 ("mp"))   x = 1.67262158e-27;        // Masse eines Protons
            else if (get0 ("u"))    x = 1.66053873e-27;        // atomare Masseneinheit u
            else if (get0 ("me"))   x = 9.1093897e-31;         // Masse eines Elektrons
            else if (get0 ("qe"))   x = 1.602177330e-19;       // elektrische Elementarladung
            else if (get0 ("h"))    x = 6.62607550e-34;        // Wirkungsquantum
            else if (get0 ("k"))    x = 1.3806488130e-23;      // Bolzmann-Konstante (J/K)
            else if (get0 ("c"))    x = 2.99792458E+08;        // Lichtgeschwindigkeit (m/s)
            else if (get0 ("g"))    x = 9.80665;               // Normfallbeschleunigung

            else if (get0("μ0") || get0("mu0")) x = 1.2566370614e-6;                // Induktionskonstante
            else if (get0("ε0") || get0("epsilon0")) x = 8.854187817e-12;
            else if (get0("G")) x = 6.67408e-11;
            else if (get0("rErde")) x = 6371.025e3;
            else if (get0("dErde") || get0("AE")) x = 149.6e9;
            else if (get0("dMond")) x = 384400e3;
            else if (get0("mMond")) x = 7.349e22;
            else if (get0("mErde")) x = 5.974e24;
            else if (get0("mSonne")) x = 1.9891e30;
            else if (get0 ("R"))    x = 8.31445980;            // allgemeinen Gaskonstante (J/(mol*K))

            else throw new TermError();
            // i still holds the starting cursor here, so the matched constant name is highlighted.
            syntaxHighlighting(i, cIdx, SyntaxHighlighting.Konstante);

            return x;
        }
    }

    /**
     * Skips spaces per skipspace(), then parses; it throws TermError like getZahl0.
     */
    public double getZahl() {
        skipspace();
        return getZahl0();
    }

    /**
     * Gives the character just before the cursor, or char 0 at the very start.
     */
    public char letztesZeichen() {
        return (cIdx > 0 ? src[cIdx-1] : 0);
    }

    /**
     * Consumes a single character with no word-boundary check.
     */
    public boolean get0(char c) {
        if (cIdx < src.length && c == src[cIdx]) {
            ++cIdx;
            return true;
        } else return false;
    }

    /**
     * Reads an optional superscript sign followed by superscript digits. "⁻¹²" gives -12. NaN
     * signals "no number here" and leaves cIdx untouched, even when a sign was present; a sign at
     * the end of the text also gives NaN.
     */
    public double getZahlHochgestellt0() {
        int i = cIdx;
        int vorzeichen = 1;
        if (i < src.length) {
            if (src[i] == '⁺') {
                if (++i == src.length) return Double.NaN;
            } else if (src[i] == '⁻') {
                if (++i == src.length) return Double.NaN;
                vorzeichen = -1;
            }
            int x = hochgestelltZiffern.indexOf(src[i]);
            if (x >= 0) {
                int z;
                // Each further superscript digit shifts the value one decimal place: ¹ then ²
                // gives 10*1 + 2 = 12.
                while (++i < src.length && (z = hochgestelltZiffern.indexOf(src[i])) >= 0) { x = 10 * x + z; }

                syntaxHighlighting(cIdx, i, SyntaxHighlighting.Konstante);
                cIdx = i;
                return vorzeichen * x;
            }
        }
        return Double.NaN;
    }

    public double getZahlHochgestellt() {
        skipspace();
        return getZahlHochgestellt0();
    }

    /**
     * Literal match at cIdx. If name starts with a letter, '_' or '@', the next source character
     * must not be a name character, so get0("rot") fails on "rotation". Symbols like "->" need no
     * boundary. An empty name, or a failed match, returns false with cIdx unchanged.
     */
    public boolean get0(String name) {
        if (name.length() > 0) {
            for (int i = cIdx,  n = 0; i < src.length && name.charAt(n) == src[i]; ++i) {
                if (++n == name.length()) {
                    ++i;
                    // The keyword is only a prefix of a longer name, so this leaves the loop and
                    // reports failure.
                    if (isNameStartKlammeraffe(name.charAt(0)) && isName(i)) break;
                    else {
                        cIdx = i;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // wie get0(String), scheitert aber, wenn direkt danach das Zeichen andererKonkurrenzfall folgt
    public boolean get0(String name, char andererKonkurrenzfall) {
        // No word-boundary test here. For example, get0("-", '>') would refuse the '-' of "->" so
        // the arrow can be read as one token elsewhere.
        for (int i = cIdx, n = 0; i < src.length && name.charAt(n) == src[i]; ++i) {
            if (++n == name.length()) {
                ++i;
                // Returns false and leaves cIdx unchanged when the forbidden character follows.
                if (src[i] == andererKonkurrenzfall) return false;
                cIdx = i;
                return true;
            }
        }
        return false;
    }

    /**
     * Skips spaces per skipspace(), then matches like get0(String).
     */
    public boolean get(String name) {
        skipspace();
        return get0(name);
    }

    // wie get(String), scheitert aber, wenn direkt danach das Zeichen andererKonkurrenzfall folgt
    public boolean get(String name, char andererKonkurrenzfall) {
        skipspace();
        return get0(name, andererKonkurrenzfall);
    }

    /**
     * Case-insensitive form of get0(String): each character pair is compared after
     * Character.toLowerCase, with the same word-boundary rule.
     */
    public boolean get0I(String name) {
        for (int i = cIdx, n = 0; i < src.length && Character.toLowerCase(name.charAt(n))==Character.toLowerCase(src[i]); ++i) {
            if (++n == name.length()) {
                ++i;
                if (isNameStartKlammeraffe(name.charAt(0)) && isName(i)) break;
                else {
                    cIdx = i;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches name case-insensitively only when it is directly followed by '_' or a digit. The '_'
     * is consumed and a digit is not. With name "punkt", "Punkt_3" and "punkt3" both leave cIdx on
     * '3', while "punktA" or "punkt " return false.
     */
    public boolean getAnfangUnterstrichOderZiffer0I(String name) {
        for (int i = cIdx, n = 0; i < src.length && Character.toLowerCase(name.charAt(n))==Character.toLowerCase(src[i]); ++i) {
            if (++n == name.length()) {
                ++i;
                if (i < src.length) {
                    // Unterstrich wird mit übersprungen
                    if (src[i] == '_') {
                        cIdx = i+1;
                        return true;
                    } else if (Character.isDigit(src[i])) {
                        cIdx = i;
                        return true;
                    }
                }
                // A full match without '_' or a digit after it is a failure, and cIdx is not
                // moved.
                return false;
            }
        }
        return false;
    }

    public boolean getI(String name) {
        skipspace();
        return get0I(name);
    }

    // Objekt mit Nummer (Bsp.: Hintergrundfarbe3)
    // Rückgabe: <0 bei Syntax-Fehler; =0 falls ohne; >0, Nummer des Objekts
    public int get0IMitNummer(String name) {
        // "Farbe12" gives 12, "Farbe " gives 0, "Farbe0" and "FarbeX" give -1. cIdx moves only for
        // results of 0 or more.
        for (int i = cIdx, n = 0; i < src.length && Character.toLowerCase(name.charAt(n))==Character.toLowerCase(src[i]); ++i) {
            if (++n == name.length()) {
                ++i;
                // A leading '0' is excluded, so numbers start at 1; the '0' then counts as a name
                // character and yields -1.
                if (i < src.length && Character.isDigit(src[i]) && src[i] != '0') {
                    int k = src[i++] - '0';
                    while (i < src.length && Character.isDigit(src[i])) { k = 10*k + src[i++] - '0'; }
                    cIdx = i;
                    return k;
                } else if (isName(i)) {
                    return -1;
                } else {
                    cIdx = i;
                    return 0;
                }
            }
        }
        return -1;
    }

    /**
     * Skips spaces per skipspace(), then behaves like get0IMitNummer.
     */
    public int getIMitNummer(String name) {
        skipspace();
        return get0IMitNummer(name);
    }

    // wird ein Variablenname (ggf. mit geschweiften Klammern) erkannt, so wird der Startindex zurückgegeben, sonst -1
    public int get0() {
        // Returns the start index so the name can be compared later by position. A braced name
        // such as "{a b}" includes both braces and must close on the same line. Otherwise cIdx is
        // restored and -1 is returned.
        int i0 = cIdx;
        if (cIdx < src.length && src[cIdx] == '{') {
            for (++cIdx; cIdx < src.length && src[cIdx] != '\n'; ++cIdx) {
                if (src[cIdx] == '}') { ++cIdx; return i0; }
            }
            cIdx = i0;
        } else if (isNameStart()) {
            ++cIdx;
            // '@' and digits may follow the first character, so "a@1" is read as one name.
            while (isNameKlammeraffe()) { ++cIdx; }
            return i0;
            
        // Name mit Klammeraffe (@anzahl)
        } else if (cIdx < src.length && src[cIdx] == '@') {
            // The '@' is consumed tentatively and given back by the decrement below if neither
            // "anzahl" nor a digit follows.
            ++cIdx;

            // The boundary rule of get0(String) applies, so "@anzahlX" does not match here.
            if (get0("anzahl")) { return i0; }

            // Klammeraffe gefolgt von einer Ziffer (Bsp. @1)
            else if (cIdx < src.length && Character.isDigit(src[cIdx])) {
                for (++cIdx; isNameKlammeraffe(); ++cIdx) { }
                return i0;
            }

            else --cIdx;
        }
        return -1;
    }

    /**
     * Skips spaces per skipspace(), then reads a name like get0().
     */
    public int get() {
        skipspace();
        return get0();
    }

    public String getMakroPfad0() {
        // A quoted path must close on the same line. Inside it a backslash only keeps the next
        // character from ending the string, and the backslash stays in the result. Without a
        // closing quote the result is null and cIdx is unchanged.
        if (cIdx < src.length && src[cIdx] == '"') {
            for (int i = cIdx + 1; i < src.length && src[i] != '\n'; ++i) {
                if (src[i] == '\\' && i+1 < src.length) ++i;
                else if (src[i] == '"') {
                    String s = new String(src, cIdx + 1, i - cIdx - 1);
                    cIdx = i + 1;
                    return s;
                }
            }
        } else if (cIdx < src.length && !Character.isWhitespace(src[cIdx]) && src[cIdx] != '(' && src[cIdx] != '#') {
            // An unquoted path runs up to whitespace or '('. "\ " keeps a space inside the path
            // and is turned into a plain space, so "a\ b.txt(" gives "a b.txt".
            int i0 = cIdx;
            ++cIdx;
            while (cIdx < src.length && !Character.isWhitespace(src[cIdx]) && src[cIdx] != '(') {
                if (src[cIdx] == '\\' && cIdx + 1 < src.length && src[cIdx+1] == ' ') ++cIdx;
                ++cIdx;
            }
            return new String(src, i0, cIdx - i0).replace("\\ ", " ");
        }
        return null;
    }

    /**
     * Skips spaces per skipspace(), then reads the path like getMakroPfad0.
     */
    public String getMakroPfad() {
        skipspace();
        return getMakroPfad0();
    }

    // Rückgabewerte: -1 = fehler; 0..9 = erkannt
    public int getZiffer0F(int nr) {
        // Reads exactly one digit and highlights it with the style nr passed in.
        if (cIdx < src.length && Character.isDigit(src[cIdx])) {
            syntaxHighlighting(cIdx, cIdx+1, nr);
            int i = src[cIdx]-'0';
            ++cIdx;
            return i;
        } else return -1;
    }

    // prüfen, ob Name (Spezialfall n=-1 bedeutet stdVar) an Position cIdx steht
    public boolean get0(int name) {
        // A negative name stands for the single-character stdVariable, which must not be followed
        // by a name character.
        if (name < 0) {
            if (cIdx < src.length && src[cIdx] == stdVariable && !isName(cIdx + 1)) {
                ++cIdx;
                return true;
            } else return false;
        } else {
            int i, n;
            // Compares the name starting at index name with the text at cIdx while both match and
            // are name characters.
            for (i = cIdx, n = name; i < src.length && n < src.length && src[n] == src[i] && isNameKlammeraffe(i); ++n, ++i) { }
            // Succeeds only when both names end at the same point. A name "abc" matches "abc=" but
            // not "abcd", because one side still continues.
            if (!isNameKlammeraffe(i) && !isNameKlammeraffe(n)) {
                cIdx = i;
                return true;
            } else return false;
        }
    }

    // prüfen, ob Name aus ooSrc (Spezialfall n=-1 bedeutet stdVar) an Position cIdx steht
    public boolean get0(char[] ooSrc, int name0) {
        // name0 indexes ooSrc, the char array the name was declared in, which can differ from the
        // current src after pushQuelltext.
        if (name0 < 0) {
            if (cIdx < src.length && src[cIdx] == stdVariable && !isName(cIdx+1)) {
                ++cIdx;
                return true;
            } else return false;
        } else {
            if (cIdx < src.length && src[cIdx] == '{') {
                // A braced name matches only if both arrays agree character by character through
                // the closing '}'.
                for (int i = cIdx, n = name0; i < src.length && n < ooSrc.length && ooSrc[n] == src[i]; ++n, ++i) {
                    if (src[i] == '}') {
                        cIdx = i+1;
                        return true;
                    }
                }
                return false;

            } else {
                int i, n;
                for (i = cIdx, n = name0; i < src.length && n < ooSrc.length && ooSrc[n] == src[i] && isNameKlammeraffe(src[i]); ++n, ++i) { }
                // i != cIdx requires at least one matched character, so an empty match never
                // succeeds.
                if (i != cIdx && !isNameKlammeraffe(i) && (n >= ooSrc.length || !isNameKlammeraffe(ooSrc[n]))) {
                    cIdx = i;
                    return true;
                } else return false;
            }
        }
    }

    // prüfen, ob eine Komponente x, y, z, ... eines Vektors an Position cIdx steht
    public boolean getXYZ0(char[] ooSrc, int name0, int dim) {
        // Matches an object name followed directly by a component letter. dim 2 allows 'x' and
        // 'y', and dim 3 adds 'z'. For a 3-row vector p, "pz" matches and leaves cIdx after 'z',
        // while "pw" fails.
        if (cIdx < src.length && src[cIdx] == '{') {
            for (int i = cIdx, n = name0; i < src.length && n < ooSrc.length && ooSrc[n] == src[i]; ++n, ++i) {
                if (src[i] == '}') {
                    ++i;
                    // The letter must not be followed by another name character, so "pxy" is not a
                    // component access.
                    if (i < src.length && src[i] >= 'x' && src[i] < 'x' + dim && !isNameKlammeraffe(i + 1) && (n >= ooSrc.length || !isNameKlammeraffe(ooSrc[n]))) {
                        cIdx = i + 1;
                        return true;
                    } else return false;
                }
            }
            return false;

        } else {
            int i, n;
            // The loop stops where the stored name ends, because ooSrc[n] is no longer a name
            // character there. The next source character is then checked as the component letter.
            for (i = cIdx, n = name0; i < src.length && n < ooSrc.length && ooSrc[n] == src[i] && isNameKlammeraffe(ooSrc[n]); ++n, ++i) {
            }
            if (i != cIdx && i < src.length && src[i] >= 'x' && src[i] < 'x' + dim && !isNameKlammeraffe(i + 1) && (n >= ooSrc.length || !isNameKlammeraffe(ooSrc[n]))) {
                cIdx = i + 1;
                return true;
            } else return false;
        }
    }

    // prüfen, ob Name (Spezialfall n=-1 bedeutet stdVar) an Position cIdx steht und Leerzeichen überspringen
    public boolean get(int name) {
        // Skips spaces per skipspace(), then matches like get0(int).
        skipspace();
        return get0(name);
    }
    
    // prüfen, ob Name ohne Beachtung der Groß-/Kleinschreibung an Position cIdx steht
    public boolean get0I(int name) {
        // Case-insensitive form of get0(int). The loop checks the name-character property only on
        // the stored name, and the boundary test after it checks both sides.
        int i, n;
        for(i=cIdx,n=name; i<src.length && n<src.length && Character.toLowerCase(src[n])==Character.toLowerCase(src[i]) && isNameKlammeraffe(n); ++n, ++i) { }
        if (!isNameKlammeraffe(i) && !isNameKlammeraffe(n)) {
            cIdx = i;
            return true;
        } else return false;
    }

    // wie get0I(int), zuvor werden Leerzeichen übersprungen
    public boolean getI(int name) {
        // Skips spaces per skipspace(), then matches like get0I(int).
        skipspace();
        return get0I(name);
    }

    /**
     * Compared against single source characters wherever a negative name index stands for this
     * variable.
     */
    public void setStdVariable(char stdVariable) { this.stdVariable = stdVariable; }
    public void setKonstante(int konstante)      { this.konstante = konstante; }
    
    // prüfen, ob name an Position cIdx steht, ohne cIdx zu verändern
    public boolean gleich(String name) {
        // Looks ahead without moving cIdx. Unlike get0(String), a name-character boundary is
        // required after every name, symbols included.
        int i;
        for(i=0; i<name.length() && cIdx+i<src.length && name.charAt(i)==src[cIdx+i]; ++i) { }
        return (i == name.length() && (cIdx+i == src.length || !isNameKlammeraffe(cIdx+i)));
    }
    
    // prüfen, ob die Namen an den Positionen i und j gleich sind (negativer Index bedeutet stdVar)
    public boolean gleich(int i, int j) {
        // Two negative indices both mean stdVariable and so are equal.
        if (i < 0) { return j < 0 || (j < src.length && src[j] == stdVariable && !isName(j+1));
        } else if (j < 0) { return i < src.length && src[i] == stdVariable && !isName(i+1); }
        else {
            // Both indices point into src; the names are equal when they match and end at the same
            // point.
            for (; i < src.length && j < src.length && src[i] == src[j] && isNameKlammeraffe(i); ++i, ++j) { }
            return !isNameKlammeraffe(i) && !isNameKlammeraffe(j);
        }
    }
    
    // prüfen, ob der Name an Position i in ooSrc gleich dem Namen an Position j ist (negativer Index bedeutet stdVar)
    public boolean gleich(char[] ooSrc, int i, int j) {
        // i indexes ooSrc and j indexes src, so a stored object name can be compared with the
        // current text.
        if (i < 0) { return j < 0 ||  (j < src.length && src[j] == stdVariable && !isName(j+1));
        } else if (j < 0) { return i < ooSrc.length && ooSrc[i] == stdVariable && (i+1 >= ooSrc.length || !isName(ooSrc[i+1])); }
        else if (i < ooSrc.length && ooSrc[i] == '{') {
            // Braced names are equal only if both arrays agree up to and including the closing
            // '}'.
            for (; i < ooSrc.length && j < src.length && ooSrc[i] == src[j]; ++i, ++j) {
                if (ooSrc[i] == '}') {
                    return true;
                }
            }
            return false;
        } else {
            // i > i0 below requires at least one common name character.
            int i0 = i;
            for (; i < ooSrc.length && j < src.length && ooSrc[i] == src[j] && isNameKlammeraffe(ooSrc[i]); ++i, ++j) { }
            return i > i0 && (i >= ooSrc.length || j >= src.length || !isNameKlammeraffe(ooSrc[i])) && !isNameKlammeraffe(j);
        }
    }
    
    // Text in doppelten oder einfachen Anführungszeichen, auf Wunsch auch ohne Anführungszeichen;
    // sonst null
    public String getString0(boolean ohneAnführungszeichen) {
        // Text in doppelten Anführungszeichen
        if (cIdx < src.length && src[cIdx] == '"') {
            // A double-quoted string may span several lines.
            int i;
            // A backslash only keeps the next character from ending the string. The escape
            // sequence stays in the returned text.
            for (i = cIdx+1; i < src.length; ++i) {
                if (src[i] == '\\' && i+1 < src.length) ++i;
                else if (src[i] == '"' && (i + 1 >= src.length || src[i+1] != '`' && src[i+1] != '\'')) {
                    // A '"' followed by '`' or '\'' does not close the string; only a '"' without
                    // those after it does.
                    String s = new String(src, cIdx + 1, i - cIdx - 1);
                    cIdx = i + 1;
                    return s;
                }
            }
            // Unterminated: the text up to the end of src is returned and cIdx moves to
            // src.length.
            String s = new String(src, cIdx + 1, i - cIdx - 1);
            cIdx = i;
            return s;

            // Text in einfachen Anführungszeichen
        } else if (cIdx < src.length && src[cIdx] == '\'') {
            // A single-quoted string ends at the latest at the line end.
            int i;
            // A '\'' directly after '"' does not close, which matches the "' combination left open
            // by the double-quoted branch.
            for (i = cIdx+1; i < src.length && src[i] != '\n'; ++i) {
                if (src[i] == '\\' && i+1 < src.length) ++i;
                else if (src[i] == '\'' && src[i-1] != '"') {
                    // The quotes are excluded from the result, and cIdx moves past the closing
                    // quote.
                    String s = new String(src, cIdx + 1, i - cIdx - 1);
                    cIdx = i + 1;
                    return s;
                }
            }
            // Unterminated: the rest of the line is returned and cIdx is left on the '\n'.
            String s = new String(src, cIdx + 1, i - cIdx - 1);
            cIdx = i;
            return s;

            // Text ohne Anführungszeichen bis zum nächsten Leerraum
        } else if (ohneAnführungszeichen && cIdx < src.length && !Character.isWhitespace(src[cIdx]) && src[cIdx] != '+'&& src[cIdx] != '-' && src[cIdx] != '#') {
            // Unquoted text may not start with '+', '-' or '#', so signs and comments are not
            // taken as text.
            int i0 = cIdx;
            ++cIdx;
            while (cIdx < src.length && !Character.isWhitespace(src[cIdx])) {
                // "\ " keeps a space inside unquoted text; the replace below turns it into a plain
                // space.
                if (src[cIdx] == '\\' && cIdx + 1 < src.length && src[cIdx+1] == ' ') ++cIdx;
                ++cIdx;
            }
            return new String(src, i0, cIdx-i0).replace("\\ ", " ");
        } else return null;
    }

    public String getZeile0() {
        String s = "";
        // Collects the rest of the line without the '\n' and leaves cIdx on the newline, or at the
        // end of the text.
        while (cIdx < src.length && src[cIdx] != '\n')   { s += src[cIdx++]; }
        return s;
    }

    // Indizes der Objekte zurücksetzen
    public void reset() {
        // Empties the index list of every object that has one; the objects themselves and their
        // ohneIndex flag stay.
        for (Objekt oo : objekte) { if (oo.indizes != null) oo.indizes.clear(); }
    }

    public Term getFunktion0(ArrayList<Integer> diffVars) {
        // Builds a Term from the text at cIdx; diffVars lists the start indices of variable names.
        // A TermError becomes a null result.
        try { return new Term(this, diffVars, 0); } catch (TermError ex) { return null; }
    }
    public Term getFunktion(ArrayList<Integer> diffVars) {
        skipspace();
        return getFunktion0(diffVars);
    }
    public Term getFunktion0(ArrayList<Integer> diffVars, int flags) {
        // Same as getFunktion0(diffVars) with extra flags for the Term.
        try { return new Term(this, diffVars, flags); } catch (TermError ex) { return null; }
    }
    public Term getFunktion(ArrayList<Integer> diffVars, int flags) {
        skipspace();
        return getFunktion0(diffVars, flags);
    }
    public Term getKonstante0() {
        // A null variable list means the term may not use free variables.
        try { return new Term(this, null, 0); } catch (TermError ex) { return null; }
    }
    public Term getKonstante() {
        skipspace();
        return getKonstante0();
    }
    public Term getKonstante01() {
        // Adds Term.EINDIMENSIONAL to the flags.
        try { return new Term(this, null, Term.EINDIMENSIONAL); }
        catch (TermError ex) { return null; }
    }
    public Term getKonstante1() {
        skipspace();
        return getKonstante01();
    }
    public Term getKonstante0(int flags) {
        try { return new Term(this, null, flags); } catch (TermError ex) { return null; }
    }
    public Term getKonstante(int flags) {
        skipspace();
        return getKonstante0(flags);
    }
    public Term getKonstante01(int flags) {
        // The caller's flags are OR-ed with Term.EINDIMENSIONAL.
        try { return new Term(this, null, flags | Term.EINDIMENSIONAL); }
        catch (TermError ex) { return null; }
    }
    public Term getKonstante1(int flags) {
        skipspace();
        return getKonstante01(flags);
    }
    public Term getFunktion(int anzvar) {
        // Bit 1 of anzvar allows "t -> term", bit 2 allows "(a;b) -> term". With both set, the
        // one-variable form is tried first. The variable start indices become the Term's variable
        // list.
        int i0 = cIdx, varIdx1, varIdx2;
        Term fkt;
        if ((anzvar & 1) != 0 && (varIdx1 = getF(SyntaxHighlighting.Variable)) >= 0)  {
            if (get("->")) {
                ArrayList<Integer> vars = new ArrayList<>(); vars.add(varIdx1);
                if ((fkt = getFunktion(vars)) != null) { return fkt; }
            }
            // Reached when "->" is missing or the term fails. The tried span gets style 0 and cIdx
            // returns to i0, so the next form or the caller starts from scratch.
            syntaxHighlighting(i0, cIdx, 0);
            cIdx = i0;
        }

        // In the two-variable form the names are separated by ';' and the whole list is followed
        // by "->".
        if ((anzvar & 2) != 0 && get("(")) {
            if ((varIdx1 = getF(SyntaxHighlighting.Variable)) >= 0 && get(";") && (varIdx2 = getF(SyntaxHighlighting.Variable)) >= 0 && get(")") && get("->")) {
                ArrayList<Integer> vars = new ArrayList<>(); vars.add(varIdx1); vars.add(varIdx2);
                if ((fkt = getFunktion(vars)) != null) { return fkt; }
            }
            syntaxHighlighting(i0, cIdx, 0);
            cIdx = i0;
        }
        return null;
    }

    // findet bestehendes Objekt oder erzeugt neues Objekt
    public Objekt objekt(int varNameIdx, Term fkt, boolean mitIndex) {
        // Each object keeps the array of its declaration, so names are compared through oo.src.
        // fkt must not be null, because fkt.erg is read.
        for (Objekt oo : objekte) {
            if (gleich(oo.src, oo.name, varNameIdx)) {
                if (oo.passtZusammen(fkt.erg)) {
                    // A found object used with an index gets an index list. Used without one, it
                    // is marked ohneIndex. One object can therefore carry both.
                    if (mitIndex) { if (oo.indizes == null) oo.indizes = new ArrayList<>();
                    } else oo.ohneIndex = true;
                    return oo;
                } else if (befehleStack.size() > 0) throw new SyntaxFehler();
                else break;
            }
        }
        // With no match, or a type mismatch outside befehleStack, a new object is put at the
        // front. An older object of the same name stays in the list but is found after the new
        // one.
        Objekt oo = new Objekt(this.src, varNameIdx, fkt.erg); oo.ohneIndex = !mitIndex;
        objekte.add(0, oo);
        if (mitIndex) oo.indizes = new ArrayList<>();
        return oo;
    }
    public Objekt objekt(int varNameIdx, int zeile, boolean mitIndex) {
        for (Objekt oo : objekte) {
            if (gleich(oo.src, oo.name, varNameIdx)) {
                // Here the object must also agree on having an index list. On a mismatch with an
                // empty befehleStack the old object is removed before a new one is made.
                if (oo.passtZusammen(zeile) && (oo.indizes != null) == mitIndex) return oo;
                else if (befehleStack.size() > 0) throw new SyntaxFehler();
                else { objekte.remove(oo); break; }
            }
        }
        // The name index refers to the current src, which the new object keeps.
        Objekt oo = new Objekt(this.src, varNameIdx, zeile); oo.ohneIndex = !mitIndex;
        objekte.add(0, oo);
        if (mitIndex) oo.indizes = new ArrayList<>();
        return oo;
    }
    
    // Objekt aus Liste herausfischen
    public Objekt getObjekt0() {
        // The axis names are matched case-insensitively and return the shared Objekt.xAchse and
        // Objekt.yAchse.
        if (get0IF("xAchse", SyntaxHighlighting.Variable)) { return Objekt.xAchse; }
        else if (get0IF("yAchse", SyntaxHighlighting.Variable)) { return Objekt.yAchse; }
        else { int sIdx = cIdx;
            // The first object whose name matches at cIdx wins, which is the most recently added
            // one.
            for (Objekt oo : objekte) {
                if (get0(oo.src, oo.name)) {
                    syntaxHighlighting(sIdx, cIdx, SyntaxHighlighting.Variable);
                    return oo; }
            }
            return null;
        }
    }
    public Objekt getObjektXYZ0() {
        int sIdx = cIdx;
        for (Objekt oo : objekte) {
            // Only numeric column vectors with 2 or 3 rows can have components read this way.
            if (oo.erg != null && oo.erg.typ == Ergebnis.ZAHL && oo.erg.spalten == 1 && oo.erg.zeilen >= 2 && oo.erg.zeilen <= 3) {
                if (getXYZ0(oo.src, oo.name, oo.erg.zeilen)) {
                    // The name is highlighted as a variable and the trailing component letter as a
                    // command.
                    syntaxHighlighting(sIdx, cIdx - 1, SyntaxHighlighting.Variable);
                    syntaxHighlighting(cIdx - 1, cIdx, SyntaxHighlighting.Befehl);
                    return oo; }
            }
        }
        return null;
    }
    public Objekt getObjekt() {
        skipspace();
        return getObjekt0();
    }
    public Objekt getObjekt(int nameIdx) {
        for (Objekt oo : objekte) {
            // Looks up by a name index without moving cIdx; null when no object has that name.
            if (gleich(oo.src, oo.name, nameIdx)) return oo;
        }
        return null;
    }

    public boolean get0F(char c, int f) {
        int i0 = cIdx;
        // Highlights only on success; a failed match leaves both cursor and highlighting alone.
        if (get0(c))  { syntaxHighlighting(i0, cIdx, f); return true; }
        else return false;
    }

    /**
     * Like get0F(char, int), but for a keyword with the boundary rule of get0(String).
     */
    public boolean get0F(String s, int f) {
        int i0 = cIdx;
        if (get0(s))  { syntaxHighlighting(i0, cIdx, f); return true; }
        else return false;
    }
    
    /**
     * Skips spaces per skipspace(), then matches and highlights like get0F(String, int).
     */
    public boolean getF(String s, int f) {
        skipspace();
        return get0F(s, f);
    }
    
    public boolean get0IF(String s, int f) {
        int cIdx0 = cIdx;
        // Case-insensitive match; highlighting is applied only on success.
        if (get0I(s)) { syntaxHighlighting(cIdx0, cIdx, f); return true; }
        else return false;
    }
    
    public boolean getAnfangUnterstrichOderZiffer0IF(String s, int f) {
        int cIdx0 = cIdx;
        // Highlights the matched prefix, including a consumed '_'.
        if (getAnfangUnterstrichOderZiffer0I(s))  { syntaxHighlighting(cIdx0, cIdx, f); return true; }
        else return false;
    }
    
    // get0I + Editor-Highlighting, zuvor werden Leerzeichen übersprungen
    public boolean getIF(String s, int f) {
        // Skips spaces per skipspace(), then matches and highlights like get0IF.
        skipspace();
        return get0IF(s, f);
    }

    // Rückgabewert: <0 bei Syntax-Fehler; =0 falls ohne; >0, Nummer des Objekts
    public int get0IFMitNummer(String s, int f) {
        // A result of 0 (name without number) is highlighted too; only negative results skip
        // highlighting.
        int cIdx0 = cIdx;
        int nr = get0IMitNummer(s);
        if (nr >= 0) {
            syntaxHighlighting(cIdx0, cIdx, f);
            return nr;
        } else return nr;
    }

    /**
     * Skips spaces per skipspace(), then behaves like get0IFMitNummer.
     */
    public int getIFMitNummer(String s, int f) {
        skipspace();
        return get0IFMitNummer(s, f);
    }

    // Rückgabewert: <0 bei Syntax-Fehler; sonst: Variablen-Startindex
    public int get0F(int f) {
        int i0;
        // The highlight covers the full name, braces included, from the returned start index to
        // the new cIdx.
        if ((i0 = get0()) >= 0) syntaxHighlighting(i0, cIdx, f);
        return i0;
    }

    // Rückgabewert: <0 bei Syntax-Fehler; sonst: Variablen-Startindex
    public int getF(int f) {
        // Skips spaces per skipspace(), then reads and highlights a name.
        skipspace();
        return get0F(f);
    }

    public boolean get0F(int name, int f) {
        int i0 = cIdx;
        // Highlights the matched occurrence of the earlier name stored at index name.
        if (get0(name))  { syntaxHighlighting(i0, cIdx, f); return true; }
        else return false;
    }

    public boolean getF(int name, int f) {
        // Skips spaces per skipspace(), then behaves like get0F(int, int).
        skipspace();
        return get0F(name, f);
    }

    public boolean get0IF(int name, int f) {
        int cIdx0 = cIdx;
        // Case-insensitive form of get0F(int, int).
        if (get0I(name))  { syntaxHighlighting(cIdx0, cIdx, f); return true; }
        else return false;
    }

    public boolean getIF(int name, int f) {
        // Skips spaces per skipspace(), then behaves like get0IF(int, int).
        skipspace();
        return get0IF(name, f);
    }

    public String getString0F(boolean ohneAnführungszeichen) {
        // The highlight covers the quotes as well as the text between them.
        int i0 = cIdx;
        String s = getString0(ohneAnführungszeichen);
        if (s != null) syntaxHighlighting(i0, cIdx, SyntaxHighlighting.Text);
        return s;
    }

    public String getStringF() {
        // Accepts only quoted text, because false is passed for ohneAnführungszeichen.
        skipspace();
        return getString0F(false);
    }

    public String getZeile0F(int f) {
        int i0 = cIdx;
        // The whole rest of the line is highlighted with style f.
        String s = getZeile0();
        syntaxHighlighting(i0, cIdx, f);
        return s;
    }

    // Parameter bis Zeilenende, Kommentar, ')' oder ';' (Klammern und Anführungszeichen werden berücksichtigt)
    public String getParameter() {
        // cc is a stack of open quotes and brackets with '-' as the bottom marker, and c is its
        // top. '#', ')' and ';' end the parameter only when nothing is open.
        String cc = "-";
        char c = '-';
        int i0 = cIdx;

        // For "f(a;b) ; x" the ';' inside the parentheses is passed over, and reading stops at the
        // ';' after ')', giving "f(a;b)".
        while (cIdx < src.length && src[cIdx] != '\n') {
            // A quote after a backslash does not toggle the quote state. Inside quotes, brackets
            // are not counted.
            if (src[cIdx] == '"' && src[cIdx-1] != '\\') {
                if (c == '"') { cc = cc.substring(1); c = cc.charAt(0); }
                else          { cc = "\"" + cc; c = '"'; }
            }
            else if ((src[cIdx] == '#' || src[cIdx] == ')' || src[cIdx] == ';') && c == '-') { break; }
            else if (src[cIdx] == '(' && c != '"')        { cc = "(" + cc; c = '(' ; }
            else if (src[cIdx] == ')' && c == '(')        { cc = cc.substring(1);   c = cc.charAt(0); }
            else if (src[cIdx] == '[' && c != '"')        { cc = "[" + cc; c = '[' ; }
            else if (src[cIdx] == ']' && c == '[')        { cc = cc.substring(1);   c = cc.charAt(0); }
            // A ')' or ']' that does not match the top of the stack is read as plain text.
            ++cIdx;
        }

        // A quote or bracket still open at the line end is a syntax error.
        if (c != '-') { throw new SyntaxFehler(); }

        syntaxHighlighting(i0, cIdx, SyntaxHighlighting.Zusatz);

        // Escaped quotes become plain quotes, and surrounding spaces are trimmed.
        return new String(src, i0, cIdx - i0).replace("\\\"", "\"").trim();
    }

    // Text bis Zeilenende
    public String getParameterZeile() {
        // Unlike getParameter, this reads to the line end, taking '#', ')' and ';' as ordinary
        // text.
        int i0 = cIdx;
        while (cIdx < src.length && src[cIdx] != '\n') { ++cIdx; }
        syntaxHighlighting(i0, cIdx, SyntaxHighlighting.Zusatz);
        return new String(src, i0, cIdx - i0).replace("\\\"", "\"").trim();
    }

    public QuelltextUndObjekte(String src, Main main) {
        // With no pushed sources, istEbeneNull() is true after construction.
        super(src);
        this.main = main;
        quelltextStack = new ArrayList<>();
        bildVideoAnfang = null;
        if (main != null) {
            // main may be null; when present, every saved file of main is marked inactive.
            for (GespeicherteDatei datei : main.getGespeicherteDateien()) { datei.aktiviert = false; }
        }
    }

    public QuelltextUndObjekte(Editor editorAufgabe, Editor editorDokument, Main main) {
        // Takes the text from the two editors instead of a string; otherwise it does the same as
        // the other constructor.
        super(editorAufgabe, editorDokument);
        this.main = main;
        quelltextStack = new ArrayList<>();
        bildVideoAnfang = null;
        if (main != null) {
            for (GespeicherteDatei datei : main.getGespeicherteDateien()) { datei.aktiviert = false; }
        }
    }

    /**
     * anf and ende are absolute indices with ende exclusive. Task text covers [0,
     * idxAnfangDokument), document text covers [idxAnfangDokument, idxAnfangEndText), and nothing
     * after that is highlighted. Editors take an offset and a length. With bounds 100 and 300, the
     * range 90..120 gives the task editor (90, 10) and the document (0, 20). The range 250..350
     * gives the document (150, 50).
     */
    public void syntaxHighlighting(int anf, int ende, int f) {
        if (anf < idxAnfangEndText) {
            if (anf >= idxAnfangDokument) {
                if (editorDokument != null) {
                    if (ende >= idxAnfangEndText) editorDokument.syntaxHighlighting(anf - idxAnfangDokument, idxAnfangEndText - anf, f);
                    else editorDokument.syntaxHighlighting(anf - idxAnfangDokument, ende - anf, f);
                }
            } else {
                // betrifft Dokumenten- UND Aufgabentext
                if (ende >= idxAnfangDokument) {
                    if (editorAufgabe != null) {
                        editorAufgabe.syntaxHighlighting(anf, idxAnfangDokument - anf, f);
                    }
                    if (editorDokument != null) {
                        if (ende >= idxAnfangEndText) editorDokument.syntaxHighlighting(0, idxAnfangEndText - idxAnfangDokument, f);
                        else editorDokument.syntaxHighlighting(0, ende - idxAnfangDokument, f);
                    }

                // betrifft lediglich Aufgabentext
                } else {
                    if (editorAufgabe != null) editorAufgabe.syntaxHighlighting(anf, ende - anf, f);
                }
            }
        }
    }

    // nur innerhalb des Dokuments änderbar
    public boolean ersetzeText(int anf, int ende, String neuText) {
        // Replaces text only when the range lies entirely inside the document part; the offsets
        // are converted to the document editor's coordinates.
        if (anf >= idxAnfangDokument && ende < idxAnfangEndText && editorDokument != null) {
            editorDokument.ersetzeText(anf - idxAnfangDokument, ende - anf, neuText);
            return true;
        } else return false;
    }

    // prüfen, ob der Index im Dokument liegt;
    // bei abgelegten Quelltexten zählt der äußerste Quelltext
    public boolean indexImDokument() {
        // When sources are pushed, the last stack element is the outermost text. Its saved cursor,
        // where it was when the first push happened, decides the result.
        if (quelltextStack.size() > 0) {
            QuelltextDaten alt = quelltextStack.get(quelltextStack.size()-1);
            return (alt.cIdx >= alt.idxAnfangDokument && alt.cIdx < alt.idxAnfangEndText);

        } else return (cIdx >= idxAnfangDokument && cIdx < idxAnfangEndText);
    }

    public void startSyntaxHighlighting() {
        if (editorDokument != null) {
            // Undo is turned off on the document editor while highlighting; endSyntaxHighlighting
            // turns it back on, so the two must be called as a pair.
            editorDokument.setUndo(false);
            editorDokument.syntaxHighlighting();
        }

        if (editorAufgabe != null) {
            editorAufgabe.syntaxHighlighting();
        }
    }

    public void endSyntaxHighlighting() {
        // Counterpart of startSyntaxHighlighting; it re-enables undo on the document editor.
        if (editorDokument != null)  { editorDokument.setUndo(true); }
    }
}
