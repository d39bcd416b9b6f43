package pl.com.galnolix.pcm72db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;

/**
 * Reguły punktowe (typ 12 i 13) przekładane na strukturę 119 (TPcmLoyalty121Parser.parseRule).
 */
class TPcmLoyalty121ParserTest {

    private static UdrStruct regulaPunktowa(int typ) throws Exception {
        TBasicUdrStruct towar = new TBasicUdrStruct();
        towar.addIntegerValue("TowId", 5);
        towar.addIntegerValue("Znaczenie", 0);
        TBaseUdrTable towary = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        towary.addElement(towar);

        TBasicUdrStruct regula = new TBasicUdrStruct();
        regula.addStringValue("Nazwa", "Punkty");
        regula.addDateValue("DataCzasOd", new Date());
        regula.addDateValue("DataCzasDo", new Date());
        regula.addDateValue("Zmiana", new Date());
        regula.addIntegerValue("RegulaId", 7);
        regula.addIntegerValue("TypKarty", 1);
        regula.addIntegerValue("WersjaBazy_7_4_121", 1);
        regula.addIntegerValue("Typ", typ);
        regula.addIntegerValue("Aktywny", 1);
        regula.addBigDecimalValue("Number1", new BigDecimal("10"));
        regula.addIntegerValue("Int4", 0);
        regula.addTableValue("RegulaTowar", towary);
        regula.addTableValue("RegulaParam", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));
        return regula;
    }

    @Test
    void regulaPunktowaZachowujePrzenumerowaneZnaczenieTowaru() throws Exception {
        UdrStruct wynik = TPcmLoyalty121Parser.parseRule(regulaPunktowa(12));

        UdrTable towary = wynik.getFieldTableValue("products");
        assertEquals(1, towary.getCount());
        assertEquals(1, ((UdrStruct) towary.getValue(0)).getFieldIntegerValue("Znaczenie"));
    }
}
