/*
 * Coupon payment service kept in a service container. It opens a transaction per user, issues
 * coupons and checks their balance (both can fail with ECouponsException), and reports activity,
 * images and input settings.
 */
package pl.com.galnolix.coupons;

import pl.com.galnolix.androshared.JavaAwt_Image;
import pl.com.galnolix.service.IServiceInfo;
import pl.com.galnolix.utilities.numbers.INumber;

public interface ICouponsPmtService extends IServiceInfo
{
	public ICouponsPmtTransaction createTransaction(final String userId);
	public ICouponsPmtCoupon issueCoupon(String barcode, INumber amount, String userId, String paymentTypeId) throws ECouponsException;
	public INumber checkCouponBalance(String barcode, String userId) throws ECouponsException;
	public boolean isActive(); 
	public JavaAwt_Image getImageIcon64x64();
	public JavaAwt_Image getImageLogo200x200();
	public void dispose();
	public boolean isValueOfCouponNeeded();
	public boolean isKeyboardEnabled();
}
