package pl.com.galnolix.clps.db;

/**
 *
 * Wyjątek rzucany w przypadku próby odczytu obiektu bazy danych,
 * który nie istnieje w bazie
 *
 */

public class EDbCLPSObjectNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Thrown when a requested row or value is absent from the database.
	 */
	public EDbCLPSObjectNotFoundException(String message) {
		super(message);
	}

	public EDbCLPSObjectNotFoundException(String message, Throwable cause) {
		super(message,cause);
	}

}
