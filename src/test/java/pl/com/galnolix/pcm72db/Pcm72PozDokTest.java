package pl.com.galnolix.pcm72db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Pozycje dokumentu dla MPlatform (Pcm72PozDok.wczytajPozycjeDokumentuDlaMPlatform), na bazie PostgreSQL.
 */
class Pcm72PozDokTest {

    private static final String URL = "jdbc:postgresql://127.0.0.1:5432/";
    private static final String BAZA = "pcm72db_pozdok";

    private static void wykonaj(String baza, String... polecenia) throws Exception {
        try (Connection c = DriverManager.getConnection(URL + baza, "postgres", ""); Statement st = c.createStatement()) {
            for (String sql : polecenia) st.execute(sql);
        }
    }

    @Test
    void towarBezJednostkiMiaryNiePrzerywaOdczytuPozycji() throws Exception {
        wykonaj("postgres", "DROP DATABASE IF EXISTS " + BAZA, "CREATE DATABASE " + BAZA);
        try {
            wykonaj(BAZA,
                    "CREATE TABLE Jm (JmId INT PRIMARY KEY, Nazwa VARCHAR(255) NOT NULL)",
                    "CREATE TABLE Towar (TowId INT PRIMARY KEY, Nazwa VARCHAR(60) NOT NULL, Kod VARCHAR(20) NULL, JmId INT NULL)",
                    "CREATE TABLE TekstPoz (DokId INT, Kolejnosc INT, Znaczenie INT, Tekst VARCHAR(255))",
                    "CREATE TABLE PozDok (DokId INT, Kolejnosc INT, TowId INT, IloscPlus DECIMAL(15,4), IloscMinus DECIMAL(15,4),"
                            + " Stawka INT, CenaPoRab DECIMAL(15,4), Wartosc DECIMAL(15,4))",
                    "INSERT INTO Towar VALUES (7, 'Chleb', '5900001', 99)",
                    "INSERT INTO PozDok VALUES (300, 1, 7, 2, 0, 5, 3.5, 7)");

            Connection polaczenie = DriverManager.getConnection(URL + BAZA, "postgres", "");
            ISqlDbResource res = TSqlDbNamedFactory.createDb(polaczenie, 2, "test",
                    Connection.TRANSACTION_READ_COMMITTED, EventJournalFactory.createEventJournalConsole()).getSingleResource();
            try {
                UdrClosableIterator it = Pcm72PozDok.wczytajPozycjeDokumentuDlaMPlatform(res, 300);
                it.next();
                UdrStruct pozycja = it.getCurrentValue();
                assertEquals("Chleb", pozycja.getFieldStringValue("NazwaTowaru"));
                assertNull(pozycja.getFieldObjectValue("Jednostka"));
                it.close();
            } finally {
                res.release();
                polaczenie.close();
            }
        } finally {
            wykonaj("postgres", "DROP DATABASE IF EXISTS " + BAZA);
        }
    }
}
