package pl.com.galnolix.pcpos7dataexchange.base;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import pl.com.galnolix.pos72db.Pos72Category;
import pl.com.galnolix.pos72db.Pos72Receipt;
import pl.com.galnolix.pos72db.TDbLibConfigTable;
import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Klasa udostępnia dodatkowy zestaw komend do transferu danych pomiędzy siecioą a PCPOS.
 */
public interface IPosDataExchangeDbAPI {

	/**
	 * Typy dokumentów wraz z ich kodami po stronie POS i PCM
	 */
	enum DocumentCommentsType {
		/**
		 * Each constant pairs a POS-side code with a PCM-side code. PCM codes repeat: PayIn,
		 * PayOut and all the Safe* types share 54. A lookup by PCM code therefore cannot tell them
		 * apart, while POS codes 1 to 27 are distinct.
		 */
		PayIn(1, 54), PayOut(2, 54), InvoiceForReceipt(3, 36), ReceiptRefund(4, 8), InternalDeliveryCorrection(5, 26), Domestic_Release(6, 10), Inventory(7, 16), Waste(8, 23), InternalDelivery(
				9, 3), ExternalDelivery(10, 2), InternalOrder(11, 49), ExternalOrder(12, 50), InternalIssue(13, 6), ExternalIssue(
						14, 5), GiveBackToProvider(15, 4), Complaint(16, 24), ProductToProductShiftDiscount(17, 78), SafeOpen(18, 54), SafeClose(19, 54), SafePayIn(20, 54), SafePayOut(
								21, 54), SafeRelease(22, 54), SafeAcceptation(23, 54), SafeInventory(24, 54), ZamowienieKuchenne(25, 101), Formula(
										26, 25), FakturaVat(27, 33);
		/**
		 * Set only by the constructor and never changed afterwards. The zero initialiser is
		 * overwritten for every constant.
		 */
		private int posCode = 0;
		/**
		 * Not unique across constants, so it must not be used as a key for reverse lookup into
		 * this enum.
		 */
		private int pcmCode = 0;

		/**
		 * Arguments are in order (POS, PCM). Swapping them in a new constant silently maps
		 * documents to the wrong code on one side.
		 */
		DocumentCommentsType(int posCodeValue, int pcmCodeValue) {
			posCode = posCodeValue;
			pcmCode = pcmCodeValue;
		}

		/**
		 * Code of this document type as seen by the POS. Distinct for every constant.
		 */
		public int getPosCode() {
			return posCode;
		}

		/**
		 * Code of this document type on the PCM side. Several constants return the same value, for
		 * example 54 for PayIn and SafeOpen.
		 */
		public int getPcmCode() {
			return pcmCode;
		}

	}

	/**
	 * Raport z procesu insertowania danych z API
	 */
	interface ISaveDataReport {
		/**
		 * @return maksymalny czas ze wszystkich insertowanych
		 */
		IDateTime getMaxTime();

		/**
		 * @return ilość insertowanych wierszy
		 */
		int getCounter();
	}

	/**
	 * Zamyka połączenie z pos
	 */
	void close();

	/**
	 * Ustawienie service layer w stan przerwań komend rozpoczętych. Metoda nie komunikuje się
	 * z POS jedynie ustawia deskryptor połączenia.
	 * 
	 * @param block
	 *            jeśli
	 *            <code>true</code> to service layer jest zatrzymywany, jeśli
	 *            <code>false</code>
	 *            to komendy są wykonywane. Domyślnie zakłada się, że
	 *            <code>false</code>, czyli komendy są wykonywane.
	 */
	void block(boolean block);

	/**
	 * Sprawdza stan blokady service layer, czy komendy zostały wstrzymane.
	 * 
	 * @return jeśli
	 *         <code>true</code> to komenty są wstrzymane, w przeciwnym razie
	 *         <code>false</code>. Domyślnie zakłada się, że
	 *         <code>false</code>, czyli komendy są wykonywane.
	 */
	boolean isBlock();

	/**
	 * Zapis parametrów z systemu nadzędnego do POS.
	 * 
	 * @param paramList
	 *            iterator z parametrami
	 * @throws EDataExchangeException
	 */
	void configParamSaveList(UdrClosableIterator paramList) throws EDataExchangeException;

	/**
	 * Zapisuje dane przekazane przez import. Format używany do przekazania danych
	 * <code>PosData</code>. Iterator importData <b>NIE MUSI BY</b>Ć POSORTOWANY.
	 * 
	 * @param importData
	 *            dane do importowng
	 * @param shopAdress
	 * @param progressListener
	 *            obsługa postępu wykonania
	 * @return raport z zapisu danych
	 * @throws EDataExchangeException
	 */
	ISaveDataReport imageSave(Iterator<IPosDataImportItem> importData, IDateTime shopAdress, ProgressListener progressListener)
			throws EDataExchangeException;

	/**
	 * Zapis tabeli stawek podatkowych
	 * 
	 * @param vatRateList
	 *            lista stawek podatkowych w postaci iteratora
	 *            stawek
	 * @param isOnline
	 * @throws EDataExchangeException
	 */
	void vatRateSaveList(UdrClosableIterator vatRateList, boolean isOnline) throws EDataExchangeException;

	/**
	 * Pobranie wszystkich stawek podatkowych zapisanych w POS
	 * 
	 * @return lista wszystkich stawek podatkowych
	 * @throws EDataExchangeException
	 */
	UdrClosableIterator vatRateReadAll() throws EDataExchangeException;

	/**
	 * Dodaje ID stawki podatkowej z nadzędnego systemu.
	 * 
	 * @param vatRateId
	 * @param extId
	 * @throws EDataExchangeException
	 */
	void vatRateAddExternalId(Integer vatRateId, String extId) throws EDataExchangeException;

	/**
	 * Zapisuje nazwe jednostki w bazie POS który jest używany przez POS. Wykonywana zmian jest
	 * typu insert_or_update.
	 * 
	 * @param unitName
	 *            zapisywana nazwa jednostki.
	 * @throws EDataExchangeException
	 *             błąd pracy bazy POS'u.
	 */
	void unitNameWrite(UdrStruct unitName) throws EDataExchangeException;

	/**
	 * Usuwa nazwe jednostki z bazy POS.
	 * 
	 * @param unitName
	 * @throws EDataExchangeException
	 */
	void unitNameDelete(String unitName) throws EDataExchangeException;

	/**
	 * Usuwa wszystkie nazwy jednostki w bazie POS.
	 * 
	 * @throws EDataExchangeException
	 */
	void unitNameDeleteAll() throws EDataExchangeException;

