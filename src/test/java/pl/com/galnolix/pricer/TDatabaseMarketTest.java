package pl.com.galnolix.pricer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.pcm72db.TPcm72Connection;

/** Linking a label to a product as the pricer window does, on a local MariaDB database. */
class TDatabaseMarketTest {

    private static final String URL = "jdbc:mariadb://127.0.0.1:3306/test";

    private static String opis2() throws Exception {
        try (Connection c = DriverManager.getConnection(URL, "root", ""); Statement st = c.createStatement();
                ResultSet rs = st.executeQuery("SELECT Opis2 FROM Towar WHERE Kod = '5901234123457'")) {
            rs.next();
            return rs.getString(1);
        }
    }

    @Test
    void labelIsLinkedToProduct(@TempDir Path dir) throws Exception {
        String serial = "pricer1";
        try (Connection c = DriverManager.getConnection(URL, "root", ""); Statement st = c.createStatement()) {
            for (String t : new String[] {"KasPar", "Towar"})
                st.execute("DROP TABLE IF EXISTS " + t);
            try (InputStream in = getClass().getResourceAsStream("schema.sql")) {
                for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "").split(";"))
                    if (!sql.isBlank()) st.execute(sql);
            }
            st.execute("CREATE OR REPLACE USER 'pricer'@'127.0.0.1' IDENTIFIED BY '" + TPcm72Connection.createDbPass(serial) + "'");
            st.execute("GRANT ALL ON test.* TO 'pricer'@'127.0.0.1'");
            st.execute("INSERT INTO KasPar VALUES ('Pricer_i1_dir', '" + dir.resolve("i1") + "'), ('Pricer_m1_dir', '" + dir.resolve("m1")
                    + "'), ('Pricer_r7_dir', '" + dir.resolve("r7") + "'), ('Procer_link_value', '1')");
            st.execute("INSERT INTO Towar (Kod) VALUES ('5901234123457')");
        }
        IConfigParamController config = AppConfigFactory.createConfigParamController();
        config.writeParamAsString("Database", "Drivers", "org.mariadb.jdbc.Driver");
        config.writeParamAsString("Database", "ConnectString", URL);
        config.writeParamAsString("Database", "UserName", "pricer");
        config.writeParamAsString("Database", "SerialNo", serial);

        TDatabaseMarket db = new TDatabaseMarket(config, EventJournalFactory.createEventJournalConsole());
        db.connect();
        PFIFiles pfi = new PFIFiles(db.getPricerDirectory(PFIFiles.PFIDir.I1) + File.separator,
                db.getPricerDirectory(PFIFiles.PFIDir.M1) + File.separator, db.getPricerDirectory(PFIFiles.PFIDir.R7) + File.separator, true);
        assertTrue(db.isProductExist("5901234123457"));
        assertFalse(db.isProductExist("999"));
        pfi.createTARGETLINK("5901234123457", "ESL0001");
        db.updateListOfESL("5901234123457", "ESL0001");
        db.updateListOfESL("5901234123457", "ESL0002");

        assertEquals("0000 5901234123457 1 0 |N| 93 0 |ESL0001|,", Files.readString(dir.resolve("i1/TARGETLINK_0000.i1")).trim());
        assertEquals("ESL0001,ESL0002", opis2());
        db.updateListOfESL(null, "ESL0001");
        assertEquals("ESL0002", opis2());
        db.dispose();
    }
}
