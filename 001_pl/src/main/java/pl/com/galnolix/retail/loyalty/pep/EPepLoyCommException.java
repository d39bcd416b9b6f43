/*
 * Checked exception for failures talking to the loyalty server. It holds either an error code sent
 * by the server or a wrapped cause, and getErrorType classifies the failure from them.
 */
package pl.com.galnolix.retail.loyalty.pep;

import java.net.SocketTimeoutException;

import pl.com.galnolix.utilities.xmlcomm.EXMLCommException;

class EPepLoyCommException extends Exception {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * -1 means the server sent no code; only the (int, String) constructor sets another value.
     */
    private int errorCode = -1;
    
    public enum PepLoyErrorType
    {
        Native,
        Socket,
        XML,
        Unknown,
    }
    
    public EPepLoyCommException(String message, Throwable parent)
    {
        super(message, parent);
    }
    
    public EPepLoyCommException(String message)
    {
        super(message);
    }

    public EPepLoyCommException(int errorCode, String message) {
        super(String.format("Błąd nr %d przysłany przez serwer Polskie ePłatności.\r\n\"%s\"", errorCode, message));
        this.errorCode  = errorCode;
    }
    
    /**
     * The server code is checked first. After that the type of the cause decides, so a
     * message-only exception is Unknown.
     */
    public PepLoyErrorType getErrorType()
    {
        if (this.errorCode!=-1)
            return PepLoyErrorType.Native;
        else if (getCause() instanceof SocketTimeoutException)
            return PepLoyErrorType.Socket;
        else if (getCause() instanceof EXMLCommException)
            return PepLoyErrorType.XML;
        return PepLoyErrorType.Unknown;
    }
}
