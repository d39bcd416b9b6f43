package pl.com.galnolix.pcm72db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Rozliczenie pozycji receptury z partii (Pcm72RozPrtMag.rozliczZPartiReceptur), na bazie MariaDB.
 */
class Pcm72RozPrtMagTest {

    private static final String URL = "jdbc:mariadb://127.0.0.1:3306/";
    private static final String BAZA = "pcm72db_rozprtmag";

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
    void partiaWiekszaNizIloscRozliczaTylkoIloscPozycji() throws Exception {
        wykonaj("", "DROP DATABASE IF EXISTS " + BAZA, "CREATE DATABASE " + BAZA);
        try {
            wykonaj(BAZA,
                    "CREATE FUNCTION getdate() RETURNS DATETIME RETURN NOW()",
                    "CREATE TABLE PrtMag (PMId INT NOT NULL, TowId INT NOT NULL, Pozostalo DECIMAL(15,4), Zmiana DATETIME NULL, PRIMARY KEY (PMId, TowId))",
                    "CREATE TABLE RozPrtMag (TowId INT NOT NULL, PMId INT NOT NULL, Znaczenie INT NOT NULL, DokId INT NOT NULL, Kolejnosc INT NOT NULL,"
                            + " IloscPrt DECIMAL(15,4), Dzien DATETIME NULL, PRIMARY KEY (TowId, PMId, Znaczenie, DokId, Kolejnosc))",
                    "INSERT INTO PrtMag (PMId, TowId, Pozostalo) VALUES (1, 10, 8)");

            ISqlDbResource res = TSqlDbNamedFactory.createDb(DriverManager.getConnection(URL + BAZA, "root", ""), 2, "test",
                    Connection.TRANSACTION_READ_COMMITTED, EventJournalFactory.createEventJournalConsole()).getSingleResource();

            Pcm72PrtMag partia = new Pcm72PrtMag();
            partia.setPMId(1);
            partia.setTowId(10);
            partia.setPozostalo(TNumbersFactory.createNumber(new BigDecimal("8")));
            ArrayList<Pcm72PrtMag> partie = new ArrayList<>();
            partie.add(partia);

            Pcm72PozDok pozycja = new Pcm72PozDok();
            pozycja.setDokId(500);
            pozycja.setKolejnosc(1);
            pozycja.setTowId(10);

            INumber reszta = Pcm72RozPrtMag.rozliczZPartiReceptur(res, partie, pozycja,
                    TNumbersFactory.createNumber(new BigDecimal("3")));
            res.release();

            assertTrue(reszta.isZero(), reszta.toString());
            assertEquals("-3.0000;", zapytaj("SELECT IloscPrt FROM RozPrtMag WHERE DokId = 500 AND Kolejnosc = 1"));
            assertEquals("5.0000;", zapytaj("SELECT Pozostalo FROM PrtMag WHERE PMId = 1"));
        } finally {
            wykonaj("", "DROP DATABASE IF EXISTS " + BAZA);
        }
    }
}
