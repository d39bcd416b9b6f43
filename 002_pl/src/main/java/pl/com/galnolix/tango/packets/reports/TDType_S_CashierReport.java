/*
 * Holds the values of a type S report record and renders them either as a fixed-width serial-port
 * string or as a semicolon-separated line for the FTP manager. The constructor assigns every
 * field, then renders the serial form once and throws an ETangoDataProcessException if that string
 * is not 170 characters long, so any object that exists has passed the width check. Each getPacket
 * call rebuilds the string from the final fields, and isLastPacket goes into both forms.
 */
package pl.com.galnolix.tango.packets.reports;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_S_CashierReport implements ITangoResult {

    private final String D = "D";
    private final String Typ_zadania = "S";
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
    private final boolean isLastPacket;
    /**
     * Target length of the string returned by getPacketAsString, which includes whatever
     * createPacket adds around the formatted body.
     */
    private final int packetLenght = 170;

    public TDType_S_CashierReport(
            int Numer_kasjera,
            String Znak_wartosci_gotowki,
            double Gotowka,
            double Czeki,
            double Karty_kredytowe,
            double Kredyt,
            double Talony,
            double Zwroty,
            double Wplaty,
            double Wyplaty,
            boolean isLastPacket) throws ETangoDataProcessException {
        this.Numer_kasjera = Numer_kasjera;
        this.Znak_wartosci_gotowki = Znak_wartosci_gotowki;
        this.Gotowka = Gotowka;
        this.Czeki = Czeki;
        this.Karty_kredytowe = Karty_kredytowe;
        this.Kredyt = Kredyt;
        this.Talony = Talony;
        this.Zwroty = Zwroty;
        this.Wplaty = Wplaty;
        this.Wyplaty = Wyplaty;
        this.isLastPacket = isLastPacket;
        // D, Typ_zadania and packetLenght are set by their initializers before this body runs.
        // Format widths are minimums, so an oversized value widens its field and makes this throw:
        // a Numer_kasjera of 10 renders as two digits, and a null sign renders as the four
        // characters null.
        if (this.getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght) {
            throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
        }
    }

    @Override
    public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE tangoType) {
        if (tangoType == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
            // Amounts are right-aligned in 20 columns with no decimals, rounded half up: 1234.5
            // becomes sixteen spaces then 1235. With a one-digit number and a one-character sign,
            // the body is 164 characters.
            String packet = String.format("%s%s%1d%s%20.0f%20.0f%20.0f%20.0f%20.0f%20.0f%20.0f%20.0f",
                    D,
                    Typ_zadania,
                    Numer_kasjera,
                    Znak_wartosci_gotowki,
                    Gotowka,
                    Czeki,
                    Karty_kredytowe,
                    Kredyt,
                    Talony,
                    Zwroty,
                    Wplaty,
                    Wyplaty);
            return new TTangoPacket(TTangoTools.createPacket(packet, isLastPacket));
        } else if (tangoType == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
            // No D prefix and no padding, so this form has no fixed length and is not checked.
            String packet = String.format("%s;%d;%s;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;",
                    Typ_zadania,
                    Numer_kasjera,
                    Znak_wartosci_gotowki,
                    Gotowka,
                    Czeki,
                    Karty_kredytowe,
                    Kredyt,
                    Talony,
                    Zwroty,
                    Wplaty,
                    Wyplaty);
            return new TTangoPacket(packet, isLastPacket);
        }
        // Any other transport gets an empty TTangoPacket, not an exception.
        return new TTangoPacket();
    }

    @Override
    public boolean isLastPacket() {
        return isLastPacket;
    }

}
