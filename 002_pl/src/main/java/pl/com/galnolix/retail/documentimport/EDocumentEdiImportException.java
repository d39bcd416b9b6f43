/*
 * Checked exception for import errors; unlike EDocumentEdiException, its cause constructor accepts
 * only an Exception.
 */
package pl.com.galnolix.retail.documentimport;

public class EDocumentEdiImportException extends Exception {

    private static final long serialVersionUID = 1L;

    public EDocumentEdiImportException( String desc, Exception e) {
        super(desc,e);
    }

    public EDocumentEdiImportException(String desc) {
        super(desc);
    }

}
