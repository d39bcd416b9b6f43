package pl.com.galnolix.posbc;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * This is the basic POS touch screen application interface.
 * All POS applications based on Java POSBC must implement this interface. 
 *
 */
public interface IPOSApplication {
	/**
	 * Adds a coupon entry.
	 */
	public IAddCouponResponse addCoupon(IBasicRequestFields aRequestInfo, String aCouponCode, String aDepartment, int aSupportedPOSVersion, INumber aAmount, INumber aBaseValue, boolean aAllowAutoAdd) throws EPOSApplicationException;

	/**
	 * Attaches a customer to the transaction.
	 */
	public void addCustomer(IBasicRequestFields aRequestInfo, String aMemberNumber, String aMemberName) throws EPOSApplicationException;

	/**
	 * Adds a customer birth date to the transaction.
	 */
	public void addCustomerBirthDate(IDateTime aBirthDate, boolean aVerifiedFlag)  throws EPOSApplicationException;

	/**
	 * Adds an item entry.
	 */
	public IAddItemResponse addItem(IBasicRequestFields aRequestInfo, String aItemCode, boolean aForce, String aDepartment, String aUPCVersion, INumber aQuantity, INumber aWeight, INumber aBaseUnitPrice, INumber aUnitPrice, INumber aExtendedPrice, String aWeightList, String aWeightEntryMethod, boolean aDepartmentItem)  throws EPOSApplicationException;

	/**
	 * Adds the application defaults lines to the transaction receipt.
	 */
	public void addReceiptLines()  throws EPOSApplicationException;

	/**
	 * Adds a tender entry.
	 */
	public IAddTenderResponse addTender(IBasicRequestFields aRequestInfo, ETenderType aType, INumber aAmount, INumber aChangeAmount, String aApproval, boolean aTrueAccountSpecified)  throws EPOSApplicationException;

	/**
	 * Archives the current receipts.
	 */
	public void archiveCurrentReceipts(String[] aReceiptMediaTypes, boolean aReceiptForced) throws EPOSApplicationException;

	/**
	 * Retrieves summary data for the current transaction.
	 */
	public ITransactionTotals getTotals() throws EPOSApplicationException;

	/**
	 * Initializes this POS application. This must be done successfully before any transaction can start.
	 */
	public void initialize(IBasicRequestFields aRequestInfo, int aMaxItemLength, boolean aScannerPresent) throws EPOSApplicationException;

	/**
	 * Initializes printers connected to POS during a Session Switch.
	 */
	public void initializePrinter(IBasicRequestFields aRequestInfo)  throws EPOSApplicationException;

	/**
	 * Prints a line in receipt format.
	 */
	public void print(String aOut, boolean aDoubleWide) throws EPOSApplicationException;

	/**
	 * Prints selected archived receipts.
	 */
	public void printArchivedReceipts(boolean aAllReceipts) throws EPOSApplicationException;

	/**
	 * Prints archived receipts for the specified transactions.
	 */
	public void printCurrentReceipts(String[] aTransactions, boolean aCutPaper) throws EPOSApplicationException;

	/**
	 * Removes archived receipts.
	 */
	public void purgeArchivedReceipts() throws EPOSApplicationException;

	/**
	 * Queries the POS application status.
	 */
	public IQueryStatusResponse queryStatus() throws EPOSApplicationException;

	/**
	 * Replays the voided items in the current transaction.
	 */
	public void replayCurrentReceipts(String[] aTransactions) throws EPOSApplicationException;

	/**
	 * Requests POS application status events.
	 */
	public void reportStatusEvents(IBasicRequestFields aRequestInfo) throws EPOSApplicationException;

	/**
	 * Reprints receipts.
	 */
	public void reprintReceipts(String[] aTransactions, boolean aReceiptForced, int aCount) throws EPOSApplicationException;

	/**
	 * Signs the operator out.
	 */
	public void signOff()  throws EPOSApplicationException;

	/**
	 * Suspends the current transaction.
	 */
	public ISuspendResponse suspend(IBasicRequestFields aRequestInfo, boolean aCancelPrompt) throws EPOSApplicationException;

	/**
	 * Terminates the current operator session.
	 */
	public void terminate(boolean aCancelPrompt, boolean aSessionForced)  throws EPOSApplicationException;

