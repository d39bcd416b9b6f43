package pl.com.galnolix.pcpos7dataexchange.base;

import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;

/**
 * Source of export requests and sink for documents sent to the external system. The IsRequested
 * methods decide whether each list is exported at all.
 */
public interface IPosExportData {

	/* GET ALL Lists */

	boolean receiptListIsRequested();

	/**
	 * Shift clearing and part clearing are requested separately, but both are sent through
	 * ICashierClearingReturnData.
	 */
	boolean shiftClearingDocListIsRequested();

	boolean partClearingDocListIsRequested();

	boolean fiscalDailyReportDocListIsRequested();

	/* GET DATA */

	UdrStruct rcpDataGetData() throws EDataExchangeException;

	UdrStruct shiftClearingDocListGetData() throws EDataExchangeException;

	UdrStruct fiscalReportDailyDocListGetData() throws EDataExchangeException;

	UdrStruct receiptDetailedListGetData() throws EDataExchangeException;

	/* SEND DATA */

	UdrStruct receiptSend(UdrStruct receipt) throws EDataExchangeException;

	/**
	 * The parameter is named offer although the method sends lot clear data.
	 */
	UdrStruct lotClearSend(UdrStruct offer) throws EDataExchangeException;

	UdrStruct receiptRefundSend(UdrStruct refundReceipt) throws EDataExchangeException;

	UdrStruct receiptRefundInvoiceSend(UdrStruct refundReceiptInvoice) throws EDataExchangeException;

	/**
	 * The only document send that returns nothing, so no external id comes back for bills.
	 */
	void receiptBillSend(UdrStruct receiptBill) throws EDataExchangeException;

	UdrStruct invoiceSend(UdrStruct invoice) throws EDataExchangeException;

	UdrStruct externalReleaseSend(UdrStruct externalRelease) throws EDataExchangeException;

	UdrStruct domesticReleaseSend(UdrStruct domesticRelease) throws EDataExchangeException;

	/**
	 * Returned by clearing sends: the external system's id for the document, and the part-clearing
	 * info the server produced.
	 */
	public interface ICashierClearingReturnData {
		public String getExternalId();

		public UdrStruct getPartClearingInfo();
	}

	ICashierClearingReturnData shiftClearingDocSend(UdrStruct shiftClearingDoc) throws EDataExchangeException;

	ICashierClearingReturnData partClearingDocSend(UdrStruct cashierClearingDoc) throws EDataExchangeException;

	UdrStruct fiscalReportDailySend(UdrStruct fiscalReportDaily) throws EDataExchangeException;

	/**
	 * generateRW asks the receiver to also produce an internal release document for the formula.
	 */
	UdrStruct formulaSend(UdrStruct formula, boolean generateRW) throws EDataExchangeException;

	/**
	 * Metoda używane aby zaktualizować czas ostatniego eksportu do bazy SQL.
	 * Wysłanie tej wiadomości znaczy, że baza danych symfonii dostała dane do eksportu.
	 * 
	 * @param data
	 * 			czas eksportu
	 * @throws EDataExchangeException
	 */
	void aktualizacjaCzasuEksportu(UdrStruct data) throws EDataExchangeException;

	UdrStruct formulaCorrectionSend(UdrStruct formulaCorrection) throws EDataExchangeException;

	/**
	 * Wywoływane po tym jak skończy się zapis listy dokumentów do wysłania
	 * 
	 * @throws EDataExchangeException
	 */
	void receiptDetailedListFinished() throws EDataExchangeException;

	/**
	 * Operacja eksportu zakończona
	 * 
	 * @throws EDataExchangeException
	 */
	void exportCompleted() throws EDataExchangeException;

	/**
	 * Metoda aktualizuje bazę danych serwera i wykonuje aktualizację utargów i inne z niej wynikające
	 * @param status - status zmiany
	 * 
	 * @throws EDataExchangeException
	 */
	void sendShiftState(UdrStruct status) throws EDataExchangeException;

	/**
	 * Metoda sprawdza czy hurtownia wymaga
	 * aktualizowania stanu kasjera w powłoce.
	 * 
	 * @return Czy odczytywać stan kasjera
	 */
	boolean shiftStateIsRequested();
	
	/**
	 * Metoda zwraca czy udało się zainpotować dane, czyli czy należy wykonać raport fiskalny
	 *
	 * @return Czy importowano dane
	 */
	boolean executeFiscalReport();
	
	
	/**
	 * Called after the fiscal report triggered by executeFiscalReport has run.
	 */
	void executeFiscalReportCompleted();
	
	UdrStruct customerListGetData() throws EDataExchangeException;

	boolean customerListIsRequested();

	UdrStruct customerSend(UdrStruct customer) throws EDataExchangeException;

	/**
	 * Method name keeps its spelling; implementations must match it exactly.
	 */
	boolean operatorListIsRequsted();

	UdrStruct operatorSend(UdrStruct operator) throws EDataExchangeException;

	boolean productListIsRequested();

	UdrStruct productSend(UdrStruct product) throws EDataExchangeException;

