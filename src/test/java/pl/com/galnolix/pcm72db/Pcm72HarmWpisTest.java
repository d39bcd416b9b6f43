package pl.com.galnolix.pcm72db;

import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;

/**
 * Odczyt lokalnego wpisu harmonogramu bez CentrHarmId (Pcm72HarmWpis.readById, getCentrHarmId), na bazie MariaDB.
 */
class Pcm72HarmWpisTest {

    private static final String URL = "jdbc:mariadb://127.0.0.1:3306/";
    private static final String BAZA = "pcm72db_harmwpis";

    private static void wykonaj(String baza, String... polecenia) throws Exception {
        try (Connection c = DriverManager.getConnection(URL + baza, "root", ""); Statement st = c.createStatement()) {
            for (String sql : polecenia) st.execute(sql);
        }
    }

    @Test
    void wpisLokalnyBezCentrHarmIdZwracaNull() throws Exception {
        wykonaj("", "DROP DATABASE IF EXISTS " + BAZA, "CREATE DATABASE " + BAZA);
        try {
            wykonaj(BAZA, "CREATE TABLE HarmWpis (HarmId INT AUTO_INCREMENT PRIMARY KEY, HarmTyp INT, Nazwa VARCHAR(50), Opcje VARCHAR(50), Aktywny INT,"
                    + " Uwzgledniony INT, Zmiana DATETIME, PolId INT, CentrHarmId INT, WaznyOd DATETIME, WaznyDo DATETIME)",
                    "INSERT INTO HarmWpis VALUES (1, 1, 'Promocja lokalna', '', 1, 0, NOW(), NULL, NULL, NOW(), NOW())");
            ISqlDbResource res = TSqlDbNamedFactory.createDb(DriverManager.getConnection(URL + BAZA, "root", ""), 2, "test",
                    Connection.TRANSACTION_READ_COMMITTED, EventJournalFactory.createEventJournalConsole()).getSingleResource();
            Pcm72HarmWpis wpis = Pcm72HarmWpis.readById(res, 1, true);
            assertNull(wpis.getCentrHarmId());
        } finally {
            wykonaj("", "DROP DATABASE IF EXISTS " + BAZA);
        }
    }
}
