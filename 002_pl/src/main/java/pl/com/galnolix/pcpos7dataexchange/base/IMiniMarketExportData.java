/*
 * Declares the sending side of the Mini Market exchange. Each ...Send method takes a UdrStruct and
 * returns a UdrStruct. Each document kind has its own send method. GetData and Finished pairs
 * bracket the reading of lot-clear and document-list data, and the nested
 * IMinimarketDocumentRepeater lets lotClearSend call back to have a document sent by type and id.
 */
package pl.com.galnolix.pcpos7dataexchange.base;

import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Abstrakcja interfejsu wysyłąnia danych do systemu Mini Market dla wsparcia sprzedaży
 * w systemie pos7.
 * 
 */
public interface IMiniMarketExportData {

	/**
	 * Like minimarketDocumentsRequested and getLotTimeTo, declares no EDataExchangeException, so
	 * it can be queried without handling one.
	 */
	boolean isSupportSerialNumbers();
       
// Obsługa pracy z danymi dla partii towarów
    UdrStruct lotClearGetData() throws EDataExchangeException;
    void lotClearFinished() throws EDataExchangeException;
    /**
     * Unlike the other send methods, it also receives a repeater callback, which lets the
     * implementation request further documents by int type and id while sending.
     */
    UdrStruct lotClearSend( UdrStruct lotClear, IMinimarketDocumentRepeater repeater ) throws EDataExchangeException;

// Obsługa pracy z danymi dla anali partii towarów
    UdrStruct lotStoreSend( UdrStruct lotStore ) throws EDataExchangeException;
    
// Obsługa pracy z danymi dla dokumentów
    boolean minimarketDocumentsRequested();
    UdrStruct minimarketDocListGetData() throws EDataExchangeException;
    void minimarketDocListFinished() throws EDataExchangeException;
    
    
    
    
    UdrStruct internDeliverySend( UdrStruct documentData ) throws EDataExchangeException;
	/**
	 * Returns void, unlike the sibling send methods, so the only way it reports a failure is by
	 * throwing EDataExchangeException.
	 */
	void mmBlockDocumentToEdit(UdrStruct udrDocument) throws EDataExchangeException;
    UdrStruct externalDeliverySend( UdrStruct documentData ) throws EDataExchangeException;
    
    UdrStruct internDeliveryCorrectionSend( UdrStruct mwDocument ) throws EDataExchangeException;
    UdrStruct externalDeliveryCorrectionSend( UdrStruct mwDocument ) throws EDataExchangeException;
    
    UdrStruct wasteSend( UdrStruct rwDocument ) throws EDataExchangeException;
    UdrStruct inventorySend( UdrStruct rwDocument ) throws EDataExchangeException;

    UdrStruct internalIssueSend( UdrStruct wzDokument ) throws EDataExchangeException;
    UdrStruct externalIssueSend( UdrStruct wzDokument ) throws EDataExchangeException;
    
    UdrStruct obrotOpakowaniamiSend( UdrStruct oowDokument ) throws EDataExchangeException;
    UdrStruct reclamationSend( UdrStruct mwDocument ) throws EDataExchangeException;
    UdrStruct zamowienieWewnetrzneSend( UdrStruct zamoenieWewnTocument ) throws EDataExchangeException;
    UdrStruct zwrotDoDostawcySend( UdrStruct orderDokument ) throws EDataExchangeException;
    UdrStruct przesuniecieTowarowPrzecenionychSend( UdrStruct przesuniecieTowarowPrzecenionch ) throws EDataExchangeException;
    UdrStruct zamowienieZewnetrzneSend( UdrStruct mwDocument ) throws EDataExchangeException;
    
    
    
    /**
     * Returns a UdrStruct rather than a boolean; final on an interface parameter does not bind
     * implementations.
     */
    UdrStruct isInventoryLotCleared( final UdrStruct inventory) throws EDataExchangeException;
    
    /**
     * Returns an IDateTime, the same type as the lotTimeTo bound of readLotClearForExport.
     */
    IDateTime getLotTimeTo();

	UdrStruct formulaSend(UdrStruct formula) throws EDataExchangeException;


    /**
     * Its single method identifies a document only by two ints, its type and its id, and may throw
     * EDataExchangeException back into the sender.
     */
    public interface IMinimarketDocumentRepeater {
        
        void sendDocument( int documentType, int id ) throws EDataExchangeException;
        
    }

    
}