	/**
	 * Zwraca wszystkich zdefiniowanch nazw na POS.
	 * 
	 * @return lista nazwa jednostek
	 * @throws EDataExchangeException
	 */
	UdrClosableIterator unitNameReadAll() throws EDataExchangeException;

	/**
	 * Dodaje ID nazewznictwa z systemu nadzędnego. w celu identyfikacji.
	 * 
	 * @param unitNameId
	 * @param extId
	 * @throws EDataExchangeException
	 */
	void unitNameAddExternalId(Integer unitNameId, String extId) throws EDataExchangeException;

	/**
	 * Zapisuje strukturę grupy towarowej.
	 * 
	 * @param productGroup
	 * @throws EDataExchangeException
	 */
	void productGroupWrite(UdrStruct productGroup) throws EDataExchangeException;

	/**
	 * Usuwa grupe towarową po ID.
	 * 
	 * @param productGroupId
	 * @throws EDataExchangeException
	 */
	void productGroupDeleteById(String productGroupId) throws EDataExchangeException;

	/**
	 * pobiera wszystkie dofiniowanie grupy towarowych zapisane w POS.
	 * 
	 * @return
	 * @throws EDataExchangeException
	 */
	UdrClosableIterator productGroupReadAll() throws EDataExchangeException;

	/**
	 * Pobiera drzewo grup towarowych z POS.
	 * 
	 * @return
	 * @throws EDataExchangeException
	 */
	UdrClosableIterator productGroupTreeReadAll() throws EDataExchangeException;

	/**
	 * Dodaje ID grupy towarowej z systemu zewnętrznego. W celu identyfikacji.
	 * 
	 * @param productGroupId
	 * @param extId
	 * @throws EDataExchangeException
	 */
	void productGroupAddExternalId(Integer productGroupId, String extId) throws EDataExchangeException;

	/**
	 * Zapisanie nowych definicji reguł rabatowych w POS.
	 * 
	 * @param rule
	 *            obiekt UDR reprezentuje jedną regułę rabatową
	 * @throws EDataExchangeException
	 */
	void ruleDiscountLoyaltySystemWrite(UdrStruct rule) throws EDataExchangeException;

	/**
	 * Zapisuje reguły z web do bazy.
	 * 
	 * @param rule
	 * @return status importu reguły
	 * @throws EDataExchangeException
	 */
	IPosImportData.IRuleImportStatus ruleWebDiscountLoyaltySystemWrite(UdrStruct rule) throws EDataExchangeException;

	/**
	 * Zapisuje obrazki wszystkich reguł, które zostały zapisane przy pomocy metody
	 * dbApi.ruleWebDiscountLoyaltySystemWrite(...).
	 * 
	 * @throws EDataExchangeException
	 */
	void writeImagesForSavedRules() throws EDataExchangeException;

	/**
	 * Jeśli
	 * Lista identyfikatorów reguł nie jest pusta, to usuwa stare reguły,
	 * których identyfikatorów nie ma na liście. <br>
	 * Jeśli lista jest pusta usuwa z tabeli wszystkie rekordy przypisań, niezależnie od identyfikatorów przypisanych reguł.<br>
	 * Zwraca informację o ilości usuniętych rekordów w bazie.
	 * 
	 * @param ruleIds
	 * @return ilość usuniętych rekordów
	 * @throws EDataExchangeException
	 */
	int deleteOldRulesDiscountLoyaltySystem(ArrayList<String> ruleIds) throws EDataExchangeException;

	/**
	 * Zapisuje dane linii lotniczej
	 * 
	 * @param airline
	 * @throws EDataExchangeException
	 */
	void airlineWrite(UdrStruct airline) throws EDataExchangeException;

	/**
	 * Zapisuje dane lotniska
	 * 
	 * @param airport
	 * @throws EDataExchangeException
	 */
	void airportWrite(UdrStruct airport) throws EDataExchangeException;

	/**
	 * Zapisuje formaty barcodów do POS.
	 * 
	 * @param barcodeFormatList
	 *            - tablica formatów barcodów
	 * @throws EDataExchangeException
	 */
	void barcodeFormatWrite(UdrStruct[] barcodeFormatList) throws EDataExchangeException;

	/**
	 * Usuwa format barcodów podanym ID.
	 * 
	 * @param barcodeFormatId
	 * @throws EDataExchangeException
	 */
	void barcodeFormatDeleteById(String barcodeFormatId) throws EDataExchangeException;

	/**
	 * Usuwa wszystkie formaty barcodów'ów z bazy POS.
	 * 
	 * @throws EDataExchangeException
	 */
	void barcodeFormatDeleteAll() throws EDataExchangeException;

	/**
	 * Pobiera listę wszytkich formatów barcodów'ów.
	 * 
	 * @return lista formatów barcode'ów
	 * @throws EDataExchangeException
	 */
	UdrClosableIterator barcodeFormatReadAll() throws EDataExchangeException;

	/**
	 * Dodaje ID barcode'a z systemu nadzędnego. w celu identyfikacji.
	 * 
	 * @param barcodeFormatId
	 * @param extId
	 * @throws EDataExchangeException
	 */
	void barcodeFormatAddExternalId(Integer barcodeFormatId, String extId) throws EDataExchangeException;

	/**
	 * Zapisuje ID formatu kart klienta na systemie nadzędnym.
	 * 
	 * @param posId
	 *            wewnętrzny ID
	 * @param extId
	 *            ID w systemie nadzędnym
	 * @throws EDataExchangeException
	 */
	void customerCardFormatAddExternalId(Integer posId, String extId) throws EDataExchangeException;

	/**
	 * Zapisuje profile lotów
	 * 
	 * @param lotProfiles
	 *            lista profili lotów jako UdrStruct
	 * @throws EDataExchangeException
	 */
	void lotProfileListWrite(ArrayList<UdrStruct> lotProfiles) throws EDataExchangeException;

	/**
	 * Zepisuje kategorię do bazy POS, jeśli ID kategorii nie podaliśmy POS to
	 * ją dopisze do bazy POS i nadzędny system powinien zapisać aktualizacje
	 * IDków W bazie POS-a. Iteratory dla wartości kategorii - categoryValues
	 * 
	 * 
	 * @param cat
	 *            zawiera dane UDRParam
	 * @throws EDataExchangeException
	 */
	void categoryWrite(UdrStruct cat) throws EDataExchangeException;

