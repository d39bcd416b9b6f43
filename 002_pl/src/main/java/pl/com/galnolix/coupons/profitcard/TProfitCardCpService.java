/*
 * Implements a coupon payment service that talks to the ProfitCard server. The constructor creates
 * a "PRC" event journal under the parent journal, then builds the communication client from the
 * same config section and that journal. Transactions from createTransaction keep a reference to
 * this service and use its package-visible `commClient` and `log` fields directly. Issuing coupons
 * and checking balances always throw, and the two images are loaded from classpath resources on
 * first request and then cached.
 */
package pl.com.galnolix.coupons.profitcard;

import java.io.IOException;

import pl.com.galnolix.androshared.JavaAwt_Image;
import pl.com.galnolix.androshared.TAndroSharedTools;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.coupons.ICouponsPmtService;
import pl.com.galnolix.coupons.ICouponsPmtTransaction;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.loyalty.profitcard.IProfitCardCommClientExternal;
import pl.com.galnolix.retail.loyalty.profitcard.TFactoryProfitCardLoyalty;
import pl.com.galnolix.utilities.numbers.INumber;

class TProfitCardCpService implements ICouponsPmtService {

    private final ISIngleSectionConfigParams cfgParams;
    /**
     * This field is package-visible so TProfitCardCpTransaction can log failures through it.
     */
    IEventJournal log;
    // obraz usługi
    private JavaAwt_Image img64 = null;
    // logo sieci
    private JavaAwt_Image img200 = null;
    /**
     * TProfitCardCpTransaction calls funVerifyCoupon and funUseCoupon on this client.
     */
    IProfitCardCommClientExternal commClient;

    TProfitCardCpService(final ISIngleSectionConfigParams cfgParams, IEventJournal parentLog) throws ECouponsException {
	this.cfgParams = cfgParams;

	// The journal must be created before the client, because the client receives it.
	log = EventJournalFactory.createTypeDependentEventJournal("PRC", parentLog);
	commClient = TFactoryProfitCardLoyalty.createCommClient(this.cfgParams, log);
    }

    @Override
    public String getName() {
	return "PRCCouponsPmtService";
    }

    @Override
    public String getDescription() {
	return "ProfitCard";
    }

    @Override
    public boolean isActive() {
	return true;
    }

    @Override
    public void dispose() {
    }

    /**
     * Each call returns a new, empty transaction bound to this service; the ID argument has no
     * effect.
     */
    @Override
    public ICouponsPmtTransaction createTransaction(String transactionId) {
	// transactionId is not used
	return new pl.com.galnolix.coupons.profitcard.TProfitCardCpTransaction(this);
    }

    @Override
    public ICouponsPmtCoupon issueCoupon(String couponCode, INumber value, String pin, String description) throws ECouponsException {
	// This method always throws, with the flag set to false.
	throw new ECouponsException("Wydawanie kuponów nie jest obsługiwane", false);
    }

    @Override
    public INumber checkCouponBalance(String couponCode, String pin) throws ECouponsException {
	throw new ECouponsException("Sprawdzanie salda kuponu nie jest obsługiwane", false);
    }

    @Override
    public JavaAwt_Image getImageIcon64x64() {
	// The image is loaded lazily. If reading fails, the stack trace is printed, the field stays
	// null and null is returned, so the next call tries to read again.
	if (img64 == null) {
	    try {
		img64 = TAndroSharedTools.readImage(TProfitCardCpService.class, "/pl/com/galnolix/coupons/profitcard/CpProfitcard_64x64.png");
	    } catch (IOException ex) {
		ex.printStackTrace();
	    }
	}
	return img64;
    }

    @Override
    public JavaAwt_Image getImageLogo200x200() {
	// The 200x200 logo follows the same lazy loading and null-on-failure rule as the 64x64 icon.
	if (img200 == null) {
	    try {
		img200 = TAndroSharedTools.readImage(TProfitCardCpService.class, "/pl/com/galnolix/coupons/profitcard/CpProfitcard_200x200.png");
	    } catch (IOException ex) {
		ex.printStackTrace();
	    }
	}
	return img200;
    }

    @Override
    public boolean isValueOfCouponNeeded() {
	// No value is requested because addCoupon takes the amount from the server's coupon_value.
	return false;
    }

    @Override
    public boolean isKeyboardEnabled() {
	return true;
    }

}
