/*
 * Holds one PC-Loyalty voucher in the shape the loyalty discount code expects. The code, nominal
 * value, validity window and external id are fixed at construction. The used value starts at ZERO
 * and is the only field changed afterwards.
 */
package pl.com.galnolix.coupons.pcl;

import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TPCLVoucher implements ILoyaltyDiscountSetter.IVoucherInfo {

    private String code = null;
    private INumber nom = null;
    private INumber usedValue = TNumbersFactory.ZERO;
    private IDateTime validTo = null;
    private IDateTime validFrom = null;
    private String extId = "";

    /**
     * Note the parameter order: validTo comes before validFrom.
     */
    public TPCLVoucher(String code, INumber nom,
            IDateTime validTo, IDateTime validFrom, String extId) {
        this.code = code;
        this.nom = nom;
        this.validTo = validTo;
        this.validFrom = validFrom;
        this.extId = extId;
    }

    @Override
    public IDateTime getValidFrom() {
        return validFrom;
    }

    @Override
    public IDateTime getValidTo() {
        return validTo;
    }

    @Override
    public INumber getNom() {
        return nom;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getId() {
        // The id reported is the external id passed in, not the voucher code.
        return extId;
    }

    @Override
    public INumber getUsedValue() {
        return usedValue;
    }

    @Override
    public void setUsedValue(INumber usedValue) {
        this.usedValue = usedValue;
    }

}