	/**
	 * Pobiera listę kategorii z POS. Iteratory dla wartości kategorii -
	 * categoryValues
	 * 
	 * @return lista kategorii
	 * @throws EDataExchangeException
	 */
	ArrayList<Pos72Category> categoryReadList(boolean doNotGetValues) throws EDataExchangeException;

	/**
	 * Usuwa kategorię po ID.
	 * 
	 * @param categoryId
	 * @throws EDataExchangeException
	 */
	void categoryDeleteById(String categoryId) throws EDataExchangeException;

	/**
	 * Usuwa wszystkie definicje kategorii
	 * 
	 * @throws EDataExchangeException
	 */
	void categoryDeleteAll() throws EDataExchangeException;

	/**
	 * Usunięcie przypisania produktu do wartości kategorii
	 * 
	 * @throws EDataExchangeException
	 */
	void categoryValueDelete(String productId) throws EDataExchangeException;

	/**
	 * Przypisuje do produktu katergorię wraz z wartością
	 * 
	 * @param categoryValue
	 * @throws EDataExchangeException
	 */
	void categoryValueAdd(UdrStruct categoryValue) throws EDataExchangeException;

	/**
	 * Metoda zapisuje produkt do bazy POS lub go aktualizuje.
	 * 
	 * @param product
	 *            dane
	 * @param newProduct
	 *            tak/nie
	 * @param addPos
	 *            tak/nie
	 * @return wynik zapisu produktu
	 * @throws EDataExchangeException
	 * @throws EImportWorningException
	 */
	IProductWriteResult productWrite(UdrStruct product, boolean newProduct, boolean addPos) throws EDataExchangeException, EImportWorningException;

	/**
	 * Tworzy lub aktualizuje powiązanie produkt-artykuł
	 * 
	 * @param productId
	 * @param articleId
	 * @return czy dodano powiazanie
	 * @throws EDataExchangeException
	 */
	boolean productPackageWrite(String productId, String articleId) throws EDataExchangeException;

	/**
	 * Usuwa artykuł z bazy POS.
	 * 
	 * @param productId
	 * @throws EDataExchangeException
	 */
	void productDelete(String productId) throws EDataExchangeException;

	/**
	 * Usuwa wszytskie produtki z POS.
	 * 
	 * @throws EDataExchangeException
	 */
	void productDeleteAll() throws EDataExchangeException;

	/**
	 * Dodaje kod kreskowy do produktu.
	 * 
	 * @param barcode
	 *            barcodeId
	 * @throws EDataExchangeException
	 */
	void productBarcodeAdd(UdrStruct barcode) throws EDataExchangeException;

	/**
	 * Usuwa kod kreskowy produktu
	 * 
	 * @param barcode
	 * @throws EDataExchangeException
	 */
	void productBarcodeDelete(UdrStruct barcode) throws EDataExchangeException;

	/**
	 * Przygotowanie do importu artykułów.
	 * 
	 * @throws EDataExchangeException
	 */
	void productImportPrepare() throws EDataExchangeException;

	/**
	 * Potwierdzenie zakończenia importu artykułów.
	 */
	void productImportFinished();

	/**
	 * Counterpart of productImportPrepare for product groups. It is expected to be paired with
	 * productGroupImportFinished around a group import.
	 */
	void productGroupImportPrepare() throws EDataExchangeException;

	/**
	 * Closes the phase opened by productGroupImportPrepare. Like productImportFinished, it
	 * declares no checked exception.
	 */
	void productGroupImportFinished();

	/**
	 * Zapisuje dane klienta. Jeśli klient nie istnieje
	 * tworzony jest nowy.
	 * 
	 * @param customer
	 * @param overwriteCustomerCardList
	 *            czy nadpisać listę kart klienta
	 * @param overwriteJobList
	 *            czy nadpisać dane o zadaniach konta klienta
	 * @throws EDataExchangeException
	 */
	void customerWrite(UdrStruct customer, boolean overwriteCustomerCardList, boolean overwriteJobList)
			throws EDataExchangeException;

	/**
	 * Usuwa klienta z POS.
	 * 
	 * @param customerId
	 * @throws EDataExchangeException
	 */
	void customerDelete(String customerId) throws EDataExchangeException;

	/**
	 * Usuwa wszytskie definicje klientów poza podanymi w formie
	 * listy ID
	 * 
	 * @param customerIds
	 *            lista customerId
	 * @throws EDataExchangeException
	 */
	void customerDeleteAllWithoutSelected(ArrayList<String> customerIds) throws EDataExchangeException;

	/**
	 * Stores the external identifier carried inside the customer structure, not a separate id
	 * argument like the other AddExternalId methods.
	 */
	void customerAddExternalId(UdrStruct customerData) throws EDataExchangeException;

	/**
	 * Zapisywane dane opisujące walutę jeśli walta nie istnieje zostanie
	 * utworzona.
	 * 
	 * @param currencyData
	 *            dane UdrParam
	 * @throws EDataExchangeException
	 *             brak wymaganych pól
	 */
	void currencyWrite(UdrStruct currencyData) throws EDataExchangeException;

	/**
	 * Zapisywane dane opisującyej kurs danej waluty, jeśli nie istnieje
	 * waluta o podauanym ID kurs zapisywany nie będzie.
	 * 
	 * @param currencyRate
	 *            dane UdrParam
	 * @throws EDataExchangeException
	 *             brak wymaganych pól
	 */
	void currencyRateWrite(UdrStruct currencyRate) throws EDataExchangeException;

	/**
	 * Usuwa walute po ID
	 * 
	 * @param currencyId
	 *            ID
	 * @throws EDataExchangeException
	 */
	void currencyDelete(String currencyId) throws EDataExchangeException;

	/**
	 * Usuwa wszystkie zdefiniowane waluty.
	 * 
	 * @throws EDataExchangeException
	 */
	void currencyDeleteAll() throws EDataExchangeException;

	/**
	 * Zwraca listę wszystkich walut
	 * 
	 * @return lista wszystkich walut
	 * @throws EDataExchangeException
	 */
	UdrClosableIterator currencyReadAll() throws EDataExchangeException;

	/**
	 * Dodaje dla obiektu currency identyfikator po stronie 3 systemu
	 * 
	 * @param currencyId
	 * @param externalId
	 * @throws EDataExchangeException
	 */
	void currencyAddExternalId(Integer currencyId, String externalId) throws EDataExchangeException;

	/**
	 * Zapisuje podany obiekt, który reprezuntuje formę płatności.
	 * 
	 * @param paymentForm
	 * @throws EDataExchangeException
	 */
	void paymentFormWrite(UdrStruct paymentForm) throws EDataExchangeException;

