/*
 * Carries the outcome of a voucher calculation. The value constructor marks success with that used
 * value, while the message constructor leaves success false and the used value at ZERO.
 */
package pl.com.galnolix.coupons.pcl;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPCLVoucherCalcInfo {

    private INumber usedValue = TNumbersFactory.ZERO;
    private boolean isCalcSuccess = false;
    private String calcFailureMessage = "";

    public TPCLVoucherCalcInfo(INumber voucherValue) {
        this.usedValue = voucherValue;
        isCalcSuccess = true;
    }

    /**
     * The message may be empty; isCalcSuccess, not the text, tells whether the calculation failed.
     */
    public TPCLVoucherCalcInfo(String calcFailureMessage) {
        this.calcFailureMessage = calcFailureMessage;
    }

    public INumber getUsedValue() {
        return usedValue;
    }

    public boolean isCalcSuccess() {
        return isCalcSuccess;
    }

    public String getCalcFailureMessage() {
        return calcFailureMessage;
    }

}
