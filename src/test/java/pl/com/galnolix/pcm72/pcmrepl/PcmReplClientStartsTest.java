package pl.com.galnolix.pcm72.pcmrepl;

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
import java.sql.Statement;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.pcm72db.TPcm72Connection;
import pl.com.galnolix.udr.UdrDebug;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Starty klienta replikacji (PcmReplClientMainEntry start/stop na PostgreSQL, dbrecovery) i klienta chmury
 * (PcmReplCloudClientMainEntry: baza administracyjna na lokalnej MariaDB, bazy sklepow na jej wlasnym serwerze), z centrala w zastepstwie
 * (TPcmReplCentralaStandIn) w tym procesie. Programy koncza prace przez System.exit, dlatego
 * dzialaja w osobnych procesach. Na koncu TestJPcmRepl: centrala -> sklep przez TKK1Db i TPcmDb.
 */
class PcmReplClientStartsTest {

    private static final String ROOT_URL = "jdbc:mariadb://127.0.0.1:3306/";

    private static TPcmReplCentralaStandIn centrala;

    @BeforeAll
    static void uruchomCentrale() throws Exception {
        centrala = TPcmReplCentralaStandIn.uruchom(59980, null, EventJournalFactory.createEventJournalConsole());
    }

    @AfterAll
    static void zatrzymajCentrale() {
        centrala.zatrzymaj();
    }

    /** Zaklada baze i uzytkownika o hasle wyliczanym przez program z numeru seryjnego. */
    private static void zalozBaze(String baza, String serial, String schemat, String... wiersze) throws Exception {
        zalozBazeNa(ROOT_URL, baza, serial, schemat, wiersze);
    }

    private static void zalozBazeNa(String url, String baza, String serial, String schemat, String... wiersze) throws Exception {
        try (Connection c = DriverManager.getConnection(url, "root", ""); Statement st = c.createStatement()) {
            st.execute("DROP DATABASE IF EXISTS " + baza);
            st.execute("CREATE DATABASE " + baza);
            st.execute("CREATE OR REPLACE USER '" + baza + "'@'127.0.0.1' IDENTIFIED BY '" + TPcm72Connection.createDbPass(serial) + "'");
            st.execute("GRANT ALL ON " + baza + ".* TO '" + baza + "'@'127.0.0.1'");
            st.execute("USE " + baza);
            wykonaj(st, schemat, wiersze);
        }
    }

    /** Wykonuje polecenia schematu z zasobow (gdy podany), potem wiersze. */
    private static void wykonaj(Statement st, String schemat, String... wiersze) throws Exception {
        if (schemat != null)
            try (InputStream in = PcmReplClientStartsTest.class.getResourceAsStream(schemat)) {
                for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
                    if (!sql.isBlank()) st.execute(sql);
            }
        for (String sql : wiersze) st.execute(sql);
    }

    private static final String PG_URL = "jdbc:postgresql://127.0.0.1:5432/";

