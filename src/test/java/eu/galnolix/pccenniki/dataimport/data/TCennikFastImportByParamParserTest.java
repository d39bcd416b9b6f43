package eu.galnolix.pccenniki.dataimport.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.galnolix.excelimport.TUniversalImporter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.pccenniki.TPCCennikiTestDb;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Szybki import cennika podstawowego z pliku z parametrami na osobnych arkuszach (jak plik
 * eksportu), w lokalnej bazie PostgreSQL: towar o kodzie z apostrofem w sklepie 101; wartość
 * drugiego arkusza dochodzi do pozycji importu przez CennikImportParamPoz.
 */
class TCennikFastImportByParamParserTest {

	@Test
	void kodTowaruZApostrofemWImporcieCaly(@TempDir Path dir) throws Exception {
		String script;
		try (InputStream in = getClass().getResourceAsStream("/pccenniki-schema.sql")) {
			script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "postgres", "");
				Statement st = c.createStatement()) {
			st.execute("DROP SCHEMA IF EXISTS dbo CASCADE");
			for (String sql : script.split(";\\s*(\\r?\\n|$)")) {
				if (!sql.replaceAll("(?m)^\\s*--.*$", "").trim().isEmpty()) {
					st.execute(sql);
				}
			}
			st.execute("INSERT INTO dbo.CennikImport (CennikImportId, CennikPodstId, UzId) VALUES (1, 1, 5)");
		}
		// arkusz na parametr: w wierszu 7 sklepy od kolumny D, niżej nazwa, kod (C) i wartości
		File file = dir.resolve("cennik.xlsx").toFile();
		try (Workbook wb = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
			for (String arkusz : new String[] { "Narz. Det.", "Narz. Zak." }) {
				Row hdr = wb.createSheet(arkusz).createRow(6);
				hdr.createCell(2).setCellValue("Kod");
				hdr.createCell(3).setCellValue("101 - Sklep 1");
				Row row = wb.getSheet(arkusz).createRow(7);
				row.createCell(1).setCellValue("Sok");
				row.createCell(2).setCellValue("O'Sok");
				row.createCell(3).setCellValue(arkusz.endsWith("Det.") ? 5 : 4);
			}
			wb.write(out);
		}

		TJPADatabase db = new TJPADatabase("test");
		try {
			TJPASession.TTransactionInfo info = db.runInTransaction(se -> new TUniversalImporter(new TCennikFastImportByParamParser(se,
					se.getEntity(TCennikImport.class, 1L), TCennikFastImportFormat.createDefaultForParams()), file).startImport());
			assertTrue(info.isSuccess(), info.getMessage());
			assertEquals("O'Sok", db.getNativeQuerySingleResult(
					"SELECT Cku FROM CennikImportPoz WHERE CennikImportId = 1 AND SklepId = 101 AND NarzCenaDet = 5 AND NarzCenaZak = 4"));
		} finally {
			db.close();
		}
	}

	/** Towar, którego nie ma na pierwszym arkuszu, dochodzi z drugiego arkusza z jego kolumną (własna baza). */
	@Test
	void nowyTowarNaDrugimArkuszuZapisany(@TempDir Path dir) throws Exception {
		String name = "tcennikfastimportbyparamparsertest";
		TJPADatabase db = null;
		try {
			db = TPCCennikiTestDb.create(name, "INSERT INTO dbo.CennikImport (CennikImportId, CennikPodstId, UzId) VALUES (1, 1, 5)");
			File file = dir.resolve("cennik.xlsx").toFile();
			try (Workbook wb = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
				for (String arkusz : new String[] { "Narz. Det.", "Narz. Zak." }) {
					wb.createSheet(arkusz).createRow(6).createCell(3).setCellValue("101 - Sklep 1");
					String[] kody = arkusz.endsWith("Det.") ? new String[] { "A1" } : new String[] { "A1", "B2" };
					for (int i = 0; i < kody.length; i++) {
						Row row = wb.getSheet(arkusz).createRow(7 + i);
						row.createCell(2).setCellValue(kody[i]);
						row.createCell(3).setCellValue(3 + i);
					}
				}
				wb.write(out);
			}
			TJPASession.TTransactionInfo info = db.runInTransaction(se -> new TUniversalImporter(new TCennikFastImportByParamParser(se,
					se.getEntity(TCennikImport.class, 1L), TCennikFastImportFormat.createDefaultForParams()), file).startImport());
			assertTrue(info.isSuccess(), info.getMessage());
			assertEquals(1L, ((Number) db.getNativeQuerySingleResult(
					"SELECT COUNT(*) FROM CennikImportPoz WHERE Cku = 'B2' AND NarzCenaZak = 4 AND NarzCenaDet IS NULL")).longValue());
		} finally {
			TPCCennikiTestDb.drop(db, name);
		}
	}
}
