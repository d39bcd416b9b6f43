package pl.com.galnolix.retail.product;

import java.util.List;

import pl.com.galnolix.udr.UdrStruct;

/**
 * Interfejs edytora zestawow produktow
 * 
 */
public interface IZestawEditor {
	/**
	 * Zwraca liste skladnikow wchodzacych w sklad zestawu
	 * 
	 * @return
	 */
	public List<ISkladnikZestawuEditor> getListaSkladnikow();

	/**
	 * Dodaje skladnik do zestawu
	 * 
	 * @param skladnik
	 */
	public void addSkladnik(ISkladnikZestawuEditor skladnik);

	/**
	 * Usuwa wybrany z listy skladnik
	 * 
	 * @param indeks
	 */
	public void deleteSkladnik(int indeks);

	/**
	 * Zatwierdza zmiany
	 */
	public void acceptChanges();

	/**
	 * Anuluje wszystkie wprowadzone do tej pory zmiany
	 */
	public void cancelChanges();

	/**
	 * Tworzy duplikat tego przedmiotu
	 * 
	 * @return
	 */
	public IZestawEditor duplicate();

	/**
	 * Zwraca postac obiektu jako UDR
	 * 
	 * @return
	 */
	public UdrStruct asUdr();

	/**
	 * Returns a VAT rate as an index, not a percentage. Compare this with calculateMaxStawkaVat,
	 * which returns a rate value.
	 */
	public Integer calculateMaxStawkaVatAsIndex();

	/**
	 * Metoda ustawia domyslnie produktu i resztje ich wzgledem skladnikow
	 */
	public void setByDefaultValues();

	/**
	 * Check this before saving the set.
	 */
	public boolean isValidForSave();

	/**
	 * Selected products collected across all components.
	 */
	public List<IProduktSkladnikaZestawuEditor> getSelectedProducts();

	/**
	 * Metoda sprawdza czy zestaw jest ze stala cena czy nie
	 * 
	 * @return
	 */
	public boolean isStalaCena();

	/**
	 * Metoda pobiera typ zestawu (Stala Cena/Receptura) i zwraca wartosc
	 * 
	 * @return
	 */
	public boolean isReceptura();

}
