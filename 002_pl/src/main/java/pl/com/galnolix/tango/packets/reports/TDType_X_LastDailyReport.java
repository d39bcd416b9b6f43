/*
 * Uses the same wrapper shape as the W report, but tagged X. The ten-value constructor creates a
 * TDType_XW_DailyReport_Daily record and the six-value one a TDType_XW_DailyReport_Reset record,
 * each given the tag and isLastPacket. getPacket forwards the transport type to that record
 * unchanged, so this class does no formatting of its own.
 */
package pl.com.galnolix.tango.packets.reports;

import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;
import pl.com.galnolix.tango.packets.reports.multirecords.TDType_XW_DailyReport_Daily;
import pl.com.galnolix.tango.packets.reports.multirecords.TDType_XW_DailyReport_Reset;

public class TDType_X_LastDailyReport implements ITangoResult {
    /**
     * Assigned exactly once in each constructor. If the record's constructor throws
     * ETangoDataProcessException, so does this one.
     */
    private ITangoResult result;
    private final boolean isLastPacket;
    /**
     * Field initializers run before the constructor bodies, so X is in place when it is handed
     * over. This is how the same record classes serve both W and X reports.
     */
    private String TYP_ZADANIA = "X";

    public TDType_X_LastDailyReport(String Nazwa_kasjera,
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

    public TDType_X_LastDailyReport(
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
        // Delegates every transport type, including any the record does not handle.
        return result.getPacket(tangoType);
    }

    @Override
    public boolean isLastPacket() {
        return isLastPacket;
    }

}
