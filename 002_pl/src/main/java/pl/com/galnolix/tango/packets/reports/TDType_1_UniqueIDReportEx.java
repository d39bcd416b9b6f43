/*
 * Builds a single packet of type 1 carrying a unique number, and it is always marked as the last
 * one. The number is rendered as a fixed-width serial packet or as a semicolon-separated FTP line.
 */
package pl.com.galnolix.tango.packets.reports;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ETangoDataProcessException.EXCEPTION_TYPE;
import pl.com.galnolix.tango.engine.ITangoEngine.TANGO_TYPE;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_1_UniqueIDReportEx implements ITangoResult 
{
    /**
     * Komenda D-D-W-Y, do kasy
     */
    private final String D="D";

    /**
     * Typ zadania 1 - Raport / przestawienie numeru unikatowego
     */
    private final String Typ_zadania="1";
   
    /**
     * Numer unikatowy
     */
    public final String Numer_unikatowy;

    /**
     * Renders the serial form once as a check. A number longer than 11 characters widens the
     * 13-character body, which changes the length compared with 19 and makes the constructor throw
     * EXCEPTION_0E.
     */
    public TDType_1_UniqueIDReportEx(final String Numer_unikatowy) throws ETangoDataProcessException
    {
        this.Numer_unikatowy = Numer_unikatowy;

        if (this.getPacket(TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght)
            throw new ETangoDataProcessException(EXCEPTION_TYPE.EXCEPTION_0E);
    }
    
    @Override
    public boolean isLastPacket()
    {
        return isLastPacket;
    }
    
    private final boolean isLastPacket = true;

    @Override
    public TTangoPacket getPacket(final TANGO_TYPE type)
    {
        if (type == TANGO_TYPE.SERIAL_PORT) {

            // %11s right-aligns the number, so 12345 becomes six spaces followed by 12345, and a
            // null number is printed as null.
            final String p = String.format("%s%s%11s",
                    D, Typ_zadania, Numer_unikatowy);

            return new TTangoPacket(TTangoTools.createPacket(p, true));
        } else if (type == TANGO_TYPE.FTP_MANAGER) {
            // There is no D prefix and no width, so the number 12345 gives 1;12345;.
            final String p = String.format("%s;%s;",
                    Typ_zadania, Numer_unikatowy);
            return new TTangoPacket(p, true);
        } else {
            return new TTangoPacket();
        }
    }

    //stala przechowujaca oczekiwana dlugosc pakietu
    private final int packetLenght = 19;
}
