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
 * Zapis powiązania rozliczenia dokumentu (Pcm72Rozlicza.persist), na bazie MariaDB.
 */
class Pcm72RozliczaTest {

    private static final String URL = "jdbc:mariadb://127.0.0.1:3306/";
    private static final String BAZA = "pcm72db_rozlicza";

    private static void wykonaj(String baza, String... polecenia) throws Exception {
        try (Connection c = DriverManager.getConnection(URL + baza, "root", ""); Statement st = c.createStatement()) {
            for (String sql : polecenia) st.execute(sql);
        }
    }

    @Test
    void ponownyZapisZInnymDokumentemRozliczanymZastepujeWiersz() throws Exception {
        wykonaj("", "DROP DATABASE IF EXISTS " + BAZA, "CREATE DATABASE " + BAZA);
        try {
            wykonaj(BAZA,
                    "CREATE TABLE Rozlicza (DokId NUMERIC(9,0) NOT NULL, Kolejnosc INT NOT NULL, RozliczanyDokId NUMERIC(9,0) NOT NULL,"
                            + " Rozliczenie DECIMAL(15,4) NOT NULL DEFAULT 0, PRIMARY KEY (DokId, Kolejnosc))",
                    "INSERT INTO Rozlicza (DokId, Kolejnosc, RozliczanyDokId, Rozliczenie) VALUES (40, 1, 30, 0)");

            ISqlDbResource res = TSqlDbNamedFactory.createDb(DriverManager.getConnection(URL + BAZA, "root", ""), 2, "test",
                    Connection.TRANSACTION_READ_COMMITTED, EventJournalFactory.createEventJournalConsole()).getSingleResource();
            Pcm72Rozlicza rozlicza = new Pcm72Rozlicza(40);
            rozlicza.setRozliczanyDokId(31);
            rozlicza.persist(res);
            res.release();

            StringBuilder wiersze = new StringBuilder();
            try (Connection c = DriverManager.getConnection(URL + BAZA, "root", ""); Statement st = c.createStatement();
                    ResultSet rs = st.executeQuery("SELECT DokId, Kolejnosc, RozliczanyDokId FROM Rozlicza")) {
                while (rs.next())
                    for (int i = 1; i <= 3; i++) wiersze.append(rs.getString(i)).append(';');
            }
            assertEquals("40;1;31;", wiersze.toString());
        } finally {
            wykonaj("", "DROP DATABASE IF EXISTS " + BAZA);
        }
    }
}
