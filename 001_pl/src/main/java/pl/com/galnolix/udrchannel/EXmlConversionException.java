package pl.com.galnolix.udrchannel;

/**
 * Wyjątek wyrzucany w razie problemów podczas parsowania/konstruowania danych w XML.
 *
 */
public class EXmlConversionException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * The constructors are package-private, so only classes in this package create this exception.
	 */
	EXmlConversionException(String message) {
		super(message);
	}

	EXmlConversionException(String message, Throwable th) {
		super(message, th);
	}
}
