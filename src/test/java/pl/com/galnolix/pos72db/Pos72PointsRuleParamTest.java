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
 * Zapis parametrów reguły punktowej (Pos72PointsRuleParam.store) na bazie PostgreSQL.
 */
class Pos72PointsRuleParamTest {

    private static final String URL = "jdbc:postgresql://127.0.0.1:5432/test";
    private static final String SCHEMAT = "pos72db_pointsruleparam";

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

    @Test
    void ponownyZapisNowegoParametruAktualizujeGoZamiastDodawacDrugi() throws Exception {
        wykonaj("DROP SCHEMA IF EXISTS " + SCHEMAT + " CASCADE", "CREATE SCHEMA " + SCHEMAT);
        try {
            wykonaj("CREATE TABLE " + SCHEMAT + ".PointsRuleParam (ParamId SERIAL PRIMARY KEY, RuleId INT, ParamType INT,"
                    + " Param1 INT, Param2 VARCHAR(50))");

            ISqlDbResource res = TSqlDbNamedFactory.createDb(DriverManager.getConnection(URL + "?currentSchema=" + SCHEMAT, "postgres", ""), 2, "test",
                    Connection.TRANSACTION_READ_COMMITTED, EventJournalFactory.createEventJournalConsole()).getSingleResource();
            Pos72PointsRuleParam param = new Pos72PointsRuleParam();
            param.setRuleId(4);
            param.setParamType(0);
            param.setParam1(12);
            param.setParam2("A");
            param.store(true, res, false);
            param.setParam2("B");
            param.setChangeFlag();
            param.store(true, res, false);
            res.release();

            assertEquals("1;4;12;B;", zapytaj("SELECT ParamId, RuleId, Param1, Param2 FROM " + SCHEMAT + ".PointsRuleParam ORDER BY ParamId"));
        } finally {
            wykonaj("DROP SCHEMA IF EXISTS " + SCHEMAT + " CASCADE");
        }
    }
}
