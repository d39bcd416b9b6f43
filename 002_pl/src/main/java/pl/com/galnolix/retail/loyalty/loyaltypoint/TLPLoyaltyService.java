/*
 * Loyalty Point service that turns three kinds of input (nothing, a card number, or a customer)
 * into TLPLoyaltyCustomerSession objects. Each session carries a rate discount, a card type, a
 * price level and rule arrays, and every rule array passed from here is empty. The card-number
 * path first asks the online controller for the card. The outcome then chooses between a session
 * built from service data, one built from local card data, and a cardless session holding the
 * error. The constructor restricts rule reading to Loyalty Point rules, and every session receives
 * the same inherited collaborators: log, controller, data providers, user interface, coupon
 * printer and forbidden payment types.
 */
package pl.com.galnolix.retail.loyalty.loyaltypoint;

import java.net.SocketTimeoutException;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcloyaltyinterface.EPCLoyaltyInterfaceException;
import pl.com.galnolix.pcloyaltyinterface.IPCLoyaltyServiceDataProvider;
import pl.com.galnolix.pcloyaltyinterface.TRPCLCardEntry;
import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.customers.ICustomerCard;
import pl.com.galnolix.retail.customers.ICustomerCardFormatListEditor;
import pl.com.galnolix.retail.customers.ICustomerListEditor;
import pl.com.galnolix.retail.customers.TCustomersFactory;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.discount.TDiscountFactory;
import pl.com.galnolix.retail.loyalty.AWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.IDefaultLoyaltyServiceDataProvider;
import pl.com.galnolix.retail.loyalty.ILoyaltyCustomerSession;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.ILoyaltyUserInterface;
import pl.com.galnolix.retail.loyalty.IRuleManager;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.pcl.TPCLoyaltyOnlineControler;
import pl.com.galnolix.retail.loyalty.pcl.TPCLoyaltyService;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.xmlcomm.EXMLCommException;

public class TLPLoyaltyService extends TPCLoyaltyService {

	/**
	 * Unique key returned by getNameUnique; getNameTitle returns a separate display string.
	 */
	public static final String NAME = "LoyaltyPoint";

	/**
	 * Starts as true and nothing in this class reassigns it, so every session built here gets true
	 * for its final show-name argument.
	 */
	private boolean locIsShowCustomerName = true;

	public TLPLoyaltyService(IRuleManager ruleManager,
			TPCLoyaltyOnlineControler locPCLoyaltyGateWay, 
			IDefaultLoyaltyServiceDataProvider locDataProvider,
			IPCLoyaltyServiceDataProvider locPCLDataProv, 
			ICustomerCardFormatListEditor.ICustomerCardFormatDs locCardFmtDs,
			ICustomerListEditor.ICustomerDataSource locCustDs, 
			boolean czyObslugaPoziomuCen,
			boolean isManualDiscountOverride, 
			boolean isShowCustomerName,
			int configScYdNumberEMV, 
			ILoyaltyUserInterface loyaltyUserInterface,
			IEventJournal log) {

		super(ruleManager, 
				locPCLoyaltyGateWay, 
				locDataProvider, 
				locPCLDataProv,
				locCardFmtDs, 
				locCustDs, 
				czyObslugaPoziomuCen,
				isManualDiscountOverride, 
				isShowCustomerName,
				configScYdNumberEMV, 
				loyaltyUserInterface, 
				log,
				true);

		// Assigned after super(), so it replaces any value the parent set. It limits rule reading
		// to Loyalty Point rules, matching what each session constructor sets again.
		ruleSourceRead = AWebLoyaltyDiscountRule.TWebLoyaltyRuleSourceRead.ONLY_LOYALTY_POINT;
	}

	@Override
	public ILoyaltyCustomerSession createDefaultCustomerSession() throws ELoyaltyException {
		// Dla nieokreślonej jednoznacznie.
		// Zwracamy sesję do odczytu dla wszystkich reguł lojalnościowych.
		// Bez twardo zdefiniowanego rabatu. Rabat z Kontrahenta

		IWebLoyaltyDiscountRule[] discountRules = new IWebLoyaltyDiscountRule[0];
		
		IWebLoyaltyDiscountRule[] cardRules = new IWebLoyaltyDiscountRule[0];
		IWebLoyaltyDiscountRule[] typeRules = new IWebLoyaltyDiscountRule[0];
		ILoyaltyDiscountSetter.IDiscountWithFrom discount0 = TDiscountFactory.createDiscountAdapter( IDiscount.DiscountType.RATE,
				TNumbersFactory.ZERO, ILoyaltyDiscountSetter.DefaultDiscountFrom.RABAT_KONTRAHENTA );

		// A null card, card type -1, no expiry and price level -1 leave the session untied to any
		// card, while read type ALL lets it read every rule kind. Unlike the other paths, manual
		// discount override is the literal true here, not the configured field.
		return new TLPLoyaltyCustomerSession(
				null,
				discount0,
				this.locRuleManager, 
				discountRules,
				IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType.ALL,
				-1, 
				true, null, -1, true, false,
				cardRules,
				typeRules,
				this.locLog,
				this.pcLoyaltyOnlineController, 
				this.locDataProv,
				this.locPCLDataProv,
				this.locLoyaltyUserInterface,
				this.locCouponPrinter,
				this.locForbiddenPaymentTypes,
				this.locCzyObslugaPoziomuCen,
				true, locIsShowCustomerName);
	}


	






