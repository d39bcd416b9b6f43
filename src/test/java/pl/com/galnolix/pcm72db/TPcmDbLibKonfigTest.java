package pl.com.galnolix.pcm72db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udr.UdrClosableIterator;

/**
 * Odczyt parametrów z tabeli Konfig (TPcmDbLibKonfig.readParams) na bazie PostgreSQL.
 */
class TPcmDbLibKonfigTest {

    private static final String URL = "jdbc:postgresql://127.0.0.1:5432/test";
    private static final String SCHEMAT = "tpcmdblibkonfig_test";

    private static void wykonaj(String... polecenia) throws Exception {
        try (Connection c = DriverManager.getConnection(URL, "postgres", ""); Statement st = c.createStatement()) {
            for (String sql : polecenia) st.execute(sql);
        }
    }

    @Test
    void zasobJestZwalnianyRazPoZamknieciuIteratora() throws Exception {
        wykonaj("DROP SCHEMA IF EXISTS " + SCHEMAT + " CASCADE", "CREATE SCHEMA " + SCHEMAT,
                "CREATE TABLE " + SCHEMAT + ".Konfig (ParGrupa VARCHAR(50), ParNazwa VARCHAR(50), ParWartosc VARCHAR(255))",
                "INSERT INTO " + SCHEMAT + ".Konfig VALUES ('Grupa', 'Nazwa', '7')");
        try {
            ISqlDbResource zasob = TSqlDbFactory.createDb(DriverManager.getConnection(URL + "?currentSchema=" + SCHEMAT, "postgres", ""),
                    2, "test", 8, EventJournalFactory.createEventJournalConsole()).getSingleResource();
            AtomicInteger zwolnienia = new AtomicInteger();
            ISqlDbResource liczony = (ISqlDbResource) Proxy.newProxyInstance(ISqlDbResource.class.getClassLoader(),
                    new Class<?>[] { ISqlDbResource.class }, (proxy, metoda, argumenty) -> {
                        if (metoda.getName().equals("release")) zwolnienia.incrementAndGet();
                        try {
                            return metoda.invoke(zasob, argumenty);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    });

            UdrClosableIterator it = TPcmDbLibKonfig.readParams("Grupa", "Nazwa", liczony, true);
            assertEquals(0, zwolnienia.get());
            assertTrue(it.next());
            assertEquals("7", it.getCurrentValue().getFieldStringValue("parwartosc"));
            it.close();

            assertEquals(1, zwolnienia.get());
        } finally {
            wykonaj("DROP SCHEMA IF EXISTS " + SCHEMAT + " CASCADE");
        }
    }
}
