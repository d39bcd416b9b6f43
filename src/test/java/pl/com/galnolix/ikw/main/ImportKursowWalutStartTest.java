package pl.com.galnolix.ikw.main;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Start i stop importu kursow walut jako uslugi (ImportKursowWalutAsServiceEntry start, stop z
 * drugiego procesu) w katalogu bez pliku serializacyjnego: program pracuje w trybie demo; drugi
 * start w tym czasie jest odrzucony.
 */
class ImportKursowWalutStartTest {

    private static Process uruchom(Path dir, String tryb) throws Exception {
        return new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java", "-Djava.awt.headless=true", "-cp",
                System.getProperty("java.class.path"), ImportKursowWalutAsServiceEntry.class.getName(), tryb)
                .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve(tryb + ".txt").toFile()).start();
    }

    private static String dziennik(Path dir) throws Exception {
        Path log = dir.resolve("log").resolve("logfile0.log");
        return Files.exists(log) ? Files.readString(log) : "";
    }

    @Test
    void startujeWTrybieDemoIKonczyNaStop(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("ImportKursowWalut.conf"), "Section: Database\nDrivers: org.postgresql.Driver\n"
                + "ConnectString: jdbc:postgresql://127.0.0.1:5432/test\nUserName: postgres\nSerialNo: TEST\nEndSection\n"
                + "Section: Application\nImportTime: 0001\nMutexPort: 41611\nEndSection\n");
        Process start = uruchom(dir, "start");
        try {
            for (int i = 0; i < 100 && !dziennik(dir).contains("Tryb: DEMO_NOT_SERIALIZED"); i++) Thread.sleep(200);
            assertTrue(dziennik(dir).contains("Brak pliku serializacyjnego"), dziennik(dir));
            assertTrue(dziennik(dir).contains("Tryb: DEMO_NOT_SERIALIZED"));
            Process drugi = uruchom(dir, "Start"); // druga instancja (wlasny plik wyjscia): port MutexPort zajety
            assertTrue(drugi.waitFor(30, TimeUnit.SECONDS) && drugi.exitValue() != 0);
            assertTrue(Files.readString(dir.resolve("Start.txt")).contains("utworzenia Socketa"));
            assertTrue(uruchom(dir, "stop").waitFor(30, TimeUnit.SECONDS));
            assertTrue(start.waitFor(30, TimeUnit.SECONDS));
            assertTrue(dziennik(dir).contains("Dostalem zadanie zatrzymania serwera"));
        } finally {
            start.destroyForcibly();
        }
    }
}
