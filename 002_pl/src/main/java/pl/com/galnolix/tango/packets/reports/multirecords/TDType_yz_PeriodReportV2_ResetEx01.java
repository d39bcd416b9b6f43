/*
 * Holds one reset record of a multi-record period report and turns it into a packet for either the
 * serial link or the FTP manager. The constructor copies the arguments and fills both reserved
 * text fields with new empty strings. It then builds the serial packet once to check its length,
 * so values that give the wrong length fail when the object is created, not when it is sent.
 * getPacket picks the layout from the connection type, and isLastPacket is fixed to false.
 */
package pl.com.galnolix.tango.packets.reports.multirecords;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_yz_PeriodReportV2_ResetEx01 implements ITangoResult {
    private final String D = "";

    //<editor-fold defaultstate="collapsed" desc="Zmienne publiczne">
    public final int Typ_pakietu = 2;
    public final String Data_zapisu;
    public final String Bajt_zarezerwowany;
    public final String Czas;
    public final int Przyczyna_zerowania;
    public final int Numer;
    public final int Typ_zerowania;
    public final String Identyfikator_danych;
    public final String Flaga_sprzedazy;
    public final String Wypełnienie;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Zmienne prywatne">
    private final String Typ_zadania;
    private final String Podtyp_zadania = "#01";
    private final boolean isLastPacket = false;
    /**
     * Expected character count of the serial packet string. Any other length makes the constructor
     * throw EXCEPTION_0E.
     */
    private final int packetLenght = 169;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Konsruktor klasy">
    public TDType_yz_PeriodReportV2_ResetEx01(String typZadania, String dataZapisu, String czas, int przyczynaZerowania, int numer, int typZerowania, String identyfikatorDanych, String flagaSprzedazy) throws ETangoDataProcessException {
        Typ_zadania = typZadania;
        Data_zapisu = dataZapisu;
        // Bajt_zarezerwowany and Wypełnienie are always new empty strings, since no constructor
        // argument sets them.
        Bajt_zarezerwowany = new String();
        Czas = czas;
        Przyczyna_zerowania = przyczynaZerowania;
        Numer = numer;
        Typ_zerowania = typZerowania;
        Identyfikator_danych = identyfikatorDanych;
        Flaga_sprzedazy = flagaSprzedazy;
        Wypełnienie = new String();
        // the serial packet must have exactly the expected length
        if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght) {
            throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
        }
    }
    //</editor-fold>

    @Override
    public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE typeConnect) {
        TTangoPacket packet;
        String tempString;
        String formatString;
        if (typeConnect == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
            formatString = "";
            // The argument order must match the placeholders in formatString. The serial layout
            // puts D first, and the FTP layout leaves it out.
            tempString = String.format(formatString, D, Typ_zadania, Podtyp_zadania, Typ_pakietu, Data_zapisu, Bajt_zarezerwowany, Czas, Przyczyna_zerowania, Numer, Typ_zerowania, Identyfikator_danych, Flaga_sprzedazy, Wypełnienie);
            // The serial text goes through TTangoTools.createPacket with false, while the FTP text
            // is wrapped in a TTangoPacket directly.
            packet = new TTangoPacket(TTangoTools.createPacket(tempString, false));
        } else if (typeConnect == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
            formatString = "";
            tempString = String.format(formatString, Typ_zadania, Podtyp_zadania, Typ_pakietu, Data_zapisu, Bajt_zarezerwowany, Czas, Przyczyna_zerowania, Numer, Typ_zerowania, Identyfikator_danych, Flaga_sprzedazy, Wypełnienie);
            packet = new TTangoPacket(tempString, false);

        } else {
            // Any other connection type gets a packet from the no-argument constructor rather than
            // null.
            packet = new TTangoPacket();
        }

        return packet;
    }

    @Override
    public boolean isLastPacket() {
        return isLastPacket;
    }
}
