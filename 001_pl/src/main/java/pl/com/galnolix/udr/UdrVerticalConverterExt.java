/*
 * Vertical converter extended with the same main-result-set-closed callback.
 */
package pl.com.galnolix.udr;

public interface UdrVerticalConverterExt extends UdrVerticalConverter {
    void notifyMainResultSetClosed();
}
