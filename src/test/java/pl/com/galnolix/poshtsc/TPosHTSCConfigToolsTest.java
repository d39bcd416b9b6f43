package pl.com.galnolix.poshtsc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TPosHTSCConfigToolsTest {

    @Test
    void relativePathWithDotDirectoryGivesFileName() {
        assertEquals("COLA", TPosHTSCConfigTools.parseIconName("../img/Cola.png"));
    }
}
