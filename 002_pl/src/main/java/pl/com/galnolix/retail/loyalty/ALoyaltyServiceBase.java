/*
 * Gives loyalty modules a shared base that stores the collaborators passed to its constructor and
 * supplies fallback behaviour for the loyalty service contract. The coupon printer is the one
 * collaborator set later, through setCouponPrinter, while the forbidden payment types are read
 * from the data provider once, at construction. Coupon printing, disposal and the async listener
 * do nothing here, every card code is accepted, and the pinpad is a spoof created together with
 * the instance. The one real computation picks a new-customer discount by matching the transaction
 * base value against threshold rules read from the data provider.
 */
package pl.com.galnolix.retail.loyalty;

import java.util.Arrays;
import java.util.Comparator;
import java.util.logging.Level;

import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.coupons.ICouponsPmtPrinter;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pinpad.IPinpad;
import pl.com.galnolix.pinpad.TFactoryPinpad;
import pl.com.galnolix.retail.customers.ICustomerCardFormatListEditor;
import pl.com.galnolix.retail.customers.ICustomerListEditor;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Klasa implementuje niezbedne minimum obslugi LOYALTY
 * 
 * Jezeli dana metoda nie dotyczy modulu providera, to nalezy ja
 * nadpisac w module obslugi loyalty, a nie korzystac
 * z implementacji tej klasy
 */
public abstract class ALoyaltyServiceBase implements ILoyaltyService {

	// symulacja obslugiwanego urzadzenia pinpad
	private final IPinpad pinpad = TFactoryPinpad.createPinpadSpoof();

	protected ICouponsPmtPrinter locCouponPrinter = null;
	protected IDefaultLoyaltyServiceDataProvider locDataProv = null;
	protected IRuleManager locRuleManager = null;
	/**
	 * Starts as an empty array rather than null; the constructor replaces it with the provider's
	 * restrictions.
	 */
	protected IDefaultLoyaltyServiceDataProvider.IPaymentTypeDiscountRestriction[] locForbiddenPaymentTypes = new IDefaultLoyaltyServiceDataProvider.IPaymentTypeDiscountRestriction[0];
	protected ICustomerCardFormatListEditor.ICustomerCardFormatDs locCardFmtDs = null;
	protected ICustomerListEditor.ICustomerDataSource locCustDs = null;
	protected IEventJournal locLog = null;
	protected ILoyaltyUserInterface locLoyaltyUserInterface = null;
	protected boolean locCzyObslugaPoziomuCen = false;
	protected boolean locIsManualDiscountOverride = false;
	/** numer kasy fiskalnej ECR */
	protected int locPosNumber = 0;
	
	/**
	 * Defaults to rules from every source except LoyaltyPoint; nothing in this class changes it.
	 */
	protected AWebLoyaltyDiscountRule.TWebLoyaltyRuleSourceRead ruleSourceRead = AWebLoyaltyDiscountRule.TWebLoyaltyRuleSourceRead.ALL_WITHOUT_LOYALTY_POINT;
	
	public ALoyaltyServiceBase(IRuleManager locRuleManager, IDefaultLoyaltyServiceDataProvider locDataProv, 
			ICustomerCardFormatListEditor.ICustomerCardFormatDs locCardFmtDs, ICustomerListEditor.ICustomerDataSource locCustDs, ILoyaltyUserInterface locLoyaltyUserInterface,
			boolean locCzyObslugaPoziomuCen, boolean locIsManualDiscountOverride, IEventJournal locLog, int locPosNumber) {
		
		this.locRuleManager = locRuleManager;
		this.locDataProv = locDataProv;
		this.locCardFmtDs = locCardFmtDs;
		this.locCustDs = locCustDs;
		// locDataProv must be non-null because it is queried here, and the restriction list is
		// fetched this once and not refreshed later.
		this.locForbiddenPaymentTypes = locDataProv.getDiscountRestriction();
		this.locLoyaltyUserInterface = locLoyaltyUserInterface;
				
		this.locLog = locLog;
		
		this.locCzyObslugaPoziomuCen = locCzyObslugaPoziomuCen;
		this.locIsManualDiscountOverride = locIsManualDiscountOverride;
		this.locPosNumber = locPosNumber;
		
	}
	
	/** Returns the simulated pinpad. */
	@Override
	public IPinpad getPinpad() {
		// Every call returns the same spoof instance that was created with this object.
		return pinpad;
	}

	/**
	 * Holds nothing that needs releasing, so this has no effect.
	 */
	@Override
	public void dispose() {
	}

	/** @return true, for any card code, this implementation doesn't care. */
	@Override
	public boolean isCardCodeSupported(String cardCode) {
		return true;
	}

