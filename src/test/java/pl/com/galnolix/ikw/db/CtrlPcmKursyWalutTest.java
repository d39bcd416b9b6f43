package pl.com.galnolix.ikw.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.ikw.db.pcm.KursWaluty;
import pl.com.galnolix.ikw.db.pcm.Waluta;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Zapis kursu waluty przez kontroler bazy PC-Market importu kursow walut (schemat ze zrodel
 * programu, lokalny PostgreSQL).
 */
class CtrlPcmKursyWalutTest {

    private static final String URL = "jdbc:postgresql://127.0.0.1:5432/test";

    @Test
    void zapisujeKursWalutyZTabeliNbp() throws Exception {
        try (Connection c = DriverManager.getConnection(URL, "postgres", "");
             Statement st = c.createStatement();
             InputStream in = getClass().getResourceAsStream("/pl/com/galnolix/ikw/schema.sql")) {
            st.execute("DROP TABLE IF EXISTS KursWaluty");
            st.execute("DROP TABLE IF EXISTS Waluta");
            for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "").split(";")) {
                if (!sql.isBlank()) {
                    st.execute(sql);
                }
            }
            st.execute("INSERT INTO Waluta (WalId, Kod, Nazwa, Spread, Kurs, SpreadZak, KursZak, Znaczenie, Aktywny) "
                    + "VALUES (7, 'EUR', 'euro', 0, 4.1, 0, 4.0, 48, 1)");
        }

        IPcmController pcm = TDbFactory.createPcmDatabase("org.postgresql.Driver", URL, "postgres", "TEST", 5, null);
        IDateTime dzis = TTools.asDateOnly(TDateTimeFactory.createDateTime());
        try {
            pcm.connect();
            pcm.startTransaction();
            List<Waluta> waluty = pcm.readAllRecordsFromWaluta();
            assertEquals(1, waluty.size());
            assertEquals("EUR", waluty.get(0).getKod());
            assertEquals(48, waluty.get(0).getZnaczenie());
            assertNull(pcm.readKursWaluty(7, dzis));

            pcm.updateWaluta(7, new BigDecimal("4.3210"), new BigDecimal("4.3100"));
            KursWaluty kurs = new KursWaluty();
            kurs.setWalId(7);
            kurs.setData(dzis);
            kurs.setKursZr(new BigDecimal("4.3210"));
            kurs.setSpread(BigDecimal.ZERO);
            kurs.setKurs(new BigDecimal("4.3210"));
            kurs.setNrTabeli("240/A/NBP/2026");
            pcm.saveKursWaluty(kurs, false);
            pcm.commitTransaction();

            assertNotNull(pcm.existsEntry("240/A/NBP/2026"));
            KursWaluty zapisany = pcm.readKursWaluty(7, dzis);
            assertEquals(0, new BigDecimal("4.3210").compareTo(zapisany.getKurs()));
            assertEquals(0, new BigDecimal("4.3210").compareTo(pcm.readAllRecordsFromWaluta().get(0).getKurs()));
        } finally {
            pcm.close();
            try (Connection c = DriverManager.getConnection(URL, "postgres", "");
                 Statement st = c.createStatement()) {
                st.execute("DROP TABLE KursWaluty");
                st.execute("DROP TABLE Waluta");
            }
        }
    }
}
