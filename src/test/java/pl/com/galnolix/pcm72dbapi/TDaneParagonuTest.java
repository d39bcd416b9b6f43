package pl.com.galnolix.pcm72dbapi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Dane paragonu zapisywanego przez TPcm72DbAPI, przekształcone do struktury UDR.
 */
class TDaneParagonuTest {

    @Test
    void kursWalutyDomyslnejWynosiJedenNiezaleznieOdKwotyPlatnosci() throws Exception {
        TDaneParagonu dane = TPcm72DbAPI.createDaneParagonu();
        dane.setDate(TDateTimeFactory.createDateTime(2009, 3, 11, 11, 34, 20));
        dane.setPosId(22);
        dane.setUzId(19);
        dane.dodajLiniePar(120, TNumbersFactory.createNumber("2.0"), TNumbersFactory.createNumber("2.00"), 700);
        dane.dodajPlatnosc(1, TNumbersFactory.createNumber("2.00"));

        UdrTable waluty = dane.asUdr().getFieldTableValue("CurrencyInfo");

        assertEquals(1, waluty.getCount());
        BigDecimal kurs = ((UdrStruct) waluty.getValue(0)).getFieldBigDecimalValue("CurrencyRate");
        assertEquals(0, kurs.compareTo(BigDecimal.ONE), "CurrencyRate " + kurs);
    }
}