	/**
	 * Voids the most recent non-tender item in the current transaction.
	 */
	public IVoidLastItemResponse voidLastItem(IBasicRequestFields aRequestInfo, boolean aCancelPrompt)  throws EPOSApplicationException;

	/**
	 * Voids the current transaction.
	 */
	public IVoidTransactionResponse voidTransaction(IBasicRequestFields aRequestInfo, boolean aCancelPrompt) throws EPOSApplicationException;
	
	/**
	 * The <code>ICallbackResponse</code> defines response data that is sent in response to
	 * the <code>ICallbackRequest</code>. This object contains all the information needed to
	 * signal the cancel request or define the data collected by the CallbackRequest.
	 */
	public interface ICallbackResponse {
		
		/**
		 * The <code>ICallbackData</code> defines the description and
		 * value of a data field.
		 */
		public interface ICallbackData {
			/** 
			 * <p>The <code>fieldData</code> attribute is a generic
			 * data representation of a data field value inside the
			 * <code>ICallbackData</code>.</p>
			 */
			public String getFieldData();
			
			/** 
			 * <p>The <code>fieldID</code> attribute corresponds to the ICallbackDataField fieldID
			 * that contains the description of this value.</p>
			 */
			public int getFieldID();
		}

		/**
		 * Returns the array of field values. These values must
		 * correspond to the requestData fields.
		 */
		public ICallbackData[]	getCallbackData();
		
		/**
		 * Returns the callback request ID.
		 */
		public int				getID();
		
		/**
		 * Returns the type of this callback response.
		 */
		public ICallbackRequest.ERequestType getRequestType();
			
		/**
		 * Returns <code>true</code> if the cancel button was pushed.
		 */
		public boolean			getCancel();
	}

	/**
	 * The <code>ICallbackRequest</code> defines information and data that is sent to the POS
	 * to display a generic callback. The <code>ICallbackRequest</code> contains the information
	 * used for display and the format of the data.
	 */
	public interface ICallbackRequest {
		/**
		 * An <code>ICallbackDataField</code> defines the
		 * format of the data and the description that goes
		 * to the display.
		 */
		public interface ICallbackDataField {
			/**
			 * Represents the type of data to be displayed.
			 */
			public enum ECallbackDataFieldType {
				/**
				 * For CHOICE the allowed values come from getUserSelections; other types ignore
				 * that list.
				 */
				NUMERIC,
				CHOICE,
				DATE,
				CURRENCY,
			}
			
			/** 
			 * Returns this field associate ID.
			 */
			public int				getFieldID();
			
			/** 
			 * Returns the requirement state for this field.
			 */
			public boolean			getRequired();
			
			/** 
			 * Returns the type of the data field.
			 * If this value is CHOICE, getUserSelections() defines the user selection list.
			 */
			public ECallbackDataFieldType	getDataType();

			/** 
			 * Returns the default data value.
			 */
			public String			getDefaultValue();
			
			/** 
			 * Returns <code>true</code> if the getDefaultValue value should be masked
			 */
			public boolean			getSecure();
			
			/** 
			 * Returns the label for this field, which will be displayed to by the pos.
			 */
			public String			getLabel();
			
			/** 
			 * Returns the minimum length of the datafield.
			 */
			public int				getMinLength();
			
			/** 
			 * Returns the maximum length of the datafield.
			 */
			public int				getMaxLength();
			
			/**
			 * <p>If the DataType for the datafield is <code>CHOICE</code>, return the array of user selections supported for the datafield.</p>
			 */
			public ICallbackUserSelection[] getUserSelections();
		
			/** 
			 * <p>The <code>ICallbackUserSelection</code> objects supports the description for each
			 *  user selection and denotes if the selection can be the default.</p>
			 */
			public interface ICallbackUserSelection {
			
				/** 
				 * <p>The <code>defaultSelection</code> attribute specifies if this values can be set as the default.</p>
				 */
				public boolean			getDefaultSelection();
				
				/** 
				 * <p>The <code>selectionDescription</code> attribute  contains the description for this user selection.</p>
				 */
				public String			getSelectionDescription();
				
