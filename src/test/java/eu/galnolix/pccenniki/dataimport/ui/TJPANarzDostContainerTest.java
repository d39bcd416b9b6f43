package eu.galnolix.pccenniki.dataimport.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pccenniki.dataimport.data.TCennikImportPoz;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Drzewo pozycji importu dostawców narzuconych w bazie PostgreSQL tworzonej na czas testu: pozycja
 * z NIP-em, którego nie ma żaden kontrahent, i rodzic pozycji w trybie grupowania po dostawcy.
 */
class TJPANarzDostContainerTest {

	private static final String BAZA = "tjpanarzdostcontainertest";
	private static final String URL = "jdbc:postgresql://127.0.0.1:5432/";

	private TJPADatabase db;

	@BeforeEach
	void createDatabase() throws Exception {
		try (Connection c = DriverManager.getConnection(URL + "postgres", "postgres", "");
				Statement st = c.createStatement()) {
			st.execute("DROP DATABASE IF EXISTS " + BAZA);
			st.execute("CREATE DATABASE " + BAZA);
		}
		String script;
		try (InputStream in = getClass().getResourceAsStream("/pccenniki-schema.sql")) {
			script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		try (Connection c = DriverManager.getConnection(URL + BAZA, "postgres", "");
				Statement st = c.createStatement()) {
			for (String sql : script.split(";\\s*(\\r?\\n|$)")) {
				if (!sql.replaceAll("(?m)^\\s*--.*$", "").trim().isEmpty()) {
					st.execute(sql);
				}
			}
			st.execute("INSERT INTO dbo.Kontrahent (KontrId, Nazwa, Nip) VALUES (5, 'Hurtownia', '123-456-78-90')");
			st.execute("INSERT INTO dbo.cennikImport (CennikImportId) VALUES (3)");
			st.execute("INSERT INTO dbo.cennikImportPoz (CennikImportPozId, cennikImportId, NipDostawcy) "
					+ "VALUES (1, 3, '123-456-78-90'), (2, 3, '999-000')");
		}
		db = new TJPADatabase(BAZA, TJPADatabase.DEFAULT_PERSISTENCE_UNIT,
				Collections.singletonMap(TJPADatabase.P_URL, URL + BAZA + "?currentSchema=dbo,public"));
	}

	@AfterEach
	void dropDatabase() throws Exception {
		if (db != null) {
			db.close();
		}
		try (Connection c = DriverManager.getConnection(URL + "postgres", "postgres", "");
				Statement st = c.createStatement()) {
			st.execute("DROP DATABASE IF EXISTS " + BAZA + " WITH (FORCE)");
		}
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
