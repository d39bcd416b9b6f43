package pl.com.galnolix.pcm72db;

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
import pl.com.galnolix.udr.TBasicUdrStruct;

/**
 * Zapis bonu paragonu sklepu (Pcm72SklepParBon) tak jak w replikacji (TKK1Db), na bazie MariaDB.
 */
class Pcm72SklepParBonTest {

    private static final String URL = "jdbc:mariadb://127.0.0.1:3306/";
    private static final String BAZA = "pcm72db_sklepparbon";

    private static void wykonaj(String baza, String... polecenia) throws Exception {
        try (Connection c = DriverManager.getConnection(URL + baza, "root", ""); Statement st = c.createStatement()) {
            for (String sql : polecenia) st.execute(sql);
        }
    }

    @Test
    void bonParagonuZapisujeSieZKluczemParagonuIKolejnoscia() throws Exception {
        wykonaj("", "DROP DATABASE IF EXISTS " + BAZA, "CREATE DATABASE " + BAZA);
        try {
            wykonaj(BAZA, "CREATE TABLE SklepParBon (SklepId INT, SklepParId INT, Kolejnosc INT, Typ INT, Numer VARCHAR(40), Kwota DECIMAL(15,4))");
            TBasicUdrStruct bon = new TBasicUdrStruct();
            bon.addIntegerValue("Kolejnosc", 1);
            bon.addIntegerValue("Typ", 2);
            bon.addStringValue("Numer", "B-001");
            bon.addBigDecimalValue("Kwota", new BigDecimal("20.00"));

            ISqlDbResource res = TSqlDbNamedFactory.createDb(DriverManager.getConnection(URL + BAZA, "root", ""), 2, "test",
                    Connection.TRANSACTION_READ_COMMITTED, EventJournalFactory.createEventJournalConsole()).getSingleResource();
            Pcm72SklepParBon parBon = new Pcm72SklepParBon(bon);
            parBon.setSklepId(3);
            parBon.setSklepParId(77);
            parBon.store(false, res, true);

            StringBuilder wiersze = new StringBuilder();
            try (Connection c = DriverManager.getConnection(URL + BAZA, "root", ""); Statement st = c.createStatement();
                    ResultSet rs = st.executeQuery("SELECT SklepId, SklepParId, Kolejnosc, Typ, Numer, Kwota FROM SklepParBon")) {
                while (rs.next())
                    for (int i = 1; i <= 6; i++) wiersze.append(rs.getString(i)).append(';');
            }
            assertEquals("3;77;1;2;B-001;20.0000;", wiersze.toString());
        } finally {
            wykonaj("", "DROP DATABASE IF EXISTS " + BAZA);
        }
    }
}
