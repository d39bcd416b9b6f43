package pl.com.galnolix.retail.loyalty;

import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.coupons.ICouponsPmtPrinter;
import pl.com.galnolix.pinpad.IPinpad;
import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Wirualny interfejs usługi lojalnościowej.
 *
 */
public interface ILoyaltyService {

    /**
     * Jeśli dostępny, zwraca interfejs pinpada.
     *
     * @return
     */
    IPinpad getPinpad();

    /**
     * Zwróć nazwę usługi.
     *
     * @return
     */
    String getNameUnique();

    /**
     * Zwróć tytuł usługi lojalnościowej
     *
     * @return
     */
    String getNameTitle();

    /**
     * Utwórz sesję klienta na podstawie domyślnych danych lub przy pomocy
     * zautoryzowanej karty.
     *
     * @param updateOnline Czy usługa powinna próbować aktualizować dane o
     * kartach zdalnie.
     * @return
     *
     */
    ILoyaltyCustomerSession createCustomerSession(String cardCode, boolean updateOnline);

    /**
     * Utwórz sesje klienta na podstawie zidentyfikowanego klienta.
     *
     * @param klient
     * @return
     */
    ILoyaltyCustomerSession createCustomerSession(ICustomer klient) throws ELoyaltyException;

    /**
     * Utwórz sesję klienta na podstawie autoryzacji przy pomocy pinpada.
     *
     * @param verify
     * @param updateOnline Czy usługa powinna próbować aktualizować dane o
     * kartach zdalnie.
     * @return
     */
    ILoyaltyCustomerSession createCustomerSession(IPinpad.IPinpadVerifyInfo verify, boolean updateOnline) throws ELoyaltyException;

    /**
     * Zwolnienie i zamykanie zasobów usługi loyalty.
     */
    void dispose();

    /**
     * Sesja domyślna.
     *
     * @return
     */
    ILoyaltyCustomerSession createDefaultCustomerSession() throws ELoyaltyException;

    /**
     * Ustaw interfejs drukarki kuponów.
     *
     * @param printer
     */
    void setCouponPrinter(ICouponsPmtPrinter printer);

    /**
     * Czy usługa obsługuje daną kartę klienta.
     *
     * @param cardCode
     * @return
     */
    boolean isCardCodeSupported(String cardCode);

    /**
     * Zarządzanie nowym paragonem.
     *
     * @param customerUdrId
     * @param notifyInfo
     * @return
     */
    ILoyaltyNewCustomerAction getActionForNewCustomer(UdrIdentifier customerUdrId, ILoyaltyDiscountSetter notifyInfo);

    /**
     * The meaning of the printing mode value is defined by the coupon printing module.
     */
    void printCoupon(ICouponsPmtCoupon[] coupons, int logicPageNumber, int posPmtCouponPrintingMode) throws ECouponsException;

    /**
     *
     * Ustawienie callbacka do lojalnosci zeby zglaszal zy potrzebuje nowej
     * sesji
     *
     * @param obj
     */
    void setLoyaltyAsyncListener(final ILoyaltyAsyncListener obj);

    /**
     * Drukowanie kuponów ale wygenerowanych online
     *
     * @param couponOnlineTab
     * @param logicPageNum
     * @throws ECouponsException
     */
    void printCouponsAndVouchersOnline(final ICouponsPmtCoupon[] couponOnlineTab, int logicPageNum) throws ECouponsException;
}
