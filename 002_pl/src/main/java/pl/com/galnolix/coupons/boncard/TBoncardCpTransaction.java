/*
 * Runs gift-card payments for one sale through the Boncard service's communication client and
 * keeps each accepted card as a coupon of this transaction. addCoupon sends a sale for the
 * barcode. If the card lacks funds it may ask the operator through the listener and retry with the
 * card balance, and only a zero response code creates a coupon. deleteCoupon sends a reversal for
 * a stored coupon and drops it only when the reversal succeeds; cancelTransaction repeats that
 * until the list is empty. Native and communication errors from the client are rethrown as
 * ECouponsException.
 */
package pl.com.galnolix.coupons.boncard;

import java.util.ArrayList;
import java.util.UUID;

import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.coupons.ICouponsPmtService;
import pl.com.galnolix.coupons.ICouponsPmtTransaction;
import pl.com.galnolix.coupons.ICouponsVisualEditorListener;
import pl.com.galnolix.coupons.TFactoryCouponsPmt;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 Transakcja sprzedawcy współpracującego z Boncard.
 */
class TBoncardCpTransaction implements ICouponsPmtTransaction {

	/**
	 * Owning service; its commClient carries every sale, reversal and response-description call
	 * made here.
	 */
	private final TBoncardCpService service;
	/**
	 * Coupons accepted so far. getTotalValue sums them, and deleteCoupon removes one only after
	 * its reversal succeeds.
	 */
	private final ArrayList<ICouponsPmtCoupon> coupons = new ArrayList<>();

	/**
	 @param boncardCouponsServide obsługa elektronicznych kuponów.
	 */
	TBoncardCpTransaction(final TBoncardCpService boncardCouponsServide
	) {
		this.service = boncardCouponsServide;
	}

	/** {@inheritDoc} */
	@Override
	public ICouponsPmtService getService() {
		return service;
	}

	/** {@inheritDoc} */
	@Override
	public ICouponsPmtCoupon[] getCoupons() {
		// Callers get a fresh array, so changing it does not alter the stored list.
		return coupons.toArray(new ICouponsPmtCoupon[coupons.size()]);
	}

