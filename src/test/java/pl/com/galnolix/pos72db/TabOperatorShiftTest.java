package pl.com.galnolix.pos72db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;

/**
 * Odczyt zmiany operatora (TabOperatorShift.load) na bazie PostgreSQL.
 */
class TabOperatorShiftTest {

    private static final String URL = "jdbc:postgresql://127.0.0.1:5432/test";
    private static final String SCHEMAT = "pos72db_operatorshift";

    private static void wykonaj(String... polecenia) throws Exception {
        try (Connection c = DriverManager.getConnection(URL, "postgres", ""); Statement st = c.createStatement()) {
            for (String sql : polecenia) st.execute(sql);
        }
    }

    @Test
    void wierszBezStatusuITypuDajeNullZamiastWyjatku() throws Exception {
        wykonaj("DROP SCHEMA IF EXISTS " + SCHEMAT + " CASCADE", "CREATE SCHEMA " + SCHEMAT);
        try {
            wykonaj("CREATE TABLE " + SCHEMAT + ".OperatorShift (OperatorId INT, ShiftId INT, ShiftStart TIMESTAMP, ShiftStop TIMESTAMP,"
                    + " ShiftStatus INT, Type INT, ExternalId VARCHAR(50))",
                    "INSERT INTO " + SCHEMAT + ".OperatorShift (OperatorId, ShiftId, ShiftStart) VALUES (3, 8, now())");

            ISqlDbResource res = TSqlDbNamedFactory.createDb(DriverManager.getConnection(URL + "?currentSchema=" + SCHEMAT, "postgres", ""), 2, "test",
                    Connection.TRANSACTION_READ_COMMITTED, EventJournalFactory.createEventJournalConsole()).getSingleResource();
            TabOperatorShift zmiana = new TabOperatorShift();
            assertEquals(true, zmiana.load(res, 3, 8, true));

            assertNull(zmiana.getShiftStatus());
            assertNull(zmiana.getType());
        } finally {
            wykonaj("DROP SCHEMA IF EXISTS " + SCHEMAT + " CASCADE");
        }
    }
}
