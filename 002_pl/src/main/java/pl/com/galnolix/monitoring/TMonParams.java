package pl.com.galnolix.monitoring;

/**
 * Parametry monitorowania.
 */
public class TMonParams {

	/**
	 * Rejestrowane operacje, jako obiekty {@link IMonTypeDef}.
	 */
	public IMonTypeDef[] loggedOperations;
	/**
	 * Czy rejestrować wszystkie operacje.
	 * </br>
	 * DOMYŚLNIE FALSE
	 */	
	public boolean logAllOperations = false;

	/**
	 * Konstruktor.
	 */
	public TMonParams() {
		
		// Empty by default, so no operations are logged unless some are listed or logAllOperations
		// is set.
		this.loggedOperations = new IMonTypeDef[0];
	}
}
