package pl.com.galnolix.retail.loyalty;

import pl.com.galnolix.pinpad.IPinpad;
import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Granicny obiekt serwisu lojalnościowego
 */
public interface ILoyaltyService {

    /**
     * Pobiera domyślną sesję klienta nie wymagającą podawania karty klienta
     *
     * @return obiekt sesji
     * @throws ELoyaltyException
     */
    public ILoyaltyCustomerSession createDefaultCustomerSession() throws ELoyaltyException;

    /**
     * Tworzy obiekt sesji klienta lojalnościowego
     *
     * @param cardcode Kod identyfikacyjny karty klienta
     * @param noEmptyCardCode przyjmuj pusty kod karty tylko, gdy parametr ten
     * ma wartość false
     * @return obiekt sesji klienta lub null, gdy karta nie jest obsługiwana
     * przez ten plugin
     */
    public ILoyaltyCustomerSession createCustomerSession(String cardcode, boolean noEmptyCardCode);

    /**
     * Tworzy obiekt sesji klienta lojalnościowego bazując na obiekcie klienta
     *
     * @param customer Obiekt klienta
     * @return obiekt sesji klienta lub null, gdy karta nie jest obsługiwana
     * przez ten plugin
     * @throws ELoyaltyException
     */
    public ILoyaltyCustomerSession createCustomerSession(ICustomer customer) throws ELoyaltyException;

    /**
     * Tworzy obiekt sesji klienta lojalnościowego bazując na obiekcie
     * transakcji pinpad
     *
     * @param pinpadInfo Obiekt transakcji
     * @param noEmptyCardCode przyjmuj pusty kod karty tylko, gdy parametr ten
     * ma wartość false
     * @return obiekt sesji klienta lojalnościowego
     * @throws ELoyaltyException
     */
    public ILoyaltyCustomerSession createCustomerSession(IPinpad.IPinpadVerifyInfo pinpadInfo, boolean noEmptyCardCode) throws ELoyaltyException;

    /**
     * Pobiera akcję do wykonania dla nowego klienta
     *
     * @param docID Docuement ID (wymagane do synchronizacji klientów)
     * @param discountSetter
     * @return obiekt akcji dla nowego klienta
     */
    public ILoyaltyNewCustomerAction getActionForNewCustomer(UdrIdentifier docID, ILoyaltyDiscountSetter discountSetter);

    /**
     * Pobierz referencję do pinpada
     *
     * @return
     */
    public IPinpad getPinpad();

    /**
     * Sprawdza czy typ kodu karty jest obsługiwany
     *
     * @param cardcode
     * @return TRUE - typ kodu karty jest obsługiwany
     */
    public boolean isCardCodeSupported(String cardcode);

    /**
     * Pobiera nazwę identyfikującą klienta lojalnościowego
     *
     * @return nazwa identyfikująca klienta lojalnościowego
     */
    public String getNameUnique();

    /**
     * Pobiera nazwę widoczną dla użytkownika
     *
     * @return nazwaa usługi widoczna dla użytkownika
     */
    public String getNameTitle();

    /**
     * Zwalnia wszystkie zasoby
     */
    void dispose();
}
