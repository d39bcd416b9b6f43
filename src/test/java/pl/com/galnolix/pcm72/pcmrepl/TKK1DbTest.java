package pl.com.galnolix.pcm72.pcmrepl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Decyzja o punktach lojalnościowych centrali (TKK1Db.czyDodawacPunktyLoj), na bazie MariaDB.
 */
class TKK1DbTest {

    private static final String URL = "jdbc:mariadb://127.0.0.1:3306/";
    private static final String BAZA = "pcmrepl_kk1db";

    private static void wykonaj(String baza, String... polecenia) throws Exception {
        try (Connection c = DriverManager.getConnection(URL + baza, "root", ""); Statement st = c.createStatement()) {
            for (String sql : polecenia) st.execute(sql);
        }
    }

    @Test
    void sprawdzeniePunktowNiePrzesuwaDatySprzedazy() throws Exception {
        wykonaj("", "DROP DATABASE IF EXISTS " + BAZA, "CREATE DATABASE " + BAZA);
        try {
            wykonaj(BAZA, "CREATE TABLE Kontrahent (KontrId INT PRIMARY KEY, Nazwa VARCHAR(40))",
                    "CREATE TABLE KontrOpis (KontrId INT, Znaczenie INT, Tekst VARCHAR(255))",
                    "INSERT INTO Kontrahent VALUES (5, 'Klient')",
                    "INSERT INTO KontrOpis VALUES (5, 10000, '20240101113000000;K1;1')");
            ISqlDbResource res = TSqlDbNamedFactory.createDb(DriverManager.getConnection(URL + BAZA, "root", ""), 2, "test",
                    Connection.TRANSACTION_READ_COMMITTED, EventJournalFactory.createEventJournalConsole()).getSingleResource();
            Method sprawdz = TKK1Db.class.getDeclaredMethod("czyDodawacPunktyLoj", ISqlDbResource.class, Integer.class, IDateTime.class, int.class);
            sprawdz.setAccessible(true);
            IDateTime data = TDateTimeFactory.createDateTime("yyyyMMddHHmmss", "20240101100000");

            TKK1Db db = new TKK1Db(null, EventJournalFactory.createEventJournalConsole(), "");
            assertEquals(false, sprawdz.invoke(db, res, 5, data, 3600));
            assertEquals(false, sprawdz.invoke(db, res, 5, data, 3600));
            res.release();
            assertEquals("20240101100000", data.toStringFormatted("yyyyMMddHHmmss"));
        } finally {
            wykonaj("", "DROP DATABASE IF EXISTS " + BAZA);
        }
    }
}
