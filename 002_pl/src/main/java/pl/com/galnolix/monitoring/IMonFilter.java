package pl.com.galnolix.monitoring;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * 
 * Definiuje warunki wyboru podzbioru zdarzeń monitoringu.
 * 
 *
 */
public interface IMonFilter {

	/**
	 * Zwraca datę najwcześniejszego zdarzenia. Jeśli zwrócona wartość to null
	 * to znaczy, że nie wymagamy by pochodziło o o określonej dacie.
	 * 
	 * @return Data najwcześniejszego zdarzenia.
	 */
	public IDateTime getStartTime();

	/**
	 * Zwraca datę najpóźniejszego zdarzenia. Jeśli zwrócona wartość to null to
	 * znaczy, że nie wymagamy by pochodziło o o określonej dacie.
	 * 
	 * @return Data najpóźniejszego zdarzenia.
	 */
	public IDateTime getStopTime();

	/**
	 * Zwraca identyfikatory operatorów.
	 * 
	 * @return Identyfikatory operatorów.
	 */
	public UdrIdentifier[] getOperatorIds();

	/**
	 * Zwraca identyfiaktor obiektu modyfikowanego.
	 * 
	 * @return Identyfikator obiektu modyfikowego.
	 */
	public UdrIdentifier getModifiedItemId();

	/**
	 * Zwraca wymagane moduły.
	 * 
	 * @return Wymagane moduły.
	 */
	public IMonTypeDef[] getModuleTypes();

	/**
	 * Zwraca typy operacji.
	 * 
	 * @return Typy operacji.
	 */
	public IMonTypeDef[] getOperationTypes();

	/**
	 * Zwraca aplikacje.
	 * 
	 * @return Aplikacje.
	 */
	public IMonTypeDef[] getApplicationTypes();

	/**
	 * Zwraca nazwę tablicy zmodyfikowanego obiektu.
	 * 
	 * @return Nazwa tabeli modyfikowanego obiektu.
	 */
	public IMonTypeDef getTableNameType();

	/**
	 * Filtruje podaną tablice zdarzeń i tym samym zawęża je do takich jakie
	 * spełnia posiadane warunki filtra.
	 * 
	 * @param events
	 *            Tablica zdarzeń do przefiltrowania.
	 * @return Tablica przefiltrowanych zdarzeń.
	 */
	public IMonEvent[] doFilter(IMonEvent[] events);

}