	@SuppressWarnings("unused")
	@Override
	public ILoyaltyCustomerSession createCustomerSession( String cardNumberSys, boolean translateBlueToRed2Ksiega ) {
		IWebLoyaltyDiscountRule[] discountRules = new IWebLoyaltyDiscountRule[0];
		IWebLoyaltyDiscountRule[] cardRules = new IWebLoyaltyDiscountRule[0];
		// The card is built before the online read so its local data (validity, discount level,
		// format flag) are available to every branch below. It sits outside the try block, so an
		// exception from its creation leaves this method.
		ICustomerCard card=TCustomersFactory.createCustomerCard(cardNumberSys, this.locCardFmtDs, this.locCustDs);
		Exception re = null;
		boolean localError = false;
		try {
			
			// Online lookup; either its result or the kind of failure decides which session comes
			// back.
			TRPCLCardEntry tea = this.pcLoyaltyOnlineController.readCardInfoFromService(cardNumberSys);
			
			
			INumber d0 = tea.getDiscount();
			// The card type and the rate discount come from the service response. A null response
			// would throw NullPointerException, which lands in the generic catch below.
			Integer discPrLev0 = new Integer( tea.getCardType() );
			IWebLoyaltyDiscountRule[] typeRules = new IWebLoyaltyDiscountRule[0];
			// The price level is fixed at 1 on this path, against -1 on the cardless-style and
			// local-fallback paths.
			int defaultPriceLevel0 = 1;
			boolean isOnline0 = false;
			IDateTime czyWaznaDo = card.getValidUntil();

			ILoyaltyDiscountSetter.IDiscountWithFrom discount0 = TDiscountFactory.createDiscountAdapter( IDiscount.DiscountType.RATE, d0,
					ILoyaltyDiscountSetter.DefaultDiscountFrom.RABAT_KONTRAHENTA );

			// Worked example: a response with discount 5 and card type 3 yields a session with a
			// default rate discount of 5 from the customer-discount source and rules read
			// BY_CARD_TYPE for type 3. Its expiry comes from the locally built card, not from the
			// service.
			return new TLPLoyaltyCustomerSession(
					card,
					discount0, 
					this.locRuleManager, 
					typeRules, 
					IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType.BY_CARD_TYPE,
					discPrLev0,
					true,
					czyWaznaDo,
					defaultPriceLevel0, 
					isOnline0,
					true,
					discountRules,
					cardRules,
					this.locLog,
					this.pcLoyaltyOnlineController, 
					this.locDataProv,
					this.locPCLDataProv,
					this.locLoyaltyUserInterface,
					this.locCouponPrinter,
					this.locForbiddenPaymentTypes,
					this.locCzyObslugaPoziomuCen,
					this.locIsManualDiscountOverride,
					this.locIsShowCustomerName);

		} catch ( EPCLoyaltyInterfaceException e ) {
			// A service-level refusal ends the attempt: the exception goes to the cardless
			// constructor with read type NONE, and no local fallback is tried.
			return new TLPLoyaltyCustomerSession( this.locLog,
					this.locRuleManager,
					this.pcLoyaltyOnlineController, 
					this.locDataProv,
					this.locPCLDataProv,
					this.locLoyaltyUserInterface,
					this.locCouponPrinter,
					this.locForbiddenPaymentTypes,
					this.locCzyObslugaPoziomuCen,
					this.locIsManualDiscountOverride,
					this.locIsShowCustomerName,
					e, IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType.NONE);

		} catch ( EXMLCommException | SocketTimeoutException e ) {
			// Communication failures and timeouts only set this flag, so control falls through to
			// the local-data session below.
			localError = true;

		} catch ( Exception e ) {
			e.getMessage();
			// Any other failure is kept for the final error session. It reaches the local fallback
			// only when the card's own data qualify.
			re = e;
		}
		// Odczyt online się nie powiódł - sesja na lokalnych danych karty.
		if ( localError || card.getDiscountLevel() != -1 || card.isCardFormat() ) {
			// The fallback runs when communication failed, when the card's discount level is not
			// -1, or when isCardFormat() is true. For example, a timeout on a card with level -1
			// still gets a local session, while an unexpected error on such a card without a
			// format does not.
			try {

				ILoyaltyDiscountSetter.IDiscountWithFrom discount0 = TDiscountFactory.createDiscountAdapter( IDiscount.DiscountType.RATE, TNumbersFactory.ZERO,
						ILoyaltyDiscountSetter.DefaultDiscountFrom.RABAT_KONTRAHENTA );

				IWebLoyaltyDiscountRule[] typeRules = new IWebLoyaltyDiscountRule[0];
				// This local session uses a zero rate discount, read type ALL, card type and price
				// level -1, offline status, and the expiry from the local card.
				return new TLPLoyaltyCustomerSession(card,
						discount0, 
						this.locRuleManager, 
						typeRules,
						IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType.ALL,
						-1, 
						true, card.getValidUntil(), -1, false, false,
						discountRules,
						cardRules,
						this.locLog,
						this.pcLoyaltyOnlineController, 
						this.locDataProv,
						this.locPCLDataProv,
						this.locLoyaltyUserInterface,
						this.locCouponPrinter,
						this.locForbiddenPaymentTypes,
						this.locCzyObslugaPoziomuCen,
						this.locIsManualDiscountOverride,
						this.locIsShowCustomerName);

			} catch (Exception e ) {
				// A failure while building the local session is only logged, and control drops to
				// the error session below.
				this.locLog.logEvent( Level.SEVERE, e.getMessage(), e );
			}
		}
			// Reached when the local fallback did not apply or failed. After a communication error
			// re is still null, since only the generic catch sets it.
			return new TLPLoyaltyCustomerSession( this.locLog, this.locRuleManager, this.pcLoyaltyOnlineController,
					this.locDataProv,
					this.locPCLDataProv,
					this.locLoyaltyUserInterface,
					this.locCouponPrinter,
					this.locForbiddenPaymentTypes,
					this.locCzyObslugaPoziomuCen,
					this.locIsManualDiscountOverride,
					this.locIsShowCustomerName,
					re, IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType.NONE );

	}

