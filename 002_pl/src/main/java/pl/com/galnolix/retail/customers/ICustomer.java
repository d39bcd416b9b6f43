package pl.com.galnolix.retail.customers;

import java.util.Set;

import pl.com.galnolix.businfo.vatpayer.TBIVatService;
import pl.com.galnolix.retail.paymentform.IPaymentForm;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * <p>
 * Interfejs definiujący kontrahenta.
 * Każdy obiekt, który ma przedstawiać 
 * kontrahenta powinien dziedziczyć po 
 * tym interfejsie.
 */
public interface ICustomer
{
    /**
     * Interfejs definiujący listener zmiany kontrahenta.
     */
    public interface ICustomerChangedListener
    {
        /** 
         * Metoda wołana po zmienie kontrahenta
         */
        public void customerChanged ();
    }
	
	/**
	 * Identifier of the stored customer; a copy made by duplicate(false) does not carry it.
	 */
	public UdrIdentifier getId();
	
	/**
	 * True for a customer marked as deleted but still loaded.
	 */
	public boolean isDeleted();
	
	/**
	 * Tworzy kopię kontrahenta.
	 * 
	 * @param copyIdentifier czy ma kopiować także
	 * 					     identyfikator
	 */
	public ICustomer duplicate(boolean copyIdentifier);
	    
	/**
	 * Ustawia nazwe klienta.
	 * @param customerName nazwa klienta
	 */
	public void setName(String customerName);
	
	/**
	 * Pobiera nazwę klienta
	 * @return nazwa klienta
	 */
	public String getName();
        
    /**
     * @param oddzial the oddzial to set
     */
    public void setShopNumber(final Integer oddzial);

    
    /**
     * @return the oddzial
     */
    public Integer getShopNumber();
	
	/**
	 * Ustawia skrócona nazwy klienta.
	 * @param customerName skrócona nazwa klienta
	 */
	public void setAbbrevName(String customerName);
	
	/**
	 * Pobiera skróconą nazwę klienta.
	 * @return skrócona nazwa klienta
	 */
	public String getAbbrevName();
	
	/**
	 * Ustawia miasto
	 * @param city miasto
	 */
	public void setCity(String city);
	/**
	 * Pobiera miasto klienta
	 * @return miasto klienta
	 */
	public String getCity();
	
	/**
	 * Ustawia kod pocztowy klienta
	 * @param zipCode
	 */
	public void setZIPCode(String zipCode);
	/**
	 * Pobiera kod pocztowy klienta
	 * @return kod pocztowy
	 */
	public String getZIPCode();
	
	/**
	 * Ustawia ulicę
	 * @param street
	 */
	public void setStreet(String street);
	/**
	 * Pobiera ulicę
	 * @return ulica
	 */
	public String getStreet();

    /**
     * Ustawia numer domu.
     * @param house numer domu
     */
    public void setHouse(String house);
    /**
     * Pobiera numer domu.
     * @return numer domu
     */
    public String getHouse();
    
    /**
     * Ustawia numer mieszkania.
     * @param apartment numer mieszkania.
     */
    public void setApartment(String apartment);
    /**
     * Pobiera numer mieszkania.
     * @return numer mieszkania.
     */
    public String getApartment();
    
    /**
     * Pobiera ulicę, numer domu oraz numer lokalu w
     * jednym stringu.
     * @return ulica szczegółowa
     */
    String getUlicaDomLokal ();
    
    /**
     * Pobiera miasto i poste w jednym stringu.
     * @return miasto i poczta
     */
    String getMiastoPoczta ();
	
	/**
	 * Ustawia bank klienta
	 * @param bankName nazwa banku
	 */
	public void setBankName(String bankName);
	/**
	 * Pobiera bank klienta
	 * @return nazwa banku
	 */
	public String getBankName();
	
	/**
	 * Ustawia numer rachunku
	 * @param bankAccount
	 */
	public void setBankAccount(String bankAccount);
	/**
	 * Pobiera numer rachunku bankowego klienta
	 * @return numer rachunku bankowego
	 */
	public String getBankAccount();
	
	/**
	 * Ustawia NIP
	 * @param nip
	 */
	public void setNip(String nip);
	/**
	 * PObiera Nip
	 * @return nip
	 */
	public String getNip();
	
	/**
	 * Ustawia numer telefonu
	 * @param tel
	 */
	public void setPhoneNumber(String tel);
	/**
	 * Pobiera numer telefonu
	 * @return numer telefonu
	 */
	public String getPhoneNumber();
	
	/**
	 * Pobiera liczbę kart przypisanych do klienta
	 * @return liczba kart klienta
	 */
	public int getCardCount();

