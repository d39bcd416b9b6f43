/*
 * Coupon payment editing. Coupons are added by code against a single payment value editor, and
 * each result pairs the coupon info with that editor. Added coupons can be deleted, listed,
 * cleared or committed with acceptChanges. The check, add, delete and commit methods may throw
 * EDocumentPaymentException.
 */
package pl.com.galnolix.retail.document.sale.shared;

public interface ICouponPaymentEditor {

	//metody potrzebne przy płatnościach kuponami
	public interface ICouponPaymentEditorItem {
		public ICurrencyPaymentEditor.ICouponInfo getCoupon();
		public ICurrencyPaymentEditor.ISinglePaymentValueEditor getPaymentEditor();
	}
	
	public boolean isNewCouponAllowed(ICurrencyPaymentEditor.ISinglePaymentValueEditor paymentEditor) throws EDocumentPaymentException;
	public ICouponPaymentEditorItem addCoupon(ICurrencyPaymentEditor.ISinglePaymentValueEditor paymentEditor, String argCode) throws EDocumentPaymentException;
	public void deleteCoupon(ICouponPaymentEditorItem couponEditorItem) throws EDocumentPaymentException;
	public ICouponPaymentEditorItem[] getCoupons();
	
	public void clear();
	public void acceptChanges() throws EDocumentPaymentException;
}
