/*
 * Reports sales from the till to a Globsoft loyalty terminal through a shared exporter. The only
 * working step is in receiptCompleted, which sends saved sales that are not refunds to that
 * exporter. Every other query returns a fixed neutral value: zero points, empty strings, empty
 * arrays or null ids. Setters and notifications do nothing, and getCustomerPhoto always throws.
 * The inner info classes are built fresh on each call and hold no state. The exporter and its log
 * come from the service that creates the session.
 */
package pl.com.galnolix.retail.loyalty.globsoft;

import java.util.logging.Level;

import pl.com.galnolix.androshared.JavaAwt_Image;
import pl.com.galnolix.appbasegui.IUiToolkitBase;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.progress.BlockingProgressListener;
import pl.com.galnolix.retail.customers.ICustomerCardInfo;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.ALoyaltyDiscountCalculator;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyAccountInfo;
import pl.com.galnolix.retail.loyalty.ILoyaltyCustomerSession;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.ILoyaltyMessage;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsInfo;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsSession;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TLoyaltyReceiptSubtotalInfo;
import pl.com.galnolix.retail.paymentform.IPaymentForm;
import pl.com.galnolix.retail.storechainclient.IStoreChainSaleLimitInfo;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TGlobsoftCustomerSession extends ALoyaltyDiscountCalculator implements ILoyaltyCustomerSession {
	private final IUiToolkitBase ui;
	private final AGlobsoftExporter exporter;

	public TGlobsoftCustomerSession(AGlobsoftExporter anExporter, IUiToolkitBase aUi ) {
		// The base calculator is given the exporter's own log, so a null exporter fails here with
		// a NullPointerException.
		super( anExporter.log );
		ui = aUi;
		exporter = anExporter;
	}
	
	/**
	 * Every point counter is zero, there are no messages, and the details are an empty struct;
	 * isCalculatedZeroPoints still answers false.
	 */
	class TGlobsoftPoints implements ILoyaltyPointsInfo {

		public INumber getAccountBalance() {
			return TNumbersFactory.ZERO;
		}

		public ILoyaltyMessage[] getMessage() {
			return new ILoyaltyMessage[] {};
		}

		public INumber getTransactionPoints() {
			return TNumbersFactory.ZERO;
		}
                
        public UdrStruct getTransactionPointsDetails() {
            return new TBasicUdrStruct();
        } 

		public boolean isCalculatedZeroPoints() {
			return false;
		}

		public INumber getTransactionPointsOnAccountMother() {
			return TNumbersFactory.ZERO;
		}

		public INumber getTransactionIncomePoints() {
			return TNumbersFactory.ZERO;
		}

		public INumber getTransactionOutcomePoints() {
			return TNumbersFactory.ZERO;
		}
		
	}
	
	/**
	 * completed and waitForAnswer do nothing, so waiting returns at once whatever the timeout.
	 * Each getPoints call returns a new zero-valued TGlobsoftPoints.
	 */
	class TGlobsoftPointsSession implements ILoyaltyPointsSession {

		public void completed() {
		}

		public ILoyaltyPointsInfo getPoints() throws ELoyaltyException {
			return new TGlobsoftPoints();
		}

		public void waitForAnswer(long timeout) throws ELoyaltyException {
		}

		@Override
		public boolean isSavePointsLocal() {
			return false;
		}
	}
	
	/**
	 * The card and customer codes are empty, and the expiry date and both account ids are null;
	 * isValidUntil answers false alongside the null expiry.
	 */
	class TGlobsoftCustomerCardInfo implements ICustomerCardInfo{

		public String getCardCode() {
			return "";
		}

		public String getCustomerCode() {
			return "";
		}

		public IDateTime getValidUntil() {
			return null;
		}

		public boolean isValidUntil() {
			return false;
		}

		@Override
		public UdrIdentifier getCustomerAccountId() {
			return null;
		}

		@Override
		public UdrIdentifier getCustomerAccountMotherId() {
			return null;
		}
		
	}
	
	/**
	 * Every is... and getIsFleetMandatory... flag is false, and the fleet, points and sale-limit
	 * values are empty, zero or null. Only getServiceName and getServiceType identify the Globsoft
	 * service.
	 */
	class TGlobsoftAccountInfo implements ILoyaltyAccountInfo{

		public String getCustomerCardCode() {
			return "";
		}

		public String getCustomerName() {
			return "";
		}

		public ILoyaltyMessage[] getMessage() {
			return new ILoyaltyMessage[] {};
		}

		public INumber getPoints() {
			return TNumbersFactory.ZERO;
		}

		public UdrClosableIterator readLoyaltyHistory() throws ELoyaltyException {
			// History is an empty closable iterator built from an empty array, so a read yields no
			// rows rather than null.
			return UdrFactory.udrStructTab2ClosableIterator(new UdrStruct[]{});
		}

		public String getFleetCarDriverName() {
			return "";
		}

		public String getFleetCarLicencePlate() {
			return "";
		}

		public String getFleetCarMileage() {
			return "";
		}

		public String getFleetContract() {
			return "";
		}

		public String getFleetName() {
			return "";
		}

		public INumber getFleetPaymentCurrentLimit() {
			return TNumbersFactory.ZERO;
		}

		public boolean getIsFleetMandatoryCarCounterValue() {
			return false;
		}

		public boolean getIsFleetMandatoryCarDriverName() {
			return false;
		}

		public boolean getIsFleetMandatoryCarRegNo() {
			return false;
		}

		public boolean isFleetCarDriverName() {
			return false;
		}

		public boolean isFleetCarLicencePlate() {
			return false;
		}

		public boolean isFleetCarMileage() {
			return false;
		}

		public boolean isFleetContract() {
			return false;
		}

		public boolean isFleetName() {
			return false;
		}

		public boolean isFleetPaymentCurrentLimit() {
			return false;
		}

		public boolean isPoints() {
			return false;
		}
		
		public String getServiceName() {
			return "Globsoft";
		}
        
        public JavaAwt_Image getCustomerPhoto(BlockingProgressListener progressListener) throws ELoyaltyException {
                // A photo request always throws an ELoyaltyException with no message, matching
                // isCustomerPhoto returning false.
                throw new ELoyaltyException();
        }
        
        public boolean isCustomerPhoto() {
                return false;
        }
	
		@Override
		public IStoreChainSaleLimitInfo getSaleLimitInfo() {
			return null;
		}

		@Override
		public boolean isSaleLimitInfo() {
			return false;
		}

		@Override
		public ILoyaltyAccountInfo.ILoyaltyServiceType getServiceType() {
			return ILoyaltyAccountInfo.ILoyaltyServiceType.Globsoft;
		}
	}
	
	/**
	 * The transaction id and info are not read; each call returns a new points session with
	 * nothing to wait for.
	 */
	public ILoyaltyPointsSession createPointsSession( UdrIdentifier transactionId, ISaleTransactionInfo transactionInfo) {
		return new TGlobsoftPointsSession();
	}

	public ILoyaltyAccountInfo getAccountInfo() throws ELoyaltyException {
		return new TGlobsoftAccountInfo();
	}

	public ICustomerCardInfo getCardInfo() {
		return new TGlobsoftCustomerCardInfo();
	}

	public String getCustomerName() throws ELoyaltyException {
		return "";
	}

	public INumber getDefaultDiscountRate() throws ELoyaltyException {
		return TNumbersFactory.ZERO;
	}

	/**
	 * isAccepted is true and isAdditionalDiscountAllowed is true for any type and rate, so this
	 * session never rejects a customer or an extra discount.
	 */
	public boolean isAccepted() throws ELoyaltyException {
		return true;
	}
	
	public boolean isAdditionalDiscountAllowed(IDiscount.DiscountType discountType,
			INumber discountRate) {
		return true;
	}

	public boolean isCustomerInfo() {
		return false;
	}

	public void notifyPaymentFormUsed(IPaymentForm.PaymentType anUsedPaymentForm,
			String anUsedVoucherNo, ILoyaltyDiscountSetter discountSetter) {
	}

	public void receiptCompleted(boolean receiptSaved,
			ISaleTransactionInfo transactionInfo) {
		
		// A receipt is exported only when receiptSaved is true and the transaction is not a
		// refund; unsaved receipts and refunds send nothing.
		if(receiptSaved && !transactionInfo.isReceiptRefund()) {
			try {
				// The exported amount is the transaction value plus the packages value; for
				// example, 45.00 plus 0.50 sends 45.50.
				INumber transactionValue = transactionInfo.getTransactionValue().add(transactionInfo.getTransactionPackagesValue());
				// The timestamp is taken at the moment of completion with createDateTime, not from
				// transactionInfo. Register, cashier and system number are passed as given.
				exporter.exportReceipt(transactionInfo.getEcrNumber(), transactionInfo.getCashierNumber(), transactionInfo.getCashierName(), 
						TDateTimeFactory.createDateTime(), 
						transactionInfo.getSystemNumber(), transactionValue);
			}catch(Throwable th) {
				exporter.log.logEvent(Level.WARNING, "Nie można wysłać paragonu do terminala Globsoft");
			}
		}
	}

	public String getRejectionReason() {
		return "";
	}

	public void transactionVerify(ISaleTransactionInfo saleTransactionInfo)
			throws ELoyaltyException {
	}

	public int getCustomerDefaultPriceLevel() {
		return -1;
	}

	public boolean isDiscountRulesDisabled() {
		return false;
	}

	public boolean isSaveOnlyAsWZ() {
		return false;
	}

	/**
	 * The subtotal info is built with both flags false and an empty text, and the discount setter
	 * is not used.
	 */
	public ISaleTransactionInfo.ISaleSubtotalInfo receiptSubtotal(ILoyaltyDiscountSetter discountSetter) {
		return new TLoyaltyReceiptSubtotalInfo(false, false, "");
	}

	public void setDiscountRulesDisabled(boolean value) {
		
	}

	public void setIsCardDiscountDisabled(boolean isCardDiscountDisabled) {
		
	}

	@Override
	public void setCouponsList(ISaleTransactionInfo.ILoyaltyCouponInfo couponInfo) {
	}
	
	@Override
	public ICouponsPmtCoupon[] getCoupon() {
		return new ICouponsPmtCoupon[0];
	}

	@Override
	public void clearRateDiscounts(ILoyaltyDiscountSetter discountSetter) {
		
	}

	@Override
	public void setRabatProcKDR(INumber rabatProcKDR) throws ELoyaltyException {
		
	}

	@Override
	public ICouponsPmtCoupon[] getCouponsAndVouchersOnline() {
		return new ICouponsPmtCoupon[0];
	}

	
	/**
	 * isTheSameDiscountRule is always true and reloadDiscountRule is always false, so no discount
	 * rule reload is ever reported.
	 */
	@Override
	public boolean isTheSameDiscountRule() {
		return true;
	}

	@Override
	public boolean reloadDiscountRule() {
		return false;
	}

	@Override
	public void setWebRuleTab(IWebLoyaltyDiscountRule[] webRules) {
	}

	@Override
	public void clearUsedPaymentFormInfo(ILoyaltyDiscountSetter discountSetter) {
	}

}
