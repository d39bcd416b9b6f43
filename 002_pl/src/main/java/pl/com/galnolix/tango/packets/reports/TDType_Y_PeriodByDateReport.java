/*
 * Wraps one record of a type Y report and picks its layout by constructor overload. The options
 * are a TDType_YZ_PeriodReport_Daily record, a Reset record, a TaxChange record built from two
 * strings, or a Subtotal record. Each record gets the tag Y but no last-packet flag; the wrapper
 * fixes that flag itself per overload. getPacket forwards the transport type to the chosen record.
 */
package pl.com.galnolix.tango.packets.reports;

import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;
import pl.com.galnolix.tango.packets.reports.multirecords.TDType_YZ_PeriodReport_Daily;
import pl.com.galnolix.tango.packets.reports.multirecords.TDType_YZ_PeriodReport_Reset;
import pl.com.galnolix.tango.packets.reports.multirecords.TDType_YZ_PeriodReport_Subtotal;
import pl.com.galnolix.tango.packets.reports.multirecords.TDType_YZ_PeriodReport_TaxChange;

public class TDType_Y_PeriodByDateReport implements ITangoResult {
    /**
     * Holds the single record chosen by the constructor. An exception from that record's
     * constructor propagates out of this one.
     */
    private ITangoResult result;
    private final boolean isLastPacket;
    /**
     * Initialized before the constructor bodies run, so Y is already set when it is passed to the
     * record.
     */
    private String TYP_ZADANIA = "Y";

    public TDType_Y_PeriodByDateReport(String Nazwa_kasjera,
            double Suma_paragony,
            double Suma_parag_fiskal,
            String Znak_WealaObrotu,
            double WealaObrotu,
            int Ilosc_paragonow,
            int Ilosc_pozycji,
            int Ilosc_obslugonych_klientow,
            double Sprzedaz,
            double Obroty_i_zwroty) throws ETangoDataProcessException {
        // The Daily, Reset and TaxChange overloads all report isLastPacket() as false, and callers
        // cannot change this.
        this.isLastPacket = false;
        result = new TDType_YZ_PeriodReport_Daily(TYP_ZADANIA,
                Nazwa_kasjera,
                Suma_paragony,
                Suma_parag_fiskal,
                Znak_WealaObrotu,
                WealaObrotu,
                Ilosc_paragonow,
                Ilosc_pozycji,
                Ilosc_obslugonych_klientow,
                Sprzedaz,
                Obroty_i_zwroty);
    }

    public TDType_Y_PeriodByDateReport(
            int Numer_kasjera,
            String Nazwa_kasjera,
            String Zerowanie_pamieci_podreczej,
            int Status_kasy_mo,
            int Status_kasy_fis) throws ETangoDataProcessException {
        this.isLastPacket = false;
        result = new TDType_YZ_PeriodReport_Reset(TYP_ZADANIA,
                Numer_kasjera,
                Nazwa_kasjera,
                Zerowanie_pamieci_podreczej,
                Status_kasy_mo,
                Status_kasy_fis);
    }

    public TDType_Y_PeriodByDateReport(String Nazwa_zmienianej_stawki,
            String Nowa_wielkosc_opodatkowania) throws ETangoDataProcessException {
        this.isLastPacket = false;
        result = new TDType_YZ_PeriodReport_TaxChange(TYP_ZADANIA,
                Nazwa_zmienianej_stawki,
                Nowa_wielkosc_opodatkowania);
    }

    /**
     * Both this and the Daily overload take ten values, but the second parameter is a String here
     * and a double there. Passing text as the second argument therefore selects this Subtotal
     * overload.
     */
    public TDType_Y_PeriodByDateReport(String Nazwa_kasjera,
            String Znak_wartosci,
            double Suma_paragony,
            double Sprzedaz,
            int Ilosc_paragonow,
            int Ilosc_fiskalnych_parag,
            int Ilosc_korekt_Tango,
            int Ilosc_zwrotow,
            int Ilosc_ogolna_pozycji,
            int Ilosc_pozycji_o_zwrocie) throws ETangoDataProcessException {
        // This is the only overload that reports isLastPacket() as true. The flag is not passed to
        // the record, so whatever the record puts into its own packet does not depend on it.
        this.isLastPacket = true;
        result = new TDType_YZ_PeriodReport_Subtotal(TYP_ZADANIA,
                Nazwa_kasjera,
                Znak_wartosci,
                Suma_paragony,
                Sprzedaz,
                Ilosc_paragonow,
                Ilosc_fiskalnych_parag,
                Ilosc_korekt_Tango,
                Ilosc_zwrotow,
                Ilosc_ogolna_pozycji,
                Ilosc_pozycji_o_zwrocie);
    }

    @Override
    public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE tangoType) {
        return result.getPacket(tangoType);
    }

    @Override
    public boolean isLastPacket() {
        return isLastPacket;
    }

}
