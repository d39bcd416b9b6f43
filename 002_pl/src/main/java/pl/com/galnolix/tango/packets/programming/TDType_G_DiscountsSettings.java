/*
 * Carries the standard and maximum percentage and amount discounts and markups for a POS, and
 * converts them between a fixed-width serial frame and a ';'-separated FTP line. The four int
 * percentage fields come first and the four double amount fields follow, in the same order in the
 * encoder, both decoders and both constructors. The value constructor and the serial decoder
 * validate by encoding through getPacket and comparing the frame length with packetLenght. A value
 * too wide for its field is therefore rejected.
 */
package pl.com.galnolix.tango.packets.programming;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

/**
 * Wprowadzenie rabatów maksymalnych i standardowych dla POS-a
 *
 */
public class TDType_G_DiscountsSettings implements ITangoResult {

    /**
     * 0. Typ pakietu
     */
    private final String D = "D";
    /**
     * 1. Typ zadania
     */
    private final String Typ_zadania = "G";
    // nie ma podtypu

    // pola danych
    /**
     * 2-6. 5 cyfr
     * <p>
     * Standardowy rabat procentowy
     */
    public final int Standardowy_rabat_procentowy;
    /**
     * 7-11. 5 cyfr
     * <p>
     * Maksymalny rabat procentowy
     */
    public final int Maksymalny_rabat_procentowy;
    /**
     * 12-16. 5 cyfr
     * <p>
     * Standardowy narzut procentowy
     */
    public final int Standardowy_narzut_procentowy;
    /**
     * 17-21. 5 cyfr
     * <p>
     * Maksymalny narzut procentowy
     */
    public final int Maksymalny_narzut_procentowy;
    /**
     * 22-31. 10 cyfr ( liczba dziesietna )
     * <p>
     * Standardowy rabat kwotowy
     */
    public final double Standardowy_rabat_kwotowy;
    /**
     * 32-41. 10 cyfr ( liczba dziesietna )
     * <p>
     * Maksymalny rabat kwotowy
     */
    public final double Maksymalny_rabat_kwotowy;
    /**
     * 42-51. 10 cyfr ( liczba dziesietna )
     * <p>
     * Standardowy narzut kwotowy
     */
    public final double Standardowy_narzut_kwotowy;
    /**
     * 52-61. 10 cyfr ( liczba dziesietna )
     * <p>
     * Maksymalny narzut kwotowy
     */
    public final double Maksymalny_narzut_kwotowy;

    // pola techniczne
    private final boolean isLastPacket = true;
    /**
     * 8 characters of header and framing, plus four 5-wide percentage fields and four 10-wide
     * amount fields: 8 + 20 + 40 = 68.
     */
    private final int packetLenght = 68;   // 8 + 5 + 5 + 5 + 5 + 10 + 10 + 10 + 10

