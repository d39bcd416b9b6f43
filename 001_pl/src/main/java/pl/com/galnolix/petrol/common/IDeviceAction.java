package pl.com.galnolix.petrol.common;

/**
 * Slużuy do pobrania obecnego trybu działania danego urzadzenia i jego nazwy
 * przedstawianej klidentom
 *
 */
public interface IDeviceAction {

	/**
	 * bieżąca wartość <br>
	 * dla danego IDeviceAction jest stała
	 */
	String getDeviceAction();

	/**
	 * nazwa urzadznia
	 */
	String getDeviceName();
	/**
	 * zwraca kod HTML w postaci String wraz obrazem graficznym, tekstem oraz
	 * podpięciem się do akcji wcisniecia przycisku
	 * 
	 * @return html
	 */
	String getHtml();
	/**
	 * zwraca tekst opisujący akcję
	 * 
	 * @return informacja
	 */
	String getShortInfo();
	/**
	 * zwraca adres pliku graficznego
	 * @return źródło obrazu
	 */
	String getImageSource();

	/**
	 * 
	 * @return true - odnosi się do adresacji dystrybutora
	 */
	boolean isRefPump();

	/**
	 * 
	 * @return true - odnosi się do adresacji zbiornika
	 */
	boolean isRefTank();
	
	/**
	 * 
	 * @return true - odnosi się do adresacji rodzaju paliwa
	 */
	boolean isRefFuel();
	
	/**
	 * 
	 * @return true - odnosi się do adresacji akcji, aby mozna ją dopasować do urządznia
	 */
	boolean isRefAction();
}
