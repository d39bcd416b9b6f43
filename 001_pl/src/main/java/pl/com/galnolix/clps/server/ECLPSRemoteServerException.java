package pl.com.galnolix.clps.server;

/**
 * Klasa bazowa wyjątków rzucanych przez implementującą zdalny dostęp do serwera CLPS.
 *
 * 
 */
public class ECLPSRemoteServerException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Konstruktor.
	 */
	public ECLPSRemoteServerException() {
		// Base type for errors from the remote loyalty server calls.
		super();
	}

	/**
	 * Konstruktor.
	 * 
	 * @param message komunikat błędu.
	 */
	public ECLPSRemoteServerException(String message) {
		super(message);
	}

	/**
	 * Konstruktor.
	 * 
	 * @param cause przyczyna.
	 */
	public ECLPSRemoteServerException(Throwable cause) {
		super(cause);
	}

	/**
	 * Konstruktor.
	 * 
	 * @param message komunikat błędu.
	 * @param cause przyczyna.
	 */
	public ECLPSRemoteServerException(String message, Throwable cause) {
		super(message, cause);
	}
}
