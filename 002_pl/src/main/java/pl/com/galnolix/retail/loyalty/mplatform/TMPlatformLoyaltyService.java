/*
 * Loyalty service that builds TMPlatformCustomerSession objects for the retail loyalty framework.
 * Each factory method sets the session's default discount as a RATE discount marked
 * RABAT_KONTRAHENTA. That rate is zero for the default and customer-object sessions, and the
 * customer's stored rate for card sessions. The shared rule manager, log, data provider, forbidden
 * payment types and price-level flag are inherited from ALoyaltyServiceBase. A card lookup that
 * fails returns a session carrying the error instead of throwing. dispose stops the background
 * status thread, which it reaches through the online controller given at construction.
 */
package pl.com.galnolix.retail.loyalty.mplatform;

import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pinpad.IPinpad;
import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.customers.ICustomerCard;
import pl.com.galnolix.retail.customers.ICustomerCardFormatListEditor;
import pl.com.galnolix.retail.customers.ICustomerListEditor;
import pl.com.galnolix.retail.customers.TCustomersFactory;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.discount.TDiscountFactory;
import pl.com.galnolix.retail.loyalty.ALoyaltyServiceBase;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.IDefaultLoyaltyServiceDataProvider;
import pl.com.galnolix.retail.loyalty.ILoyaltyCustomerSession;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.ILoyaltyService;
import pl.com.galnolix.retail.loyalty.ILoyaltyUserInterface;
import pl.com.galnolix.retail.loyalty.IRuleManager;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TMPlatformLoyaltyService extends ALoyaltyServiceBase implements ILoyaltyService {

	/**
	 * Returned by getNameUnique as the service's unique key.
	 */
	public final static String NAME= "MPlatform";

	/**
	 * Gives access to the status thread that dispose shuts down; it is set once in the
	 * constructor.
	 */
	private TMPlatformOnlineControler locMplOnlineController= null;

	/**
	 * Passed to every session except the error session built when a card lookup fails, whose
	 * constructor does not take it.
	 */
	private boolean locIsShowCustomerName= true;

	public TMPlatformLoyaltyService(IRuleManager aRuleManager,
			IDefaultLoyaltyServiceDataProvider aDataProv,
			ICustomerCardFormatListEditor.ICustomerCardFormatDs aCardFormatDataSource,
			ICustomerListEditor.ICustomerDataSource aCustomerDataSource,
			ILoyaltyUserInterface aExecutor, boolean aIsHandlePriceLevels,
			boolean aIsAllowManualDiscountOverride,
			IEventJournal aGlobalJournal, int aRuleLevel,
			boolean aIsShowCustomerName,
			TMPlatformOnlineControler aMplOnlineController) {
		// The base class keeps these arguments; the loc* fields used below, such as
		// locRuleManager, locDataProv, locCardFmtDs and locCustDs, are inherited rather than
		// declared here.
		super(aRuleManager, aDataProv, aCardFormatDataSource,
				aCustomerDataSource, aExecutor, aIsHandlePriceLevels,
				aIsAllowManualDiscountOverride, aGlobalJournal, aRuleLevel);
		locIsShowCustomerName= aIsShowCustomerName;
		locMplOnlineController= aMplOnlineController;
	}

	@Override
	public ILoyaltyCustomerSession createDefaultCustomerSession() throws ELoyaltyException {
		// No customer is known yet, so the default discount rate is zero.
		ILoyaltyDiscountSetter.IDiscountWithFrom vDefaultDiscount= TDiscountFactory.createDiscountAdapter(
				IDiscount.DiscountType.RATE,
				TNumbersFactory.ZERO,
				ILoyaltyDiscountSetter.DefaultDiscountFrom.RABAT_KONTRAHENTA);
		// There is no card and no validity date, and -1 fills the slot that
		// createCustomerSession(ICustomer) fills with a price level; unlike the other paths, the
		// last flag is fixed at true instead of taken from locIsManualDiscountOverride.
		ILoyaltyCustomerSession vSession= new TMPlatformCustomerSession(
				null,
				vDefaultDiscount,
				locRuleManager,
				null,
				-1,
				locLog,
				locDataProv,
				locForbiddenPaymentTypes,
				locCzyObslugaPoziomuCen,
				locIsShowCustomerName,
				true);
		return vSession;
	}

	@Override
	public ILoyaltyCustomerSession createCustomerSession(String aCardPAN, boolean aIsAllowManualDiscountOverride) {
		// The card is resolved from the PAN against the configured card formats and customer data
		// source before the customer is read.
		ICustomerCard vCard= TCustomersFactory.createCustomerCard(aCardPAN, locCardFmtDs, locCustDs);
		ICustomer vCustomer= null;
		try {
			// A failed read, or a null customer that makes getDiscountRate throw, drops to the
			// catch block below.
			vCustomer= locDataProv.readCustomerByCard(vCard);
			ILoyaltyDiscountSetter.IDiscountWithFrom vDefaultDiscount= TDiscountFactory.createDiscountAdapter(
					IDiscount.DiscountType.RATE,
					vCustomer.getDiscountRate(),
					ILoyaltyDiscountSetter.DefaultDiscountFrom.RABAT_KONTRAHENTA);
			// Session validity follows the card's expiry from getValidUntil.
			ILoyaltyCustomerSession vSession= new TMPlatformCustomerSession(
					vCard,
					vDefaultDiscount,
					locRuleManager,
					vCard.getValidUntil(),
					-1,
					locLog,
					locDataProv,
					locForbiddenPaymentTypes,
					locCzyObslugaPoziomuCen,
					locIsShowCustomerName,
					locIsManualDiscountOverride);

			return vSession;
		}
		catch (Exception e) {
			// Every failure is logged at SEVERE and turned into a session that carries the
			// exception, so callers get a session object and never an exception from this method.
			locLog.logEvent(Level.SEVERE, e.getMessage(), e);
			ILoyaltyCustomerSession vSession= new TMPlatformCustomerSession(
					locLog,
					locDataProv,
					locForbiddenPaymentTypes,
					locCzyObslugaPoziomuCen,
					locIsManualDiscountOverride,
					e,
					locRuleManager);

			return vSession;
		}
	}

	@Override
	public ILoyaltyCustomerSession createCustomerSession(IPinpad.IPinpadVerifyInfo aVerifyInfo, boolean aIsAllowManualDiscountOverride)
			throws ELoyaltyException {
		// Only the PAN from the pinpad verification is used; the lookup then follows the card path
		// above.
		return createCustomerSession(aVerifyInfo.getCardPAN(), aIsAllowManualDiscountOverride);
	}

	@Override
	public ILoyaltyCustomerSession createCustomerSession(ICustomer aCustomer) {
		// The card is built from the card formats alone, with no PAN, and here it serves only to
		// supply a validity date.
		ICustomerCard vCard= TCustomersFactory.createCustomerCard(locCardFmtDs);
		IDateTime vDate= vCard.getValidUntil();
		ILoyaltyDiscountSetter.IDiscountWithFrom vDefaultDiscount= TDiscountFactory.createDiscountAdapter(
				IDiscount.DiscountType.RATE,
				TNumbersFactory.ZERO,
				ILoyaltyDiscountSetter.DefaultDiscountFrom.RABAT_KONTRAHENTA);
		// The discount stays zero here; the customer contributes only its default price level.
		ILoyaltyCustomerSession vSession= new TMPlatformCustomerSession(
				vCard,
				vDefaultDiscount,
				locRuleManager,
				vDate,
				aCustomer.getDefaultPriceLevel(),
				locLog,
				locDataProv,
				locForbiddenPaymentTypes,
				locCzyObslugaPoziomuCen,
				locIsShowCustomerName,
				locIsManualDiscountOverride);

		return vSession;
	}

	@Override
	public String getNameTitle() {
		return "System lojalno\u015bciowy M/platform";
	}

	@Override
	public String getNameUnique() {
		return NAME;
	}

	@Override
	public void dispose() {
		// Blocks until the status thread's worker ends, through TMPlatformOfflineThread.dispose.
		locMplOnlineController.locMPlatformThread.dispose();
	}
}