				/** 
				 * <p>The <code>selectionKey</code> attribute  denotes the internal index used with this user selection. This value will be returned if this
				 * selection is made.</p>
				 */
				public int				getSelectionKey();
			
			}
		}

		/**
		 * Represents the type of generic callback request
		 * this is.
		 */
		public enum ERequestType {
			GENERICCALLBACK
		}

		/**
		 * Represents the required authority level required to be able to run a generic callback request.
		 */
		public enum EAuthorityLevel {
			CUSTOMER,
			OPERATOR,
			MANAGER,
		}
		
		/**
		 * Returns the array of data fields that define what data should be collected.
		 */
		public ICallbackDataField[]	getDataFieldList();
		
		/** 
		 * Returns the generic callback request id.
		 */
		public int			getID();
		
		/**
		 * Returns the identifier of the request this generic callback belongs to.
		 */
		public int 			getRequestID();
		
		/**
		 * Returns the type of this generic callback request.
		 */
		public ERequestType	getRequestType();
		
		/** 
		 * Returns the text for the title of the display.
		 */
		public String			getTitle();
		
		/** 
		 * Returns the text for the prompt.
		 */
		public String			getPrompt();
		
		/** 
		 * Returns <code>true</code> if cancel is allowed.
		 */
		public boolean			getCanCancel();
		
		/** 
		 * This represents the authority level required to process this generic request successfully.
		 */
		public EAuthorityLevel	getAuthorityLevel();
		
		/** 
		 * This is the information needed for the secondlevel POS display to be able to set the display correctly.
		 */
		public String getCallbackHeaderExtension();
	}
	
	/**
	 * Represents the status of a transaction.
	 */
	public enum EEventTransactionStatus {
		TRANSACTION_END,
		TRANSACTION_START,
		TRANSACTION_SUSPENDED,
		TRANSACTION_VOID
	}
	
	/**
	 * Update kind for a receipt event, paired with a start index and the affected formatted lines.
	 */
	public enum EEventPOSReceiptUpdateType {
		Add,
		EndReceipt,
		Modify,
		Remove
	}
	
	/**
	 * Represents the status of the POSBC engine. 
	 */
	public interface IQueryStatusResponse
	extends IBasicResponseFields {
		/**
		 * Represents the status of POSBC.
		 */
		public enum EPosbcStatus {
	        IN_TRANSACTION,
	        INCOSISTENT_STATE,
	        INITIALIZED,
	        NOT_IN_TRANSACTION,
	        NOT_INITIALIZED,
	        NOT_USABLE,
	        PROCESSING_REQUEST,
	        PROCESSING_SESSION_SWITCHBACK,
	        SIGNED_OFF,
		}

		/**
		 * Returns the description of the current POSBC status.
		 */
		public String		getDescription();
		
		/**
		 * Returns the maintenance level.
		 */
		public int			getMaintenenceLevel();
		
		/**
		 * Returns the release level.
		 */
		public int			getRelease();
		
		/**
		 * Returns the POSBC status.
		 */
		public EPosbcStatus	getStatus();
		
		/**
		 * Returns the totals for the current transaction.
		 */
		public ITransactionTotals	getTotals();
		
		/**
		 * Returns the current transactionID.
		 */
		public int			getTransactionId();
		
		/**
		 * Returns the version of POSBC.
		 */
		public int			getVersion();		
		
		/**
		 * Returns <code>true</code> if the session has an active transaction. 
		 */
		public boolean		isInTransaction();
	}
	
	/**
	 * Defines the data that goes out on an Event for the full PosBC status as described in 
	 * <code>IQueryStatusResponse</code>
	 */
	public interface IEventPosbcStatus {
		/**
		 * This enum represents the severity of the event.
		 */
		public enum ESeverity {
			ERROR, INFO, SEVERE, WARNING
		}

		/** 
		 * This represents the printer status. 
		 */
		public enum EPrinterStatus {
			COVER_OK, COVER_OPEN, INITIALIZED, OFFLINE, ONLINE, PAPER_EMPTY, PAPER_OK
		}

