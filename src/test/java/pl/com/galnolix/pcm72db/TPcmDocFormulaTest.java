package pl.com.galnolix.pcm72db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;

class TPcmDocFormulaTest {

    @Test
    void podatekWyrobuZWartosciNettoPozycjiNieJestMnozonyPrzezIlosc() throws Exception {
        TBasicUdrStruct wyrob = new TBasicUdrStruct();
        wyrob.addBigDecimalValue("CenaDet", new BigDecimal("50.00"));
        wyrob.addBigDecimalValue("CalculatedNettoFromPos", new BigDecimal("100.00"));
        wyrob.addBigDecimalValue("quantity", new BigDecimal("2"));
        wyrob.addBigDecimalValue("Stawka", new BigDecimal("2300"));
        wyrob.addIntegerValue("TypTowaru", 0);
        wyrob.addIntegerValue("towid", 1);
        wyrob.addIntegerValue("receiptitemid", 1);
        wyrob.addStringValue("ExternalId", "");
        wyrob.addBooleanValue("islotstoreclear", Boolean.FALSE);
        wyrob.addBooleanValue("islotclear", Boolean.FALSE);
        TBasicUdrStruct receptura = new TBasicUdrStruct();
        receptura.addStructValue("TowarPrzych", wyrob);
        receptura.addIntegerValue("CenySpBrutto", 1);
        receptura.addTableValue("pozycje", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));

        TPcmDocFormula formula = new TPcmDocFormula(receptura);

        // Pozycja wejsciowa: netto 100.00 za cala linie (2 szt.), VAT 23% = 23.00, brutto 123.00.
        assertEquals(0, new BigDecimal("23.00").compareTo(formula.kwota4().asBigDecimal()), "kwota4 " + formula.kwota4());
        assertEquals(0, new BigDecimal("100.00").compareTo(formula.kwota3().asBigDecimal()), "kwota3 " + formula.kwota3());
    }
}