	/**
	 * usuwa formę płatności o danym ID.
	 * 
	 * @param paymentFormId
	 * @throws EDataExchangeException
	 */
	void paymentFormDelete(String paymentFormId) throws EDataExchangeException;

	/**
	 * Usuwa wszyskie formy płatności.
	 * 
	 * @throws EDataExchangeException
	 */
	void paymentFormDeleteAll() throws EDataExchangeException;

	/**
	 * odczytuje wszystkie formy płatności
	 * 
	 * @return
	 * @throws EDataExchangeException
	 */
	UdrClosableIterator paymentFormReadAll() throws EDataExchangeException;

	/**
	 * Dodaje nadzędny identyfikator obiektu payments.
	 * 
	 * @param paymentFormId
	 * @param externalId
	 * @throws EDataExchangeException
	 */
	void paymentFormAddExternalId(Integer paymentFormId, String externalId) throws EDataExchangeException;

	/**
	 * Metoda zapisuje operatora OPERATOR_NUMBER
	 * OPERATOR_FULLNAME OPERATOR_EXTID.
	 * 
	 * @param operatorData
	 *            dane
	 * @throws EDataExchangeException
	 *             brak wymagąnych pól
	 */
	void operatorWrite(UdrStruct operatorData) throws EDataExchangeException;

	/**
	 * Writes a profile structure. It takes the same UdrStruct-based form as operatorWrite.
	 */
	void profileWrite(UdrStruct paramData) throws EDataExchangeException;

	/**
	 * Metoda pobiera listę wszytkich operatorów zdefiniowanych na POS w
	 * postaci formatu UDR.
	 * 
	 * @return lista operatorów POS
	 * @throws EDataExchangeException
	 */
	UdrClosableIterator operatorReadAll(boolean loadActiveProfiles) throws EDataExchangeException;

	/**
	 * Usuwa operatora
	 * 
	 * @param operatorId
	 * @throws EDataExchangeException
	 */
	void operatorDelete(String operatorId) throws EDataExchangeException;

	/**
	 * Usuwa wszystkich operatorów w bazie POS
	 * 
	 * @throws EDataExchangeException
	 */
	void operatorDeleteAll() throws EDataExchangeException;

	/**
	 * Zwraca wszystkie dane na temat paragonu jest zwracana struktura danych
	 * UDR ze wartością RECEIPT_NUMBER
	 * 
	 * @param receiptId
	 * @param downloadItems
	 *            czy zwracać pozycje paragonu
	 * @param withPayments
	 * @return
	 * @throws EDataExchangeException
	 */
	UdrStruct readReceipt(UdrIdentifier receiptId, boolean downloadItems, boolean withPayments)
			throws EDataExchangeException;

	/**
	 * Aktualizuje debitor.update_dt.
	 * 
	 * @param debitorId
	 * @throws Exception
	 */
	void updateLastUpdate(UdrIdentifier debitorId) throws Exception;

	/**
	 * Zwraca dane paragonu PC-POS 7 RECEIPT_NUMBER
	 * 
	 * @param receiptId
	 * @return
	 * @throws Exception
	 */
	Pos72Receipt readReceipt(UdrIdentifier receiptId) throws Exception;

	/**
	 * Zapisuje ID paragonu w pc-pos.
	 * 
	 * @param receiptId
	 * @param externlId
	 * @throws EDataExchangeException
	 */
	void updateExternalIdForReceipt(UdrIdentifier receiptId, UdrStruct externlId) throws EDataExchangeException;

	/**
	 * Zapisuje ID zmiany kasowej w PC POS
	 * 
	 * @param shiftId
	 * @param updateData
	 * @throws EDataExchangeException
	 */
	void updateExternalIdForShift(UdrIdentifier shiftId, UdrStruct updateData) throws EDataExchangeException;

	/**
	 * Download z bazy POS dane dokumentu wpłaty-wypłaty. Metoda uzywana do
	 * importu dokumentów wpłaty wypłaty z zewnetrznych systemów
	 * 
	 * @param extId
	 *            Id dokumentu w zewnetrznym systemie
	 * @return zwraca dane dokumentu structura udr (wejściowe extId)
	 * @throws EDataExchangeException
	 *             (parametr wejściowy)
	 * 
	 */
	UdrStruct readCashInOut(UdrIdentifier extId) throws EDataExchangeException;

	/**
	 * Download z bazy POS dane dokumentu zmiany. Metoda uzywana do
	 * importu dokumentów zmiany z zewnetrznych systemów
	 * 
	 * @param extId
	 *            Id dokumentu w zewnetrznym systemie
	 * @return zwraca dane dokumentu structura udr (wejściowe extId)
	 * @throws EDataExchangeException
	 */
	UdrStruct readShiftChange(UdrIdentifier extId) throws EDataExchangeException;

	/**
	 * Download z bazy POS dane paragonu reklamacji Metoda uzywana do importu
	 * paragonu reklamacji z zewnetrznych systemów
	 * 
	 * @param extId
	 *            Id dokumentu w zewnetrznym systemie
	 * @return zwraca dane dokumentu structura udr
	 * @throws EDataExchangeException
	 *             (parametr wejściowy)
	 */
	UdrStruct readReceiptRefund(UdrIdentifier extId) throws EDataExchangeException;

	/**
	 * Download z bazy POS dane paragonu reklamacji Metoda uzywana do importu
	 * paragonu reklamacji z zewnetrznych systemów
	 * 
	 * @param refundId
	 *            Id dokumentu reklamacji
	 * @return zwraca dane dokumentu structura udr
	 * @throws EDataExchangeException
	 */
	UdrStruct readReceiptRefundInvoice(UdrIdentifier refundId) throws EDataExchangeException;

	/**
	 * Download z bazy POS dane rachunku
	 * 
	 * @param billId
	 *            Id rachunku
	 * @return zwraca dane dokumentu structura udr
	 * @throws EDataExchangeException
	 */
	UdrStruct readReceiptBill(UdrIdentifier billId) throws EDataExchangeException;

	/**
	 * Download z bazy POS dane dodatkowego parametru rozliczenia
	 * 
	 * @return zwraca listę danych RODZAJ_ROZLICZENIA structura udr
	 * @throws EDataExchangeException
	 */
	UdrClosableIterator cashierClearingReadDetailedList(Integer dataTypeId, Integer cashierIdInLocalServer,
			IDateTime dateTimeFrom, IDateTime dateTimeTo) throws EDataExchangeException;

