/*
 * Rotates one or more points by an angle about a centre point and writes the rotated coordinates
 * into the result. The x coordinates sit in the first row of arg1, the y coordinates in the next
 * row, and each point has its own column.
 */
package operatoren;

import compiler.DatenTerm;
import compiler.Ergebnis;

import grafik.GrafikDaten;

public class Drehung implements Operator
{

	private final Ergebnis	erg;
	private final Ergebnis	arg1;
	private final Ergebnis	arg2;
	private final Ergebnis	arg3;

	public Drehung(Ergebnis erg, Ergebnis arg1, Ergebnis arg2, Ergebnis arg3)
	{
		this.erg = erg;
		this.arg1 = arg1;
		this.arg2 = arg2;
		this.arg3 = arg3;
	}

	@Override
	public boolean ausführen(DatenTerm dt, GrafikDaten gD)
	{
		final double alpha = dt.zahlen[arg2.idx];
		final double cosAlpha = Math.cos(alpha);
		final double sinAlpha = Math.sin(alpha);
		// When arg1.objekt is nonzero only column 0 is rotated; otherwise all columns run from
		// last to first.
		for (int s = arg1.objekt != 0 ? 0 : arg1.spalten - 1; s >= 0; s--) {
			final double x = dt.zahlen[arg1.idx + s] - dt.zahlen[arg3.idx];
			final double y = dt.zahlen[arg1.idx + arg1.spalten + s] - dt.zahlen[arg3.idx + 1];
			// The angle goes straight into Math.cos and Math.sin, so it is in radians: rotating
			// (1, 0) about (0, 0) by π/2 gives (0, 1).
			dt.zahlen[erg.idx + s] = dt.zahlen[arg3.idx] + x * cosAlpha - y * sinAlpha;
			dt.zahlen[erg.idx + erg.spalten + s] = dt.zahlen[arg3.idx + 1] + y * cosAlpha + x * sinAlpha;
		}
		return true;
	}

}
