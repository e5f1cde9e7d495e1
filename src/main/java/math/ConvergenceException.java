package math;

/**
 * Error thrown when a numerical algorithm fails to converge.
 * For example in root-finding or optimization algorithms, if the
 * number of iterations reaches a maximum allowed count before finding a
 * solution within convergence criteria, the solver may throw this error.
 */
public class ConvergenceException extends MathException {
    /** Serial version id. */
    private static final long serialVersionUID = 4380655778005469702L;

    /**
     * Construct the exception.
     */
    public ConvergenceException() {
        super("Convergence failed", new Object[] {});
    }

    /**
     * Construct the exception with a specific context and arguments.
     *
     * @param pattern Message pattern explaining the cause of the error.
     * @param arguments Arguments.
     */
    public ConvergenceException(String pattern, Object[] arguments) {
        super(pattern, arguments);
    }

    /**
     * Construct the exception with a specific cause.
     *
     * @param cause the target exception
     */
    public ConvergenceException(Throwable cause) {
        super(cause);
    }

    /**
     * Construct the exception with a specific context, cause and arguments.
     *
     * @param pattern Message pattern explaining the cause of the error.
     * @param arguments Arguments.
     * @param cause the target exception
     */
    public ConvergenceException(String pattern, Object[] arguments, Throwable cause) {
        super(pattern, arguments, cause);
    }

    /**
     * Construct the exception.
     *
     * @param rootCause the target exception
     * @param msg the message pattern of the exception
     * @deprecated replaced by {@link #ConvergenceException(String,Object[],Throwable)}.
     */
    @Deprecated
    public ConvergenceException(String msg, Throwable rootCause) {
        super(msg, rootCause);
    }

    /**
     * Constructs an exception with specified formatted detail message.
     *
     * @param msg raw format string for further {@link java.text.MessageFormat}-ing
     * @deprecated replaced by {@link #ConvergenceException(String,Object[])}.
     */
    @Deprecated
    public ConvergenceException(String msg) {
        super(msg);
    }

}
