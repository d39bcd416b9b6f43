/*
 * Holds fifteen price values for the halo test table and converts them between two transport
 * encodings: a fixed-width serial-port frame and a ';'-separated FTP manager line. Values built by
 * hand go through the first constructor, which encodes them as a serial frame and rejects them
 * unless the frame is exactly packetLenght characters long. Received packets go through the second
 * constructor, which picks the decoding from the packet's medium type. getPacket is the single
 * encoder both constructors rely on, so its format strings, the decoder's slice offsets and
 * packetLenght have to change together. isLastPacket is fixed at true, and both encoding branches
 * mark their packet as last.
 */
package pl.com.galnolix.tango.packets.programming;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

/**
 * Tabela cen do testu halo
 *
 */
public class TDType_E_HALOTable implements ITangoResult {

    /**
     * 0. Typ pakietu
     */
    private final String D = "D";
    /**
     * 1. Typ zadania
     */
    private final String Typ_zadania = "E";
    // nie ma podtypu

    // pola danych
    /**
     * 2-11. 10 cyfr ( liczba calkowita )
     * <p>
     * Cena dla testu halo 1
     */
    public final double PoleTablicyHALO1;
    /**
     * 12-21. 10 cyfr ( liczba calkowita )
     * <p>
     * Cena dla testu halo 2
     */
    public final double PoleTablicyHALO2;
    /**
     * 22-31. 10 cyfr ( liczba calkowita )
     * <p>
     * Cena dla testu halo 3
     */
    public final double PoleTablicyHALO3;
    /**
     * 32-41. 10 cyfr ( liczba calkowita )
     * <p>
     * Cena dla testu halo 4
     */
    public final double PoleTablicyHALO4;
    /**
     * 42-51. 10 cyfr ( liczba calkowita )
     * <p>
     * Cena dla testu halo 5
     */
    public final double PoleTablicyHALO5;
    /**
     * 52-61. 10 cyfr ( liczba calkowita )
     * <p>
     * Cena dla testu halo 6
     */
    public final double PoleTablicyHALO6;
    /**
     * 62-71. 10 cyfr ( liczba calkowita )
     * <p>
     * Cena dla testu halo 7
     */
    public final double PoleTablicyHALO7;
    /**
     * 72-81. 10 cyfr ( liczba calkowita )
     * <p>
     * Cena dla testu halo 8
     */
    public final double PoleTablicyHALO8;
    /**
     * 82-91. 10 cyfr ( liczba calkowita )
     * <p>
     * Cena dla testu halo 9
     */
    public final double PoleTablicyHALO9;
    /**
     * 92-101. 10 cyfr ( liczba calkowita )
     * <p>
     * Cena dla testu halo 10
     */
    public final double PoleTablicyHALO10;
    /**
     * 102-111. 10 cyfr ( liczba calkowita )
     * <p>
     * Cena dla testu halo 11
     */
    public final double PoleTablicyHALO11;
    /**
     * 112-121. 10 cyfr ( liczba calkowita )
     * <p>
     * Cena dla testu halo 12
     */
    public final double PoleTablicyHALO12;
    /**
     * 122-131. 10 cyfr ( liczba calkowita )
     * <p>
     * Cena dla testu halo 13
     */
    public final double PoleTablicyHALO13;
    /**
     * 132-141. 10 cyfr ( liczba calkowita )
     * <p>
     * Cena dla testu halo 14
     */
    public final double PoleTablicyHALO14;
    /**
     * 142-151. 10 cyfr ( liczba calkowita )
     * <p>
     * Cena dla testu halo 15
     */
    public final double PoleTablicyHALO15;

    // pola techniczne
    private final boolean isLastPacket = true;
    /**
     * Expected length of the finished serial packet. Fifteen 10-character fields give 150, which
     * leaves 8 for the type letters and whatever TTangoTools.createPacket adds around them.
     * Changing a field width in getPacket means updating this total.
     */
    private final int packetLenght = 158;   // 8 + 10 + 10 + 10 + 10 + 10 + 10 + 10 + 10 + 10 + 10 + 10 + 10 + 10 + 10 + 10

