package pl.com.galnolix.notfiscalsprinter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TAdapterToolsTest {

    @Test
    void lineEndingWithIncompleteHexCodeIsKept() {
        assertEquals("Dziękujemy A $x4", TAdapterTools.convertPrepaidInstrLine("Dziękujemy $x41 $x4", 32));
    }
}
