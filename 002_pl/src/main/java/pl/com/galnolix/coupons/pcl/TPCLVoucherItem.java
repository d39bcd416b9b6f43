/*
 * Describes one voucher rule applied to a product for the loyalty discount code, with the discount
 * as the value and the product's value as the original value.
 */
package pl.com.galnolix.coupons.pcl;

import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TPCLVoucherItem implements ILoyaltyDiscountSetter.IVoucherItemRule {

    private String code = "";
    private String ruleName = "";
    private INumber value = TNumbersFactory.ZERO;
    private INumber oryginalValue = TNumbersFactory.ZERO;
    private String externalId = "";

    /**
     * Used only by duplicate, to build an empty item before its fields are filled.
     */
    private TPCLVoucherItem() {
    }

    public TPCLVoucherItem(String code, String ruleName, INumber discValue, INumber productValue, String externalId) {
        this.code = code;
        this.ruleName = ruleName;
        this.value = discValue;
        oryginalValue = productValue;
        this.externalId = externalId;
    }

    @Override
    public String getExternalId() {
        return externalId;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public INumber getValue() {
        return value;
    }

    @Override
    public INumber getOryginalValue() {
        return oryginalValue;
    }

    @Override
    public String getRuleName() {
        return ruleName;
    }

    @Override
    public ILoyaltyDiscountSetter.IVoucherItemRule duplicate() {
        // Builds a second item through the private constructor and sets each field from new String
        // or TNumbersFactory.createNumber applied to this item's values.
        TPCLVoucherItem item = new TPCLVoucherItem();
        item.code = new String(code);
        item.ruleName = new String(ruleName);
        item.value = TNumbersFactory.createNumber(value);
        item.oryginalValue = TNumbersFactory.createNumber(oryginalValue);
        item.externalId = new String(externalId);
        return item;
    }

}
