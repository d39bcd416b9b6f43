/*
 * Coupon payment service for paying with PC-Loyalty points. It hands out transactions tied to
 * itself, reports itself as always active, and refuses coupon issuing and balance checks with an
 * ECouponsException that carries a localized message. Icon and logo images are loaded from the
 * classpath on first request and then cached.
 */
package pl.com.galnolix.coupons.pcl.payments;

import java.io.IOException;

import pl.com.galnolix.androshared.JavaAwt_Image;
import pl.com.galnolix.androshared.TAndroSharedTools;
import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.coupons.ICouponsPmtService;
import pl.com.galnolix.coupons.ICouponsPmtTransaction;
import pl.com.galnolix.utilities.numbers.INumber;

public class TPCLPaymentService implements ICouponsPmtService {

	/**
	 * Also returned as the configurable device's unique name, which links the service to its
	 * configuration entry.
	 */
	public static final String serviceName = "PCLPointsPmtService";
	/**
	 * Null until the first successful load; after that the loaded image is reused.
	 */
	private JavaAwt_Image img64 = null;
	private JavaAwt_Image img200 = null;

	
	@Override
	public String getName() {
		return serviceName;
	}

	
	@Override
	public String getDescription() {
		return "PC-Loyalty punkty";
	}


	@Override
	public boolean isActive() {
		return true;
	}


	@Override
	public void dispose() {
	}


	/**
	 * posId is not used. Each call returns a new, empty transaction bound to this service.
	 */
	@Override
	public ICouponsPmtTransaction createTransaction(String posId) {
		return new TPCLPointsPaymentTransaction(this);
	}


	@Override
	public ICouponsPmtCoupon issueCoupon(String typeId, INumber amount, String posId, String txnId)
			throws ECouponsException {
		// usługa nie obsługuje wystawiania kuponów
		throw new ECouponsException(Messages.getInstance().getString("TPCLService.Funkcja_nieobslugiwana"), false);
	}


	@Override
	public INumber checkCouponBalance(String routingInformation, String couponNumber) throws ECouponsException {
		// usługa nie obsługuje sprawdzania salda kuponów
		throw new ECouponsException(Messages.getInstance().getString("TPCLService.Funkcja_nieobslugiwana"), false);
	}

	@Override
	public JavaAwt_Image getImageIcon64x64() {
		// On IOException the stack trace is printed and null is returned. Because the field stays
		// null, the next call tries to load the image again.
		if(img64 == null) {
			try {
				img64 = TAndroSharedTools.readImage(TPCLPaymentService.class, "/pl/com/galnolix/coupons/pcl/CpBonyDemo_64x64.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return img64;
	}


	@Override
	public JavaAwt_Image getImageLogo200x200() {
		if(img200 == null) {
			try {
				img200 = TAndroSharedTools.readImage(TPCLPaymentService.class, "/pl/com/galnolix/coupons/pcl/CpBonyDemo_200x200.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return img200;
	}
	

	/**
	 * No value has to be given up front; addCoupon takes maxAmount as the coupon amount.
	 */
	@Override
	public boolean isValueOfCouponNeeded() {
		return false;
	}


	@Override
	public boolean isKeyboardEnabled() {
		return true;
	}
}
