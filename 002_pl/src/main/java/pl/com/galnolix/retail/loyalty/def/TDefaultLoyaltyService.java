/*
 * Builds loyalty customer sessions for a point of sale, and prints discount coupons after a sale.
 * A session can start from a card code, from pinpad card data, from a customer object, or with no
 * card at all. For a card code, the card is resolved first and the customer data is read through
 * locDataProv. Then the expiry date, PCM discount rules, read type, points rules, sale limits and
 * discount rate are settled before one TDefaultLoyaltyCustomerSession is constructed. Any read
 * failure falls back to a reduced session or to an error-carrying session. Every session from a
 * card or customer can also get a second session from locServiceForPoints, and the constructor
 * flags stored in the fields steer all of these branches.
 */
package pl.com.galnolix.retail.loyalty.def;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pinpad.IPinpad;
import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.customers.ICustomerCard;
import pl.com.galnolix.retail.customers.ICustomerCardFormatListEditor;
import pl.com.galnolix.retail.customers.ICustomerListEditor;
import pl.com.galnolix.retail.customers.TCustomersFactory;
import pl.com.galnolix.retail.loyalty.ALoyaltyServiceBase;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.IDefaultLoyaltyServiceDataProvider;
import pl.com.galnolix.retail.loyalty.ILoyaltyCustomerSession;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsAnyProductFromGroupRule;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsNoPointsRule;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsProductMixRule;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsProportionalRule;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsRule;
import pl.com.galnolix.retail.loyalty.ILoyaltyService;
import pl.com.galnolix.retail.loyalty.ILoyaltyUserInterface;
import pl.com.galnolix.retail.loyalty.IPcmDiscountRule;
import pl.com.galnolix.retail.loyalty.IRuleManager;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.storechainclient.IStoreChainSaleLimitInfo;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Loyalty service registered under NAME; it reuses the data provider, coupon printer, log and
 * other shared state held by ALoyaltyServiceBase and turns its own flags into session constructor
 * arguments.
 */
