/*
 * Builds the cash value report (type "f"): a sign marker and twelve cash totals, rendered for the
 * serial port or the FTP manager. The constructor renders the serial form and rejects it with
 * ETangoDataProcessException (EXCEPTION_0E) unless it is 239 characters long. This also pins the
 * unpadded sign marker to exactly one character. Fields are final and the report is always the
 * last packet.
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
 *          Raport wartości gotówki
 */
public class TDType_f_CashReportEx2 implements ITangoResult {
    private final String D = "D";
    private final String Typ_zadania = "f";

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

    private final boolean isLastPacket = true;
    /**
     * The body is 2 + sign + 11×20 + 10 = 233 characters when the sign is one character, six short
     * of this total.
     */
    private final int packetLenght = 239;

    public TDType_f_CashReportEx2(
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
        double paragonyAnulowane) throws ETangoDataProcessException {
        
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

        // A sign marker of zero or two or more characters, or any total whose rounded text is
        // wider than its field, makes the length differ and throws. For example,
        // -12345678901234567890 needs 21 characters in a 20-wide field.
        if (this.getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght)
            throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
    }
    
    @Override
    public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE tt) {
        if (tt == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
            // The sign has no width in the format, so its length goes straight into the total. The
            // last value uses %-10.0f, left-aligned and padded on the right with spaces, e.g. 7
            // becomes "7" followed by nine spaces.
            String data = String.format("%s%s%s%20.0f%20.0f%20.0f%20.0f%20.0f%20.0f" +
                            "%20.0f%20.0f%20.0f%20.0f%20.0f%-10.0f",
                    D, Typ_zadania, Znak_wartosci_gotowki, Gotowka, Czeki, Karty_kredytowe, Kredyt, Talony,
                    Zwroty, Wplaty, Wyplaty, Storno, Rabaty, Narzuty, Paragony_anulowane);

            return new TTangoPacket(TTangoTools.createPacket(data, isLastPacket));

        } else if (tt == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
            // The FTP layout is the same fields in the same order, semicolon-terminated and
            // without the "D" prefix or padding.
            String data = String.format("%s;%s;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;",
                Typ_zadania, Znak_wartosci_gotowki, Gotowka, Czeki, Karty_kredytowe, Kredyt, Talony,
                Zwroty, Wplaty, Wyplaty, Storno, Rabaty, Narzuty, Paragony_anulowane);

            return new TTangoPacket(data, isLastPacket);

        } else return new TTangoPacket();
    }
    
    @Override
    public boolean isLastPacket() {
        return isLastPacket;
    }
}
