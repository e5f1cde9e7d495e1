/*
 * Builds a piecewise polynomial through sample points and evaluates it at the current argument.
 * The points come from one of three sources: a data term, the running integral of a function term,
 * or raw coordinate arrays. ausführen(GrafikDaten) must run first; it collects and sorts the
 * points, then computes linear or natural cubic coefficients per interval into the instance
 * arrays. ausführen(DatenTerm, GrafikDaten) then finds the interval by binary search and evaluates
 * it with Horner's scheme. A third data row gives a second curve over the same knots, written to
 * the next result slot.
 */
package operatoren;

import befehle.Befehl;

import compiler.DatenTerm;
import compiler.Ergebnis;
import compiler.Term;

import grafik.GrafikDaten;

import java.util.Arrays;

public class Spline extends Befehl implements Operator {
	private final Ergebnis erg;
	private final Term daten;
	private final Term fkt;
	private final Term tX0;
	private final double[][] datenX, datenY;
	private final boolean linear;
	
	/**
	 * Knots and per-interval coefficients, with y = alpha + beta·dx + gamma·dx² + delta·dx³ and dx
	 * measured from x[k]; they stay null until the first successful fit, and the *2 arrays are
	 * null unless the data has three rows.
	 */
	private double[] x;
	private double[] alpha;
	private double[] beta;
	private double[] gamma;
	private double[] delta;
	private double[] alpha2;
	private double[] beta2;
	private double[] gamma2;
	private double[] delta2;

	/**
	 * Data-term source: one row gives y-values at x = 1, 2, …; two or three rows give x followed
	 * by one or two y-rows.
	 */
	public Spline(Ergebnis erg, Term daten, boolean linear) {
		this.erg = erg;
		this.daten = daten;
		this.linear = linear;
		datenX = null;
		datenY = null;
		fkt = null;
		tX0 = null;
		alpha = null;
		beta = null;
		delta = null;
		x = null;
	}
	
	/**
	 * Function source: the curve is the integral of fkt, equal to 0 at x0, which is taken as 0
	 * when tX0 is null.
	 */
	public Spline(Ergebnis erg, Term fkt, Term tX0, boolean linear) {
		this.erg = erg;
		daten = null;
		this.fkt = fkt;
		this.tX0 = tX0;
		this.linear = linear;
		datenX = null;
		datenY = null;
		alpha = null;
		beta = null;
		delta = null;
		x = null;
	}

	/**
	 * Raw-array source; only the first row of datenX and datenY is read.
	 */
	public Spline(Ergebnis erg, double[][] datenX, double[][] datenY, boolean linear) {
		this.erg = erg;
		daten = null;
		this.datenX = datenX;
		this.datenY = datenY;
		this.linear = linear;
		fkt = null;
		tX0 = null;
		alpha = null;
		beta = null;
		delta = null;
		x = null;
	}
	
	/**
	 * Sorts x ascending and applies every swap to alpha too, so pairs stay matched; the pivot is
	 * the mean of the two end values rather than an element, and the l++ after a swap skips the
	 * element just placed.
	 */
	public void quicksort(double[] x, double[] alpha, int links, int rechts) {
		double mittlereHoehe;
		int l, r;
		if(links < rechts) {
			mittlereHoehe = (x[links] + x[rechts]) / 2;
			l = links;
			r = rechts;
			while(l < r) {
				while(l < r && x[l] <= mittlereHoehe) {
					l++;
				}
				while(r > l && x[r] > mittlereHoehe) {
					r--;
				}
				if(l < r) {
					double tmp = x[l];
					x[l] = x[r];
					x[r] = tmp;
					tmp = alpha[l];
					alpha[l] = alpha[r];	
					alpha[r] = tmp;
					l++;
				}
			}
			quicksort(x, alpha, links, l - 1);
			quicksort(x, alpha, l, rechts);
		}
		return;
	}

	/**
	 * Same partition as the two-array version, but alpha2 is swapped alongside alpha.
	 */
	public void quicksort(double[] x, double[] alpha, double[] alpha2, int links, int rechts) {
		double mittlereHoehe;
		int l, r;
		if(links < rechts) {
			mittlereHoehe = (x[links] + x[rechts]) / 2;
			l = links;
			r = rechts;
			while(l < r) {
				while(l < r && x[l] <= mittlereHoehe) {
					l++;
				}
				while(r > l && x[r] > mittlereHoehe) {
					r--;
				}
				if(l < r) {
					double tmp = x[l];
					x[l] = x[r];
					x[r] = tmp;
					tmp = alpha[l];
					alpha[l] = alpha[r];	
					alpha[r] = tmp;
					tmp = alpha2[l];
					alpha2[l] = alpha2[r];	
					alpha2[r] = tmp;
					l++;
				}
			}
			quicksort(x, alpha, alpha2, links, l - 1);
			quicksort(x, alpha, alpha2, l, rechts);
		}
		return;
	}

