package pl.com.galnolix.retail.loyalty;

import pl.com.galnolix.retail.customers.ICustomerCardInfo;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.paymentform.IPaymentForm;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Interfejs sesji klienta lojalnościowego
 */
public interface ILoyaltyCustomerSession {

    /**
     * Pobiera nazwę klienta
     *
     * @return
     * @throws pl.com.galnolix.retail.loyalty.ELoyaltyException
     */
    public String getCustomerName() throws ELoyaltyException;

    /**
     * Czeka na wprowadzenie danych do obsługi klienta lojalnościowego i
     * weryfikację klienta
     *
     * @return true - jesli dane są zweryfikowane
     * @throws ELoyaltyException jesli wystąpiły błędy w czasie weryfikacji
     */
    public boolean isAccepted() throws ELoyaltyException;

    /**
     * Zwraca przyczyną odrzucenia sesji (np. karta nie jest właściwa, przerwano
     * wprowadzanie itd.)
     *
     * @return tekst wyjaśniający z jakiego powodu odrzucono
     */
    public String getRejectionReason();

    /**
     * Czy zwracane jest info o kliencie
     *
     * @return
     */
    public boolean isCustomerInfo();

    /**
     * Pobiera informację o karcie klienta
     *
     * @return obiekt klienta
     */
    public ICustomerCardInfo getCardInfo();

    /**
     * Pobiera domyślny rabat dla klienta
     *
     * @return
     * @throws ELoyaltyException
     */
    public INumber getDefaultDiscountRate() throws ELoyaltyException;

    /**
     * Włącza silnik obliczenia rabatu na paragonie. Silnik powinien sprawdzić
     * czy pozycja została zmieniona i jejeśli tak tó dostosować wartość rabatu
     *
     * @param setter interfejs do ustawiania i czytania danych transakcji
     * @param changedLines
     * @throws ELoyaltyException
     */
    public void calculateDiscountChangedLines(ILoyaltyDiscountSetter setter, int[] changedLines) throws ELoyaltyException;

    /**
     * Włącza silnik obliczenia rabatu na paragonie
     *
     * @param setter
     * @throws ELoyaltyException
     */
    public void calculateDiscount(ILoyaltyDiscountSetter setter) throws ELoyaltyException;

    /**
     * Generuje obiekt sesji punktowej
     *
     * @param posOperator
     * @param sti Obiekt transakcji sprzedaży
     * @return obiekt sesji lojalności
     */
    public ILoyaltyPointsSession createPointsSession(UdrIdentifier posOperator, ISaleTransactionInfo sti);

    /**
     * Pobiera informacje o koncie lojalności
     *
     * @return obiekt stanu konta lojalnościowego
     * @throws ELoyaltyException
     */
    public ILoyaltyAccountInfo getAccountInfo() throws ELoyaltyException;

    /**
     * Powiadamia system o zakończeniu transakcji
     *
     * @param isCompleted prawda jeśli dokument został zakończony
     * @param sti info o transakcji
     */
    public void receiptCompleted(boolean isCompleted, ISaleTransactionInfo sti);

    /**
     * Powiadamia system o zakończeniu wprowadzania danych do paragonu
     *
     * @param setter
     * @return true - powiadomiono system, flase- nie powiadomiono/nie
     * zastosowano
     */
    public boolean receiptSubtotal(ILoyaltyDiscountSetter setter);

    /**
     * Wykonuje weryfikację transakcji (dla operacji OFFILNE)
     *
     * @param sti dane transakcji
     * @throws ELoyaltyException
     */
    public void transactionVerify(ISaleTransactionInfo sti) throws ELoyaltyException;

    /**
     * Tells the session that a payment form was used, so it can adjust the receipt through setter.
     */
    public void notifyPaymentFormUsed(IPaymentForm.PaymentType type, String additionalInfo, ILoyaltyDiscountSetter setter);

    /**
     * Counterpart of notifyPaymentFormUsed; clears what was recorded about used payment forms.
     */
    public void clearUsedPaymentFormInfo(ILoyaltyDiscountSetter setter);

    /**
     * Lets the session refuse an extra discount of the given type and value.
     */
    public boolean isAdditionalDiscountAllowed(IDiscount.DiscountType discountTye, INumber value);

    public boolean isDiscountRulesDisabled();

    /**
     * Despite the parameter name, the value is the disabled flag read back by
     * isDiscountRulesDisabled.
     */
    public void setDiscountRulesDisabled(boolean discountRulesActive);

    /**
     * When true, a manual discount replaces the computed ones; ALoyaltyDiscountCalculator always
     * returns true.
     */
    public boolean isManualDiscountOverride();

    public boolean isSaveOnlyAsWZ();

    /**
     * A NONE or zero discount also clears per-line manual discounts in ALoyaltyDiscountCalculator.
     */
    public void setManualDiscount(IDiscount locManualDiscount) throws ELoyaltyException;

    public IDiscount getManualDiscount();

    /**
     * Pobiera stan obecności rabatu ręcznego rabatu
     *
     * @return true, gdy rabat ręczny za pomocą paragonu
     */
    public boolean isManualDiscountSet();

    /**
     * Per-line discount keyed by the item unique id, not by its position on the receipt, so it
     * survives reordering.
     */
    public void setManualItemDiscount(int uniqueId, IDiscount value) throws ELoyaltyException;

    /**
     * Default price level for this customer.
     */
    public int getCustomerDefaultPriceLevel();

}