    /** Polecenia w bazie PostgreSQL (uzytkownik postgres, uwierzytelnianie trust). */
    private static void postgres(String baza, String schemat, String... polecenia) throws Exception {
        try (Connection c = DriverManager.getConnection(PG_URL + baza, "postgres", ""); Statement st = c.createStatement()) {
            wykonaj(st, schemat, polecenia);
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

    private static void zalozBazeSklepu(String... wiersze) throws Exception {
        String[] wszystkie = new String[wiersze.length + 1];
        wszystkie[0] = "INSERT INTO Konfig VALUES ('Firma', 'NrSklepu', '1'), ('_Serial', 'SerialNo', 'sklep1')";
        System.arraycopy(wiersze, 0, wszystkie, 1, wiersze.length);
        zalozBaze("pcmrepl_sklep", "sklep1", "schema.sql", wszystkie);
    }

    /** Parametry rozkazu, ktory centrala odebrala jako ostatni o tej nazwie. */
    private static UdrStruct odebrane(String funkcja) throws Exception {
        UdrStruct wynik = null;
        for (UdrStruct[] rozkaz : centrala.odebrane())
            if (rozkaz[0].getFieldStringValue("Function").equalsIgnoreCase(funkcja)) wynik = rozkaz[1];
        return wynik;
    }

    /**
     * Dwie sesje na PostgreSQL (w MariaDB eksport dokumentow staje na podanym zapytaniu readDok, aliasy DK/Dk): dokument, paragon
     * i zmiana ceny towaru z przerwy miedzy nimi ida do centrali w drugiej, dokument pierwszej sesji nie idzie drugi raz.
     */
    @Test
    void startWysylaDoCentraliDokumentIParagonSklepu(@TempDir Path dir) throws Exception {
        postgres("postgres", null, "DROP DATABASE IF EXISTS pcmrepl_start WITH (FORCE)", "CREATE DATABASE pcmrepl_start");
        postgres("pcmrepl_start", "schema-postgresql.sql", "INSERT INTO Konfig VALUES ('Firma', 'NrSklepu', '1'), ('_Serial', 'SerialNo', 'sklep1')",
                "INSERT INTO Magazyn VALUES (1, 'Sklep', 1)",
                "INSERT INTO Kasa (KasaId, MagId, Nazwa, Zmiana) VALUES (1, 1, 'Kasa 1', NOW())",
                "INSERT INTO Towar (Nazwa, CenaDet, Zmiana, ZmianaIstotna) VALUES ('Chleb', 3.5, NOW(), NOW())",
                "INSERT INTO Kontrahent (Nazwa, Zmiana) VALUES ('Hurtownia Zboze', NOW())",
                "INSERT INTO Dok (DokId, TypDok, NrDok, Data, Razem, Zmiana) VALUES (1, 1, 'FZ 7/2026', NOW(), 35, NOW())",
                "INSERT INTO DokKontr VALUES (1, 1)", "INSERT INTO PozDok (DokId, Kolejnosc, TowId, IloscPlus, Wartosc) VALUES (1, 1, 1, 10, 35)",
                "INSERT INTO Paragon (ParId, KasaId, DataCzas, Kasjer, Brutto, Zmiana) VALUES (17, 1, NOW(), 'Anna', 3.5, NOW())",
                "INSERT INTO PozPar (ParId, Kolejnosc, TowId, Ilosc, WartoscBrutto) VALUES (17, 1, 1, 1, 3.5)");
        Path conf = konfiguracja(dir, "jpcmrepl.conf", "Section:PcmDatabase\nDrivers:org.postgresql.Driver\nConnectString:" + PG_URL
                + "pcmrepl_start\nUserName:postgres\nSerialNo:sklep1\nEndSection\n" + BAZA_SKLEPU.substring(BAZA_SKLEPU.indexOf("Section:PcmReplServer")));
        // bez sciezki w argumentach program czyta jpcmrepl.conf z katalogu roboczego
        Process p = uruchom(dir, "pl.com.galnolix.pcm72.pcmrepl.PcmReplClientMainEntry", "start");
        try {
            assertTrue(czekajNa(dir, "Sesja importu - stop"), dziennik(dir));
            assertEquals("FZ 7/2026", odebrane("SendDokumentZeSklepu").getFieldStringValue("NrDok"));
            assertEquals(1, UdrFactory.getKeyIdAsInt(odebrane("SendDokumentZeSklepu").getFieldObjectValue("KontrId")));
            assertEquals(17, UdrFactory.getKeyIdAsInt(odebrane("SendParagonZeSklepu").getFieldObjectValue("ParId")));
            int od = centrala.odebrane().size();
            postgres("pcmrepl_start", null, "UPDATE Towar SET CenaDet = 3.9, Zmiana = NOW(), ZmianaIstotna = NOW() WHERE TowId = 1",
                    "INSERT INTO Paragon (ParId, KasaId, DataCzas, Kasjer, Brutto, Zmiana) VALUES (18, 1, NOW(), 'Anna', 7.8, NOW())",
                    "INSERT INTO PozPar (ParId, Kolejnosc, TowId, Ilosc, WartoscBrutto) VALUES (18, 1, 1, 2, 7.8)",
                    "INSERT INTO Dok (DokId, TypDok, NrDok, Data, Razem, Zmiana) VALUES (2, 1, 'FZ 8/2026', NOW(), 7, NOW())",
                    "INSERT INTO DokKontr VALUES (2, 1)", "INSERT INTO PozDok (DokId, Kolejnosc, TowId, IloscPlus, Wartosc) VALUES (2, 1, 1, 2, 7)");
            // nastepna sesja po OdstepPolaczen (60 s, gdy centrala nie podaje swojego)
            for (int i = 0; i < 450 && dziennik(dir).split("Sesja importu - stop").length < 3; i++) Thread.sleep(200);
            assertEquals(3, dziennik(dir).split("Sesja importu - stop").length, dziennik(dir));
            assertEquals("FZ 8/2026", odebrane("SendDokumentZeSklepu").getFieldStringValue("NrDok"));
            assertFalse(odebraneOd(od).contains("FZ 7/2026"), odebraneOd(od));
            assertEquals(18, UdrFactory.getKeyIdAsInt(odebrane("SendParagonZeSklepu").getFieldObjectValue("ParId")));
            assertEquals("3.9000", ((UdrStruct) odebrane("SendTowarZeSklepuPelneDane").getFieldTableValue("Towary").getValue(0))
                    .getFieldObjectValue("CenaDet").toString());
            TPcmReplAppClient.stopServer(conf.toString());
            assertTrue(p.waitFor(30, TimeUnit.SECONDS));
            assertTrue(dziennik(dir).contains("Koniec pracy"));
        } finally {
            p.destroyForcibly();
            postgres("postgres", null, "DROP DATABASE IF EXISTS pcmrepl_start WITH (FORCE)");
        }
    }

    /** Stop bez dzialajacego klienta na porcie z konfiguracji konczy proces kodem bledu. */
    @Test
    void stopBezKlientaKonczySieKodemBledu(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("jpcmrepl.conf"), "Section:LocalResources\nLocalPortNumber:59984\nEndSection\n");
        Process p = uruchom(dir, "pl.com.galnolix.pcm72.pcmrepl.PcmReplClientMainEntry", "stop");
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertEquals(1, p.exitValue(), Files.readString(dir.resolve("out.txt")));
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
            assertTrue(log.contains("Sesja importu - stop"), log);
            assertTrue(log.contains("Koniec pracy"));
        } finally {
            p.destroyForcibly();
        }
    }

