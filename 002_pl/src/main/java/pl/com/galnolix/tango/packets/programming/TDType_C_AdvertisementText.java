package pl.com.galnolix.tango.packets.programming;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

/**
 * Typ zadania "C" - definiowanie stopki (tekstu reklamowego), jak nagłówek TDType_B_Header.
 */
public class TDType_C_AdvertisementText implements ITangoResult {

    private final String D = "D";
    private final String Typ_zadania = "C";
    /** 3-219. 217 znaków: treść stopki */
    public final String Tresc_stopki;

    private final boolean isLastPacket;
    /** Serial length: 6 characters added by createPacket plus the formatted characters. */
    private final int packetLenght = 225;

    public TDType_C_AdvertisementText(TTangoPacket packet) throws ETangoDataProcessException {
        String data = packet.getPacketAsString();
        try {
            if (packet.getMediumType() == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
                Tresc_stopki = data.substring(3, 220).trim();
                this.isLastPacket = packet.isLastPacket();

                if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght) {
                    throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_13);
                }
            } else if (packet.getMediumType() == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
                String[] fields = data.split(";");
                Tresc_stopki = fields[1].trim();
                this.isLastPacket = packet.isLastPacket();
            } else {
                throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
            }
        } catch (Exception e) {
            throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
        }
    }

    @Override
    public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE tangoType) {
        if (tangoType == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
            String s = String.format("%s%s%-217s",
                    D, Typ_zadania, Tresc_stopki);
            return new TTangoPacket(TTangoTools.createPacket(s, this.isLastPacket));
        } else if (tangoType == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
            String s = String.format("%s;%s;",
                    Typ_zadania, Tresc_stopki);
            return new TTangoPacket(s, isLastPacket);
        } else {
            return new TTangoPacket();
        }
    }

    @Override
    public boolean isLastPacket() {
        return this.isLastPacket;
    }
}
