/*
 * Holds the outcome of a loyalty web-service call as an EWSError code plus a message, built either
 * directly or from a result XML element.
 */
package pl.com.galnolix.pcloyaltyinterface;

import pl.com.galnolix.pcloyaltyinterface.EPCLoyaltyWSError.EWSError;
import pl.com.galnolix.utilities.xml.IXMLElement;

public class TRPCLResult {
    private final EWSError resultCode;
    private final String resultMessage; 

    public TRPCLResult(EWSError resultCode, String resultMessage) {
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;
    }
    
    /**
     * Reads the "code" and "message" subelements and converts the code through EPCLoyaltyWSError.
     * Any Throwable raised while doing so is rethrown as a bare NoSuchFieldException with no
     * cause, so callers only learn that the result could not be read.
     */
    static TRPCLResult createFromXML(IXMLElement xml) throws NoSuchFieldException {
        try{
        EPCLoyaltyWSError error = new EPCLoyaltyWSError(xml.getSubelementValueNoThrow("code"));
        String message = xml.getSubelementValueNoThrow("message");
        return new TRPCLResult(error.getError(), message);
        }catch(Throwable th){
            throw new NoSuchFieldException();
        }

    }
    
    public EWSError getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }
    
}
