/*
 * Simulates a coupon transaction for the demo service without contacting any host, keeping coupons
 * in a local list. Adding, deleting and cancelling each first call TTools.sleep(500). addCoupon
 * checks only the barcode length and accepts or rejects by position in the list, storing rejected
 * coupons too. deleteCoupon and cancelTransaction only remove entries from the list.
 */
package pl.com.galnolix.coupons.demo;

import java.util.ArrayList;
import java.util.UUID;

import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.coupons.ICouponsPmtService;
import pl.com.galnolix.coupons.ICouponsPmtTransaction;
import pl.com.galnolix.coupons.ICouponsVisualEditorListener;
import pl.com.galnolix.coupons.TFactoryCouponsPmt;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 Transakcja sprzedawcy współpracującego z serwisem kuponów.
 */
class TDemCpTransaction implements ICouponsPmtTransaction {

	private final ArrayList<ICouponsPmtCoupon> coupons = new ArrayList<>();
	private final TDemCpService service;

	TDemCpTransaction(final TDemCpService demCouponsService
	) {
		this.service = demCouponsService;
	}

	/** {@inheritDoc} */
	@Override
	public ICouponsPmtCoupon addCoupon(
		final ICouponsVisualEditorListener visualDialogListener,
		final String barcode,
		final ISaleTransactionInfo transactionInfo,
		final INumber amount,
		final UUID transactionID
	) throws ECouponsException {
		// Prosta symulacja że kody muszą mieć 8 znaków
		if (barcode.length() != 8) {
			throw new ECouponsException(Messages.getInstance().getString("TDemCpTransaction.Kod_bonu_musi_mieć_8_znakow"),
				false);
		}
		// Pauses before answering, as deleteCoupon and cancelTransaction do.
		TTools.sleep(500);
		final IDateTime endDate = TDateTimeFactory.createDateTime();
		endDate.addDays(14);
		// co trzeci bon jest odrzucany
		final boolean success = ((coupons.size() + 1) % 3) != 0;
		// Accepted coupons get TEN and rejected ones ZERO, whatever amount was requested. The
		// transaction time is set ten minutes before now, and the coupon ID is a random UUID.
		final ICouponsPmtCoupon coupon = TFactoryCouponsPmt.createCoupon(barcode,
			success
				? TNumbersFactory.TEN
				: TNumbersFactory.ZERO,
			TDateTimeFactory.createDateTime().subtractMinutes(10),
			endDate,
			UUID.randomUUID().toString(),
			success,
			success
				? Messages.getInstance().getString("TDemCpTransaction.Bon_zaakceptowany")
				: Messages.getInstance().getString("TDemCpTransaction.Bon_odrzucony"),
			TDateTimeFactory.createDateTime(),
			this,
			null);
		coupons.add(coupon);
		return coupon;
	}

	/** {@inheritDoc} */
	@Override
	public void cancelTransaction() throws ECouponsException {
		TTools.sleep(500);
		// Drops all coupons locally, with no per-coupon deletion.
		coupons.clear();
	}

	/** {@inheritDoc} */
	@Override
	public ICouponsPmtService getService() {
		return service;
	}

	/** {@inheritDoc} */
	@Override
	public ICouponsPmtCoupon[] getCoupons() {
		return coupons.toArray(new ICouponsPmtCoupon[coupons.size()]);
	}

	/** {@inheritDoc} */
	@Override
	public INumber getTotalValue() {
		INumber amount = TNumbersFactory.ZERO;
		for (final ICouponsPmtCoupon transactionCoupon : coupons) {
			// Rejected coupons add zero to the total.
			amount = amount.add(transactionCoupon.getAmount());
		}
		return amount;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isAddCouponAllowed() {
		// Always true, so the demo allows any number of coupons.
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public ICouponsPmtCoupon deleteCoupon(
		final String couponID
	) throws ECouponsException {
		TTools.sleep(500);
		ICouponsPmtCoupon foundCoupon = null;
		// As in the Boncard transaction, the last coupon with a matching ID is the one removed.
		for (final ICouponsPmtCoupon transactionCoupon : coupons) {
			if (transactionCoupon.getCouponId().equals(couponID)) {
				foundCoupon = transactionCoupon;
			}
		}
		if (foundCoupon == null) {
			throw new ECouponsException(Messages.getInstance().getString("TDemCpTransaction.Nie_znaleziono_transakcji_bonem_o_id")
				+ couponID, false);
		}
		else {
			coupons.remove(foundCoupon);
			return foundCoupon;
		}
	}
}
