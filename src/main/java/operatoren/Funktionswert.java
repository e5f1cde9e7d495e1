/*
 * Evaluates a function object, or its ND-th derivative, at arguments read from d.zahlen starting
 * at argumentIdx, and writes a zeilen × spalten block at erg.idx. The term comes from oo.fkt, or
 * from the oo.indizes entry whose index matches the rounded index operand. If no term can be
 * computed, the block is filled with NaN.
 */
package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;
import compiler.Index;
import compiler.Objekt;
import compiler.Term;

import grafik.GrafikDaten;

public class Funktionswert extends Argument
{

	private final Objekt	oo;
	private final Ergebnis	index;
	private final Ergebnis	erg;
	private final int		ND;
	private int				indexAlt;

	public Funktionswert(Ergebnis erg, Objekt oo, Ergebnis index, int ND)
	{
		this.oo = oo;
		this.index = index;
		this.erg = erg;
		this.ND = ND;
	}

	@Override
	public int länge(DatenTerm d)
	{
		return 0;
	}

	@Override
	public boolean ausführen(DatenTerm d, GrafikDaten gD)
	{
		boolean ret = true;
		Term fkt = null;
		outer:
		try {
			if (index != null) {
				final int n = (int) Math.round(d.zahlen[index.idx]);
				if (n < 0)
					break outer;
				for (final Index i : oo.indizes)
					if (i.index == n) {
						fkt = i.fkt;
						// Returns false when the chosen index differs from the one chosen on the
						// previous call.
						ret = indexAlt == n;
						indexAlt = n;
						break outer;
					}
			} else
				fkt = oo.fkt;
		} catch (final Error e) {}
		if (fkt != null)
			if (ND == 0) {
				for (int n = fkt.vars.size() - 1; n >= 0; n--)
					fkt.zahlen[n] = d.zahlen[argumentIdx + n];
				fkt.berechnenVariablenNaNErlaubt(gD);
				if (oo.erg.typ == Ergebnis.ZAHL)
					for (int n = oo.erg.zeilen * oo.erg.spalten - 1; n >= 0; n--)
						d.zahlen[erg.idx + n] = fkt.zahlen[fkt.erg.idx + n];
				return ret & fkt.stetig;
			} else if (fkt.vars.size() == 1) {
				final double x0 = d.zahlen[argumentIdx];
				// The central-difference step is 10^(-12/ND) but at least gD.delta, so gD must not
				// be null on this path.
				final double delta = Math.max(Math.pow(10, -12. / ND), gD.delta);
				for (int n = oo.erg.zeilen * oo.erg.spalten - 1; n >= 0; n--)
					d.zahlen[erg.idx + n] = 0;
				for (int n, i = 0; i <= ND; i++) {
					// Samples at x0 + (ND/2 - i)·delta with weights (-1)^i·C(ND,i). For ND = 2
					// this gives (f(x0+δ) - 2f(x0) + f(x0-δ)) / δ².
					fkt.berechnenVariablenNaNErlaubt(gD, x0 + (ND / 2d - i) * delta);
					final double koeffizient = Differential.koeffizient(ND, i);
					for (n = oo.erg.zeilen * oo.erg.spalten - 1; n >= 0; n--)
						d.zahlen[erg.idx + n] += koeffizient * fkt.zahlen[fkt.erg.idx + n];
				}
				final double deltaHochN = Math.pow(delta, ND);
				for (int n = oo.erg.zeilen * oo.erg.spalten - 1; n >= 0; n--)
					d.zahlen[erg.idx + n] /= deltaHochN;
				return ret;
			}
		// Reached when no term was found, or when a derivative is asked of a function with more
		// than one variable.
		for (int n = oo.erg.zeilen * oo.erg.spalten - 1; n >= 0; n--)
			d.zahlen[erg.idx + n] = Double.NaN;
		return true;
	}

}
