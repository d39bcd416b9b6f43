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

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Import cennika z zakresem wierszy 2-3 (wiersz 4 - podsumowanie poza zakresem) i flagą podaną
 * tekstem, we własnej bazie PostgreSQL.
 */
class TCennikImportParserTest {

	private static final String NAME = "tcennikimportparsertest";

	@Test
	void wierszeZZakresuZFlagaTekstowa(@TempDir Path dir) throws Exception {
		TJPADatabase db = null;
		try {
			db = TPCCennikiTestDb.create(NAME, "INSERT INTO dbo.CennikImport (CennikImportId, CennikPodstId, UzId) VALUES (1, 1, 5)");
			File file = dir.resolve("cennik.xlsx").toFile();
			try (Workbook wb = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
				String[][] wiersze = { { "Kod", "Blok" }, { "A1", "tak" }, { "B2", "tak" }, { "Razem", "" } };
				for (int i = 0; i < wiersze.length; i++) {
					Row row = (i == 0 ? wb.createSheet("Cennik") : wb.getSheetAt(0)).createRow(i);
					row.createCell(0).setCellValue(wiersze[i][0]);
					row.createCell(1).setCellValue(wiersze[i][1]);
				}
				wb.write(out);
			}
			TJPASession.TTransactionInfo info = db.runInTransaction(se -> {
				TCennikImportParser parser = new TCennikImportParser(se, se.getEntity(TCennikImport.class, 1L), null);
				parser.getPropertyIndexMap().put(0, new TPropertyNameType("cku", TParamComponent.Type.FLAG_IMPORTANT));
				parser.getPropertyIndexMap().put(1, new TPropertyNameType("blokCenSp", TParamComponent.Type.FLAG_IMPORTANT));
				parser.setFirstRowIndex(2);
				parser.setLastRowIndex(3);
				new TUniversalImporter(parser, file).startImport();
			});
			assertTrue(info.isSuccess(), info.getMessage());
			assertEquals("A1,B2", String.join(",", db.<String>getNativeQueryResultList("SELECT Cku FROM CennikImportPoz ORDER BY Nr")));
			assertEquals(2L, ((Number) db.getNativeQuerySingleResult("SELECT COUNT(*) FROM CennikImportPoz WHERE BlokCenSp = 1")).longValue());
		} finally {
			TPCCennikiTestDb.drop(db, NAME);
		}
	}
}
