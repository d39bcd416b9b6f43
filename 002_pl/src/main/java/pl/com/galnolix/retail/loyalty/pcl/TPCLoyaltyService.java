/*
 * Adapts an online loyalty service to the till's generic loyalty interface. The service opens
 * customer sessions by reading card data through the online controller, and falls back to a
 * zero-discount session when the service can't be reached. It prints coupons and vouchers through
 * the coupon printer inherited from the base class, writing one log line for each printed coupon.
 * Most other public methods first resolve the loyalty session, either given directly or wrapped
 * inside a multi-loyalty session, then pass the call on to it. When no such session is found they
 * return a neutral value instead.
 */
package pl.com.galnolix.retail.loyalty.pcl;

import java.net.SocketTimeoutException;
import java.util.logging.Level;

import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.coupons.pcl.TPCLVoucherCalcInfo;
import pl.com.galnolix.coupons.pcl.TPCLoyaltyFactory;
import pl.com.galnolix.coupons.pcl.payments.EPCLoyaltyPaymentCalculatePointException;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcloyaltyinterface.EPCLoyaltyInterfaceException;
import pl.com.galnolix.pcloyaltyinterface.IPCLoyaltyServiceDataProvider;
import pl.com.galnolix.pcloyaltyinterface.TRPCLCardEntry;
import pl.com.galnolix.pcloyaltyinterface.TRPCLTransactionVoucher;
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
import pl.com.galnolix.retail.loyalty.IWebLoyaltyCheckerRule;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.many.TManyLoyaltySession;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLoyaltyDiscountForPoints;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.xmlcomm.EXMLCommException;

/**
 * Holds only configuration and collaborators passed in at construction. All per-customer state
 * lives in the TPCLoyaltyCustomerSession objects it creates, so one instance can serve many
 * transactions in turn.
 */
public class TPCLoyaltyService extends ALoyaltyServiceBase implements ILoyaltyService {

	/**
	 * Returned by getNameUnique as this service's identifier, in contrast to the display text from
	 * getNameTitle.
	 */
	public final static String NAME = "PcLoyalty";
	/**
	 * Used both to read card data while opening a session and, inside each session, for later
	 * online calls. dispose also shuts down its offline thread.
	 */
	protected TPCLoyaltyOnlineControler pcLoyaltyOnlineController;
	protected IPCLoyaltyServiceDataProvider locPCLDataProv = null;
	/**
	 * Starts as true but is always overwritten by the constructor. It is forwarded unchanged into
	 * every session created here.
	 */
	private boolean locIsShowCustomerName = true;
	/**
	 * Kept separately from the copy handed to the base class because the print methods pass it, as
	 * a string, to the coupon printer with each coupon.
	 */
	private int locPosNumber = 0;

	/**
	 * Read only through isRunningWithPcLoyalty. No method here checks it before contacting the
	 * online controller.
	 */
	protected boolean locIsPCLoyaltyAvailable = true;

	/**
	 * Hands the shared settings to the base class, which provides the rule manager, data sources,
	 * log, coupon printer and forbidden payment types that the session factories below read. It
	 * then stores the loyalty-specific collaborators and flags.
	 */
	public TPCLoyaltyService(IRuleManager aRuleManager,
			TPCLoyaltyOnlineControler onlineController,
			IDefaultLoyaltyServiceDataProvider aDataProv,
			IPCLoyaltyServiceDataProvider aPCLDataProv,
			ICustomerCardFormatListEditor.ICustomerCardFormatDs aCardFmtDs, ICustomerListEditor.ICustomerDataSource aCustDs,
			boolean czyObslugaPoziomuCen,
			boolean aIsManualDiscountOverrideEnabled,
			boolean aIsShowCustomerName, int aPosNumber,
			ILoyaltyUserInterface aLoyaltyUserInterface,
			IEventJournal aLog, boolean aIsPCLoyaltyAvailable) {
		super(aRuleManager, aDataProv, aCardFmtDs, aCustDs,
				aLoyaltyUserInterface, czyObslugaPoziomuCen, aIsManualDiscountOverrideEnabled, aLog, aPosNumber);
		this.pcLoyaltyOnlineController = onlineController;
		this.locPCLDataProv = aPCLDataProv;
		this.locIsShowCustomerName = aIsShowCustomerName;
		this.locPosNumber = aPosNumber;
		this.locIsPCLoyaltyAvailable = aIsPCLoyaltyAvailable;
	}

