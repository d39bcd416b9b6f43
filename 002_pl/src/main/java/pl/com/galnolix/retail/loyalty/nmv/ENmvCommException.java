/*
 * Checked exception for the loyalty server client, tagged with an ENmvErrorType that
 * TNmvCommClient.sendTransaction maps to a resend level; the code-and-text constructor builds a
 * Polish message from the server's response code and body.
 */
package pl.com.galnolix.retail.loyalty.nmv;

class ENmvCommException extends Exception {

    private static final long serialVersionUID = 1L;

    enum ENmvErrorType {Native, Socket, XML, Unknown};

    /**
     * Left at -1 by both message-only constructors.
     */
    private int errorCode = -1;
    private final ENmvErrorType errorType;

    ENmvCommException(ENmvErrorType iErrorType, int iErrorCode, String errorText) {
        super(String.format("Błąd nr %d przysłany przez serwer NMV.\r\n\"%s\"", iErrorCode, errorText));
        errorCode = iErrorCode;
        errorType = iErrorType;
    }

    ENmvCommException(ENmvErrorType ErrorType, String message, Throwable cause) {
        super(message, cause);
        errorType = ErrorType;
    }

    ENmvCommException(ENmvErrorType ErrorType, String message) {
        super(message);
        errorType = ErrorType;
    }

    ENmvErrorType getErrorType()
    {
        return errorType;
    }

}