	/**
	 * Pobiera kartę o podanym indesie z listy kart.
	 * @param index indeks karty
	 * @return karta klienta
	 * @throws ECustomerException
	 */
	public ICustomerCard getCard (int index)
	throws ECustomerException;
	
	/**
	 * Usuwa kartę z listy kart klienta.
	 * @param card karta
	 * @throws ECustomerException
	 */
	public void removeCard (ICustomerCard card)
	throws ECustomerException;

	/**
	 * Usuwa kartę z listy kart klienta.
	 * @param index indeks karty
	 * @throws ECustomerException
	 */
	public void removeCard (int index)
	throws ECustomerException;
	
	/**
	 * Dodaje kartę do listy kart klienta
	 * @param card karta
	 * @throws ECustomerException
	 */
	public void addCard (ICustomerCard card)
	throws ECustomerException;
	
	/**
	 * Ustawia kartę na podanej pozycji w 
	 * liście kart klienta.
	 * @param index indeks
	 * @param card karta
	 * @throws ECustomerException
	 */
	public void setCard (int index, ICustomerCard card)
	throws ECustomerException;

	/**
	 * Pobiera obiekt reprezentujący klienta
	 * @return obiekt udr
	 */
	public UdrStruct asUdr();

	/**
	 * Ustawia wyniki zapisania kontrahenta
	 */
	public void setWriteResult(UdrStruct result) throws UdrException;

    /**
     * Pobiera rabat klienta
     */
    public INumber getDiscountRate();

    /**
     * Pobiera id poziomu rabatu dla klienta
     */
    public int getDiscountLevel() throws ECustomerException;
    
    /**
     * Pobiera id poziomu cenowego.
     */
    public int getDefaultPriceLevel();
    
    /**
     * Ustawia id poziomu cenowego.
     */
    public void setDefaultPriceLevel(final int priceLevel);

    /**
     * Pobiera id domyślnego terminu płatności.     
     */
    public int getDefaultPaymentTerm();
    
    /**
     * Ustawia id domyślnego terminu płatności.     
     */
    public void setDefaultPaymentTerm(final int paymentTerm);
        
    /**
     * Ustawia rabat klienta
     */
    public void setDiscountRate(INumber discountRate);

    /**
     * Ustawia id poziomu rabatu dla klienta
     */
    public void setDiscountLevel(int discountLevel);
	
    /**
     * The role flags below are independent booleans, so one customer may hold several roles at
     * once.
     */
    public boolean isRetailCustomer();
    public void setRetailCustomer(boolean retailCustomer);
    
    public boolean isCustomer();
    public void setCustomer(boolean customer);
    
    public boolean isManufacturer();
    public void setManufacturer(boolean manufacturer);

    public boolean isSupplier();
    public void setSupplier(boolean supplier);
    
    public boolean isShop();
    public void setShop(boolean shop);
    
    public boolean isCentralStore();
    public void setCentralStore(boolean centralStore);
    
    
    /**
     * Identifier of this customer in a system outside this one.
     */
    public String getExternalId();
    public void   setExternalId(String externalId);

    // -------------------------------
    // DODATKOWE INFORMACJE O KLIENCIE
    // -------------------------------
    
    /**
     * Pobiera liczbę rejestracji samochodów.
     * @return liczba rejestracji samochodów
     */
    public int licensePlatesCount();

    /**
     * Pobiera rejestarcję samochodu w postaci obiektu tekstowego.
     * @param index indeks rejestracji
     * @return rejestracja
     * @throws ECustomerException
     */
    public String licensePlateGetAsString(int index) throws ECustomerException;
    
    /**
     * Returns the id of the customer card tied to the plate at this index; the result is Integer,
     * so it can be null.
     */
    public Integer licensePlateGetCustomerCardId(int index) throws ECustomerException;    

    /**
     * Dodaje rejestarcję samochodu.
     * @param licensePlate numer rejestracyjny
     */
    public void licensePlateAdd(String licensePlate);

    /**
     * Ustawia rejestrację na podanej pozycji.
     * @param index indeks
     * @param licensePlate numer rejestracji
     */
    public void licensePlateSet(int index, String licensePlate) throws ECustomerException;
    
    /**
     * Usuwa rejestarcję z listy na wskazanej pozycji.
     * @param index indeks rejestracji
     */
    public void licensePlateRemove(int index) throws ECustomerException;

    /**
     * Pobiera liczbę kierowców samochodów powiązanych z klientem
     * @return liczba nazwisk kierowców
     */
    public int carDriverNamesCount();
    
