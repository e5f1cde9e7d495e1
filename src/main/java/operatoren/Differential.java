package operatoren;

public class Differential {

	/**
	 * Berechnet die Koeffizienten für die "Zentrale Differenz"
	 * 
	 * @param n Grad der Ableitung
	 * @param k Index des Koeffizienten
	 * @return Koeffizient
	 */
	static double koeffizient(int n, int k)
	{
		double erg = 1;
		while (k-- > 0)
			erg *= (double) -n-- / (k + 1);
		return erg;
	}

}
