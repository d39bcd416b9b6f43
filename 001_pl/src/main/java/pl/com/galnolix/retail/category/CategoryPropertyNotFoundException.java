/*
 * Checked exception raised when a category cannot be built from a record, as TCategory's record
 * constructor does after a UdrException. Only the message and the optional cause reach Exception,
 * and the attribute name is not kept.
 */
package pl.com.galnolix.retail.category;

public class CategoryPropertyNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    public CategoryPropertyNotFoundException(String komunikat, String nazwaAtrybutu) {
        super(komunikat);
    }

    public CategoryPropertyNotFoundException(String komunikat) {
        super(komunikat);
    }

    public CategoryPropertyNotFoundException(String komunikat, String nazwaAtrybutu, Throwable przyczyna) {
        super(komunikat, przyczyna);
    }

    public CategoryPropertyNotFoundException(String komunikat, Throwable przyczyna) {
        super(komunikat, przyczyna);
    }

}
