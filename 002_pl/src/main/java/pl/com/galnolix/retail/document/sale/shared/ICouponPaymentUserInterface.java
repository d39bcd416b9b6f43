/*
 * Callbacks through which coupon payment code asks the operator a yes/no question or requests a
 * numeric value.
 */
package pl.com.galnolix.retail.document.sale.shared;

import pl.com.galnolix.utilities.numbers.INumber;

public interface ICouponPaymentUserInterface {
    
    boolean showQuestion(String caption, String text);

    INumber showNumValueDialog(String title, int frmValueType, boolean functionNegativeValuesAllowed);

}
