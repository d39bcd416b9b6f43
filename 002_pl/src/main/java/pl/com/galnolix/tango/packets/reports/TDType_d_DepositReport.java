/*
 * Builds one record of the deposit report (type "d") for one product code and renders it for the
 * serial port or the FTP manager. Unlike the fixed single-packet reports, the caller passes
 * isLastPacket, so a sequence of these records can mark its final one. The constructor validates
 * the serial form against a length of 124 and throws ETangoDataProcessException (EXCEPTION_0E)
 * otherwise.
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
 *          Raport kaucji
 */
public class TDType_d_DepositReport implements ITangoResult {
    private final String D = "D";
    private final String Typ_zadania = "d";

    public final String Kod_towaru;
    public final String Nazwa;
    public final double Sprzedaz;
    public final double Ilosc_sprzedazy;
    public final double Zwrot;
    public final double Ilosc_zwrotow;

    private final boolean isLastPacket;
    /**
     * The serial body is 1+1+18+18+4×20 = 118 characters, so the full packet is expected to be six
     * characters longer.
     */
    private final int packetLenght = 124;

    public TDType_d_DepositReport(
        String kodTowaru,
        String nazwa,
        double sprzedaz,
        double iloscSprzedazy,
        double zwrot,
        double iloscZwrotow,
        boolean isLastPacket) throws ETangoDataProcessException {
        
        Kod_towaru = kodTowaru;
        Nazwa = nazwa;
        Sprzedaz = sprzedaz;
        Ilosc_sprzedazy = iloscSprzedazy;
        Zwrot = zwrot;
        Ilosc_zwrotow = iloscZwrotow;
        // This is assigned before the length check because getPacket passes it to
        // TTangoTools.createPacket. A final field read before its assignment would be seen as
        // false.
        this.isLastPacket = isLastPacket;

        // A code or name longer than 18 characters, or an amount or quantity needing more than 20
        // characters after rounding, changes the length and fails here.
        if (this.getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght)
            throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);

    }

    @Override
    public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE tt) {
        if (tt == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
            String data = String.format("%s%s%18s%18s%20.0f%20.0f%20.0f%20.0f",
                    D, Typ_zadania, Kod_towaru, Nazwa, Sprzedaz, Ilosc_sprzedazy, Zwrot, Ilosc_zwrotow);

            return new TTangoPacket(TTangoTools.createPacket(data, isLastPacket));

        } else if (tt == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
            // Quantities are rounded to whole numbers in both layouts by %.0f, so a quantity of
            // 2.4 is sent as 2.
            String data = String.format("%s;%s;%s;%.0f;%.0f;%.0f;%.0f;",
                    Typ_zadania, Kod_towaru, Nazwa, Sprzedaz, Ilosc_sprzedazy, Zwrot, Ilosc_zwrotow);

            return new TTangoPacket(data, isLastPacket);

        } else return new TTangoPacket();
    }
    
    @Override
    public boolean isLastPacket() {
        return isLastPacket;
    }
}
