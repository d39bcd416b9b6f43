package pl.com.galnolix.utilities.swing.dbconf;

import javax.swing.JFrame;

/**
 * Interfejs dostępu do danych konfiguracyjnych połączenia do bazy danych.
 * 
 * Interfejs dostępu do danych konfiguracyjnych połączenia do bazy danych. Udostępnia metody zarówno do zapisu jak i
 * wczytania tych danych. Wymusza też określenie interfejsu użytkownika wykorzystywanego w czasie edycji danych. Interfejs
 * wyszukiwania połączenia do bazy danych powinien podać obsługę błędów, które mogą być wygenerowane w trakcie realizacji
 * metod zapisu i odczytu danych. Wykorzystywane jest jedno, określone z góry źródło danych.
 */
public interface IDbEngineCfgDataSource {

	/**
	 * Odczytuje nazwę połączenia z bazą danych.
	 * 
	 * @return odczytana wartość lub domyślna.
	 */
	public String getConnectString();

	/**
	 * Odczytuje nazwy sterowników połączenia z bazą danych.
	 * 
	 * @return odczytana wartość lub domyślna.
	 */
	public String getDrivers();

	/**
	 * Odczytuje maksymalną liczbę kursorów bazy danych.
	 * 
	 * @return odczytana wartość lub domyślna.
	 */
	public String getMaxCursors();

	/**
	 * @return Parent frame for Dialogs.
	 */
	public JFrame getParentFrame();

	/**
	 * Odczytuje unikalny numer zabezpieczający komunikację z bazą danych
	 * 
	 * @return odczytana wartość lub domyślna.
	 */
	public String getSerialNo();

	/**
	 * Odczytuje nazwę użytkownika do bazy danych.
	 * 
	 * @return odczytana wartość lub domyślna.
	 */
	public String getUserName();

	/**
	 * Metoda obsługi błędu w czasie wczytania lub zapisu parametrów konfiguracji połączenia z bazą danych.
	 * 
	 * @param ex obiekt opisujący błąd.
	 */
	public void notifyError(Throwable ex);

	/**
	 * Ustawia nazwę połączenia z bazą danych.
	 */
	public void setConnectString(String value);

	/**
	 * Ustawia nazwy sterowników połączenia z bazą danych.
	 */
	public void setDrivers(String value);

	/**
	 * Ustawia maksymalną ilość kursorów bazy danych.
	 */
	public void setMaxCursors(String value);

	/**
	 * Ustawia unikalny numer zabezpieczający komunikację z bazą danych.
	 */
	public void setSerialNo(String value);

	/**
	 * Ustawia nazwę użytkownika.
	 */
	public void setUserName(String value);

}
