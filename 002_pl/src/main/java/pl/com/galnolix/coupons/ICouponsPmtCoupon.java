/*
 * Contract for a single coupon or voucher: its barcode, amount and amount kind, validity window,
 * identifiers, owning transaction, logo, currency and extra rule data. After creation, setAmount
 * and feelBarcodeWithAmount can change the amount and barcode, and fillCoupon sets barcode,
 * validity dates and image together.
 */
package pl.com.galnolix.coupons;

import pl.com.galnolix.androshared.JavaAwt_Image;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public interface ICouponsPmtCoupon 
{
	public enum CouponAmountType
	{
		procent,
		kwota,
		upominek,
		inny
	}
	
	public enum CouponType{
		kupon,
		bon
	}
	
	public String getBarcode();
	public INumber getAmount();
	public CouponAmountType getCouponAmountType();
	public IDateTime getValidFrom();
	public IDateTime getValidTo();
	public String getCouponId();
	public String getCouponAuthId();
	public String getTransactionId();
	public String getDescription();
	public ICouponsPmtTransaction getTransaction();
	public void setAmount(INumber amount);
	public void feelBarcodeWithAmount(INumber amount);
	public boolean isAccepted();
	public IDateTime getTtransactionTime();
	public boolean isBarcodeBasedOnAmount();
	public JavaAwt_Image getLogo();
	public CouponType getCouponType();
	public void fillCoupon(String barcode, IDateTime valid_from, IDateTime valid_to, JavaAwt_Image image);
	public ICouponsPmtCouponAddionalInfo getAdditionalInfo();
	public String getCurrencyCode();
}
