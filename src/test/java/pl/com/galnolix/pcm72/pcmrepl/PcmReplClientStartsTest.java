package pl.com.galnolix.pcm72.pcmrepl;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galnolix.pcm72db.TPcm72Connection;

/**
 * Starty klienta replikacji (PcmReplClientMainEntry start/stop, dbrecovery) i klienta chmury
 * (PcmReplCloudClientMainEntry) na lokalnej bazie MariaDB; serwera centrali nie ma, wiec sesja
 * konczy sie na probie polaczenia z nim. Programy koncza prace przez System.exit, dlatego
 * dzialaja w osobnych procesach.
 */
class PcmReplClientStartsTest {

    private static final String ROOT_URL = "jdbc:mariadb://127.0.0.1:3306/";

    /** Zaklada baze i uzytkownika o hasle wyliczanym przez program z numeru seryjnego. */
    private static void zalozBaze(String baza, String serial, String schemat, String... wiersze) throws Exception {
        try (Connection c = DriverManager.getConnection(ROOT_URL, "root", ""); Statement st = c.createStatement()) {
            st.execute("DROP DATABASE IF EXISTS " + baza);
            st.execute("CREATE DATABASE " + baza);
            st.execute("CREATE OR REPLACE USER '" + baza + "'@'127.0.0.1' IDENTIFIED BY '" + TPcm72Connection.createDbPass(serial) + "'");
            st.execute("GRANT ALL ON " + baza + ".* TO '" + baza + "'@'127.0.0.1'");
            st.execute("USE " + baza);
            try (InputStream in = PcmReplClientStartsTest.class.getResourceAsStream(schemat)) {
                for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
                    if (!sql.isBlank()) st.execute(sql);
            }
            for (String sql : wiersze) st.execute(sql);
        }
    }

    private static Path konfiguracja(Path dir, String plik, String sekcjaBazy) throws Exception {
        Path conf = dir.resolve(plik);
        Files.writeString(conf, "Section:LocalResources\nEventLogFile:" + dir.resolve("repl.log") + "\nUserConfigPath:" + dir
                + "\nLocalPortNumber:59981\nEndSection\n" + sekcjaBazy);
        return conf;
    }