	/**
	 * Download danych z raportu fiskalnego
	 * 
	 * @param posId
	 * @param fiscalReportNumberFrom
	 * @param fiscalReportNumberTo
	 * @return
	 * @throws EDataExchangeException
	 */
	UdrClosableIterator fiscalReportDailyReadDetailedList(Integer posId, Integer fiscalReportNumberFrom,
			Integer fiscalReportNumberTo) throws EDataExchangeException;

	/**
	 * 
	 * @param posId
	 * @param dateTimeFrom
	 * @param dateTimeTo
	 * @return
	 * @throws EDataExchangeException
	 */
	UdrClosableIterator fiscalReportDailyReadDetailedList(Integer posId, IDateTime dateTimeFrom, IDateTime dateTimeTo)
			throws EDataExchangeException;

	/**
	 * Download danych z raportu fiskalnego
	 * 
	 * @param reportId
	 * @return zwracane są dane RAPORT_FISKALNY
	 * @throws EDataExchangeException
	 */
	UdrStruct readFiscalReportDaily(UdrIdentifier reportId) throws EDataExchangeException;

	/**
	 * 
	 * @param receiptId
	 * @return
	 * @throws EDataExchangeException
	 */
	UdrStruct readReceiptInvoice(UdrIdentifier receiptId) throws EDataExchangeException;

	/**
	 * 
	 * @param formulaNumber
	 * @param includeFormulaValues
	 *            czy ma dołączyć wartości formuły
	 * @param includeFormulaItemDetails
	 *            czy zwracać stany do formuły (UDRItemDetail)
	 * @return
	 * @throws EDataExchangeException
	 */
	UdrStruct readFormula(UdrIdentifier formulaNumber, boolean includeFormulaValues, boolean includeFormulaItemDetails)
			throws EDataExchangeException;

	/**
	 * 
	 * @param releaseId
	 * @return
	 * @throws EDataExchangeException
	 */
	UdrStruct readExternalRelease(UdrIdentifier releaseId) throws EDataExchangeException;

	/**
	 * 
	 * @param releaseId
	 * @return
	 * @throws EDataExchangeException
	 */
	UdrStruct readDomesticRelease(UdrIdentifier releaseId) throws EDataExchangeException;

	/**
	 * 
	 * @param shopId
	 * @param posIdList
	 * @param receiptNumberFrom
	 * @param receiptNumberTo
	 * @param dateTimeFrom
	 * @param dateTimeTo
	 * @return
	 * @throws EDataExchangeException
	 */
	UdrClosableIterator receiptReadDetailedList(Integer shopId, List<Integer> posIdList, Integer receiptNumberFrom,
			Integer receiptNumberTo, IDateTime dateTimeFrom, IDateTime dateTimeTo) throws EDataExchangeException;

	/**
	 * 
	 * @param shopId
	 * @param posIdList
	 * @param dateTimeFrom
	 * @param dateTimeTo
	 * @param detailedMode
	 * @return
	 * @throws EDataExchangeException
	 */
	UdrClosableIterator receiptReadDetailedList(Integer shopId, ArrayList<Integer> posIdList, IDateTime dateTimeFrom,
			IDateTime dateTimeTo, boolean detailedMode) throws EDataExchangeException;

	/**
	 * 
	 * @param customerId
	 * @param posId
	 * @param shopId
	 * @param posIdList
	 * @param receiptNumberFrom
	 * @param receiptNumberTo
	 * @return
	 * @throws EDataExchangeException
	 */
	UdrClosableIterator receiptReadDetailedListForCustomer(String customerId, String posId, Integer shopId,
			ArrayList<Integer> posIdList, Integer receiptNumberFrom, Integer receiptNumberTo) throws EDataExchangeException;

	/**
	 * 
	 * @param customerId
	 * @param posId
	 * @param shopId
	 * @param posIdList
	 * @param dateTimeFrom
	 * @param dateTimeTo
	 * @param detailedMode
	 * @return
	 * @throws EDataExchangeException
	 */
	UdrClosableIterator receiptReadDetailedListForCustomer(String customerId, String posId, Integer shopId,
			ArrayList<Integer> posIdList, IDateTime dateTimeFrom, IDateTime dateTimeTo, boolean detailedMode)
			throws EDataExchangeException;

	/**
	 * 
	 * @param includeDisabled
	 * @param includeVirtualPos
	 * @return
	 * @throws EDataExchangeException
	 */
	IPosDataExchangeLocalPrinterInfo[] readPosPrinters(boolean includeDisabled, boolean includeVirtualPos)
			throws EDataExchangeException;

	/**
	 * 
	 * @return
	 * @throws EDataExchangeException
	 */
	int readPosAdminNumber() throws EDataExchangeException;

	/**
	 * 
	 * @return
	 * @throws EDataExchangeException
	 */
	UdrClosableIterator pluCountersRead(Integer posId) throws EDataExchangeException;

	/**
	 * 
	 * @throws EDataExchangeException
	 */
	void pluCountersClear(Integer posId) throws EDataExchangeException;

	/**
	 * 
	 * @param posId
	 * @return
	 * @throws EDataExchangeException
	 */
	UdrClosableIterator pluCountersReadAndClear(Integer posId) throws EDataExchangeException;

	/**
	 * 
	 * @param posId
	 * @param dateTimeFrom
	 * @param dateTimeTo
	 * @return
	 * @throws EDataExchangeException
	 */
	UdrTable fiscalDataRead(Integer posId, IDateTime dateTimeFrom, IDateTime dateTimeTo) throws EDataExchangeException;

	/**
	 * Odczyt konfigu do sprawdzana czy trzeba logować operatora
	 * 
	 * @return
	 * @throws EDataExchangeException
	 */
	boolean isOperatorLogin() throws EDataExchangeException;

	/**
	 * Zwraca information czy import towarów dokonuje update'u stanów na POS
	 * 
	 * @return
	 */
	boolean isImportStockQuantity();

	/**
	 * 
	 * @param operatorId
	 * @return
	 * @throws EDataExchangeException
	 */
	UdrStruct operatorShiftStatusRead(String operatorId) throws EDataExchangeException;

	/**
	 * 
	 * @return
	 * @throws EDataExchangeException
	 */
	UdrTable operatorShiftStatusReadAll() throws EDataExchangeException;

	/**
	 * Zapis opisów w dokumentach magazynowych do bazy dokumentów
	 * 
	 * @param descList
	 * @throws EDataExchangeException
	 */
	void docDescriptionsWrite(UdrStruct descList) throws EDataExchangeException;

	/**
	 * Czyści opisy w dokumentach magazynowych w bazie dokumentów
	 * 
	 * @throws EDataExchangeException
	 */
	void docDescriptionsClear() throws EDataExchangeException;