	/** {@inheritDoc} */
	@Override
	public INumber getTotalValue() {
		// Starts at zero, so a transaction with no coupons totals zero.
		INumber amount = TNumbersFactory.ZERO;
		for (ICouponsPmtCoupon transactionCoupon : coupons) {
			amount = amount.add(transactionCoupon.getAmount());
		}
		return amount;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isAddCouponAllowed() {
		// Allows a card only while no coupon is stored, so a caller that checks this first puts at
		// most one gift card on a transaction.
		return getCoupons().length == 0;
	}

	/** {@inheritDoc} */
	@Override
	public ICouponsPmtCoupon addCoupon(
		ICouponsVisualEditorListener visualDialogListener,
		String barcode,
		ISaleTransactionInfo transactionInfo,
		INumber amount,
		UUID transactionID
	) throws ECouponsException {
		try {
			// The sale is sent for the full requested amount under the caller's transaction ID;
			// the retry below reuses the same ID.
			final TBoncardCpResult resultSale = service.commClient.executeSale(barcode, amount, transactionID);
			IDateTime expirationDate = null;
			try {
				// Characters 16 to 19 of the barcode are read as a yyMM expiry. A value that fails
				// to parse leaves the expiry null and the sale still goes on; a 20-character
				// barcode thus gives a 16-character card code plus a four-digit expiry.
				expirationDate = TDateTimeFactory.createDateTime("yyMM", barcode.substring(16, 20));
			} catch (final EInvalidDateTimeException ignore) {}
			if (resultSale.responseCode == 0) {
				// Only the first 16 barcode characters become the coupon's code; the date, trace
				// number, transaction ID and authorization ID come from the host's reply.
				final ICouponsPmtCoupon coupon = TFactoryCouponsPmt.createCoupon(barcode.substring(0, 16),
					amount,
					resultSale.dateTrans,
					expirationDate,
					resultSale.systemTraceNo,
					true,
					"Karta podarunkowa zaakceptowana",
					TDateTimeFactory.createDateTime(),
					this,
					resultSale.transactionID, resultSale.authIDResponse);
				coupons.add(coupon);
				return coupon;
			}
			else if (resultSale.responseCode == 51) {
				// Reached for response code 51, which the messages here treat as missing funds.
				// Without a listener the operator cannot be asked, so a known balance is only
				// reported.
				if ((visualDialogListener == null) && (resultSale.cardBalance != null)) {
					throw new ECouponsException("Brak wystarczających środków na karcie. Saldo karty:\n"
							+ resultSale.cardBalance.toStringFormatted("0.00"),
						null,
						false);
				}
				else {
					// With the case above already handled, this throws whenever no balance came
					// back, whatever the listener. At the question below, both the listener and
					// the balance are therefore non-null.
					if (resultSale.cardBalance == null) {
						throw new ECouponsException("Brak wystarczających środków na karcie.",
							null,
							false);
					}
					else {
						// If the operator agrees, a second sale is sent for exactly the card
						// balance. For example, a requested 50.00 against a 30.00 balance retries
						// at 30.00 and the coupon records 30.00, leaving the rest of the payment
						// to the caller.
						if (visualDialogListener.getAnswer("Na karcie znajduje się tylko "
							+ resultSale.cardBalance.toStringFormatted("0.00")
							+ " PLN\nCzy chcesz tyle ściągnąć?")) {
							// Musimy wykonać drugi raz komunikację online opłaty ze skompensowaniem kwoty do zapłaty
							final INumber amount2 = resultSale.cardBalance;
							final TBoncardCpResult resultSale2 = service.commClient.executeSale(barcode, amount2, transactionID);
							// A failed retry is reported with the client's description of its own
							// response code.
							if (resultSale2.responseCode == 0) {
								final ICouponsPmtCoupon coupon = TFactoryCouponsPmt.createCoupon(barcode.substring(0, 16),
									amount2,
									resultSale2.dateTrans,
									expirationDate,
									resultSale2.systemTraceNo,
									true,
									"Karta podarunkowa zaakceptowana",
									TDateTimeFactory.createDateTime(),
									this,
									resultSale2.transactionID, resultSale2.authIDResponse);
								coupons.add(coupon);
								return coupon;
							}
							else {
								throw new EBoncardCpNativeException(resultSale2.responseCode,
									service.commClient.responseDescription(resultSale2.responseCode));
							}
						}
						else {
							// The operator declined the partial amount, so no coupon is added.
							throw new ECouponsException("Brak wystarczających środków na karcie. Saldo karty:"
									+ resultSale.cardBalance.toStringFormatted("0.00") + " PLN",
								null,
								false);
						}
					}
				}
			}
			else {
				// Any other response code becomes a native exception carrying the client's text,
				// which is wrapped below.
				throw new EBoncardCpNativeException(resultSale.responseCode,
					service.commClient.responseDescription(resultSale.responseCode));
			}
		} catch (final EBoncardCpNativeException e) {
			// Native errors keep their message, and communication errors get a retry hint; both
			// keep the cause.
			throw new ECouponsException(e.getMessage(),
				e,
				false);
		} catch (final EBoncardCpCommunicationException e) {
			throw new ECouponsException("Problem z komunikacją podczas transakcji. Spróbuj jeszcze raz. "
					+ e.getMessage(),
				e,
				false);
		}

	}

	/** {@inheritDoc} */
	@Override
	public ICouponsPmtCoupon deleteCoupon(
		String couponID
	) throws ECouponsException {
		ICouponsPmtCoupon saleCoupon = null;
		// The loop does not stop at a match, so with duplicate IDs the last matching coupon is
		// reversed.
		for (final ICouponsPmtCoupon transactionCoupon : coupons) {
			if (transactionCoupon.getCouponId().equals(couponID)) {
				saleCoupon = transactionCoupon;
			}
		}
		if (saleCoupon == null) {
			throw new ECouponsException("Nie znaleziono transakcji o ID=" + couponID,
				false);
		}
		else {
			try {
				// The reversal is built from the stored coupon's barcode, expiry, ID, amount and
				// authorization ID. The coupon stays in the list unless the reversal succeeds.
				final TBoncardCpResult resultReversal = service.commClient.executeReversal(saleCoupon.getBarcode(),
					saleCoupon.getValidTo(),
					saleCoupon.getCouponId(),
					saleCoupon.getAmount(),
					saleCoupon.getCouponAuthId(),
					"000000");
				if (resultReversal.responseCode == 0) {
					coupons.remove(saleCoupon);
					return saleCoupon;
				}
				else {
					String message = "";
					// Only six response codes get a text here; any other code leaves the message
					// empty.
					switch (resultReversal.responseCode) {
						case 5:
							message = "Nie honorować";
							break;
						case 62:
							message = "Karta nieaktywna";
							break;
						case 51:
							message = "Brak wystarczających środków na karcie.";
							break;
						case 14:
							message = "Karta nieobsługiwana";
							break;
						case 58:
							message = "Nieprawidłowy numer klienta";
							break;
						case 54:
							message = "Karta nieważna";
							break;
					}
					throw new EBoncardCpNativeException(resultReversal.responseCode, message);
				}
			} catch (final EBoncardCpNativeException e) {
				throw new ECouponsException(e.getMessage(),
					e,
					false);
			} catch (final EBoncardCpCommunicationException e) {
				throw new ECouponsException("Problem z komunikacją. Spróbuj jeszcze raz. " + e.getMessage(),
					e,
					false);
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void cancelTransaction() throws ECouponsException {
		// Each pass reverses the first stored coupon. Success removes it, so the loop advances; a
		// failed reversal throws and stops the loop with the remaining coupons still stored.
		while (!coupons.isEmpty()) {
			deleteCoupon(coupons.iterator().next().getCouponId());
		}
	}
}
