/*
 * Declares the editing contract for one customer record: paired getters and setters for name,
 * address, bank, tax-number and phone fields, customer-type flags, an external id and a discount
 * rate, plus indexed lists of licence plates and trusted driver names. Edits made through the
 * setters are committed with acceptChanges, which can fail with ECustomerEditingException, or
 * dropped with cancelChanges, and isModified reports whether any are outstanding.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.retail.enumproperty.IPropertyEnumDef;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

public interface ICustomerEditor {
	/**
	 * Dane funkcyjne klienta
	 */
	void setName(String value);
	String getName();
	void setAbbrevName(String value);
	String getAbbrevName();
	void setCity(String value);
	String getCity();
	void setZIPCode(String value);
	String getZIPCode();
	void setStreet(String value);
	String getStreet();
	void setBankName(String value);
	String getBankName();
	void setBankAccount(String value);
	String getBankAccount();
	void setNip(String value);
	String getNip();
	void setPhoneNumber(String value);
	String getPhoneNumber();
	/**
	 * Gives the editor for the customer's card list, which sits beside the editor's own fields.
	 */
	ICustomerCardListEditor getCardListDef();
	void cancelChanges();
	/**
	 * Declared to throw, so callers must handle a rejected commit, for example by keeping the form
	 * open.
	 */
	void acceptChanges() throws ECustomerEditingException;
	boolean isModified();
	INumber getDiscountRate();
	void setDiscountRate(INumber discountRate);
	/**
	 * Udostępnia edytor poziomu rabatowego klienta
	 */
	IPropertyDiscountLevelDef getDiscountLevel() throws ECustomerEditingException;
	/**
	 * Udostępnia definicje wlasciwosci obslugi poziomu cenowego klienta.
	 * @return Definicja
	 */
	IPropertyEnumDef getPropertyDefaultPriceLevel();
	/**
	 * Flaga typu klienta
	 */
	boolean isRetailCustomer();
	/**
	 * Each type flag has its own setter, so a customer can carry several roles at once, such as
	 * supplier and shop.
	 */
	void setRetailCustomer(boolean isRetailCustomer);
	boolean isCustomer();
	void setCustomer(boolean isCustomer);
	boolean isManufacturer();
	void setManufacturer(boolean isManufacturer);
	boolean isSupplier();
	void setSupplier(boolean isSupplier);
	boolean isShop();
	void setShop(boolean isShop);
	boolean isCentralStore();
	void setCentralStore(boolean isCentralStore);

    /**
     * identyfikator zewnetrzny
     */
	String getExternalId();
	/**
	 * Udostępnia identyfikator edytowanego klienta.
	 * @return Identyfikator
	 */
	UdrIdentifier getId();

    void setExternalId(String externalId);
    /**
	 * Metody dotyczace obslugi numerow rejestracyjnych pojazdow przypisanych klientowi
	 */
	int licensePlatesCount();
	/**
	 * Index-based get, set and remove are declared to throw ECustomerException, while add takes no
	 * index and is not.
	 */
	String licensePlateGet(int index) throws ECustomerException;
	void licensePlateSet(int index,String licensePlate) throws ECustomerException;
	void licensePlateAdd(String licensePlate);
	void licensePlateRemove(int index) throws ECustomerException;
	/**
	 * Metody dotyczace obslugi imion zaufanych kierowcow przypisanych klientowi
	 */
	int carDriverNamesCount();
	/**
	 * Driver names follow the same pattern as licence plates: count, indexed get/set/remove that
	 * may throw, and add that does not.
	 */
	String carDriverNameGet(int index) throws ECustomerException;
	void carDriverNameSet(int index,String driverName) throws ECustomerException;
	void carDriverNameAdd(String driverName);
	void carDriverNameRemove(int index) throws ECustomerException;
}
