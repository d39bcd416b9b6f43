package pl.com.galnolix.pcm72db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Set;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Rabat kwotowy paragonu rozkładany na pozycje (TPcmRabatKwotowy.obliczRabatKwotowy).
 */
class TPcmRabatKwotowyTest {

    private static TBasicUdrStruct pozycja(String brutto, String ilosc, int storno) throws Exception {
        TBasicUdrStruct poz = new TBasicUdrStruct();
        poz.addIntegerValue("IsReturn", 0);
        poz.addIntegerValue("ProductType", 0);
        poz.addIntegerValue("Storno", storno);
        poz.addBigDecimalValue("TotalBrutto", new BigDecimal(brutto));
        poz.addBigDecimalValue("Quantity", new BigDecimal(ilosc));
        poz.addIdentifierValue("VatRateId", TUdrIdFactory.createIdFactory().createFromInt(1));
        poz.addBigDecimalValue("VatRateValue", new BigDecimal("23"));
        poz.addIntegerValue("VatRateTaxFree", 0);
        return poz;
    }

    private static UdrStruct paragon(String rabat, TBasicUdrStruct... pozycje) throws Exception {
        TBasicUdrStruct dok = new TBasicUdrStruct();
        dok.addBigDecimalValue("ValueDiscount", new BigDecimal(rabat));
        TBaseUdrTable items = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        for (TBasicUdrStruct poz : pozycje)
            items.addElement(poz);
        dok.addTableValue("DocItems", items);
        dok.addTableValue("VatRateInfo", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));
        return dok;
    }

    @Test
    void pozycjaStornowanaNieDostajeCenyIRabatNieSchodziPonizejCelu() throws Exception {
        HashMap<Integer, INumber> ceny = TPcmRabatKwotowy.obliczRabatKwotowy(
                paragon("2.00", pozycja("10.00", "1", 0), pozycja("10.00", "1", 1)),
                TPcmRabatKwotowy.SourceType.Receipt);

        assertEquals(Set.of(0), ceny.keySet());
        assertEquals(0, ceny.get(0).asBigDecimal().compareTo(new BigDecimal("8.00")), ceny.toString());
    }

    @Test
    void pozycjaOZerowejIlosciNiePrzerywaObliczenia() throws Exception {
        HashMap<Integer, INumber> ceny = TPcmRabatKwotowy.obliczRabatKwotowy(
                paragon("2.00", pozycja("10.00", "1", 0), pozycja("0.00", "0", 0)),
                TPcmRabatKwotowy.SourceType.Receipt);

        assertEquals(0, ceny.get(0).asBigDecimal().compareTo(new BigDecimal("8.00")), ceny.toString());
        assertEquals(0, ceny.get(1).asBigDecimal().signum());
    }
}
