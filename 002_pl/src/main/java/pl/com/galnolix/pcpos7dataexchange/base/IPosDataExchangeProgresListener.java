/*
 * Callback contract for a data exchange run: it reports the start and end of import and export,
 * how many items of each import type arrived, which export document kind is in progress, and the
 * first receipt, fiscal report or cashier clearing id an export starts from. The nested enum gives
 * each export document kind a display name, a database type number and flags for its source table.
 */
package pl.com.galnolix.pcpos7dataexchange.base;

public interface IPosDataExchangeProgresListener {
	/**
	 * Declaration order does not follow dbType (RefundInvoice with 12 comes before Invoice with
	 * 9), so ordinal() cannot stand in for getDbType().
	 */
	public enum DataExchangeExportDocType {
		None(0,"Inny"),
		Receipt(1, "Paragon"),
		Deleted_Receipt(2, "Anulowany Paragon"),
		PayIn(3, "Wpłata"),
		PayOut(4,"Wypłata"),
		ShiftStart(5,"Otwarcie zmiany kasjera"),
		ShiftStop(6,"Zamknięcie zmiany kasjera"),
		ReceiptBills(7,"Płatność za rachunki"),
		Refund(8,"Zwrot do paragonu"),
		RefundInvoice(12,"Faktura do zwrotu (korygująca)"),
		Invoice(9,"Faktura do paragonu"),
		CashierClearing(false,false,true,0,"Rozliczenie zmiany kasjera"),
		FiscalReport(false,true,false,1,"Raport fiskalny"),
		Formula(10,"Receptura"),
		Formula_Correction(11,"Receptura korygująca"),
		StoreDocuments(1000,"Dokumenty minimarket"),
		RecepitExternalRelease(13,"WZ Paragonowe"),
		ExternalRelease(14,"WZ - Wydanie Zewnętrzne"),
		DomesticRelease(15,"RW - Rozchód Wewnętrzny"),
		VignetteDocument(16, "Sprzedaż winiet"),
		StanStacji(1019,"Stan Stacji"),
		SafeOpen(21,"Otwarcie sejfu"),
		SafeClose(22,"Zamkniecie sejfu"),
		SafePayIn(23,"Wpłata do sejfu"),
		SafePayOut(24,"Wypłata do sejfu"),
		SafeAccpetation(25,"Przyjęcie z sejfu"),
		SafeRelease(26,"Wydanie do sejfu"),
		SafeInventory(27,"Rozliczenie sejfu"),
		RcpEvent(0,"Zdarzenie RCP");

		private boolean receiptTable;
		private boolean fiscalTable;
		private boolean cashierTable;
		/**
		 * dbType is not unique: None, RcpEvent and CashierClearing all carry 0, so a lookup by
		 * dbType alone can match several constants.
		 */
		private int dbType;
		private String showName;
		
		private DataExchangeExportDocType(boolean receiptTable, boolean fiscalTable, boolean cashierTable,int dbType, String showName) {
			this.receiptTable = receiptTable;
			this.fiscalTable = fiscalTable;
			this.cashierTable = cashierTable;
			this.dbType = dbType;
			this.showName = showName;
		}

		/**
		 * The two-argument form marks a constant as a receipt-table document. Only CashierClearing
		 * and FiscalReport use the full constructor, and both clear that flag.
		 */
		private DataExchangeExportDocType(int dbType, String showName) {
			this(true, false, false, dbType, showName);
		}

		public boolean isReceiptTable() {
			return receiptTable;
		}
	
		public boolean isFiscalTable() {
			return fiscalTable;
		}
	
		public boolean isCashierTable() {
			return cashierTable;
		}
	
		public int getDbType() {
			return dbType;
		}
	
		public String getShowName() {
			return showName;
		}
		
	};

	void notifyImportDataType(IPosDataImportItem.EItemType dataType, int count);
	
	void notifyExportDocType(DataExchangeExportDocType exportDocType);
	
	void notifyStartExportFromReceipt(Integer fromReceipt);
	
	void notifyStartExportFromFiscalReport(Integer fromFiscalReport);
	
	void notifyStartExportFromCashierClearing(Integer fromCashierClearing);
	
	void notifyStartImport();

	void notifyStopImport();

	void notifyStopExport();
}
