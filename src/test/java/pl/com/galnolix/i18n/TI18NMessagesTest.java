package pl.com.galnolix.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TI18NMessagesTest {

    @TempDir
    Path dir;

    @Test
    void savedFilesLoadBackUnderMixedCaseName() throws Exception {
        TI18NMessages saved = TI18NFactory.createMessages(dir.toString());
        saved.putString("en", "Hello", "Hello world");
        saved.saveToFile("Msgs");

        TI18NMessages loaded = TI18NFactory.createMessages(dir.toString());
        assertTrue(loaded.loadFromFile("Msgs"));
        assertEquals("Hello world", loaded.getString("en", "Hello"));
    }
}
