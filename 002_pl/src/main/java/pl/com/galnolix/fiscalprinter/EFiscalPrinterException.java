/*
 * Checked exception for fiscal printer operations that carries an IFPErrorDescription beside the
 * message and optional cause, so callers can branch on getType, getLocation or getNativeErrorCode
 * instead of parsing text. When no description is passed, a built-in empty one answers instead.
 */
package pl.com.galnolix.fiscalprinter;

public class EFiscalPrinterException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Starts as the empty description, so the two constructors without a description still return
     * a non-null object from getErrorDescription; the other two overwrite it with whatever they
     * get, null included.
     */
    private IFPErrorDescription ErrorDesc = new TFPEmptyErrorDescription();

    /**
     * Answers OPERATION_NOT_POSSIBLE at UNKNOWN location, native code 0 and empty texts.
     */
    private class TFPEmptyErrorDescription implements IFPErrorDescription {

        @Override
        public FPErrorType getType() {
            return FPErrorType.OPERATION_NOT_POSSIBLE;
        }

        @Override
        public FPErrorLocation getLocation() {
            return FPErrorLocation.UNKNOWN;
        }

        @Override
        public int getNativeErrorCode() {
            return 0;
        }

        @Override
        public String getMessage() {
            return "";
        }

        @Override
        public String geLocalizedMessage() {
            return "";
        }

    }

    public EFiscalPrinterException(String msg, IFPErrorDescription aErrorDesc) {
        super(msg);

        this.ErrorDesc = aErrorDesc;
    }

    public EFiscalPrinterException(String msg, IFPErrorDescription aErrorDesc, Exception e) {
        super(msg, e);

        this.ErrorDesc = aErrorDesc;
    }

    public EFiscalPrinterException(String msg) {
        super(msg);
    }

    public EFiscalPrinterException(String msg, Throwable e) {
        super(msg, e);
    }

    public IFPErrorDescription getErrorDescription() {
        return this.ErrorDesc;
    }

    public enum FPErrorType {
        IO_ERROR,
        LINE_ERROR,
        TRANSACTION_ERROR,
        OPERATION_NOT_POSSIBLE
    }

    public enum FPErrorLocation {
        UNKNOWN,
        RECEIPT_START,
        RECEIPT_ITEM,
        RECEIPT_END
    }

    public interface IFPErrorDescription {
        FPErrorType getType();

        FPErrorLocation getLocation();

        int getNativeErrorCode();

        String getMessage();

        String geLocalizedMessage();
    }
}
