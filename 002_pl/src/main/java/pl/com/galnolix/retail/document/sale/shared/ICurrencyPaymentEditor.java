/*
 * Editable counterpart of ICurrencyPayment for one currency. Each payment form has an
 * ISinglePaymentValueEditor reached by index, bounded by getPaymentCount. Both levels keep pending
 * edits: acceptChanges commits them, cancelChanges discards them, and isModified reports unsaved
 * work. Coupons are attached per payment value rather than per currency.
 */
package pl.com.galnolix.retail.document.sale.shared;

import pl.com.galnolix.retail.currency.ICurrency;
import pl.com.galnolix.retail.paymentform.IPaymentForm;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public interface ICurrencyPaymentEditor {

    public interface ISinglePaymentValueEditor {

        IPaymentForm getPaymentForm();

        void setDescription(String value);

        String getDescription();

        INumber getValue();

        INumber getValueInCurrency();

        /**
         * Throws a checked Exception, so setting a value can be refused and the caller must handle
         * that.
         */
        void setValueInCurrency(INumber value) throws Exception;

        void couponInfoAdd(ICouponInfo couponInfo);

        /**
         * Returns a boolean instead of throwing, so removing a coupon can report an outcome
         * without an exception.
         */
        boolean couponInfoRemove(ICouponInfo couponInfo);

        ICouponInfo[] couponInfoGet();

        void cancelChanges();

        void acceptChanges() throws Exception;

        boolean isModified();
    }

    public interface ICouponInfo {

        public enum ECouponType {

            cpValue, //liczony jako wartosc
            cpGift, //jako prezentowy
            cpOther
        }

        ECouponType getCouponType();

        String getBarcode();

        INumber getValue();

        String getDescription();

        boolean isAccepted();

        String getServiceName();

        IDateTime getTransactionTime();

        String getTransactionId();

        /**
         * Redeclared here only for visibility. Every object already has equals, so implementations
         * are not forced to override it.
         */
        boolean equals(Object obj);
    }

    ICurrency getCurrency();

    String getCurrencyCode();

    INumber getCurrencyRate();

    boolean isDefaultCurrency();

    boolean isChangeAllowed();

    INumber getTotal();

    INumber getTotalInCurrency();

    INumber getChange();

    INumber getChangeInCurrency();

    /**
     * The only setter at the currency level. Change is set in currency units, and the call can
     * fail with a checked Exception.
     */
    void setChangeInCurrency(INumber value) throws Exception;

    int getPaymentCount();

    /**
     * Index-based access paired with getPaymentCount. Access can fail with a checked Exception.
     */
    ISinglePaymentValueEditor getPaymentValueEditor(int index) throws Exception;

    void cancelChanges();

    void acceptChanges() throws Exception;

    boolean isModified();
}
