package pl.com.galnolix.monitoring;

/**
 * Interfejs, który musi być implementowany przez wszystkie źródła danych
 * monitoringu. Jego implementacja jest wymagana dla komponentów
 * wyszukiwarki/przegladarki. Wymagane jest, aby istniał przynajmniej jeden
 * obiekt implementujący ten interfejs. Należy go przekazać przy inicjalizacji
 * przeglądarki.
 * 
 * 
 */
public interface IMonDataSourceRW extends IMonDataSourceWriter {

	/**
	 * Zwraca identyfikator typu wyznaczony z wartości <code>typeDef</code>.
	 * Dopuszczalne typy to tylko typy takie, które są przechowywane przez
	 * źródło danych monitoringu. Pozostałe typy spowodują wygenerowanie
	 * wyjątku. Jeśli typ <code>typeDef</code> nie istanieje w źródle to zostanie
	 * dodany.
	 * 
	 * @param typeDef
	 *            Wartość typu dla której ma zostać wyznaczony identyfikator
	 * @return Wyznaczony identyfikator.
	 * @throws EMonitoringException
	 *             Zostanie wygenerowany w przypadku błędu.
	 */
	public int getTypeDefId(IMonTypeDef typeDef) throws EMonitoringException;

	/**
	 * Zwraca wartość typu o podanym identyfikatorze. Dopuszczalne typy to tylko
	 * typy takie, które są przechowywane przez źródło danych monitoringu.
	 * Pozostałe typy spowodują wygenerowanie wyjątku.
	 * 
	 * @param id
	 *            Identyfikator typu dla którego mają być wyszukane i zwrórcone
	 *            wartości.
	 * @return Wartość typu.
	 * @throws EMonitoringException
	 *             Zostanie wygenerowany w przypadku błędu.
	 */
	public IMonTypeDef getTypeDefById(int id) throws EMonitoringException;

	/**
	 * Zwraca zdarzenia monitoringu zgodne z filtrem.
	 * 
	 * @param filter
	 *            Filtr definiujący kryteria wyszukiwania zdarzeń.
	 * @return Tablica obiektów reprezentujących zdarzenia monitoringu.
	 * @throws EMonitoringException
	 *             Zostanie wygenerowany w przypadku błędu.
	 */
	public IMonEvent[] getRecords(IMonFilter filter) throws EMonitoringException;

	/**
	 * Zwraca wszystkie wartości typów o podanym typie, przechowywaje w źródle
	 * monitoringu.
	 * 
	 * @param typeDef
	 *            Typ dla którego mają być zwrócone wartości.
	 * @return Tablica zawierająca wszystkie wartości dla podanego typu.
	 * @throws EMonitoringException
	 *             Zostanie wygenerowany w przypadku błędu.
	 */
	public IMonTypeDef[] getTypeDefs(IMonTypeDef.EType typeDef)
			throws EMonitoringException;

}
