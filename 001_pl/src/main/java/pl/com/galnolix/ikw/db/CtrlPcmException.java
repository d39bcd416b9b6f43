package pl.com.galnolix.ikw.db;

/**
 * The Class CtrlPcmException.
 */
public class CtrlPcmException extends Exception {

	/**
	 * Fixed serial version, so serialized instances stay compatible while the fields are
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Instantiates a new ctrl pcm exception.
	 * 
	 * @param message
	 *          opis dla wyjatku
	 * @param cause
	 *          wyjatek przyczyna
	 */
	public CtrlPcmException(String message, Throwable cause) {
		super(message, cause);
	}
}
