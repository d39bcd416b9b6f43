/*
 * Declares the database side of the Mini Market data exchange. Reads hand back UdrStruct records,
 * UdrClosableIterator cursors or maps, and writes store documents, document items, lots,
 * contracts, descriptions and external ids. Documents and items are addressed by UdrIdentifier,
 * while some calls use plain int ids and types. Every method except isImportStockQuantity declares
 * EDataExchangeException, so a caller must handle a failure at each step. Matching parameter and
 * return types link the steps, such as the receipt-item keys read for a document and passed on
 * when its items are written.
 */
package pl.com.galnolix.pcpos7dataexchange.base;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pos72db.TDbLibConfigTable;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Abstrakcja interfejsu importu i eksportu danych do/z pos72
 * dla wsparcia sprzedaży.
 * 
 *
 */
public interface IMiniMarketDataExchangeDbAPI {
    
  
    /**
     * Returns a boxed Integer, which unlike int can hold null; unboxing a null result straight
     * into an int throws NullPointerException.
     */
    Integer getShopNrForDataExchange() throws EDataExchangeException;
    
    boolean isImportStockQuantity();

    // Read data from SMS for sending to the Mini Market system
    UdrClosableIterator readMinimarketDocumentsListForSending( IDateTime dataOd, IDateTime dataDo ) throws EDataExchangeException;
    UdrStruct readMinimarketDocumentInfoForSending( final int docID, final int docType ) throws EDataExchangeException;

    // Docuent read for delivery and correction of delivery
    UdrStruct readDeliveryDocument(UdrIdentifier docIdentifier, int cityId_forCustomer, boolean withItems) throws EDataExchangeException;

    /**
     * Two overloads: this one also passes an IDateTime for the document, while the next passes
     * only the document identifier and the external id.
     */
    void updateDocExternalId(UdrIdentifier docIdentifier, String externalId, IDateTime docDateTime) throws EDataExchangeException;
    void updateDocExternalId(UdrIdentifier docIdentifier, String externalId) throws EDataExchangeException;
    void updateDocItemExternalId(UdrIdentifier docIdentifier, UdrIdentifier docItemID, String externalId) throws EDataExchangeException;
    void updateLotStoreExternalId(Integer lotStoreIdentifier, String externalId) throws EDataExchangeException;
    
    /**
     * Paired with setLastSendPartId: both are keyed by a document UdrIdentifier and carry a plain
     * int value.
     */
    int getLastSendPartId( UdrIdentifier docId ) throws EDataExchangeException;
    void setLastSendPartId( UdrIdentifier docId, int lastSendPartId ) throws EDataExchangeException;
    
    void udpateCustomerExternalId(UdrIdentifier customerId, String externalId) throws EDataExchangeException;
    void udpateProductExternalId(UdrIdentifier commId, String externalId) throws EDataExchangeException;
    void udpateVatRateExternalId(UdrIdentifier vatRateIdentifier, String externalId) throws EDataExchangeException;
    void udpateUnitNameExternalId(UdrIdentifier unitNameId, String externalId) throws EDataExchangeException;
    
    boolean isDocumentUpdateAllowed(int documentType, String externalId) throws EDataExchangeException;
    
    /**
     * Returns the written header as a UdrStruct, while the item-level calls below take the
     * document as a UdrIdentifier; the caller supplies the IEventJournal used by the write.
     */
    UdrStruct deliveryDocWrite(
            UdrStruct deliveryDocumentHeader, 
            boolean createNewDocument,
            int cityId_forCustomer,
            IEventJournal journal,
            boolean imporujIloscNaStanie,
            boolean isInternalDelivery) throws EDataExchangeException;
    /**
     * The second overload adds an int sourceID, the same kind of value that deliveryDocItemWrite
     * takes as sourceID.
     */
    void setDocumentAsCompleted(UdrIdentifier documentId) throws EDataExchangeException;
    void setDocumentAsCompleted(UdrIdentifier documentId, int sourceID) throws EDataExchangeException;
    
    void changeStockByDocument(UdrIdentifier documentIdentifier) throws EDataExchangeException;
    /**
     * The result has the HashMap<String,Integer> type that deliveryDocItemWrite expects for its
     * receiptItemsKeys parameter.
     */
    HashMap<String,Integer> readReceiptItemsKeys(final UdrIdentifier docId) throws EDataExchangeException;

    void deliveryDocItemDelete(
            UdrIdentifier deliveryDocIdentifier, 
            Set<Integer> deliveryDocItemIdentifierList,
            IEventJournal journal) throws EDataExchangeException;

    /**
     * Returns a HashSet<Integer>, whose element type matches the Set<Integer> of item identifiers
     * that deliveryDocItemDelete accepts.
     */
    HashSet<Integer> deliveryDocItemWrite(
            UdrIdentifier deliveryDocIdentifier, 
            int deliveryType,
            int cityId_forCustomer,
            UdrTable deliveryDocItems,
            int sourceID, // DostZewn lub DostWewn (Odkąd)
            HashMap<String,Integer> receiptItemsKeys,// nagłówek odpowiada receiptItemsHead
            boolean imporujIloscNaStanie
            ) throws EDataExchangeException;
    
    void zapiszPartieTowaru(UdrStruct partieNagl, IEventJournal journal) throws EDataExchangeException;
    UdrStruct contractDocWrite( UdrStruct contractHead) throws EDataExchangeException;
    void contractDocItemWrite( UdrIdentifier docIdentifier, UdrTable contractItems) throws EDataExchangeException;
    
  	/**
  	 * Takes a from-to time range, whereas readLotStoreForExport takes only a start time; both
  	 * return UdrClosableIterator cursors rather than a whole UdrTable.
  	 */
  	UdrClosableIterator readLotClearForExport(IDateTime lotTimeFrom, IDateTime lotTimeTo) throws EDataExchangeException;
    UdrClosableIterator readLotStoreForExport(IDateTime lotTimeFrom) throws EDataExchangeException;
    
    void docDescriptionsWrite(UdrStruct descriptionHead) throws EDataExchangeException;
    
    // getInventory (SM status:Open) - Newest and Loc status:Closed - null if not exist 
    UdrStruct readNewestInventory() throws EDataExchangeException;
    void setInventoryCleared(UdrIdentifier edsInventoryIdentifier, int newStatus) throws EDataExchangeException;
    /**
     * One overload returns all parameters as a String-to-String map, and the other returns a
     * single String for a TDbLibConfigTable.Param; updatetMMdDocumentsParam writes one value by
     * its String name.
     */
    HashMap<String,String> getMMdDocumentsParam() throws EDataExchangeException;
    void updatetMMdDocumentsParam(String parametr, String NewValue) throws EDataExchangeException;

    String getMMdDocumentsParam(TDbLibConfigTable.Param parameter) throws EDataExchangeException;

    /**
     * These lookups resolve a document type from a UdrIdentifier, and a customer or a document
     * from a String external id; the customer result is a boxed Integer.
     */
    int readDocumentTypeById(UdrIdentifier id) throws EDataExchangeException;
    Integer readCustomerByExternalId(String minimarketId) throws EDataExchangeException;
    UdrStruct readDocByExternalId(String minimarketId) throws EDataExchangeException;
}