	@Override
	public ILoyaltyCustomerSession createDefaultCustomerSession()
			throws ELoyaltyException {
		// Every rule array passed to the session here is empty. The ALL read type given below
		// seems to leave rule lookup to the session and its rule manager.
		IWebLoyaltyDiscountRule[] aRules = new IWebLoyaltyDiscountRule[0];
		IWebLoyaltyDiscountRule[] aAllCouponExchangeRules = new IWebLoyaltyDiscountRule[0];
		IWebLoyaltyDiscountRule[] aAllBenefitRules = new IWebLoyaltyDiscountRule[0];

		ILoyaltyDiscountSetter.IDiscountWithFrom aDefaultCustomerDiscount = TDiscountFactory
				.createDiscountAdapter(
						IDiscount.DiscountType.RATE,
						TNumbersFactory.ZERO,
						ILoyaltyDiscountSetter.DefaultDiscountFrom.RABAT_KONTRAHENTA);

		// Has no card (null) and no validity date. It passes -1 in both numeric slots and a
		// literal true where the other factories forward locIsManualDiscountOverride.
		return new TPCLoyaltyCustomerSession(
				null,
				aDefaultCustomerDiscount,
				this.locRuleManager,
				aRules,
				IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType.ALL,
				Integer.valueOf(-1),
				true,
				null,
				-1,
				false,
				aAllCouponExchangeRules,
				aAllBenefitRules,
				this.locLog,
				this.pcLoyaltyOnlineController,
				this.locDataProv,
				this.locPCLDataProv,
				this.locLoyaltyUserInterface,
				this.locCouponPrinter,
				this.locForbiddenPaymentTypes,
				this.locCzyObslugaPoziomuCen,
				true,
				locIsShowCustomerName);
	}

	@Override
	public void printCoupon(ICouponsPmtCoupon[] aCoupons, int aSystemNumber, int aDocumentType) throws ECouponsException{
		
		// An empty array returns before the printer-availability check, so selling without coupons
		// never raises the printer exception.
		if(aCoupons.length == 0)
			return;
		
		// Fails the whole batch before anything is printed, so a printer without coupon support
		// prints no coupons at all.
		if(!locCouponPrinter.isCouponPrinterAvailable()){
			throw new ECouponsException(Messages.getInstance().getString("TPCLoyaltyService.Drukarka_fiskalna_nie_obsluguje_wydruku_kuponow"), false);
		}
		
		for(ICouponsPmtCoupon aCoupon : aCoupons){
			// Null entries and coupons whose barcode matches the all-zero constant (compared
			// ignoring case) are skipped. Only coupons with a positive amount are printed and
			// logged.
			if(aCoupon!=null && !aCoupon.getBarcode().equalsIgnoreCase("0000000000000")){
				if(aCoupon.getAmount().isPositive() && locCouponPrinter!=null){
					locCouponPrinter.printCoupon(aCoupon, String.valueOf(locPosNumber));
					StringBuilder aLogText = new StringBuilder();
					// The log line records the coupon kind from isBarcodeBasedOnAmount,
					// amount-based or percentage, its value, and the document type. Type 31
					// selects the "faktury VAT" wording; any other value selects "paragonu".
					aLogText.append("[PC-Loyalty]")
					.append(" "+"Wydruk kuponu ")
					.append(aCoupon.isBarcodeBasedOnAmount()?" rabatowego ":" punktowego ")
					.append(" ["+((aCoupon.getCouponAmountType()== ICouponsPmtCoupon.CouponAmountType.kwota)?"Kwotowego":"Procentowego")+"]")
					.append(" o wartości: ").append(aCoupon.getAmount()).append(" dla ")
					.append(aDocumentType==31?"faktury VAT":"paragonu")
					.append(" o numerze systemowym: ").append(aSystemNumber);
					locLog.logEvent(Level.INFO, aLogText.toString());
				}
			}
		}
	}
	
