/*
 * Its constructor is package-private, so only compiler package code constructs it.
 */
package compiler;

public class TermError extends Error {
  TermError() {}
}