	/**
	 * Recomputes the knots and coefficients; if fewer than two usable points remain or two
	 * x-values coincide, it returns early and the previously stored fit stays in effect.
	 */
	@Override
	public void ausführen(GrafikDaten gD) {
		int i;
		int länge0 = 0, länge = 0, vor = 0, nach = 0;

		double[] alpha2 = null;
		double[] beta2 = null;
		double[] gamma2 = null;
		double[] delta2 = null;

		double x0 = 0;
		if(fkt != null) {
			x0 = tX0 != null ? tX0.berechnenAlles(gD) : 0;
			fkt.berechnenObjekte(gD);
			vor = gD.maxSchritte;
			nach = gD.maxSchritte;
			// Reserves maxSchritte+2 slots on each side of x0, so integration may run two steps
			// past von and bis.
			vor+=2;
			nach+=2;
			länge0 = vor + 1 + nach;
		}
		else if(daten != null) {
			daten.berechnenObjekte(gD);
			länge0 = daten.datensatzlänge();
			if(daten.erg.zeilen == 3) {
				alpha2 = new double[länge0];
				beta2 = new double[länge0];
				gamma2 = new double[länge0];
				delta2 = new double[länge0];
			}
		}
		else if(datenX.length>0 && datenX[0]!=null) {
			länge0 = datenX[0].length;
		}
		else {
			return;
		}
		if(länge0 <= 1) {
			return;
		}

		double[] x = new double[länge0];
		double[] h = new double[länge0];
		double[] alpha = new double[länge0];
		double[] beta = new double[länge0];
		double[] gamma = new double[länge0];
		double[] delta = new double[länge0];

		if(fkt != null) {
			// Index vor holds x0 with integral 0; the trapezoid rule extends it left, then right,
			// and y1h and y2h are already halved. Example: f ≡ 1 with step 0.5 gives alpha[vor-1]
			// = 0 - (0.5+0.5)·0.5 = -0.5.
			x[vor] = x0;
			alpha[vor] = 0;
			
			if(vor>0) {
				double dx = (x0 - gD.von) / gD.maxSchritte;
				h[vor] = dx;
				i = vor;
				double x1 = x0;
				double y1h = fkt.berechnenVariablenNaNErlaubt(gD, x1) / 2;
				x1 -= dx;
				double y2h = fkt.berechnenVariablenNaNErlaubt(gD, x1) / 2;
				if(!Double.isInfinite(y1h) && !Double.isNaN(y1h)) {
					// Integration stops at the first infinite or NaN function value, so the curve
					// ends before a pole or an undefined region.
					while(i > 0) {
						if(Double.isInfinite(y2h) || Double.isNaN(y2h)) {
							break;
						}
						i--;
						x[i] = x1;
						h[i] = dx;
						alpha[i] = alpha[i + 1] - (y1h + y2h) * dx;
						y1h = y2h;
						x1 -= dx;
						y2h = fkt.berechnenVariablenNaNErlaubt(gD, x1) / 2;
					}
				}
				// If the left walk stopped early, the unused leading slots are cut off and vor is
				// shifted so it still points at x0.
				if(i>0) {
					x = Arrays.copyOfRange(x, i, länge0);
					h = Arrays.copyOfRange(h, i, länge0);
					alpha = Arrays.copyOfRange(alpha, i, länge0);
					länge0 -= i;
					vor -= i;
				}
			}
			if(nach>0) {
				double dx = (gD.bis - x0) / gD.maxSchritte;
				double x1 = x0;
				i = 0;
				double y1h = fkt.berechnenVariablenNaNErlaubt(gD, x1) / 2;
				x1 += dx;
				double y2h = fkt.berechnenVariablenNaNErlaubt(gD, x1) / 2;
				if(!Double.isInfinite(y1h) && !Double.isNaN(y1h)) {
					while(i < nach) {
						if(Double.isInfinite(y2h) || Double.isNaN(y2h)) {
							break;
						}
						i++;
						x[vor + i] = x1;
						h[vor + i] = dx;
						alpha[vor + i] = alpha[vor + i - 1] + (y1h + y2h) * dx;
						y1h = y2h;
						x1 += dx;
						y2h = fkt.berechnenVariablenNaNErlaubt(gD, x1) / 2;
					}
				}
				// länge counts the knots actually filled, from index 0 up to the last finite right
				// step.
				länge = vor + i + 1;
			}
			else {
				länge = vor + 1;
			}
		}
		else if(daten != null) {
			if(daten.erg.zeilen == 1) {
				// NaN entries are skipped, so the remaining x-values keep their 1-based positions
				// but may have gaps; h is the gap to the previous kept knot.
				for(int j=1; j<=länge0; j++) {
					double a = daten.berechnenVariablenNaNErlaubt(gD, j);
					if(!Double.isNaN(a)) {
						x[länge] = j;
						alpha[länge] = a;
						if(länge>0) {
							h[länge] = x[länge] - x[länge - 1];
						}
						länge++;
					}
				}
			}
			else {
				if(daten.erg.zeilen == 2) {
					boolean sortieren = false;
					for(int j=1; j<=länge0; j++) {
						double a = daten.berechnenVariablenNaNErlaubt(gD, j, 0);
						// After evaluating row 0 at column j, the y-values are read from rows 1
						// and 2 of that same evaluation.
						double b = daten.wertNaNErlaubt(1);
						if(!Double.isNaN(a) && !Double.isNaN(b)) {
							x[länge] = a;
							alpha[länge] = b;
							if(länge>0 && x[länge]<x[länge-1]) {
								sortieren = true;
							}
							länge++;
						}
					}
					// Sorting happens only when some x fell below its predecessor, leaving already
					// ordered input untouched.
					if(sortieren) {
						quicksort(x, alpha, 0, länge-1);
					}
				}
				else {
					boolean sortieren = false;
					for(int j=1; j<=länge0; j++) {
						double a = daten.berechnenVariablenNaNErlaubt(gD, j, 0);
						double b = daten.wertNaNErlaubt(1);
						double c = daten.wertNaNErlaubt(2);
						if(!Double.isNaN(a) && !Double.isNaN(b) && !Double.isNaN(c)) {
							x[länge] = a;
							alpha[länge] = b;
							alpha2[länge] = c;
							if(länge>0 && x[länge]<x[länge-1]) {
								sortieren = true;
							}
							länge++;
						}
					}
					if(sortieren) {
						quicksort(x, alpha, alpha2, 0, länge-1);
					}
				}

				// Equal neighbouring x-values would make h zero and divide by zero later, so the
				// fit is abandoned.
				for(int k=1; k<länge; k++) {
					h[k] = x[k] - x[k-1];
					if(h[k]==0) {
						return;
					}
				}
			}
		}
		else {
			boolean sortieren = false;
			for(int j=0; j<länge0; j++) {
				double a = datenX[0][j];
				double b = datenY[0][j];
				if(!Double.isNaN(a) && !Double.isNaN(b)) {
					x[länge] = a;
					alpha[länge] = b;
					if(länge>0 && x[länge]<x[länge-1]) {
						sortieren = true;
					}
					länge++;
				}
				if(sortieren) {
					quicksort(x, alpha, 0, länge-1);
				}
				for(int k=1; k<länge; k++) {
					h[k] = x[k] - x[k-1];
					if(h[k]==0) {
						return;
					}
				}
			}
		}
		if(länge <= 1) {
			return;
		}

		// Linear mode stores only slopes, e.g. points (0,0) and (2,4) give beta[0] = 2.
		if(linear) {
			for(int k=0; k<länge-1; k++) {
				beta[k] = (alpha[k + 1] - alpha[k]) / h[k + 1];
				gamma[k] = 0;
				delta[k] = 0;
			}
			if(alpha2 != null) {
				for(int k=0; k<länge-1; k++) {
					beta2[k] = (alpha2[k + 1] - alpha2[k]) / h[k + 1];
					gamma2[k] = 0;
					delta2[k] = 0;
				}
			}
		}
		else {
			// Solves the tridiagonal system mu·M[k-1] + 2·M[k] + lambda·M[k+1] = d[k] for the
			// second derivatives M using a forward sweep (p, q, u) and back substitution.
			final double[] lambda = new double[länge], d = new double[länge], q = new double[länge], p = new double[länge];
			final double[] u = new double[länge], M = new double[länge], mu = new double[länge];

			for(int k = 1; k < länge-1; k++) {
				lambda[k] = h[k + 1] / (h[k] + h[k + 1]);
				mu[k] = 1 - lambda[k];
				d[k] = 6/(h[k] + h[k + 1]) * ((alpha[k + 1] - alpha[k]) / h[k + 1] - (alpha[k] - alpha[k - 1]) / h[k]);
			}
			// Zero d, lambda and mu at both ends force M[0] = M[last] = 0, which is the natural
			// spline boundary condition.
			lambda[länge-1] = 0;
			d[länge-1] = 0;
			mu[länge-1] = 0;
			d[0] = 0;
			lambda[0] = 0;

			q[0] = -lambda[0] / 2;
			u[0] = d[0] / 2;
			for(int k = 1; k < länge; k++) {
				p[k] = mu[k] * q[k - 1] + 2;
				q[k] = -lambda[k] / p[k];
				u[k] = (d[k] - mu[k] * u[k - 1]) / p[k];
			}
			
			M[länge-1] = u[länge-1];
			// Example with points (0,0), (1,1), (2,0): d[1] = -6 and u[1] = -3, so M = (0, -3, 0),
			// giving beta[0] = 1.5 and delta[0] = -0.5; then s(1) = 1.5 - 0.5 = 1.
			for(int k = länge-2; k >= 0; k--) {
				M[k] = q[k] * M[k + 1] + u[k];
				beta[k] = (alpha[k + 1] - alpha[k]) / h[k + 1] - (2 * M[k] + M[k + 1]) / 6 * h[k + 1];
				gamma[k] = M[k] / 2;
				delta[k] = (M[k + 1] - M[k]) / 6 / h[k + 1];
			}

			// The second curve reuses the work arrays and h, because its knots are identical.
			if(alpha2 != null) {
				for(int k=1; k<länge-1; k++) {
					lambda[k] = h[k + 1] / (h[k] + h[k + 1]);
					mu[k] = 1 - lambda[k];
					d[k] = 6/(h[k] + h[k + 1]) * ((alpha2[k + 1] - alpha2[k]) / h[k + 1] - (alpha2[k] - alpha2[k - 1]) / h[k]);
				}
				lambda[länge-1] = 0;
				d[länge-1] = 0;
				mu[länge-1] = 0;
				d[0] = 0;
				lambda[0] = 0;

				q[0] = -lambda[0] / 2;
				u[0] = d[0] / 2;
				for(int k = 1; k < länge; k++) {
					p[k] = mu[k] * q[k - 1] + 2;
					q[k] = -lambda[k] / p[k];
					u[k] = (d[k] - mu[k] * u[k - 1]) / p[k];
				}
				
				M[länge-1] = u[länge-1];
				for(int k = länge-2; k >= 0; k--) {
					M[k] = q[k] * M[k + 1] + u[k];
					beta2[k] = (alpha2[k + 1] - alpha2[k]) / h[k + 1] - (2 * M[k] + M[k + 1]) / 6 * h[k + 1];
					gamma2[k] = M[k] / 2;
					delta2[k] = (M[k + 1] - M[k]) / 6 / h[k + 1];
				}
			}
		}
		// The arrays are trimmed to länge; the last slot of beta, gamma and delta stays zero
		// because only interval starts are filled.
		this.x = Arrays.copyOf(x, länge);
		this.alpha = Arrays.copyOf(alpha, länge);
		this.beta = Arrays.copyOf(beta, länge);
		this.gamma = Arrays.copyOf(gamma, länge);
		this.delta = Arrays.copyOf(delta, länge);
		if(alpha2 != null) {
			this.alpha2 = Arrays.copyOf(alpha2, länge);
			this.beta2 = Arrays.copyOf(beta2, länge);
			this.gamma2 = Arrays.copyOf(gamma2, länge);
			this.delta2 = Arrays.copyOf(delta2, länge);
		}
		else {
			this.alpha2 = null;
			this.beta2 = null;
			this.gamma2 = null;
			this.delta2 = null;
		}
	}
	