	@Override
	public void printCouponsAndVouchersOnline(ICouponsPmtCoupon[] aCoupons, int aSystemNumber) throws ECouponsException {
		
		// Unlike printCoupon, a missing printer makes this a silent no-op rather than an error,
		// and it is checked before availability.
		if(aCoupons.length == 0 || locCouponPrinter == null){
			return;
		}
		
		if(!locCouponPrinter.isCouponPrinterAvailable()){
			throw new ECouponsException(Messages.getInstance().getString("TPCLoyaltyService.Drukarka_fiskalna_nie_obsluguje_wydruku_kuponow"), false);
		}
		
		for(ICouponsPmtCoupon aCoupon : aCoupons){
			// There is no null check on the entries here, so every array element must be non-null.
			// A coupon whose barcode matches the all-zero constant is skipped; every other coupon
			// is printed regardless of its amount.
			if(!aCoupon.getBarcode().equalsIgnoreCase("0000000000000")){
				locCouponPrinter.printCoupon(aCoupon, String.valueOf(locPosNumber));
				StringBuilder aNazwa = new StringBuilder();
				// The log wording is chosen only by coupon type: the kupon type is logged as a
				// coupon, and every other type as a voucher.
				if(aCoupon.getCouponType() == ICouponsPmtCoupon.CouponType.kupon){
					aNazwa.append("[PC-Loyalty] Wydruk kuponu kwotowego o wartości ");
				} else {
					aNazwa.append("[PC-Loyalty] Wydruk bonu kwotowego o wartości ");
				}
				aNazwa.append(aCoupon.getAmount()) 
				.append(" dla paragonu o numerze systemowym: ")
				.append(aSystemNumber);
				locLog.logEvent(Level.INFO, aNazwa.toString());
			}
		}
	}
	
