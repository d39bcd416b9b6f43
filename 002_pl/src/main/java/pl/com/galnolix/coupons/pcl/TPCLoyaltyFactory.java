/*
 * Static entry points that build the PC-Loyalty service, its configurable-device description,
 * voucher rule items and vouchers; each call returns a new object.
 */
package pl.com.galnolix.coupons.pcl;

import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtService;
import pl.com.galnolix.pcloyaltyinterface.TRPCLTransactionVoucher;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.utilities.numbers.INumber;

public class TPCLoyaltyFactory {

    public static ICouponsPmtService createService() throws ECouponsException {
        return new TPCLService();
    }

    public static IConfigurableDevice createConfigurable() {
        return new TPCLCpConfigurableDevice();
    }

    /**
     * tworzy regułę pozycji bonu
     */
    public static TPCLVoucherItem createVoucherItem(String code, String ruleId, INumber value,
            INumber usedValue, String afterCode) {
        // Arguments map by position: ruleId becomes the rule name, value the discount, usedValue
        // the original value and afterCode the external id.
        return new TPCLVoucherItem(code, ruleId, value, usedValue, afterCode);
    }

    /**
     * tworzy bon na podstawie bonu transakcji PC-Loyalty
     */
    public static ILoyaltyDiscountSetter.IVoucherInfo createVoucher(TRPCLTransactionVoucher voucher) {
        // The voucher id comes from the rule info's id, and validTo is passed before validFrom, as
        // TPCLVoucher's constructor expects.
        return new TPCLVoucher(voucher.getCode(), voucher.getNom(),
                voucher.getValidTo(), voucher.getValidFrom(),
                voucher.getRegulaInfo().getId());
    }

}
