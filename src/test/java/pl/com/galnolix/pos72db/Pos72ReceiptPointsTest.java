package pl.com.galnolix.pos72db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;

/**
 * Usuwanie punktów paragonu (Pos72ReceiptPoints.delete) na bazie MariaDB.
 */
class Pos72ReceiptPointsTest {

    private static final String URL = "jdbc:mariadb://127.0.0.1:3306/";
    private static final String BAZA = "pos72db_receiptpoints";

    private static void wykonaj(String baza, String... polecenia) throws Exception {
        try (Connection c = DriverManager.getConnection(URL + baza, "root", ""); Statement st = c.createStatement()) {
            for (String sql : polecenia) st.execute(sql);
        }
    }

    private static String zapytaj(String sql) throws Exception {
        StringBuilder wynik = new StringBuilder();
        try (Connection c = DriverManager.getConnection(URL + BAZA, "root", ""); Statement st = c.createStatement();
                ResultSet rs = st.executeQuery(sql)) {
            while (rs.next())
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) wynik.append(rs.getString(i)).append(';');
        }
        return wynik.toString();
    }

    @Test
    void usuwaPunktyParagonuPodanegoTypu() throws Exception {
        wykonaj("", "DROP DATABASE IF EXISTS " + BAZA, "CREATE DATABASE " + BAZA);
        try {
            wykonaj(BAZA,
                    "CREATE TABLE PointsRule (RuleId INT PRIMARY KEY, ExternalId VARCHAR(50), Branch INT)",
                    "CREATE TABLE ReceiptPoints (PosId INT, ReceiptId INT, RuleId INT, Ordinal INT, Type INT)",
                    "INSERT INTO PointsRule VALUES (7, 'R7', 1)",
                    "INSERT INTO ReceiptPoints VALUES (1, 100, 7, 0, 2), (1, 100, 7, 1, 3)");

            ISqlDbResource res = TSqlDbNamedFactory.createDb(DriverManager.getConnection(URL + BAZA, "root", ""), 2, "test",
                    Connection.TRANSACTION_READ_COMMITTED, EventJournalFactory.createEventJournalConsole()).getSingleResource();
            Pos72ReceiptPoints.delete(res, 1, 100, 2, true);

            assertEquals("3;", zapytaj("SELECT Type FROM ReceiptPoints"));
            assertEquals("7;", zapytaj("SELECT RuleId FROM PointsRule"));
        } finally {
            wykonaj("", "DROP DATABASE IF EXISTS " + BAZA);
        }
    }
}
