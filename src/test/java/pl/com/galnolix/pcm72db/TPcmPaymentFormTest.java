package pl.com.galnolix.pcm72db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;

/**
 * Nowa forma platnosci (Konfig, grupa PosPaymentForm) na bazie PostgreSQL.
 */
class TPcmPaymentFormTest {

    private static final String URL = "jdbc:postgresql://127.0.0.1:5432/test";
    private static final String SCHEMAT = "tpcmpaymentform_test";

    private static void wykonaj(String... polecenia) throws Exception {
        try (Connection c = DriverManager.getConnection(URL, "postgres", ""); Statement st = c.createStatement()) {
            for (String sql : polecenia) st.execute(sql);
        }
    }

    @Test
    void insertPaymentFormTakesIdAfterNumericMaximum() throws Exception {
        wykonaj("DROP SCHEMA IF EXISTS " + SCHEMAT + " CASCADE", "CREATE SCHEMA " + SCHEMAT,
                "CREATE TABLE " + SCHEMAT + ".Konfig (ParGrupa VARCHAR(50) NOT NULL, ParNazwa VARCHAR(50) NOT NULL,"
                        + " ParWartosc VARCHAR(255) NOT NULL DEFAULT '', PRIMARY KEY (ParGrupa, ParNazwa))",
                "INSERT INTO " + SCHEMAT + ".Konfig VALUES ('PosPaymentForm', '9', '00Bon|'), ('PosPaymentForm', '10', '02Karta|')");
        try {
            ISqlDatabase db = TSqlDbFactory.createDb(DriverManager.getConnection(URL + "?currentSchema=" + SCHEMAT, "postgres", ""),
                    100, "test", 8, EventJournalFactory.createEventJournalConsole());
            TBasicUdrStruct forma = new TBasicUdrStruct();
            forma.addStringValue("name", "Przelew");
            forma.addBooleanValue("IsChangeAllowed", false);
            forma.addIntegerValue("type", 4);
            forma.addStringValue("PaymentServiceName", "");

            assertEquals(11, TPcmPaymentForm.insertPaymentForm(forma, db.getSingleResource(), true));

            try (Connection c = DriverManager.getConnection(URL, "postgres", ""); Statement st = c.createStatement();
                    ResultSet rs = st.executeQuery("SELECT ParNazwa, ParWartosc FROM " + SCHEMAT + ".Konfig ORDER BY ParWartosc")) {
                StringBuilder wiersze = new StringBuilder();
                while (rs.next()) wiersze.append(rs.getString(1)).append('=').append(rs.getString(2)).append(';');
                assertEquals("9=00Bon|;10=02Karta|;11=04Przelew|;", wiersze.toString());
            }
        } finally {
            wykonaj("DROP SCHEMA IF EXISTS " + SCHEMAT + " CASCADE");
        }
    }
}