		/**
		 * This represents the OTHER status.
		 */
		public enum EOtherStatus {
			CONNECTED_TO_POS, CONNECTING_TO_POS, POS_CONNECTION_LOST, POS_CONNECTION_RESTORED,
			POS_RESOURCES_INITIALIZED, POS_SESSION_READY, POS_SESSION_SWITCHBACK_CANCELLED, 
			POS_SESSION_SWITCHBACK_IN_PROGRESS, RECOVERY_ERROR, 
			RELEASING_POS_RESOURCES, RELEASING_SESSION_RESOURCES, 
			WAITING_FOR_CARD_SWIPE, WAITING_FOR_HOST_RESPONSE, 
			WAITING_FOR_PINPAD_INPUT, WAITING_FOR_SIGNATURE
		}
		
		/**
		 * This represents the type of status event this is.
		 */
		public enum EEventStatusType {
			MSRStatus,
			PinpadStatus,
			POSBCStatus,
			POSStatus,
			PrinterStatus
		}

		/**
		 * Returns the message to display when reporting the status.
		 */
		public String			getStatusMessage();

		/**
		 * Returns the type of status this is. 
		 */
		public EEventStatusType		getType();
		
		/**
		 * A broad categorization of severity.
		 */
		public ESeverity		getSeverity();
		
		/**
		 * Returns the printerStatus. Only valid if the statusType is PrinterStatus.
		 */
		public EPrinterStatus	getPrinterStatus();
		
		/**
		 * Returns the otherStatus. Only valid if the statusType is POSBCStatus.
		 */
		public EOtherStatus	getOtherStatus();
	}

	/** 
	 * The <code>IItemLine</code> interface contains all the
	 * information needed to describe an item on the receipt.
	 */
	public interface IItemLine {
		/** 
		 * Returns the department number or category for this item.
		 */
		public String		getDepartmentNumber();
		
		/** 
		 * Returns the description of this item.
		 */
		public String			getDescription();
		
		/** 
		 * The extended price for this line item.
		 */
		public INumber		getExtendedPrice();
		
		/** 
		 * Identifies the item.
		 */
		public String			getItemIdentifier();
		
		/** 
		 * Returns the quantity number of the item.
		 */
		public INumber		getQuantity();
		
		/** 
		 * Returns the restricted age value. If this value is not 0, an age check is required when selling the item.
		 */
		public int			getRestrictedAge();
		
		/** 
		 * Returns <code>true</code> if this line item is voided.
		 */
		public boolean		getVoidFlag();
		
		/** 
		 * Returns the weight quantity number of this item.
		 */
		public INumber		getWeight();
	}

	/** 
	 * The <code>IItemCoupon</code> interface contains all the
	 * information needed to describe a coupon on the receipt.
	 */
	public interface IItemCoupon {
		/** 
		 * This will be the main description on the receipt.
		 */
		public String			getDescription();
		
		/** 
		 * Identifies this coupon item.
		 */
		public String			getItemIdentifier();
		
		/** 
		 * Returns the quantity number of the item.
		 */
		public INumber		getQuantity();
		
		/** 
		 * Returns the value of this coupon.
		 */
		public INumber		getValue();
		
		/** 
		 * Returns <code>true</code> if this coupon is voided.
		 */
		public boolean		getVoidFlag();
	}
	
	/** 
	 * The <code>IItemTender</code> interface contains all the
	 * information needed to describe a tender.
	 */
	public interface IItemTender {
		/** 
		 * Returns the tender amount
		 */
		public INumber		getAmount();

		/**
		 * Returns <code>true</code> if this tender satisfies the balance due.
		 */
		public boolean		getBalanceDueSatisfied();

		/** 
		 * Returns the cash back amount
		 */
		public INumber		getCashBackAmount();

		/** 
		 * Returns the change due for this tender.
		 */
		public INumber		getChange();

		/** 
		 * This will be the main description on the receipt.
		 */
		public String			getDescription();

		/** 
		 * Defines the line item type
		 */
		public String			getLineItemType();

		/** 
		 * Returns the tender type
		 */
		public ETenderType		getType();

		/**
		 * Returns if this tender has been voided.
		 */
		public boolean		getVoidFlag();
	}

