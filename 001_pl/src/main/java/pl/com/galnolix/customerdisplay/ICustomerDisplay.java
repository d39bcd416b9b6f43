package pl.com.galnolix.customerdisplay;

/**
 * Interfejs wyświetlacza klienta
 * 
 *
 */
public interface ICustomerDisplay {

	/**
	 * Inicjalizuje wyświetlacz
	 * 
	 * @throws ECustomerDisplayException	Błąd inicjalizacji
	 */
	void initialize() throws ECustomerDisplayException;
	

	/**
	 * Zwalnia zasoby związane z wyświetlaczem
	 */
	void dispose();
	
	
	/**
	 * Czyści wszystkie wiersze wyświetlacza
	 */
	void clear();

	
	/**
	 * Czyści wiersz
	 * 
	 * @param row	Numer wiersza do wyczyszczenia
	 */
	void clearLine(int row);
	
	
	/**
	 * Wyświetla tekst, zakładając, że kursor jest w pozycji początkowej
	 * 
	 * @param s		Tekst
	 */
	void print(String s);

	
	/**
	 * Przesuwa kursor we wskazane położenie względem lewego i górnego
	 * krańca wyświetlacza
	 * 
	 * @param x	Położenie w poziomie
	 * @param y Położenie w pionie
	 */
	void gotoXY(int x, int y);

	
	/**
	 * Zwraca liczbę kolumn wyświetlacza
	 * 
	 * @return	Liczba kolumn
	 */
	int getColumnCount();


	/**
	 * Zwraca liczbę wierszy wyświetlacza
	 * 
	 * @return	Liczba wierszy
	 */
	int getRowCount();
	
	
}
