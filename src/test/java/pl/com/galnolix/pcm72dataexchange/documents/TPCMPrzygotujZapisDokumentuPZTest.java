package pl.com.galnolix.pcm72dataexchange.documents;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.pcm72db.Pcm72Dok;
import pl.com.galnolix.udr.TBasicUdrStruct;

/**
 * Ceny i wartość pozycji PZ (TPCMPrzygotujZapisDokumentuPZ.przygotujCenyPozycjiDokumentu).
 */
class TPCMPrzygotujZapisDokumentuPZTest {

    @Test
    void pozycjaBruttoZZerowymVatMaWartoscBrutto() throws Exception {
        TPCMPrzygotujZapisDokumentuPZ pz = new TPCMPrzygotujZapisDokumentuPZ(-1, null, null, null, null, null, false);
        Pcm72Dok dok = new Pcm72Dok();
        dok.setCenyZakBrutto(1);
        dok.setPoziomCen(1);
        pz.insupdDok = dok;

        TBasicUdrStruct pozycja = new TBasicUdrStruct();
        pozycja.addIntegerValue("calcType", 1);
        pozycja.addBigDecimalValue("CorrectedDeliveryQuantity", new BigDecimal("2"));
        pozycja.addBigDecimalValue("VatRateValue", BigDecimal.ZERO);
        pozycja.addBigDecimalValue("RetailPriceBrutto", new BigDecimal("15.00"));
        pozycja.addBigDecimalValue("CorrectedTotalPurchaseBrutto", new BigDecimal("20.00"));
        TBasicUdrStruct ceny = new TBasicUdrStruct();
        ceny.addBigDecimalValue("CenaEw", new BigDecimal("10.00"));

        TPCMPrzygotujCenyPozycji wynik = pz.przygotujCenyPozycjiDokumentu(pozycja, ceny, null, 1, 1);

        // Przy stawce 0% wartość zakupu to cała wartość brutto, 10.00 za sztukę
        assertEquals(0, new BigDecimal("20.00").compareTo(wynik.wartosc.asBigDecimal()), "wartosc: " + wynik.wartosc);
        assertEquals(0, new BigDecimal("10.00").compareTo(wynik.cenaPrzedRab.asBigDecimal()));
    }
}
