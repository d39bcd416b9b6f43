/*
 * Checked exception for petrol-dispenser UI failures, carrying a message and optionally a cause.
 */
package pl.com.galnolix.utilities.swing.petroldistributors;

public class EVPetrolException extends Exception {
    private static final long serialVersionUID = 1L;

    public EVPetrolException(String mess) {
        super(mess);
    }

    public EVPetrolException(String message, Throwable cause) {
        super(message, cause);
    }

}
