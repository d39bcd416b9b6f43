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
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Lista transakcji z dystrybutora na bazie MariaDB.
 */
class TDbLibReceiptItemIndexTest {

    private static final String URL = "jdbc:mariadb://127.0.0.1:3306/";
    private static final String BAZA = "pos72db_receiptitemindex";

    private Connection conn;
    private ISqlDatabase db;

    @BeforeEach
    void polacz() throws Exception {
        try (Connection c = DriverManager.getConnection(URL, "root", ""); Statement st = c.createStatement()) {
            st.execute("DROP DATABASE IF EXISTS " + BAZA);
            st.execute("CREATE DATABASE " + BAZA);
            st.execute("CREATE TABLE " + BAZA + ".ReceiptItemIndex (PosId INT, ReceiptItemId INT, ReceiptId INT, Type INT, Ordinal INT, ItemIndex VARCHAR(50))");
            st.execute("CREATE TABLE " + BAZA + ".Receipt (ReceiptId INT, PosId INT, IsActive INT, Type INT, DocNr VARCHAR(50), OperatorId INT, OperationDate DATETIME)");
            st.execute("CREATE TABLE " + BAZA + ".ReceiptItem (ReceiptItemId INT, PosId INT, ProductId INT, Quantity DECIMAL(10,3), TotalBrutto DECIMAL(10,2))");
            st.execute("CREATE TABLE " + BAZA + ".Operator (OperatorId INT PRIMARY KEY, FamilyName VARCHAR(50))");
            st.execute("CREATE TABLE " + BAZA + ".Product (ProductId INT PRIMARY KEY, Name VARCHAR(50))");
            st.execute("INSERT INTO " + BAZA + ".Product VALUES (3, 'ON')");
            // Paragon bez operatora.
            st.execute("INSERT INTO " + BAZA + ".Receipt VALUES (10, 1, 1, 1, 'P/10', NULL, '2024-01-01 10:00:00')");
            st.execute("INSERT INTO " + BAZA + ".ReceiptItem VALUES (100, 1, 3, 20.000, 130.00)");
            st.execute("INSERT INTO " + BAZA + ".ReceiptItemIndex VALUES (1, 100, 10, 0, 0, 'D1')");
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
    void listaBezDatZawieraTransakcjeBezOperatora() throws Exception {
        ISqlDbResource res = db.getSingleResource();
        UdrClosableIterator it = TDbLibReceiptItemIndex.readDispenserTransactionsList(res, null, null, false);
        assertTrue(it.next());
        UdrStruct rec = it.getCurrentValue();
        assertEquals("D1", rec.getFieldStringValue("ItemIndex"));
        assertEquals("", rec.getFieldStringValue("OperatorName"));
        it.close();
        res.release();
    }
}
