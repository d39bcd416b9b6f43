package pl.com.galnolix.udr;

public class UdrException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * The caller argument is accepted but never stored, so it does not appear in the message or
	 * anywhere else on the exception.
	 */
	public UdrException(String sDesc, String caller) {
		super(sDesc);
	}

    /**
     * Constructs an <code>UdrException</code> with the specified
     * detail message.
     *
     * @param   s   the detail message.
     */
    public UdrException(String s) {
	super(s);
    }

	/**
	 * As with the two-argument form, caller is dropped and only the description and the cause are
	 * kept.
	 */
	public UdrException(String sDesc, String caller, Throwable cause) {
		super(sDesc, cause);
	}

    /**
     * Constructs an <code>UdrException</code> with the specified
     * detail message and cause.  <p>Note that the detail message associated
     * with <code>cause</code> is <i>not</i> automatically incorporated into
     * this exception's detail message.
     *
     * @param  message   the detail message (which is saved for later retrieval
     *         by the {@link Throwable#getMessage()} method).
     * @param  cause     the cause (which is saved for later retrieval by the
     *         {@link Throwable#getCause()} method).  (A <tt>null</tt> value
     *         is permitted, and indicates that the cause is nonexistent or
     *         unknown.)
     */
    public UdrException(String message, Throwable cause) {
        super(message, cause);
    }

}
