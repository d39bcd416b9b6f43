package pl.com.galnolix.cashierevents;

import pl.com.galnolix.retail.document.sale.shared.ICurrencyPayment;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Receives cashier and receipt events from the POS. The implementations in this package queue each
 * event's text and deliver it to an external device or server on a background thread.
 */
public interface ICashierEventListener {

    /**
     * Wywoywane podczas logowania kasjera do systemu
     *
     */
    void notifyShiftOpen(String cashierName);

    /**
     * Wywoywane podczas wylogowania kasjera z systemu
     *
     */
    void notifyShiftClose(String cashierName);

    /**
     * Wywoywane podczas logowania kasjera do innego operatora POSa
     *
     */
    void notifyShiftSuspended(String cashierName);

    /**
     * Wywoywane podczas ponownego zalogowania kasjera do POSa
     *
     */
    void notifyShiftReopen(String cashierName);

    /**
     * Wywoywane podczas logowania Serwisanta do systemu
     *
     */
    void notifyServiceShiftOpen(String cashierName);

    /**
     * Wywoywane podczas wylogowania serwisanta z systemu
     *
     */
    void notifyServiceShiftClose(String cashierName);

    /**
     * Called when the cash drawer is opened, with the name of the cashier who opened it.
     */
    void notifyCashDrawerOpen(String cashierName);

    /**
     * Wywoywane podczas drukowania raportu fiskalnego, umożliwia
     * wskazanie przez kasjera, że musi zostać wydrukowana kopia dzienna
     *
     */
    void notifyDailyReport(String message);

    /**
     * Wywoywane podczas dodawania na zamówienie pozycji, która nie jest
     * opakowaniem
     *
     */
    void notifyReceiptAddProduct(int position, String barcode, String saleCode, String saleName, INumber salePrice, INumber saleQuantity, INumber dozeDiscountPerUnit, INumber dozeGross, IVatRate dozeVatRate, boolean isFreePrice, ICashierEventsReceipt receipt);

    /**
     * Wywoywane podczas dodawania zamówienia w POSie, Ta metoda umożliwia utworzenie
     * obiektu współpracującego z kasą.
     *
     */
    void notifyReceiptInitialize(ICashierEventsReceipt receipt);

    /**
     * Called when a position already on the order changes. It takes the same arguments as
     * notifyReceiptAddProduct, where position identifies the changed line.
     */
    void notifyReceiptChangeProduct(int position, String barcode, String saleCode, String saleName, INumber salePrice, INumber saleQuantity, INumber dozeDiscountPerUnit, INumber dozeGross, IVatRate dozeVatRate, boolean isFreePrice, ICashierEventsReceipt receipt);

    /**
     * Wywoywane po zmianie zamówienia
     *
     */
    void notifyReceiptChange(ICashierEventsReceipt receipt);

    /**
     * Wywoywane w momencie dodania zwrotu depozytu na zamówieniu
     *
     */
    void notifyReceiptPackageReturn(int position, String barcode, String saleCode, String saleName, INumber salePrice, INumber saleQuantity, INumber dozeDiscountPerUnit, INumber dozeGross, IVatRate dozeVatRate, ICashierEventsReceipt receipt);

    /**
     * Wywoywane w momencie zmiany zwrotu depozytu
     *
     */
    void notifyReceiptChangePackageReturn(int position, String barcode, String saleCode, String saleName, INumber salePrice, INumber saleQuantity, INumber dozeDiscountPerUnit, INumber dozeGross, IVatRate dozeVatRate, ICashierEventsReceipt receipt);

    /**
     * Wywoywane podczas storna dozeArticle
     *
     */
    void notifyReceiptStornoItem(int position, String barcode, String saleCode, String saleName, INumber salePrice, INumber saleQuantity, INumber dozeValueGross, ICashierEventsReceipt receipt);

    /**
     * Wywoywane podczas dopisania rabatu procentowego do całego
     * zamówienia
     *
     */
    void notifyReceiptPercentDiscount(String discountName, INumber discountPtc, INumber discountValue, ICashierEventsReceipt receipt);

    /**
     * Wywoywane podczas dopisania rabatu kwotowego do całego
     * zamówienia
     *
     */
    void notifyReceiptValueDiscount(String discountName, INumber discountPtc, INumber discountValue, ICashierEventsReceipt receipt);

    /**
     * Wywoywane po podaniu numeru karty klienta
     *
     */
    void notifyReceiptCustomerCard(String customerCard, String customerName, ICashierEventsReceipt receipt);

    /**
     * Wywoywane w momencie uregulowania zamówienia
     *
     */
    void notifyReceiptAccepted(String saleName, INumber toPay, INumber change, String paymentMethod, int paymentType, String paymentDescription, ICashierEventsReceipt receipt);

    /**
     * Wywoywane w momencie anulowania zamówienia
     *
     */
    void notifyReceiptCanceled(String cancelReasonName, INumber toPay, ICashierEventsReceipt receipt);

    /**
     * Wywoywane w momencie zawieszenia paragonu
     *
     */
    void notifyReceiptFreeze(String recepitName);

    /**
     * Wywoywane w momencie aktywacji zawieszonego paragonu
     *
     */
    void notifyReceiptDefreeze(String recepitName);

    /**
     * Wywoywane w momencie kiedy kasjer wpłaca pieniądze do kasy
     *
     */
    void notifyCashIn(String message, ICurrencyPayment[] payentItems);

    /**
     * Wywoywane w momencie kiedy kasjer wypłaca pieniądze z kasy
     *
     */
    void notifyCashOut(String message, ICurrencyPayment[] payentItems);

    /**
     * Wywoywane podczas paragonu zwrotu z podaniem danych do faktury
     *
     */
    void notifyReceiptRefund(String buyerId, int rcptSaleId, String rcptSaleCustNoName, INumber rcptSaleValue);

    /**
     * Wywoywane podczas wystawiania faktury z podaniem danych do faktury
     *
     */
    void notifyReceiptInvoice(String buyerId, int rcptSaleId, String rcptSaleCustNoName, INumber rcptSaleValue);

    /**
     * Wywoywane w momencie informowania o błędzie komunikacji
     *
     */
    void notifyMessage(String message);

    /**
     * Releases the listener's connection and stops its delivery thread. The serial and TCP/IP
     * implementations both do this, so no events should be sent afterwards.
     */
    void dispose();
}