	/**
	 * Zapis maski wyliczania numerów w dokumentach
	 * 
	 * @param docNumberFormat
	 * @throws EDataExchangeException
	 */
	void docNumberFormatWrite(UdrStruct docNumberFormat) throws EDataExchangeException;

	/**
	 * Zwraca wszystkie formaty kart klienta.
	 * 
	 * @return
	 * @throws Exception
	 */
	UdrTable customerCardFormatReadAll() throws Exception;

	/**
	 * Zapis definicji formatu karty klienta
	 * 
	 * @param paramList
	 * @throws EDataExchangeException
	 */
	void customerCardFormatWrite(UdrStruct paramList) throws EDataExchangeException;

	/**
	 * Usuwa format karty klienta o podanym ID.
	 * 
	 * @param posCustFormatId
	 * @throws EDataExchangeException
	 */
	void customerCardFormatDelete(String posCustFormatId) throws EDataExchangeException;

	/**
	 * Czyści wszystkie dane o formacie karty klienta w POS. Usuwa identyfikatory formatu kary,
	 * przedziały kart, grupy karty
	 * 
	 * @throws EDataExchangeException
	 */
	void customerCardFormatDeleteAll() throws EDataExchangeException;

	/**
	 * Zapisuje tabelę poziomów rabatowych
	 * 
	 * @param paramList
	 * @throws EDataExchangeException
	 */
	void discountLevelTabWrite(UdrStruct paramList) throws EDataExchangeException;

	/**
	 * 
	 * @return
	 * @throws EDataExchangeException
	 */
	UdrTable discountLevelTabRead() throws EDataExchangeException;

	/**
	 * Tworzy dane na temat sklepu
	 * 
	 * @param paramList
	 * @throws EDataExchangeException
	 */
	void shopInfoWrite(UdrStruct paramList) throws EDataExchangeException;

	/**
	 * 
	 * @param paramList
	 * @throws EDataExchangeException
	 */
	void companyInfoWrite(UdrStruct paramList) throws EDataExchangeException;

	/**
	 * 
	 * @return
	 * @throws EDataExchangeException
	 */
	Integer shopNrRead() throws EDataExchangeException;

	/**
	 * 
	 * @param udrPrzepisywarki
	 *            structura opisująca zmianę
	 * @param toRemoveFromShiftList
	 *            lista receptur, których recpetura już została pozbawiona
	 *            przepisywarki
	 * @throws EDataExchangeException
	 * @throws IngredientDataExchangeException
	 */
	void ingredientWrite(UdrStruct udrPrzepisywarki, Set<Integer> toRemoveFromShiftList)
			throws EDataExchangeException, IngredientDataExchangeException;

	/**
	 * @param productIdsToKeep
	 * @return
	 * @throws EDataExchangeException
	 */
	int ingredientDeleteExcluseBuffer(Set<Integer> productIdsToKeep) throws EDataExchangeException;

	/**
	 * 
	 * @return
	 * @throws EDataExchangeException
	 */
	int ingredientDeleteProductShift() throws EDataExchangeException;

	/**
	 * Zapisuje listę nazw produktów w alternatywnym cenniku. Pojedyncze struktury
	 * zawierają pola: UDR_ALT_PRICEPLAN_NR UDR_ALT_PRICEPLAN_NAME
	 * UDR_ALT_PRICEPLAN_PRICE
	 * 
	 * @throws EDataExchangeException
	 */
	void pricePlanProductsWrite(UdrStruct udrAltParamList) throws EDataExchangeException;

	/**
	 * 
	 * @param altPriceId
	 *            id alternatywnego cennika
	 * @throws EDataExchangeException
	 *             brak id alternatywnego cennik.
	 */
	void pricePlanProductsDelete(String altPriceId) throws EDataExchangeException;

	/**
	 * Download danych z bazy POS, Metoda uzywana do eksportu dokumentów zmiany
	 * kasowej
	 * 
	 * @param docKey
	 * @return zwracana jest struktura UDR dokumentu zmiany (wytwarzana przez API
	 *         komenda)
	 * @throws EDataExchangeException
	 */
	UdrStruct readShiftClearingDoc(UdrIdentifier docKey) throws EDataExchangeException;

	/**
	 * Pobiera logi sprzedaży dla paragonu o danym internal id
	 * 
	 * @param logEntryType
	 * @param receiptId
	 * @return
	 * @throws EDataExchangeException
	 */
	UdrStruct readReceiptRateLogEntries(int logEntryType, UdrIdentifier receiptId) throws EDataExchangeException;

	/**
	 * Zwraca logi zmian stanów dla przekazanej karty klienta
	 * 
	 * @param custId
	 * @return
	 * @throws EDataExchangeException
	 */
	UdrStruct readCCRateLogEntries(UdrIdentifier custId) throws EDataExchangeException;

	/**
	 * Aktualizuje metodę rozliczeniową, jej id, nazwę i wnętrze
	 * 
	 * @param newPaymentMethod
	 * @param extId
	 * @param newName
	 * @param newContent
	 * @throws EDataExchangeException
	 */
	void updateCashierClearing(UdrStruct newPaymentMethod, UdrIdentifier extId, String newName, UdrStruct newContent)
			throws EDataExchangeException;

	/**
	 * Kasuje wg id regułę punktową z bazy POS
	 * 
	 * @param extId
	 * @throws EDataExchangeException
	 */
	void pointsRuleLoyaltySystemDelete(String extId) throws EDataExchangeException;

	/**
	 * Zapisuje regułę punktową systemu lojalnościowego w bazie POS
	 * 
	 * @param rule
	 * @throws EDataExchangeException
	 */
	void pointsRuleLoyaltySystemWrite(UdrStruct rule) throws EDataExchangeException;

	/**
	 * Zwraca identyfikatory klientów zapisanych w POS
	 * 
	 * @param cardsWithAccount
	 * @param customerCardList
	 * @param loadActiveAccounts
	 * @throws EDataExchangeException
	 */
	Set<UdrIdentifier> customerList(boolean cardsWithAccount, boolean customerCardList, boolean loadActiveAccounts)
			throws EDataExchangeException;

	/**
	 * The flag decides whether the customer card list is fetched along with the customer.
	 */
	UdrStruct readCustomer(UdrIdentifier customerId, boolean fetchCustomerCardList) throws EDataExchangeException;

	/**
	 * Returns an iterator that must be closed by the caller, as with the other UdrClosableIterator
	 * results.
	 */
	UdrClosableIterator operatorList() throws EDataExchangeException;

