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
 * Zapis licznika numeracji (TPcmNumDok.writeFormatAndCounter) wewnatrz transakcji wywolujacego,
 * na bazie MariaDB z tabela NumDok.
 */
class TPcmNumDokTest {

    private static final String URL = "jdbc:mariadb://127.0.0.1:3306/";
    private static final String BAZA = "pcm72db_tpcmnumdok";

    private static void wykonaj(String baza, String... polecenia) throws Exception {
        try (Connection c = DriverManager.getConnection(URL + baza, "root", ""); Statement st = c.createStatement()) {
            for (String sql : polecenia) st.execute(sql);
        }
    }

    private static String odczytaj(String sql) throws Exception {
        StringBuilder wynik = new StringBuilder();
        try (Connection c = DriverManager.getConnection(URL + BAZA, "root", ""); Statement st = c.createStatement();
                ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) wynik.append(rs.getString(1)).append(';');
        }
        return wynik.toString();
    }

    @Test
    void wycofanieTransakcjiWywolujacegoCofaTezZapisLicznika() throws Exception {
        wykonaj("", "DROP DATABASE IF EXISTS " + BAZA, "CREATE DATABASE " + BAZA);
        try {
            wykonaj(BAZA,
                    "CREATE TABLE NumDok (TypNumeru INT PRIMARY KEY, Format VARCHAR(60), Licznik INT) ENGINE=InnoDB",
                    "CREATE TABLE Dok (DokId INT PRIMARY KEY) ENGINE=InnoDB",
                    // typ dokumentu 21 (paragon) ma format numeru 31
                    "INSERT INTO NumDok VALUES (31, '\\\\N/2026', 4)");

            ISqlDbResource res = TSqlDbNamedFactory.createDb(DriverManager.getConnection(URL + BAZA, "root", ""), 2, "test",
                    Connection.TRANSACTION_READ_COMMITTED, EventJournalFactory.createEventJournalConsole()).getSingleResource();
            res.startTransaction();
            TSqlDbNamedFactory.write(res, "INSERT INTO Dok (DokId) VALUES (:dokId)",
                    java.util.Collections.singletonList(TSqlDbNamedFactory.createParam("dokId", 7)), "", false);
            TPcmNumDok.writeFormatAndCounter(res, 21, 1, 5, false);
            res.rollbackTransaction();
            res.release();

            // the caller's rollback undoes both its own document and the counter written with it
            assertEquals("", odczytaj("SELECT DokId FROM Dok"));
            assertEquals("4;", odczytaj("SELECT Licznik FROM NumDok WHERE TypNumeru = 31"));
        } finally {
            wykonaj("", "DROP DATABASE IF EXISTS " + BAZA);
        }
    }
}
