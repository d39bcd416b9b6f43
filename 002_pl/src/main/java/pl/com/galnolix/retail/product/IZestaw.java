package pl.com.galnolix.retail.product;

import java.util.List;

import pl.com.galnolix.udr.UdrStruct;

/**
 * Read side of a product set. Its components are exposed as editor objects.
 */
public interface IZestaw {
	/**
	 * Metoda podaje liste skladnikow wchodzacych w sklad zestawu
	 * 
	 * @return
	 */
	public List<ISkladnikZestawuEditor> getSkladniki();

	/**
	 * Dodaje nowy skladnik do zestawu
	 * 
	 * @param skladnik
	 */
	public void addSkladnik(ISkladnikZestawuEditor skladnik);

	/**
	 * Usuwa skladnik o podanym indeksie
	 * 
	 * @param indeks
	 */
	public void deleteSkladnik(int indeks);

	/**
	 * Podaje zestaw jako strukture UDR
	 * 
	 * @return
	 */
	public UdrStruct asUdr();

	/**
	 * Tworzy duplikat zestawu
	 * 
	 * @return
	 */
	public IZestaw duplicate();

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
