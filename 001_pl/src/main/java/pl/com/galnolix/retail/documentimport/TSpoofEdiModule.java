/*
 * Implements IEdiModule with nothing behind it: listener registration, disposal and notification
 * removal do nothing, the pending-document list is always empty, and reading, sending or marking a
 * document as handled always throws EDocumentEdiException. Callers can therefore poll for
 * documents without error but find none.
 */
package pl.com.galnolix.retail.documentimport;

import pl.com.galnolix.progress.BlockingProgressListener;
import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Implementacja pseudo modułu EDI
 */
class TSpoofEdiModule implements IEdiModule {

    public void addEdiListener(IEdiModuleListener listener) {
        // no code
    }

    public void removeEdiListener(IEdiModuleListener listener) {
        // no code
    }

    public IEdiPendingDocumentData getAllDocuments() throws EDocumentEdiException {
        // A new empty list is built on each call.
        return new TLocEdiPendingDocumentData();
    }

    public IDocumentEdiData readDocument(UdrIdentifier docId) throws EDocumentEdiException {
        throw new EDocumentEdiException("TSpoofEdiModule: metoda readDocument nie jest zaimplementowana");
    }

    public String sendDocument(UdrIdentifier docType, IDocumentEdiData docData, BlockingProgressListener progressListener) throws EDocumentEdiException {
        throw new EDocumentEdiException("TSpoofEdiModule: metoda sendDocument nie jest zaimplementowana");
    }

    public void setDocumentAsHandled(UdrIdentifier handledFileId, UdrIdentifier appTypeID, boolean docIsImported, int ediErrorID) throws EDocumentEdiException {
        throw new EDocumentEdiException("TSpoofEdiModule: metoda setDocumentAsHandled nie jest zaimplementowana");
    }

    /**
     * Pending-document list with no entries: its count is 0, so a caller looping up to
     * getPendingDocCount never calls getDocInfo.
     */
    class TLocEdiPendingDocumentData implements IEdiPendingDocumentData {

        @Override
        public IEdiDocumentInfo getDocInfo(int index) throws EDocumentEdiException {
            // Every index, including 0, throws, because the list holds no entries.
            throw new EDocumentEdiException("Nie ma dokumentu o indeksie: " + index);
        }

        @Override
        public int getPendingDocCount() {
            return 0;
        }

        @Override
        public void sortByColumn(String columnName, boolean direction) {
            // lista jest zawsze pusta - nie ma czego sortować
        }

    }

    @Override
    public void dispose() {
        // no code
    }

    public void removeNotificationNewDocument() {
        // no code
    }

    public String getAdditionalInfo() {
        // Returns null as the additional info.
        return null;
    }

}
