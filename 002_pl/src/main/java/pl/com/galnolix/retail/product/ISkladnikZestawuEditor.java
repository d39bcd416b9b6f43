package pl.com.galnolix.retail.product;

import java.util.List;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Editor for one set component. Changes, including added or deleted products, stay pending until
 * acceptChanges.
 */
public interface ISkladnikZestawuEditor {
	/**
	 * Nadaje nazwe skladnikowi.
	 * 
	 * @param nazwa
	 */
	public void setNazwaSkladnika(String nazwa);

	/**
	 * Podaje nazwe skladnika
	 * 
	 * @return
	 */
	public String getNazwaSkladnika();

	/**
	 * Ustawia ilosc produktu jaka ma sie wiazac ze skladnikiem
	 * 
	 * @param ilosc
	 */
	public void setIloscSkladnika(INumber ilosc);

	/**
	 * Pobiera ilosc produktu skladowego skladnika
	 * 
	 * @return
	 */
	public INumber getIloscSkladnika();

	/**
	 * Ustawia jaka ma byc cena skladnika jezeli skladnik jest wybrany z zestawu.
	 * 
	 * @param cena
	 */
	public void setCenaSkladnika(INumber cena);

	/**
	 * Zwraca cene skladnika jezeli jest wybierany z zestawu
	 * 
	 * @return
	 */
	public INumber getCenaSkladnika();

	/**
	 * Ustawia typ skladnika
	 * 
	 * @param typ
	 */
	public void setTypSkladnika(ISkladnikZestawu.TypSkladnika typ);

	/**
	 * Pobiera typ skladnika
	 * 
	 * @return
	 */
	public ISkladnikZestawu.TypSkladnika getTypSkladnika();

	/**
	 * Zwraca komponent jako liste produktow
	 * 
	 * @return
	 */
	public List<IProduktSkladnikaZestawuEditor> getListaTowarow();

	/**
	 * Usuwa wybrany towar ze skladnika
	 * 
	 * @param indeks
	 */
	public void deleteTowar(int indeks);

	/**
	 * Zatwierdza zmiany
	 */
	public void acceptChanges();

	/**
	 * Anuluje wszystkie wprowadzone do tej pory zmiany
	 */
	public void cancelChanges();

	/**
	 * Tworzy duplikat skladnika
	 * 
	 * @return
	 */
	public ISkladnikZestawuEditor duplicate();

	/**
	 * Zwraca postac obiektu jako UDR
	 * 
	 * @return
	 */
	public UdrStruct asUdr() throws UdrException;

	/**
	 * Dodaje nowy towar do skladnika
	 * 
	 * @param nowyTowar
	 */
	public void addTowar(IProduktSkladnikaZestawuEditor nowyTowar);

	/**
	 * Oblicza wartosc najwyzszej dozwolonej stawki VAT w sklad wchodzacej (najwyzszej ze wszystkich stawek wchodzanych w sklad zestawu)
	 * 
	 * @return
	 */
	public Integer calculateMaxStawkaVat();

	/**
	 * Metoda sprawdza czy jakis towar w skladniku jest wybrany.
	 * 
	 * @return
	 */
	public Boolean isAnyProductSelected();

	/**
	 * Metoda zwraca wszystkie towary domyslnie wybrane, jezeli istnieja
	 * 
	 * @return
	 */
	public List<IProduktSkladnikaZestawuEditor> getDefaultProducts();

	/**
	 * Metoda zwraca wszystkie towary wybrane, jezeli istnieja
	 * 
	 * @return
	 */
	public List<IProduktSkladnikaZestawuEditor> getSelectedProducts();

	/**
	 * Ustawia informacje o tym czy moga byc rozne ceny w skladniku
	 * 
	 * @param rozneCenyTowarowWSkladniku
	 */
	public void setRozneCenyTowarowWSkladniku(boolean rozneCenyTowarowWSkladniku);

}
