/*
 * Holds a type V report record made of Kod_towaru, Nazwa and the integer Ostatnia_sprzedaz, and
 * renders it for the serial port or the FTP manager. The constructor renders the serial form once
 * and throws an ETangoDataProcessException unless the result is 45 characters long.
 */
package pl.com.galnolix.tango.packets.reports;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_V_DeadPLUReport implements ITangoResult {
    private final String D = "D";
    private final String Typ_zadania = "V";
    public final String Kod_towaru;
    public final String Nazwa;
    public final int Ostatnia_sprzedaz;
    private final boolean isLastPacket;
    private final int packetLenght = 45;

    public TDType_V_DeadPLUReport(
            String Kod_towaru,
            String Nazwa,
            int Ostatnia_sprzedaz,
            boolean isLastPacket) throws ETangoDataProcessException {
        this.Kod_towaru = Kod_towaru;
        this.Nazwa = Nazwa;
        this.Ostatnia_sprzedaz = Ostatnia_sprzedaz;
        this.isLastPacket = isLastPacket;
        // The body built below is 1+1+18+18+1 = 39 characters, so 45 leaves six for what
        // createPacket adds. A text over 18 characters, or an Ostatnia_sprzedaz outside 0 to 9,
        // lengthens the string and this throws.
        if (this.getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length()!= packetLenght) {
            throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
        }
    }

    @Override
    public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE tangoType) {
        if (tangoType == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
            // %1d is only a minimum width: 7 renders as one character, while 12 or -1 render as
            // two.
            String packet = String.format("%s%s%18s%18s%1d",
                    D,
                    Typ_zadania,
                    Kod_towaru,
                    Nazwa,
                    Ostatnia_sprzedaz);
            return new TTangoPacket(TTangoTools.createPacket(packet, isLastPacket));
        } else if (tangoType == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
            // No D prefix and no padding, so no length rule applies to this form.
            String packet = String.format("%s;%s;%s;%d;",
                    Typ_zadania,
                    Kod_towaru,
                    Nazwa,
                    Ostatnia_sprzedaz);
            return new TTangoPacket(packet, isLastPacket);
        }
        return new TTangoPacket();
    }

    @Override
    public boolean isLastPacket() {
        return isLastPacket;
    }

}
