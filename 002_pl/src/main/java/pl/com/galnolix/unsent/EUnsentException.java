package pl.com.galnolix.unsent;

/**
 * Wyjątek występujący przy wysyłaniu pakietu danych bufora offline
 * <p>Klasy potomne implementujące interfejs powinny rzucać ten
 * typ wyjątków gdy wysyłka pakietu nie powiodła się
 */
public class EUnsentException extends Exception {
	/**
	 * Serialized form version of this exception.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Typ błędu wysyłki
	 */
	public enum EUnsentErrorLevel {
		/**
		 * Błąd chwilowego braku transmisji - mechanizm automatycznej retransmisji ponowi wysłanie pakietu w kolejnym obiegu
		 */
		ueRetry,
		/**
		 * Błąd pakietu - mechanizm automatycznej retransmisji przestawi pakiet w katalogu błędnych transakcji, kolejne obiegi będą
		 * omijać ten pakiet
		 */
		ueFail,
		/**
		 * Błąd systemowy - mechanizm automatycznej retransmisji zaprzestaje kolejnych prób wysłania niewysłanych pakietów
		 */
		ueAbort
	}

	/**
	 * Decides how the retransmission loop treats the packet: keep, move to errors, or stop the
	 * pass.
	 */
	private final EUnsentErrorLevel errorLevel;

	/**
	 * Konstruktor
	 * @param level poziom błędu wysyłki
	 */
	public EUnsentException(EUnsentErrorLevel level) {
		// Message holds only the level name; details come from cause.
		super(String.format("Błąd typu %s podczas eksportu", level.toString()));
		errorLevel = level;
	}

	/**
	 * Konstruktor
	 * @param level poziom błędu wysyłki
	 * @param cause przyczyna
	 */
	public EUnsentException(EUnsentErrorLevel level, Throwable cause) {
		super(String.format("Błąd typu %s podczas eksportu", level.toString()), cause);
		errorLevel = level;
	}

	/**
	 * Package-private: read only by the retransmission loop.
	 */
	EUnsentErrorLevel getErrorLevel() {
		return errorLevel;
	}

}
