package pl.com.galnolix.pos72db;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;

/**
 * Odczyt zdarzeń monitora na bazie MariaDB.
 */
class TDbLibMonitoringTest {

    private static final String URL = "jdbc:mariadb://127.0.0.1:3306/";
    private static final String BAZA = "pos72db_monitoring";

    private Connection conn;
    private ISqlDatabase db;

    @BeforeEach
    void polacz() throws Exception {
        try (Connection c = DriverManager.getConnection(URL, "root", ""); Statement st = c.createStatement()) {
            st.execute("DROP DATABASE IF EXISTS " + BAZA);
            st.execute("CREATE DATABASE " + BAZA);
            st.execute("CREATE TABLE " + BAZA + ".LogOperation (OperationId INT PRIMARY KEY, PosId INT, OperatorId INT, AppTypeId INT, "
                    + "ModuleTypeId INT, OperationTypeId INT, OperationTime DATETIME, AdditionalDesc VARCHAR(50), "
                    + "ModItemId VARCHAR(50), ModTableTypeId DECIMAL(10,0), LastUpdate DATETIME)");
            st.execute("CREATE TABLE " + BAZA + ".LogValChangeTxt (OperationId INT, ValueBefore VARCHAR(50), ValueAfter VARCHAR(50), ValChangeTypeId INT)");
            st.execute("CREATE TABLE " + BAZA + ".LogValChangeNum (OperationId INT, ValueBefore DECIMAL(10,2), ValueAfter DECIMAL(10,2), ValChangeTypeId INT)");
            st.execute("CREATE TABLE " + BAZA + ".LogTypeDef (TypeId INT PRIMARY KEY, Type INT, TypeValue VARCHAR(200), LastUpdate DATETIME)");
            st.execute("CREATE TABLE " + BAZA + ".Pos (PosId INT PRIMARY KEY, ExternalId VARCHAR(50))");
            st.execute("CREATE TABLE " + BAZA + ".Operator (OperatorId INT PRIMARY KEY, ExternalId VARCHAR(50))");
            st.execute("CREATE TABLE " + BAZA + ".Product (ProductId INT PRIMARY KEY, ExternalId VARCHAR(50))");
            st.execute("INSERT INTO " + BAZA + ".LogTypeDef VALUES (1, 1, 'ExtTable=Product;Table=Product;ColId=ProductId;ExtIdVal=ExternalId', NULL)");
            st.execute("INSERT INTO " + BAZA + ".Product VALUES (5, '7')");
            st.execute("INSERT INTO " + BAZA + ".LogOperation VALUES (1, 1, 1, 1, 1, 1, '2024-01-01 10:00:00', '', '5', 1, NULL)");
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
    void zewnetrznyIdentyfikatorRekorduBezPrzedrostka() throws Exception {
        UdrClosableIterator it = TDbLibMonitoring.readMonitoringEvents(db.getSingleResource(), false, true, true);
        assertTrue(it.next());
        assertEquals("7", it.getCurrentValue().getFieldStringValue("ExtModItemId"));
        it.close();
    }

    @Test
    void filtrWgIdentyfikatoraRekorduZwracaZdarzenie() throws Exception {
        IUdrIdFactory idFactory = TUdrIdFactory.createIdFactory();
        UdrClosableIterator it = TDbLibMonitoring.readMonitoringEvents(idFactory, db.getSingleResource(), null, null, null,
                idFactory.createFromInt(5), -1, null, null, null, true);
        assertTrue(it.next());
        assertEquals("5", it.getCurrentValue().getFieldStringValue("ModItemId"));
        it.close();
    }
}
