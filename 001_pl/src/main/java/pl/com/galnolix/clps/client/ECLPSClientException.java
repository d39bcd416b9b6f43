package pl.com.galnolix.clps.client;

/**
 * Checked exception for client-side failures; its constructors are package-private, so only
 * classes in this package can create it.
 */
public class ECLPSClientException extends Exception {
	private static final long	serialVersionUID	= 1L;

	/**
	 * Konstruktor
	 */
	ECLPSClientException() {
		super();
	}

	/**
	 * Konstruktor
	 * 
	 * @param str napis
	 */
	ECLPSClientException( String str ) {
		super(str);
	}

	/**
	 * Konstruktor
	 * 
	 * @param e obiekt wyjątku przekazywany przez inne klasy
	 */
	ECLPSClientException( Throwable e ) {
		super(e);
	}
}
