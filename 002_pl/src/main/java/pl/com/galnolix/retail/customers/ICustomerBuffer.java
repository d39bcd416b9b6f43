package pl.com.galnolix.retail.customers;

import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.retail.databuffer.IBufferDataChangeListener;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Indexed cache of customers; the compare methods return a comparator-style sign for sorting views
 * by column.
 */
public interface ICustomerBuffer
{
	/**
	 * Porównuje nazwy dwóch kontrahentów o podanych indeksach w buforze
	 * @param first indeks kontrahenta
	 * @param second indeks kontrahenta
	 * @return wynik porównania
	 */
	int compareName (final int first, final int second);

	/**
	 * Porównuje miasta dwóch kontrahentów o podanych indeksach w buforze
	 * @param first indeks kontrahenta
	 * @param second indeks kontrahenta
	 * @return wynik porównania
	 */
	int compareCity (final int first, final int second);

	/**
	 * Porównuje kody pocztowe dwóch kontrahentów o podanych indeksach w buforze
	 * @param first indeks kontrahenta
	 * @param second indeks kontrahenta
	 * @return wynik porównania
	 */
	int compareZipCode (final int first, final int second);

	/**
	 * Porównuje ulice dwóch kontrahentów o podanych indeksach w buforze
	 * @param first indeks kontrahenta
	 * @param second indeks kontrahenta
	 * @return wynik porównania
	 */
	int compareStreet (final int first, final int second);
	
    /**
     * Porównuje nazwy banków dwóch kontrahentów o podanych indeksach w buforze
     * @param first indeks kontrahenta
     * @param second indeks kontrahenta
     * @return wynik porównania
     */
    int compareBankName (final int first, final int second);

    /**
     * Porównuje numery rachunków bankowych dwóch kontrahentów o podanych indeksach w buforze
     * @param first indeks kontrahenta
     * @param second indeks kontrahenta
     * @return wynik porównania
     */
    int compareBankAccount (final int first, final int second);

    /**
     * Porównuje numery NIP dwóch kontrahentów o podanych indeksach w buforze
     * @param first indeks kontrahenta
     * @param second indeks kontrahenta
     * @return wynik porównania
     */
    int compareNIP (final int first, final int second);

    /**
     * Porównuje numery telefonu dwóch kontrahentów o podanych indeksach w buforze
     * @param first indeks kontrahenta
     * @param second indeks kontrahenta
     * @return wynik porównania
     */
    int comparePhoneNumber (final int first, final int second);

    /**
     * Porównuje skrócone nazwy dwóch kontrahentów o podanych indeksach w buforze
     * @param first indeks kontrahenta
     * @param second indeks kontrahenta
     * @return wynik porównania
     */
    int compareAbbrevName (final int first, final int second);

    /**
     * Porównuje numery NIP bez myślników dwóch kontrahentów o podanych indeksach w buforze
     * @param first indeks kontrahenta
     * @param second indeks kontrahenta
     * @return wynik porównania
     */
    int compareNIPWithoutDash (final int first, final int second);

    /**
     * Compares one card of each of two customers; firstIndex and secondIndex select the card
     * within each customer's card list.
     */
    int compareCustomerCard(int first, int firstIndex, int second, int secondIndex);


	/**
	 * Dodaje nasłuchiwacza zmiany na bufor
	 * @param listener nasłuchiwany bufora
	 */
	void addChangeListener (IBufferDataChangeListener listener);

	/**
	 * Usuwa nasłuchiwacza zmiany bufora
	 * @param listener nasłuchiwany bufora
	 */
	void removeChangeListener (IBufferDataChangeListener listener);
		
	/**
	 * Dodaje obserwatora postępu bazy danych
	 * @param listener nasłuchiwacz
	 */
	boolean addDbProgressListener (ProgressListener listener);

	/**
	 * Pobiera nazwę kontrahenta o podanym indesie w buforze.
	 * @param index indeks
	 * @return nazwa klienta
	 */
	String getCustomerName (int index)
	throws CustomerInvalidParameterException;
	
	/**
	 * Pobiera miasto kontrahenta
	 * @param index indeks
	 * @return miasto
	 */
	String getCustomerCity (int index)
	throws CustomerInvalidParameterException;
	
	/**
	 * Pobiera kod pocztowy kontrahenta
	 * @param index indeks
	 * @return kod pocztowy
	 */
	String getCustomerZipCode (int index)
	throws CustomerInvalidParameterException;
	
