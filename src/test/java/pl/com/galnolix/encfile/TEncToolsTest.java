package pl.com.galnolix.encfile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TEncToolsTest {

    @Test
    void singleModeUsesOnlyTheFirstKey() throws Exception {
        // Single encryption keys on the first 8 key bytes, so characters past the 8th change nothing.
        byte[] data = "12345678".getBytes();

        assertEquals(new TEncTools(false, "HASLO123", "").binaryEncryptToStr(data, false),
                new TEncTools(false, "HASLO123ABC", "").binaryEncryptToStr(data, false));
    }
}