	/** 
	 * The <code>ISuspendResponse</code> defines the data
	 * that is sent back as a response to a requested suspend
	 * transaction. This object contains the transaction ID and 
	 * the void tender response for receipt generation.
	 */
	public interface ISuspendResponse
	extends IBasicResponseFields {
		/** 
		 * Returns the current terminal number.
		 */
		public int				getTerminalNumber();

		/** 
		 * Returns the transaction ID associated with the
		 * suspended transaction.
		 */
		public int				getTransactionID();

		/** 
		 * Returns the void tender response associated with 
		 * this receipt, to be printed to the receipt.
		 */
		public IItemTender[]		getVoidTenderResponseList();
	}
	
	/** 
	 * The <code>ITransactionTotals</code> defines the totals
	 * data of the current transaction.
	 */
	public interface ITransactionTotals {
		/** 
		 * Returns the balance due.
		 */
		public INumber		getBalanceDue();
		
		/** 
		 * Returns the change due.
		 */
		public INumber		getChangeDue();
		
		/** 
		 * Returns the coupon totals.
		 */
		public INumber		getCouponTotal();
		
		/**
		 * Returns the foodstamp balance due.
		 */
		public INumber		getFoodstampBalanceDue();
		
		/** 
		 * Returns the foodstamp totals.
		 */
		public INumber		getFoodstampTotal();
		
		/** 
		 * Returns the subtotals.
		 */
		public INumber		getSubTotal();
		
		/** 
		 * Returns the tax.
		 */
		public INumber		getTax();
		
		/** 
		 * Returns the total of the tendered applied.
		 */
		public INumber		getTenderApplied();
		
		/**
		 * Returns this transaction total.
		 */
		public INumber		getTotal();
		
		/** 
		 * Returns the total coupons.
		 */
		public int				getTotalCoupons();
		
		/** 
		 * Returns the total items.
		 */
		public int				getTotalItems();
		
		/** 
		 * Returns the total savings.
		 */
		public INumber		getTotalSavings();
	}

	/** 
	 * The <code>AddItemResponse</code> interface contains the information
	 * POS will need to list the new items on the receipt.
	 */
	public interface IAddItemResponse
	extends IBasicResponseFields {
		/** 
		 * Returns the items that were added to the transaction.
		 */
		public IItemLine[] getLineItems();
	}
	
	/** 
	 * The <code>AddCouponResponse</code> interface contains the information
	 * POS will need to list the new items on the receipt.
	 */
	public interface IAddCouponResponse
	extends IBasicResponseFields {
		/** 
		 * Returns the coupons that were added to the transaction.
		 */
		public IItemCoupon[] getCoupons();
	}
	/**
	 * Response to an add tender request.
	 */
	public interface IAddTenderResponse
	extends IBasicResponseFields {
		/**
		 * Returns the current tender, applied amount and change. 
		 */
		public IItemTender	getTenderInfo();

		/**
		 * Indicates if signature is needed.
		 */
		public boolean		getSignatureNeeded();
	}

	/**
	 * This <code>VoidLastItemResponse</code> object contains the
	 * line and coupons that need to be changed on the receipt.  
	 */
	public interface IVoidLastItemResponse
	extends IBasicResponseFields {
		/** 
		 * Returns the coupons affected by voiding the last item.
		 */
		public IItemCoupon[] getCouponItems();

		/** 
		 * Returns the voided line item.
		 */
		public IItemLine getLineItem();
	}

	/** 
	 * Ths <code>VoidTransactionResponse</code> object contains the
	 * array filled with tender data generated for receipt printing.
	 */
	public interface IVoidTransactionResponse
	extends IBasicResponseFields {
		/** 
		 * Returns tender information included with the void response.
		 */
		public IItemTender[] getTenders();
	}
	
	/**
	 * Data that all responses inherit from.
	 */
	public interface IBasicResponseFields {
	}
	
	/**
	 * Request data that all requests inherit from.
	 */
	public interface IBasicRequestFields {
		/**
		 * Fields every request carries: whether callbacks are allowed, the operator, and the
		 * request id.
		 */
		public boolean getEnableCallback();
		public String getOperatorId();
		public int getRequestID();
	}

	/** Rodzaj środka płatniczego przyjętego przez kasę */
	
	public enum ETenderType {
		Cash,
		Credit,
		Debit,
		EBTCash,
		EBTFoodStamp,
		GiftCard,
		Misc		 
	}
}
