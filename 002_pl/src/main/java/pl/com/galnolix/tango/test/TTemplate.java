/*
 * Template for a single-packet task with two constructors. One stores Tekst directly. The other
 * reads Tekst from a received packet, taking characters 6 to 65 and trimming them. Both then build
 * the packet with getPacket and compare its length with packetLenght (191). The text constructor
 * throws EXCEPTION_0E on a mismatch and the parsing constructor throws EXCEPTION_13.
 */
package pl.com.galnolix.tango.test;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.TTangoPacket;

public class TTemplate {
    private final String D = "";

    //<editor-fold defaultstate="collapsed" desc="Zmienne publiczne">
    public final String Tekst;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Zmienne prywatne">
    private final String Typ_zadania = "";;
    private final String Podtyp_zadania = "#07";
    private final boolean isLastPacket = true;
    private final int packetLenght = 191;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Konsruktor klasy">
    public TTemplate(String tekst) throws ETangoDataProcessException {
        Tekst = tekst;
        // the packet must have exactly the expected length
        if (getPacket().getPacketAsString().length() != packetLenght) {
            throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
        }
    }

    public TTemplate(TTangoPacket packet) throws ETangoDataProcessException {
        String tempString;
        tempString =packet.getPacketAsString();
        // substring(6,66) needs at least 66 characters, otherwise it throws
        // StringIndexOutOfBoundsException before the length check runs. trim removes spaces at
        // both ends.
        Tekst = tempString.substring(6,66).trim();
        if (getPacket().getPacketAsString().length() != packetLenght) {
            throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_13);
        }
    }
    //</editor-fold>

    public TTangoPacket getPacket() {
        TTangoPacket packet;
        String formatString;
        String tempString;
        formatString = "";
        tempString = String.format(formatString, D, Typ_zadania, Podtyp_zadania);
        // There is no connection-type choice here: the text always goes through createPacket with
        // true.
        packet = new TTangoPacket(TTangoTools.createPacket(tempString, true));
        return packet;
    }

    public boolean isLastPacket() {
        return isLastPacket;
    }
}
