package eu.galnolix.excelimport;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Czyta plik Excel (xls albo xlsx) i przekazuje jego arkusze, wiersze i niepuste komórki do
 * odbiorcy (IImportHandler). Wiersze są numerowane od 1, jak w arkuszu i w polach formatu importu.
 */
public class TUniversalImporter {

	private final IImportHandler handler;
	private final File file;
	private boolean noCorespondingSheetNameFound;

	public TUniversalImporter(IImportHandler handler, File file) {
		this.handler = handler;
		this.file = file;
	}

	/** Czy żaden arkusz pliku nie został przyjęty do przetwarzania. */
	public boolean isNoCorespondingSheetNameFound() {
		return noCorespondingSheetNameFound;
	}

	public void startImport() throws Exception {
		InputStream in = new FileInputStream(file);
		try {
			Workbook workbook = WorkbookFactory.create(in);
			boolean found = false;
			for (int s = 0; s < workbook.getNumberOfSheets(); s++) {
				Sheet sheet = workbook.getSheetAt(s);
				String name = sheet.getSheetName();
				if (!handler.isSheetToBoProcessed(name)) {
					continue;
				}
				found = true;
				handler.handleNewSheet(name);
				for (Row row : sheet) {
					handler.handleNewRow(row.getRowNum() + 1);
					for (Cell cell : row) {
						TCell c = toCell(cell);
						if (c != null) {
							handler.handleNewCell(c);
						}
					}
					handler.handleEndOfRow(row.getRowNum() + 1);
				}
				handler.handleEndOfSheet(name);
			}
			noCorespondingSheetNameFound = !found;
			handler.handleImportFinished();
			workbook.close();
		} finally {
			in.close();
		}
	}

	private static TCell toCell(Cell cell) {
		int type = cell.getCellType();
		Object value;
		switch (type) {
		case Cell.CELL_TYPE_NUMERIC:
			value = Double.valueOf(cell.getNumericCellValue());
			break;
		case Cell.CELL_TYPE_STRING:
			value = cell.getStringCellValue();
			break;
		case Cell.CELL_TYPE_BOOLEAN:
			value = Boolean.valueOf(cell.getBooleanCellValue());
			break;
		case Cell.CELL_TYPE_FORMULA:
			value = cell.getCellFormula();
			break;
		default:
			return null;
		}
		return new TCell(cell.getRowIndex() + 1, cell.getColumnIndex(), type, value);
	}
}
