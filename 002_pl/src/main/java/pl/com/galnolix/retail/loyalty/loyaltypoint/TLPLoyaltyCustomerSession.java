/*
 * Customer session for the Loyalty Point service, built in one of two ways: without card data
 * after a failed or refused card read, or with the card, discount, card type and rule arrays
 * chosen for it. Both constructors delegate to the parent and then narrow ruleSourceRead to
 * Loyalty Point rules only. The session decides whether a sale is sent online by checking the
 * transaction's loyalty point payments and four inherited voucher and coupon arrays. It also hands
 * out account info that wraps its own controller, data provider, card and name.
 */
package pl.com.galnolix.retail.loyalty.loyaltypoint;

import pl.com.galnolix.coupons.ICouponsPmtPrinter;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcloyaltyinterface.IPCLoyaltyServiceDataProvider;
import pl.com.galnolix.retail.customers.ICustomerCard;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.AWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.IDefaultLoyaltyServiceDataProvider;
import pl.com.galnolix.retail.loyalty.ILoyaltyAccountInfo;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.ILoyaltyUserInterface;
import pl.com.galnolix.retail.loyalty.IRuleManager;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.pcl.TPCLoyaltyCustomerSession;
import pl.com.galnolix.retail.loyalty.pcl.TPCLoyaltyOnlineControler;
import pl.com.galnolix.utilities.datetime.IDateTime;

class TLPLoyaltyCustomerSession extends TPCLoyaltyCustomerSession {

	/*
	 * Konstruktor sesji bez danych karty, używany gdy nie udało się jej odczytać.
	 */
	public TLPLoyaltyCustomerSession(
			IEventJournal locLog,
			IRuleManager defaultRuleManager,
			TPCLoyaltyOnlineControler controller,
			IDefaultLoyaltyServiceDataProvider localDataProvider,
			IPCLoyaltyServiceDataProvider locPCLDataProv,
			ILoyaltyUserInterface locLoyaltyUserInterface,
			ICouponsPmtPrinter locCouponPrinter,
			IDefaultLoyaltyServiceDataProvider.IPaymentTypeDiscountRestriction[] locForbiddenPaymentTypes,
			boolean isCzyObslugaPoziomuCen,
			boolean isManualDiscountOverride,
			boolean isShowCustomerName,
			Exception errorType,
			IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType discRuleReadType) {

		// This super call carries no card. TLPLoyaltyService uses this constructor after a refused
		// or failed card read, always passing read type NONE.
		super(
				locLoyaltyUserInterface,
				locLog,
				localDataProvider,
				locCouponPrinter,
				locForbiddenPaymentTypes,
				isCzyObslugaPoziomuCen,
				isManualDiscountOverride,
				null,
				defaultRuleManager,
				controller,
				locPCLDataProv,
				isShowCustomerName,
				discRuleReadType);

		// This must come after super(), so any rule source the parent set is replaced with Loyalty
		// Point only.
		ruleSourceRead = AWebLoyaltyDiscountRule.TWebLoyaltyRuleSourceRead.ONLY_LOYALTY_POINT;

	}

	/**
	 * Card-backed constructor. TLPLoyaltyService passes empty rule arrays here and picks the read
	 * type (ALL or BY_CARD_TYPE), the card type and the price level for each path.
	 */
	public TLPLoyaltyCustomerSession(ICustomerCard locCard,
			ILoyaltyDiscountSetter.IDiscountWithFrom locDiscount,
			IRuleManager ruleManager,
			IWebLoyaltyDiscountRule[] rulesGrpProd,
			IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType discRuleReadType,
			Integer cardType, 
			boolean isOnlineCard,
			IDateTime czyWaznaDo,
			int defaultPriceLevel,
			boolean isOnline,
			boolean isShowCustomerName,
			IWebLoyaltyDiscountRule[] rulesShopCard, 
			IWebLoyaltyDiscountRule[] rulesCardType,
			IEventJournal locLog, 
			TPCLoyaltyOnlineControler controller,
			IDefaultLoyaltyServiceDataProvider localDataProvider,
			IPCLoyaltyServiceDataProvider locPCLDataProv,
			ILoyaltyUserInterface locLoyaltyUserInterface,
			ICouponsPmtPrinter locCouponPrinter,
			IDefaultLoyaltyServiceDataProvider.IPaymentTypeDiscountRestriction[] locForbiddenPaymentTypes,
			boolean isCzyObslugaPoziomuCen,
			boolean isManualDiscountOverride,
			boolean isShowCustomerName0
			) {
		
		// Both show-name flags, isShowCustomerName and isShowCustomerName0, go to separate parent
		// parameters, so callers must set each one deliberately.
		super(locCard,
				locDiscount,
				ruleManager,
				rulesGrpProd,
				discRuleReadType,
				cardType,
				isOnlineCard,
				czyWaznaDo,
				defaultPriceLevel, 
				isShowCustomerName,
				rulesShopCard,
				rulesCardType,
				locLog,
				controller,
				localDataProvider,
				locPCLDataProv,
				locLoyaltyUserInterface,
				locCouponPrinter,
				locForbiddenPaymentTypes,
				isCzyObslugaPoziomuCen,
				isManualDiscountOverride,
				isShowCustomerName0);

		// This is the same narrowing as in the cardless constructor and must likewise follow
		// super().
		ruleSourceRead = AWebLoyaltyDiscountRule.TWebLoyaltyRuleSourceRead.ONLY_LOYALTY_POINT;

	}

	



	@Override
	public boolean isTransactionSendOnline( ISaleTransactionInfo info ) {
		// Any single non-empty source is enough. For example, a sale with no point payments but
		// one entry in couponsOnlineRe is still sent online. The four arrays must be non-null,
		// since reading .length on a null array throws NullPointerException.
		return info.getPCLoyaltyPointPayments().size() > 0
				|| vouchersEm.length > 0
				|| vouchersRe.length > 0
				|| couponsOnlineEm.length > 0
				|| couponsOnlineRe.length > 0;
	}

	@Override
	public ILoyaltyAccountInfo getAccountInfo() throws ELoyaltyException {
		// Each call builds a fresh account info object from the session's inherited fields, and
		// nothing is cached between calls.
		return new TLPLoyaltyAccountInfo( pcLoyaltyOnlineController, locDataProv, locCard, locName );
	}
	
	
	
}
