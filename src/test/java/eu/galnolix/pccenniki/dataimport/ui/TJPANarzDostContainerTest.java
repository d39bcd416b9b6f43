package eu.galnolix.pccenniki.dataimport.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pccenniki.TPCCennikiTestDb;
import eu.galnolix.pccenniki.dataimport.data.TCennikImportPoz;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Drzewo pozycji importu dostawców narzuconych w bazie PostgreSQL tworzonej na czas testu: pozycja
 * z NIP-em, którego nie ma żaden kontrahent, i rodzic pozycji w trybie grupowania po dostawcy.
 */
class TJPANarzDostContainerTest {

	private static final String BAZA = "tjpanarzdostcontainertest";

	private TJPADatabase db;

	@BeforeEach
	void createDatabase() throws Exception {
		db = TPCCennikiTestDb.create(BAZA,
				"INSERT INTO dbo.Kontrahent (KontrId, Nazwa, Nip) VALUES (5, 'Hurtownia', '123-456-78-90')",
				"INSERT INTO dbo.cennikImport (CennikImportId) VALUES (3)",
				"INSERT INTO dbo.cennikImportPoz (CennikImportPozId, cennikImportId, NipDostawcy) "
						+ "VALUES (1, 3, '123-456-78-90'), (2, 3, '999-000')");
	}

	@AfterEach
	void dropDatabase() throws Exception {
		TPCCennikiTestDb.drop(db, BAZA);
	}

	@Test
	void pozycjaBezKontrahentaJestPokazana() {
		TJPANarzDostContainer container = new TJPANarzDostContainer(TCennikImportPoz.class, db, 3L, 2);
		assertNotNull(container.getItem(2L));
	}

	@Test
	void rodzicPozycjiToNipDostawcy() {
		TJPANarzDostContainer container = new TJPANarzDostContainer(TCennikImportPoz.class, db, 3L, 2);
		assertEquals("-1234567890", container.getParent(1L));
	}
}
