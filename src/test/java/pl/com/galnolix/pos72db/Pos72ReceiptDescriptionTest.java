package pl.com.galnolix.pos72db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;

/**
 * Odczyt opisów paragonów zawieszonych na bazie MariaDB.
 */
class Pos72ReceiptDescriptionTest {

    private static final String URL = "jdbc:mariadb://127.0.0.1:3306/";
    private static final String BAZA = "pos72db_receiptdescription";

    private static void wykonaj(String... polecenia) throws Exception {
        try (Connection c = DriverManager.getConnection(URL, "root", ""); Statement st = c.createStatement()) {
            for (String sql : polecenia) st.execute(sql);
        }
    }

    @Test
    void zasobZwalnianyDopieroPoZamknieciuIteratora() throws Exception {
        wykonaj("DROP DATABASE IF EXISTS " + BAZA, "CREATE DATABASE " + BAZA,
                "CREATE TABLE " + BAZA + ".Receipt (ReceiptId INT, PosId INT, Type INT)",
                "CREATE TABLE " + BAZA + ".ReceiptDescription (ReceiptId INT, PosId INT, DescType INT, Ordinal INT, Description VARCHAR(255))",
                "INSERT INTO " + BAZA + ".Receipt VALUES (5, 1, 20)",
                "INSERT INTO " + BAZA + ".ReceiptDescription VALUES (5, 1, 22, 0, 'stolik 4')");
        try (Connection conn = DriverManager.getConnection(URL + BAZA, "root", "")) {
            ISqlDbResource zasob = TSqlDbNamedFactory.createDb(conn, 2, "test", Connection.TRANSACTION_READ_COMMITTED,
                    EventJournalFactory.createEventJournalConsole()).getSingleResource();
            boolean[] zwolniony = {false};
            ISqlDbResource res = (ISqlDbResource) Proxy.newProxyInstance(ISqlDbResource.class.getClassLoader(), new Class<?>[] {ISqlDbResource.class},
                    (p, m, a) -> {
                        if (m.getName().equals("release")) zwolniony[0] = true;
                        return m.invoke(zasob, a);
                    });

            UdrClosableIterator it = Pos72ReceiptDescription.readFrozenReceiptsExtRecInfo(res, true);
            assertFalse(zwolniony[0]);
            assertTrue(it.next());
            assertEquals("stolik 4", it.getCurrentValue().getFieldStringValue("Description"));
            it.close();
            assertTrue(zwolniony[0]);
        } finally {
            wykonaj("DROP DATABASE IF EXISTS " + BAZA);
        }
    }
}
