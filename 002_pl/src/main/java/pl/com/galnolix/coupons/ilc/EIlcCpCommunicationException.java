/*
 * Exception for failures in talking to the ILC coupon server, built with either a plain message or
 * a wrapped cause. getErrorType classifies the cause, and getMessage puts a matching Polish prefix
 * in front of the text, so the message shows what kind of failure it was.
 */
package pl.com.galnolix.coupons.ilc;

import java.net.SocketTimeoutException;

import pl.com.galnolix.utilities.xmlcomm.EXMLCommException;

class EIlcCpCommunicationException extends Exception {
	private static final long serialVersionUID = 1L;

//	----------------------------------------------------------------------------------------------------------------//
	public EIlcCpCommunicationException(String message) {
		super(message);
	}

//	----------------------------------------------------------------------------------------------------------------//
	public EIlcCpCommunicationException(String message, Throwable cause) {
		super(message, cause);
	}

//	----------------------------------------------------------------------------------------------------------------//
	public IlcCpErrorType getErrorType() {
		// A missing cause, or a cause of any type not checked here, gives Unknown. For example, a
		// SocketTimeoutException cause gives Socket and a NoSuchFieldException cause gives XML.
		if (getCause() == null) {
			return IlcCpErrorType.Unknown;
		} else if (getCause() instanceof SocketTimeoutException) {
			return IlcCpErrorType.Socket;
		} else if (getCause() instanceof EXMLCommException) {
			return IlcCpErrorType.XMLComm;
		} else if (getCause() instanceof NoSuchFieldException) {
			return IlcCpErrorType.XML;
		} else {
			return IlcCpErrorType.Unknown;
		}
	}

//	----------------------------------------------------------------------------------------------------------------//
	@Override
	public String getMessage() {
		String prefix;
		// Unknown adds no prefix, so a message built without a cause comes back unchanged.
		switch (getErrorType()) {
		case Socket:
			prefix = "Błąd komunikacji TCP/IP. ";
			break;
		case XML:
			prefix = "Błąd w odebranym dokumencie XML z serwera. ";
			break;
		case XMLComm:
			prefix = "Błąd podczas odbioru dokumentu XML. ";
			break;
		default:
			prefix = "";
		}
		return prefix + super.getMessage();
	}

//	================================================================================================================//
	public enum IlcCpErrorType {
		Socket, XMLComm, XML, Unknown
	}
}
