package pl.com.galnolix.kk20db.updates;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;

/**
 * Aktualizacja do 2.0.029.1 na bazie PostgreSQL, w ktorej utworzenie tabeli ProductState sie nie udaje.
 */
class DbVersion_2_0_029_1Test {

    @Test
    void updateThrowsWhenProductStateTableCannotBeCreated() throws Exception {
        // Wybrany schemat nie istnieje, wiec CREATE TABLE nie ma gdzie utworzyc tabeli.
        try (Connection conn = DriverManager.getConnection(
                "jdbc:postgresql://127.0.0.1:5432/test?currentSchema=dbversion_2_0_029_1test_brak", "postgres", "")) {
            IEventJournal log = EventJournalFactory.createEventJournalConsole();
            ISqlDbResource res = TSqlDbFactory.createDb(conn, 100, "test", Connection.TRANSACTION_READ_COMMITTED, log).getSingleResource();

            assertThrows(CentralDbUpdateException.class, () -> new DbVersion_2_0_029_1(res, log, "test").updateDatabaseToVersion());
        }
    }
}