	@Override
	public ILoyaltyCustomerSession createCustomerSession(String aCardCode,
			boolean isManualDiscountOverrideEnabled) {

		IWebLoyaltyDiscountRule[] aRules = new IWebLoyaltyDiscountRule[0];
		IWebLoyaltyDiscountRule[] aAllCouponExchangeRules = new IWebLoyaltyDiscountRule[0];
		// Keeps any unexpected exception so that the final error session can carry it when no
		// fallback session is built.
		Exception e = null;
		// Set only by communication failures. It makes the method build a zero-discount fallback
		// session instead of an error session.
		boolean CreteryaOffline = false;
		INumber aCardDiscount;
		// The card is built locally from the scanned code and the format and customer sources, so
		// it is available to the fallback branch even if the online read fails.
		ICustomerCard aCard = TCustomersFactory.createCustomerCard(aCardCode,
				this.locCardFmtDs, this.locCustDs);
		try {
			// The code is sent without leading zeros. For example, a scan of "000123" is looked up
			// as "123", as getCustomerCodeWithoutLeadingZeros returns it.
			TRPCLCardEntry aCardEntryInfo = pcLoyaltyOnlineController
					.readCardInfoFromService(aCard
							.getCustomerCodeWithoutLeadingZeros());
			aCardDiscount = aCardEntryInfo.getDiscount();
			// The card type arrives as text. If it can't be parsed, the NumberFormatException is
			// caught by the generic handler below.
			int aCustomerCardType = Integer.valueOf(aCardEntryInfo.getCardType());

			IWebLoyaltyDiscountRule[] aCouponExchangeRules = new IWebLoyaltyDiscountRule[0];
			IDateTime aCardValidUntil = aCard.getValidUntil();

			ILoyaltyDiscountSetter.IDiscountWithFrom aDefaultCustomerDiscount = TDiscountFactory
					.createDiscountAdapter(IDiscount.DiscountType.RATE,
							aCardDiscount,
							ILoyaltyDiscountSetter.DefaultDiscountFrom.RABAT_KONTRAHENTA);
			// On a successful read, the discount rate comes from the service and rules are read by
			// card type. The manual-override flag used is the service field, not the method
			// argument.
			return new TPCLoyaltyCustomerSession(
					aCard,
					aDefaultCustomerDiscount,
					this.locRuleManager,
					aCouponExchangeRules,
					IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType.BY_CARD_TYPE,
					new Integer(aCustomerCardType),
					true,
					aCardValidUntil,
					1,
					true,
					aRules,
					aAllCouponExchangeRules,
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
		} catch (EPCLoyaltyInterfaceException e1) {
			// The service answered with an interface error, so an error session carrying that
			// exception is returned at once, with no rule reading and no fallback.
			return new TPCLoyaltyCustomerSession(this.locLoyaltyUserInterface,
					this.locLog, this.locDataProv, this.locCouponPrinter,
					this.locForbiddenPaymentTypes, this.locCzyObslugaPoziomuCen, this.locIsManualDiscountOverride, e1,
					null, this.pcLoyaltyOnlineController, this.locPCLDataProv,
					this.locIsShowCustomerName, IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType.NONE);

		} catch (EXMLCommException | SocketTimeoutException ed) {
			// Only these two exception types count as offline. The session is then built from
			// local card data alone.
			CreteryaOffline = true;
			// blad komunikacji - sesja tworzona bez danych z serwisu
		} catch (Exception ex) {
			ex.getMessage();
			e = ex;
			// nieznany błąd
		}
		// A fallback session is built when the service was unreachable, or when the local card has
		// a discount level other than -1, or when it matches a card format. This means an
		// unexpected exception can still yield a usable session for a recognised card.
		if (CreteryaOffline || aCard.getDiscountLevel() != -1
				|| aCard.isCardFormat()) {
			// The fallback grants a zero rate and reads ALL rules instead of rules by card type,
			// because no card type is known without the service.
			try {
				ILoyaltyDiscountSetter.IDiscountWithFrom aDefaultCustomerDiscount = TDiscountFactory
						.createDiscountAdapter(
								IDiscount.DiscountType.RATE,
								TNumbersFactory.ZERO,
								ILoyaltyDiscountSetter.DefaultDiscountFrom.RABAT_KONTRAHENTA);

				IWebLoyaltyDiscountRule[] aCouponExchangeRules = new IWebLoyaltyDiscountRule[0];
				return new TPCLoyaltyCustomerSession(
						aCard,
						aDefaultCustomerDiscount,
						this.locRuleManager,
						aCouponExchangeRules,
						IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType.ALL,
						Integer.valueOf(-1),
						true,
						aCard.getValidUntil(),
						-1,
						false,
						aRules,
						aAllCouponExchangeRules,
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
			} catch (Exception e1) {
				// A failure while building the fallback is only logged. Control then falls through
				// to the error session below.
				locLog.logEvent(Level.SEVERE, e1.getMessage(), e1);
			}
		}

		// The last resort, reached when none of the fallback conditions held or the fallback
		// failed. Here e is null on the offline path and after an unrelated fallback failure.
		return new TPCLoyaltyCustomerSession(this.locLoyaltyUserInterface,
				this.locLog, this.locDataProv, this.locCouponPrinter,
				this.locForbiddenPaymentTypes, this.locCzyObslugaPoziomuCen,this.locIsManualDiscountOverride, e, null,
				this.pcLoyaltyOnlineController, this.locPCLDataProv,
				this.locIsShowCustomerName,
				IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType.NONE);
	}

	@Override
	public ILoyaltyCustomerSession createCustomerSession(
			IPinpad.IPinpadVerifyInfo aVerifyInfo,
			boolean isManualDiscountOverrideEnabled)
			throws ELoyaltyException {
		// Only the card PAN read by the pinpad is used. The rest of the verification info is
		// ignored, and the lookup follows exactly the path of the card-code variant.
		String pan = aVerifyInfo.getCardPAN();
		return createCustomerSession(pan, isManualDiscountOverrideEnabled);
	}

	@Override
	public ILoyaltyCustomerSession createCustomerSession(ICustomer aCust) {

		// The card is created from the format source only, with no code, so no online lookup
		// happens for a customer chosen by record. Its validity date is read from that empty card.
		ICustomerCard aCard = TCustomersFactory.createCustomerCard(locCardFmtDs);
		IDateTime aCardValidUntil = aCard.getValidUntil();
		IWebLoyaltyDiscountRule[] aRules = new IWebLoyaltyDiscountRule[0];
		IWebLoyaltyDiscountRule[] aAllCouponExchangeRules = new IWebLoyaltyDiscountRule[0];
		IWebLoyaltyDiscountRule[] aAllBenefitRules = new IWebLoyaltyDiscountRule[0];

		ILoyaltyDiscountSetter.IDiscountWithFrom aDefaultCustomerDiscount = TDiscountFactory
				.createDiscountAdapter(
						IDiscount.DiscountType.RATE,
						TNumbersFactory.ZERO,
						ILoyaltyDiscountSetter.DefaultDiscountFrom.RABAT_KONTRAHENTA);

		// Uses a zero rate with ALL rules. The customer's default price level goes in the slot
		// where the other factories pass -1 or 1.
		return new TPCLoyaltyCustomerSession(
				aCard,
				aDefaultCustomerDiscount,
				this.locRuleManager,
				aRules,
				IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType.ALL,
				Integer.valueOf(-1),
				true,
				aCardValidUntil,
				aCust.getDefaultPriceLevel(),
				false,
				aAllCouponExchangeRules,
				aAllBenefitRules,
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
	public void dispose() {
		// Stops the controller's offline thread through its field. The controller must still be
		// set when dispose is called.
		pcLoyaltyOnlineController.locPcLoyaltyOffLineThread.dispose();
	}

	/**
	 * Exposes the loyalty-specific data provider that is also passed into every session created
	 * here.
	 */
	public IPCLoyaltyServiceDataProvider getDataProv(){
		return this.locPCLDataProv;
	}

	@Override
	public String getNameTitle() {
		return "System lojalnościowy Galnolix";
	}

	@Override
	public String getNameUnique() {
		return NAME;
	}

	public TPCLVoucherCalcInfo calculateVoucher(ILoyaltyDiscountSetter aDiscountSetter, ILoyaltyCustomerSession aCustomerSession,
												TRPCLTransactionVoucher aVoucherOperatation)
	{
		TPCLoyaltyCustomerSession aPCLCustomerSession = null;
		// Resolving the loyalty session works the same way in every method below: use the session
		// directly, or unwrap it from a multi-loyalty session. Any other type, or a wrapper
		// without one, leaves it null.
		if(aCustomerSession instanceof TPCLoyaltyCustomerSession){
			aPCLCustomerSession = (TPCLoyaltyCustomerSession) aCustomerSession;
		} else if(aCustomerSession instanceof TManyLoyaltySession){
			if(((TManyLoyaltySession)aCustomerSession).getPCLCustSession()!= null){
				aPCLCustomerSession = ((TManyLoyaltySession)aCustomerSession).getPCLCustSession();
			}
		}
		// With no loyalty session no voucher can be added, so callers get null instead of
		// calculation info and must check for it.
		if(aPCLCustomerSession==null){
			return null;
		}
		// Turns the transaction voucher record into a voucher through the factory. The session
		// adds it against the discount setter and returns the calculation result.
		return aPCLCustomerSession.addVoucher(aDiscountSetter, TPCLoyaltyFactory.createVoucher(aVoucherOperatation));
	}
	
	public ILoyaltyDiscountSetter.IVoucherInfo[] getVouchers(ILoyaltyCustomerSession aCustomerSession)
	{
		TPCLoyaltyCustomerSession aPCLCustomerSession = null;
		if(aCustomerSession instanceof TPCLoyaltyCustomerSession){
			aPCLCustomerSession = (TPCLoyaltyCustomerSession) aCustomerSession;
		} else if(aCustomerSession instanceof TManyLoyaltySession){
			if(((TManyLoyaltySession)aCustomerSession).getPCLCustSession()!= null){
				aPCLCustomerSession = ((TManyLoyaltySession)aCustomerSession).getPCLCustSession();
			}
		}
		if(aPCLCustomerSession==null){
			// An empty array, not null, lets callers iterate without a null check when there is no
			// loyalty session.
			return new ILoyaltyDiscountSetter.IVoucherInfo[0];
		}
		
		// Returns the session's vouchersRe array as the session holds it.
		return aPCLCustomerSession.vouchersRe;
	}
	
	public void removeVouchers(ILoyaltyDiscountSetter aDiscountSetter, ILoyaltyCustomerSession aCustomerSession){
		TPCLoyaltyCustomerSession aPCLCustomerSession = null;
		if(aCustomerSession instanceof TPCLoyaltyCustomerSession){
			aPCLCustomerSession = (TPCLoyaltyCustomerSession) aCustomerSession;
		} else if(aCustomerSession instanceof TManyLoyaltySession){
			if(((TManyLoyaltySession)aCustomerSession).getPCLCustSession()!= null){
				aPCLCustomerSession = ((TManyLoyaltySession)aCustomerSession).getPCLCustSession();
			}
		}
		if(aPCLCustomerSession==null){
			return;
		}
		
		// Removal works on the given discount setter, so the same setter used when vouchers were
		// added should be passed here.
		aPCLCustomerSession.removeVouchers(aDiscountSetter);
	}
	
	public void calculatePointsPayments(ILoyaltyDiscountSetter locatDiscSetter, ILoyaltyCustomerSession aCustomerSession, INumber localNewAmountPointsToPaid) throws EPCLoyaltyPaymentCalculatePointException{
		TPCLoyaltyCustomerSession aPCLCustomerSession = null;
		if(aCustomerSession instanceof TPCLoyaltyCustomerSession){
			aPCLCustomerSession = (TPCLoyaltyCustomerSession) aCustomerSession;
		} else if(aCustomerSession instanceof TManyLoyaltySession){
			if(((TManyLoyaltySession)aCustomerSession).getPCLCustSession()!= null){
				aPCLCustomerSession = ((TManyLoyaltySession)aCustomerSession).getPCLCustSession();
			}
		}
		if(aPCLCustomerSession==null){
			return;
		}
		
		// The existing points payment is cleared first, then calculated again from the new amount,
		// so each call starts from a cleared state instead of building on the previous result.
		aPCLCustomerSession.clearPointsPayment(locatDiscSetter);
		aPCLCustomerSession.calculatePointsPayment(locatDiscSetter, localNewAmountPointsToPaid);
	}
	
	public void clearPointsPayment(ILoyaltyDiscountSetter locatDiscSetter, ILoyaltyCustomerSession aCustomerSession){
		TPCLoyaltyCustomerSession aPCLCustomerSession = null;
		if(aCustomerSession instanceof TPCLoyaltyCustomerSession){
			aPCLCustomerSession = (TPCLoyaltyCustomerSession) aCustomerSession;
		} else if(aCustomerSession instanceof TManyLoyaltySession){
			if(((TManyLoyaltySession)aCustomerSession).getPCLCustSession()!= null){
				aPCLCustomerSession = ((TManyLoyaltySession)aCustomerSession).getPCLCustSession();
			}
		}
		if(aPCLCustomerSession==null){
			return;
		}		
		// A missing loyalty session makes this a no-op instead of an error.
		aPCLCustomerSession.clearPointsPayment(locatDiscSetter);
	}
	
	public INumber calculateMaxValuePointsPayment(ILoyaltyDiscountSetter locatDiscSetter, ILoyaltyCustomerSession aCustomerSession, INumber aSumValuePaymectnsInTrans){
		TPCLoyaltyCustomerSession aPCLCustomerSession = null;
		if(aCustomerSession instanceof TPCLoyaltyCustomerSession){
			aPCLCustomerSession = (TPCLoyaltyCustomerSession) aCustomerSession;
		} else if(aCustomerSession instanceof TManyLoyaltySession){
			if(((TManyLoyaltySession)aCustomerSession).getPCLCustSession()!= null){
				aPCLCustomerSession = ((TManyLoyaltySession)aCustomerSession).getPCLCustSession();
			}
		}
		if(aPCLCustomerSession==null){
			// Zero means no points payment is allowed when there is no loyalty session.
			return TNumbersFactory.ZERO;
		}
		
		// The session works out the cap from the discount setter and the sum of payments already
		// made in the transaction.
		return aPCLCustomerSession.calculateMaxValuePointsPayment(locatDiscSetter, aSumValuePaymectnsInTrans);
	}
	
	public boolean isCardAcceptedOnline(ILoyaltyCustomerSession aCustomerSession){
		TPCLoyaltyCustomerSession aPCLCustomerSession = null;
		if(aCustomerSession instanceof TPCLoyaltyCustomerSession){
			aPCLCustomerSession = (TPCLoyaltyCustomerSession) aCustomerSession;
		} else if(aCustomerSession instanceof TManyLoyaltySession){
			if(((TManyLoyaltySession)aCustomerSession).getPCLCustSession()!= null){
				aPCLCustomerSession = ((TManyLoyaltySession)aCustomerSession).getPCLCustSession();
			}
		}
		if(aPCLCustomerSession==null){
			// A missing loyalty session counts as not accepted online.
			return false;
		}
		return aPCLCustomerSession.isAcceptedOnline();
	}
	
	/**
	 * 
	 * <p>
	 * Metoda sprawdzająca, czy sesja klienta zawiera regułę rabatu za punkty.
	 * </p>
	 * 
	 * 
	 * @param <b>aCustomerSession</b> sesja lojalnościowa klienta
	 */
	public boolean isContainsRuleRabatZaPunkty(ILoyaltyCustomerSession aCustomerSession){
		// A missing loyalty session counts as having no points-discount rule.
		TPCLoyaltyCustomerSession aPCLCustomerSession = null;
		if(aCustomerSession instanceof TPCLoyaltyCustomerSession){
			aPCLCustomerSession = (TPCLoyaltyCustomerSession) aCustomerSession;
		} else if(aCustomerSession instanceof TManyLoyaltySession){
			if(((TManyLoyaltySession)aCustomerSession).getPCLCustSession()!= null){
				aPCLCustomerSession = ((TManyLoyaltySession)aCustomerSession).getPCLCustSession();
			}
		}
		if(aPCLCustomerSession==null){
			return false;
		}
		return aPCLCustomerSession.isContainsRuleRabatZaPunkty(); 
	}
	
	public void setPCLPointsDiscount(ILoyaltyDiscountSetter aDisc, 
			ILoyaltyCustomerSession aCustomerSession, INumber aPoints,
			INumber aAmount, UdrIdentifier aUdrIdentifier) 
			throws ELoyaltyException {
		TPCLoyaltyCustomerSession aPCLCustomerSession = null;
		if(aCustomerSession instanceof TPCLoyaltyCustomerSession){
			aPCLCustomerSession = (TPCLoyaltyCustomerSession) aCustomerSession;
		} else if(aCustomerSession instanceof TManyLoyaltySession){
			if(((TManyLoyaltySession)aCustomerSession).getPCLCustSession()!= null){
				aPCLCustomerSession = ((TManyLoyaltySession)aCustomerSession).getPCLCustSession();
			}
		}
		// With no loyalty session the points discount is silently not applied.
		if(aPCLCustomerSession==null){
			return;
		}
		// The points, amount and identifier are stored as one discount object first. The discount
		// is then recalculated, so the setter reflects the new points discount at once.
		aPCLCustomerSession.setPCLPointsDiscount(new TPCLoyaltyDiscountForPoints(aPoints, aAmount, aUdrIdentifier));
		aPCLCustomerSession.calculateDiscount(aDisc);
	}
	
	public TPCLoyaltyDiscountForPoints getPCLPointsDiscount(ILoyaltyCustomerSession aCustomerSession){ 
		TPCLoyaltyCustomerSession aPCLCustomerSession = null;
		if(aCustomerSession instanceof TPCLoyaltyCustomerSession){
			aPCLCustomerSession = (TPCLoyaltyCustomerSession) aCustomerSession;
		} else if(aCustomerSession instanceof TManyLoyaltySession){
			if(((TManyLoyaltySession)aCustomerSession).getPCLCustSession()!= null){
				aPCLCustomerSession = ((TManyLoyaltySession)aCustomerSession).getPCLCustSession();
			}
		}
		// Null means either that no loyalty session was found or that the session holds no points
		// discount.
		if(aPCLCustomerSession==null){
			return null;
		}
		return aPCLCustomerSession.getPCLPointsDiscount();
	}
	
	
	public IWebLoyaltyCheckerRule.IWebLoyaltyCheckerRuleRabatZaPunkty checkRuleDiscountForPoints(ILoyaltyCustomerSession locCustSes, ILoyaltyDiscountSetter locDiscSetter) throws Exception{
		TPCLoyaltyCustomerSession aPCLCustomerSession = null;
		if(locCustSes instanceof TPCLoyaltyCustomerSession){
			aPCLCustomerSession = (TPCLoyaltyCustomerSession) locCustSes;
		} else if(locCustSes instanceof TManyLoyaltySession){
			if(((TManyLoyaltySession)locCustSes).getPCLCustSession()!= null){
				aPCLCustomerSession = ((TManyLoyaltySession)locCustSes).getPCLCustSession();
			}
		}
		// This is the only resolving method that throws when no loyalty session is found. The
		// others return a default value.
		if(aPCLCustomerSession==null){
			throw new Exception("Błąd tworzenia sesji lojalnościowej klienta");
		}
		
		return aPCLCustomerSession.checkRuleDiscountForPoints(locDiscSetter);
	}
	
	/**
	 * Reports the availability flag given at construction. Nothing in this class changes it
	 * afterwards.
	 */
	public boolean isRunningWithPcLoyalty() {
		return locIsPCLoyaltyAvailable;
	}
	
	
	
}
