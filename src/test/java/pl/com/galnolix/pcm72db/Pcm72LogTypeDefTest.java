package pl.com.galnolix.pcm72db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;

/**
 * Zapis nowego typu słownika monitora (Pcm72LogTypeDef.store) z kluczem nadawanym przez bazę, na bazie MariaDB.
 */
class Pcm72LogTypeDefTest {

    private static final String URL = "jdbc:mariadb://127.0.0.1:3306/";
    private static final String BAZA = "pcm72db_logtypedef";

    private static void wykonaj(String baza, String... polecenia) throws Exception {
        try (Connection c = DriverManager.getConnection(URL + baza, "root", ""); Statement st = c.createStatement()) {
            for (String sql : polecenia) st.execute(sql);
        }
    }

    @Test
    void nowyTypBezIdDostajeIdNadaneWBazie() throws Exception {
        wykonaj("", "DROP DATABASE IF EXISTS " + BAZA, "CREATE DATABASE " + BAZA);
        try {
            wykonaj(BAZA, "CREATE TABLE LogTypeDef (TypeId INT AUTO_INCREMENT PRIMARY KEY, TypeCategory VARCHAR(50), Type INT, TypeValue VARCHAR(200), LastUpdate DATETIME)",
                    "INSERT INTO LogTypeDef (TypeId, TypeCategory, Type, TypeValue) VALUES (4, 'Pos', 1, 'Paragon')");
            ISqlDbResource res = TSqlDbNamedFactory.createDb(DriverManager.getConnection(URL + BAZA, "root", ""), 2, "test",
                    Connection.TRANSACTION_READ_COMMITTED, EventJournalFactory.createEventJournalConsole()).getSingleResource();
            Pcm72LogTypeDef typ = new Pcm72LogTypeDef();
            typ.setTypeCategory("Pos");
            typ.setType(2);
            typ.store(false, res, true);
            assertEquals(5, typ.getTypeId());
        } finally {
            wykonaj("", "DROP DATABASE IF EXISTS " + BAZA);
        }
    }
}
