/*
 * Holds the coupons paid within one sale and makes each charge through the owning
 * TGiftPlusCpService's communication client. addCoupon may ask for a PIN, then sends a sale
 * request. If the server answers with error code 202, it checks the card balance and offers to
 * charge that balance instead. Only accepted charges enter the list. deleteCoupon sends a reversal
 * before dropping a coupon, and cancelTransaction reverses them one by one.
 */
package pl.com.galnolix.coupons.giftplus;

import java.util.ArrayList;
import java.util.UUID;

import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.coupons.ICouponsPmtService;
import pl.com.galnolix.coupons.ICouponsPmtTransaction;
import pl.com.galnolix.coupons.ICouponsVisualEditorListener;
import pl.com.galnolix.coupons.TFactoryCouponsPmt;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TGiftPlusCpTransaction implements ICouponsPmtTransaction {

	private final TGiftPlusCpService service;
	/**
	 * Only coupons whose sale the server accepted are kept here. cancelTransaction always reverses
	 * from the front of this list.
	 */
	private final ArrayList<ICouponsPmtCoupon> coupons = new ArrayList<ICouponsPmtCoupon>();

	TGiftPlusCpTransaction(final TGiftPlusCpService service) {
		this.service = service;
	}

	@Override
	public ICouponsPmtService getService() {
		return this.service;
	}

	@Override
	public ICouponsPmtCoupon[] getCoupons() {
		return this.coupons.toArray(new ICouponsPmtCoupon[this.coupons.size()]);

	}

	@Override
	public INumber getTotalValue() {
		// Sum of the recorded coupon amounts; an empty transaction yields ZERO.
		INumber value = TNumbersFactory.ZERO;
		for (final ICouponsPmtCoupon coupon : this.coupons) {
			value = value.add(coupon.getAmount());
		}
		return value;
	}

	@Override
	public boolean isAddCouponAllowed() {
		// Allows one coupon per transaction: true only while the list is empty.
		return this.getCoupons().length == 0;
	}

	@Override
	public ICouponsPmtCoupon addCoupon(final ICouponsVisualEditorListener gui, String couponAccountOrBarcode,
			final ISaleTransactionInfo txi, INumber amount, final UUID docUUID) throws ECouponsException {

		try {
			INumber pin = null;

			// The prompt asks for 4 digits. If PINs are required and the reply is null, the method
			// aborts before any request is sent.
			if (this.service.isPIN) {
				pin = gui.getValue("Podaj PIN", 4, true);
			}

			if (pin == null && this.service.isPIN) {
				throw new ECouponsException("Nie podano PINu.", null, false);
			}

			TGiftPlusCpResult res;
			try {
				// The PIN is formatted without decimals, so 1234 is sent as "1234". The docUUID
				// string and the cashier number last stored on the service are sent with the sale.
				res = this.service.commClient.executeSale(couponAccountOrBarcode, pin != null ? pin.toStringFormatted("0") : null,
						amount.toStringFormatted("0.00"), this.service.shopId, docUUID.toString(),
						this.service.cashierNo);

				// The status must be exactly "success". On success the coupon records the amount
				// that was requested.
				if (res.status.equals("success")) {
					final ICouponsPmtCoupon coupon = TFactoryCouponsPmt.createCoupon(couponAccountOrBarcode, amount,
							res.activDate, res.utilDate, Integer.toString(res.transNr), true, "Karta podarunkowa zaakceptowana",
							TDateTimeFactory.createDateTime(), this, docUUID);
					this.coupons.add(coupon);
					return coupon;
				} else if (res.errorCode == 202) {

					TGiftPlusCpResult checkRes;

					// Error code 202 leads to a balance check with the same card and PIN, so that
					// a smaller charge can be offered.
					checkRes = this.service.commClient.executeCheck(couponAccountOrBarcode,
							pin != null ? pin.toStringFormatted("0") : null);

					// With no GUI there is nobody to ask, so a known balance is only reported in
					// the error text.
					if (gui == null && checkRes.saldo != null)
						throw new ECouponsException(
								"Brak wystarczających środków na karcie. Saldo karty:\n"
										+ checkRes.saldo.toStringFormatted("0.00"), null, false);

					// A missing or zero balance leaves nothing to charge.
					if (checkRes.saldo == null || checkRes.saldo.isZero())
						throw new ECouponsException("Brak wystarczających środków na karcie.", null, false);
					else {
						// Example: a 50.00 request on a card holding 30.00 asks whether to take
						// 30.00. On yes, the sale is resent for 30.00 and that amount is recorded
						// on the coupon.
						if (gui.getAnswer("Na karcie znajduje się tylko " + checkRes.saldo.toStringFormatted("0.00")
								+ " PLN\nCzy chcesz tyle ściągnąć?")) {

							amount = checkRes.saldo;
							res = this.service.commClient.executeSale(couponAccountOrBarcode,
									pin != null ? pin.toStringFormatted("0") : null, amount.toStringFormatted("0.00"),
									this.service.shopId, docUUID.toString(), this.service.cashierNo);

							if (!res.status.equals("success")) {
								throw new EGiftPlusCpNativeException(res.errorCode,
										this.service.commClient.responseDescription(res.errorCode));
							} else {
								final ICouponsPmtCoupon coupon = TFactoryCouponsPmt.createCoupon(
										couponAccountOrBarcode, amount, res.activDate, res.utilDate,
										Integer.toString(res.transNr), true, "Karta podarunkowa zaakceptowana",
										TDateTimeFactory.createDateTime(), this, docUUID);
								this.coupons.add(coupon);
								return coupon;
							}

						} else {
							// Declining the partial charge aborts, and the card balance is put in
							// the message.
							throw new ECouponsException("Brak wystarczających środków na karcie. Saldo karty:"
									+ checkRes.saldo.toStringFormatted("0.00") + " PLN", null, false);
						}

					}

				} else {
					throw new EGiftPlusCpNativeException(res.errorCode,
							this.service.commClient.responseDescription(res.errorCode));

				}

			} catch (final EGiftPlusCpNativeException e) {
				// Native errors, whether from the server or thrown above, are rewrapped with their
				// message; the outer try catches communication errors.
				throw new ECouponsException(e.getMessage(), e, false);
			}
		} catch (final EGiftPlusCpCommunicationException e) {
			throw new ECouponsException("Problem z komunikacją podczas transakcji. Spróbuj jeszcze raz. "
					+ e.getMessage(), e, false);
		}

	}

	@Override
	public ICouponsPmtCoupon deleteCoupon(final String couponId) throws ECouponsException {
		// Szukamy kuponu, który ma być usunięty
		ICouponsPmtCoupon couponToDelete = null;
		for (final ICouponsPmtCoupon coupon : this.coupons) {
			// The loop does not stop at the first match, so if ids repeat, the last match is
			// chosen.
			if (coupon.getCouponId().equals(couponId)) {
				couponToDelete = coupon;
			}
		}

		if (couponToDelete == null) {
			throw new ECouponsException("Nie znaleziono transakcji o ID=" + couponId, false);
		}

		try {
			// The coupon leaves the list only after the reversal succeeds. If the server refuses
			// or cannot be reached, the coupon stays and the exception is passed on.
			this.service.commClient.executeReversal(couponToDelete.getCouponId());
			this.coupons.remove(couponToDelete);
			return couponToDelete;
		} catch (final EGiftPlusCpNativeException e) {
			throw new ECouponsException(e.getMessage(), e, false);
		} catch (final EGiftPlusCpCommunicationException e) {
			throw new ECouponsException("Problem z komunikacją. Spróbuj jeszcze raz. " + e.getMessage(), e, false);
		}

	}

	@Override
	public void cancelTransaction() throws ECouponsException {
		// Each pass reverses the first remaining coupon. A failed reversal throws out of the loop
		// and leaves the rest of the coupons in the list.
		while (!this.coupons.isEmpty()) {
			this.deleteCoupon(this.coupons.iterator().next().getCouponId());
		}

	}

}
