/*
 * Builds a report of type "a" (summary of events and amounts per day) and renders it as a packet
 * in one of two layouts, chosen by ITangoEngine.TANGO_TYPE. The constructor stores the values,
 * then builds the serial-port packet once and throws ETangoDataProcessException (EXCEPTION_0E) if
 * its length is not 351. Every field is final, so getPacket gives the same text on each call.
 * isLastPacket is fixed to true, so this report is sent as a single packet.
 */
package pl.com.galnolix.tango.packets.reports;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

/**
 *
 * @Description
 *          Zestawienie zdarzeń i kwot dziennach
 */
public class TDType_a_SummaryByDateReport implements ITangoResult{
    private final String D = "D";
    private final String Typ_zadania = "a";

    public final String Bajt_zarezerwowany = "6";
    public final String Sprzedaz_w_stawkach;
    public final String Podatek_w_stawkach;
    public final double Sumaryczny_podatek;
    public final double Sumaryczna_sprzedaz;
    public final int Paragony_fiskalne;
    public final int Wydruki;
    public final int Zerowania_RAM;
    public final int Zerowania_bazy_kontrolnej;
    public final int Zerowania_pamieci_tow;
    public final int Zmiany_w_pamieci_tow;

    private final boolean isLastPacket = true;
    /**
     * The format body is 345 characters long (1+1+1+140+140+20+20+4×5+1+1), so the expected packet
     * string is six characters longer than the body.
     */
    private final int packetLenght = 351;

    public TDType_a_SummaryByDateReport(
        String sprzedazWStawkach,
        String podatekWStawkach,
        double sumarycznyPodatek,
        double sumarycznaSprzedaz,
        int paragonyFiskalne,
        int wydruki,
        int zerowaniaRam,
        int zerowaniaBazyKontrolnej,
        int zerowaniaPamieciTow,
        int zmianyWPamieciTow) throws ETangoDataProcessException{

        Sprzedaz_w_stawkach = sprzedazWStawkach;
        Podatek_w_stawkach = podatekWStawkach;
        Sumaryczny_podatek = sumarycznyPodatek;
        Sumaryczna_sprzedaz = sumarycznaSprzedaz;
        Paragony_fiskalne = paragonyFiskalne;
        Wydruki = wydruki;
        Zerowania_RAM = zerowaniaRam;
        Zerowania_bazy_kontrolnej = zerowaniaBazyKontrolnej;
        Zerowania_pamieci_tow = zerowaniaPamieciTow;
        Zmiany_w_pamieci_tow = zmianyWPamieciTow;

        // This check runs only after every field is set, because getPacket reads them. Format
        // widths are minimums, not limits, so a value wider than its field makes the packet too
        // long and fails here. For example, Paragony_fiskalne = 100000 prints six digits in %5d,
        // and 10 in a %1d field prints two.
        if (this.getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght)
            throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
    }

    /**
     * Any other transport type gets a TTangoPacket built with no arguments.
     */
    @Override
    public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE tt) {
        if (tt == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
            // %20.0f rounds each sum to a whole number and right-aligns it in 20 spaces.
            String data = String.format("%s%s%1s%140s%140s%20.0f%20.0f%5d%5d%5d%5d%1d%1d",
                    D, Typ_zadania, Bajt_zarezerwowany, Sprzedaz_w_stawkach, Podatek_w_stawkach, Sumaryczny_podatek,
                    Sumaryczna_sprzedaz, Paragony_fiskalne, Wydruki, Zerowania_RAM, Zerowania_bazy_kontrolnej,
                    Zerowania_pamieci_tow, Zmiany_w_pamieci_tow);

            return new TTangoPacket(TTangoTools.createPacket(data, isLastPacket));

        } else if (tt == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
            // The FTP layout is semicolon-separated with a trailing semicolon, has no padding,
            // omits the "D" prefix and is not length-checked.
            String data = String.format("%s;%s;%s;%s;%.0f;%.0f;%d;%d;%d;%d;%d;%d;",
                    Typ_zadania, Bajt_zarezerwowany, Sprzedaz_w_stawkach, Podatek_w_stawkach, Sumaryczny_podatek,
                    Sumaryczna_sprzedaz, Paragony_fiskalne, Wydruki, Zerowania_RAM, Zerowania_bazy_kontrolnej,
                    Zerowania_pamieci_tow, Zmiany_w_pamieci_tow);

            return new TTangoPacket(data, isLastPacket);

        } else return new TTangoPacket();
    }
    
    @Override
    public boolean isLastPacket() {
        return isLastPacket;
    }
}
