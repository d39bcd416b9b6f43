package pl.com.galnolix.pcm72db;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;

/**
 * Błąd bazy przy odczycie notatki towaru (Pcm72Notatki.read), na bazie MariaDB bez tabeli Notatki.
 */
class Pcm72NotatkiTest {

    private static final String URL = "jdbc:mariadb://127.0.0.1:3306/";
    private static final String BAZA = "pcm72db_notatki";

    private static void wykonaj(String baza, String... polecenia) throws Exception {
        try (Connection c = DriverManager.getConnection(URL + baza, "root", ""); Statement st = c.createStatement()) {
            for (String sql : polecenia) st.execute(sql);
        }
    }

    private static ISqlDbResource zasob() throws Exception {
        return TSqlDbNamedFactory.createDb(DriverManager.getConnection(URL + BAZA, "root", ""), 2, "test",
                Connection.TRANSACTION_READ_COMMITTED, EventJournalFactory.createEventJournalConsole()).getSingleResource();
    }

    @Test
    void bladOdczytuNotatkiJestZglaszany() throws Exception {
        wykonaj("", "DROP DATABASE IF EXISTS " + BAZA, "CREATE DATABASE " + BAZA);
        try {
            ISqlDbResource res = zasob();
            assertThrows(ESqlDbException.class, () -> new Pcm72Notatki().read(res, 5,
                    Pcm72Notatki.TPCMKolejnoscNotatek.kolnotStareCeny.getWartosc(), true));
        } finally {
            wykonaj("", "DROP DATABASE IF EXISTS " + BAZA);
        }
    }
}
