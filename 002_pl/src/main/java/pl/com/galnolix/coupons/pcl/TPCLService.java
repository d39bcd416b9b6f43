/*
 * Entry point of the PC-Loyalty coupon payment service. It reports itself active and hands out a
 * new, independent TPCLCpTransaction for each createTransaction call, whatever the sales number.
 * Issuing coupons and checking balances are rejected with a localized unsupported-function error.
 * The two images are read from the classpath on first request and cached in fields.
 */
package pl.com.galnolix.coupons.pcl;

import java.io.IOException;

import pl.com.galnolix.androshared.JavaAwt_Image;
import pl.com.galnolix.androshared.TAndroSharedTools;
import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.coupons.ICouponsPmtService;
import pl.com.galnolix.coupons.ICouponsPmtTransaction;
import pl.com.galnolix.utilities.numbers.INumber;

public class TPCLService implements ICouponsPmtService {

    public static final String serviceName = "PCLCouponsPmtService";
    private JavaAwt_Image img64 = null;
    private JavaAwt_Image img200 = null;

    @Override
    public String getName() {
        return serviceName;
    }

    @Override
    public String getDescription() {
        return "PC-Loyalty";
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public void dispose() {
    }

    @Override
    public ICouponsPmtTransaction createTransaction(String salesNumber) {
        return new TPCLCpTransaction(this);
    }

    @Override
    public ICouponsPmtCoupon issueCoupon(String couponNumber, INumber couponAmount, String uidCouponType,
            String couponTypeName) throws ECouponsException {
        // Both unsupported operations throw with the boolean argument false.
        throw new ECouponsException(Messages.getInstance().getString("TPCLService.Funkcja_nieobslugiwana"),
                false);
    }

    @Override
    public INumber checkCouponBalance(String couponNumber, String paymentChannelName) throws ECouponsException {
        throw new ECouponsException(Messages.getInstance().getString("TPCLService.Funkcja_nieobslugiwana"),
                false);
    }

    @Override
    public JavaAwt_Image getImageIcon64x64() {
        // If reading fails, the stack trace is printed and null is returned, so the next call
        // tries again.
        if (img64 == null) {
            try {
                img64 = TAndroSharedTools.readImage(TPCLService.class,
                        "/pl/com/galnolix/coupons/pcl/CpBonyDemo_64x64.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return img64;
    }

    @Override
    public JavaAwt_Image getImageLogo200x200() {
        // Uses the same lazy load as the icon: the logo is cached after the first successful read
        // and retried after a failed one.
        if (img200 == null) {
            try {
                img200 = TAndroSharedTools.readImage(TPCLService.class,
                        "/pl/com/galnolix/coupons/pcl/CpBonyDemo_200x200.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return img200;
    }

    @Override
    public boolean isValueOfCouponNeeded() {
        return false;
    }

    @Override
    public boolean isKeyboardEnabled() {
        return true;
    }

}
