/*
 * A coupon payment transaction opened by a service. It holds the coupons added so far and their
 * total value, adds one coupon with help from an editor listener, and deletes one by barcode or
 * cancels all of them, each of which can fail with ECouponsException.
 */
package pl.com.galnolix.coupons;

import java.util.UUID;

import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.utilities.numbers.INumber;

public interface ICouponsPmtTransaction
{
	public ICouponsPmtService getService();
	public ICouponsPmtCoupon[] getCoupons();
	public INumber getTotalValue();
	public boolean isAddCouponAllowed();
	public ICouponsPmtCoupon addCoupon(ICouponsVisualEditorListener listener, String saleId, ISaleTransactionInfo saleTransactionInfo, INumber amount, UUID transactionUUID) throws ECouponsException;
	public ICouponsPmtCoupon deleteCoupon(String barcode) throws ECouponsException;
	public void cancelTransaction() throws ECouponsException;
}
