/*
 * Implements a demo coupon payment service that is always active and accepts keyboard entry. It
 * creates TDemCpTransaction objects that simulate coupon handling. Issuing coupons and checking
 * balances are not supported and always throw with the same localized message. Both icons are read
 * from the classpath on first request and cached in fields.
 */
package pl.com.galnolix.coupons.demo;

import java.io.IOException;

import pl.com.galnolix.androshared.JavaAwt_Image;
import pl.com.galnolix.androshared.TAndroSharedTools;
import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.coupons.ICouponsPmtService;
import pl.com.galnolix.coupons.ICouponsPmtTransaction;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 Demonstracyjna obsługa kuponów.
 */
class TDemCpService implements ICouponsPmtService {

	/**
	 * Cached images; each stays null after a failed read, so the next call tries loading again.
	 */
	private JavaAwt_Image img64 = null;
	private JavaAwt_Image img200 = null;

	@Override
	public String getName() {
		return "DEMCouponsPmtService";
	}

	@Override
	public String getDescription() {
		return Messages.getInstance().getString("TDemCpService.Demo");
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean isKeyboardEnabled() {
		return true;
	}

	@Override
	public ICouponsPmtTransaction createTransaction(
		final String globalID
	) {
		// globalID is ignored; each call returns a new transaction with no coupons.
		return new TDemCpTransaction(this);
	}

	@Override
	public ICouponsPmtCoupon issueCoupon(
		final String globalID,
		final INumber value,
		final String pcode,
		final String commentHeader
	) throws ECouponsException {
		throw new ECouponsException(Messages.getInstance().getString("TDemCpService.Funkcja_nieobslugiwana"),
			false);
	}

	@Override
	public INumber checkCouponBalance(
		final String couponID,
		final String barcode
	) throws ECouponsException {
		throw new ECouponsException(Messages.getInstance().getString("TDemCpService.Funkcja_nieobslugiwana"),
			false);
	}

	@Override
	public JavaAwt_Image getImageIcon64x64() {
		if (img64 == null) {
			try {
				img64 = TAndroSharedTools.readImage(TDemCpService.class,
					"/pl/com/galnolix/coupons/demo/CpBonyDemo_64x64.png");
			} catch (final IOException ex) {
				// Read errors are only printed, and the getter then returns null.
				ex.printStackTrace();
			}
		}
		return img64;
	}

	@Override
	public JavaAwt_Image getImageLogo200x200() {
		if (img200 == null) {
			try {
				img200 = TAndroSharedTools.readImage(TDemCpService.class,
					"/pl/com/galnolix/coupons/demo/CpBonyDemo_200x200.png");
			} catch (final IOException ex) {
				ex.printStackTrace();
			}
		}
		return img200;
	}

	@Override
	public boolean isValueOfCouponNeeded() {
		return false;
	}
}
