package pl.com.galnolix.retail.virtualinventory;

import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Interfejs eksportera zbieranych danych
 */
public interface IInventoryDataExporter {
	/**
	 * Odbierz dane produktu.
	 * @param barcode the barcode
	 * @param name the name
	 * @param quantity the quantity
	 * @throws VirtualInventoryException the virtual inventory exception
	 */
	void exportProduct(String barcode, String name, INumber quantity) throws VirtualInventoryException;
	/**
	 * Jesli zapis danych byl buforowany lub dane tymczasowe, zadanie wykonania zapisu.
	 */
	void finish();
}