	/**
	 * Prześlij do systemu zewnętrznego informację, że operator wydrukował winiety.
	 *
	 * @param vignetteDocument
	 *            UdrStruct zawierające informacje o wydrukowanych winietach.
	 * @throws EDataExchangeException
	 *             wyjątek transmisji danych
	 */
	void vignetteDocumentSend(UdrStruct vignetteDocument) throws EDataExchangeException;

	void sendStanStacji(UdrStruct stan) throws EDataExchangeException;

	// Terminal Czasu
	boolean rcpDataIsRequested();

	UdrStruct rcpEventSend(UdrStruct data) throws EDataExchangeException;

	// Monitoring HACCP
	boolean monitoringIsRequested();

	UdrStruct monitoringTypeDefSend(UdrStruct data) throws EDataExchangeException;

	UdrStruct monitoringOperationSend(UdrStruct data) throws EDataExchangeException;

	UdrStruct monitoringValChangeSend(UdrStruct data) throws EDataExchangeException;
	
	/**
	 * Tells whether sending a formula may also change product prices.
	 */
	boolean isFormulaUpdatePrice();
	
	/**
	 * Inicjalizuje dane stawki VAT
	 * @param dane dane list z danymi stawki VAT
	 * @return dane o stawkach VAT
	 * @throws EDataExchangeException wyjątek w przypadku problemu z serwerem
	 */
	UdrStruct initDbVatRate(UdrStruct dane) throws EDataExchangeException;
	
	/**
	 * Inicjalizuje dane nazw jednostek miar
	 * @param dane dane nazw jednostek miar
	 * @return dane o jednostkach miar
	 * @throws EDataExchangeException
	 */
	UdrStruct initDbUnitName(UdrStruct dane) throws EDataExchangeException;
	
	/**
	 * Inicjalizuje dane grup produktów
	 * @param dane dane grup produktów
	 * @return dane grup produktów
	 * @throws EDataExchangeException
	 */
	UdrStruct initDbProductGroup(UdrStruct dane) throws EDataExchangeException;
	
	/**
	 * Inicjalizuje dane drzewa grup produktów
	 * @param dane dane drzewa grup produktów
	 * @return dane drzewa grup produktów
	 * @throws EDataExchangeException
	 */
	UdrStruct initDbProductGroupTree(UdrStruct dane) throws EDataExchangeException;

	/**
	 * Inicjalizuje dane walut
	 * @param dane dane walut
	 * @return dane walut
	 * @throws EDataExchangeException
	 */
	UdrStruct initDbCurrency(UdrStruct dane) throws EDataExchangeException;
	
	/**
	 * Inicjalizuje dane form płatności
	 * @param dane dane form płatności
	 * @return dane form płatności
	 * @throws EDataExchangeException
	 */
	UdrStruct initDbPaymentForm(UdrStruct dane) throws EDataExchangeException;
	
	/**
	 * Inicjalizuje dane formatów kodów kreskowych
	 * @param dane dane formatów kodów kreskowych
	 * @return dane formatów kodów kreskowych
	 * @throws EDataExchangeException
	 */
	UdrStruct initDbBarcodeFormat(UdrStruct dane) throws EDataExchangeException;
	
	/**
	 * Inicjalizuje dane formatów numerów kart klienta
	 * @param dane dane formatów numerów kart klienta
	 * @return dane formatów numerów kart klienta
	 * @throws EDataExchangeException
	 */
	UdrStruct initDbCustomerCardFormat(UdrStruct dane) throws EDataExchangeException;
	
	/**
	 * Inicjalizuje dane poziomów rabatów
	 * @param dane dane poziomów rabatów
	 * @throws EDataExchangeException
	 */
	void initDbDiscountLevel(UdrTable dane) throws EDataExchangeException;
	
	/**
	 * Metoda zwóci czy eksportować do dokumentów nr reguł z systemu loyalnościowego 
	 * @return czy eksportować nr reguł z systemu loyalnościowego
	 */
	boolean isExportConnectedRuleToDocument();
	
	/**
	 * Sends a VAT invoice; kept separate from invoiceSend, which sends invoices issued to
	 * receipts.
	 */
	UdrStruct invoiceVATSend(UdrStruct invoiceVat) throws EDataExchangeException;
	
	/**
	 * Metoda wysyłająca do systemy zewnętrznego wybrane/ zaznaczone dokumenty WZ
	 * @param externalIssue dokumenty w postaci hashmapy ID -> Data utworzenia
	 * @return dokumenty zwrócone przez serwer
	 * @throws EDataExchangeException
	 */
	UdrStruct sendExternalIssue(UdrStruct externalIssue) throws EDataExchangeException;
	
	/**
	 * Metoda wysyłająca do systemu zewnętrznego dokument zamówienia od odbiorcy
	 * @param zamowienie dokument zamówienia od odbiorcy
	 * @return dokument zamówienia zwrócony przez serwer w postaci UDR
	 * @throws EDataExchangeException
	 */
	UdrStruct sendZamowienieOdOdbiorcy(UdrStruct zamowienie) throws EDataExchangeException;
	
	/**
	 * Metoda do zapisywania dokumentów w postaci UDR z poziomu aplikacji.
	 *
	 * @param dokument
	 *            dokument w postaci uderki do zapisania
	 * @throws EDataExchangeException
	 */
	UdrStruct zapiszDokument(UdrStruct dokument) 
			throws EDataExchangeException;
}
