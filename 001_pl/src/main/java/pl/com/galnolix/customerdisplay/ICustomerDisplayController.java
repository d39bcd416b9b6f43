package pl.com.galnolix.customerdisplay;

import javax.swing.JPanel;

/**
 * Interfejs obsługi wyświetlacza klienta
 * 
 *
 */
public interface ICustomerDisplayController {

	/**
	 * Ustawia flagę przewijania tekstu dla linii wyświetlacza
	 * 
	 * @param linOn	Flaga włączenia scrollingu (true lub false)
	 * @param lineID	Identyfikator wiersza (0...rowCount-1)
	 */
	void setLineScrolling(boolean linOn, int lineID);
	
	
	/**
	 * Czyści wszystkie wiersze wyświetlacza
	 */
	void clearAll();
	
	
	/**
	 * Czyści jeden wiersz wyświetlacza
	 * 
	 * @param lineID	Identyfikator wiersza (0...rowCount-1)
	 */
	void clearLine(int lineID);

	
	/**
	 * Wyświetla serię komunikatów
	 * 
	 * @param messages	Tablica komunikatów do wyświetlenia
	 * 
	 * @throws ECustomerDisplayException	Błąd wyświetlania komunikatów
	 */
	void displayMessages(ICustomerDisplayMessage[] messages) throws ECustomerDisplayException;
	
	
	/**
	 * Zwalnia zasoby związane z kontrolerem wyświetlacza
	 */
	void dispose();


	/**
	 * Zwraca obiekt tworzący panel z podglądem wyświetlacza
	 * 
	 * @return	Panel z podglądem wyświetlacza
	 */
	JPanel getViewPanel();


	/**
	 * Zdefiniowanie przez klienta metody do zamrażania aktualnej zawartości wyświetlacza
	 * 
	 * @return	Zamrożona zawartość wyświetlacza
	 */
	ICustomerDisplayFreezeInfo freeze();


	/**
	 * Zdefiniowanie przez klienta metody do rozmrażania/odmrażania zamrożonej wcześniej zawartości wyświetlacza
	 * 
	 * @param info	Zamrożona wcześniej zawartość wyświetlacza
	 */
	void unFreeze(ICustomerDisplayFreezeInfo info);
	
	/**
	 * Interfejs definiujący zamrożoną zawartość wyświetlacza
	 * 
	 *
	 */
	public interface ICustomerDisplayFreezeInfo {}
	
}
