/*
 * Defines what a point-of-sale application must offer to the engine that TFactoryPosNCR builds:
 * sign-on and sign-off, item entry and changes, voids, tenders, loans and pickups, totals and
 * coupon handling. It also holds the value types those calls pass back. ItemResult describes one
 * scanned entry, Totals the running receipt figures, TenderResult the outcome of a payment step
 * and DataNeededResult a reply to a prompt. The types are plain holders, so any checks on them are
 * left to the implementations.
 */
package pl.com.galnolix.posncr;

import java.util.List;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public interface IPOSNCRApplication {
		/**
		 * Running receipt figures; every field is public and written directly by whoever fills it
		 * in.
		 */
		class Totals {
			public int ItemCount;
			public INumber TotalAmount;
			public INumber BalanceDue;
			public INumber ChangeDue;
			public INumber DiscountAmount;
			public INumber Points;
			public int ID;

			/**
			 * Each INumber field starts as the same TNumbersFactory.ZERO constant and both
			 * counters start at 0, so a fresh Totals reads as an empty receipt.
			 */
			public Totals() {
				ItemCount     = 0;
				TotalAmount   = TNumbersFactory.ZERO;
				BalanceDue    = TNumbersFactory.ZERO;
				ChangeDue     = TNumbersFactory.ZERO;
				DiscountAmount= TNumbersFactory.ZERO;
				Points        = TNumbersFactory.ZERO;
				ID            = 0;
			}

		}

		/**
		 * Result of processing one entry; its flags tell the caller what to do next, such as
		 * asking for a quantity, price or weight, checking age or verifying visually.
		 */
		class ItemResult {
			public static enum ItemType {Product, Coupon, CustomerCard}

			INumber quantity;
			INumber weight;
			INumber price;
			String CustomerMessage  = null;
			String name;
			/**
			 * Two separate identifiers: id is filled only by setData and read by getItemNumber,
			 * while ID is filled only by setID and read by getID.
			 */
			String id;
			String ID               = null;
			String UPC;
			String couponDescription=null;
			String CustomerAccountNumber = null;
			String couponAmount     = null;
			/**
			 * Optional nested ItemResult; it stays null unless setItemPackage is called.
			 */
			ItemResult itemPackage  = null;
			/**
			 * A new result counts as a Product until setItemType changes it.
			 */
			ItemType type           = ItemType.Product;
			boolean ItemException   = false;
			boolean TransactionException = false;
			boolean isQuantityRequired = false;
			boolean isPriceRequired    = false;
			boolean isWeightRequired   = false;
			boolean isCustomerCouponAdded = false;
			boolean startItem       = false;
			/**
			 * Zero means no age limit has been set.
			 */
			int     AgeRequired     = 0;
			boolean isVisualVerifyRequired = false;
			boolean inactive        = false;
			
			/**
			 * Keeps quantity and weight as given but stores price multiplied by
			 * TNumbersFactory.HUNDRED, so a price of 2.5 is stored as 250. The id becomes text, so
			 * 7 is stored as "7". price must not be null, because multiply is called on it.
			 */
			public void setData(String name, INumber quantity, INumber weight, INumber price, int id) {
				this.name       = name;
				this.quantity   = quantity;
				this.weight     = weight;
				this.price      = price.multiply(TNumbersFactory.HUNDRED);
				this.id         = Integer.toString(id);
			}

			public String getCustomerAccountNumber() {
				return CustomerAccountNumber;
			}

			public void setCustomerAccountNumber(String CustomerAccountNumber) {
				this.CustomerAccountNumber = CustomerAccountNumber;
			}

			public String getCustomerMessage() {
				return CustomerMessage;
			}

			public void setCustomerMessage(String CustomerMessage) {
				this.CustomerMessage = CustomerMessage;
			}

			public ItemResult getItemPackage() {
				return itemPackage;
			}

			public void setItemPackage(ItemResult itemPackage) {
				this.itemPackage = itemPackage;
			}

			public String getUPC() {
				return UPC;
			}
			
			public void setUPC(String UPC) {
				this.UPC    = UPC;
			}
			
			public String getID() {
				return ID;
			}
			
			public void setID(String ID) {
				this.ID    = ID;
			}			

			public String getCouponAmount() {
				return couponAmount;
			}

			public void setCouponAmount(String couponAmount) {
				this.couponAmount = couponAmount;
			}

			public String getCouponDescription() {
				return couponDescription;
			}

			public void setCouponDescription(String couponDescription) {
				this.couponDescription = couponDescription;
			}

			public void setStartItem(boolean startItem) {
				this.startItem = startItem;
			}

			public boolean isStartItem() {
				return startItem;
			}

			public void setInactive(boolean value) {
				this.inactive = value;
			}

			public boolean isInactive() {
				return this.inactive;
			}

			public String getItemNumber() {
				return id;
			}

			public boolean getItemException() {
				return ItemException;
			}

			public void setItemException(boolean value) {
				ItemException = value;
			}
			
			public boolean getTransactionException() {
				return TransactionException;
			}

			public void setTransactionException(boolean value) {
				TransactionException = value;
			}

			public ItemType getItemType() {
				return type;
			}
			
			public void setItemType(ItemType itemType) {
				type = itemType;
			}
			
			public boolean getIsQuantityRequired() {
				return isQuantityRequired;
			}

			public void setIsQuantityRequired(boolean isQuantityRequired) {
				this.isQuantityRequired = isQuantityRequired;
			}

			public boolean getIsPriceRequired() {
				return isPriceRequired;
			}

			public void setIsPriceRequired(boolean isPriceRequired) {
				this.isPriceRequired = isPriceRequired;
			}

			public boolean getIsWeightRequired() {
				return isWeightRequired;
			}

			public void setIsWeightRequired(boolean isWeightRequired) {
				this.isWeightRequired = isWeightRequired;
			}

			public int getAgeRequired() {
				return AgeRequired;
			}

			public void setAgeRequired(int AgeRequired) {
				this.AgeRequired = AgeRequired;
			}

			public boolean getIsVisualVerifyRequired() {
				return isVisualVerifyRequired;
			}

			public void setIsVisualVerifyRequired(boolean value) {
				this.isVisualVerifyRequired = value;
			}

			public boolean getCustomerCouponAdded() {
				return isCustomerCouponAdded;
			}

			public void setCustomerCouponAdded(boolean value) {
				this.isCustomerCouponAdded  = value;
			}
		}

		/**
		 * Outcome of one processTender call; totals stays null and receiptID stays 0 until they
		 * are set.
		 */
		class TenderResult {
			Totals totals                   = null;
			int    receiptID                = 0;
			boolean isPaymentFinished       = false;
			boolean isTenderAccepted        = false;
			/**
			 * amount and messageError are kept as text and are null until set.
			 */
			String  amount                  = null;
			String  messageError            = null;
			boolean voidReceipt             = false;
			  
            public Totals getTotals() {
            	return totals;
            }

            public void setTotals(Totals totals) {
            	this.totals = totals;
            }

            public int getReceiptID() {
				return receiptID;
			}

			public void setReceiptID(int value) {
				this.receiptID  = value;
			}

			public String getAmount() {
				return amount;
			}

			public void setAmount(String value) {
				this.amount  = value;
			}

			public String getMessageError() {
				return messageError;
			}

			public void setMessageError(String value) {
				this.messageError = value;
			}

			public boolean isVoidReceipt() {
				return voidReceipt;
			}

			public void setVoidReceipt(boolean value) {
				this.voidReceipt = value;
			}

			public boolean isTenderAccepted() {
				return isTenderAccepted;
			}

			public void setTenderAccepted(boolean value) {
				this.isTenderAccepted  = value;
			}
			public boolean isPaymentFinished() {
				return isPaymentFinished;
			}

			public void setPaymentFinished(boolean value) {
				this.isPaymentFinished  = value;
			}
		}

		/**
		 * Reply to a prompt. The flags show which kind of reply came back, data carries typed
		 * input and yesNo carries a yes or no answer.
		 */
		class DataNeededResult {
			public boolean noAnswer     = false;
			public boolean isCancel     = false;
			public boolean isYesNo      = false;
			public boolean isData       = false;
			public String  data;
			public boolean yesNo;
		}

		/**
		 * Payment kinds that processTender accepts.
		 */
		public enum TenderType {
			Cash,
			Credit,
			Coupon,
			Tender20,
			Tender21,
			Tender22,
			Tender23,
			Tender24
		}
		
		public enum ReportType {
			FiscalReport,
			//Collected Card Receipts 
			CollectedCardReceipts,
			//Cash status report
			CashStatusReport,
			//Daily payment card
			CardPaymentDaily,
			//Last Payment Card
			CardPaymentLast,
			None,
		}

        /**
         * Most calls return a String or a result object; what the values mean is left to each
         * implementation.
         */
        String ValidateUserId(String userId, String credentials);
        String VoidTransaction(boolean recordModeEx);
        String SignOn(String userName, String passWord);
        String SignOff();
        void ShuttingDown( );
        ItemResult processChangeItemPrice(String receipID, String price);
        ItemResult processChangeItemQuantity(String receipID, String quantity);
        List<ItemResult> requestTransaction(TSSCOMessage requestTransaction);
        List<ItemResult> processItem(TSSCOMessage item);
        String processVoidItem(String receiptID);
        TenderResult processTender(TenderType type, String amount);
        String processLoan(String amount);
        String processPickup(String amount);
        void processCommand(String command);
        void processEnterTenderMode();
        Totals getTotals();
        void updateList();
        String getVersion();
        int getReceiptID();
        String getCouponUPC();
        void cancelCoupon();
}
