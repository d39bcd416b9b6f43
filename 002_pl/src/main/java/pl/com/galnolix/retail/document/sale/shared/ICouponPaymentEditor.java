/*
 * Contract for coupon payments inside a sale. Coupons are added against a single payment-value
 * editor, listed and totalled either for one editor or overall, and then committed with
 * acceptChanges or dropped with clear. Every operation that can fail reports it through
 * ECouponPaymentException, whose retry flag guides the caller.
 */
package pl.com.galnolix.retail.document.sale.shared;

import java.util.UUID;

import pl.com.galnolix.coupons.ICouponsPmtService;
import pl.com.galnolix.utilities.numbers.INumber;

public interface ICouponPaymentEditor {

    /**
     * Links one coupon's info to the payment-value editor it was added under. deleteCoupon takes
     * this pair rather than the bare coupon.
     */
    interface ICouponPaymentEditorItem {

        ICurrencyPaymentEditor.ICouponInfo getCoupon();

        ICurrencyPaymentEditor.ISinglePaymentValueEditor getPaymentEditor();
    }

    /**
     * Intended to be asked before addCoupon for the same payment editor. It can fail with the same
     * exception type as the add itself.
     */
    boolean isNewCouponAllowed(ICurrencyPaymentEditor.ISinglePaymentValueEditor paymentEditor) throws ECouponPaymentException;

    /**
     * Receives the UI callback so the operator can be questioned during the add. It also takes a
     * sale value limit and a UUID alongside the service name.
     */
    ICouponPaymentEditorItem addCoupon(ICouponPaymentUserInterface ui, ICurrencyPaymentEditor.ISinglePaymentValueEditor paymentEditor, String serviceName, INumber saleValueLimit, UUID uuid) throws ECouponPaymentException;

    void deleteCoupon(ICouponPaymentEditorItem i) throws ECouponPaymentException;

    ICouponPaymentEditorItem[] getCoupons();

    ICouponPaymentEditorItem[] getCoupons(ICurrencyPaymentEditor.ISinglePaymentValueEditor paymentEditor);

    void clear();

    void acceptChanges() throws ECouponPaymentException;

    INumber getTotalValue(ICurrencyPaymentEditor.ISinglePaymentValueEditor valueEditor);

    INumber getTotalValue();

    ICouponsPmtService getService(String serviceName) throws ECouponPaymentException;
}
