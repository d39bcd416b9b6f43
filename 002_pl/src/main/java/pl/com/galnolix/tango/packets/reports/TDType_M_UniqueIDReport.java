package pl.com.galnolix.tango.packets.reports;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ETangoDataProcessException.EXCEPTION_TYPE;
import pl.com.galnolix.tango.engine.ITangoEngine.TANGO_TYPE;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

/**
 * Unique number report, task type M. It has the same layout as type 1 but a 10-character number
 * column, so the expected packet length is 18 instead of 19.
 */
public class TDType_M_UniqueIDReport implements ITangoResult
{
    /**
     * Komenda D-D-W-Y, do kasy
     */
     private final String D="D";

    /**
     * Typ zadania M - raport numeru unikatowego
     */
    private final String Typ_zadania = "M";

    /**
     * Numer unikatowy
     */
    public final String Numer_unikatowy;

    /**
     * Konstruktor wstêpnie skonfigurowanych obiektów raportowych przeznaczonych do wydruku
     * @param Numer_unikatowy
     * @throws ETangoDataProcessException
     */
    public TDType_M_UniqueIDReport(final String Numer_unikatowy) throws ETangoDataProcessException
    {
        this.Numer_unikatowy = Numer_unikatowy;

        //sprawdzenie czy dlugosc wynikowa pakietu danych jest zgodna z specyfikacja
        if (this.getPacket(TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght)
            throw new ETangoDataProcessException(EXCEPTION_TYPE.EXCEPTION_0E);
    }

    /**
     * Flaga przechowuj¹ca informacjê o zakoñczeniu wysy³anych informacji
     */
    private final boolean isLastPacket=true;

    /**
     * Flaga przechowujaca informacje o tym czy obiekt ten jest ostatnim z paczki
     */
    @Override
    public boolean isLastPacket()
    {
        return isLastPacket;
    }

    @Override
    public TTangoPacket getPacket(final TANGO_TYPE type)
    {
        if (type == TANGO_TYPE.SERIAL_PORT) {
            // Values longer than 10 characters are not cut; they lengthen the packet, and the
            // constructor throws EXCEPTION_0E. A null number prints as "null" and still passes the
            // check.
            String p = String.format("%s%s%10s",
                D, Typ_zadania, Numer_unikatowy);
            return new TTangoPacket(TTangoTools.createPacket(p, true));
        } else if (type == TANGO_TYPE.FTP_MANAGER) {
            String p = String.format("%s;%s;",
                    Typ_zadania, Numer_unikatowy);
            return new TTangoPacket(p, true);
        } else {
            return new TTangoPacket();
        }
    }

    //sta³a przechowujaca oczekiwan¹ d³ugosc pakietu
    private final int packetLenght = 18;
}
