/*
 * Checked exception for failures reaching the prepaid server, carrying the underlying error text.
 */
package pl.com.galnolix.prepaid.devices.payup;

class EPayUpCommunicationException extends Exception {
    private static final long serialVersionUID = 1L;

    public EPayUpCommunicationException(String message) {
        super(message);
    }
}
