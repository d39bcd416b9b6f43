package pl.com.galnolix.config.editors;

import java.awt.Component;

/**
 * Interfejs dla konfigurowanego parametru.
 */
public interface IParam {

	/**
	 * Zwraca nazwe parametru.
	 * 
	 * @return nazwa parametru
	 */
	public String getCaption();

	/**
	 * Zwraca komponent wizualny edytujacy wartosc parametru.
	 * 
	 * @return komponent wizualny edytujacy wartosc parametru
	 */
	public Component getEditor();

	/**
	 * Zwraca tekstowy opis wartosci parametru.
	 * 
	 * @return tekstowy opis wartosci
	 */
	public String getValueDescription();

	/**
	 * Ustawia wartosc domyslna parametru.
	 */
	public void setDefault();

	/**
	 * Odczytuje wartosc parametru z dostepnego managera i ustawia go w
	 * edytorze.
	 */
	public void readFromManager();

	/**
	 * Odczytuje wartosc parametru z edytora i zapisuje go w managerze.
	 * 
	 * @throws java.lang.Exception blad zapisu wartosci parametru do managera
	 */
	public void writeToManager() throws Exception;

	/**
	 * Czy parametr moze byc edytowany?
	 * 
	 * @return true jesli parametr mozna edytowac
	 */
	public boolean isEditing();

	/**
	 * Informuje manager, ze byla zmiana konfiguracja.
	 */
	public void wasChanged();

}
