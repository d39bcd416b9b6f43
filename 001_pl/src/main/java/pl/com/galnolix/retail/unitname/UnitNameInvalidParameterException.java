package pl.com.galnolix.retail.unitname;

/**	Wyjątek zgłaszany w wyniku podania niepoprawnego argumentu w metodach klas  
 * {@link IUnitName},
 * {@link IUnitNameEditor},
 * {@link IUnitNameListEditor}.
 * 
 */
public class UnitNameInvalidParameterException extends Exception {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Konstruktor UnitNameInvalidParameterException
	 * 
	 * 
	 * @param message Komunikat o błędzie.
	 * @param reason Przyczyna wyjątku (nieużywana).
	 */
	public UnitNameInvalidParameterException(String message, String reason) {
		super(message);
	}
	
	/**
	 * Konstruktor UnitNameInvalidParameterException.
	 * 
	 * 
	 * @param message Komunikat o błędzie.
	 */
	public UnitNameInvalidParameterException(String message) {
		super(message);
	}
	
	/**
	 * Konstruktor UnitNameInvalidParameterException.
	 * 
	 * 
	 * @param message Komunikat o błędzie.
	 * @param reason Przyczyna wyjątku (nieużywana).
	 * @param cause Informacja o rzeczywistej przyczynie wyjątku.
	 */
	public UnitNameInvalidParameterException(String message, String reason, Throwable cause) {
		super(message, cause);
	}
	
	/**
	 * Konstruktor UnitNameInvalidParameterException
	 * 
	 * 
	 * @param message Komunikat o błędzie.
	 * @param cause Informacja o rzeczywistej przyczynie wyjątku.
	 */
	public UnitNameInvalidParameterException(String message, Throwable cause) {
		super(message, cause);
	}	
}
