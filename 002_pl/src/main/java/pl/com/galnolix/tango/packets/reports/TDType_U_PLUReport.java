/*
 * Holds a type U report record with two text fields and four amounts, and renders it for the
 * serial port or the FTP manager. The constructor renders the serial form once and throws an
 * ETangoDataProcessException unless its length is 99. As a result, any field that renders wider
 * than its column rejects the record at construction.
 */
package pl.com.galnolix.tango.packets.reports;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_U_PLUReport implements ITangoResult {

    private final String D = "D";
    private final String Typ_zadania = "U";
    public final String Kod_towaru;
    public final String Nazwa;
    public final double Sprzedaz;
    public final double Ilosc;
    public final double Srednia_cena_towaru;
    public final double Udzial_procentowy;
    private final boolean isLastPacket;
    private final int packetLenght = 99;

    public TDType_U_PLUReport(
            String Kod_towaru,
            String Nazwa,
            double Sprzedaz,
            double Ilosc,
            double Srednia_cena_towaru,
            double Udzial_procentowy, boolean isLastPacket) throws ETangoDataProcessException {
        this.Kod_towaru = Kod_towaru;
        this.Nazwa = Nazwa;
        this.Sprzedaz = Sprzedaz;
        this.Ilosc = Ilosc;
        this.Srednia_cena_towaru = Srednia_cena_towaru;
        this.Udzial_procentowy = Udzial_procentowy;
        this.isLastPacket = isLastPacket;
        // Text columns are padded but never cut. An 18-character Kod_towaru fits, while a
        // 19-character one makes the string longer than 99 and this throws.
        if (this.getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght) {
            throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
        }
    }

    @Override
    public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE tangoType) {
        if (tangoType == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
            // The body is 1+1+18+18+20+20+10+5 = 93 characters, and the 99 checked above also
            // counts what createPacket adds. Udzial_procentowy has only five columns: 12.5 becomes
            // three spaces then 13, and a value of 100000 or more overflows.
            String packet = String.format("%s%s%18s%18s%20.0f%20.0f%10.0f%5.0f",
                    D,
                    Typ_zadania,
                    Kod_towaru,
                    Nazwa,
                    Sprzedaz,
                    Ilosc,
                    Srednia_cena_towaru,
                    Udzial_procentowy);
            return new TTangoPacket(TTangoTools.createPacket(packet, isLastPacket));
        } else if (tangoType == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
            // Drops the D prefix and all padding, but the amounts are still rounded to whole
            // numbers.
            String packet = String.format("%s;%s;%s;%.0f;%.0f;%.0f;%.0f;",
                    Typ_zadania,
                    Kod_towaru,
                    Nazwa,
                    Sprzedaz,
                    Ilosc,
                    Srednia_cena_towaru,
                    Udzial_procentowy);
            return new TTangoPacket(packet, isLastPacket);
        }
        return new TTangoPacket();
    }

    @Override
    public boolean isLastPacket() {
        return isLastPacket;
    }

}
