package pl.com.galnolix.sqldb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.eventlog.EventJournalFactory;

/**
 * Ten sam parametr nazwany w dwóch miejscach zapytania, na bazie MariaDB.
 */
class TSqlNamedPreparedStatementTest {

    @Test
    void powtorzonyParametrWiazanyWKazdymMiejscu() throws Exception {
        try (Connection conn = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/test", "root", "")) {
            ISqlDbResource res = TSqlDbNamedFactory.createDb(conn, 2, "test", Connection.TRANSACTION_READ_COMMITTED,
                    EventJournalFactory.createEventJournalConsole()).getSingleResource();
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dId", 7));
            assertEquals(Integer.valueOf(14),
                    TSqlDbNamedFactory.readStructOrNullWithRowConv(res, "select :dId + :dId as Suma", params, null, true).getFieldIntegerValue("Suma"));
        }
    }
}
