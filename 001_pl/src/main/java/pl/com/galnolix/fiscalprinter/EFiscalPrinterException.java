/*
 * Checked exception for fiscal-printer operations that can carry a structured description: error
 * kind, receipt location, native code and messages. Constructors without a description keep the
 * default empty one, so getErrorDescription returns an object for those.
 */
package pl.com.galnolix.fiscalprinter;

public class EFiscalPrinterException  extends Exception {

	private static final long serialVersionUID = 1L;
	/**
	 * Starts as an empty description. The constructors that take errorDesc replace it with
	 * whatever they are given, null included.
	 */
	private IFPErrorDescription ErrorDesc = new TFPEmptyErrorDescription(); 
    
    
    public EFiscalPrinterException(String message,IFPErrorDescription errorDesc)  {
		super (message);
		this.ErrorDesc = errorDesc;
	}
	public EFiscalPrinterException(String message,IFPErrorDescription errorDesc, Exception ex)  {
		super (message,ex);
		this.ErrorDesc = errorDesc;
	}
	public EFiscalPrinterException(String message)  {
		super (message);
	}
	public EFiscalPrinterException(String message, Exception ex)  {
		super (message,ex);
	}
    
	

	public IFPErrorDescription getErrorDescription() {
		return ErrorDesc;
	}

	// --------------- IFPErrorDescription ---------------

	public enum FPErrorLocation { 
		UNKNOWN,
		RECEIPT_START,
		RECEIPT_ITEM,
		RECEIPT_END
	}
	
	public enum FPErrorType { 
		IO_ERROR, 
		LINE_ERROR, 
		TRANSACTION_ERROR, 
		OPERATION_NOT_POSSIBLE };
	
	public interface IFPErrorDescription {

		public FPErrorType getType();
		public FPErrorLocation getLocation();
		public int getNativeErrorCode();
		public String getMessage();
		public String geLocalizedMessage();
	}
	
	/**
	 * The default description reports OPERATION_NOT_POSSIBLE at UNKNOWN, native code 0 and empty
	 * messages. It is an inner class, so each one is bound to its exception.
	 */
	private class TFPEmptyErrorDescription implements IFPErrorDescription {

		@Override
		public String geLocalizedMessage() {
			return "";
		}

		@Override
		public String getMessage() {
			return "";
		}

		@Override
		public int getNativeErrorCode() {
			return 0;
		}

		@Override
		public FPErrorType getType() {
			return FPErrorType.OPERATION_NOT_POSSIBLE;
		}

		@Override
		public FPErrorLocation getLocation() {
			return FPErrorLocation.UNKNOWN;
		}

	}	
	
}
