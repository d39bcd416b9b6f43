package pl.com.galnolix.pcm72db;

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
 * Usuwanie asortymentu (TPcmAsort.deleteAsort) na bazie MariaDB z tabelami Przydzial, Asort i Zasob.
 */
class TPcmAsortTest {

    private static final String URL = "jdbc:mariadb://127.0.0.1:3306/";
    private static final String BAZA = "pcm72db_tpcmasort";

    private static void wykonaj(String baza, String... polecenia) throws Exception {
        try (Connection c = DriverManager.getConnection(URL + baza, "root", ""); Statement st = c.createStatement()) {
            for (String sql : polecenia) st.execute(sql);
        }
    }

    @Test
    void usuniecieAsortymentuZostawiaZasobyInnychTabelOTymSamymId() throws Exception {
        wykonaj("", "DROP DATABASE IF EXISTS " + BAZA, "CREATE DATABASE " + BAZA);
        try {
            wykonaj(BAZA,
                    "CREATE TABLE Przydzial (AsId INT, KasaId INT)",
                    "CREATE TABLE Asort (AsId INT PRIMARY KEY, Nazwa VARCHAR(40))",
                    "CREATE TABLE Zasob (Tabela INT, Id INT, Typ VARCHAR(40), Sciezka VARCHAR(200))",
                    "INSERT INTO Asort VALUES (5, 'Napoje'), (6, 'Soki')",
                    "INSERT INTO Przydzial VALUES (5, 1)",
                    // powiazania drzewka asortymentow (5 jest rodzicem 6) i zasoby innych tabel o Id/Sciezce 5
                    "INSERT INTO Zasob VALUES (1052, 6, 'TREE_PARENT', '5'), (1021, 5, 'Sklepy0', '1,2'), (1120, 7, 'Opis_1', '5')");

            ISqlDbResource res = TSqlDbNamedFactory.createDb(DriverManager.getConnection(URL + BAZA, "root", ""), 2, "test",
                    Connection.TRANSACTION_READ_COMMITTED, EventJournalFactory.createEventJournalConsole()).getSingleResource();
            TPcmAsort.deleteAsort(5, res, true);

            StringBuilder zasoby = new StringBuilder();
            try (Connection c = DriverManager.getConnection(URL + BAZA, "root", ""); Statement st = c.createStatement();
                    ResultSet rs = st.executeQuery("SELECT Tabela, Id, Typ FROM Zasob ORDER BY Tabela")) {
                while (rs.next()) zasoby.append(rs.getInt(1)).append(';').append(rs.getInt(2)).append(';').append(rs.getString(3)).append(';');
            }
            assertEquals("1021;5;Sklepy0;1120;7;Opis_1;", zasoby.toString());
        } finally {
            wykonaj("", "DROP DATABASE IF EXISTS " + BAZA);
        }
    }
}