	/**
	 * Reads a single operator by identifier as a UDR structure.
	 */
	UdrStruct readOperator(UdrIdentifier operatorId) throws EDataExchangeException;

	/**
	 * Poprawia extId podanego i zapisuje w pos operatora
	 * 
	 * @param operator
	 * @throws EDataExchangeException
	 */
	void operatorUpdateExternalId(UdrStruct operator) throws EDataExchangeException;

	/**
	 * Returns a closable iterator over the products. The caller owns it and should close it.
	 */
	UdrClosableIterator productList() throws EDataExchangeException;

	/**
	 * Reads a single product by identifier as a UDR structure.
	 */
	UdrStruct readProduct(UdrIdentifier productId) throws EDataExchangeException;

	/**
	 * Poprawia extId dla podanego towaru oraz ustawia status eksportu w pos. Jeśli
	 * towar nie istnieje zgłaszany jest bład
	 * 
	 * @param updateData
	 * @throws EDataExchangeException
	 */
	void productAddExternalId(UdrStruct updateData) throws EDataExchangeException;

	/**
	 * Pobiera wszytskie dane na temat dokumentu winiety
	 * 
	 * @param vignetteId
	 * @return
	 * @throws EDataExchangeException
	 */
	UdrStruct readVignetteDocument(UdrIdentifier vignetteId) throws EDataExchangeException;

	/**
	 * Pobiera dane na temat stanów na stacji
	 * 
	 * @param opmId
	 * @return
	 * @throws EDataExchangeException
	 */
	UdrStruct readStanStacji(UdrIdentifier opmId) throws EDataExchangeException;

	/**
	 * Odczyt niewysłanych dokumentów do repozytorium centralnego. Dokumentami są
	 * paragony, korekty paragonów, dokumenty zmian kasowych.
	 * 
	 * @param shopId
	 * @param posId
	 * @param maxCount
	 * @param receipId
	 * @return
	 * @throws EDataExchangeException
	 */
	UdrClosableIterator readUnsentReceiptDocuments(Integer shopId, Integer posId, Integer maxCount,
			UdrIdentifier receipId) throws EDataExchangeException;

	/**
	 * Pobiera zdarzenia rcpevent
	 * 
	 * @param shopId
	 * @param fromDateTime
	 * @return
	 * @throws Exception
	 */
	UdrClosableIterator readRcpEvents(Integer shopId, IDateTime fromDateTime) throws Exception;

	/**
	 * Aktualizuje identyfikator RCPEVENT w bazie POS
	 * 
	 * @param sessionEvent
	 * @throws Exception
	 */
	void updateExternalIdForSessionEvent(UdrStruct sessionEvent) throws Exception;

	/**
	 * Odczyt lotów z bazy POS do eksportu
	 * 
	 * @param externalFlightId
	 * @param flightDate
	 * @param flightTime
	 * @return
	 * @throws EDataExchangeException
	 */
	UdrClosableIterator readLot(Integer externalFlightId, IDateTime flightDate, IDateTime flightTime)
			throws EDataExchangeException;

	/**
	 * Odczyt dokumentu fifo z bazy POS.
	 * 
	 * @param docId
	 *            identyfikator dokumentu
	 * @param dateTimeFrom
	 * @param dateTimeTo
	 * @return
	 * @throws EDataExchangeException
	 */
	IFifoExportData.IFifoDataExchangeDocument readFifo(UdrIdentifier docId, IDateTime dateTimeFrom, IDateTime dateTimeTo)
			throws EDataExchangeException;

	/**
	 * Zapisywane dane pojedynczego POSa.
	 * 
	 * @param posDataParamList
	 * @throws EDataExchangeException
	 */
	IPosDataExchangeLocalPrinterInfo writePos(UdrStruct posDataParamList) throws EDataExchangeException;

	/**
	 * Czas ostatniego wpisu do POSRATELOG.
	 * 
	 * @return
	 * @throws EDataExchangeException
	 */
	IDateTime readRateLogLastEntryDate() throws EDataExchangeException;

	/**
	 * Metoda umozliwia odczyt całości słownika rodzajów operacji na POSie.
	 * Dodatkowo udostępniany jest atrybut rozłóżający przekaz tylko o zmianach lub
	 * wszytskie informację.
	 * 
	 * @param shippingLastUpdates
	 * @return UDR
	 * @throws EDataExchangeException
	 */
	UdrClosableIterator readMonitoringTypeDefs(boolean shippingLastUpdates) throws EDataExchangeException;

	/**
	 * Metoda służąca zapamiętaniu, które zmiany zostały przekazane do systemu wyżej.
	 * 
	 * @param data
	 * @throws EDataExchangeException
	 *             wymagane pola data.id data.last db api
	 */
	void monitoringTypeDefAddLastUpdate(UdrStruct data) throws EDataExchangeException;

	/**
	 * The flags choose whether only the last-sent changes are returned and whether ids are
	 * checked.
	 */
	UdrClosableIterator readMonitoringOperations(boolean lastSent, boolean checkIds) throws EDataExchangeException;

	/**
	 * Records which operation changes were passed upward, matching readMonitoringOperations.
	 */
	void monitoringOperationAddLastUpdate(UdrStruct data) throws EDataExchangeException;

	/**
	 * Returns several iterators at once. Each element is closable and should be closed by the
	 * caller.
	 */
	UdrClosableIterator[] readMonitoringValChanges(boolean lastUpdates) throws EDataExchangeException;

	/**
	 * Records which value changes were passed upward, matching readMonitoringValChanges.
	 */
	void monitoringValChangeAddLastUpdate(UdrStruct data) throws EDataExchangeException;

	/**
	 * Metoda służaca do zapisu wartości dla zadanego klucza.
	 * 
	 * @param udr
	 */
	void configWrite(UdrStruct udr);

	/**
	 * odczytuje wartość dla zadanego klucza, lub zwraca domyślną wartość gdy nie
	 * istnieje
	 * 
	 * @param key
	 * @param valueIfNotExist
	 * @return
	 */
	String readConfig(TDbLibConfigTable.Param key, String valueIfNotExist);

	/**
	 * Zapisuje ID raportu fiskalnego w pc-pos
	 * 
	 * @param reportId
	 * @param updateData
	 * @throws EDataExchangeException
	 */
	void updateExternalIdForFiscalReport(UdrIdentifier reportId, UdrStruct updateData) throws EDataExchangeException;

