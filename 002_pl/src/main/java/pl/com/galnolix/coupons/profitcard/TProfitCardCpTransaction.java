/*
 * Collects the coupons accepted during one ProfitCard payment and totals their amounts. addCoupon
 * requires a customer card on the sale, asks the server to verify the coupon, then asks it to use
 * the coupon for that card. Each reply's response_code is checked before the coupon is built from
 * coupon_value and the validity dates. isAddCouponAllowed permits a single coupon, but addCoupon
 * does not check this itself. Deleting coupons always throws, and cancelTransaction performs no
 * action.
 */
package pl.com.galnolix.coupons.profitcard;

import java.util.ArrayList;
import java.util.UUID;
import java.util.logging.Level;

import org.json.JSONObject;

import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.coupons.ICouponsPmtService;
import pl.com.galnolix.coupons.ICouponsPmtTransaction;
import pl.com.galnolix.coupons.ICouponsVisualEditorListener;
import pl.com.galnolix.coupons.TFactoryCouponsPmt;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.profitcard.EProfitCardLoyException;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Obsługa transakcji płatności bonami dla łącza bonowniczego.
 *
 */
class TProfitCardCpTransaction implements ICouponsPmtTransaction {

    private TProfitCardCpService service;
    /**
     * Coupons are appended only after the server has accepted their use.
     */
    private ArrayList<ICouponsPmtCoupon> coupons = new ArrayList<ICouponsPmtCoupon>();

    TProfitCardCpTransaction(TProfitCardCpService service) {
	this.service = service;

    }

    @Override
    public ICouponsPmtService getService() {
	return service;
    }

    @Override
    public ICouponsPmtCoupon[] getCoupons() {
	return coupons.toArray(new ICouponsPmtCoupon[coupons.size()]);
    }

    @Override
    public INumber getTotalValue() {
	// Starts from ZERO, so an empty transaction totals zero.
	INumber value = TNumbersFactory.ZERO;
	for (ICouponsPmtCoupon coup : coupons) {
	    value = value.add(coup.getAmount());
	}
	return value;
    }

    @Override
    public boolean isAddCouponAllowed() {
	// Uwaga tylko jeden kupon.
	return getCoupons().length == 0;
    }

    @Override
    public ICouponsPmtCoupon addCoupon(ICouponsVisualEditorListener dialog, String couponNo, ISaleTransactionInfo saleTransactionInfo,
	    INumber value, UUID uuid) throws ECouponsException {

	// A missing or empty card ends in the else branch without contacting the server.
	String card = saleTransactionInfo.getCustomerCard();
	if (card != null && !card.isEmpty()) {
	    try {
		// Weryfikacja kuponu
		JSONObject funVerifyCoupon = service.commClient.funVerifyCoupon(couponNo);

		// Walidacja...
		int responseCode = funVerifyCoupon.optInt("response_code", -1);
		// A reply without response_code yields -1 and counts as a failure. The message is built
		// from the code and the optional "error" text.
		if (responseCode != 0) {
		    String errMsg = EProfitCardLoyException.getMessageForCode(responseCode, funVerifyCoupon.optString("error"));
		    throw new ECouponsException(errMsg, false);
		}

		// Wykorzystanie kuponu
		JSONObject funUseCoupon = service.commClient.funUseCoupon(couponNo, card);

		// Walidacja...
		responseCode = funUseCoupon.optInt("response_code", -1);
		if (responseCode != 0) {
		    String errMsg = EProfitCardLoyException.getMessageForCode(responseCode, funUseCoupon.optString("error"));
		    throw new ECouponsException(errMsg, false);
		}

		// Wpisz w systemie do koszyka (1 kupon) i potraktuj płatnie = coupon_value
		ICouponsPmtCoupon coupons1 = TFactoryCouponsPmt.createCoupon(
			couponNo,
			TNumbersFactory.createNumber(funUseCoupon.getDouble("coupon_value")),
			TDateTimeFactory.createDateTime("yyyy-MM-dd", funVerifyCoupon.getString("coupon_valid_from")),
			TDateTimeFactory.createDateTime("yyyy-MM-dd", funVerifyCoupon.getString("coupon_valid_to")),
			UUID.randomUUID().toString(),
			true, "Bon zaakceptowany", TDateTimeFactory.createDateTime(), this, null);
		coupons.add(coupons1);
		return coupons1;
	    } catch (ECouponsException ex) {
		// ECouponsException is logged and rethrown unchanged, so the server's message and false
		// flag reach the caller.
		service.log.logEvent(Level.SEVERE, ex.getMessage(), ex);
		throw ex;
	    } catch (Exception e) {
		// Any other failure, such as a missing coupon_value key or a date that does not parse, is
		// logged and wrapped with the flag set to true.
		service.log.logEvent(Level.SEVERE, e.getMessage(), e);
		throw new ECouponsException(e.getMessage(), e, true);
	    }
	} else {
	    throw new ECouponsException("Nie wprowadzono karty klienta!", false);
	}
    }

    @Override
    public ICouponsPmtCoupon deleteCoupon(String couponNo) throws ECouponsException {
	// This method always throws; once a coupon is accepted it stays in the list.
	throw new ECouponsException("ProfitCard nie obsługuje usuwania bonów", false);
    }

    @Override
    public void cancelTransaction() throws ECouponsException {
    }

}
