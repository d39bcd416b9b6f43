/*
 * Read view of the payments made in one currency: totals and change in both base and foreign
 * amounts, the rate, and one info entry per payment form with its attached coupons.
 */
package pl.com.galnolix.retail.document.sale.shared;

import pl.com.galnolix.retail.currency.ICurrency;
import pl.com.galnolix.retail.paymentform.IPaymentForm;
import pl.com.galnolix.utilities.numbers.INumber;

public interface ICurrencyPayment {

    interface ISinglePaymentFormInfo {        
        ICurrencyPaymentEditor.ICouponInfo[] getCoupons();        
        IPaymentForm getPaymentForm();
        String getDescription();
        void setDescription(String value);
        INumber getValue();
        INumber getValueInCurrency();
        /**
         * The only write method here. It declares a checked Exception, so callers must handle a
         * rejected value.
         */
        void setValueInCurrency(INumber value) throws Exception;        
    }

    ICurrency getCurrency();
    INumber getCurrencyRate();
    INumber getTotal();
    INumber getTotalInCurrency();
    INumber getChange();
    INumber getChangeInCurrency();
    ISinglePaymentFormInfo[] getForms();
    /**
     * Looks up a single entry by payment form together with the two further keys passed, instead
     * of scanning getForms.
     */
    ISinglePaymentFormInfo getSinglePaymentFormInfo(IPaymentForm form, String paymentSymbol, INumber fromtableForm200InfoPmtfVatId);
}