    private static final String SKLEPY_URL = "jdbc:mariadb://127.0.0.1:59982/";

    /**
     * Serwer MariaDB baz sklepow chmury (MySQL) w katalogu testu, z lower_case_table_names=1 jak MySQL w Windows: podane
     * zapytanie TPcmDb.readDok pisze jeden alias jako DK i Dk, przy 0 eksport dokumentow staje.
     */
    private static Process serwerBazSklepow(Path dir) throws Exception {
        String dane = "--datadir=" + dir.resolve("mysql"), uzytkownik = "--user=" + System.getProperty("user.name");
        assertTrue(new ProcessBuilder("mariadb-install-db", "--no-defaults", dane, uzytkownik, "--auth-root-authentication-method=normal")
                .redirectErrorStream(true).redirectOutput(dir.resolve("install.txt").toFile()).start().waitFor(60, TimeUnit.SECONDS));
        Process p = new ProcessBuilder("/usr/sbin/mariadbd", "--no-defaults", dane, uzytkownik, "--port=59982", "--bind-address=127.0.0.1",
                "--socket=" + dir.resolve("mysql.sock"), "--lower-case-table-names=1", "--skip-name-resolve")
                .redirectErrorStream(true).redirectOutput(dir.resolve("mariadbd.txt").toFile()).start();
        for (int i = 0; i < 150; i++)
            try (Connection c = DriverManager.getConnection(SKLEPY_URL, "root", "")) {
                return p;
            } catch (java.sql.SQLException e) {
                Thread.sleep(200);
            }
        return p;
    }

    private static void zatrzymaj(Process serwer) throws Exception {
        serwer.destroy();
        assertTrue(serwer.waitFor(30, TimeUnit.SECONDS));
    }

    /** Rozkazy (nazwa i parametry), ktore centrala odebrala od pozycji od, jako tekst. */
    private static String odebraneOd(int od) {
        StringBuilder wynik = new StringBuilder();
        for (UdrStruct[] rozkaz : centrala.odebrane().subList(od, centrala.odebrane().size()))
            wynik.append(UdrDebug.dumpUdrStructToString(rozkaz[0], "")).append(UdrDebug.dumpUdrStructToString(rozkaz[1], "  "));
        return wynik.toString();
    }

