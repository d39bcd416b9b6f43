package pl.com.galnolix.retail.customers;

import java.util.Set;

import pl.com.galnolix.pinpad.IPinpad;
import pl.com.galnolix.retail.enumproperty.IPropertyEnumEditableDef;
import pl.com.galnolix.retail.loyalty.ILoyaltyAccountInfo;
import pl.com.galnolix.retail.loyalty.ILoyaltyMessage;
import pl.com.galnolix.retail.loyalty.ILoyaltyService;
import pl.com.galnolix.retail.paymentform.IPaymentForm;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

/****************************************************************************************
 * Interfejs do obsługi cechy z definicją kupca
 */
public interface IPropertyCustomerDef extends IPropertyCustomerDefForList {
    
    /**
     * Customer bound to a document property; adds card, loyalty, print and vehicle data to list
     * selection.
     */
    public String getCustomerName();
    public UdrIdentifier getCustomerId();
    
    ICustomer getCustomer();
    
    public ICustomerPrintData getPrintData();

    public int getDefaultPaymentTerm();
    public Set<IPaymentForm.PaymentType> getDefaultPaymentTypeSet();

    /**
     * Sets the answer values from the given card code.
     */
    public void setAnswers(final String cardCode) ;
    
    public INumber getLoyaltyPoints();
    
    /**
     * Returns an iterator that must be closed.
     */
    public UdrClosableIterator readLoyaltyHistory()throws Exception;

    ILoyaltyMessage[] getLoyaltyMessage();
    
    public INumber getCustomerDefaultDiscountRate();
    
    /** 
     * Pobiera informację czy obiekt nie został wstepnie zainicjalizowany 
     * @return true / false
     */
    public boolean isNullValue();

    /** 
     * Ustawia informację, czy kasjer może zmienić kupca - powiązać z mojąkartą 
     * @param allowChangeCustomer
     */
    public void setAllowChangeCustomer(boolean allowChangeCustomer);

    /** 
     * Ustawia informację, czy kasjer może zmienić kupca - powiązać z kartą kupca
     * @param allowChangeCustomerRetail
     */
    public void setAllowChangeCustomerRetail(boolean allowChangeCustomerRetail);

    /** 
     * Czy kasjer może zmienić kupca - powiązać z mojąkartą
     * @return true / false - może / nie może
     */
    public boolean isAllowChangeCustomer();

    /** 
     * Czy kasjer może zmienić kupca - powiązać z kartą kupca    
     * @return true / false - może / nie może
     */
    public boolean isAllowChangeCustomerRetail();
    
    /**
     * Ustawia nie zdefiniowaną wartość
     * @param notify czy wysyłać notyfikacje
     * @throws Exception
     */
    public void setNullValue(final boolean notify, final boolean forceChange) throws Exception;
    
    /** 
     * Pobiera kod karty kupca
     * @return kod karty kupca 
     */
    public String getCustomerCardCode();
    /**
     * Pobiera podaną kartę kupca (mogła zostać zmienioan na karte rodzinną)
     * @return karta kupca
     */
    public String getCustomerCardCodeSpecified();
    
    /**
     * Ustawia wartość cechy na podstawie znalezionej karty o podanym kodzie
     * @param printedCustomerCardCode  kod karty drukowany
     * @param loyaltyService serwis OLI/IP do integracji z systemami OLI i IP
     * @throws Exception 
     */
    public void setCustomerCardCode(final String printedCustomerCardCode, final ILoyaltyService loyaltyService)  throws Exception ;
    
    /**
     * Ustawia wartość cechy na podstawie wyniku wyszukiwania karty w systemie pinpad
     * @param info podstawowe informacje o karcie
     * @param loyaltyService serwis do obsługi karty lojalnościowej
     * @throws Exception 
     */
    public void setCustomerByPinpadInfo(final IPinpad.IPinpadVerifyInfo info, final ILoyaltyService loyaltyService)  throws Exception ;
    
    /********************************************************************
     * Ustawia wartość definicji kupca dla podanego kodu pocztowego
     * @param zipCodeNumber kod pocztowy 
     */
    public void setPostalCode(final String zipCodeNumber) ;

    /********************************************************************
     * Pobiera kod pocztwy kupca przypisanego do dokumentu
     * @return kod pocztwy kupca
     */
    public String getPostalCode() ;
    
    /********************************************************************
     * Ustawia wartość definicji kupca dla podanego nip
     * @param nipNumber numer nip 
     */
    public void setCustomerNip(final String nipNumber);

    /********************************************************************
     * Pobiera NIP kupca przypisanego do dokumentu
     * @return numer NIP
     */
    public String getCustomerNip() ;
    
    /**
     * If false, setNullValue should not be used for this property.
     */
    public boolean isNullValueAllowed();

    ILoyaltyAccountInfo getLoyaltyAccountInfo();

    /**
     * Pobiera cechę SF_CAR_LICENSE_PLATE
     * @return cecha
     */
    public IPropertyEnumEditableDef getPropertyCarLicensePlate();
    
    /**
     * Pobiera cechę SF_DRIVER_NAME
     * @return cecha
     */    
    public IPropertyEnumEditableDef getPropertyCarDriverName();

    /**
     * Ustawia w cesze SF_CAR_LICENSE_PLATE wartość null
     */
    public void setPropertyCarLicensePlateNull();
    
}
