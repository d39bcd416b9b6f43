package pl.com.galnolix.cardpayment.firstdata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Parsing of a tag from a First Data terminal answer.
 */
class TFirstDataTagTest {

    @Test
    void twoByteLengthOf300KeepsAllData() {
        // Tag 1A15 (DCC statement), length 01 2C = 300, then 300 data bytes and one more byte.
        byte[] answer = new byte[2 + 2 + 300 + 1];
        answer[0] = 0x1A;
        answer[1] = 0x15;
        answer[2] = 0x01;
        answer[3] = 0x2C;
        Arrays.fill(answer, 4, 304, (byte) 'A');
        answer[304] = 0x7F;

        TFirstDataTag tag = new TFirstDataTag();
        tag.createTag(answer, 0);

        assertEquals(300, tag.getData().length);
        assertEquals(304, tag.getLenght());
    }
}
