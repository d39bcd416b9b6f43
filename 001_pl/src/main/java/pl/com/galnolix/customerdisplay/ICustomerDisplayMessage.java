package pl.com.galnolix.customerdisplay;

/**
 * Interfejs komunikatu wyświetlacza klienta
 * 
 *
 */
public interface ICustomerDisplayMessage {

	/**
	 * Rodzaje justowania komunikatu
	 * 
	 *
	 */
	public enum JustificationType
	{
		/**
		 * Text starts at column 0 and keeps the rest of the line to its right.
		 */
		LEFT,		//	do lewej krawędzi
		/**
		 * Text starts at half the width minus half its length, so odd lengths lean right.
		 */
		CENTER,		//	centrowanie
		/**
		 * Text ends at the last column; longer text replaces the line.
		 */
		RIGHT		//	do prawej krawędzi
	}
	
	
	/**
	 * Zwraca rodzaj justowania komunikatu w wierszu
	 * 
	 * @return	Rodzaj justowania (do lewej, centrowanie, do prawej)
	 */
	JustificationType getJustification();
	
	
	/**
	 * Zwraca nr wiersza wyświetlacza (0...rowCount-1)
	 * 
	 * @return	Numer wiersza wyświetlacza
	 */
	int getLogicalRow();
	
	
	/**
	 * Zwraca tekst komunikatu
	 * 
	 * @return	Tekst komunikatu
	 */
	String getText();
	
	
	/**
	 * Czy przed wyświetleniem komunikatu ma być wyczyszczony wiersz
	 * 
	 * @return	true, jeśli wiersz ma być wyczyszczony
	 */
	boolean clearLine();
	
	
}
