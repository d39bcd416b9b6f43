/*
 * Wraps one record of a type Z report, built from the same four TDType_YZ_PeriodReport classes as
 * the Y report: Daily, Reset, TaxChange and Subtotal, picked by which constructor is called. The
 * tag Z is the only value the wrapper adds to the record's arguments. The last-packet flag stays
 * here, fixed per overload rather than passed in, and getPacket simply forwards to the chosen
 * record.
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

public class TDType_Z_PeriodByNoReport implements ITangoResult {
    /**
     * Holds the single record chosen by the constructor. If that record's constructor throws
     * ETangoDataProcessException, this wrapper is never created.
     */
    private ITangoResult result;
    private final boolean isLastPacket;
    /**
     * Initialized ahead of the constructor bodies, so Z is already set when it is passed on.
     */
    private String TYP_ZADANIA = "Z";

    public TDType_Z_PeriodByNoReport(String Nazwa_kasjera,
            double Suma_paragony,
            double Suma_parag_fiskal,
            String Znak_WealaObrotu,
            double WealaObrotu,
            int Ilosc_paragonow,
            int Ilosc_pozycji,
            int Ilosc_obslugonych_klientow,
            double Sprzedaz,
            double Obroty_i_zwroty) throws ETangoDataProcessException {
        // The Daily, Reset and TaxChange records are all reported as not last; no overload takes a
        // flag to change this.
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

    public TDType_Z_PeriodByNoReport(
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

    public TDType_Z_PeriodByNoReport(String Nazwa_zmienianej_stawki,
            String Nowa_wielkosc_opodatkowania) throws ETangoDataProcessException {
        this.isLastPacket = false;
        result = new TDType_YZ_PeriodReport_TaxChange(TYP_ZADANIA,
                Nazwa_zmienianej_stawki,
                Nowa_wielkosc_opodatkowania);
    }

    /**
     * This overload differs from the Daily one by its second parameter, a String here and a double
     * there. Passing text as the second argument selects this one.
     */
    public TDType_Z_PeriodByNoReport(String Nazwa_kasjera,
            String Znak_wartosci,
            double Suma_paragony,
            double Sprzedaz,
            int Ilosc_paragonow,
            int Ilosc_fiskalnych_parag,
            int Ilosc_korekt_Tango,
            int Ilosc_zwrotow,
            int Ilosc_ogolna_pozycji,
            int Ilosc_pozycji_o_zwrocie) throws ETangoDataProcessException {
        // The only overload that reports true. The record itself is built without the flag, so its
        // packet is formed independently of this value.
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
