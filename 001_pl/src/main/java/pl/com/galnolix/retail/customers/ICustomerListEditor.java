package pl.com.galnolix.retail.customers;

import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Row-based editor over the customer list; every row argument is a position in
 * getListDefinition(), not a customer identifier.
 */
public interface ICustomerListEditor {
	/**
	 * Definicja listy klientow, stosowana do prezentacji listy na formatce
	 */
	ICustomerTableView getListDefinition();
	/**
	 * Udostępnia edytor klienta na wskazanym wierszu
	 */
	ICustomerEditor getItemEditor(int row) throws ECustomerEditingException;
	/**
	 * Usuwa klienta na wskazanym wierszu
	 */
	void deleteItem(int row) throws ECustomerEditingException;
	/**
	 * Udostępnia nazwę definicji na wskazanym wierszu
	 */
	String getItemName(int row) throws ECustomerEditingException;
	/**
	 * Udostępnia edytor obiektu listy umożliwiający utworzenie nowego obiektu listy.
	 */
	ICustomerEditor createNewItemEditor() throws ECustomerEditingException;
	/**
	 * Porządkuje obiekt
	 */
	void dispose();
	/**
	 * Definiuje blokadę edycji danych
	 */
	boolean isListReadOnly();
    /**
     * Sprawdza czy poszczegolne obiekty listy sa dostepne do edycji. Nie mozna usunac obiektu domyslnego
     */
    boolean isObjectReadOnly(int row);
	/**
	 * Minimalny interfejs dostępowy gwarantujący dostęp do operacji odczytu danych w źródle danych
	 */
	interface ICustomerBaseDataSource {
		/**
		 * Odczytuje klienta o wskazanym identyfikatorze
		 */
		ICustomer readCustomerById(UdrIdentifier id) throws ECustomerException;
        /**
         * Odczytuje klienta  na podstawie numeru rejestracyjnego pojazu.
         */
        ICustomer readCustomerByCarLicensePlate(String licensePlate) throws ECustomerException;

	}
	/**
	 * Interfejs źródła danych do obsługi listy klientów
	 */
	interface ICustomerDataSource extends ICustomerBaseDataSource {
		/**
		 * Sprawdza czy klucz jest juz zainicjowany do klienta
		 * @param cardCode -kod karty lojalnosciowej do sprawdzenia
		 * @return -wynik
		 */
	    boolean isCardDisabled(String cardCode);
		/**
		 * WYkonuje zapis danych klienta
		 */
		void writeCustomer(ICustomer customer) throws ECustomerException;
		/**
		 * Udostępnia definicję  źródła danych
		 */
		ICustomerTableView getCustomerTable();
		/**
		 * Redeclared here without change, so both data source interfaces expose lookup by
		 * identifier with the same signature.
		 */
		@Override
		ICustomer readCustomerById(UdrIdentifier id) throws ECustomerException;
		/**
		 * Odczytuje klienta o wskazanym numerze karty lojalnościowej. Metoda uwzględnia obsługę
		 * podpinania karty do kilku klientów.
		 */
		ICustomer readCustomerByCard(ICustomerCard card) throws ECustomerException;
		/**
		 * Metoda udostępnia informację czy baza danych wspiera obsługę podpinania karty do kilku klientów
		 */
		boolean isMultipleCustomerCardSupported();
		/**
		 * Usuwa dane klienta
		 */
		void deleteCustomer(UdrIdentifier id) throws ECustomerException;
		/**
		 * Metoda informuje o dostępności listy klientów do edycji lub tylko do odczytu.
		 */
		boolean isCustomerListReadOnly(); 
		/**
		 * Modyfikuje definicje poziomu rabatu
		 */
		void writeDiscountLevel(ICustomerDiscountLevel discountLevel) throws ECustomerException;
		/**
		 * Odczytuje definicje poziomu rabatu o wskazanym identyfikatorze.
		 */
		ICustomerDiscountLevel readDiscountLevelById(UdrIdentifier id) throws ECustomerException;
		/**
		 * Usuwa dane poziomu rabatu
		 */
		void deleteDiscountLevel(UdrIdentifier id) throws ECustomerException;
		/**
		 * Metoda informuje o dostępności poziomu rabatu do zmiany lub tylko do odczytu.
		 */
		boolean isDiscountLevelListReadOnly(); 
		/**
		 * Udostępnia definicję prezentacji danych poziomu rabatu
		 */
		IDiscountLevelTableView getDiscountLevelTable();
	}

}
