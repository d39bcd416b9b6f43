package eu.galnolix.excelimport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Numery wierszy z importu pliku Excel liczą się od 1, jak pole "pierwszy wiersz" formatu importu:
 * wiersz 2 arkusza (pierwszy wiersz danych pod nagłówkiem) przychodzi jako 2.
 */
class TUniversalImporterTest {

	@Test
	void wierszeNumerowaneOdJednego(@TempDir Path dir) throws Exception {
		File file = dir.resolve("cennik.xlsx").toFile();
		try (XSSFWorkbook wb = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
			XSSFSheet sheet = wb.createSheet("Cennik");
			sheet.createRow(0).createCell(0).setCellValue("Kod");
			sheet.createRow(1).createCell(0).setCellValue("5901234123457");
			wb.write(out);
		}
		final List<String> events = new ArrayList<String>();
		new TUniversalImporter(new IImportHandler() {
			public boolean isSheetToBoProcessed(String sheetName) {
				return true;
			}

			public void handleNewSheet(String sheetName) {
			}

			public void handleNewRow(int rowIndex) {
				events.add("wiersz " + rowIndex);
			}

			public void handleNewCell(TCell cell) {
				events.add(cell.getRowIndex() + ":" + cell.getCellValue());
			}

			public void handleEndOfRow(int rowIndex) {
			}

			public void handleEndOfSheet(String sheetName) {
			}

			public void handleImportFinished() {
			}
		}, file).startImport();

		assertEquals("[wiersz 1, 1:Kod, wiersz 2, 2:5901234123457]", events.toString());
	}
}