	/**
	 * The listener is not stored, so this class sends it no asynchronous events.
	 */
	@Override
	public void setLoyaltyAsyncListener(ILoyaltyAsyncListener listener) {
	}

	@Override
	public void setCouponPrinter(ICouponsPmtPrinter couponPrinter) {
		// Not set by the constructor, so the field stays null until this is called.
		this.locCouponPrinter = couponPrinter;
	}

	/**
	 * Prints nothing, and the limit and issue flags are ignored.
	 */
	@Override
	public void printCoupon(final ICouponsPmtCoupon[] coupons, final int fPrzekroczenieLimitu, final int fPrzepEmis) throws ECouponsException {
	}
	
	@Override
	public void printCouponsAndVouchersOnline(final ICouponsPmtCoupon[] coupons, final int nrParagonu) throws ECouponsException {
		// nie drukujemy zadnych kuponow
	}
	
	/**
	 * Builds the new-customer offer from threshold rules: the highest threshold that lies strictly
	 * below the transaction base value supplies the rate and the level.
	 */
	@Override
	public ILoyaltyNewCustomerAction getActionForNewCustomer(
			UdrIdentifier customerId, final ILoyaltyDiscountSetter discountSetter)  {
		
		// These defaults are kept when no threshold is exceeded: no request, a zero rate and level
		// 0.
		boolean locIsRequest = false;
		INumber locDiscount = TNumbersFactory.ZERO;
		int locDiscountLevel = 0;
		
		try {
			
			
			IPcmDiscountRule.IPcmThresholdNewCustomerRule[] thrRules = locDataProv.readRuleNewCustomer();
			
			// Sorts ascending by threshold, so scanning from the end finds the largest exceeded
			// threshold first.
			Arrays.sort(thrRules, new Comparator<IPcmDiscountRule.IPcmThresholdNewCustomerRule>() {

				@Override
				public int compare(IPcmDiscountRule.IPcmThresholdNewCustomerRule o1,
						IPcmDiscountRule.IPcmThresholdNewCustomerRule o2) {
					return o1.getThresholdValue().compareTo(o2.getThresholdValue());
				}
			});

			// szukamy najwyzszego progu przekroczonego przez wartosc transakcji
			if (thrRules != null) {
				for (int loc=thrRules.length-1; loc >= 0; loc--) {
					IPcmDiscountRule.IPcmThresholdNewCustomerRule thr = thrRules[loc];
					// The comparison is strict: with thresholds 100, 200 and 500 and a base value
					// of 250, 500 fails, 200 wins and the loop stops; a base of exactly 200 falls
					// to the 100 rule, and a base of 50 matches none, leaving the defaults.
					if (discountSetter.getTransactionBaseValue().compareTo(thr.getThresholdValue()) > 0) {
						locIsRequest = true;
						locDiscount =  thr.getDiscountRate();
						locDiscountLevel = thr.getDiscountLevel();
						break;
					}
				}
			}
		
		}
		catch(Exception ex) {
			// Any failure while reading or scanning is logged at SEVERE and not rethrown, so the
			// caller still receives an action built from the current locals.
			this.locLog.logEvent(Level.SEVERE, ex.getMessage(), ex);
		}
		
		// Holds the three computed values without change; it captures no state from the enclosing
		// method.
		class TLocNewCustomerAction implements ILoyaltyNewCustomerAction {

			// poziom rabatu 
			private int locDiscountLevel = 0;
			// czy jest stosowany rabat
			private boolean locRequestNewCustomer = false;
			// stopa rabatu
			private INumber locDiscountRate = TNumbersFactory.ZERO;
			
			public TLocNewCustomerAction(boolean locRequestNewCustomer, INumber locDiscountRate, int locDiscountLevel) {
				super();
				
				this.locRequestNewCustomer = locRequestNewCustomer;
				this.locDiscountRate = locDiscountRate;
				this.locDiscountLevel = locDiscountLevel;
			}
			
			@Override
			public ILoyaltyMessage[] getMessage() {
				// Always returns an empty array and never null, so callers can iterate without
				// checking.
				return new ILoyaltyMessage[] {};
			}

			/** @return true, if an action is required. */
			@Override
			public boolean requestNewCustomer() {
				return this.locRequestNewCustomer;
			}
			/**
			 * Returns the discount rate.
			 * @return The discount rate.
			 */
			@Override
			public INumber getDiscountRate() {
				return this.locDiscountRate;
			}
			/**
			 * Returns the discount level.
			 * @return The discount level.
			 */
			@Override
			public int getDiscountLevel() {
				return this.locDiscountLevel;
			}		
		}		
		
		return new TLocNewCustomerAction(locIsRequest,locDiscount,locDiscountLevel);
	}

	
	
}