	/**
	 * Pobiera ulicę kontrahenta
	 * @param index indeks
	 * @return ulica
	 */
	String getCustomerStreet (int index)
	throws CustomerInvalidParameterException;
	
	/**
	 * Pobiera nazwę banku kontrahenta
	 * @param index indeks
	 * @return nazwa banku
	 */
	String getCustomerBankName (int index)
	throws CustomerInvalidParameterException;
	
	/**
	 * Pobiera numer rachunku bankowego
	 * @param index indeks
	 * @return numer rachunku bankowego
	 */
	String getCustomerBankAccount (int index)
	throws CustomerInvalidParameterException;


	/**
	 * Pobiera NIP kontrahenta
	 * @param index indeks
	 * @return NIP kontrahenta
	 */
	String getCustomerNIP (int index)
	throws CustomerInvalidParameterException;

	/**
	 * Pobiera numer telefonu kontrahenta
	 * @param index indeks
	 * @return numer telefonu
	 */
	String getCustomerPhone (int index)
	throws CustomerInvalidParameterException;
	
	/**
	 * Pobiera skróconą nazwę klienta
	 * @param index indeks
	 * @return skrócona nazwa
	 */
	String getCustomerAbbrevName (int index)
	throws CustomerInvalidParameterException;

	/**
	 * Pobiera numer NIP bez myślników.
	 * @param index indeks elementu (0 - n)
	 * @throws CustomerInvalidParameterException
	 */
	String getCustomerNIPWithoudDash (int index)
	throws CustomerInvalidParameterException;

	/**
	 * Pobiera id elementu o podanym indeksie w buforze.
	 * @param index indeks
	 */
	UdrIdentifier getId (int index);

	/**
	 * True when the buffered customer at this index is marked as deleted.
	 */
	boolean getIsDelete (int index);

	/**
	 * Number of customers buffered; buffer indexes run from 0 to count minus 1.
	 */
	int getCount();

	/**
	 * Number of cards held by the customer at this buffer index.
	 */
	int getCardCount (int index);

	/**
	 * The first index selects the customer and cardIndex selects the card within that customer; an
	 * out-of-range index throws ECustomerException.
	 */
	String getCustomerCard (int index, int cardIndex)
	throws ECustomerException;
	
	/**
	 * Uses the same two-level indexing as getCustomerCard.
	 */
	UdrIdentifier getCustomerCardId (int index, int cardIndex)
    throws ECustomerException;
	
    /**
     * Check if the card with given cardCode is disabled.
     * @param cardCode
     *          card code to check
     * @return
     *          <code>true</code> if customer card is disabled
     */
    boolean isCardDisabled(String cardCode);
    
    /**
     * Get the invalidation date of the card with given cardCode.
     * @param cardCode
     *          card code to check
     * @return
     *          invalidation date of the customer card
     */
    IDateTime getCustomerCardInvalidated(String cardCode);
	
	/**
	 * Pobiera klienta o podanej karcie.
	 * 
	 * @param card				kod karty klienta.
	 * @return					klient (kontrahent).
	 * @throws ECustomerException error has occurred.
	 */
	ICustomer getCustomerByCard(String card, boolean onlyActive, boolean onlyCardEnabled)
	throws ECustomerException;
	
    /**
     * Pobiera kontrahentów o podanej rejestracji.
     * 
     * @param licensePlate		nr rejestracyjny pojazdu
     * @return					tablica klientów.
     * @throws ECustomerException
     */
	public ICustomer[] getCustomerByCarLicensePlate(String licensePlate, boolean includeExtended) throws ECustomerException;
	
	/**
	 * Pobiera kontrahentów o podanym NIP.
	 * @param nip
	 * @return tablica klientów
	 * @throws ECustomerException
	 */
	public ICustomer[] getCustomerByNip (String nip) 
	throws ECustomerException;
	
	/**
	 * Uaktualnia bufor danymi z podanego zbioru wyników
	 * @param resultSet
	 */
	void updateWithResultSet (UdrClosableIterator resultSet, boolean clearBuffer);
	
    /**
     * The role flags here read from the buffered row and match the same-named ICustomer flags.
     */
    boolean isRetailCustomer(int index);
    
    boolean isCustomer(int index);
    
    boolean isManufacturer(int index);

    boolean isSupplier(int index);
    
    boolean isShop(int index);
    
    boolean isCentralStore(int index);
    
    /**
     * Looks up an account id by its account code.
     */
    public UdrIdentifier getAccountId(String accountCode);

    /**
     * Returns the card type id for the given card code.
     */
    public int getCardType(String cardCode);
}
