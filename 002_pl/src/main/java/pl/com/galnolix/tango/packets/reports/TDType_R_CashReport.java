package pl.com.galnolix.tango.packets.reports;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ETangoDataProcessException.EXCEPTION_TYPE;
import pl.com.galnolix.tango.engine.ITangoEngine.TANGO_TYPE;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

/**
 * Cash report, task type R, sent as one record with eight amounts. Each amount is a double printed
 * with no decimals.
 */
public class TDType_R_CashReport implements ITangoResult
{
    /**
     * Komenda D-D-W-Y, do kasy
     */
     private final String D="D";

    /**
     * Typ zadania R - Raport gotówki
     */
    private final String Typ_zadania = "R";
    /**
     * Znak wartoœci gotówki - 0
     */
    public final String Znak_wartosci_gotowki;

    /**
     * Gotówka (0)
     */
    public final double Gotowka;

    /**
     * Czeki (0)
     */
    public final double Czeki;
    /**
     * Karty kredytowe (0)
     */
    public final double Karty_kredytowe;

    /**
     * Kredyt (0)
     */
    public final double Kredyt;

    /**
     * Talony (0)
     */
    public final double Talony;

    /**
     * Bilans opakowañ (0)
     */
    public final double Bilans_opakowan;

    /**
     * Wp³aty (0) - QUAD
     */
    public final double Wplaty;

    /**
     * Wyp³aty (0) - QUAD
     */
    public final double Wyplaty;

    /**
     * Konstruktor wstêpnie skonfigurowanych obiektów raportowych przeznaczonych do wydruku
     * @param Znak_wartosci_gotowki
     * @param Gotowka
     * @param Czeki
     * @param Karty_kredytowe
     * @param Kredyt
     * @param Talony
     * @param Bilans_opakowan
     * @param Wplaty
     * @param Wyplaty
     */
    public TDType_R_CashReport(final String Znak_wartosci_gotowki,
            final double Gotowka, final double Czeki, final double Karty_kredytowe,
            final double Kredyt, final double Talony, final double Bilans_opakowan,
            final double Wplaty, final double Wyplaty) throws ETangoDataProcessException
    {
        this.Znak_wartosci_gotowki = Znak_wartosci_gotowki;
        this.Gotowka = Gotowka;
        this.Czeki = Czeki;
        this.Karty_kredytowe = Karty_kredytowe;
        this.Kredyt = Kredyt;
        this.Talony = Talony;
        this.Bilans_opakowan = Bilans_opakowan;
        this.Wplaty = Wplaty;
        this.Wyplaty = Wyplaty;

        //sprawdzenie czy dlugosc wynikowa pakietu danych jest zgodna z specyfikacja
        if (this.getPacket(TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght)
            throw new ETangoDataProcessException(EXCEPTION_TYPE.EXCEPTION_0E);
    }

    /**
     * Flaga przechowuj¹ca informacjê o zakoñczeniu wysy³anych informacji
     */
    private final boolean isLastPacket=true;

    @Override
    public boolean isLastPacket()
    {
        return isLastPacket;
    }

    @Override
    public TTangoPacket getPacket(TANGO_TYPE type)
    {
        if (type == TANGO_TYPE.SERIAL_PORT) {
            // Znak_wartosci_gotowki has no width. If every amount fits its 20 columns, the sign
            // must be exactly one character: 2 + 1 + 8×20 = 163 payload characters inside the
            // 169-character packet. Amounts round half up to whole units, so 99.5 prints as 100.
            String p = String.format("%s%s%s%20.0f%20.0f%20.0f%20.0f%20.0f%20.0f%20.0f%20.0f",
                D, Typ_zadania, Znak_wartosci_gotowki, Gotowka, Czeki,
                Karty_kredytowe, Kredyt, Talony, Bilans_opakowan, Wplaty, Wyplaty);
            return new TTangoPacket(TTangoTools.createPacket(p, true));
        } else if (type == TANGO_TYPE.FTP_MANAGER) {
            // The FTP form rounds the same way, but without padding.
            String p = String.format("%s;%s;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;",
                    Typ_zadania, Znak_wartosci_gotowki, Gotowka, Czeki,
                    Karty_kredytowe, Kredyt, Talony, Bilans_opakowan, Wplaty, Wyplaty);
            return new TTangoPacket(p, true);
        } else {
            return new TTangoPacket();
        }
    }
    
    //sta³a przechowujaca oczekiwan¹ d³ugosc pakietu
    private final int packetLenght = 169;
}
