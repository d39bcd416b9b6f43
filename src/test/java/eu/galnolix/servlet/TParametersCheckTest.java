package eu.galnolix.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import eu.galnolix.authentication.IParametersCheck;
import eu.galnolix.authentication.TAppVersionEnum;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcutils.DateUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.Test;

/** Licencja modułu PC Cenniki w bazie (Konfig, _ModulyDod) sprawdzana przy logowaniu, we własnym schemacie bazy test. */
class TParametersCheckTest {

	private static final String URL = "jdbc:postgresql://127.0.0.1:5432/test";

	private static void sql(String... sqls) throws Exception {
		try (Connection c = DriverManager.getConnection(URL + "?currentSchema=licencja", "postgres", ""); Statement st = c.createStatement()) {
			for (String s : sqls) {
				st.execute(s);
			}
		}
	}

	@Test
	void bazaBezLicencjiOdrzucona() throws Exception {
		sql("DROP SCHEMA IF EXISTS licencja CASCADE", "CREATE SCHEMA licencja",
				"CREATE TABLE licencja.KONFIG (PARGRUPA VARCHAR(255) NOT NULL, PARNAZWA VARCHAR(255) NOT NULL, PARWARTOSC VARCHAR(255), PRIMARY KEY (PARGRUPA, PARNAZWA))");
		TJPADatabase db = new TJPADatabase("licencja", TJPADatabase.DEFAULT_PERSISTENCE_UNIT,
				Collections.singletonMap(TJPADatabase.P_URL, URL + "?currentSchema=licencja"));
		IParametersCheck check = TServletGlobals.getValidator();
		try {
			// ani kupiony, ani demo
			assertThrows(Exception.class, () -> check.checkParameters(db));
			sql("INSERT INTO KONFIG VALUES ('_ModulyDod', 'PCCenniki', '0')");
			assertThrows(Exception.class, () -> check.checkParameters(db));
			// demo ważne do dziś włącznie, potem wygasłe
			sql("INSERT INTO KONFIG VALUES ('_ModulyDod', 'PCCenniki_DataDemo', '" + DateUtil.dateInYYYYMMDD(new Date()) + "')");
			assertEquals(TAppVersionEnum.DEMO_VERSION, check.checkParameters(db));
			sql("UPDATE KONFIG SET PARWARTOSC = '" + DateUtil.dateInYYYYMMDD(DateUtil.dateBefore(new Date(), 1)) + "' WHERE PARNAZWA = 'PCCenniki_DataDemo'");
			Exception e = assertThrows(Exception.class, () -> check.checkParameters(db));
			assertEquals("Wersja demonstracyjna modułu PC Cenniki wygasła " + DateUtil.dateInDefaultFormat(DateUtil.dateBefore(DateUtil.today(), 1)), e.getMessage());
			// kupiony
			sql("UPDATE KONFIG SET PARWARTOSC = '1' WHERE PARNAZWA = 'PCCenniki'");
			assertEquals(TAppVersionEnum.FULL_VERSION, check.checkParameters(db));
		} finally {
			db.close();
			sql("DROP SCHEMA licencja CASCADE");
		}
	}
}
