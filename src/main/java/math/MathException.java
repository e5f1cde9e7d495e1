/*
 * Checked exception for numerical failures in the math wrappers.
 */
package math;

import java.text.MessageFormat;

/**
 * Fehler einer numerischen Berechnung; die Arbeit selbst leistet commons-math.
 */
public class MathException extends Exception {
    private static final long serialVersionUID = 1L;

    public MathException() {
        super();
    }

    public MathException(String msg) {
        super(msg);
    }

    /**
     * The pattern is formatted with MessageFormat, so "n={0}" with arguments {5} gives the message
     * "n=5".
     */
    public MathException(String pattern, Object[] arguments) {
        super(MessageFormat.format(pattern, arguments));
    }

    public MathException(Throwable cause) {
        super(cause);
    }

    public MathException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public MathException(String pattern, Object[] arguments, Throwable cause) {
        super(MessageFormat.format(pattern, arguments), cause);
    }
}
