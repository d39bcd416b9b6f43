package pl.com.galnolix.clps.db;

/**
 *
 * Wyjątek związany z obsługą kontrolera bazy danych CLPS
 *
 */

public class EDbCLPSControllerException extends Exception {

	/**
	 * Set explicitly so serialized exceptions stay compatible while the class is unchanged.
	 */
	private static final long serialVersionUID = 1L;

	public EDbCLPSControllerException(String message) {
		super(message);
	}

	public EDbCLPSControllerException(String message, Throwable cause) {
		super(message, cause);
	}

}
