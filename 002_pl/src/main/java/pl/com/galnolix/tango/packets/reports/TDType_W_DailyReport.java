/*
 * Wraps one record of a type W report and chooses its layout by which constructor is called. The
 * ten-value overload builds a TDType_XW_DailyReport_Daily record and the six-value overload a
 * TDType_XW_DailyReport_Reset record. Both receive the tag W and the isLastPacket flag, and
 * getPacket hands every transport request to that record, so the formatting lives there.
 */
package pl.com.galnolix.tango.packets.reports;

import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;
import pl.com.galnolix.tango.packets.reports.multirecords.TDType_XW_DailyReport_Daily;
import pl.com.galnolix.tango.packets.reports.multirecords.TDType_XW_DailyReport_Reset;

public class TDType_W_DailyReport implements ITangoResult {
    /**
     * Set once by whichever constructor runs. If the record's constructor throws, the exception
     * propagates and no wrapper is created.
     */
    private ITangoResult result;
    private final boolean isLastPacket;
    /**
     * Initialized before either constructor body runs, so the tag is already W when it is passed
     * to the record.
     */
    private String TYP_ZADANIA = "W";

    public TDType_W_DailyReport(String Nazwa_kasjera,
            double Suma_paragony,
            double Suma_parag_fiskal,
            String Znak_WealaObrotu,
            double WealaObrotu,
            int Ilosc_paragonow,
            int Ilosc_pozycji,
            int Ilosc_obslugonych_klientow,
            double Sprzedaz,
            double Obroty_i_zwroty,
            boolean isLastPacket) throws ETangoDataProcessException {
        this.isLastPacket = isLastPacket;
        result = new TDType_XW_DailyReport_Daily(TYP_ZADANIA,
                Nazwa_kasjera,
                Suma_paragony,
                Suma_parag_fiskal,
                Znak_WealaObrotu,
                WealaObrotu,
                Ilosc_paragonow,
                Ilosc_pozycji,
                Ilosc_obslugonych_klientow,
                Sprzedaz,
                Obroty_i_zwroty,
                isLastPacket);
    }

    public TDType_W_DailyReport(
            int Numer_kasjera,
            String Nazwa_kasjera,
            String Zerowanie_pamieci_podreczej,
            int Status_kasy_mo,
            int Status_kasy_fis,
            boolean isLastPacket) throws ETangoDataProcessException {
        this.isLastPacket = isLastPacket;
        result = new TDType_XW_DailyReport_Reset(TYP_ZADANIA,
                Numer_kasjera,
                Nazwa_kasjera,
                Zerowanie_pamieci_podreczej,
                Status_kasy_mo,
                Status_kasy_fis,
                isLastPacket);
    }

    @Override
    public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE tangoType) {
        return result.getPacket(tangoType);
    }

    @Override
    public boolean isLastPacket() {
        // Returns the wrapper's own copy of the flag, the same value that was given to the record.
        return isLastPacket;
    }

}
