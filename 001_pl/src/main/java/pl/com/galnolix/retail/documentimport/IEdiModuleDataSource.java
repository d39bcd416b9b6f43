package pl.com.galnolix.retail.documentimport;

import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Storage side of the EDI module: writes, reads and marks documents as handled.
 */
public interface IEdiModuleDataSource {
    interface IDocumentEdiDataSource extends IDocumentEdiData{
        /**
         * Contractor id attached to a document read back from storage.
         */
        UdrIdentifier getContractorId();
    }
    /**
     * Sposób obsługi pew brakującego towaru na dokumencie
     */
    public enum EdiNewProductOnDocument{
        /**
         * Policy for a document item whose product is not yet known.
         */
        Reject,
        Accept,
        OperatorAccept
    }

    /**
     * Zapis danych dokumentu EDI
     * @param docId identyfikator dokumentu
     * @param docData dane dokumentu edi
     * @param newProductPolicy polityka pozycji dla nowych dokumentów
     * @return null - jeśli nie dokument nie został importowany do bazy danych ZQB
     *          lub identyfikator UDR, jeśli dokument został zapisany do bazy danych ZQB
     */
    UdrIdentifier writeDocument(
            UdrIdentifier docId, IDocumentEdiData docData
            , EdiNewProductOnDocument newProductPolicy
    ) throws EDocumentEdiException;
    /**
     * Odczytanie danych dokumentu EDI
     * @param docId identyfikator dokumentu EDI
     * @return referencja do interfejsu danych dokumentu
     */
    IDocumentEdiDataSource readDocument(UdrIdentifier docId) throws EDocumentEdiException;

    /**
     * Odczytaj iterator do danych źródeł danych dokumentów EDI
     * @return iterator dla danych dokumentów EDI bez pozycji
     */
    UdrClosableIterator readAllPendingDocumentsInfo() throws EDocumentEdiException;
    /**
     * Ustawienie dokumentu jako obsłużony
     * @param docId identyfikator dokumentu EDI
     * @param operatorId identyfikator operatora kończącego obsługę dokumentu
     * @param isActive czy dokument będzie aktywny
     * @param importStatus status importu dokumentu (8-dokument nie zmieniony, 9 - dokument został zmieniony)
     */
    void setDocumentAsHandled(UdrIdentifier docId, UdrIdentifier operatorId, boolean isActive, boolean isErrorOrCancelled, int importStatus) throws EDocumentEdiException;

    /**
     * Returns the id of the next document to send.
     */
    UdrIdentifier getDocumentIdForSending() throws EDocumentEdiException;
}
