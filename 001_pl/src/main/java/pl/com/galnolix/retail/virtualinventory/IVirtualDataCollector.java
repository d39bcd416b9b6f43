package pl.com.galnolix.retail.virtualinventory;

import pl.com.galnolix.retail.unitname.IUnitName;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Interfejs wirtualnego kolektora danych
 */
public interface IVirtualDataCollector {

	/**
	 * Dodaj produkt do wirtualnego kolektora
	 * @param barcode the barcode
	 * @param quantityProvider the quantity provider
	 * @throws VirtualInventoryException the virtual inventory exception
	 */
	void collectProduct(String barcode, IQuantityProvider quantityProvider) throws VirtualInventoryException;
	/**
	 * Eksportuj zebrane dane
	 * @param exporter - eksporter danych
	 * @param progressListener the progress listener
	 * @throws VirtualInventoryException the virtual inventory exception
	 */
	void exportData(IInventoryDataExporter exporter, IInventoryProgressListener progressListener) throws VirtualInventoryException;

	/**
	 * Dodaj nasluchiwacza na zmiany w kolektorze danych inwentaryzacyjnych
	 * @param locDataChange nasluchiwacz danych inwentaryzacji
	 */
	void addListener(ICollectedDataChange locDataChange);
	/**
	 * Usuń nasluchiwacza od zmian w kolektorze.
	 * @param locDataChange the loc data change
	 */
	void removeListener(ICollectedDataChange locDataChange);
	/**
	 * Usuń wszystkich nasłuchiwaczy w kolektorze
	 */
	void removeAllListeners();
	/**
	 * @return Liczba elementów w buforze.
	 */
	int getRecordCount();
	/**
	 * Zwraca rekord o zadanym indeksie
	 * @param index the index
	 * @return the record
	 * @throws VirtualInventoryException the virtual inventory exception
	 */
	ICollectedRecord getRecord(int index) throws VirtualInventoryException;
	/**
	 * Usuń z bufora rekord o zadanym indeksie
	 * @param locIndex the loc index
	 * @throws VirtualInventoryException the virtual inventory exception
	 */
	void deleteRecord(int locIndex) throws VirtualInventoryException;
	/**
	 * Odczytaj indeksy rekordów w buforze dla zadanego kodu produktu
	 * @param barcode the barcode
	 * @return the int[]
	 */
	int[] readByBarcode(String barcode);

	/**
	 * Is running.
	 * @return true, if successful
	 */
	boolean isRunning();

	/**
	 * Zakończ przetwarzanie kolejki kodów.
	 */
	void close();

	/**
	 * Interfejs dostawcy ilosci.
	 */
	interface IQuantityProvider {
		/**
		 * Zapytaj, jaka ilość danego towaru ma zostać dopisana do zebranych danych.
		 * 
		 * @param barcode - kod paskowy, po którym wyciągnięto towar
		 * @param prod - towar, o który pytamy
		 * @param quantityCollected - ile dotychczas zebrano dla tego kodu
		 * @return ile dopisać; zwrócenie null skutkuje wywołaniem notifyError
		 * @throws VirtualInventoryException komunikat wyjątku trafia do notifyError
		 */
		INumber getQuantityForProduct(String barcode, IInventoryDataSource.IInventoryProduct prod, INumber quantityCollected) throws VirtualInventoryException;
		/**
		 * Powiadomienie o błędzie podczas dodawania produktu.
		 * 
		 * @param message - opis błędu
		 */
		void notifyError(String message);
	}

	/**
	 * Interfejs oferowany do implementacji przez klienta, o ile zechce otrzymywać info o zmianach zawartości wirtualnego kolektora danych inwentaryzacji
	 */
	interface ICollectedDataChange {
		/**
		 * notifyCountChange
		 * @param newCount - Nowa liczba zebranych produktów
		 */
		void notifyCountChange(int newCount);

		/**
		 * Zaraportuj nowo dodany produkt do kolektora
		 * @param barcode the barcode
		 * @param prod the prod
		 * @param quantity the quantity
		 */
		void notifyCollectedProduct(String barcode, IInventoryDataSource.IInventoryProduct prod, INumber quantity);
	}

	/**
	 * Zebrany rekord w kolektorze wirtualnym
	 */
	public interface ICollectedRecord {
		/**
		 * Values come from the product looked up when the code was queued, read again on every
		 * call; only the quantity belongs to the collected record itself.
		 */
		public String getName();

		/**
		 * Price is the product's current sale price, not a value captured at scan time.
		 */
		public INumber getPrice();

		public IVatRate getVatRate();

		public IUnitName getUnitName();

		/**
		 * Barcode as it was passed to collectProduct, not a normalised form.
		 */
		public String getBarcode();

		/**
		 * Returns a new number built from the buffer copy taken when this record was fetched, so
		 * later changes to the buffer are not seen here.
		 */
		public INumber getQuantity();
		/**
		 * ustaw nową ilość
		 * @param locQuant - ile po nowemu
		 */
		public void setQuantity(INumber locQuant);

	}
}