    /**
     * Stores the values and then validates them by encoding. The length test below is the only
     * check on them.
     */
    public TDType_E_HALOTable(
            double PoleTablicyHALO1,
            double PoleTablicyHALO2,
            double PoleTablicyHALO3,
            double PoleTablicyHALO4,
            double PoleTablicyHALO5,
            double PoleTablicyHALO6,
            double PoleTablicyHALO7,
            double PoleTablicyHALO8,
            double PoleTablicyHALO9,
            double PoleTablicyHALO10,
            double PoleTablicyHALO11,
            double PoleTablicyHALO12,
            double PoleTablicyHALO13,
            double PoleTablicyHALO14,
            double PoleTablicyHALO15)
            throws ETangoDataProcessException {

        this.PoleTablicyHALO1 = PoleTablicyHALO1;
        this.PoleTablicyHALO2 = PoleTablicyHALO2;
        this.PoleTablicyHALO3 = PoleTablicyHALO3;
        this.PoleTablicyHALO4 = PoleTablicyHALO4;
        this.PoleTablicyHALO5 = PoleTablicyHALO5;
        this.PoleTablicyHALO6 = PoleTablicyHALO6;
        this.PoleTablicyHALO7 = PoleTablicyHALO7;
        this.PoleTablicyHALO8 = PoleTablicyHALO8;
        this.PoleTablicyHALO9 = PoleTablicyHALO9;
        this.PoleTablicyHALO10 = PoleTablicyHALO10;
        this.PoleTablicyHALO11 = PoleTablicyHALO11;
        this.PoleTablicyHALO12 = PoleTablicyHALO12;
        this.PoleTablicyHALO13 = PoleTablicyHALO13;
        this.PoleTablicyHALO14 = PoleTablicyHALO14;
        this.PoleTablicyHALO15 = PoleTablicyHALO15;

        // Each %10.0f field stays 10 wide only while the rounded value fits in ten characters. A
        // price of 12345678901 (11 digits), or -1234567890 (11 characters with the sign), makes
        // the packet 159 long and is rejected here.
        if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght) {
            throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
        }
    }

    /**
     * Decodes a received packet. The medium type recorded on the packet decides whether fixed
     * offsets or ';'-separated fields are read.
     */
    public TDType_E_HALOTable(TTangoPacket packet) throws ETangoDataProcessException {
        String data = packet.getPacketAsString();

        try {
            if (packet.getMediumType() == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
                // Serial slices start at index 3, one past the positions in the field comments,
                // and each is 10 wide. Field n spans 3 + 10*(n-1) to 13 + 10*(n-1), so field 15
                // ends at 153. trim drops the left padding that %10.0f adds.
                this.PoleTablicyHALO1 = TTangoTools.parseDouble(data.substring(3, 13).trim(), 0.0);      // 10
                this.PoleTablicyHALO2 = TTangoTools.parseDouble(data.substring(13, 23).trim(), 0.0);     // 10
                this.PoleTablicyHALO3 = TTangoTools.parseDouble(data.substring(23, 33).trim(), 0.0);     // 10
                this.PoleTablicyHALO4 = TTangoTools.parseDouble(data.substring(33, 43).trim(), 0.0);     // 10
                this.PoleTablicyHALO5 = TTangoTools.parseDouble(data.substring(43, 53).trim(), 0.0);     // 10
                this.PoleTablicyHALO6 = TTangoTools.parseDouble(data.substring(53, 63).trim(), 0.0);     // 10
                this.PoleTablicyHALO7 = TTangoTools.parseDouble(data.substring(63, 73).trim(), 0.0);     // 10
                this.PoleTablicyHALO8 = TTangoTools.parseDouble(data.substring(73, 83).trim(), 0.0);     // 10
                this.PoleTablicyHALO9 = TTangoTools.parseDouble(data.substring(83, 93).trim(), 0.0);     // 10
                this.PoleTablicyHALO10 = TTangoTools.parseDouble(data.substring(93, 103).trim(), 0.0);   // 10
                this.PoleTablicyHALO11 = TTangoTools.parseDouble(data.substring(103, 113).trim(), 0.0);  // 10
                this.PoleTablicyHALO12 = TTangoTools.parseDouble(data.substring(113, 123).trim(), 0.0);  // 10
                this.PoleTablicyHALO13 = TTangoTools.parseDouble(data.substring(123, 133).trim(), 0.0);  // 10
                this.PoleTablicyHALO14 = TTangoTools.parseDouble(data.substring(133, 143).trim(), 0.0);  // 10
                this.PoleTablicyHALO15 = TTangoTools.parseDouble(data.substring(143, 153).trim(), 0.0);  // 10

                // Re-encodes the decoded values and checks the frame length. A slice that parses
                // to a number too wide for %10.0f is refused here rather than producing a longer
                // frame later.
                if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght) {
                    throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_13);
                }
            } else if (packet.getMediumType() == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
                // split drops trailing empty strings, so the final ';' written by getPacket adds
                // no element. fields[0] holds the leading type token and is not checked. A line
                // with fewer than 16 elements fails with an index exception. This branch has no
                // length check, so values wider than ten digits pass.
                String[] fields = data.split(";");
                this.PoleTablicyHALO1 = TTangoTools.parseDouble(fields[1].trim(), 0.0);       // 10
                this.PoleTablicyHALO2 = TTangoTools.parseDouble(fields[2].trim(), 0.0);       // 10
                this.PoleTablicyHALO3 = TTangoTools.parseDouble(fields[3].trim(), 0.0);       // 10
                this.PoleTablicyHALO4 = TTangoTools.parseDouble(fields[4].trim(), 0.0);       // 10
                this.PoleTablicyHALO5 = TTangoTools.parseDouble(fields[5].trim(), 0.0);       // 10
                this.PoleTablicyHALO6 = TTangoTools.parseDouble(fields[6].trim(), 0.0);       // 10
                this.PoleTablicyHALO7 = TTangoTools.parseDouble(fields[7].trim(), 0.0);       // 10
                this.PoleTablicyHALO8 = TTangoTools.parseDouble(fields[8].trim(), 0.0);       // 10
                this.PoleTablicyHALO9 = TTangoTools.parseDouble(fields[9].trim(), 0.0);       // 10
                this.PoleTablicyHALO10 = TTangoTools.parseDouble(fields[10].trim(), 0.0);     // 10
                this.PoleTablicyHALO11 = TTangoTools.parseDouble(fields[11].trim(), 0.0);     // 10
                this.PoleTablicyHALO12 = TTangoTools.parseDouble(fields[12].trim(), 0.0);     // 10
                this.PoleTablicyHALO13 = TTangoTools.parseDouble(fields[13].trim(), 0.0);     // 10
                this.PoleTablicyHALO14 = TTangoTools.parseDouble(fields[14].trim(), 0.0);     // 10
                this.PoleTablicyHALO15 = TTangoTools.parseDouble(fields[15].trim(), 0.0);     // 10
            } else {
                // Any other medium type is refused.
                throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
            }
        } catch (Exception e) {
            // Substring bounds errors, number format errors and missing split fields are all
            // reported as EXCEPTION_0E.
            throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
        }

    }

    /**
     * Encodes the table for the given medium. Both constructors call it with SERIAL_PORT to
     * measure the frame.
     */
    @Override
    public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE tangoType) {
        if (tangoType == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
            // %10.0f rounds each value half up to a whole number and left-pads it with spaces to
            // 10 characters. For example, 1234.6 becomes six spaces followed by 1235, so
            // fractional parts are never transmitted.
            String s = String.format("%s%s%10.0f%10.0f%10.0f%10.0f%10.0f%10.0f%10.0f%10.0f%10.0f%10.0f%10.0f%10.0f%10.0f%10.0f%10.0f",
                    D,
                    Typ_zadania,
                    PoleTablicyHALO1,
                    PoleTablicyHALO2,
                    PoleTablicyHALO3,
                    PoleTablicyHALO4,
                    PoleTablicyHALO5,
                    PoleTablicyHALO6,
                    PoleTablicyHALO7,
                    PoleTablicyHALO8,
                    PoleTablicyHALO9,
                    PoleTablicyHALO10,
                    PoleTablicyHALO11,
                    PoleTablicyHALO12,
                    PoleTablicyHALO13,
                    PoleTablicyHALO14,
                    PoleTablicyHALO15);
            // createPacket receives the literal true, matching isLastPacket.
            return new TTangoPacket(TTangoTools.createPacket(s, true));
        } else if (tangoType == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
            // The FTP line starts with Typ_zadania alone, without the D prefix. %.0f writes each
            // value rounded and unpadded, for example E;1235;0;...;0; with a trailing ';'.
            String s = String.format("%s;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;",
                    Typ_zadania,
                    PoleTablicyHALO1,
                    PoleTablicyHALO2,
                    PoleTablicyHALO3,
                    PoleTablicyHALO4,
                    PoleTablicyHALO5,
                    PoleTablicyHALO6,
                    PoleTablicyHALO7,
                    PoleTablicyHALO8,
                    PoleTablicyHALO9,
                    PoleTablicyHALO10,
                    PoleTablicyHALO11,
                    PoleTablicyHALO12,
                    PoleTablicyHALO13,
                    PoleTablicyHALO14,
                    PoleTablicyHALO15);
            return new TTangoPacket(s, true);
        } else {
            // Unsupported medium types yield a TTangoPacket from its no-argument constructor
            // instead of an exception.
            return new TTangoPacket();
        }
    }

    @Override
    public boolean isLastPacket() {
        return this.isLastPacket;
    }
}
