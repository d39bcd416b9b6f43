/*
 * Builds one department sales record of a report and renders it either as a fixed-width serial
 * packet or as a semicolon-separated FTP line. The constructor renders the serial form once and
 * rejects values that do not fit it. Each record keeps its own last-packet flag, so a caller can
 * mark only the final record of a series.
 */
package pl.com.galnolix.tango.packets.reports;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ETangoDataProcessException.EXCEPTION_TYPE;
import pl.com.galnolix.tango.engine.ITangoEngine.TANGO_TYPE;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDTYpe_T_PLUGroupReport implements ITangoResult{
    /**
     * Komenda Ÿródlowa D-D-W-Y, z kasy
     */
    private final String D="D";

    /**
     * Typ zadania
     */
    private final String Typ_zadania = "T";

    /**
     * Numer dzia³u, do którego nale¿y PLU
     */
    public final int Numer_dzialu;

    /**
     * Nazwa
     */
    public final String Nazwa;

    /**
     * Sprzeda¿
     */
    public final double Sprzedaz;
    
    /**
     * Udzial procentowy
     */
    public final double Udzial_procentowy;

    /**
     * Flaga przechowujaca informacje o tym czy obiekt ten jest ostatnim z paczki
     */
    private final boolean isLastPacket;


    /**
     * Nothing checks the values themselves; the only check is that the rendered serial packet is
     * exactly 53 characters, otherwise EXCEPTION_0E is thrown.
     */
    public TDTYpe_T_PLUGroupReport(final int Numer_dzialu, final String Nazwa,
            final double Sprzedaz, final double Udzial_procentowy,
            final boolean isLastPacket) throws ETangoDataProcessException
    {
        this.Numer_dzialu = Numer_dzialu;
        this.Nazwa = Nazwa;
        this.Sprzedaz = Sprzedaz;
        this.Udzial_procentowy = Udzial_procentowy;
        this.isLastPacket = isLastPacket;

        //sprawdzenie czy dlugosc wynikowa pakietu danych jest zgodna z specyfikacja
        if (this.getPacket(TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght)
            throw new ETangoDataProcessException(EXCEPTION_TYPE.EXCEPTION_0E);
    }

    /**
     * Stala przechowujaca oczekiwana dlugosc pakietu
     */
    private final int packetLenght = 53;

    @Override
    public boolean isLastPacket()
    {
        return isLastPacket;
    }

    @Override
    public TTangoPacket getPacket(final TANGO_TYPE type)
    {
        if (type == TANGO_TYPE.SERIAL_PORT) {
            // The body is at least 47 characters: D, T, the number in 2, the name in 18, sales in
            // 20 and share in 5. Padding never truncates, so a name over 18 characters widens the
            // body. %.0f rounds to a whole number, so 12.5 becomes 13.
            String p = String.format("%s%s%2d%18s%20.0f%5.0f",
                    D, Typ_zadania, Numer_dzialu, Nazwa, Sprzedaz, Udzial_procentowy);

            // The stored flag, not a fixed true, is handed to createPacket.
            return new TTangoPacket(TTangoTools.createPacket(p, isLastPacket));
        } else if (type == TANGO_TYPE.FTP_MANAGER) {
            // There is no D prefix and no widths: department 7 named X with sales 120 and share 40
            // gives T;7;X;120;40;.
            String p = String.format("%s;%d;%s;%.0f;%.0f;",
                    Typ_zadania, Numer_dzialu, Nazwa, Sprzedaz, Udzial_procentowy);
            return new TTangoPacket(p, isLastPacket);
        } else {
            return new TTangoPacket();
        }
    }
}
