/*
 * Abstract Befehl subtype adding a package-private field that holds another Befehl.
 */
package befehle;

abstract class BefehlText extends Befehl {
	Befehl berechneGröße;
}
