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
 * Aktualizacja do 2.0.027.0 na bazie PostgreSQL, w ktorej dodanie kolumny sie nie udaje.
 */
class DbVersion_2_0_027_0Test {

    @Test
    void updateThrowsWhenNodeValueColumnCannotBeAdded() throws Exception {
        // Schemat bez tabeli CategoryValue, wiec ALTER TABLE konczy sie bledem.
        try (Connection conn = DriverManager.getConnection(
                "jdbc:postgresql://127.0.0.1:5432/test?currentSchema=dbversion_2_0_027_0test_brak", "postgres", "")) {
            IEventJournal log = EventJournalFactory.createEventJournalConsole();
            ISqlDbResource res = TSqlDbFactory.createDb(conn, 100, "test", Connection.TRANSACTION_READ_COMMITTED, log).getSingleResource();

            assertThrows(CentralDbUpdateException.class, () -> new DbVersion_2_0_027_0(res, log, "test").updateDatabaseToVersion());
        }
    }
}
