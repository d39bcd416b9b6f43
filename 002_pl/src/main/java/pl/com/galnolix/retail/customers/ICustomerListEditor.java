package pl.com.galnolix.retail.customers;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Edytor definicji kart kupców
 */
public interface ICustomerListEditor {
    
    /**
     * Storage access for customers, cards, discount levels and RODO data used by the list editor.
     */
    public interface ICustomerDataSource extends ICustomerBaseDataSource {
        
        /**
         * Declared to throw plain Exception, so callers must handle any failure.
         */
        public String[] readListaWojewodztw() throws Exception;
        
        //zwraca tabelę krajów; struktura {Id, Code, Name, lokDefault}
        public UdrTable readKraje() throws Exception;

        //zwraca nazwy banków (tabela Bank) do wyboru w koncie bankowym kontrahenta
        public String[] readListaBankow() throws Exception;

        //zwraca nazwy walut (tabela Currency) do wyboru w koncie bankowym kontrahenta
        public String[] readListaWalut() throws Exception;

        /**
         * Card state lookups by code; isCardInvalidated returns a date, not a boolean.
         */
        public boolean isCardDisabled(final String customerCardCode);
        public IDateTime isCardInvalidated(final String customerCardCode);

        /**
         * Zapisuje definicję kart kupca
         * @param customer zapisywowana definicja kart kupca
         * @throws ECustomerException 
         */
        public void writeCustomer (final ICustomer customer) throws ECustomerException;

        /**
         * The table view shares its index space with ICustomerListEditor's index parameters.
         */
        public ICustomerTableView getCustomerTable();

        /**
         * Odczytuje definicję karty kupca na podstawie jej identyfikatora
         * @param customerId identyfikator definicji karty kupca
         * @return definicja karty kupca
         * @throws ECustomerException
         */
        @Override
        public ICustomer readCustomerById(final UdrIdentifier customerId) throws  ECustomerException ;

        /**
         * Odczytuje definicje kart kupca obslugującego podaną kartę lojalnościową
         * @param customerCard karta lojalnościowa
         * @return definicja karty kupca
         * @throws ECustomerException 
         */
        public ICustomer readCustomerByCard(final ICustomerCard customerCard) throws ECustomerException;
                /**
         * Odczytuje definicję klienta na podstawie podanego identyfikatora floty.
         * @param fleetId identyfikator floty klienta
         * @return definicja klienta lub null gdy nie znaleziono
         * @throws ECustomerException w przypadku wystąpienia błędu
         */
        public ICustomer readCustomerByFleetId(final String fleetId) throws ECustomerException;


        /**
         * Czy system wspiera wiele kart kupca do jednego
         * @return tru gdy wspiera
         */
        public boolean isMultipleCustomerCardSupported();
         
        /**
         * Usuwa definicję karty kupca z bazy danych
         * @param id identyfikator definicji karty kupca
         * @throws ECustomerException 
         */
        public void deleteCustomer(final UdrIdentifier id) throws ECustomerException;
        
        /**
         * Read-only flags exist separately for customers, discount levels and card editing, and
         * each gates its own operations.
         */
        public boolean isCustomerListReadOnly();

        /**
         * Czy uzytkownik posiada prawo edycji kart kupców
         * @return true / false
         */
        public boolean isCardEditAllowed();
        
        public void writeDiscountLevel(final ICustomerDiscountLevel discountLevel) throws ECustomerException;
        public ICustomerDiscountLevel readDiscountLevelById(final UdrIdentifier id) throws ECustomerException;
        public void deleteDiscountLevel(final UdrIdentifier id) throws ECustomerException;
        
        public boolean isDiscountLevelListReadOnly();
        
        public IDiscountLevelTableView getDiscountLevelTable();

        /**
         * Czy system wspiera wiele kont klientów
         * @return true / false
         */
        public boolean isSupportMultipleCustomerAccounts();

        /**
         * Czy system wspiera konto bankowe
         * @return true / false
         */
        public boolean isSupportCustomerAccounts();

        /**
         * Czy system wspiera pulę stawek rabatowych
         * @return true / false
         */
        public boolean isSupportDiscountRule();
        /**
         * Checks for a card code collision within the given validity period, not across all time.
         */
        public boolean checkCardCodeIsExists(String cardCode, IDateTime validFromDateTime, IDateTime validUntilDateTime);
        /**
         * Account lookups by card code; the mother account needs the customer id as well.
         */
        public UdrIdentifier getAccountId(String customerCardCode);
        public UdrIdentifier getAccountMother(UdrIdentifier customerId, String customerCardCode);
        public ICustomer readCustomerByAccountId(UdrIdentifier customerAccountId) throws  ECustomerException;
        /**
         * Card type is an int code and its meaning is defined outside this interface.
         */
        public int getCardType(String cardCode);

        public boolean isEditableCustomerPercentDiscount();

        /**
         * Reads the consents whose ids are listed in the array.
         */
        public IConsent[] readAvailableConsents(int[] id);

        public ICustomerPersonType[] readCustomerPersonType();
    }   

    /**
     * Minimal lookup contract shared with other consumers; plate and NIP lookups may match several
     * customers.
     */
    public interface ICustomerBaseDataSource {

        public ICustomer readCustomerById(final UdrIdentifier customerId) throws ECustomerException;
        public ICustomer[] readCustomerByCarLicensePlate(final String carPrintedLicensePlate) throws ECustomerException;
        public ICustomer[] readCustomerByNip(final String nip) throws ECustomerException;
    }

    /**
     * Pobiera definicję tabeli listy edytora definicji kart kupców
     * @return definicja tabeli edycji definicji kart kupców
     */
    public ICustomerTableView getListDefinition();
    
    /**
     * Pobiera edytor definicji karty kupca
     * @param index indeks pozycji listy definicji
     * @param readOnly czy edytor ma być otwarty w trybie odczytu tylko
     * @return edytor definicji karty kupca
     * @throws ECustomerEditingException
     */
    public ICustomerEditor getItemEditor(int index, boolean readOnly) throws ECustomerEditingException;
    
    /**
     * Usuwa definicję karty kupca z listy definicji
     * @param index indeks pozycji usuwanej definicji karty kupca
     * @throws ECustomerEditingException
     */
    public void deleteItem(int index) throws ECustomerEditingException;
    
    /**
     * Pobiera nazwę karty kupca o podanym indeksie
     * @param index indeks pozycji listy definicji kart kupca
     * @return nazwa karty kupca
     * @throws ECustomerEditingException
     */
    public String getItemName(int index) throws ECustomerEditingException;
    
    /**
     * Tworzy edytor nowej definicji karty kupca
     * @return edytor definicji karty kupca
     * @throws ECustomerEditingException
     */
    public ICustomerEditor createNewItemEditor()throws ECustomerEditingException;
    
    /**
     * Zwalnia zasoby utrzymywane przez edytor listy definicji kart kupca
     */
    public void dispose();
    
    /**
     * Czy lista definicji kart kupca jest dostępna tylko do odczytu
     * @return true - tylko do odczytu
     */
    public boolean isListReadOnly();
    
    /**
     * Czy definicja karty kupce o podanym indeksie jest dostępna tylko do odczytu
     * @param index indeks pozycji listy definicji
     * @return true - tylko do odczytu
     */
    public boolean isObjectReadOnly(int index);
    
     /**
     * Czy edytowalny procent rabatu w definicji klienta
     * @return true - edytowalny procent rabatu
     */
    boolean isEditableCustomerPercentDiscount();
}
