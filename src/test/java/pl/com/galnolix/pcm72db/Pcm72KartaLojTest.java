package pl.com.galnolix.pcm72db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Wyszukiwanie karty lojalnościowej po kodzie w okresie ważności (Pcm72KartaLoj.checkByKodKarty), na bazie MariaDB.
 */
class Pcm72KartaLojTest {

    private static final String URL = "jdbc:mariadb://127.0.0.1:3306/";
    private static final String BAZA = "pcm72db_kartaloj";

    private static void wykonaj(String baza, String... polecenia) throws Exception {
        try (Connection c = DriverManager.getConnection(URL + baza, "root", ""); Statement st = c.createStatement()) {
            for (String sql : polecenia) st.execute(sql);
        }
    }

    @Test
    void kartaWaznaTylkoPrzedOkresemNieJestZnajdowana() throws Exception {
        wykonaj("", "DROP DATABASE IF EXISTS " + BAZA, "CREATE DATABASE " + BAZA);
        try {
            wykonaj(BAZA, "CREATE TABLE KartaLoj (KartaId INT PRIMARY KEY, KontoId INT, KodKarty VARCHAR(40), WaznaOd DATETIME, WaznaDo DATETIME, Uniewazniono DATETIME)",
                    "INSERT INTO KartaLoj VALUES (1, 10, 'K-1', '2020-01-01', '2020-12-31', NULL)");

            ISqlDbResource res = TSqlDbNamedFactory.createDb(DriverManager.getConnection(URL + BAZA, "root", ""), 2, "test",
                    Connection.TRANSACTION_READ_COMMITTED, EventJournalFactory.createEventJournalConsole()).getSingleResource();

            assertNull(Pcm72KartaLoj.checkByKodKarty(res, "K-1",
                    TDateTimeFactory.createDateTime(2024, 1, 1), TDateTimeFactory.createDateTime(2024, 12, 31), true, false));
            assertEquals(Integer.valueOf(1), Pcm72KartaLoj.checkByKodKarty(res, "K-1",
                    TDateTimeFactory.createDateTime(2020, 6, 1), TDateTimeFactory.createDateTime(2020, 6, 30), true, true));
        } finally {
            wykonaj("", "DROP DATABASE IF EXISTS " + BAZA);
        }
    }
}