    /**
     * Pobiera nazwisko danego kierowcy pojazdu.
     * @param index indeks
     * @return nazwisko
     * @throws ECustomerException
     */
    public String carDriverNameGet(int index) throws ECustomerException;
    
    /**
     * Ustawia nazwisko kierowcy na danej pozycji.
     * @param index indeks nazwy na liście
     * @param name nowa nazwa
     * @throws ECustomerException
     */
    public void carDriverNameSet(int index, String name) throws ECustomerException;
    
    /**
     * Dodaje naziwsko kierowcy pojazdu na końcu
     * listy.
     * @param name nazwisko do dodania
     */
    public void carDriverNameAdd(String name);
    
    /**
     * Usuwa kierowcę o podanej pozycji z listy.
     * @param index indeks
     * @throws ECustomerException
     */
    public void carDriverNameRemove(int index) throws ECustomerException;
    
    /**
     * Email address of the customer.
     */
    public void setEmail(String email);
    
    public String getEmail();

    /**
     * Number of accounts available through getAccount; valid indexes run from 0 to count minus 1.
     */
    public int getAccoountCount();

    /**
     * Throws ECustomerException for an index outside the range given by getAccoountCount.
     */
    public ICustomerAccount getAccount(final int index) throws ECustomerException;
    
    /**
     * Get {@link ICustomerLicensePlate} of the customer with given index.
     *
     * @param index
     *          index of object that will be returned
     * @return
     *          object of {@link ICustomerLicensePlate} with given index
     * @throws ECustomerException
     */
    public ICustomerLicensePlate licensePlateGet(int index) throws ECustomerException;
    
    /**
     * Adds a plate object; the String overload adds a plate from text alone.
     */
    public void licensePlateAdd(ICustomerLicensePlate licensePlate);
    
    /**
     * The argument order is the reverse of licensePlateSet(int, String): the object comes first,
     * then the index.
     */
    public void licensePlateSet(ICustomerLicensePlate licensePlate, int index) throws ECustomerException;
    
    /**
     * Reports whether the plate at this index is already stored, as distinct from one only added
     * in memory.
     */
    public boolean licensePlateIsSaved(int index) throws ECustomerException;
    
    /**
     * Queues a plate to be deleted when the customer is saved, rather than dropping it from the
     * list at once.
     */
    public void licensePlateToRemoveAdd(ICustomerLicensePlate licensePlate);
    
    /**
     * Get associated customer card's code for the license plate with given index.
     *
     * @param index
     *          index of the license plate
     * @return
     *          customer card's code
     */
    public String licensePlateGetCustomerCardCode(int index) throws ECustomerException;

    /**
     * Metoda ustawiająca miejscowość pocztową.
     * @param poczta miejscowość pocztowa
     */
    public void setPoczta(String poczta);
    
    /**
     * Metoda zwracająca miejscowość pocztową.
     * @return miejscowość pocztowa
     */
    public String getPoczta();
    
    /**
     * Metoda ustawiająca nazwę województwa.
     * @param wojewodztwo nazwa województwa
     */
    public void setWojewodztwo(String wojewodztwo);
    
    /**
     * Metoda zwracająca nazwę województwa.
     * @return nazwa województwa
     */
    public String getWojewodztwo();
    
    /**
     * Metoda ustawiająca nazwę powiatu.
     * @param powiat nazwa powiatu
     */
    public void setPowiat(String powiat);
    
    /**
     * Metoda zwracająca nazwę powiatu.
     * @return nazwa powiatu
     */
    public String getPowiat();
    
    /**
     * Metoda ustawiająca nazwę gminy.
     * @param gmina nazwa gminy
     */
    public void setGmina(String gmina);
    
    /**
     * Metoda zwracająca nazwę gminy.
     * @return nazwa gminy
     */
    public String getGmina();
    
    /**
     * Metoda zwracająca nazwę kraju.
     * @return nazwa kraju
     */
    public String getKrajNazwa();
    
    /**
     * Metoda zwracająca kod kraju.
     * @return kod kraju
     */
    public String getKrajKod();
    
    /**
     * Metoda zwracająca id kraju klienta.
     * @return id kraju
     */
    public UdrIdentifier getCountryId();
    
    /**
     * Metoda ustawiająca id kraju klienta.
     * @param krajId id kraju
     */
    public void setCountryId(UdrIdentifier krajId);
    
    /**
     * Pobiera sformatowany adres kontrahenta.
     * 
     * @return sformatowany adres kontrahenta
     */
    public String getAdres();

    /**
     * Informuje czy kontrahent jest czynnym podatnikiem VAT.
     * 
     * @return stan podatnika VAT
     */
    public boolean isCustomerIsTaxPayer();
    
