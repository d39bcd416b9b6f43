package pl.com.galnolix.utilities.swing.cardpanels2;

import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Supplies per-code receipt figures shown on buttons whose receipt flags are set.
 */
public interface ICp2ExtDataProvider {

	/**
	 * Metoda służy do okraślania liczby paragonów z brakiem.
	 * 
	 * @param uniqueCode
	 * @return liczba paragonów dla danego <code>uniqueCode</code>
	 */
	int getReceiptsNumber(String uniqueCode);

	/**
	 * Metoda służy do okraślania wartości paragonów z brakiem.
	 * 
	 * @param uniqueCode
	 * @return wartość paragonów dla danego <code>uniqueCode</code>
	 */
	INumber getReceiptsValue(String uniqueCode);

}
