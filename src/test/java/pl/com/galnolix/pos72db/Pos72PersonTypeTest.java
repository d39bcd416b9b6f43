package pl.com.galnolix.pos72db;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;

/**
 * Odczyt typów osób według listy ExternalId na bazie MariaDB.
 */
class Pos72PersonTypeTest {

    private static final String URL = "jdbc:mariadb://127.0.0.1:3306/";
    private static final String BAZA = "pos72db_persontype";

    private Connection conn;
    private ISqlDatabase db;

    @BeforeEach
    void polacz() throws Exception {
        try (Connection c = DriverManager.getConnection(URL, "root", ""); Statement st = c.createStatement()) {
            st.execute("DROP DATABASE IF EXISTS " + BAZA);
            st.execute("CREATE DATABASE " + BAZA);
            st.execute("CREATE TABLE " + BAZA + ".PersonType (PersonTypeId INT PRIMARY KEY, Name VARCHAR(50), ExternalId VARCHAR(50))");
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
    void pustaListaExternalIdDajePustyWynik() throws Exception {
        assertTrue(Pos72PersonType.wczytaj(db.getSingleResource(), new ArrayList<String>(), true).isEmpty());
    }
}
