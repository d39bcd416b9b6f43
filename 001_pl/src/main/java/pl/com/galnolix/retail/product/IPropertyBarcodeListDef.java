package pl.com.galnolix.retail.product;

import pl.com.galnolix.utilities.numbers.INumber;

public interface IPropertyBarcodeListDef {
	/**
	 * Zwraca interface listy kodow kreskowych towaru
	 * 
	 * @return
	 */
	public abstract IBarcodeListEditor getBarcodeListEditor();

	/**
	 * Zwraca indeks domyslnego kodu kreskowego
	 * 
	 * @return indeks domyslnego kodu kreskowego na liscie
	 */
	public abstract int getDefaultAsListIndex();

	/**
	 * Ustawia nowy domyslny kod kreskowy na podstawie jego indeksu na liscie
	 * 
	 * @param listIndex
	 *            indeks domyslnego kodu kreskowego
	 */
	public abstract void setDefaultAsListIndex(int listIndex);

	/**
	 * Zwraca mnoznik z podanego indeku na liscie
	 * 
	 * @param listIndex
	 *            indeks
	 * @return mnoznik
	 */
	public abstract INumber getMultiplierForIndex(int listIndex);

	/**
	 * Ustawia mnoznik z podanego indeku na liscie
	 * 
	 * @param listIndex
	 *            indeks
	 * @param value
	 *            mnoznik
	 */
	public abstract void setMultiplierForIndex(int listIndex, INumber value);

	/**
	 * Zwraca true jesli wartosc moze byc NULL
	 * 
	 * @return true - wartosc NULL dozwolona, false inny
	 */
	public abstract boolean isNullValueAllowed();

	/**
	 * Metoda zwraca true jesli wartosc jest NULL, false jesli cokolwiek
	 * 
	 * @return
	 */
	public abstract boolean isNullValue();

	/**
	 * Ustawia wartosc jako NULL
	 */
	public abstract void setNullValue();
}
