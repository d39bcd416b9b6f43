/*
 * Row converter extended with a callback for when the main result set closes.
 */
package pl.com.galnolix.udr;

public interface UdrRowConverterExt extends UdrRowConverter {
    void notifyMainResultSetClosed();
}
