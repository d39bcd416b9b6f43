/*
 * Adapts the GiftPlus gift-card service to the coupon-payment interface used by the cashier code.
 * The constructor reads the host, key, PIN and keyboard switches and the timeouts from one config
 * section, and builds a single TGiftPlusCpCommClient. issueCoupon and checkCouponBalance call that
 * client directly. createTransaction hands this service to a TGiftPlusCpTransaction, which reads
 * commClient, shopId, isPIN and cashierNo from it. Client-specific exceptions are rewrapped as
 * ECouponsException, so callers deal with one exception type.
 */
package pl.com.galnolix.coupons.giftplus;

import java.io.IOException;
import java.util.UUID;

import pl.com.galnolix.androshared.JavaAwt_Image;
import pl.com.galnolix.androshared.TAndroSharedTools;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cashierevents.ACashierEventAdapter;
import pl.com.galnolix.cashierevents.ICashierEventListener;
import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.coupons.ICouponsPmtService;
import pl.com.galnolix.coupons.ICouponsPmtTransaction;
import pl.com.galnolix.coupons.TFactoryCouponsPmt;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;

class TGiftPlusCpService extends ACashierEventAdapter implements ICouponsPmtService, ICashierEventListener {

	/**
	 * Journal tagged "GCP" for this service; the communication client gets its own journal tagged
	 * "BCD".
	 */
	final IEventJournal log;
	final TGiftPlusCpCommClient commClient;
	/**
	 * When true, the transaction asks for a PIN before every sale and stops if none is given.
	 */
	final boolean isPIN;
	final boolean isKeyboardEnabled;
	final String shopId;
	/**
	 * Not final: every createTransaction call overwrites it, and sales read it when they run. It
	 * therefore holds the cashier of the most recently created transaction.
	 */
	String cashierNo;
	private final ISIngleSectionConfigParams cfgParams;
	/**
	 * Icons are loaded lazily; null here means either not yet loaded or the last load failed.
	 */
	private JavaAwt_Image img64 = null;
	private JavaAwt_Image img200 = null;

	TGiftPlusCpService(final ISIngleSectionConfigParams cfgParams, final IEventJournal logParent,
			final String shopId) throws ECouponsException {
		this.cfgParams = cfgParams;
		this.log = EventJournalFactory.createTypeDependentEventJournal("GCP", logParent);
		final String host = this.cfgParams.readParamAsStringWithDefault("HostAddress", "http://giftplus.pl/apiExt/");
		final String key = this.cfgParams.readParamAsStringWithDefault("SecureKey", "0");
		this.isPIN = this.cfgParams.readParamAsBooleanWithDefault("UsePIN", true);
		// The config values are in seconds. With the defaults, 15 becomes 15000 ms for connecting
		// and 45 becomes 45000 ms for reading.
		final int connTimeoutMs = this.cfgParams.readParamAsIntWithDefault("ConnectionTimeout", 15) * 1000;
		final int readTimeoutMs = this.cfgParams.readParamAsIntWithDefault("ReadTimeout", 45) * 1000;
		this.isKeyboardEnabled = this.cfgParams.readParamAsBooleanWithDefault("UseKeyboard", true);
		this.shopId = shopId;

		final IEventJournal commLog = EventJournalFactory.createTypeDependentEventJournal("BCD", logParent);
		try {
			// If the client cannot be set up, construction fails, so any built service has a
			// non-null commClient.
			this.commClient = new TGiftPlusCpCommClient(host, key, connTimeoutMs, readTimeoutMs, commLog);
		} catch (final EGiftPlusCpCommunicationException e) {
			throw new ECouponsException("GiftPlus (kupony): nie można zainicjować komunikacji z serwerem.", e, false);
		}

	}

	@Override
	public String getName() {
		return "GFPCouponsPmtService";
	}

	@Override
	public String getDescription() {
		return "GiftPlus";
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public void dispose() {
		// do nothing
	}

	@Override
	public ICouponsPmtTransaction createTransaction(final String cashierNo) {
		// The cashier number is stored on the shared service, not on the transaction; see the
		// cashierNo field.
		this.cashierNo = cashierNo;
		return new TGiftPlusCpTransaction(this);
	}

	@Override
	public ICouponsPmtCoupon issueCoupon(final String couponBarcode, final INumber amount, final String terminal,
			final String localTransId) throws ECouponsException {
		TGiftPlusCpResult res;
		try {
			// The amount is sent as text with two decimals, so 25 becomes "25.00"; the PIN
			// argument is null when issuing.
			res = this.commClient.executeActivate(couponBarcode, null, amount.toStringFormatted("0.00"), this.shopId,
					localTransId, terminal);
			// The returned coupon carries the balance reported by the server, not the requested
			// amount, and the transaction number as text. UUID.fromString throws
			// IllegalArgumentException if localTransId is not in UUID form.
			return TFactoryCouponsPmt.createCoupon(couponBarcode, res.saldo, res.activDate, res.utilDate,
					Integer.toString(res.transNr), true, "Wydanie karty " + couponBarcode,
					TDateTimeFactory.createDateTime(), null, UUID.fromString(localTransId));

		} catch (final EGiftPlusCpNativeException e) {
			throw new ECouponsException(e.getMessage(), e, false);
		} catch (final EGiftPlusCpCommunicationException e) {
			throw new ECouponsException("Problem z komunikacją podczas transakcji. Spróbuj jeszcze raz. "
					+ e.getMessage(), e, false);
		}

	}

	@Override
	public INumber checkCouponBalance(final String couponBarcode, final String cardPIN) throws ECouponsException {

		try {
			final TGiftPlusCpResult res = this.commClient.executeCheck(couponBarcode, cardPIN);
			// A zero balance is raised as an error with the server's description of the returned
			// error code, instead of returning zero.
			if (res.saldo.isZero()) {
				throw new EGiftPlusCpNativeException(res.errorCode, this.commClient.responseDescription(res.errorCode));
			}
			return res.saldo;
		} catch (final EGiftPlusCpCommunicationException e) {
			// Both failure kinds are rewrapped with toString, so the message starts with the
			// exception class name.
			throw new ECouponsException(e.toString(), false);
		} catch (final EGiftPlusCpNativeException e) {
			throw new ECouponsException(e.toString(), false);
		}

	}

	@Override
	public JavaAwt_Image getImageIcon64x64() {
		// On IOException the stack trace is printed and null is returned; the next call tries the
		// load again.
		if (this.img64 == null)
			try {
				this.img64 = TAndroSharedTools.readImage(TGiftPlusCpService.class,
						"/pl/com/galnolix/coupons/giftplus/CpGiftPlus_64x64.png");
			} catch (final IOException e) {
				e.printStackTrace();
			}
		return this.img64;
	}

	@Override
	public JavaAwt_Image getImageLogo200x200() {
		if (this.img200 == null)
			try {
				this.img200 = TAndroSharedTools.readImage(TGiftPlusCpService.class,
						"/pl/com/galnolix/coupons/giftplus/CpGiftPlus_200x200.png");
			} catch (final IOException e) {
				e.printStackTrace();
			}
		return this.img200;
	}

	@Override
	public boolean isValueOfCouponNeeded() {
		return true;
	}

	@Override
	public boolean isKeyboardEnabled() {

		return this.isKeyboardEnabled;
	}

}
