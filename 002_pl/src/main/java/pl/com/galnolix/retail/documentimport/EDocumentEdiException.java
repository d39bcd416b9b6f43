/*
 * Checked exception for document import failures, carrying a message and, optionally, any
 * Throwable as its cause.
 */
package pl.com.galnolix.retail.documentimport;

public class EDocumentEdiException extends Exception {

    private static final long serialVersionUID = 1L;

    public EDocumentEdiException( String desc, Throwable e) {
        super(desc,e);
    }

    public EDocumentEdiException(String desc) {
        super(desc);
    }

}
