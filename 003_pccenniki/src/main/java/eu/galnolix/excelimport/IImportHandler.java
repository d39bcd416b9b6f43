package eu.galnolix.excelimport;

/**
 * Odbiorca zdarzeń importu pliku Excel: arkusze, wiersze i komórki w kolejności pliku.
 */
public interface IImportHandler {

	/** Czy arkusz o tej nazwie ma być przetwarzany. */
	boolean isSheetToBoProcessed(String sheetName);

	void handleNewSheet(String sheetName);

	void handleNewRow(int rowIndex);

	void handleNewCell(TCell cell);

	void handleEndOfRow(int rowIndex);

	void handleEndOfSheet(String sheetName);

	void handleImportFinished();
}
