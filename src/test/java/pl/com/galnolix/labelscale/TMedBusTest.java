package pl.com.galnolix.labelscale;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TMedBusTest {

    @Test
    void checksumOfBytesAbove127IsEscapedSoOnlyTheEndMarkerIs0x7D() {
        // Header 1 + 0 + 0x4C + 1 = 78; with 0x9C and 0x99 (Polish letters) the signed sum is -125,
        // whose checksum 0x7D must be sent escaped.
        byte[] buf = TMedBus.makePacket(TMedBus.MedBusFunction.ProductWrite, new int[]{-100, -103}, 1, 0).getBuffer();

        int endMarkers = 0;
        for (byte b : buf) {
            if ((b & 0xFF) == 0x7D) {
                endMarkers++;
            }
        }
        assertEquals(1, endMarkers);
    }
}
