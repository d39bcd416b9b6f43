package eu.galnolix.jpadb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Wartości z apostrofem w zapytaniu z parametrami wiązanymi. */
class TJPASessionParametryTest {

	private static final String URL = "jdbc:postgresql://127.0.0.1:5432/test";

	private static void sql(String... sqls) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "postgres", ""); Statement st = c.createStatement()) {
			for (String s : sqls) {
				st.execute(s);
			}
		}
	}

	@Test
	void wartoscZApostrofemDochodziCala() throws Exception {
		sql("DROP SCHEMA IF EXISTS parametry CASCADE", "CREATE SCHEMA parametry",
				"CREATE TABLE parametry.KONFIG (PARGRUPA VARCHAR(255) NOT NULL, PARNAZWA VARCHAR(255) NOT NULL, PARWARTOSC VARCHAR(255), PRIMARY KEY (PARGRUPA, PARNAZWA))");
		TJPADatabase db = new TJPADatabase("parametry", TJPADatabase.DEFAULT_PERSISTENCE_UNIT,
				Collections.singletonMap(TJPADatabase.P_URL, URL + "?currentSchema=parametry"));
		TJPASession se = db.createJPASession();
		try {
			se.executeNativeQueryBound(new String[] { "INSERT INTO Konfig VALUES ('Klient', ?1, ?2)" }, "O'Neil", "Sklep 'Pod Dębem'");
			se.executeNativeQuery("INSERT INTO Konfig VALUES ('Klient', '?1', ?2)", "Nowak", 3);
			List<Object> rows = se.getNativeQueryResultListBound("SELECT ParWartosc FROM Konfig WHERE ParGrupa = ?2 AND ParNazwa IN (?1) ORDER BY ParNazwa",
					Arrays.asList("Nowak", "O'Neil"), "Klient");
			assertEquals(Arrays.asList("3", "Sklep 'Pod Dębem'"), rows);
		} finally {
			se.close();
			db.close();
			sql("DROP SCHEMA parametry CASCADE");
		}
	}
}
