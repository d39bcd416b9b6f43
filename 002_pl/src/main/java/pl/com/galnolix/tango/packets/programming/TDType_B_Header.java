/*
 * Holds the text of a task "B" header record and converts it to and from a fixed-width serial
 * packet or a semicolon-separated FTP record. Both the text constructor and the serial parse
 * rebuild the serial packet to check its length against 225.
 */
package pl.com.galnolix.tango.packets.programming;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

/**
 * Typ zadania “B” – definiowanie nagłówka.
 */
public class TDType_B_Header implements ITangoResult {

    private final String D = "D";
    private final String Typ_zadania = "B";
    
    public final String Tresc_naglowka;
    
    private final boolean isLastPacket = true;
    /**
     * The serial body is 219 characters ("D", "B", and the text left-aligned and padded to 217 by
     * %-217s), so text longer than 217 characters fails this check.
     */
    private final int packetLenght = 225;

    public TDType_B_Header(String tresc_naglowka) throws ETangoDataProcessException {
        Tresc_naglowka = tresc_naglowka;
        if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght) {
            throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
        }
    }

    public TDType_B_Header( final TTangoPacket packet) throws ETangoDataProcessException {
        String s = packet.getPacketAsString();

        try {
            if (packet.getMediumType() == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
                // Offsets 3..220 are one past the text's body position 2..219; trim removes the
                // right-hand padding, along with any leading or trailing spaces the text had.
                Tresc_naglowka = s.substring(3, 220).trim();
                if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght) {
                    throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_13);
                }

            } else if (packet.getMediumType() == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
                // Only s2[1] is read, since s2[0] is "B"; a ';' inside the header text would cut
                // it short.
                String[] s2 = s.split(";");
                
                Tresc_naglowka = s2[1].trim();
            } else {
                throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
            }
        } catch (Exception e) {
            // Index and parse failures become EXCEPTION_0E, including an empty FTP header, because
            // "B;;" splits to just "B" and s2[1] does not exist.
            throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
        }
    }

    @Override
    public TTangoPacket getPacket(final ITangoEngine.TANGO_TYPE engine_type) {
        if (engine_type == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
            String pakiet = String.format("%s%s%-217s",
                    D,
                    Typ_zadania,
                    Tresc_naglowka);

            return new TTangoPacket(TTangoTools.createPacket(pakiet, true));

        } else if (engine_type == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
            String pakiet = String.format("%s;%s;",
                    Typ_zadania,
                    Tresc_naglowka);

            return new TTangoPacket(pakiet, true);
        } else {
            return new TTangoPacket();
        }
    }

    @Override
    public boolean isLastPacket() {
        return isLastPacket;
    }
}
