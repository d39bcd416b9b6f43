package pl.com.galnolix.clps.client;

/**
 * Signals that the server returned no usable data; only the message-taking constructors are
 * public, so other packages can raise it.
 */
public class ENoneDataException extends Exception {
	private static final long	serialVersionUID	= 1L;

	/**
	 * Konstruktor
	 */
	ENoneDataException() {
		super();
	}

	/**
	 * Konstruktor
	 * 
	 * @param str napis
	 */
	public ENoneDataException( String str ) {
		super(str);
	}

	/**
	 * Konstruktor
	 * 
	 * @param str napis
	 * @param e obiekt wyjątku przekazywany przez inne klasy
	 */
	public ENoneDataException( String str, Throwable e ) {
		super(str, e);
	}

	/**
	 * Konstruktor
	 * 
	 * @param e obiekt wyjątku przekazywany przez inne klasy
	 */
	ENoneDataException( Throwable e ) {
		super(e);
	}
}
