/*
 * Builds one per-cashier cash value record (type "g"): a cashier number, a sign marker and twelve
 * totals, rendered for the serial port or the FTP manager. The caller supplies isLastPacket, so
 * several cashier records can be sent in a row with only the final one flagged. The constructor
 * checks the serial form against a length of 240 and throws ETangoDataProcessException
 * (EXCEPTION_0E) on any mismatch.
 */
package pl.com.galnolix.tango.packets.reports;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

/**
 *
 * @Description
 *          Raport wartości gotówki (kasjera)
 */
public class TDType_g_CashierReportEx2 implements ITangoResult {
    private final String D = "D";
    private final String Typ_zadania = "g";

    public final int Numer_kasjera;
    public final String Znak_wartosci_gotowki;
    public final double Gotowka;
    public final double Czeki;
    public final double Karty_kredytowe;
    public final double Kredyt;
    public final double Talony;
    public final double Zwroty;
    public final double Wplaty;
    public final double Wyplaty;
    public final double Storno;
    public final double Rabaty;
    public final double Narzuty;
    public final double Paragony_anulowane;

    private final boolean isLastPacket;
    /**
     * 2 + 1 (cashier digit) + 1 (sign) + 11×20 + 10 = 234 characters of body, six fewer than this
     * total.
     */
    private final int packetLenght = 240;

    public TDType_g_CashierReportEx2(
        int numerKasjera,
        String znakWartosciGotowki,
        double gotowka,
        double czeki,
        double kartyKredytowe,
        double kredyt,
        double talony,
        double zwroty,
        double wplaty,
        double wyplaty,
        double storno,
        double rabaty,
        double narzuty,
        double paragonyAnulowane,
        boolean isLastPacket) throws ETangoDataProcessException {

        Numer_kasjera = numerKasjera;
        Znak_wartosci_gotowki = znakWartosciGotowki;
        Gotowka = gotowka;
        Czeki = czeki;
        Karty_kredytowe = kartyKredytowe;
        Kredyt = kredyt;
        Talony = talony;
        Zwroty = zwroty;
        Wplaty = wplaty;
        Wyplaty = wyplaty;
        Storno = storno;
        Rabaty = rabaty;
        Narzuty = narzuty;
        Paragony_anulowane = paragonyAnulowane;
        // This is set before the length check below, since rendering the packet reads it.
        this.isLastPacket = isLastPacket;

        // The length passes only when the cashier number prints as one character (0 to 9) and the
        // sign marker is exactly one character. A cashier number of 12, for example, adds a
        // character and throws.
        if (this.getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght)
            throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
    }
    
    @Override
    public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE tt) {
        if (tt == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
            // The layout matches the type "f" cash report, except for the %1d cashier number
            // inserted before the sign marker.
            String data = String.format("%s%s%1d%s%20.0f%20.0f%20.0f%20.0f" +
                            "%20.0f%20.0f%20.0f%20.0f%20.0f%20.0f%20.0f%-10.0f",
                    D, Typ_zadania, Numer_kasjera, Znak_wartosci_gotowki, Gotowka,
                    Czeki, Karty_kredytowe, Kredyt, Talony, Zwroty, Wplaty, Wyplaty,
                    Storno, Rabaty, Narzuty, Paragony_anulowane);

            return new TTangoPacket(TTangoTools.createPacket(data, isLastPacket));

        } else if (tt == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
            // In this layout the cashier number is written unpadded as %d between semicolons.
            String data = String.format("%s;%d;%s;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;",
                Typ_zadania, Numer_kasjera, Znak_wartosci_gotowki, Gotowka, Czeki, Karty_kredytowe, Kredyt, Talony,
                Zwroty, Wplaty, Wyplaty, Storno, Rabaty, Narzuty, Paragony_anulowane);

            return new TTangoPacket(data, isLastPacket);

        } else return new TTangoPacket();
    }
    
    @Override
    public boolean isLastPacket() {
        return isLastPacket;
    }
}