public class TDefaultLoyaltyService extends ALoyaltyServiceBase implements
	ILoyaltyService {
    public static final String NAME = "DefaultLoyalty";

    /**
     * Optional second service; when it is not null, each card or customer session created here
     * gets that service's session attached for points, and when it is null nothing is attached.
     */
    private ILoyaltyService locServiceForPoints = null;
    private boolean locCzyObslugaLimitow = false;
    private boolean locCzyObslugaLimitowIlosciowych = false;
    private boolean locRegulyRabatoweAktywne = false;
    private boolean locZapisPunktowLokalnie = false;
    /**
     * Passed unchanged into every session built here; the constructor always replaces this zero
     * default with its argument.
     */
    private INumber locReceiptValueThreshold = TNumbersFactory.ZERO;
    private boolean locCardExpireBasedOnFormat = false;
    private boolean locDiscountLevelOnlyFromCardFormat = false;
    private boolean locCardExpireIgnore = false;
    /**
     * Stays null unless the constructor receives image parameters.
     */
    private String locImgBaseUrl = null;
    private TLoyaltyServiceParams loyaltyParams = null;

    public TDefaultLoyaltyService(IRuleManager pRuleManager,
	    IDefaultLoyaltyServiceDataProvider pDataProv,
	    boolean pCardExpireBasedOnFormat,
	    ICustomerCardFormatListEditor.ICustomerCardFormatDs pCardFmtDs,
	    ICustomerListEditor.ICustomerDataSource pCustDs,
	    INumber pReceiptValueThreshold, boolean pRegulyRabAktywne,
	    boolean pCardExpireIgnore,
	    boolean pDiscountLevelOnlyFromCardFormat,
	    boolean pZapisPunktowLokalnie, String[] pImgParams,
	    boolean pCzyObslugaLimitow,
	    boolean pCzyObslugaLimitowIlosciowych, boolean pCzyObslugaDot24h,
	    boolean pCzyObslugaPoziomuCen, IEventJournal pLog,
	    ILoyaltyUserInterface pUI, ILoyaltyService pServiceForPoints,
	    TLoyaltyServiceParams loyaltyParams, int mode) {
	// The fields named loc... that this class does not declare, such as locDataProv, locLog and
	// locCouponPrinter, are set up by the base class from these arguments.
	super(pRuleManager, pDataProv, pCardFmtDs, pCustDs, pUI,
		pCzyObslugaDot24h, pCzyObslugaPoziomuCen, pLog, mode);

	locCardExpireIgnore = pCardExpireIgnore;
	locCardExpireBasedOnFormat = pCardExpireBasedOnFormat;
	locReceiptValueThreshold = pReceiptValueThreshold;
	locRegulyRabatoweAktywne = pRegulyRabAktywne;
	locDiscountLevelOnlyFromCardFormat = pDiscountLevelOnlyFromCardFormat;
	locCzyObslugaLimitow = pCzyObslugaLimitow;
	locCzyObslugaLimitowIlosciowych = pCzyObslugaLimitowIlosciowych;
	locZapisPunktowLokalnie = pZapisPunktowLokalnie;
	locServiceForPoints = pServiceForPoints;

	// Only the first element is read, so a non-null pImgParams must hold at least one element.
	if (pImgParams != null) {
	    locImgBaseUrl = pImgParams[0];
	}
	this.loyaltyParams = loyaltyParams;
    }

    @Override
    public ILoyaltyCustomerSession createDefaultCustomerSession()
	    throws ELoyaltyException {

	// A session without a customer card is allowed only when at least one of these three flags is
	// set; in every other case the else branch throws.
	if (loyaltyParams.isPCLoyaltyAvailable()
		|| loyaltyParams.isMPlatformAvailable()
		|| loyaltyParams.isProfitCardAvailable()) {

	    ILoyaltyPointsRule[] arules = new ILoyaltyPointsRule[0];
	    IPcmDiscountRule[] rules1 = new IPcmDiscountRule[0];
	    IWebLoyaltyDiscountRule[] rules2 = new IWebLoyaltyDiscountRule[0];
	    IWebLoyaltyDiscountRule[] rules3 = new IWebLoyaltyDiscountRule[0];
	    IWebLoyaltyDiscountRule[] rulesTW = new IWebLoyaltyDiscountRule[0];

	    // The session has no card, an empty name, a zero discount rate, empty rule arrays, read
	    // type ALL, no validity date, no limit info and price level -1.
	    return new TDefaultLoyaltyCustomerSession(
		    null,
		    "",
		    TNumbersFactory.ZERO,
		    rules1,
		    rules2,
		    IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType.ALL,
		    locReceiptValueThreshold,
		    true,
		    null, locRegulyRabatoweAktywne, arules, null, -1,
		    rules3, rulesTW, locLoyaltyUserInterface, locLog,
		    locDataProv, locCzyObslugaLimitow,
		    locCzyObslugaLimitowIlosciowych, locCouponPrinter,
		    locForbiddenPaymentTypes, locImgBaseUrl,
		    locCzyObslugaPoziomuCen, locZapisPunktowLokalnie, false,
		    loyaltyParams, true);
	} else {
	    // The message comes from the localized Messages bundle under this key.
	    throw new ELoyaltyException(
		    Messages.getInstance()
			    .getString(
				    "TDefaultLoyaltyService.Tryb_pracy_bez_karty_klienta_nie_jest_obslugiwany"));
	}
    }

    @Override
    public void printCoupon(ICouponsPmtCoupon[] coupons, int systemNumber,
	    int docType) throws ECouponsException {
	// An empty array returns here, before printer availability is checked, so nothing is thrown
	// when there is nothing to print.
	if (coupons.length == 0) {
	    return;
	}
	String message;
	// Availability is checked once for the whole batch, and the ECouponsException is raised with
	// false as its second argument.
	if (!locCouponPrinter.isCouponPrinterAvailable()) {
	    message = Messages
		    .getInstance()
		    .getString(
			    "TDefaultLoyaltyCustomerSession.Drukarka_fiskalna_nie_obsluguje_wydruku_kuponow");
	    throw new ECouponsException(message, false);
	}
	for (ICouponsPmtCoupon coupon : coupons) {
	    // Null coupons and coupons whose amount is not positive are skipped, so a coupon with
	    // amount 0 prints nothing and logs nothing.
	    if (coupon == null || !coupon.getAmount().isPositive()
		    || locCouponPrinter == null) {
		continue;
	    }
	    // The POS number is passed to the printer as a string.
	    locCouponPrinter.printCoupon(coupon, (locPosNumber + ""));
	    // Document type 31 is logged as a VAT invoice, and any other value is logged as a receipt.
	    message = "[PC-Loyalty] Wydruk kuponu rabatowego o warto\u015bci: "
		    + coupon.getAmount() + " dla "
		    + ((docType == 31) ? "faktury VAT" : "paragonu")
		    + " o numerze systemowym: " + systemNumber;
	    locLog.logEvent(Level.INFO, message);
	}
    }

    /**
     * Any Throwable from the points service is caught and dropped, so the main session is still
     * returned, only without the extra session.
     */
    private void uzupelnijAddPtsSession(
	    TDefaultLoyaltyCustomerSession session, ICustomer customer) {
	try {
	    if (locServiceForPoints != null) {
		ILoyaltyCustomerSession cs = locServiceForPoints
			.createCustomerSession(customer);
		if (cs != null) {
		    session.setAddCustomerSessionForPoints(cs);
		}
	    }
	} catch (Throwable e) {

	}
    }

    /**
     * Same attachment as the customer overload, but the extra session is created from the card
     * number and the card-input flag.
     */
    private void uzupelnijAddPtsSession(
	    TDefaultLoyaltyCustomerSession session, String cardNumber,
	    boolean pCardInput) {
	try {
	    if (locServiceForPoints != null) {
		ILoyaltyCustomerSession cs = locServiceForPoints
			.createCustomerSession(cardNumber, pCardInput);
		if (cs != null) {
		    session.setAddCustomerSessionForPoints(cs);
		}
	    }
	} catch (Throwable e) {

	}
    }

    @Override
    public ILoyaltyCustomerSession createCustomerSession(String cardCode,
	    boolean pCardInput) {

	// The card is parsed from the code using the card format and customer data sources before any
	// customer data is read.
	ICustomerCard card = TCustomersFactory.createCustomerCard(cardCode,
		locCardFmtDs, locCustDs);
	// A disabled or invalidated card gets a session with zero discount, empty rule arrays and read
	// type NONE, and no customer data is read for it.
	if (card.isDisabled() || card.isInvalidated()) {
	    ILoyaltyPointsRule[] arules = new ILoyaltyPointsRule[0];
	    IPcmDiscountRule[] rules1 = new IPcmDiscountRule[0];
	    IWebLoyaltyDiscountRule[] rules2 = new IWebLoyaltyDiscountRule[0];
	    IWebLoyaltyDiscountRule[] rules3 = new IWebLoyaltyDiscountRule[0];
	    IWebLoyaltyDiscountRule[] rulesTW = new IWebLoyaltyDiscountRule[0];

	    TDefaultLoyaltyCustomerSession session = new TDefaultLoyaltyCustomerSession(
		    card, "", TNumbersFactory.ZERO, rules1, rules2,
		    IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType.NONE, locReceiptValueThreshold, false, null,
		    locRegulyRabatoweAktywne, arules, null, -1, rules3, rulesTW,
		    locLoyaltyUserInterface, locLog, locDataProv,
		    locCzyObslugaLimitow, locCzyObslugaLimitowIlosciowych,
		    locCouponPrinter, locForbiddenPaymentTypes, locImgBaseUrl,
		    locCzyObslugaPoziomuCen, locZapisPunktowLokalnie, true,
		    loyaltyParams, true);
	    uzupelnijAddPtsSession(session, cardCode, pCardInput);
	    return session;
	} else {
	    // anonId stays 0 until the read type is chosen; the catch block uses it to tell whether
	    // the failure happened before that step.
	    int anonId = 0;
	    INumber discountRate = TNumbersFactory.ZERO;
	    IStoreChainSaleLimitInfo limitInfo = null;
	    IPcmDiscountRule[] rules1 = new IPcmDiscountRule[0];
	    IWebLoyaltyDiscountRule[] rules2 = new IWebLoyaltyDiscountRule[0];
	    IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType readType = IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType.NONE;
	    ILoyaltyPointsRule[] arules = new ILoyaltyPointsRule[0];
	    IWebLoyaltyDiscountRule[] rules3 = new IWebLoyaltyDiscountRule[0];
	    IWebLoyaltyDiscountRule[] rulesTW = new IWebLoyaltyDiscountRule[0];

	    // Any exception in this block, including the rethrown sale-limit error, leads to the
	    // fallback sessions below.
	    try {
		// odcztanie ustawien karty
		IDateTime cardValidUntil = card.getValidUntil();

		// pobranie danych klienta
		ICustomer customer = locDataProv.readCustomerByCard(card);

		// data waznosci brana z karty klienta, a nie z formatu
		if (!locCardExpireBasedOnFormat) {
		    // The customer's cards are searched for the first one whose code matches the scanned
		    // card's code without leading zeros, ignoring case, and which is not invalidated or is
		    // invalidated only after now; for example, a scanned customer code 000123 matches a
		    // stored code 123.
		    IDateTime currentDateTime = TDateTimeFactory
			    .createDateTime();
		    for (int i = 0; i < customer.getCardCount(); i++) {
			ICustomerCard ccont = customer.getCard(i);

			if (ccont.getCustomerCode().compareToIgnoreCase(
				card.getCustomerCodeWithoutLeadingZeros()) == 0
				&& (ccont.getInvalidate() == null || ccont
					.getInvalidate().compareTo(
						currentDateTime) > 0)) {
			    // A matching card with a validity date replaces the scanned card and its date;
			    // without such a date it replaces them only when customer accounts are supported,
			    // and either way the search stops at the first match.
			    if (ccont.isValidUntil()) {
				cardValidUntil = ccont.getValidUntil();
				card = ccont;
				break;
			    }
			    if (loyaltyParams.isSupportCustomerAccounts()) {
				cardValidUntil = ccont.getValidUntil();
				card = ccont;
			    }
			    break;
			}
		    }
		}

		// moze zdarzyc sie tak, ze data waznosci karty bedzie
		// juz przeterminowana
		if (locCardExpireIgnore && (cardValidUntil != null)) {

		    // With locCardExpireIgnore set, the card counts as expired only after the day
		    // following cardValidUntil; for example, valid until day D and now on day D+2 gives an
		    // expiry of D+1, which is before now, so the validity becomes tomorrow.
		    IDateTime actualDateTime = TDateTimeFactory
			    .createDateTime();
		    IDateTime cardExpireDateTime = TDateTimeFactory
			    .createDateTime();

		    // This tomorrow default is used if converting cardValidUntil fails; now is then not
		    // after it, so cardValidUntil stays unchanged.
		    cardExpireDateTime.addDays(1);

		    try {
			cardExpireDateTime = TDateTimeFactory
				.createDateTime(cardValidUntil);
			cardExpireDateTime.addDays(1);
		    } catch (Throwable e) {
		    }

		    if (actualDateTime.compareTo(cardExpireDateTime) > 0) {
			// karta przeterminowana - waznosc przesuwamy na
			// kolejny dzien
			cardValidUntil = TDateTimeFactory.createDateTime();
			cardValidUntil.addDays(1);
		    }
		}

		// With customer accounts, PCM rules are read only for a card with a non-null account id,
		// converted to an int. Accounts without an id leave rules1 empty, and without accounts the
		// rules are read by customer code alone.
		if (isRuleFromPCMavailable()) {
		    if (loyaltyParams.isSupportCustomerAccounts()
			    && card.getAccountId() != null
			    && !card.getAccountId().isNull()) {
			rules1 = locDataProv
				.readDiscountRulesByCard(
					card.getCustomerCode(),
					TUdrIdFactory
						.createIdFactory()
						.getIntFromId(
							card.getAccountId()));
		    } else if (!loyaltyParams.isSupportCustomerAccounts()) {
			rules1 = locDataProv.readDiscountRulesByCard(card
				.getCustomerCode());
		    }
		}

		// With accounts and an account id the read type is BY_CUSTOMER_CODE_AND_ACCOUNT_ID, with
		// accounts and no id it is ALL, and without accounts it is BY_CUSTOMER_CODE.
		if (loyaltyParams.isSupportCustomerAccounts()) {
		    if (card.getAccountId() != null
			    && !card.getAccountId().isNull()) {

			// ladujemy rabaty zwiazane z kontem
			readType = IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType.BY_CUSTOMER_CODE_AND_ACCOUNT_ID;
		    } else {
			readType = IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType.ALL;
		    }
		} else {
		    readType = IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType.BY_CUSTOMER_CODE;
		}
		anonId = 1;

		// The flag passed is the opposite of locZapisPunktowLokalnie.
		arules = locDataProv.readLoyaltyPointsRules(!locZapisPunktowLokalnie);

		// pobieramy informacje o limitach sprzedazy
		if (locCzyObslugaLimitow
			|| locCzyObslugaLimitowIlosciowych) {
		    try {
			limitInfo = locDataProv
				.readSaleLimitInfo(
					customer.getExternalId(),
					customer.getId());
		    } catch (Exception e) {
			// The localized message wraps the original cause, and the outer catch turns this
			// failure into a fallback session.
			throw new Exception(
				Messages.getInstance()
					.getString(
						"TDefaultLoyaltyService.Blad_odczytu_limitow_sprzedazy"),
				e);
		    }
		}

		discountRate = customer.getDiscountRate();

		// The rate is looked up by level when the card format supplies a level other than -1 under
		// locDiscountLevelOnlyFromCardFormat, or when the customer's own rate is zero.
		if ((locDiscountLevelOnlyFromCardFormat
			&& card.isDiscountLevel() && card
			    .getDiscountLevel() != -1)
			|| discountRate.compareTo(TNumbersFactory.ZERO) == 0) {
		    int discountLevelForService = 0;
		    boolean fromCustomer = false;

		    // The card-format level takes priority only when discount rules are not supported.
		    // Next comes the card type under customer accounts, and otherwise the customer's
		    // level, which is used only when the rate is zero; if none applies, level 0 is looked
		    // up.
		    if (locDiscountLevelOnlyFromCardFormat
			    && card.isDiscountLevel()
			    && card.getDiscountLevel() != -1
			    && !loyaltyParams.isSupportDiscountRule()) {
			discountLevelForService = card.getDiscountLevel();
		    } else if (loyaltyParams.isSupportCustomerAccounts()) {
			// korzystamy z cardtype
			discountLevelForService = card.getCardType();
		    } else {
			if (discountRate.compareTo(TNumbersFactory.ZERO) == 0) {
			    fromCustomer = true;
			}
		    }

		    try {
			if (fromCustomer) {
			    discountLevelForService = customer
				    .getDiscountLevel();
			}
			discountRate = locDataProv
				.readDiscountLevelByNumber(
					discountLevelForService)
				.getDiscountValue();
		    } catch (Exception e) {
			// A failed lookup keeps the rate read earlier, and it is logged only in the
			// card-format case.
			if (locDiscountLevelOnlyFromCardFormat
				&& card.isDiscountLevel()
				&& card.getDiscountLevel() != -1
				&& !loyaltyParams.isSupportDiscountRule()) {
			    locLog.logEvent(Level.SEVERE, e.getMessage(), e);
			}
		    }
		}

		// Full session: customer name, the settled rate and validity, the limits, and the
		// customer's default price level.
		TDefaultLoyaltyCustomerSession session = new TDefaultLoyaltyCustomerSession(
			card, customer.getName(), discountRate, rules1,
			rules2, readType, locReceiptValueThreshold,
			true, cardValidUntil, locRegulyRabatoweAktywne,
			arules, limitInfo, customer.getDefaultPriceLevel(),
			rules3, rulesTW, locLoyaltyUserInterface, locLog,
			locDataProv, locCzyObslugaLimitow,
			locCzyObslugaLimitowIlosciowych, locCouponPrinter,
			locForbiddenPaymentTypes, locImgBaseUrl,
			locCzyObslugaPoziomuCen, locZapisPunktowLokalnie,
			false, loyaltyParams, locIsManualDiscountOverride);

		uzupelnijAddPtsSession(session, cardCode, pCardInput);
		return session;

	    } catch (Exception e) {
		// The points rules start as whatever arules held when the failure happened, which is still
		// the empty array if the failure came before they were read.
		ILoyaltyPointsRule[] arulesValid = arules;

		// With local point saving and customer accounts, the rules are read again with false, and
		// only the no-points, any-product-from-group, product-mix and proportional kinds are kept;
		// if this fails, the earlier rules stay.
		if (locZapisPunktowLokalnie
			&& loyaltyParams.isSupportCustomerAccounts()) {
		    try {
			ILoyaltyPointsRule[] ofoRes = locDataProv
				.readLoyaltyPointsRules(false);
			ArrayList<ILoyaltyPointsRule> vecOfo = new ArrayList<ILoyaltyPointsRule>();
			for (int i = 0; i < ofoRes.length; i++) {
			    if (ofoRes[i] instanceof ILoyaltyPointsNoPointsRule
				    || ofoRes[i] instanceof ILoyaltyPointsAnyProductFromGroupRule
				    || ofoRes[i] instanceof ILoyaltyPointsProductMixRule
				    || ofoRes[i] instanceof ILoyaltyPointsProportionalRule) {
				vecOfo.add(ofoRes[i]);
			    }
			}
			ILoyaltyPointsRule raOfo[] = new ILoyaltyPointsRule[0];
			arulesValid = vecOfo.toArray(raOfo);
		    } catch (Exception e1) {
			e1.printStackTrace();
		    }
		}

		// A card that carries its own discount level or comes from a card format still gets a
		// usable session without customer data: no name, no limits, price level -1 and the card's
		// own validity.
		if (card.getDiscountLevel() != -1
			|| card.isCardFormat()) {
		    try {
			// dla formatu karty bez poziomu rabatu 0
			if (card.getDiscountLevel() != -1) {
			    discountRate = locDataProv
				    .readDiscountLevelByNumber(
					    card.getDiscountLevel())
				    .getDiscountValue();
			} else if (card.isCardFormat()) {
			    discountRate = TNumbersFactory.ZERO;
			}

			// If the failure came before the read type was chosen, the read type is ALL.
			if (anonId == 0) {
			    readType = IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType.ALL;
			}
			TDefaultLoyaltyCustomerSession session = new TDefaultLoyaltyCustomerSession(
				card, "", discountRate, rules1, rules2,
				readType, locReceiptValueThreshold,
				true, card.getValidUntil(),
				locRegulyRabatoweAktywne, arulesValid, null,
				-1, rules3, rulesTW,
				locLoyaltyUserInterface, locLog, locDataProv,
				locCzyObslugaLimitow,
				locCzyObslugaLimitowIlosciowych,
				locCouponPrinter, locForbiddenPaymentTypes,
				locImgBaseUrl, locCzyObslugaPoziomuCen,
				locZapisPunktowLokalnie, false, loyaltyParams,
				locIsManualDiscountOverride);

			uzupelnijAddPtsSession(session, cardCode,
				pCardInput);

			return session;

		    } catch (Exception e1) {
			// A failure while building the reduced session is logged, and control falls through to
			// the error session.
			locLog.logEvent(Level.SEVERE, e1.getMessage(), e1);
		    }
		}

		// sesja z informacja o bledzie odczytu danych karty
		TDefaultLoyaltyCustomerSession session = new TDefaultLoyaltyCustomerSession(
			card, locReceiptValueThreshold, null,
			locRegulyRabatoweAktywne, arules, e,
			locLoyaltyUserInterface, locLog, locDataProv,
			locCzyObslugaLimitow, locCzyObslugaLimitowIlosciowych,
			locIsManualDiscountOverride, locCouponPrinter,
			locForbiddenPaymentTypes, locImgBaseUrl,
			locCzyObslugaPoziomuCen, locZapisPunktowLokalnie,
			loyaltyParams, readType);
		// The extra points session is attached even to the error session.
		uzupelnijAddPtsSession(session, cardCode, pCardInput);
		return session;
	    }
	}
    }

    @Override
    public ILoyaltyCustomerSession createCustomerSession(
	    IPinpad.IPinpadVerifyInfo verifyInfo, boolean pCardInput)
		    throws ELoyaltyException {
	// The card PAN from the pinpad is treated as the card code, so all the card-code rules above
	// apply.
	return createCustomerSession(verifyInfo.getCardPAN(), pCardInput);
    }

    @Override
    public ILoyaltyCustomerSession createCustomerSession(ICustomer customer) {
	IStoreChainSaleLimitInfo limitInfo = null;
	ILoyaltyPointsRule[] arules = new ILoyaltyPointsRule[0];

	// The card comes only from the card format data source, not from the customer's own card list.
	ICustomerCard card = TCustomersFactory.createCustomerCard(locCardFmtDs);
	IDateTime cardValidUntil = card.getValidUntil();
	INumber discountRate = customer.getDiscountRate();

	IPcmDiscountRule rules1[] = new IPcmDiscountRule[0];
	// For a customer, PCM rules are read only without customer accounts; otherwise rules1 stays
	// empty.
	if (isRuleFromPCMavailable()) {
	    if (!loyaltyParams.isSupportCustomerAccounts()) {
		rules1 = locDataProv
			.readDiscountRulesByCard(card.getCustomerCode());
	    }
	}

	IWebLoyaltyDiscountRule[] rules2 = new IWebLoyaltyDiscountRule[0];
	IWebLoyaltyDiscountRule[] rules3 = new IWebLoyaltyDiscountRule[0];
	IWebLoyaltyDiscountRule[] rulesTW = new IWebLoyaltyDiscountRule[0];
	IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType readType = null;

	// BY_CARD_CODE is used when the created card has a non-empty code, and ALL otherwise.
	if (card.getCardCode().length() > 0) {
	    readType = IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType.BY_CARD_CODE;
	} else {
	    readType = IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType.ALL;
	}

	try {

	    // limity sprawdzamy tylko wtedy, gdy sa ustawione
	    if (locCzyObslugaLimitow
		    || locCzyObslugaLimitowIlosciowych) {
		limitInfo = locDataProv.readSaleLimitInfo(
			customer.getExternalId(), customer.getId());
	    }

	} catch (Exception e) {
	    // A sale-limit read failure is logged, and an error session is returned at once, without
	    // an extra points session.
	    locLog.logEvent(Level.SEVERE, e.getMessage(), e);
	    return new TDefaultLoyaltyCustomerSession(card,
		    locReceiptValueThreshold, null,
		    locRegulyRabatoweAktywne, arules, e,
		    locLoyaltyUserInterface, locLog, locDataProv,
		    locCzyObslugaLimitow, locCzyObslugaLimitowIlosciowych,
		    locIsManualDiscountOverride, locCouponPrinter,
		    locForbiddenPaymentTypes, locImgBaseUrl,
		    locCzyObslugaPoziomuCen, locZapisPunktowLokalnie,
		    loyaltyParams, readType);
	}

	try {
	    // A failure here is only logged, and the session is built with the empty points-rule
	    // array.
	    arules = locDataProv
		    .readLoyaltyPointsRules(!locZapisPunktowLokalnie);
	} catch (Exception e) {
	    locLog.logEvent(Level.SEVERE, e.getMessage(), e);
	}

	// A zero rate is replaced by the rate of the customer's discount level only without customer
	// accounts; a failed lookup leaves it at zero.
	if (discountRate.isZero()) {
	    if (!loyaltyParams.isSupportCustomerAccounts()) {
		try {
		    discountRate = locDataProv.readDiscountLevelByNumber(
			    customer.getDiscountLevel()).getDiscountValue();
		} catch (Exception e) {
		}
	    }
	}

	TDefaultLoyaltyCustomerSession session = new TDefaultLoyaltyCustomerSession(
		card, customer.getName(), discountRate, rules1,
		rules2, readType, locReceiptValueThreshold,
		true, cardValidUntil, locRegulyRabatoweAktywne, arules,
		limitInfo, customer.getDefaultPriceLevel(), rules3,
		rulesTW, locLoyaltyUserInterface, locLog,
		locDataProv, locCzyObslugaLimitow,
		locCzyObslugaLimitowIlosciowych, locCouponPrinter,
		locForbiddenPaymentTypes, locImgBaseUrl,
		locCzyObslugaPoziomuCen, locZapisPunktowLokalnie,
		false, loyaltyParams, locIsManualDiscountOverride);

	uzupelnijAddPtsSession(session, customer);

	return session;
    }

    /**
     * Returns false only when discount rules are not supported and data exchange is enabled; every
     * other combination returns true.
     */
    private boolean isRuleFromPCMavailable() {
	if (loyaltyParams.isSupportDiscountRule()) {
	    return true;
	} else {
	    if (loyaltyParams.isDataExchangeEnable()) {
		return false;
	    } else {
		return true;
	    }
	}
    }

    @Override
    public String getNameTitle() {
	return "System lojalno\u015bciowy Galnolix";
    }

    @Override
    public String getNameUnique() {
	return NAME;
    }
}
