/*
 * Holds the closing subtotal record of a multi-record period report. Sales and tax per rate arrive
 * as preformatted text, the totals as doubles and the counters as ints. The constructor copies
 * every value, then builds the serial packet and throws EXCEPTION_0E unless its text is exactly
 * packetLenght (381) characters long. getPacket chooses the serial or FTP layout from the
 * connection type, and isLastPacket returns true.
 */
package pl.com.galnolix.tango.packets.reports.multirecords;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_yz_PeriodReportV2_Subtotal implements ITangoResult {
    private final String D = "";

    //<editor-fold defaultstate="collapsed" desc="Zmienne publiczne">
    public final int Typ_pakietu = 6;
    /**
     * The per-rate sales and tax strings are passed to the format unchanged, so their own length
     * feeds straight into the 381-character check.
     */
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
    public final double Ilosc_paragonow_anulowanych;
    public final double Wartosc_paragonow_anulowanych;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Zmienne prywatne">
    private final String Typ_zadania;
    /**
     * Constant true. The reset and tax-change record classes in this package return false here.
     */
    private final boolean isLastPacket = true;
    private final int packetLenght = 381;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Konsruktor klasy">
    public TDType_yz_PeriodReportV2_Subtotal(String typZadania, String sprzedazWStawkach, String podatekWStawkach, double sumarycznyPodatek, double sumarycznaSprzedaz, int paragonyFiskalne, int wydruki, int zerowaniaRAM, int zerowaniaBazyKontrolnej, int zerowaniaPamieciTow, int zmianyWPamieciTow, double iloscParagonowAnulowanych, double wartoscParagonowAnulowanych) throws ETangoDataProcessException {
        Typ_zadania = typZadania;
        Sprzedaz_w_stawkach = sprzedazWStawkach;
        Podatek_w_stawkach = podatekWStawkach;
        Sumaryczny_podatek = sumarycznyPodatek;
        Sumaryczna_sprzedaz = sumarycznaSprzedaz;
        Paragony_fiskalne = paragonyFiskalne;
        Wydruki = wydruki;
        Zerowania_RAM = zerowaniaRAM;
        Zerowania_bazy_kontrolnej = zerowaniaBazyKontrolnej;
        Zerowania_pamieci_tow = zerowaniaPamieciTow;
        Zmiany_w_pamieci_tow = zmianyWPamieciTow;
        Ilosc_paragonow_anulowanych = iloscParagonowAnulowanych;
        Wartosc_paragonow_anulowanych = wartoscParagonowAnulowanych;
        // the serial packet must have exactly the expected length
        if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght) {
            throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
        }
    }
    //</editor-fold>

    @Override
    public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE typeConnect) {
        TTangoPacket packet;
        String formatString;
        String tempString;
        if (typeConnect == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
            formatString = "";
            // The doubles and ints go to String.format as they are, so their width and decimals
            // depend only on the placeholders in formatString. A total with more digits therefore
            // changes the length that the constructor checks.
            tempString = String.format(formatString, D, Typ_zadania, Typ_pakietu, Sprzedaz_w_stawkach, Podatek_w_stawkach, Sumaryczny_podatek, Sumaryczna_sprzedaz, Paragony_fiskalne, Wydruki, Zerowania_RAM, Zerowania_bazy_kontrolnej, Zerowania_pamieci_tow, Zmiany_w_pamieci_tow, Ilosc_paragonow_anulowanych, Wartosc_paragonow_anulowanych);
            // This class passes true to createPacket, where the reset and tax-change records pass
            // false.
            packet = new TTangoPacket(TTangoTools.createPacket(tempString, true));
        } else if (typeConnect == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
            formatString = "";
            // The FTP layout carries the same fields without the leading D. The text is not passed
            // through createPacket; it goes to the TTangoPacket constructor with true.
            tempString = String.format(formatString, Typ_zadania, Typ_pakietu, Sprzedaz_w_stawkach, Podatek_w_stawkach, Sumaryczny_podatek, Sumaryczna_sprzedaz, Paragony_fiskalne, Wydruki, Zerowania_RAM, Zerowania_bazy_kontrolnej, Zerowania_pamieci_tow, Zmiany_w_pamieci_tow, Ilosc_paragonow_anulowanych, Wartosc_paragonow_anulowanych);
            packet = new TTangoPacket(tempString, true);
        } else {
            // Unknown connection types yield a packet from the no-argument constructor.
            packet = new TTangoPacket();
        }

        return packet;
    }

    @Override
    public boolean isLastPacket() {
        return isLastPacket;
    }
}
