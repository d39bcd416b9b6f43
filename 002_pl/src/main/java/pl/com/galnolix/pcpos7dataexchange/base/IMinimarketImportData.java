/*
 * Declares the receiving side of the Mini Market exchange as pull-style streams. For each kind of
 * incoming data, a boolean ...IsNext method is matched by a method returning the next
 * IPosDataImportItem, though the two names in a pair do not always agree. Flag methods at the top
 * report settings. The read... methods at the end return whole UdrTable results or
 * UdrClosableIterator cursors, selected by date, document type, document id or customer.
 */
package pl.com.galnolix.pcpos7dataexchange.base;

import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Abstrakcja interfejsu odbierania danych od systemu Mini Market dla wsparcia sprzedaży
 * w systemie pos7.
 * 
 *
 */
public interface IMinimarketImportData {
    
   	/**
   	 * Like every ...IsNext method, these five flags declare no exception; only the methods
   	 * returning items, tables or iterators declare EDataExchangeException.
   	 */
   	boolean czyImportMwTakzeZMagNiecentralnych();
   	boolean isObslugaPartii();   	
   	boolean czyImportujZamowieniaWewnetrzne();
   	boolean czyImportujZamowieniaZewnetrzne();
	boolean czyImportujZamOdbZeSklepuInter();
	
	// Dokumenty dostaw
   	boolean pZIsNext();
   	boolean pwIsNext();
   	boolean mWIsNext();
   	boolean WZIsNext();
   	/**
   	 * Its counterpart is zwrotDoDostawyGetNext, whose spelling differs from this method's.
   	 */
   	boolean zwrotDoDostawcIsNext();
   	IPosDataImportItem pwGetNext() throws EDataExchangeException;
   	IPosDataImportItem zwrotDoDostawyGetNext() throws EDataExchangeException;
   	boolean zamowienieWewnetrzneIsNext();
   	IPosDataImportItem zamowienieWewnetrzneGetNext() throws EDataExchangeException;
   	boolean rwIsNext();
   	IPosDataImportItem rwGetNext() throws EDataExchangeException;
   	IPosDataImportItem pZGetNext() throws EDataExchangeException;
   	IPosDataImportItem mWGetNext() throws EDataExchangeException;
   	IPosDataImportItem WZGetNext() throws EDataExchangeException;
   	
	// Korekta faktur zakupu
   	boolean pZCorrectionIsNext();
   	IPosDataImportItem pZCorrectionGetNext() throws EDataExchangeException;
   	
   	// Dane do przetworzenia
   	boolean inventoryIsNext();
   	IPosDataImportItem inventoryGetNext() throws EDataExchangeException;
   	boolean wasteIsNext();
   	IPosDataImportItem wasteGetNext() throws EDataExchangeException;
   	boolean contractIsNext();
   	IPosDataImportItem contractGetNext() throws EDataExchangeException;
   	
   	/**
   	 * Declared before its zmianaVatIsNext check; declaration order in an interface has no effect
   	 * on callers.
   	 */
   	IPosDataImportItem zmianaVatGetNext() throws EDataExchangeException;
   	boolean zmianaVatIsNext();
   	/**
   	 * Its counterpart is obrotOpakowaniamiGetNext below, whose spelling differs from this
   	 * method's.
   	 */
   	boolean obortOpakowaniamiIsNext();
   	boolean reklamacjaIsNext();
   	IPosDataImportItem reklamacjaGetNext() throws EDataExchangeException;
   	IPosDataImportItem obrotOpakowaniamiGetNext() throws EDataExchangeException;
	
	boolean partieTowaruIsNext();
	IPosDataImportItem partieTowaruGetNext() throws EDataExchangeException;

	boolean docDescriptionIsNext();
	IPosDataImportItem docDescriptionGetNext() throws EDataExchangeException;

	boolean MMDocParamIsNext();
	/**
	 * Counterpart of MMDocParamIsNext, even though it lacks the Get in its name.
	 */
	IPosDataImportItem MMDocParamNext() throws EDataExchangeException;

   	/**
   	 * The document types arrive as one int, and readMinimarketPozDok takes the same int together
   	 * with a document id to fetch that document's lines.
   	 */
   	UdrTable readMinimarketDok( IDateTime dateFrom, int minimarketDocumentTypes ) throws EDataExchangeException;
	UdrTable readInternalOrderFromCustomer(IDateTime dateofCreate, int customerId, boolean customerUseCodeInBarCode) throws EDataExchangeException;
	UdrTable readMinimarketPozDok( int minimarketDocumentTypes, int docId, boolean docUseCodeInBarCode ) throws EDataExchangeException;
	UdrTable readDocComments() throws EDataExchangeException;
	/**
	 * These two return UdrClosableIterator cursors, whereas the other read methods return a
	 * complete UdrTable.
	 */
	UdrClosableIterator readMMDocConfigParams() throws EDataExchangeException;


	UdrClosableIterator readPartieTowaruByTime() throws EDataExchangeException;
}