    /**
     * Baza administracyjna chmury z dwiema bazami sklepow (MySQL: serwer serwerBazSklepow), kazda z magazynem, towarem i
     * dokumentem; opcje 70 ma tylko subskrypcja sklepu 2, sklep 3 ma aktywna subskrypcje bez niej.
     */
    private static Path przygotujChmure(Path dir, String koniecSubskrypcji) throws Exception {
        zalozBaze("pcmrepl_chmura", "chmura1", "cloudadmin-schema.sql",
                "INSERT INTO Rdbms VALUES (1, 'lokalny', '127.0.0.1:59982', 1)",
                "INSERT INTO BazyDanych (DbId, NrSeryjny, RdbmsId) VALUES (10, 'pcmrepl_csklep2', 1), (11, 'pcmrepl_csklep3', 1)",
                "INSERT INTO Subskrypcje (SubsId, DbId, DataPocz, DataKonc, Status) VALUES (100, 10, NOW() - INTERVAL 30 DAY, "
                        + koniecSubskrypcji + ", 1), (101, 11, NOW() - INTERVAL 30 DAY, NOW() + INTERVAL 30 DAY, 1)",
                "INSERT INTO SubsOpcjeDod VALUES (1000, 100, 70, 1, 0), (1001, 101, 71, 1, 0)");
        for (int nr = 2; nr <= 3; nr++)
            zalozBazeNa(SKLEPY_URL, "pcmrepl_csklep" + nr, "pcmrepl_csklep" + nr, "schema.sql",
                    "INSERT INTO Konfig VALUES ('Firma', 'NrSklepu', '" + nr + "'), ('_Serial', 'SerialNo', 'pcmrepl_csklep" + nr + "'),"
                            + " ('PcmReplServer', 'ServerIP', '127.0.0.1'), ('PcmReplServer', 'ServerPortNumber', '59980'),"
                            + " ('PcmReplServer', 'ServerTimeout', '30')",
                    "INSERT INTO Magazyn VALUES (1, 'Magazyn sklepu " + nr + "', 1)",
                    "INSERT INTO Towar (Nazwa, CenaDet, Zmiana, ZmianaIstotna) VALUES ('Ser sklepu " + nr + "', 24.9, NOW(), NOW())",
                    "INSERT INTO Dok (DokId, TypDok, NrDok, Data, Razem, Zmiana) VALUES (5, 1, 'PZ 5/sklepu " + nr + "', NOW(), 249, NOW())",
                    "INSERT INTO PozDok (DokId, Kolejnosc, TowId, IloscPlus, Wartosc) VALUES (5, 1, 1, 10, 249)");
        return konfiguracja(dir, "cjpcmrepl.conf", "Section:CloudAdminDb\nDrivers:org.mariadb.jdbc.Driver\nConnectString:" + ROOT_URL
                + "pcmrepl_chmura\nUserName:pcmrepl_chmura\nSerialNo:chmura1\nNrKlastra:1\nEndSection\n");
    }

    @Test
    void klientChmuryReplikujeBazeZAktywnaSubskrypcja(@TempDir Path dir) throws Exception {
        Process serwer = serwerBazSklepow(dir), p = null;
        try {
            Path conf = przygotujChmure(dir, "NOW() + INTERVAL 30 DAY");
            int od = centrala.odebrane().size();
            p = uruchom(dir, "pl.com.galnolix.pcm72.pcmrepl.PcmReplCloudClientMainEntry", "start", conf.toString());
            assertTrue(czekajNa(dir, "Sesja importu - stop"), dziennik(dir));
            assertTrue(dziennik(dir).contains("Replikacja uruchomiona dla konta o DbId = 10"));
            String odebrane = odebraneOd(od);
            for (String dane : new String[] { "SendMagazynZeSklepu", "Magazyn sklepu 2", "Ser sklepu 2", "PZ 5/sklepu 2", "SendKoniecDokZeSklepu" })
                assertTrue(odebrane.contains(dane), dane + "\n" + dziennik(dir));
            assertFalse(odebrane.contains("sklepu 3"), odebrane);
            TPcmReplAppCloudClient.stopServer(conf.toString());
            assertTrue(p.waitFor(60, TimeUnit.SECONDS));
            assertTrue(dziennik(dir).contains("Zatrzymanie replikacji dla konta o DbId = 10"));
        } finally {
            if (p != null) p.destroyForcibly();
            zatrzymaj(serwer);
        }
    }

    @Test
    void klientChmuryPomijaBazePoKoncuSubskrypcji(@TempDir Path dir) throws Exception {
        Process serwer = serwerBazSklepow(dir), p = null;
        try {
            Path conf = przygotujChmure(dir, "NOW() - INTERVAL 1 DAY");
            int od = centrala.odebrane().size();
            p = uruchom(dir, "pl.com.galnolix.pcm72.pcmrepl.PcmReplCloudClientMainEntry", "start", conf.toString());
            assertTrue(czekajNa(dir, "Nr klastra: 1"), dziennik(dir));
            Thread.sleep(3000);
            assertFalse(dziennik(dir).contains("Proba uruchomienia replikacji"), dziennik(dir));
            assertEquals("", odebraneOd(od));
            TPcmReplAppCloudClient.stopServer(conf.toString());
            assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        } finally {
            if (p != null) p.destroyForcibly();
            zatrzymaj(serwer);
        }
    }

