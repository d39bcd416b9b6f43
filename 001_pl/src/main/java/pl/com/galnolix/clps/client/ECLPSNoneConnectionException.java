package pl.com.galnolix.clps.client;

/**
 * Raised when the CLPS server cannot be reached; callers are expected to stop and retry later
 * rather than treat it as a data error.
 */
public class ECLPSNoneConnectionException extends Exception {
	private static final long	serialVersionUID	= 1L;

	/**
	 * Konstruktor
	 */
	ECLPSNoneConnectionException() {
		super();
	}

	/**
	 * Konstruktor
	 * 
	 * @param str napis
	 */
	ECLPSNoneConnectionException( String str ) {
		super(str);
	}

	/**
	 * Konstruktor
	 * 
	 * @param e obiekt wyjątku przekazywany przez inne klasy
	 */
	ECLPSNoneConnectionException( Throwable e ) {
		super(e);
	}
}
