/*
 * Holds one fiscal printer error, with no setters: its FPErrorType, the device's native error
 * number, a message and an FPErrorLocation.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.fiscalprinter.EFiscalPrinterException.FPErrorLocation;
import pl.com.galnolix.fiscalprinter.EFiscalPrinterException.FPErrorType;
import pl.com.galnolix.fiscalprinter.EFiscalPrinterException.IFPErrorDescription;

class TFPErrorDescription implements IFPErrorDescription {

    private FPErrorType type;
    private int errNo;
    private String message;
    private FPErrorLocation locLocation;

    /**
     * Location is set to UNKNOWN when the caller gives none; a null aMessage throws
     * NullPointerException in new String.
     */
    TFPErrorDescription(FPErrorType aType, int aErrNo, String aMessage) {
	type = aType;
	errNo = aErrNo;
	message = new String(aMessage);
	locLocation = FPErrorLocation.UNKNOWN;
    }

    TFPErrorDescription(FPErrorType aType, int aErrNo, String aMessage, FPErrorLocation aLocation) {
	type = aType;
	errNo = aErrNo;
	message = new String(aMessage);
	locLocation = aLocation;
    }

    @Override
    public FPErrorType getType() {
	return type;
    }

    @Override
    public int getNativeErrorCode() {
	return errNo;
    }

    @Override
    public String getMessage() {
	return message;
    }

    @Override
    public String geLocalizedMessage() {
	// Returns the same text as getMessage; no translation is done here.
	return message;
    }

    @Override
    public FPErrorLocation getLocation() {
	return locLocation;
    }
}
