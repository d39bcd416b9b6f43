package pl.com.galnolix.pcpos7dataexchange.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.Date;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Czasy importu przesyłane przez toUdr i odczytywane z powrotem przez fromUdr.
 */
class TPcPos7DataExchangeCzasyImportuTest {

    @Test
    void czasZgodICzasWZPrzechodzaPrzezToUdrIFromUdr() throws Exception {
        Date zgody = new Date(1700000000000L);
        Date wz = new Date(1700000500000L);

        TBasicUdrStruct wejscie = new TBasicUdrStruct();
        wejscie.addBooleanValue("ImportAirportData", false);
        wejscie.addBooleanValue("IsMinimarket", true);
        wejscie.addDateValue("timeImportConsent", zgody);
        TPcPos7DataExchangeCzasyImportu zrodlo = new TPcPos7DataExchangeCzasyImportu();
        zrodlo.fromUdr(wejscie);
        zrodlo.setminimarketWZTimeImport(TDateTimeFactory.createDateTime(wz));

        TPcPos7DataExchangeCzasyImportu cel = new TPcPos7DataExchangeCzasyImportu();
        cel.fromUdr(zrodlo.toUdr());

        assertNotNull(cel.getTimeImportConsent(), "czas importu zgód");
        assertEquals(zgody.getTime(), cel.getTimeImportConsent().getTime().getTime());
        assertNotNull(cel.getminimarketWZTimeImport(), "czas importu WZ");
        assertEquals(wz.getTime(), cel.getminimarketWZTimeImport().getTime().getTime());
    }
}
