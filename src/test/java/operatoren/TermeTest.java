/*
 * Evaluates formula strings with wert and compares each result with a value worked out by hand,
 * within a tolerance where the result is floating point. The overloaded wert, with a leading text,
 * first runs setup lines such as a modulo block. A comparison written with == must evaluate to 1.
 */
package operatoren;

import static grafik.Zeichnung.wert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Numerische Funktionen, lineare Algebra, große Zahlen und modulo in Termen (Aufgaben 16 bis 18). */
class TermeTest {

	@Test
	void nullstelleIntegralSummeUndZufall() {
		assertEquals(Math.sqrt(2), wert("Nullstelle(x->x^2-2;1)"), 1e-9);
		assertEquals(2, wert("Integral(x->sin(x);0..pi)"), 1e-5);
		// -4/3 is the integral of x^2-1 from -1 to 1; taken from -2 to 2 it would be 4/3.
		assertEquals(-4 / 3.0, wert("Integral(x->x^2-1;null(-2)..null(2))"), 1e-5);
		// The full series sums to π²/6 ≈ 1.6449; stopping at 1000 leaves out about 1/1000, which
		// gives 1.64393.
		assertEquals(1.6439345667, wert("Summe(k->1/k^2;1..1000)"), 1e-9);
		// An average over 60000 draws, which may lie at most 0.05 from 3.5.
		assertEquals(3.5, wert("Summe(k->ab(zufall(6))+1;1..60000)/60000"), 0.05);
		double z = wert("zufall(5..6)");
		assertTrue(z >= 5 && z < 6, "zufall(5..6) = " + z);
	}

	@Test
	void inverseLgsUndSkalarprodukt() {
		// [(1;3) (2;4)]^-1 = [(-2;1.5) (1;-0.5)]
		assertEquals(1, wert("(1;0)*([(1;3) (2;4)]^-1*(0;1))"), 1e-9);
		// The second entry of the first column of the inverse, -1/(-2)·3, that is 1.5.
		assertEquals(1.5, wert("(0;1)*([(1;3) (2;4)]^-1*(1;0))"), 1e-9);
		// x + 2y = 5, 3x + 4y = 6: x = -4, y = 4.5, in der letzten Spalte der Lösung
		assertEquals(-4, wert("(1;0)*((LGS Lösung [(1;3) (2;4)]|(5;6))*(0;0;1))"), 1e-9);
		assertEquals(4.5, wert("(0;1)*((LGS Lösung [(1;3) (2;4)]|(5;6))*(0;0;1))"), 1e-9);
		// ein Schritt: II - 3·I
		assertEquals(-9, wert("(0;1)*((LGS Lösung_1 [(1;3) (2;4)]|(5;6))*(0;0;1))"), 1e-9);
		// 1·4 + 2·5 + 3·6 = 32.
		assertEquals(32, wert("(1;2;3)*(4;5;6)"), 1e-9);
	}

	@Test
	void großeZahlenUndModulo() {
		// Quoted numbers are compared as exact digit strings; a double could not hold 2^200 to the
		// last digit.
		assertEquals(1, wert("\"2\"^200==\"1606938044258990275541962092341162602522202993782792835301376\""));
		assertEquals(1, wert("\"123456789012345678901\"*\"3\"==\"370370367037037036703\""));
		// Under modulo 7, 3^6 ≡ 1, so 3^100 = 3^96·3^4 ≡ 81 ≡ 4; likewise 5+4 = 9 ≡ 2.
		assertEquals(1, wert("modulo 7\n", "\"3\"^100==\"4\""));
		assertEquals(2, wert("modulo 7\n", "5+4"), 1e-9);
		// With the block closed by modulo ende, the sum is the plain 9.
		assertEquals(9, wert("modulo 7\nmodulo ende\n", "5+4"), 1e-9);
	}

	@Test
	void großeZahlenDurchNullGebenFehler() {
		// Each pairing of a quoted and an unquoted operand, with both / and %, must produce the
		// text Fehler.
		assertEquals(1, wert("\"7\"/\"0\"==\"Fehler\""));
		assertEquals(1, wert("\"7\"%\"0\"==\"Fehler\""));
		assertEquals(1, wert("\"7\"/0==\"Fehler\""));
		assertEquals(1, wert("7/\"0\"==\"Fehler\""));
		assertEquals(1, wert("\"7\"%0==\"Fehler\""));
		assertEquals(1, wert("7%\"0\"==\"Fehler\""));
	}

	@Test
	void ungeradeWurzelAusNegativerZahl() {
		// (-2)³ = -8, so the odd root keeps the sign, while the square root of -4 gives NaN.
		assertEquals(-2, wert("sqrt_3(-8)"), 1e-9);
		assertTrue(Double.isNaN(wert("sqrt_2(-4)")));
	}
}
