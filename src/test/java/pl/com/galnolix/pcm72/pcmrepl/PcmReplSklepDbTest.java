package pl.com.galnolix.pcm72.pcmrepl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.appversioncontrol.TAppVersionFactory;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.pcm72db.TPcm72Connection;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Zapisy konfiguracji sklepu (Konfig), ktore wykonuje sesja replikacji przez TPcmDb, na bazie
 * MariaDB z tabelami schema.sql.
 */
class PcmReplSklepDbTest {

    private static final String URL = "jdbc:mariadb://127.0.0.1:3306/";
    private static final String BAZA = "pcmrepl_sklepdb";

    private static TPcmDb polacz(String... wiersze) throws Exception {
        try (Connection c = DriverManager.getConnection(URL, "root", ""); Statement st = c.createStatement()) {
            st.execute("DROP DATABASE IF EXISTS " + BAZA);
            st.execute("CREATE DATABASE " + BAZA);
            st.execute("CREATE OR REPLACE USER '" + BAZA + "'@'127.0.0.1' IDENTIFIED BY '" + TPcm72Connection.createDbPass("sklepdb1") + "'");
            st.execute("GRANT ALL ON " + BAZA + ".* TO '" + BAZA + "'@'127.0.0.1'");
            st.execute("USE " + BAZA);
            try (InputStream in = PcmReplSklepDbTest.class.getResourceAsStream("schema.sql")) {
                for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
                    if (!sql.isBlank()) st.execute(sql);
            }
            for (String sql : wiersze) st.execute(sql);
        }
        TPcmDb db = new TPcmDb(null, EventJournalFactory.createEventJournalConsole());
        db.connect("org.mariadb.jdbc.Driver", BAZA, URL + BAZA, "sklepdb1");
        return db;
    }

    private static Map<String, String> konfig(String grupa) throws Exception {
        Map<String, String> wynik = new HashMap<>();
        try (Connection c = DriverManager.getConnection(URL + BAZA, "root", ""); Statement st = c.createStatement();
                ResultSet rs = st.executeQuery("SELECT ParNazwa, ParWartosc FROM Konfig WHERE ParGrupa = '" + grupa + "'")) {
            while (rs.next()) wynik.put(rs.getString(1), rs.getString(2));
        }
        return wynik;
    }

    @Test
    void infoPolaczeniaZapisujeKazdyWierszSesji() throws Exception {
        TPcmDb db = polacz();
        try {
            db.zapiszInfoPolaczeniaSklepu(3, TAppVersionFactory.createAppVersion(7, 5, 61, 142), TAppVersionFactory.createAppVersion(1, 2, 3, 4));
        } finally {
            db.disconnect();
        }
        assertEquals(Set.of("ScserverDate", "ScserverVersion", "JPcmRepl_3_Version"), konfig("Sesja").keySet());
    }

    @Test
    void formyPlatnosciPos7ZCentraliAktualizujaDodajaIUsuwajaZapisane() throws Exception {
        TPcmDb db = polacz("INSERT INTO Konfig VALUES ('PosPaymentForm', '1', 'stara'), ('PosPaymentForm', '9', 'usunieta')");
        TBaseUdrTable formy = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        for (String[] f : new String[][] { { "1", "nowa" }, { "2", "druga" } }) {
            TBasicUdrStruct forma = new TBasicUdrStruct();
            forma.addStringValue("ParNazwa", f[0]);
            forma.addStringValue("ParWartosc", f[1]);
            formy.addElement(forma);
        }
        TBasicUdrStruct dane = new TBasicUdrStruct();
        dane.addStringValue("Source", "Konfig");
        dane.addTableValue("FormyPlatn", formy);
        try {
            assertEquals(2, db.zapiszFormePlatnosciPos7(dane));
        } finally {
            db.disconnect();
        }
        assertEquals(Map.of("1", "nowa", "2", "druga"), konfig("PosPaymentForm"));
    }
}
