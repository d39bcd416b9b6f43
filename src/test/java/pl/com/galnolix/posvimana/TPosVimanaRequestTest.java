package pl.com.galnolix.posvimana;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class TPosVimanaRequestTest {

    @Test
    void polishLettersInUtf8PayloadAreReadBack() {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-16\"?>\r\n"
                + "<KioskMessage>\r\n"
                + "    <MessageType>VatNumber</MessageType>\r\n"
                + "    <MessageID>0f8fad5b-d9cb-469f-a165-70867728950e</MessageID>\r\n"
                + "    <VatNumber>Zażółć gęślą jaźń</VatNumber>\r\n"
                + "</KioskMessage>";

        TPosVimanaRequest request = new TPosVimanaRequest(xml.getBytes(StandardCharsets.UTF_8));

        assertEquals(TPosVimanaRequest.MessageIncoming.VatNumber, request.getType());
        assertEquals("Zażółć gęślą jaźń", request.getField("VatNumber"));
    }
}
