package eu.galnolix.jpadb;

/** Błąd operacji na bazie danych JPA. */
public class TJPADbException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public TJPADbException(String message) {
		super(message);
	}

	public TJPADbException(String message, Throwable cause) {
		super(message, cause);
	}

	public TJPADbException(Throwable cause) {
		super(cause);
	}
}
