package pl.com.galnolix.tango.packets.reports;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ETangoDataProcessException.EXCEPTION_TYPE;
import pl.com.galnolix.tango.engine.ITangoEngine.TANGO_TYPE;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

/**
 * Fiscal report subtype #00, sent as one record. It carries the tax number, the unique number, the
 * working mode and two dates.
 */
public class TDType_N_FiscalInfoReportEx00 implements ITangoResult
{
    /**
     * Komenda D-D-W-Y, do kasy
     */
    private final String D = "D";
    /**
     * Typ zadania N - Raport fiskalny
     */
    private final String Typ_zadania = "N";
    /**
     * Podtyp zadania #00 - NIP, numer unikatowy, tryb pracy i daty
     */
    private final String Podtyp_zadania = "#00";
    /**
     * Numer NIP
     */
    public final String Numer_NIP;
    /**
     * Numer unikatowy
     */
    public final String Numer_unikatowy;
    /**
     * Tryb pracy
     */
    public final int Tryb_pracy;
    /**
     * Data fiskalizacji
     */
    public final String Data_fiskalizacji;
    /**
     * Data zamkniecia trybu fiskalnego
     */
    public final String Data_zamkniecia_trybu_fiskalnego;

    /**
     * Konstruktor wstêpnie skonfigurowanych obiektów raportowych przeznaczonych do wydruku
     * @param Numer_NIP
     * @param Numer_unikatowy
     * @param Tryb_pracy
     * @param Data_fiskalizacji
     * @param Data_zamkniecia_trybu_fiskalnego
     * @throws ETangoDataProcessException
     */
    public TDType_N_FiscalInfoReportEx00(final String Numer_NIP, final String Numer_unikatowy,
            final int Tryb_pracy, final String Data_fiskalizacji,
            final String Data_zamkniecia_trybu_fiskalnego) throws ETangoDataProcessException
    {
        // The check below compares against the literal 60, not packetLenght, so the two must
        // change together.
        this.Numer_NIP = Numer_NIP;
        this.Numer_unikatowy = Numer_unikatowy;
        this.Tryb_pracy = Tryb_pracy;
        this.Data_fiskalizacji = Data_fiskalizacji;
        this.Data_zamkniecia_trybu_fiskalnego = Data_zamkniecia_trybu_fiskalnego;

        //sprawdzenie czy dlugosc wynikowa pakietu danych jest zgodna z specyfikacja
        if (this.getPacket(TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() !=60)
            throw new ETangoDataProcessException(EXCEPTION_TYPE.EXCEPTION_0E);
    }

    @Override
    public boolean isLastPacket()
    {
        return isLastPacket;
    }
    private final boolean isLastPacket = true;

    @Override
    public TTangoPacket getPacket(TANGO_TYPE type)
    {
        // The payload is D, N and "#00", then the NIP in 13 characters, the unique number in 11,
        // the mode in 1 and each date in 12. That is 54 characters when every value fits.
        // Tryb_pracy must be 0–9, because %1d widens for larger or negative values.
        if (type == TANGO_TYPE.SERIAL_PORT) {

            //generowanie stringa z danymi pakietu
            String p = String.format("%s%s%s%13s%11s%1d%12s%12s",
                    D, Typ_zadania, Podtyp_zadania, Numer_NIP, Numer_unikatowy,
                    Tryb_pracy, Data_fiskalizacji, Data_zamkniecia_trybu_fiskalnego);

            return new TTangoPacket(TTangoTools.createPacket(p, true));
        } else if (type == TANGO_TYPE.FTP_MANAGER) {
            // In the FTP form the task type and subtype are joined without a separator, so the
            // first field reads "N#00".
            String p = String.format("%s%s;%s;%s;%d;%s;%s;",
                    Typ_zadania, Podtyp_zadania, Numer_NIP, Numer_unikatowy,
                    Tryb_pracy, Data_fiskalizacji, Data_zamkniecia_trybu_fiskalnego);
            return new TTangoPacket(p, true);
        } else {
            return new TTangoPacket();
        }
    }

    //stala przechowujaca oczekiwana dlugosc pakietu
    private final int packetLenght = 60;
}
