/*
 * Checked exception for an invalid category argument, such as a value with no matching name in
 * TCategory.getOrdinal. Each constructor passes only the message, and the cause where given, to
 * Exception, and the attribute name is not kept.
 */
package pl.com.galnolix.retail.category;

public class CategoryInvalidParameterException extends Exception {

    private static final long serialVersionUID = 1L;

    public CategoryInvalidParameterException(String komunikat, String nazwaAtrybutu) {
        super(komunikat);
    }

    public CategoryInvalidParameterException(String komunikat) {
        super(komunikat);
    }

    public CategoryInvalidParameterException(String komunikat, String nazwaAtrybutu, Throwable przyczyna) {
        super(komunikat, przyczyna);
    }

    public CategoryInvalidParameterException(String komunikat, Throwable przyczyna) {
        super(komunikat, przyczyna);
    }

}
