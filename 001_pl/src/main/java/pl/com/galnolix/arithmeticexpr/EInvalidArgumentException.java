package pl.com.galnolix.arithmeticexpr;

/**
 * Wyjatek rzucany podczas analizy wyrazenia matematycznego, jesli wystapi problem
 * z oczytaniem wartosci zmiennej, metody wywolywanej bezposrednio na zmiennej, lub
 * wykonanej funkcji bibliotecznej (zapewne na podstawiony argument)
 *
 */
public class EInvalidArgumentException extends Exception {

	/**
	 * Thrown for problems while evaluating or preparing an expression; the second constructor
	 * keeps the cause.
	 */
	private static final long serialVersionUID = 1L;

	public EInvalidArgumentException(String message) {
		super(message);
	}

	public EInvalidArgumentException(String message, Exception e) {
		super(message,e);
	}

}
