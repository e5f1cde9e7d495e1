/*
 * Error subclass that adds no members of its own.
 */
package compiler;

public class NaN extends Error {}
