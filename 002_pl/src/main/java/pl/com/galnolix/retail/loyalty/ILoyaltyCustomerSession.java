package pl.com.galnolix.retail.loyalty;

import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.retail.customers.ICustomerCardInfo;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.paymentform.IPaymentForm;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Per-customer loyalty session that covers authorization, discount calculation, points and receipt
 * completion.
 */
public interface ILoyaltyCustomerSession {

    /**
     * Zwróć imie i nazwisko klienta na podstawie autoryzacji.
     *
     * @return
     */
    String getCustomerName() throws ELoyaltyException;

    /**
     * Price level assigned to the customer by default.
     */
    int getCustomerDefaultPriceLevel();

    /**
     * Czy sesja została zautoryzowana.
     *
     * @return true jeśli udało się poprawnie zautoryzować.
     */
    boolean isAccepted() throws ELoyaltyException;

    /**
     * Odczytaj przyczynę nieudanej autoryzacji
     *
     * @return
     */
    String getRejectionReason();

    /**
     * Sprawdź, czy są informacje o kliencie.
     *
     * @return
     */
    boolean isCustomerInfo();

    /**
     * Odczytaj drukowane kupony ale wygenerowane offline.
     * @return 
     */
    ICouponsPmtCoupon[] getCoupon();

    /**
     * Online counterpart of getCoupon; these coupons are printed by printCouponsAndVouchersOnline.
     */
    ICouponsPmtCoupon[] getCouponsAndVouchersOnline();

    ICustomerCardInfo getCardInfo();

    /**
     * Zwróć domyślny rabat klienta.
     *
     * @return wartość procentowa rabatu standardowego.
     */
    INumber getDefaultDiscountRate() throws ELoyaltyException;

    /**
     * Oblicz rabat dla zmienionych linii.
     *
     * @param setter
     */
    void calculateDiscountChangedLines(ILoyaltyDiscountSetter setter, final int[] linesNumber) throws ELoyaltyException;

    /**
     * Przeprowadź obliczenie rabatu dla całego paragonu.
     *
     * @param setter
     */
    void calculateDiscount(ILoyaltyDiscountSetter setter) throws ELoyaltyException;
    
    /**
     * Opens a points session tied to the given sale id and the transaction it describes.
     */
    ILoyaltyPointsSession createPointsSession(UdrIdentifier saleId, ISaleTransactionInfo transactionInfo);

    ILoyaltyAccountInfo getAccountInfo() throws ELoyaltyException;

    /**
     * submitReceipt false means the receipt was not submitted, so the service can drop its pending
     * state.
     */
    void receiptCompleted(boolean submitReceipt, ISaleTransactionInfo transactionInfo);

    /**
     * Poinformuj usługę lojalności, że musi dokonać ponownego naliczenia
     * rabatów.
     *
     * @param iLoyaltyDiscountSetter
     */
    ISaleTransactionInfo.ISaleSubtotalInfo receiptSubtotal(ILoyaltyDiscountSetter iLoyaltyDiscountSetter);

    /**
     * Weryfikuj transakcje przed sfinalizowaniem - sprawdzenie np. punktów.
     *
     * @param transactionInfo
     */
    void transactionVerify(final ISaleTransactionInfo transactionInfo) throws ELoyaltyException;

    /**
     * Informs the session about the payment form used, through the setter, so payment-type
     * discount restrictions can be applied.
     */
    void notifyPaymentFormUsed(final IPaymentForm.PaymentType type, final String info, final ILoyaltyDiscountSetter discountSetter);
    
    void clearUsedPaymentFormInfo(final ILoyaltyDiscountSetter discountSetter);

    void clearRateDiscounts(final ILoyaltyDiscountSetter discountSetter) throws ELoyaltyException;

    /**
     * Spytaj usługę czy można dodać dany rabat do transakcji
     *
     */
    boolean isAdditionalDiscountAllowed(final IDiscount.DiscountType discount, final INumber value);

    /**
     * When disabled, automatic discount rules are not applied for this session.
     */
    boolean isDiscountRulesDisabled();

    void setDiscountRulesDisabled(boolean discountRulesDisabled);
    
    public void setIsCardDiscountDisabled(boolean isDiscount);
        
    void setCouponsList(ISaleTransactionInfo.ILoyaltyCouponInfo coupons);
    
    /**
     * Reports whether a manual discount overrides the loyalty discounts.
     */
    boolean isManualDiscountOverride();

    void setManualDiscount(final IDiscount discount) throws ELoyaltyException;
    IDiscount getManualDiscount();
    boolean isManualDiscountSet();
    
    /**
     * Sets a manual discount on one line and records the category the discount came from.
     */
    void setManualItemDiscount(final int lineNo, 
                               final IDiscount discount,
                               final ILoyaltyDiscountSetter.IDiscountFrom discountFrom) throws ELoyaltyException;

    void setRabatProcKDR(final INumber rabatProcKDR) throws ELoyaltyException;
    
    // Umożliwenie sesji loyalty informacji po której stronie rabatu stanąć
    // i czy do tablicy dodać
    boolean isTheSameDiscountRule();

    /**
     * Returns whether the discount rules have to be read again.
     */
    boolean reloadDiscountRule();
    
    /**
     * Gives the session the web rules that were used.
     */
    public void setWebRuleTab(IWebLoyaltyDiscountRule[] usedRuleTab);

}
