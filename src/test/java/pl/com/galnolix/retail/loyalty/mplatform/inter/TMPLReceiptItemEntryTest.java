package pl.com.galnolix.retail.loyalty.mplatform.inter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

class TMPLReceiptItemEntryTest {

    @Test
    void fractionalQuantityIsSentAsIs() throws Exception {
        // One and a half units sold by weight at 10.00 (no VAT rate, so the price stays 10.00).
        TBasicUdrStruct line = new TBasicUdrStruct();
        line.addBigDecimalValue("Ilosc", new BigDecimal("1.5"));
        line.addBooleanValue("IsZwrot", false);
        line.addBigDecimalValue("CenaPoRab", new BigDecimal("10.00"));
        line.addIntegerValue("Stawka", 0);
        line.addStringValue("KodKreskowy", "5900000000001");
        line.addStringValue("NazwaTowaru", "Ser");
        line.addStringValue("Jednostka", "kg");

        TMPLReceiptItemEntry entry = new TMPLReceiptItemEntry(1, line, "PLN", "R/1", TDateTimeFactory.createDateTime(), "0");
        JSONObject json = entry.asJson(1);

        assertEquals("1.50", json.getString("quantity"));
        assertEquals("15.00", json.getString("value"));
    }
}
