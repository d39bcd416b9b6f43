package pl.com.galnolix.retail.unitname;

/**	Wyjątek zgłaszany w wyniku próby wykonania niepoprawnej akcji na klasach  
 * {@link IUnitName},
 * {@link IUnitNameEditor},
 * {@link IUnitNameListEditor}.
 * 
 */
public class UnitNameActionException extends Exception {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Konstruktor UnitNameActionException.
	 * 
	 * 
	 * @param message Komunikat o błędzie.
	 * @param reason Przyczyna wyjątku (nieużywana).
	 */
	public UnitNameActionException(String message, String reason) {
		super(message);		
	}
	
	/**
	 * Konstruktor UnitNameActionException.
	 * 
	 * 
	 * @param message Komunikat o błędzie.
	 */
	public UnitNameActionException(String message) {
		super(message);
	}
	
	/**
	 * Konstruktor UnitNameActionException.
	 * 
	 * 
	 * @param message Komunikat o błędzie.
	 * @param reason Przyczyna wyjątku (nieużywana).
	 * @param cause Informacja o rzeczywistej przyczynie wyjątku.
	 */
	public UnitNameActionException(String message, String reason, Throwable cause) {
		super(message, cause);		
	}

	/**
	 * Konstruktor UnitNameActionException.
	 * 
	 * 
	 * @param message Komunikat o błędzie.
	 * @param cause Informacja o rzeczywistej przyczynie wyjątku. 
	 */
	public UnitNameActionException(String message, Throwable cause) {
		super(message, cause);	
	}
}
