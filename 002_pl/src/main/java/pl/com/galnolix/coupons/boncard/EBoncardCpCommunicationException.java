/*
 * Turns failures of BonCard communication into one checked exception that sorts itself by its
 * cause and puts a Polish category text in front of its message. getErrorType looks at the class
 * of the cause, and getMessage switches on that type. A timeout, a transport error from the XML
 * client and a missing element in the reply each get their own prefix. No cause, or any other
 * cause, gets no prefix.
 */
package pl.com.galnolix.coupons.boncard;

import java.net.SocketTimeoutException;

import pl.com.galnolix.utilities.xmlcomm.EXMLCommException;

/**
 * Wyjątek sygnalizujący problem z komunikacją klienta BonCard.
 * 
 */
class EBoncardCpCommunicationException extends Exception {
    private static final long serialVersionUID = 1L;

    public EBoncardCpCommunicationException(String message) {
        super(message);
    }

    public EBoncardCpCommunicationException(String message, Throwable cause) {
        super(message, cause);
    }

    public enum IlcCpErrorType {
		Socket, XMLComm, XML, Unknown;
	}

    /**
     * The cause class decides the type: SocketTimeoutException gives Socket, EXMLCommException
     * gives XMLComm and NoSuchFieldException gives XML; anything else, including no cause at all,
     * gives Unknown.
     */
    public IlcCpErrorType getErrorType() {
        if (getCause() == null) 
            return IlcCpErrorType.Unknown;
        else if (getCause() instanceof SocketTimeoutException) 
            return IlcCpErrorType.Socket;
        else if (getCause() instanceof EXMLCommException) 
            return IlcCpErrorType.XMLComm;
        else if (getCause() instanceof NoSuchFieldException) 
            return IlcCpErrorType.XML;
        else 
            return IlcCpErrorType.Unknown;
    }
    
    @Override
    public String getMessage() {
        String errMsg = "";
        // Unknown has no case here, so errMsg stays empty and only the text given to the
        // constructor is returned.
        switch (getErrorType()) {
        case Socket:
            errMsg = "Błąd komunikacji TCP/IP. ";
            break;
        case XML:
            errMsg = "Błąd w odebranym dokumencie XML z serwera. ";
            break;
        case XMLComm:
            errMsg = "Błąd podczas odbioru dokumentu XML. ";
            break;
        }
        return errMsg + super.getMessage();
    }
}