    /**
     * Ustawia stan podatnika VAT.
     * @param isCustomerIsTaxPayer stan podatnika VAT
     */
    public void setIsCustomerIsTaxPayer(boolean isCustomerIsTaxPayer);
    

    /**
     * Identifier of the taxpayer connected to this customer.
     */
    public UdrIdentifier getCustomerConnectedTaxPayer();

    /**
     * Consent flag for data processing, kept as a plain boolean next to the IConsent records.
     */
    public boolean isZgodaPrzetwarzania();
    
    public void setIsZgodaPrzetwarzania(boolean isZgodaPrzetwarzania);

    /**
     * Pobiera Set domyślnych sposobów płatności
     */
    public Set<IPaymentForm.PaymentType> getDefaultPaymentTypeSet();

    /**
     * Zwraca czy kontrahent jest czynnym podatnikiem UE
     * @return true/false
     */
    public boolean isCzynnyPodatnikUE();

    /**
     * Zwraca czy kontrahent jest czynnym podatnikiem non UE
     * @return true/false
     */
    public boolean isCzynnyPodatnikNonUE();

    /**
     * Zwraca status podatnika vat kontrahenta
     * @return status podatnika vat
     */
    public TBIVatService.VatStatus getVatStatus();

    /**
     * Sets the VAT status returned by getVatStatus.
     */
    public void setVatStatus(TBIVatService.VatStatus vatStatus);

    /**
     * Zwraca czy kontrahent jest zablokowany do sprzedaży
     * @return true/false
     */
    public boolean isBlokadaSprzedazy();

    /**
     * Nazwa dodatkowa na przelewie
     */
    public String getNameOnTransfer1();

    /**
     * Second extra name line printed on a bank transfer.
     */
    public String getNameOnTransfer2();
    /**
     * Zwraca date sprawdzenia czynnego podatnika VAT
     * @return date
     */
    public IDateTime getDtSprCzynnyPodatnikVat();

    /**
     * Ustawia date sprawdzenia czynnego podatnika VAT
     */
    public void setDtSprCzynnyPodatnikVat(IDateTime dtSprCzynnyPodatnikVat);

    /**
     * Zwraca czy kontrahent jest osoba
     * @return Boolean, może być null
     */
    public Boolean isPerson();

    /**
     * Ustawia czy kontrahent jest osoba
     */
    public void setPerson(Boolean person);

    /**
     * Zwraca okres rozliczeniowy kontrahenta.
     */
    public TCustomerSettlementPeriod getSettlementPeriod();

    /**
     * Konta bankowe kontrahenta; indeksy od 0 do bankAccountCount()-1, poza zakresem
     * ECustomerException.
     */
    public int bankAccountCount();

    public String bankAccountGetNrKonta(int index) throws ECustomerException;

    public String bankAccountGetNazwaBanku(int index) throws ECustomerException;

    public String bankAccountGetOpis(int index) throws ECustomerException;

    public String bankAccountGetWaluta(int index) throws ECustomerException;

    /**
     * "TAK" albo "NIE".
     */
    public String bankAccountGetWykazVat(int index) throws ECustomerException;

    /**
     * "TAK" albo "NIE".
     */
    public String bankAccountGetDomyslne(int index) throws ECustomerException;

    public void bankAccountSetNrKonta(int index, String nrKonta) throws ECustomerException;

    public void bankAccountSetNazwaBanku(int index, String nazwaBanku) throws ECustomerException;

    public void bankAccountSetOpis(int index, String opis) throws ECustomerException;

    public void bankAccountSetWaluta(int index, String waluta) throws ECustomerException;

    public void bankAccountSetWykazVat(int index, int wykazVat) throws ECustomerException;

    public void bankAccountSetDomyslne(int index, int domyslne) throws ECustomerException;

    public TCustomerBankAccount bankAccountGet(int index) throws ECustomerException;

    /**
     * Zwraca ten sam obiekt konta z listy kontrahenta.
     */
    public TCustomerBankAccount bankAccountGet(TCustomerBankAccount bankAccount) throws ECustomerException;

    public int bankAccountGetIndex(TCustomerBankAccount bankAccount) throws ECustomerException;

    public void addBankAccount(TCustomerBankAccount bankAccount);

    /**
     * Zastępuje na liście konto bankAccountToReplace kontem bankAccount.
     */
    public void editBankAccount(TCustomerBankAccount bankAccountToReplace, TCustomerBankAccount bankAccount);

    /**
     * Konto do usunięcia przy zapisie kontrahenta (zapisywane jako nieaktywne).
     */
    public void addBankAccountToRemove(TCustomerBankAccount bankAccount);

    public void bankAccountRemove(int index) throws ECustomerException;

}
