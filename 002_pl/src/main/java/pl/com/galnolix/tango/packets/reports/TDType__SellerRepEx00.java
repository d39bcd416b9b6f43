/*
 * Holds a type & record with the fixed subtype #00 and renders it for the serial port or the FTP
 * manager. The constructor stores all values, renders the serial form once and throws
 * ETangoDataProcessException unless it is 133 characters long. getPacket rebuilds the string on
 * every call, and isLastPacket comes from the caller and goes into both forms.
 */
package pl.com.galnolix.tango.packets.reports;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType__SellerRepEx00 implements ITangoResult {

    private final String D = "D";
    private final String Typ_zadania = "&";
    private final String Podtyp_zadania = "#00";
    public final int Numer_sprzedawcy;
    public final String Nazwa_sprzedawcy;
    public final double Ilosc_paragonow;
    public final double Ilosc_pozycji;
    public final double Ilosc_opakowan;
    public final double Ilosc_zwroconych_opakowan;
    public final double Sprzedaz;
    public final double Sprzedaz_opakowan;
    public final double Zwroty_opakowan;
    private final boolean isLastPacket;
    /**
     * The serial body has 1+1+3+2+20 = 27 characters before the numbers, then four 10-column and
     * three 20-column amounts, for 127 in all. The check is made on the string after createPacket,
     * so 133 includes its additions.
     */
    private final int packetLenght = 133;

    public TDType__SellerRepEx00(
            int Numer_sprzedawcy,
            String Nazwa_sprzedawcy,
            double Ilosc_paragonow,
            double Ilosc_pozycji,
            double Ilosc_opakowan,
            double Ilosc_zwroconych_opakowan,
            double Sprzedaz,
            double Sprzedaz_opakowan,
            double Zwroty_opakowan,
            boolean isLastPacket) throws ETangoDataProcessException {
        this.Numer_sprzedawcy = Numer_sprzedawcy;
        this.Nazwa_sprzedawcy = Nazwa_sprzedawcy;
        this.Ilosc_paragonow = Ilosc_paragonow;
        this.Ilosc_pozycji = Ilosc_pozycji;
        this.Ilosc_opakowan = Ilosc_opakowan;
        this.Ilosc_zwroconych_opakowan = Ilosc_zwroconych_opakowan;
        this.Sprzedaz = Sprzedaz;
        this.Sprzedaz_opakowan = Sprzedaz_opakowan;
        this.Zwroty_opakowan = Zwroty_opakowan;
        this.isLastPacket = isLastPacket;
        // Numer_sprzedawcy must render in two columns (0 to 99, or -9 to -1) and Nazwa_sprzedawcy
        // in at most 20. Each amount must also fit its width after rounding. For example, 5
        // becomes a space then 5, while 100 adds a column and makes this throw.
        if (this.getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length()!= packetLenght) {
            throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
        }
    }

    @Override
    public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE tangoType) {
        if (tangoType == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
            // The four %10.0f amounts round half up and overflow at eleven digits, so a value of
            // 9999999999.5 or more already widens the string. The last three amounts allow twenty
            // columns.
            String packet = String.format("%s%s%s%2d%20s%10.0f%10.0f%10.0f%10.0f%20.0f%20.0f%20.0f",
                    D,
                    Typ_zadania,
                    Podtyp_zadania,
                    Numer_sprzedawcy,
                    Nazwa_sprzedawcy,
                    Ilosc_paragonow,
                    Ilosc_pozycji,
                    Ilosc_opakowan,
                    Ilosc_zwroconych_opakowan,
                    Sprzedaz,
                    Sprzedaz_opakowan,
                    Zwroty_opakowan
            );
            return new TTangoPacket(TTangoTools.createPacket(packet, isLastPacket));
        } else if (tangoType == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
            // The type and subtype are joined without a separator, giving "&#00;" at the start of
            // the FTP form.
            String packet = String.format("%s%s;%d;%s;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;",
                    Typ_zadania,
                    Podtyp_zadania,
                    Numer_sprzedawcy,
                    Nazwa_sprzedawcy,
                    Ilosc_paragonow,
                    Ilosc_pozycji,
                    Ilosc_opakowan,
                    Ilosc_zwroconych_opakowan,
                    Sprzedaz,
                    Sprzedaz_opakowan,
                    Zwroty_opakowan);
            // Unlike the serial form, this string goes to TTangoPacket as is, without
            // createPacket.
            return new TTangoPacket(packet, isLastPacket);
        }
        return new TTangoPacket();
    }

    @Override
    public boolean isLastPacket() {
        return isLastPacket;
    }

}
