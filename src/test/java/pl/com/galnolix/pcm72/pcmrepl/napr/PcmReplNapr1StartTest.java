package pl.com.galnolix.pcm72.pcmrepl.napr;

import static org.junit.jupiter.api.Assertions.assertEquals;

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

import pl.com.galnolix.pcm72db.TPcm72Connection;

/** Start naprawy powiazan (PcmReplNapr1MainEntry) na lokalnej bazie MariaDB. */
class PcmReplNapr1StartTest {

    private static final String URL = "jdbc:mariadb://127.0.0.1:3306/test";

    @Test
    void naprawiaCentrKontrIdWgMapy(@TempDir Path dir) throws Exception {
        String serial = "napr1";
        try (Connection c = DriverManager.getConnection(URL, "root", ""); Statement st = c.createStatement()) {
            for (String t : new String[] {"DokKontr", "Dok", "Kontrahent", "Konfig"})
                st.execute("DROP TABLE IF EXISTS " + t);
            try (InputStream in = getClass().getResourceAsStream("schema.sql")) {
                for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "").split(";"))
                    if (!sql.isBlank()) st.execute(sql);
            }
            st.execute("CREATE OR REPLACE USER 'pcmnapr'@'127.0.0.1' IDENTIFIED BY '" + TPcm72Connection.createDbPass(serial) + "'");
            st.execute("GRANT ALL ON test.* TO 'pcmnapr'@'127.0.0.1'");
            st.execute("INSERT INTO Konfig VALUES ('Firma', 'NrSklepu', '7')");
            st.execute("INSERT INTO Kontrahent (KontrId, CentrKontrId, KodKarty) VALUES (5, 500, 'K5')");
        }
        Files.writeString(dir.resolve("napr1_7.csv"), "1;7;5;900\n");
        Path conf = dir.resolve("napr1.conf");
        Files.writeString(conf, "Section:LocalResources\nEventLogFile:" + dir.resolve("napr1.log") + "\nUserConfigPath:" + dir
                + "\nEndSection\nSection:PcmDatabase\nDrivers:org.mariadb.jdbc.Driver\nConnectString:" + URL
                + "\nUserName:pcmnapr\nSerialNo:" + serial + "\nEndSection\nSection:Application\nDataOd:-\nDataDo:-\nEndSection\n");

        TPcmReplNapr1App.initializeAndRun(conf.toString());

        try (Connection c = DriverManager.getConnection(URL, "root", ""); Statement st = c.createStatement();
                ResultSet rs = st.executeQuery("SELECT CentrKontrId, KodKarty FROM Kontrahent WHERE KontrId = 5")) {
            rs.next();
            assertEquals(900, rs.getInt(1));
            assertEquals("", rs.getString(2));
        }
    }
}
