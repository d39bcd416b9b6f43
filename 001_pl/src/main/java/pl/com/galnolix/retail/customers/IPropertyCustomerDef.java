package pl.com.galnolix.retail.customers;

import pl.com.galnolix.pinpad.IPinpad;
import pl.com.galnolix.retail.enumproperty.IPropertyEnumEditableDef;
import pl.com.galnolix.retail.loyalty.ILoyaltyAccountInfo;
import pl.com.galnolix.retail.loyalty.ILoyaltyMessage;
import pl.com.galnolix.retail.loyalty.ILoyaltyService;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Customer property of a document, extending list selection with loyalty, card, pinpad and vehicle
 * data.
 */
public interface IPropertyCustomerDef extends IPropertyCustomerDefForList {
	/**
	 * Udostępnia nazwę wybranego klienta
	 */
	String getCustomerName();
	/**
	 * Udostępnia termin płatności klienta
	 */
	int getDefaultPaymentTerm();
	/**
	 * Uzupełnienie wartości listy odpowiedzi
	 */
	void setAnswers(String answers);
	/**
	 * Loyalty data belongs to the customer currently selected in this property.
	 */
	INumber getLoyaltyPoints();
	UdrClosableIterator readLoyaltyHistory() throws Exception;
	/**
	 * Wiadomości zrozumiałe dla kasjera i dla klienta
	 */
	ILoyaltyMessage[] getLoyaltyMessage();
	/**
	 * Udostępnia domyślny rabat klienta
	 */
	INumber getCustomerDefaultDiscountRate();
	/**
	 * Informuje o tym, że wartość jest NULLem
	 */
	boolean isNullValue();
	/**
	 * Clears the selected customer; it throws, and callers should check isNullValueAllowed first.
	 */
	void setNullValue() throws Exception;
	String getCustomerCardCode();
	/**
	 * WYkonuje zadeklarowanie klienta w oparciu o numer karty lojalnościowej.
	 */
	void setCustomerCardCode(String cardCode, ILoyaltyService loyaltyService) throws Exception;
    /**
     * Metoda zapamietuje informacje o klientch zarejestrowanym przy pomocy kodu autoryzacyjnego znalezionego w pinpadzie
     */
	void setCustomerByPinpadInfo(IPinpad.IPinpadVerifyInfo readVerifyInfo, ILoyaltyService loyaltyService) throws Exception;
	
	/**
	 * Postal code is stored separately from the selected customer's ZIP code.
	 */
	void setPostalCode(String postalCode);
	
	String getPostalCode();
	/**
	 * Definiuje czy wartość null jest dozwolona
	 */
	boolean isNullValueAllowed();
    ILoyaltyAccountInfo getLoyaltyAccountInfo();
	/**
	 * Udostępniają edytowalną obsługę listy numerów rejestracyjnych samochodów przypisanych do klieta.
	 */
	IPropertyEnumEditableDef getPropertyCarLicensePlate();
	/**
	 * Udostepnia liste imion kierowcow
	 */
	IPropertyEnumEditableDef getPropertyCarDriverName();
}
