/*
 * Editable view of one customer record, with paired getters and setters for name, address, bank,
 * tax and contact fields and for role flags. Enumerated choices are exposed as property objects
 * rather than plain setters. Nested editors for cards, accounts, licence plates, bank accounts and
 * RODO consents are reached from it. Edits are committed with acceptChanges, which may throw
 * ECustomerEditingException, or dropped with cancelChanges; isModified reports whether edits are
 * pending.
 */
package pl.com.galnolix.retail.customers;

import java.util.List;

import pl.com.galnolix.businfo.IBIDataRecord;
import pl.com.galnolix.businfo.vatpayer.TBIVatService;
import pl.com.galnolix.retail.enumproperty.IPropertyEnumDef;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public interface ICustomerEditor {

    public void setName(String name);

    public String getName();

    /**
     * Shop number is a boxed Integer, so it can be null.
     */
    public void setShopNumber(Integer shopNumber);

    public Integer getShopNumber();

    public void setAbbrevName(String abbrevName);

    public String getAbbrevName();

    public void setCity(String city);

    public String getCity();

    public void setZIPCode(String zipCode);

    public String getZIPCode();

    public void setStreet(String street);

    public String getStreet();

    public void setHouse(String house);

    public String getHouse();

    public void setApartment(String apartment);

    public String getApartment();

    public void setPoczta(String poczta);

    public String getPoczta();

    /**
     * These enumerated fields come as IPropertyEnumDef objects that declare a broad Exception,
     * unlike getPropertyDefaultPriceLevel below, which declares none.
     */
    public IPropertyEnumDef getPropertyWojewodztwo() throws Exception;

    public IPropertyEnumDef getPropertyKraj() throws Exception;

    public void setPowiat(String powiat);

    public String getPowiat();

    public void setGmina(String gmina);

    public String getGmina();

    public void setBankName(String bankName);

    public String getBankName();

    public void setBankAccount(String bankAccount);

    public String getBankAccount();

    public void setNip(String nip);

    public String getNip();

    public void setPhoneNumber(String phoneNumber);

    public String getPhoneNumber();

    public void setEmail(String email);

    public String getEmail();

    /**
     * Card list editor; the other nested list editors are reached through getAccountListDef,
     * getLicensePlateListDef and getBankAccountListDef further down.
     */
    public ICustomerCardListEditor getCardListDef();

    public void cancelChanges();

    /**
     * Only acceptChanges declares a checked exception here; cancelChanges does not, so only a
     * failed commit needs handling.
     */
    public void acceptChanges() throws ECustomerEditingException;

    public boolean isModified();

    /**
     * The discount rate is a plain INumber, while the discount level comes as an
     * IPropertyDiscountLevelDef whose getter can throw ECustomerEditingException.
     */
    public INumber getDiscountRate();

    public void setDiscountRate(INumber discountRate);

    public IPropertyDiscountLevelDef getDiscountLevel() throws ECustomerEditingException;

    public IPropertyEnumDef getPropertyDefaultPriceLevel();

    /**
     * Role flags use primitive boolean, so each is always true or false, never unset.
     */
    public boolean isRetailCustomer();

    public void setRetailCustomer(boolean retailCustomer);

    public boolean isCustomer();

    public void setCustomer(boolean customer);

    public boolean isCustomerIsTaxPayer();

    public void setCustomerIsTaxPayer(boolean customerIsTaxPayer);

    public boolean isManufacturer();

    public void setManufacturer(boolean manufacturer);

    public boolean isSupplier();

    public void setSupplier(boolean supplier);

    public boolean isShop();

    public void setShop(boolean shop);

    public boolean isCentralStore();

    public void setCentralStore(boolean centralStore);

    /**
     * isPerson uses a boxed Boolean, so null is a third state beside true and false; guard against
     * null before unboxing.
     */
    public Boolean isPerson();

    public void setPerson(Boolean person);

    public String getExternalId();

    /**
     * getId has no setter, so the identifier is read-only through this interface, while externalId
     * can be set.
     */
    public UdrIdentifier getId();

    public void setExternalId(String externalId);

    /** Pobiera ilość kierown, obsługiwanych w systemie, przypisanych do firmy*/
    public int carDriverNamesCount();
    /**
     * Pobiera nazwę kierowcy o podanym numerze kolejnym
     * @param index numer kolejny kierowcy
     * @return nazwa kierowcy
     * @throws pl.com.galnolix.retail.customers.ECustomerException
     */
    public String carDriverNameGet(int index) throws ECustomerException;
    /**
     * Ustawia nazwę kierowcy o podanym numerze kolejnym
     * @param index numer kolejny kierowcy
     * @param name nazwa kierowcy
     * @throws pl.com.galnolix.retail.customers.ECustomerException
     */
    public void carDriverNameSet(int index, String name) throws ECustomerException;
    
    /**
     * Dodaje nazwę kierowcy
     * @param name nazwa kierowcy
     */
    public void carDriverNameAdd(String name);

    /**
     * Usuwa nazwę kierowcy o podanym numerze kolejnym
     * @param index numer kolejny kierowcy
     * @throws pl.com.galnolix.retail.customers.ECustomerException
     */
    public void carDriverNameRemove(int index) throws ECustomerException;
    /**
     * Pobiera edytor definicji dodatkowych kont bankowych
     * @return edytor definicji dodatkowych kont bankowych
     */
    public ICustomerAccountListEditor getAccountListDef();
    /**
     * getBankAccountListDef returns the concrete TCustomerBankAccountListEditor class, not an
     * interface as the other list getters do.
     */
    public ICustomerLicensePlateListEditor getLicensePlateListDef();
    public TCustomerBankAccountListEditor getBankAccountListDef();
    /**
     * Wybór banku i waluty konta bankowego kontrahenta; wartością jest ostatnio wybrany indeks.
     */
    public IPropertyEnumDef getPropertyBank() throws Exception;
    /**
     * Currency choice for the customer bank account, paired with getPropertyBank above; it also
     * declares a broad Exception.
     */
    public IPropertyEnumDef getPropertyCurrency() throws Exception;
    /**
     * Returns the ICustomerRODOEditor for this customer's consents and person types.
     */
    public ICustomerRODOEditor getRODOEditor();
    public boolean isZgodaPrzetwarzania();
    public void setIsZgodaPrzetwarzania(boolean zgodaPrzetwarzania);
    /**
     * Takes one IBIDataRecord from the businfo package as its only source.
     */
    public void fillFieldsFromWS(final IBIDataRecord record);
    /**
     * VAT status group: two status flags, a TBIVatService.VatStatus value with its setter, and a
     * date field that can be read as IDateTime or as String and set as IDateTime.
     */
    public boolean isCzynnyPodatnikUE();
    public boolean isCzynnyPodatnikNonUE();
    public TBIVatService.VatStatus getVatStatus();
    public void setVatStatus(TBIVatService.VatStatus vatStatus);
    /**
     * isBlokadaSprzedazy has no setter here, so it is read-only through this interface.
     */
    public boolean isBlokadaSprzedazy();
    public IDateTime getDtSprCzynnyPodatnikVat();
    public String getDtSprCzynnyPodatnikVatAsString();
    public void setDtSprCzynnyPodatnikVat(IDateTime dtSprCzynnyPodatnikVat);

    /**
     * getProvince likewise has no setter.
     */
    public String getProvince();

    /**
     * Returns the customers that match a TIN as a List, so a caller can see existing records
     * before saving another.
     */
    public List<ICustomer> checkExistsCustomerByTIN(String tin);
}
