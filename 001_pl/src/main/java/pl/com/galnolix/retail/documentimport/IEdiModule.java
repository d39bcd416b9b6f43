package pl.com.galnolix.retail.documentimport;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Interfejs modułu dokumentów edi
 */
public interface IEdiModule {
    /**
     * Interfejs informacji o oczekujących dokumentach EDI
     */
    public interface IEdiPendingDocumentData{
        /**
         * Ilość oczekujących dokumentów
         * @return
         */
        int getPendingDocCount();
        /**
         * Zwraca informację o dokumencie EDI
         * @param i numer dokumentu
         * @return interfejs informacji o dokumencie
         */
        IEdiDocumentInfo getDocInfo(int i)  throws EDocumentEdiException;
    };
    /**
     * Summary of a pending document as shown in a list, without its items.
     */
    public interface IEdiDocumentInfo{
        UdrIdentifier getDocId();
        String getSenderName();
        String getDocType();
        IDateTime getDocDate();
        IDateTime getLastUpdate();
        String getDocNr();
        String getDocDesc();
        /**
         * Update kind: 0 means U, 1 means I, 2 means D.
         */
        int getUpdateType();//0-U,1-I,2-D
    }
    /**
     * Zwraca listę dokumentów EDI oczekujących na obsługę
     * @return
     */
    IEdiPendingDocumentData getAllDocuments() throws EDocumentEdiException;
    /**
     * Dodanie listenera wiadomości dokumentów EDI
     * @param l
     */
    void addEdiListener(IEdiModuleListener l);
    /**
     * Usunięcie listenera wiadomości dokumentów EDI
     * @param l
     */
    void removeEdiListener(IEdiModuleListener l);
    /**
     * Odczytanie danych dokumentu EDI
     * @param docId identyfikator dokumentu EDI
     * @return referencja do interfejsu danych dokumentu
     */
    IDocumentEdiData readDocument(UdrIdentifier docId) throws EDocumentEdiException;
    /**
     * Ustawienie dokumentu jako obsłużony
     * @param docId identyfikator dokumentu EDI
     * @param operatorId identyfikator operatora kończącego obsługę dokumentu
     * @param isActive czy dokument bndzie aktywny
     * @param importStatus status importu dokumentu (8-dokument nie zmieniony, 9 - dokument został zmieniony)
     */
    void setDocumentAsHandled(UdrIdentifier docId, UdrIdentifier operatorId, boolean isActive, int importStatus) throws EDocumentEdiException;

    /**
     * Zamknięcie notyfikacji nadejścia dokumentów update
     */
    public void removeNotificationNewDocument();
    
    /**
     * Zamknięcie modułu EDI
     */
    void dispose();

    /**
     * Extra status text of the module.
     */
    String getAdditionalInfo();

    /**
     * Interfejs listenera zdarzeń modułu EDI
     */
    public interface IEdiModuleListener{

        /**
         * Powiadomienie o pojawieniu się nowego dokumentu EDI.
         * @param locPendingDocInfo rawozdzielcza informacja o nowym dokumencie
         */
         void notifyNewDocument(IEdiPendingDocumentData locPendingDocInfo);
         /**
          * Reports an error text from the module to the listener.
          */
         void notifyError(String locAdditionalInfo);

         /**
          * Asks the listener to drop an earlier new-document notification.
          */
         void removeNotificationNewDocument(IEdiPendingDocumentData locPendingDocInfo);
         
    }
}
