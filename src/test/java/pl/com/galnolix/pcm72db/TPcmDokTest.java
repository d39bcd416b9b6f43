package pl.com.galnolix.pcm72db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Odczyt identyfikatorow dokumentow zmienionych po dacie (TPcmDok.readDokIdByZmiana) na bazie PostgreSQL.
 */
class TPcmDokTest {

    private static final String URL = "jdbc:postgresql://127.0.0.1:5432/test";
    private static final String SCHEMAT = "tpcmdok_test";

    private ISqlDatabase db;

    private static void wykonaj(String... polecenia) throws Exception {
        try (Connection c = DriverManager.getConnection(URL, "postgres", ""); Statement st = c.createStatement()) {
            for (String sql : polecenia) st.execute(sql);
        }
    }

    @BeforeEach
    void polacz() throws Exception {
        wykonaj("DROP SCHEMA IF EXISTS " + SCHEMAT + " CASCADE", "CREATE SCHEMA " + SCHEMAT,
                "CREATE TABLE " + SCHEMAT + ".Dok (DokId INT PRIMARY KEY, MagId INT, TypDok INT, Data TIMESTAMP, Zmiana TIMESTAMP)",
                "INSERT INTO " + SCHEMAT + ".Dok VALUES (1, 1, 2, '2024-03-05 10:00', '2024-03-05 10:00')",
                "INSERT INTO " + SCHEMAT + ".Dok VALUES (2, 1, 6, '2024-03-05 11:00', '2024-03-05 11:00')");
        db = TSqlDbFactory.createDb(DriverManager.getConnection(URL + "?currentSchema=" + SCHEMAT, "postgres", ""),
                100, "test", 8, EventJournalFactory.createEventJournalConsole());
    }

    @AfterEach
    void usun() throws Exception {
        wykonaj("DROP SCHEMA IF EXISTS " + SCHEMAT + " CASCADE");
    }

    @Test
    void allWarehousesWithTypeListReadsMatchingDocuments() throws Exception {
        UdrClosableIterator it = TPcmDok.readDokIdByZmiana(db.getSingleResource(), 0, new int[] {2},
                TDateTimeFactory.createDateTime(2024, 3, 1), null, false);
        int ile = 0;
        while (it.next()) {
            assertEquals(1, (int) it.getCurrentValue().getFieldIntegerValue("DokId"));
            ile++;
        }
        it.close();

        assertEquals(1, ile);
    }
}
