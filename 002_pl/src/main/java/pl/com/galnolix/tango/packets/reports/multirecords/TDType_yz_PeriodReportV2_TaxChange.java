/*
 * Holds a tax-rate change record of a multi-record period report: a write date, the programmed
 * rates as one string, and two reserved fields that are always new empty strings. As in the other
 * record classes here, the constructor builds the serial packet once and throws EXCEPTION_0E
 * unless its text has exactly packetLenght (147) characters. getPacket formats the fields for the
 * serial link, with D in front and createPacket called with false. For the FTP manager it formats
 * them as plain text, and isLastPacket is false.
 */
package pl.com.galnolix.tango.packets.reports.multirecords;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_yz_PeriodReportV2_TaxChange implements ITangoResult {
    private final String D = "";

    //<editor-fold defaultstate="collapsed" desc="Zmienne publiczne">
    public final int Typ_pakietu = 4;
    public final String Data_zapisu;
    public final String Bajt_zarezerwowany;
    /**
     * The programmed rates come as a single preformatted string, so its length directly decides
     * whether the 147-character check passes.
     */
    public final String Zaprogramowane_stawki;
    public final String Bajty_zarezerwowane;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Zmienne prywatne">
    private final String Typ_zadania;
    private final boolean isLastPacket = false;
    private final int packetLenght = 147;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Konsruktor klasy">
    public TDType_yz_PeriodReportV2_TaxChange(String typZadania, String dataZapisu, String zaprogramowaneStawki) throws ETangoDataProcessException {
        Typ_zadania = typZadania;
        Data_zapisu = dataZapisu;
        Bajt_zarezerwowany = new String();
        Zaprogramowane_stawki = zaprogramowaneStawki;
        Bajty_zarezerwowane = new String();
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
            tempString = String.format(formatString, D, Typ_zadania, Typ_pakietu, Data_zapisu, Bajt_zarezerwowany, Zaprogramowane_stawki, Bajty_zarezerwowane);
            packet = new TTangoPacket(TTangoTools.createPacket(tempString, false));
        } else if (typeConnect == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
            formatString = "";
            // Same fields as the serial layout but without D, and with no createPacket framing.
            tempString = String.format(formatString, Typ_zadania, Typ_pakietu, Data_zapisu, Bajt_zarezerwowany, Zaprogramowane_stawki, Bajty_zarezerwowane);
            packet = new TTangoPacket(tempString, false);
        } else {
            // Unknown connection types return a packet from the no-argument constructor rather
            // than null.
            packet = new TTangoPacket();
        }

        return packet;
    }

    @Override
    public boolean isLastPacket() {
        return isLastPacket;
    }
}
