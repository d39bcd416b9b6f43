package eu.galnolix.pccenniki.dataimport.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.galnolix.excelimport.TUniversalImporter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.pccenniki.TPCCennikiTestDb;
import eu.galnolix.pccenniki.pcm.ui.TParamComponent;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Szybki import cennika ze sklepu (sklep 101 w E4, pozycje od wiersza 7), we własnej bazie
 * PostgreSQL: wiersz z błędną flagą i poprawną ceną zostaje błędny.
 */
class TCennikFastImportBySklepParserTest {

	private static final String NAME = "tcennikfastimportbysklepparsertest";

	@Test
	void bladFlagiNieZnikaPoPoprawnejCenie(@TempDir Path dir) throws Exception {
		TJPADatabase db = null;
		try {
			db = TPCCennikiTestDb.create(NAME, "INSERT INTO dbo.CennikImport (CennikImportId, CennikPodstId, UzId) VALUES (1, 1, 5)");
			File file = dir.resolve("cennik.xlsx").toFile();
			try (Workbook wb = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
				wb.createSheet("Sklep").createRow(3).createCell(4).setCellValue(101);
				Row row = wb.getSheetAt(0).createRow(6);
				row.createCell(4).setCellValue("A1");
				row.createCell(5).setCellValue("x");
				row.createCell(10).setCellValue(5);
				wb.write(out);
			}
			Map<Integer, TPropertyNameType> kolumny = new HashMap<>();
			kolumny.put(4, new TPropertyNameType("cku", TParamComponent.Type.FLAG_IMPORTANT));
			kolumny.put(5, new TPropertyNameType("aktywny", TParamComponent.Type.FLAG));
			kolumny.put(10, new TPropertyNameType("narzCenaZak", TParamComponent.Type.PRICE));
			TJPASession.TTransactionInfo info = db.runInTransaction(se -> new TUniversalImporter(new TCennikFastImportBySklepParser(se,
					TCennikFastImportFormat.createDefaultForMarket(), kolumny, se.getEntity(TCennikImport.class, 1L)), file).startImport());
			assertTrue(info.isSuccess(), info.getMessage());
			assertEquals(-10, ((Number) db.getNativeQuerySingleResult(
					"SELECT Status FROM CennikImportPoz WHERE Cku = 'A1' AND SklepId = 101 AND NarzCenaZak = 5")).intValue());
		} finally {
			TPCCennikiTestDb.drop(db, NAME);
		}
	}
}