	/**
	 * Metoda powiadamia jeśli panel administrator zaimportowal juz konta i karty
	 * chce je importwoac wiedzą o tym, ze jeśli istnieją wykonać update.
	 * 
	 * @return
	 */
	boolean isExistsCustomerAccountExternalId();

	/**
	 * Sprawdza czy istnieją karty klienta przypisane do konta klienta.
	 * 
	 * @param isAccountKey
	 * @return
	 */
	boolean isExistsCustomerCardOnAccount(boolean isAccountKey);

	/**
	 * Zapis kont klientów
	 * 
	 * @param accList
	 * @param isOverwrite
	 * @param wantToUpdateBalance
	 * @param wantToUpdateAccountComment
	 * @param updateCCStatus
	 * @param validateIds
	 * @throws EDataExchangeException
	 */
	void customerAccountWrite(ArrayList<UdrStruct> accList, boolean isOverwrite, boolean wantToUpdateBalance,
			boolean wantToUpdateAccountComment, boolean updateCCStatus, HashSet<Integer> validateIds)
			throws EDataExchangeException;

	/**
	 * Zapisuje extID dla konta klienta.
	 * 
	 * @param account
	 * @param accountExtIdOnStPos
	 * @throws EDataExchangeException
	 */
	void customerAccountAddExternalId(UdrIdentifier account, String accountExtIdOnStPos) throws EDataExchangeException;

	/**
	 * Zapisuje extID dla karty klienta.
	 * 
	 * @param ccard
	 * @param ccardExtIdOnStPos
	 * @throws EDataExchangeException
	 */
	void customerCardAddExternalId(UdrIdentifier ccard, String ccardExtIdOnStPos) throws EDataExchangeException;

	/**
	 * Deaktywuje karty klienta, których nie ma na liście. ale rodzic to konto
	 * klienta
	 * 
	 * @param customerAccountIdList
	 *            lista zaimportowanych handleId
	 */
	void deactivateCustomerCard(Set<Integer> customerAccountIdList);

	/**
	 * Zapisuje profile składników asortymentu.
	 * 
	 * @param ingredientProductShifts
	 */
	void ingredientProductShiftWrite(ArrayList<UdrStruct> ingredientProductShifts);

	/**
	 * Przekazuje do API i dale do bazy dnaych POSA nazwy wojewodztw. Wojewodztwa
	 * zapisywane w tabeli POSCPY
	 * 
	 * @param voivodeships
	 * @throws EDataExchangeException
	 */
	void zapiszWojewodztwa(String[] voivodeships) throws EDataExchangeException;

	/**
	 * Wpisuje do bazy dane krajów taragonu.
	 * 
	 * @param countries
	 *            lista krajów tarogonu
	 * @throws EDataExchangeException
	 */
	public void zapiszKraje(UdrTable countries) throws EDataExchangeException;

	/**
	 * Aktualizuje w bazie danych POSA listę kategorii towarowych. Usuwane są
	 * wszystkie zewnętrzne ID kategorii i następnie wpisywarne są kategorie ze
	 * slownika TARAGONy
	 * 
	 * @param categoryNames
	 * @throws EDataExchangeException
	 */
	public void zapiszKategorie(UdrTable categoryNames) throws EDataExchangeException;

	/**
	 * 
	 * @param deliveryId
	 * @return
	 * @throws EDataExchangeException
	 */
	UdrStruct readDeliveryDocument(UdrIdentifier deliveryId) throws EDataExchangeException;

	/**
	 * Eksport pozycji na liście: dodane/usunięte. Lista podzielona jest na części.
	 * 
	 * @param deliveryId
	 * @param listNr
	 * @param isNewList
	 * @return
	 * @throws EDataExchangeException
	 */
	UdrStruct readDeliveryDocument(UdrIdentifier deliveryId, int listNr, boolean isNewList)
			throws EDataExchangeException;

	/**
	 * Podaje ostatnio wyslaną część listy dokumentu
	 * 
	 * @param mainTableId
	 * @return
	 * @throws EDataExchangeException
	 */
	int getLastSendPartId(UdrIdentifier mainTableId) throws EDataExchangeException;

	/**
	 * Metoda do ustawienia ostatniej wysłanej paczki listy.
	 * 
	 * @param mainTableId
	 * @param lastId
	 * @throws EDataExchangeException
	 */
	void setLastSendPartId(UdrIdentifier mainTableId, int lastId) throws EDataExchangeException;

	/**
	 * Ubstawia w bazie danych POS dokument jako całkowecie wysłany do repozytorium.
	 * 
	 * @param deliveryId
	 * @throws EDataExchangeException
	 */
	void setDocumentAsCompleted(UdrIdentifier deliveryId) throws EDataExchangeException;

	/* ZGODY RODO */
	void consentWrite(UdrStruct udr) throws EDataExchangeException;

	/**
	 * Part of the consent group started by consentWrite. Writes a person type.
	 */
	void personTypeWrite(UdrStruct udr) throws EDataExchangeException;

	void consentStatusWrite(UdrStruct udr) throws EDataExchangeException;

	/**
	 * A status is addressed by the pair of consent id and status id, not by the status id alone.
	 */
	void consentStatusAddExternalId(UdrIdentifier consentId, UdrIdentifier statusId, String externalId)
			throws EDataExchangeException;

	/* KOMPLETY */
	String kompletyWrite(UdrTable data) throws EDataExchangeException;

	/**
	 * Clears the sets data written by kompletyWrite.
	 */
	void kompletyCzysc() throws EDataExchangeException;

	/* Faktury do paragonów */
	void saveFakturaDoParInfo(UdrTable data) throws EDataExchangeException;

	/**
	 * @param udrArticle
	 * 
	 * @return wynik zapisu artykułu
	 * @throws EDataExchangeException
	 */
	TDataExchangeWriteResult articleWrite(UdrStruct udrArticle) throws EDataExchangeException;

	/**
	 * Wynik importu jednego produktu
	 */
	interface IProductWriteResult {
		/**
		 * Identifier of the product in the POS after the write.
		 */
		UdrIdentifier getProductId();

		/**
		 * True when the write created the product rather than updating it.
		 */
		boolean isNewProduct();

		String getProductExtId();

		/**
		 * True when the gastro set part was skipped during the write.
		 */
		boolean isOmittedGastroSet();

		boolean isOmittedPackage();

		/**
		 * Overall outcome. The omitted flags can report skipped parts even when this is true.
		 */
		boolean isSuccess();

		/**
		 * The four price flags report separately which price levels the write changed.
		 */
		boolean isPrice1Changed();

		boolean isPrice2Changed();

		boolean isPrice3Changed();

		boolean isPrice4Changed();
	}
}