    /** Wiersz bazy jako tekst (kolumny rozdzielone ';'). */
    private static String wiersz(String baza, String sql) throws Exception {
        try (Connection c = DriverManager.getConnection(ROOT_URL + baza, "root", ""); Statement st = c.createStatement();
             java.sql.ResultSet rs = st.executeQuery(sql)) {
            StringBuilder wynik = new StringBuilder();
            while (rs.next())
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) wynik.append(rs.getString(i)).append(';');
            return wynik.toString();
        }
    }

    @Test
    void testJPcmReplKopiujeTowarKontrahentaIZmianeCenyZCentraliDoSklepu(@TempDir Path dir) throws Exception {
        zalozBaze("pcmrepl_centrala", "sklep1", "central-schema.sql",
                "INSERT INTO Uzytkownik (UzId, Nazwisko, Zmiana) VALUES (1, 'Administrator', NOW())",
                "INSERT INTO Kontrahent (KontrId, Nazwa, Aktywny, Zmiana) VALUES (10, 'Sklep 2', 1, NOW()), (20, 'Hurtownia Nabial', 1, NOW())",
                "INSERT INTO Sklep (SklepId, MagId, NrSklepu, NrSeryjny, Rola, PelnyImport) VALUES (10, 1, 2, 'sklep1', 0, 0)",
                "INSERT INTO Asort (AsId, Nazwa) VALUES (1, 'Nabial')", "INSERT INTO JM (JMId, Nazwa) VALUES (1, 'szt')",
                "INSERT INTO Waluta (WalId, Kod, Nazwa, Kurs, Znaczenie, Aktywny) VALUES (5, 'PLN', 'zloty', 1, 1, 1), (6, 'EUR', 'euro', 4.3, 0, 1)",
                "INSERT INTO Towar (TowId, AsId, JMId, Nazwa, Kod, CKU, CenaDet, Zmiana, ZmianaIstotna)"
                        + " VALUES (30, 1, 1, 'Mleko 1L', '5900000000031', 'C30', 2.99, NOW(), NOW())",
                // cena sprzedazy narzucona sklepowi przez centrale
                "INSERT INTO SklepFlagi (SklepId, TowId, BlokDostawcow, BlokCenyZak, BlokCenSp, BlokZmian, NarzCenaDet, Zmiana, ZmianaIstotna, Aktywny)"
                        + " VALUES (10, 30, 0, 0, 1, 0, 2.99, NOW(), NOW(), 1)");
        zalozBazeSklepu("INSERT INTO Konfig VALUES ('SCSImportParams', 'Kontrahent_OstZmiana', '01.01.1900 00:00:00:000')");
        Path conf = konfiguracja(dir, "test.conf", "Section:DatabaseCentral\nDrivers:org.mariadb.jdbc.Driver\nConnectString:" + ROOT_URL
                + "pcmrepl_centrala\nUserName:pcmrepl_centrala\nSerialNo:sklep1\nEndSection\n" + BAZA_SKLEPU.replace("PcmDatabase", "DatabaseShop"));
        TestJPcmRepl.main(new String[] { conf.toString() });
        assertEquals("Hurtownia Nabial;20;", wiersz("pcmrepl_sklep", "SELECT Nazwa, CentrKontrId FROM Kontrahent WHERE CentrKontrId = 20"));
        assertEquals("Mleko 1L;30;2.9900;", wiersz("pcmrepl_sklep", "SELECT Nazwa, CentrTowId, CenaDet FROM Towar"));
        assertEquals("1;PLN;5;2;EUR;6;", wiersz("pcmrepl_sklep", "SELECT WalId, Kod, CentrWalId FROM Waluta ORDER BY WalId"));
        try (Connection c = DriverManager.getConnection(ROOT_URL + "pcmrepl_centrala", "root", ""); Statement st = c.createStatement()) {
            st.execute("UPDATE SklepFlagi SET NarzCenaDet = 3.49, Zmiana = NOW() WHERE TowId = 30");
        }
        TestJPcmRepl.main(new String[] { conf.toString() });
        assertEquals("Mleko 1L;30;3.4900;", wiersz("pcmrepl_sklep", "SELECT Nazwa, CentrTowId, CenaDet FROM Towar"));
    }
}
