package pl.com.galnolix.monitoring;

/**
 * Interfejs, który musi być implementowany przez komponent zapisujący dane
 * monitoringu.
 * 
 *
 */
public interface IMonDataSourceWriter {

	/**
	 * Przyjmuje wartości typów do zapisu. Podając tablicę o wartości null
	 * należy przekazać do zapisu tylko te wartości, które nie zostały zapisane
	 * wcześniej.
	 * 
	 * @param appTypes
	 *            Typy oznaczające nazwę aplikacji.
	 * @param moduleTypes
	 *            Typy oznaczające moduły aplikacji.
	 * @param operationTypes
	 *            Typy oznaczające rodzaje operacji jakie został wykonane
	 *            podczas pracy aplikacji.
	 * @param tableNameTypes
	 *            Typy oznaczające nazwy tabel na których następowały
	 *            modyfikacje.
	 * @param valChangeTypes
	 *            Typy zdefiniowane dla zmienianych wartości.
	 * @return Zwraca ilość faktycznie zapisanych wartości typów.
	 * @throws EMonitoringException
	 *             zostanie wygenerowany w przypadku błędu.
	 */
	public int mergeTypesDef(IMonTypeDef[] appTypes,
			IMonTypeDef[] moduleTypes, IMonTypeDef[] operationTypes,
			IMonTypeDef[] tableNameTypes, IMonTypeDef[] valChangeTypes)
			throws EMonitoringException;

	/**
	 * Służy do zapisywania informacji o pojedynczym zdarzeniu.
	 * 
	 * @param event
	 *            Obiekt reprezentujący zdarzenie.
	 * @throws EMonitoringException
	 *             Zostanie wygenerowany w przypadku błędu.
	 */
	public void saveEvent(IMonEvent event) throws EMonitoringException;

}
