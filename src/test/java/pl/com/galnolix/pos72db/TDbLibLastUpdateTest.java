package pl.com.galnolix.pos72db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;

/**
 * Notatki REGENERATE i ShiftOffline w tabeli LastUpdateNotes na bazie MariaDB.
 */
class TDbLibLastUpdateTest {

    private static final String URL = "jdbc:mariadb://127.0.0.1:3306/";
    private static final String BAZA = "pos72db_lastupdatenotes";

    private Connection conn;
    private ISqlDatabase db;

    @BeforeEach
    void polacz() throws Exception {
        try (Connection c = DriverManager.getConnection(URL, "root", ""); Statement st = c.createStatement()) {
            st.execute("DROP DATABASE IF EXISTS " + BAZA);
            st.execute("CREATE DATABASE " + BAZA);
            st.execute("CREATE TABLE " + BAZA + ".LastUpdateNotes (UpdateName VARCHAR(50), UpdateValue VARCHAR(50))");
        }
        conn = DriverManager.getConnection(URL + BAZA, "root", "");
        db = TSqlDbNamedFactory.createDb(conn, 5, "test", Connection.TRANSACTION_READ_COMMITTED, EventJournalFactory.createEventJournalConsole());
    }

    @AfterEach
    void usun() throws Exception {
        conn.close();
        try (Connection c = DriverManager.getConnection(URL, "root", ""); Statement st = c.createStatement()) {
            st.execute("DROP DATABASE IF EXISTS " + BAZA);
        }
    }

    @Test
    void regenerateTurnOffAfterTurnOnSwitchesRegenerationOff() throws Exception {
        TDbLibLastUpdate.regenerateTurnOn(db.getSingleResource(), true);
        assertTrue(TDbLibLastUpdate.isRegenerateOn(db.getSingleResource(), true));

        TDbLibLastUpdate.regenerateTurnOff(db.getSingleResource(), true);

        assertFalse(TDbLibLastUpdate.isRegenerateOn(db.getSingleResource(), true));
    }

    @Test
    void openShiftOfflineIsReadBackAsOperatorAndShift() throws Exception {
        IUdrIdFactory idFactory = TUdrIdFactory.createIdFactory();
        TDbLibLastUpdate.setIdFactory(idFactory);
        TDbLibLastUpdate.lastUpdateOpenShiftOffline(db.getSingleResource(), idFactory.createFromInt(5), idFactory.createFromInt(12));

        UdrClosableIterator list = TDbLibLastUpdate.lastUpdateOpenShiftOfflineReadList(db.getSingleResource(), false);
        assertTrue(list.next());
        UdrStruct row = list.getCurrentValue();
        list.close();

        assertEquals(5, idFactory.getIntFromId(row.getFieldIdentifierValue("OperatorId")));
        assertEquals(12, idFactory.getIntFromId(row.getFieldIdentifierValue("ShiftId")));
    }
}
