/*
 * Raises a square matrix to an integer power, with the exponent read from arg2's slot or fixed at
 * construction. Exponent -1 produces a closed-form inverse for 2x2 and 3x3 matrices. A nonnegative
 * exponent produces repeated multiplication starting from the identity. Every other case,
 * including non-integer exponents, fills the result with NaN. Matrices are stored row-major
 * starting at their idx.
 */
package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

public class HochMatrix implements Operator
{

	private final Ergebnis	erg;
	private final Ergebnis	arg1;
	private final Ergebnis	arg2;
	private final double	exp;
	/**
	 * Holds one product row during in-place multiplication; it is sized by the row count, since
	 * rows and columns are equal.
	 */
	private final double[]	tmp;

	public HochMatrix(Ergebnis erg, Ergebnis arg1, Ergebnis arg2)
	{
		this.erg = erg;
		this.arg1 = arg1;
		this.arg2 = arg2;
		this.exp = Double.NaN;
		this.tmp = new double[erg.zeilen];
	}

	public HochMatrix(Ergebnis erg, Ergebnis arg1, double exp)
	{
		this.erg = erg;
		this.arg1 = arg1;
		this.arg2 = null;
		this.exp = exp;
		this.tmp = new double[erg.zeilen];
	}

	@Override
	public boolean ausführen(DatenTerm d, GrafikDaten gD)
	{
		// A null arg2 marks the constructor with a fixed exponent, whose exp is then used.
		final double x = arg2 != null ? d.zahlen[arg2.idx] : exp;
		int n = (int) x;
		double dis;
		// Only integral exponents pass: 2.5 truncates to 2 and fails, and NaN casts to 0, which
		// also fails.
		if (n == x) {
			if (n == -1) {
				if (arg1.zeilen == 2) {
					// dis is the negated determinant bc - ad, and dividing the sign-swapped
					// adjugate by it gives the inverse. For example, [[2,0],[0,4]] yields dis -8
					// and diagonal 0.5 and 0.25. A zero determinant leaves infinities or NaN.
					dis = d.zahlen[arg1.idx + 1] * d.zahlen[arg1.idx + 2] - d.zahlen[arg1.idx] * d.zahlen[arg1.idx + 3];
					d.zahlen[erg.idx + 0] = -d.zahlen[arg1.idx + 3] / dis;
					d.zahlen[erg.idx + 1] = d.zahlen[arg1.idx + 1] / dis;
					d.zahlen[erg.idx + 2] = d.zahlen[arg1.idx + 2] / dis;
					d.zahlen[erg.idx + 3] = -d.zahlen[arg1.idx] / dis;
					return true;
				} else if (arg1.zeilen == 3) {
					// Again the negated determinant; each numerator below is a negated cofactor,
					// so the signs cancel.
					dis = d.zahlen[arg1.idx + 0] * d.zahlen[arg1.idx + 7] * d.zahlen[arg1.idx + 5]
							+ d.zahlen[arg1.idx + 3] * d.zahlen[arg1.idx + 1] * d.zahlen[arg1.idx + 8]
							+ d.zahlen[arg1.idx + 6] * d.zahlen[arg1.idx + 2] * d.zahlen[arg1.idx + 4]

							- d.zahlen[arg1.idx + 0] * d.zahlen[arg1.idx + 4] * d.zahlen[arg1.idx + 8]
							- d.zahlen[arg1.idx + 3] * d.zahlen[arg1.idx + 2] * d.zahlen[arg1.idx + 7]
							- d.zahlen[arg1.idx + 1] * d.zahlen[arg1.idx + 6] * d.zahlen[arg1.idx + 5];
					d.zahlen[erg.idx + 0] = (d.zahlen[arg1.idx + 5] * d.zahlen[arg1.idx + 7] - d.zahlen[arg1.idx + 8] * d.zahlen[arg1.idx + 4])
							/ dis;
					d.zahlen[erg.idx + 1] = (d.zahlen[arg1.idx + 1] * d.zahlen[arg1.idx + 8] - d.zahlen[arg1.idx + 7] * d.zahlen[arg1.idx + 2])
							/ dis;
					d.zahlen[erg.idx + 2] = (d.zahlen[arg1.idx + 2] * d.zahlen[arg1.idx + 4] - d.zahlen[arg1.idx + 5] * d.zahlen[arg1.idx + 1])
							/ dis;

					d.zahlen[erg.idx + 3] = (d.zahlen[arg1.idx + 3] * d.zahlen[arg1.idx + 8] - d.zahlen[arg1.idx + 6] * d.zahlen[arg1.idx + 5])
							/ dis;
					d.zahlen[erg.idx + 4] = (d.zahlen[arg1.idx + 2] * d.zahlen[arg1.idx + 6] - d.zahlen[arg1.idx + 8] * d.zahlen[arg1.idx + 0])
							/ dis;
					d.zahlen[erg.idx + 5] = (d.zahlen[arg1.idx + 0] * d.zahlen[arg1.idx + 5] - d.zahlen[arg1.idx + 3] * d.zahlen[arg1.idx + 2])
							/ dis;

					d.zahlen[erg.idx + 6] = (d.zahlen[arg1.idx + 6] * d.zahlen[arg1.idx + 4] - d.zahlen[arg1.idx + 3] * d.zahlen[arg1.idx + 7])
							/ dis;
					d.zahlen[erg.idx + 7] = (d.zahlen[arg1.idx + 0] * d.zahlen[arg1.idx + 7] - d.zahlen[arg1.idx + 6] * d.zahlen[arg1.idx + 1])
							/ dis;
					d.zahlen[erg.idx + 8] = (d.zahlen[arg1.idx + 1] * d.zahlen[arg1.idx + 3] - d.zahlen[arg1.idx + 4] * d.zahlen[arg1.idx + 0])
							/ dis;
					return true;
				}
			} else if (n >= 0) {
				int k, z, s;
				// Zeroing everything and then setting positions (spalten + 1) * k builds the
				// identity; for 3x3 these are 0, 4 and 8.
				for (k = erg.zeilen * erg.spalten - 1; k >= 0; k--)
					d.zahlen[erg.idx + k] = 0;
				// Einheitsmatrix als Startwert
				for (k = erg.zeilen - 1; k >= 0; k--)
					d.zahlen[erg.idx + (erg.spalten + 1) * k] = 1;
				// Each pass replaces erg with erg × arg1, so exponent 3 yields I·A·A·A and
				// exponent 0 leaves the identity.
				while (n-- > 0)
					for (z = 0; z < erg.zeilen; z++) {
						for (s = 0; s < erg.spalten; s++) {
							tmp[s] = 0;
							for (k = 0; k < arg1.spalten; k++)
								tmp[s] += d.zahlen[erg.idx + erg.spalten * z + k] * d.zahlen[arg1.idx + arg1.spalten * k + s];
						}
						// Overwriting row z in place is sound because row z of the product only
						// reads row z of erg.
						System.arraycopy(tmp, 0, d.zahlen, erg.idx + erg.spalten * z, erg.spalten);
					}
				return true;
			}
		}
		// Reached for negative exponents other than -1, for -1 on sizes other than 2 and 3, and
		// for non-integers.
		for (int k = erg.zeilen * erg.spalten - 1; k >= 0; k--)
			d.zahlen[erg.idx + k] = Double.NaN;
		return true;
	}

}
