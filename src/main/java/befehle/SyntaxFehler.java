/*
 * Unchecked error signalling a syntax fault; neither constructor sets a message.
 */
package befehle;

public class SyntaxFehler extends Error {
	public SyntaxFehler() {}
	public SyntaxFehler(boolean b) {}
}
