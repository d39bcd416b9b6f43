/*
 * Checked exception for failures while talking to the coupon server; it wraps the underlying
 * cause. getErrorType sorts that cause into a kind, and getMessage puts a matching text before the
 * stored message, so callers can report the kind of failure without inspecting the cause.
 */
package pl.com.galnolix.coupons.pep;

import java.net.SocketTimeoutException;

import pl.com.galnolix.utilities.xmlcomm.EXMLCommException;

class EPepCpCommunicationException extends Exception {

    private static final long serialVersionUID = 1L;
    
    public EPepCpCommunicationException(String message, Throwable cause) {
        super( message, cause );
    }

    public static enum PepLoyErrorType {
        Socket,    // Błąd komunikacji TCP/IP
        XMLComm,   // Błąd odebrania dokumentu
        XML,       // Błąd w otrzymanym dokumencie XML
        Unknown
    }; 
    
    public PepLoyErrorType getErrorType() {
        if (getCause() == null) return PepLoyErrorType.Unknown;
        
        // Only SocketTimeoutException counts as Socket; any other I/O exception falls through to
        // Unknown.
        if (getCause() instanceof SocketTimeoutException) return PepLoyErrorType.Socket;
        if (getCause() instanceof EXMLCommException)      return PepLoyErrorType.XMLComm;
        // TPepCpCommClient wraps NoSuchFieldException when a reply lacks an expected element, and
        // that case is classified here as XML.
        if (getCause() instanceof NoSuchFieldException)   return PepLoyErrorType.XML;
        
        return PepLoyErrorType.Unknown;
    }
    
    @Override
    public String getMessage() {
        final String errorPrefix;
        switch (getErrorType()) {
            case Socket:
                errorPrefix = "Błąd komunikacji TCP/IP. ";
                break;
            case XML:
                errorPrefix = "Błąd w odebranym dokumencie XML z serwera. ";
                break;
            case XMLComm:
                errorPrefix = "Błąd podczas odbioru dokumentu XML. ";
                break;
            // An Unknown kind, including a missing cause, adds no prefix, so the stored message is
            // returned unchanged.
            default:
                errorPrefix = "";
        }
        return errorPrefix + super.getMessage();
    }
}
