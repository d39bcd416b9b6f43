/*
 * Checked exception thrown by the ENC read, write, encrypt and decrypt operations, often wrapping
 * an I/O or parsing cause; its constructors are package-private, so only this package creates it.
 */
package pl.com.galnolix.encfile;

/**
 * Klasa wyj¹tku ENC Crypt Exception
 */
public final class EEncCryptException extends Exception {

	/**
	 * Przekazuje obiekt rzucony do przerwanego kontekstu.
	 *
	 * @param message tekst b³êdu.
	 */
	EEncCryptException(String message) {
		super(message);
	}

	/**
	 * Przekazuje obiekt rzucony do przerwanego kontekstu.
	 *
	 * @param message tekst b³êdu.
         * @param cause  obiekt rzucony przed odrzuceniem.
	 */
	EEncCryptException(String message, Throwable cause) {
		super(message, cause);
	}
        
  private static final long serialVersionUID = 1L;

}