    private static Process uruchom(Path dir, String klasa, String... argumenty) throws Exception {
        String[] polecenie = new String[4 + argumenty.length];
        polecenie[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        polecenie[1] = "-cp";
        polecenie[2] = System.getProperty("java.class.path");
        polecenie[3] = klasa;
        System.arraycopy(argumenty, 0, polecenie, 4, argumenty.length);
        return new ProcessBuilder(polecenie).directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(dir.resolve("out.txt").toFile()).start();
    }

    /** Dziennik programu (plik EventLogFile z numerem czesci). */
    private static String dziennik(Path dir) throws Exception {
        Path log = dir.resolve("repl.log0.log");
        return Files.exists(log) ? Files.readString(log) : "";
    }

    private static boolean czekajNa(Path dir, String tekst) throws Exception {
        for (int i = 0; i < 150 && !dziennik(dir).contains(tekst); i++) Thread.sleep(200);
        return dziennik(dir).contains(tekst);
    }

    private static final String BAZA_SKLEPU = "Section:PcmDatabase\nDrivers:org.mariadb.jdbc.Driver\nConnectString:" + ROOT_URL
            + "pcmrepl_sklep\nUserName:pcmrepl_sklep\nSerialNo:sklep1\nEndSection\n"
            + "Section:PcmReplServer\nServerIP:127.0.0.1\nServerPortNumber:59980\nEndSection\n";

    private static void zalozBazeSklepu() throws Exception {
        zalozBaze("pcmrepl_sklep", "sklep1", "schema.sql",
                "INSERT INTO Konfig VALUES ('Firma', 'NrSklepu', '1'), ('_Serial', 'SerialNo', 'sklep1')");
    }

    @Test
    void startLaczySieZBazaIKonczyPraceNaStop(@TempDir Path dir) throws Exception {
        zalozBazeSklepu();
        Path conf = konfiguracja(dir, "jpcmrepl.conf", BAZA_SKLEPU);
        // bez sciezki w argumentach program czyta jpcmrepl.conf z katalogu roboczego
        Process p = uruchom(dir, "pl.com.galnolix.pcm72.pcmrepl.PcmReplClientMainEntry", "start");
        try {
            assertTrue(czekajNa(dir, "[startSession] NrSklepu=1, NrSeryjny=sklep1"), dziennik(dir));
            assertTrue(dziennik(dir).contains("Połączenie z bazą OK"));
            TPcmReplAppClient.stopServer(conf.toString());
            assertTrue(p.waitFor(30, TimeUnit.SECONDS));
            assertTrue(dziennik(dir).contains("Koniec pracy"));
        } finally {
            p.destroyForcibly();
        }
    }

    @Test
    void dbrecoveryOdtwarzaBazeIZatrzymujeSie(@TempDir Path dir) throws Exception {
        zalozBazeSklepu();
        Path conf = konfiguracja(dir, "jpcmrepl.conf", BAZA_SKLEPU);
        Process p = uruchom(dir, "pl.com.galnolix.pcm72.pcmrepl.PcmReplClientMainEntry", "dbrecovery", conf.toString());
        try {
            assertTrue(p.waitFor(60, TimeUnit.SECONDS));
            String log = dziennik(dir);
            assertTrue(log.contains("przywracanie bazy sklepu"), log);
            assertTrue(log.contains("Koniec pracy"));
        } finally {
            p.destroyForcibly();
        }
    }

    /** Baza administracyjna chmury z jedna baza sklepu (MySQL na tym komputerze) i jej subskrypcja. */
    private static Path przygotujChmure(Path dir, String koniecSubskrypcji) throws Exception {
        zalozBaze("pcmrepl_chmura", "chmura1", "cloudadmin-schema.sql",
                "INSERT INTO Rdbms VALUES (1, 'lokalny', '127.0.0.1:3306', 1)",
                "INSERT INTO BazyDanych (DbId, NrSeryjny, RdbmsId) VALUES (10, 'pcmrepl_csklep', 1)",
                "INSERT INTO Subskrypcje (SubsId, DbId, DataPocz, DataKonc, Status) VALUES (100, 10, NOW() - INTERVAL 30 DAY, "
                        + koniecSubskrypcji + ", 1)",
                "INSERT INTO SubsOpcjeDod VALUES (1000, 100, 70, 1, 0)");
        zalozBaze("pcmrepl_csklep", "pcmrepl_csklep", "schema.sql",
                "INSERT INTO Konfig VALUES ('Firma', 'NrSklepu', '2'), ('_Serial', 'SerialNo', 'pcmrepl_csklep'),"
                        + " ('PcmReplServer', 'ServerIP', '127.0.0.1'), ('PcmReplServer', 'ServerPortNumber', '59980'),"
                        + " ('PcmReplServer', 'ServerTimeout', '30')");
        return konfiguracja(dir, "cjpcmrepl.conf", "Section:CloudAdminDb\nDrivers:org.mariadb.jdbc.Driver\nConnectString:" + ROOT_URL
                + "pcmrepl_chmura\nUserName:pcmrepl_chmura\nSerialNo:chmura1\nNrKlastra:1\nEndSection\n");
    }

    @Test
    void klientChmuryReplikujeBazeZAktywnaSubskrypcja(@TempDir Path dir) throws Exception {
        Path conf = przygotujChmure(dir, "NOW() + INTERVAL 30 DAY");
        Process p = uruchom(dir, "pl.com.galnolix.pcm72.pcmrepl.PcmReplCloudClientMainEntry", "start", conf.toString());
        try {
            assertTrue(czekajNa(dir, "[startSession] NrSklepu=2, NrSeryjny=pcmrepl_csklep"), dziennik(dir));
            assertTrue(dziennik(dir).contains("Replikacja uruchomiona dla konta o DbId = 10"));
            TPcmReplAppCloudClient.stopServer(conf.toString());
            assertTrue(p.waitFor(60, TimeUnit.SECONDS));
            assertTrue(dziennik(dir).contains("Zatrzymanie replikacji dla konta o DbId = 10"));
        } finally {
            p.destroyForcibly();
        }
    }

    @Test
    void klientChmuryPomijaBazePoKoncuSubskrypcji(@TempDir Path dir) throws Exception {
        Path conf = przygotujChmure(dir, "NOW() - INTERVAL 1 DAY");
        Process p = uruchom(dir, "pl.com.galnolix.pcm72.pcmrepl.PcmReplCloudClientMainEntry", "start", conf.toString());
        try {
            assertTrue(czekajNa(dir, "Nr klastra: 1"), dziennik(dir));
            Thread.sleep(3000);
            assertFalse(dziennik(dir).contains("Proba uruchomienia replikacji"), dziennik(dir));
            TPcmReplAppCloudClient.stopServer(conf.toString());
            assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        } finally {
            p.destroyForcibly();
        }
    }
}
