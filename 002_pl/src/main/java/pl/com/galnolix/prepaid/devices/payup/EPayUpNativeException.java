/*
 * Checked exception for requests the server answered with a non-OK response code.
 */
package pl.com.galnolix.prepaid.devices.payup;

class EPayUpNativeException extends Exception {
    private static final long serialVersionUID = 1L;

    public EPayUpNativeException(String message) {
        super(message);
    }
}
