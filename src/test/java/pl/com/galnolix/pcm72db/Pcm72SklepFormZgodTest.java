package pl.com.galnolix.pcm72db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;

/**
 * Odczyt zgody formularza sklepu (Pcm72SklepFormZgod.wczytaj) po kluczu sklepu, typu osoby i zgody, na bazie MariaDB.
 */
class Pcm72SklepFormZgodTest {

    private static final String URL = "jdbc:mariadb://127.0.0.1:3306/";
    private static final String BAZA = "pcm72db_sklepformzgod";

    private static void wykonaj(String baza, String... polecenia) throws Exception {
        try (Connection c = DriverManager.getConnection(URL + baza, "root", ""); Statement st = c.createStatement()) {
            for (String sql : polecenia) st.execute(sql);
        }
    }

    @Test
    void wczytajZnajdujeZgodeSklepuInnegoNizIdZgody() throws Exception {
        wykonaj("", "DROP DATABASE IF EXISTS " + BAZA, "CREATE DATABASE " + BAZA);
        try {
            wykonaj(BAZA, "CREATE TABLE SklepFormZgod (SklepId INT, SklepTypOsId INT, SklepZgId INT, Kolejnosc INT, Wymagana INT)",
                    "INSERT INTO SklepFormZgod VALUES (3, 7, 4, 2, 1), (4, 7, 4, 5, 0)");
            ISqlDbResource res = TSqlDbNamedFactory.createDb(DriverManager.getConnection(URL + BAZA, "root", ""), 2, "test",
                    Connection.TRANSACTION_READ_COMMITTED, EventJournalFactory.createEventJournalConsole()).getSingleResource();
            Pcm72SklepFormZgod zgoda = Pcm72SklepFormZgod.wczytaj(res, 3, 7, 4, true);
            assertEquals(3, zgoda.getSklepId());
            assertEquals(2, zgoda.getKolejnosc());
        } finally {
            wykonaj("", "DROP DATABASE IF EXISTS " + BAZA);
        }
    }
}
