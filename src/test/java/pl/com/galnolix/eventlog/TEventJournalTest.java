package pl.com.galnolix.eventlog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.logging.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Dziennik z haslem: wiersze jawne czytelne, wiersze szyfrowane odczytywane przez TLogEnc tylko z
 * tym haslem.
 */
class TEventJournalTest {

    @TempDir
    Path dir;

    @Test
    void encryptedLogIsReadBackWithPassword() throws Exception {
        String base = new File(dir.toFile(), "test_").getAbsolutePath();
        IEventJournal journal = EventJournalFactory.createEventJournal("test", base, 1 << 20, 2, Level.INFO,
                "haslo");
        journal.logEvent(Level.INFO, "wiersz jawny");
        journal.logEvent(Level.INFO, "wiersz tajny", true);
        journal.logEvent(Level.FINE, "ponizej poziomu");

        List<String> lines = Files.readAllLines(new File(base + "0.log").toPath(), StandardCharsets.UTF_8);
        assertEquals(2, lines.size());
        assertTrue(lines.get(0).endsWith("INFO wiersz jawny"));
        assertFalse(lines.get(1).contains("tajny"));

        TLogEnc logEnc = new TLogEnc();
        logEnc.initDecryption("haslo");
        assertEquals(lines.get(0), logEnc.decryptMsg(lines.get(0)));
        assertTrue(logEnc.decryptMsg(lines.get(1)).endsWith("INFO wiersz tajny"));

        TLogEnc wrong = new TLogEnc();
        wrong.initDecryption("inne");
        assertFalse(wrong.decryptMsg(lines.get(1)).contains("tajny"));
    }
}