    /**
     * Stores the values without range checks; the length test at the end is the only validation.
     */
    public TDType_G_DiscountsSettings(
            int standardowyRabatProcentowy,
            int maksymalnyRabatProcentowy,
            int standardowyNarzutProcentowy,
            int maksymalnyNarzutProcentowy,
            double standardowyRabatKwotowy,
            double maksymalnyRabatKwotowy,
            double standardowyNarzutKwotowy,
            double maksymalnyNarzutKwotowy)
            throws ETangoDataProcessException {
        this.Standardowy_rabat_procentowy = standardowyRabatProcentowy;
        this.Maksymalny_rabat_procentowy = maksymalnyRabatProcentowy;
        this.Standardowy_narzut_procentowy = standardowyNarzutProcentowy;
        this.Maksymalny_narzut_procentowy = maksymalnyNarzutProcentowy;
        this.Standardowy_rabat_kwotowy = standardowyRabatKwotowy;
        this.Maksymalny_rabat_kwotowy = maksymalnyRabatKwotowy;
        this.Standardowy_narzut_kwotowy = standardowyNarzutKwotowy;
        this.Maksymalny_narzut_kwotowy = maksymalnyNarzutKwotowy;

        // %5d holds 0 to 99999, or down to -9999 with the sign. A percentage of 100000 widens the
        // frame to 69 and is rejected here, as is an amount that rounds to more than ten
        // characters.
        if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght) {
            throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
        }
    }

    public TDType_G_DiscountsSettings(TTangoPacket packet) throws ETangoDataProcessException {
        String data = packet.getPacketAsString();

        try {
            if (packet.getMediumType() == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
                // Serial slices are shifted by one from the field comments: the percentages occupy
                // 3-8, 8-13, 13-18 and 18-23. Integer.parseInt needs digits after trimming, so a
                // blank field raises NumberFormatException and the packet is refused.
                this.Standardowy_rabat_procentowy = Integer.parseInt(data.substring(3, 8).trim());      // 5
                this.Maksymalny_rabat_procentowy = Integer.parseInt(data.substring(8, 13).trim());      // 5
                this.Standardowy_narzut_procentowy = Integer.parseInt(data.substring(13, 18).trim());   // 5
                this.Maksymalny_narzut_procentowy = Integer.parseInt(data.substring(18, 23).trim());    // 5
                // The amounts follow in 10-character slices from 23 to 63.
                this.Standardowy_rabat_kwotowy = TTangoTools.parseDouble(data.substring(23, 33).trim(), 0.0);       // 10
                this.Maksymalny_rabat_kwotowy = TTangoTools.parseDouble(data.substring(33, 43).trim(), 0.0);        // 10
                this.Standardowy_narzut_kwotowy = TTangoTools.parseDouble(data.substring(43, 53).trim(), 0.0);      // 10
                this.Maksymalny_narzut_kwotowy = TTangoTools.parseDouble(data.substring(53, 63).trim(), 0.0);       // 10

                // Re-encoding confirms the decoded values still fit their field widths.
                if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght) {
                    throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_13);
                }
            } else if (packet.getMediumType() == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
                // fields[0] is the type token and is skipped; the values sit at indexes 1 to 8,
                // and fewer elements cause an index exception. This branch has no length check.
                String[] fields = data.split(";");
                this.Standardowy_rabat_procentowy = Integer.parseInt(fields[1].trim());     // 5
                this.Maksymalny_rabat_procentowy = Integer.parseInt(fields[2].trim());      // 5
                this.Standardowy_narzut_procentowy = Integer.parseInt(fields[3].trim());    // 5
                this.Maksymalny_narzut_procentowy = Integer.parseInt(fields[4].trim());     // 5
                this.Standardowy_rabat_kwotowy = TTangoTools.parseDouble(fields[5].trim(), 0.0);         // 10
                this.Maksymalny_rabat_kwotowy = TTangoTools.parseDouble(fields[6].trim(), 0.0);          // 10
                this.Standardowy_narzut_kwotowy = TTangoTools.parseDouble(fields[7].trim(), 0.0);        // 10
                this.Maksymalny_narzut_kwotowy = TTangoTools.parseDouble(fields[8].trim(), 0.0);         // 10
            } else {
                throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
            }
        } catch (Exception e) {
            // Parsing, bounds and indexing failures all surface as EXCEPTION_0E.
            throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
        }

    }

    @Override
    public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE tangoType) {
        if (tangoType == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
            // Percentages are right-aligned in 5 characters. Amounts are rounded half up to whole
            // numbers in 10 characters, so 12.5 becomes eight spaces followed by 13 and decimal
            // parts are lost in the frame.
            String s = String.format("%s%s%5d%5d%5d%5d%10.0f%10.0f%10.0f%10.0f",
                    D,
                    Typ_zadania,
                    Standardowy_rabat_procentowy,
                    Maksymalny_rabat_procentowy,
                    Standardowy_narzut_procentowy,
                    Maksymalny_narzut_procentowy,
                    Standardowy_rabat_kwotowy,
                    Maksymalny_rabat_kwotowy,
                    Standardowy_narzut_kwotowy,
                    Maksymalny_narzut_kwotowy);
            // Marked last, matching isLastPacket.
            return new TTangoPacket(TTangoTools.createPacket(s, true));
        } else if (tangoType == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
            // The FTP line begins with the type letter G, without the D prefix, and the values are
            // unpadded, for example G;5;10;0;0;20;100;0;0;.
            String s = String.format("%s;%d;%d;%d;%d;%.0f;%.0f;%.0f;%.0f;",
                    Typ_zadania,
                    Standardowy_rabat_procentowy,
                    Maksymalny_rabat_procentowy,
                    Standardowy_narzut_procentowy,
                    Maksymalny_narzut_procentowy,
                    Standardowy_rabat_kwotowy,
                    Maksymalny_rabat_kwotowy,
                    Standardowy_narzut_kwotowy,
                    Maksymalny_narzut_kwotowy);
            return new TTangoPacket(s, true);
        } else {
            // Other medium types get a TTangoPacket from the no-argument constructor.
            return new TTangoPacket();
        }
    }

    @Override
    public boolean isLastPacket() {
        return this.isLastPacket;
    }

}
