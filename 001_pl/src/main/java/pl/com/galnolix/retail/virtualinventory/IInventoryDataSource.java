package pl.com.galnolix.retail.virtualinventory;

import pl.com.galnolix.retail.unitname.IUnitName;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Interfejs źródła danych inwentaryzacji
 */
public interface IInventoryDataSource {
	/**
	 * Tablica produktów wyszukanych dla danego kodu paska
	 * @param barcode Kod paska
	 * @return Tablica (zwykle rozmiaru 1) produktów pasujących do kodu
	 * @throws VirtualInventoryException the virtual inventory exception
	 */
	IInventoryProduct[] getProduct(String barcode) throws VirtualInventoryException;

	/**
	 * Opis produktu używany do statystyki zliczanych towarów
	 */
	public interface IInventoryProduct {
		/**
		 * Zwraca nazwę produktu wyświetlaną w systemie
		 * @return the name
		 */
		public String getName();
		/**
		 * Zwraca cenę sprzedaży
		 * @return the price
		 */
		public INumber getPrice();
		/**
		 * Zwraca stawkę VAT dla produktu
		 * @return the vat rate
		 */
		public IVatRate getVatRate();
		/**
		 * Zwraca jednostkę dla produktu
		 * @return the unit name
		 */
		public IUnitName getUnitName();
		/**
		 * Produkt technicznie oznaczony jako niezdefiniowany (ma kod bez odpowiednika w bazie produktów)
		 * @return prawda gdy produkt nieznany
		 */
		public boolean isUnknown();
	}

}
