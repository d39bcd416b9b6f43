package pl.com.galnolix.cardpayment.skiwin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/** The SkiWin database wrapper logs in with the account its settings name. */
class TSkiWinDbWrapperTest {

    private static final String URL = "jdbc:postgresql://127.0.0.1:5432/";
    private static final String BAZA = "tskiwindbwrappertest";

    private static void wykonaj(String sql) throws Exception {
        try (Connection c = DriverManager.getConnection(URL + "postgres", "postgres", ""); Statement st = c.createStatement()) {
            st.execute(sql);
        }
    }

    @Test
    void connectsAsTheUserOfTheSetting() throws Exception {
        wykonaj("DROP DATABASE IF EXISTS " + BAZA);
        wykonaj("CREATE DATABASE " + BAZA);
        System.setProperty("skiwin.db.user", "postgres");
        TSkiWinDbWrapper db = new TSkiWinDbWrapper("org.postgresql.Driver", URL + BAZA);
        try (Statement st = db.connect().createStatement(); ResultSet rs = st.executeQuery("select current_user")) {
            rs.next();
            assertEquals("postgres", rs.getString(1));
        } finally {
            System.clearProperty("skiwin.db.user");
            db.disconnect();
            wykonaj("DROP DATABASE IF EXISTS " + BAZA);
        }
    }
}