	/**
	 * Evaluates at d.zahlen[0]; outside [x[0], x[last]], or before any fit exists, the result
	 * stays NaN. It always returns true.
	 */
	@Override
	public boolean ausführen(DatenTerm d, GrafikDaten gD) {
		d.zahlen[erg.idx] = Double.NaN;
		if(alpha2 != null) {
			d.zahlen[erg.idx+1] = Double.NaN;
		}
		if(x != null) {
			int links = 0;
			int rechts = x.length-1;
			if(d.zahlen[0]>=x[links] && d.zahlen[0]<=x[rechts]) {
				// The right end takes the knot value directly, because the search below only
				// covers half-open intervals x[links] ≤ t < x[rechts].
				if(d.zahlen[0] == x[rechts]) {
					d.zahlen[erg.idx] = alpha[rechts];
					if(alpha2 != null) {
						d.zahlen[erg.idx+1] = alpha2[rechts];
					}
				}
				else {
					// Bisection keeps x[links] ≤ t < x[rechts] until the two indices are adjacent.
					do {
						int mitte = (links + rechts) / 2;
						if(d.zahlen[0] < x[mitte]) {
							rechts = mitte;
						}
						else {
							links = mitte;
						}
					}
					while(rechts - links > 1);
					final double dx = d.zahlen[0] - x[links];
					d.zahlen[erg.idx] = alpha[links] + dx * (beta[links] + dx * (gamma[links] + dx * delta[links]));
					if(alpha2 != null) {
						d.zahlen[erg.idx+1] = alpha2[links] + dx * (beta2[links] + dx * (gamma2[links] + dx * delta2[links]));
					}
				}
			} 
		}
		return true;
	}
}
