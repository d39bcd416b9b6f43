package pl.com.galnolix.pos72db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Zapis reguł pozycji paragonu (Pos72ReceiptItemRule.store) na bazie PostgreSQL.
 */
class Pos72ReceiptItemRuleTest {

    private static final String URL = "jdbc:postgresql://127.0.0.1:5432/test";
    private static final String SCHEMAT = "pos72db_receiptitemrule";

    private static void wykonaj(String... polecenia) throws Exception {
        try (Connection c = DriverManager.getConnection(URL, "postgres", ""); Statement st = c.createStatement()) {
            for (String sql : polecenia) st.execute(sql);
        }
    }

    private static String zapytaj(String sql) throws Exception {
        StringBuilder wynik = new StringBuilder();
        try (Connection c = DriverManager.getConnection(URL, "postgres", ""); Statement st = c.createStatement();
                ResultSet rs = st.executeQuery(sql)) {
            while (rs.next())
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) wynik.append(rs.getString(i)).append(';');
        }
        return wynik.toString();
    }

    private static Pos72ReceiptItemRule regula(int ordinal, String number1) {
        Pos72ReceiptItemRule r = new Pos72ReceiptItemRule();
        r.setRuleId(7);
        r.setPosId(1);
        r.setReceiptItemId(3);
        r.setReceiptId(100);
        r.setType(0);
        r.setReceiptPointsOrdinal(ordinal);
        r.setNumber1(TNumbersFactory.createNumber(new BigDecimal(number1)));
        r.setStr1("");
        return r;
    }

    @Test
    void aktualizacjaNieNadpisujeRegulyInnegoOrdinala() throws Exception {
        wykonaj("DROP SCHEMA IF EXISTS " + SCHEMAT + " CASCADE", "CREATE SCHEMA " + SCHEMAT);
        try {
            wykonaj("CREATE TABLE " + SCHEMAT + ".ReceiptItemRule (RuleId INT, PosId INT, ReceiptItemId INT, ReceiptId INT, Type INT,"
                    + " ReceiptPointsOrdinal INT, Number1 DECIMAL(15,4), Number2 DECIMAL(15,4), Number3 DECIMAL(15,4),"
                    + " Number4 DECIMAL(15,4), Int1 INT, Int2 INT, Str1 VARCHAR(50))");

            ISqlDbResource res = TSqlDbNamedFactory.createDb(DriverManager.getConnection(URL + "?currentSchema=" + SCHEMAT, "postgres", ""), 2, "test",
                    Connection.TRANSACTION_READ_COMMITTED, EventJournalFactory.createEventJournalConsole()).getSingleResource();
            regula(1, "10").store(true, res, false);
            regula(2, "20").store(true, res, false);
            regula(1, "11").store(true, res, false);
            res.release();

            assertEquals("1;11.0000;2;20.0000;",
                    zapytaj("SELECT ReceiptPointsOrdinal, Number1 FROM " + SCHEMAT + ".ReceiptItemRule ORDER BY ReceiptPointsOrdinal"));
        } finally {
            wykonaj("DROP SCHEMA IF EXISTS " + SCHEMAT + " CASCADE");
        }
    }
}
