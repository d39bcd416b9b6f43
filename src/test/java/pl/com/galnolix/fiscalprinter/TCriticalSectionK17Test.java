package pl.com.galnolix.fiscalprinter;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TCriticalSectionK17Test {

    @Test
    void secondTakeoverIsRefusedWhileTheFirstHoldsTheSection() {
        TCriticalSectionK17 section = new TCriticalSectionK17();
        assertTrue(section.takeoverCriticalSection());
        assertFalse(section.takeoverCriticalSection(), "section taken twice");
        section.leaveCriticalSection();
        assertTrue(section.takeoverCriticalSection());
    }
}