	@Override
	public ILoyaltyCustomerSession createCustomerSession( ICustomer customer ) {
		// Przejęcie sugestii z Kontrahenta.
		IWebLoyaltyDiscountRule[] discountRules = new IWebLoyaltyDiscountRule[0];
		IWebLoyaltyDiscountRule[] cardRules = new IWebLoyaltyDiscountRule[0];

		// The price level is the only value taken from the customer. The card is built from the
		// format source alone, with no card number, so its expiry is whatever that card reports.
		int defaultPriceLevel0 = customer.getDefaultPriceLevel();
		ICustomerCard card = TCustomersFactory.createCustomerCard( this.locCardFmtDs );

		IDateTime czyWaznaDo = card.getValidUntil();

		IWebLoyaltyDiscountRule[] typeRules = new IWebLoyaltyDiscountRule[0];

		ILoyaltyDiscountSetter.IDiscountWithFrom discount0 = TDiscountFactory.createDiscountAdapter( IDiscount.DiscountType.RATE, TNumbersFactory.ZERO,
				ILoyaltyDiscountSetter.DefaultDiscountFrom.RABAT_KONTRAHENTA );
		// The session gets a zero rate discount, read type ALL, card type -1 and offline status,
		// with the customer's price level instead of -1.
		return new TLPLoyaltyCustomerSession(
				card,
				discount0, 
				this.locRuleManager, 
				discountRules, 
				IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType.ALL,
				-1,
				true, czyWaznaDo, defaultPriceLevel0, false, false,
				cardRules,
				typeRules,
				this.locLog,
				this.pcLoyaltyOnlineController, 
				this.locDataProv,
				this.locPCLDataProv,
				this.locLoyaltyUserInterface,
				this.locCouponPrinter,
				this.locForbiddenPaymentTypes,
				this.locCzyObslugaPoziomuCen,
				this.locIsManualDiscountOverride,
				this.locIsShowCustomerName);
	}

	@Override
	public String getNameTitle() {
		return "System lojalnościowy Loyalty Points";
	}

	@Override
	public String getNameUnique() {
		return NAME;
	}

}
