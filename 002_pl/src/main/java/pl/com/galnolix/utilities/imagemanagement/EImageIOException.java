/*
 * Checked exception thrown by image storage and id parsing code, optionally wrapping the
 * underlying cause.
 */
package pl.com.galnolix.utilities.imagemanagement;

public class EImageIOException extends Exception {

    private static final long serialVersionUID = -1119521945914131249L;

    public EImageIOException(String msg) {
        super(msg);
    }
    
    public EImageIOException(String msg, Throwable e) {
        super(msg, e);
    }
}
