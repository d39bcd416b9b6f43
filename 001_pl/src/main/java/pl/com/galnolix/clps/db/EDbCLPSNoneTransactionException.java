package pl.com.galnolix.clps.db;

/**
 *
 * Wyjątek rzucany w przypadku próby wykonania operacji wymagającej transakcji
 * poza kontekstem transakcji
 *
 */

public class EDbCLPSNoneTransactionException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Thrown when a write is attempted without an open transaction.
	 */
	public EDbCLPSNoneTransactionException(String message) {
		super(message);
	}

	public EDbCLPSNoneTransactionException(String message, Throwable cause) {
		super(message,cause);
	}

}
