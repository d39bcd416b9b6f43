package pl.com.galnolix.posbc;

/**
 * Exception thrown by the POS touch screen application when one of the pre-defined
 * error conditions occurs.
 */
public class EPOSApplicationException extends Exception {
	private static final long serialVersionUID = 1L;
	private final EExcType type;
	private final String addMessage;

	/**
	 * Creates POSApplicationException with exception type only and default message.
	 */
	public EPOSApplicationException(EExcType aType) {
		type=aType;
		addMessage="";
	}

	/**
	 * Creates POSApplicationException with exception type and user specified message
	 * (to be used as exception details - additional information).
	 */
	public EPOSApplicationException(EExcType aType, String aAddMessage) {
		type=aType;
		addMessage=aAddMessage;
	}

	/**
	 * Returns type of this exception.
	 */
	public EExcType getType() {
		return type;
	}

	/**
	 * Returns details message built for the reason of this exception.
	 */
	@Override
	public String getMessage() {
		// Types not listed here, such as IO_EXCEPTION, fall through to the enum name and ignore
		// addMessage.
		switch (type) {
		case INVALID_ARGUMENT_ITEM_PRICE_REQUIRED:
			return "Należy wprowadzić cenę towaru \""+addMessage+"\".";
		case INVALID_ARGUMENT_ITEM_QUANTITY_REQUIRED:
			return "Należy wprowadzić ilość towaru \""+addMessage+"\".";
		case INVALID_ARGUMENT_ITEM_WEIGHT_REQUIRED:
			return "Należy zważyć towar \""+addMessage+"\".";
		case ITEM_NOT_FOR_SALE:
			return "Towar o kodzie "+addMessage+" nie jest przeznaczony na sprzedaż.";
		case ITEM_NOT_FOUND:
			return "Nie znaleziono towaru/kuponu o kodzie "+addMessage+".";
		case APPLICATION_NOT_IN_PROPER_STATE_TRANSACTION_NOT_ACTIVE:
			return "Poważny błąd: wyłączony tryb transakcji!";
		case ARCHIVED_RECEIPTS_NOT_AVAILABLE:
			return "Archiwizacja paragonów nie jest możliwa.";
		case NO_ITEM_MATCH_FOR_COUPON:
			return "Nieznany kupon.";
		case TRANSACTION_RECEIPTS_NOT_AVAILABLE:
			// These two types show only the caller's text, so with the one-argument constructor
			// the message is empty.
			return addMessage;
		case INTERNAL_POSBC_ERROR:
			return addMessage;
		case UNRECOGNIZED_ERROR_CODE:
			// The Polish texts are user-facing; addMessage is inserted as given, so a null detail
			// prints as "null".
			return "Wystąpił poważny błąd, który należy zgłosić serwisowi:\n"+addMessage;
		case ADD_TENDER_ERROR:
			return "Problem podczas realizacji płatności:\n"+addMessage;
		}
		return type.toString();
	}

	/**
	 * Returns a string representation of this exception's type.
	 */
	public String getTypeAsString() {
		// Only the four compound types get a colon-separated form splitting category and reason;
		// all others return the enum name.
		switch (type) {
		case INVALID_ARGUMENT_ITEM_PRICE_REQUIRED:
			return "INVALID_ARGUMENT:ITEM_PRICE_REQUIRED";
		case INVALID_ARGUMENT_ITEM_QUANTITY_REQUIRED:
			return "INVALID_ARGUMENT:ITEM_QUANTITY_REQUIRED";
		case INVALID_ARGUMENT_ITEM_WEIGHT_REQUIRED:
			return "INVALID_ARGUMENT:ITEM_WEIGHT_REQUIRED";
		case APPLICATION_NOT_IN_PROPER_STATE_TRANSACTION_NOT_ACTIVE:
			return "APPLICATION_NOT_IN_PROPER_STATE:TRANSACTION_NOT_ACTIVE";
		}
		return type.toString();
	}
	
	/** Typ wyjątku */
	
	public enum EExcType {
		ITEM_NOT_FOUND,
		ITEM_NOT_FOR_SALE,
		INVALID_ARGUMENT_ITEM_WEIGHT_REQUIRED,
		INVALID_ARGUMENT_ITEM_QUANTITY_REQUIRED,
		INVALID_ARGUMENT_ITEM_PRICE_REQUIRED,
		APPLICATION_NOT_IN_PROPER_STATE_TRANSACTION_NOT_ACTIVE,
		ARCHIVED_RECEIPTS_NOT_AVAILABLE,
		TRANSACTION_RECEIPTS_NOT_AVAILABLE,
		NO_ITEM_MATCH_FOR_COUPON,
		INTERNAL_POSBC_ERROR,
		UNRECOGNIZED_ERROR_CODE,
		IO_EXCEPTION,
		UNSUPPORTED_OPERATION,
		REQUEST_IN_PROGRESS,
		SESSION_SWITCHBACK_IN_PROGRESS,
		REMOTE_EXCEPTION,
		INCONSISTENT_STATE_ERROR,
		SESSION_NOT_AVAILABLE,
		SESSION_NOT_READY,
		UNCHECKED_EXCEPTION,
		ADD_TENDER_ERROR,
		CONFIG_ERROR,
		REQUEST_ID_VALUE_NOT_INCREASING,
		INVALID_ARGUMENT,
		PML_EXCEPTION,
		INVALID_XML,
		INVALID_REQUEST,
		ERROR_PROCESSING_REQUEST,
		NULL_RESPONSE,
	}
}
