package pl.com.galnolix.pcm72db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;

/**
 * Usuwanie dodatkowego kontrahenta dokumentu (Pcm72DokDodKth.delete), na bazie MariaDB.
 */
class Pcm72DokDodKthTest {

    private static final String URL = "jdbc:mariadb://127.0.0.1:3306/";
    private static final String BAZA = "pcm72db_dokdodkth";

    private static void wykonaj(String baza, String... polecenia) throws Exception {
        try (Connection c = DriverManager.getConnection(URL + baza, "root", ""); Statement st = c.createStatement()) {
            for (String sql : polecenia) st.execute(sql);
        }
    }

    @Test
    void usuniecieWpisuJednegoZnaczeniaZostawiaInneZnaczeniaDokumentu() throws Exception {
        wykonaj("", "DROP DATABASE IF EXISTS " + BAZA, "CREATE DATABASE " + BAZA);
        try {
            wykonaj(BAZA, "CREATE TABLE DokDodKth (DokId INT, Znaczenie INT, KontrId INT, PRIMARY KEY (DokId, Znaczenie))",
                    "INSERT INTO DokDodKth VALUES (5, 1, 100), (5, 2, 200)");

            ISqlDbResource res = TSqlDbNamedFactory.createDb(DriverManager.getConnection(URL + BAZA, "root", ""), 2, "test",
                    Connection.TRANSACTION_READ_COMMITTED, EventJournalFactory.createEventJournalConsole()).getSingleResource();
            Pcm72DokDodKth wpis = new Pcm72DokDodKth();
            wpis.setDokId(5);
            wpis.setZnaczenie(1);
            wpis.setKontrId(100);
            wpis.delete(res);
            res.release();

            StringBuilder wiersze = new StringBuilder();
            try (Connection c = DriverManager.getConnection(URL + BAZA, "root", ""); Statement st = c.createStatement();
                    ResultSet rs = st.executeQuery("SELECT DokId, Znaczenie, KontrId FROM DokDodKth ORDER BY Znaczenie")) {
                while (rs.next())
                    for (int i = 1; i <= 3; i++) wiersze.append(rs.getString(i)).append(';');
            }
            assertEquals("5;2;200;", wiersze.toString());
        } finally {
            wykonaj("", "DROP DATABASE IF EXISTS " + BAZA);
        }
    }
}
