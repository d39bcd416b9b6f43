/*
 * Holds one set of options for an "A" task of subtype "#00" and converts it between two wire
 * forms: a fixed-width serial frame and a semicolon-separated line for the FTP manager. The value
 * constructor stores the fields and then builds the serial frame once to check its length. The
 * packet constructor picks a parsing layout from the incoming packet's medium type and, for serial
 * input, re-encodes the result to check it the same way. getPacket is the one place where both
 * forms are produced, so both constructors depend on its serial output for validation.
 */
package pl.com.galnolix.tango.packets.programming;

import java.util.BitSet;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_A_OptionsEx implements ITangoResult {

    // nie zmieniające się parametry pola D i pola A
    private final String D = "D";
    /**
     * Header constants: in the serial body D, A and #00 take the first five characters, while the
     * FTP form leaves out D and writes A#00 as its first field.
     */
    private final String Typ_zadania = "A";
    private final String Podtyp_zadania = "#00";
    // parametry przekazane w obiekcie:
    //------------
    public final int Opcja_1; // Tryb akceptacji znaku (1-normalna akceptacja kodu (BCR), 2-szybka akceptacja kodu (wymagana dla KIE))
    /**
     * Opcja_1 to Opcja_9 travel as uppercase hexadecimal; in the serial frame each gets a
     * two-character slot padded with spaces on the left, so only 0 to 255 fit, e.g. 10 becomes "
     * A".
     */
    public final int Opcja_2; // Prefiks znaków systemowych
    public final int Opcja_3; // Sufiks 1
    public final int Opcja_4; // Sufiks 2
    public final int Opcja_5; // Długość kodu do skanowania
    public final int Opcja_6; // Interwał kolejnego odczytu kodu ciągłego
    public final int Opcja_7; // Pole nieużywane
    public final int Opcja_8; // Pole nieużywane
    public final int Opcja_9; // Pole nieużywane
    public final String Opcja_10; // Nazwa kodera (tylko po RS). Pole podaję tylko dla kodera polączonego po RS; przy komunikacji po USB = 0
    public final String Opcja_11; // Pole nieużywane
    /**
     * Opcja_12 to Opcja_14 travel as decimal, in serial slots of four, four and two characters,
     * e.g. 5 in Opcja_12 becomes "   5".
     */
    public final int Opcja_12; // Tryb pracy wskaźników
    public final int Opcja_13; // Enable/Disable Timeout
    public final int Opcja_14; // Czas Timeout
    /**
     * Opcja_15 to Opcja_21 are written through TTangoTools.bitSetToHex into eight-character slots
     * and read back with hexToBitSet.
     */
    public final BitSet Opcja_15;
    public final BitSet Opcja_16;
    public final BitSet Opcja_17;
    public final BitSet Opcja_18;
    public final BitSet Opcja_19;
    public final BitSet Opcja_20;
    public final BitSet Opcja_21;
    //------------
    // parametry meta dane (ich wartości)
    private final boolean isLastPacket = true;
    /**
     * Expected length of the finished serial packet; the body formatted in getPacket is 129
     * characters (5 header + 9×2 + 2×20 + 4+4+2 + 7×8) when every field fits its slot.
     */
    private final int packetLenght = 135;

    /**
     * No field is range-checked directly; validation comes only from the length of the serial
     * packet built below. A value wider than its slot lengthens the formatted body that this check
     * measures: Opcja_1 = 256 gives "100" (three characters), a negative value gives eight
     * (toHexString(-1) is "FFFFFFFF"), and an Opcja_10 longer than 20 characters is not cut.
     */
    public TDType_A_OptionsEx(
            int opcja_1,
            int opcja_2,
            int opcja_3,
            int opcja_4,
            int opcja_5,
            int opcja_6,
            int opcja_7,
            int opcja_8,
            int opcja_9,
            String opcja_10,
            String opcja_11,
            int opcja_12,
            int opcja_13,
            int opcja_14,
            BitSet opcja_15,
            BitSet opcja_16,
            BitSet opcja_17,
            BitSet opcja_18,
            BitSet opcja_19,
            BitSet opcja_20,
            BitSet opcja_21)
            throws ETangoDataProcessException {
        this.Opcja_1 = opcja_1;
        this.Opcja_2 = opcja_2;
        this.Opcja_3 = opcja_3;
        this.Opcja_4 = opcja_4;
        this.Opcja_5 = opcja_5;
        this.Opcja_6 = opcja_6;
        this.Opcja_7 = opcja_7;
        this.Opcja_8 = opcja_8;
        this.Opcja_9 = opcja_9;
        this.Opcja_10 = opcja_10;
        this.Opcja_11 = opcja_11;
        this.Opcja_12 = opcja_12;
        this.Opcja_13 = opcja_13;
        this.Opcja_14 = opcja_14;
        this.Opcja_15 = opcja_15;
        this.Opcja_16 = opcja_16;
        this.Opcja_17 = opcja_17;
        this.Opcja_18 = opcja_18;
        this.Opcja_19 = opcja_19;
        this.Opcja_20 = opcja_20;
        this.Opcja_21 = opcja_21;
        // sprawdź poprawność wygenerowanej ramki
        String packetAsString = getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString();
        // A null Opcja_10 or Opcja_11 is not rejected by this check, because String.format renders
        // null as the text "null" padded to 20.
        if (packetAsString.length() != packetLenght) {
            throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
        }
    }

    /**
     * Any exception raised inside the try is rethrown as EXCEPTION_0E, so callers see that one
     * type for every failure. This covers a NumberFormatException from a non-numeric slot, a
     * substring or split index past the end, and the EXCEPTION_13 thrown below.
     */
    public TDType_A_OptionsEx(TTangoPacket packet) throws ETangoDataProcessException {
        String packetAsString = packet.getPacketAsString();
        try {
            if (packet.getMediumType() == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
                // wczytanie parametrów meta i parametrów
                Opcja_1 = Integer.parseInt(packetAsString.substring(6, 8).trim(), 16);
                Opcja_2 = Integer.parseInt(packetAsString.substring(8, 10).trim(), 16);
                Opcja_3 = Integer.parseInt(packetAsString.substring(10, 12).trim(), 16);
                Opcja_4 = Integer.parseInt(packetAsString.substring(12, 14).trim(), 16);
                Opcja_5 = Integer.parseInt(packetAsString.substring(14, 16).trim(), 16);
                Opcja_6 = Integer.parseInt(packetAsString.substring(16, 18).trim(), 16);
                Opcja_7 = Integer.parseInt(packetAsString.substring(18, 20).trim(), 16);
                Opcja_8 = Integer.parseInt(packetAsString.substring(20, 22).trim(), 16);
                Opcja_9 = Integer.parseInt(packetAsString.substring(22, 24).trim(), 16);
                // Opcja_10 and Opcja_11 keep their padding: "ABC" is read back as seventeen spaces
                // followed by ABC, and formatting at width 20 reproduces it unchanged.
                Opcja_10 = packetAsString.substring(24, 44);
                Opcja_11 = packetAsString.substring(44, 64);
                // These three are parsed in base 10, matching the %d slots used to write them.
                Opcja_12 = Integer.parseInt(packetAsString.substring(64, 68).trim());
                Opcja_13 = Integer.parseInt(packetAsString.substring(68, 72).trim());
                Opcja_14 = Integer.parseInt(packetAsString.substring(72, 74).trim());
                Opcja_15 = TTangoTools.hexToBitSet(packetAsString.substring(74, 82));
                Opcja_16 = TTangoTools.hexToBitSet(packetAsString.substring(82, 90));
                Opcja_17 = TTangoTools.hexToBitSet(packetAsString.substring(90, 98));
                Opcja_18 = TTangoTools.hexToBitSet(packetAsString.substring(98, 106));
                Opcja_19 = TTangoTools.hexToBitSet(packetAsString.substring(106, 114));
                Opcja_20 = TTangoTools.hexToBitSet(packetAsString.substring(114, 122));
                Opcja_21 = TTangoTools.hexToBitSet(packetAsString.substring(122, 130));
                // sprawdź poprawność obiektu
                if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght) {
                    throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_13);
                }
            } else if (packet.getMediumType() == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
                // wczytanie parametrów meta i parametrów
                String[] split = packetAsString.split(";");
                Opcja_1 = Integer.parseInt(split[1].trim(), 16);
                Opcja_2 = Integer.parseInt(split[2].trim(), 16);
                Opcja_3 = Integer.parseInt(split[3].trim(), 16);
                Opcja_4 = Integer.parseInt(split[4].trim(), 16);
                Opcja_5 = Integer.parseInt(split[5].trim(), 16);
                Opcja_6 = Integer.parseInt(split[6].trim(), 16);
                Opcja_7 = Integer.parseInt(split[7].trim(), 16);
                Opcja_8 = Integer.parseInt(split[8].trim(), 16);
                Opcja_9 = Integer.parseInt(split[9].trim(), 16);
                // Taken as they are, without trim, since the FTP form writes these two fields
                // without padding.
                Opcja_10 = split[10];
                Opcja_11 = split[11];
                Opcja_12 = Integer.parseInt(split[12].trim());
                Opcja_13 = Integer.parseInt(split[13].trim());
                Opcja_14 = Integer.parseInt(split[14].trim());
                Opcja_15 = TTangoTools.hexToBitSet(split[15]);
                Opcja_16 = TTangoTools.hexToBitSet(split[16]);
                Opcja_17 = TTangoTools.hexToBitSet(split[17]);
                Opcja_18 = TTangoTools.hexToBitSet(split[18]);
                Opcja_19 = TTangoTools.hexToBitSet(split[19]);
                Opcja_20 = TTangoTools.hexToBitSet(split[20]);
                Opcja_21 = TTangoTools.hexToBitSet(split[21]);
            } else {
                // Only SERIAL_PORT and FTP_MANAGER have a layout; any other medium is rejected.
                throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
            }
        } catch (Exception e) {
            throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
        }
    }

    /**
     * Receivers other than SERIAL_PORT and FTP_MANAGER get an empty TTangoPacket instead of an
     * exception.
     */
    @Override
    public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE receiver) {
        if (receiver == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
            // Every %2s, %20s and %8s pads on the left and never truncates, so the body is 129
            // characters only when each value fits its slot.
            String packet = String.format("%s%s%s"
                    + "%2s%2s%2s"
                    + "%2s%2s%2s"
                    + "%2s%2s%2s"
                    + "%20s%20s"
                    + "%4d%4d%2d"
                    + "%8s%8s%8s%8s%8s%8s%8s",
                    D, Typ_zadania, Podtyp_zadania,
                    Integer.toHexString(Opcja_1).toUpperCase(), Integer.toHexString(Opcja_2).toUpperCase(), Integer.toHexString(Opcja_3).toUpperCase(),
                    Integer.toHexString(Opcja_4).toUpperCase(), Integer.toHexString(Opcja_5).toUpperCase(), Integer.toHexString(Opcja_6).toUpperCase(),
                    Integer.toHexString(Opcja_7).toUpperCase(), Integer.toHexString(Opcja_8).toUpperCase(), Integer.toHexString(Opcja_9).toUpperCase(),
                    Opcja_10, Opcja_11,
                    Opcja_12, Opcja_13, Opcja_14,
                    TTangoTools.bitSetToHex(Opcja_15), TTangoTools.bitSetToHex(Opcja_16), TTangoTools.bitSetToHex(Opcja_17),
                    TTangoTools.bitSetToHex(Opcja_18), TTangoTools.bitSetToHex(Opcja_19), TTangoTools.bitSetToHex(Opcja_20),
                    TTangoTools.bitSetToHex(Opcja_21));
            return new TTangoPacket(TTangoTools.createPacket(packet, true));
        } else if (receiver == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
            // utwórz format pakietu dla menedżera FTP
            String packet = String.format("%s%s;"
                    + "%s;%s;%s;"
                    + "%s;%s;%s;"
                    + "%s;%s;%s;"
                    + "%s;%s;"
                    + "%d;%d;%d;"
                    + "%s;%s;%s;%s;%s;%s;%s;",
                    Typ_zadania, Podtyp_zadania,
                    Integer.toHexString(Opcja_1).toUpperCase(), Integer.toHexString(Opcja_2).toUpperCase(), Integer.toHexString(Opcja_3).toUpperCase(),
                    Integer.toHexString(Opcja_4).toUpperCase(), Integer.toHexString(Opcja_5).toUpperCase(), Integer.toHexString(Opcja_6).toUpperCase(),
                    Integer.toHexString(Opcja_7).toUpperCase(), Integer.toHexString(Opcja_8).toUpperCase(), Integer.toHexString(Opcja_9).toUpperCase(),
                    Opcja_10, Opcja_11,
                    Opcja_12, Opcja_13, Opcja_14,
                    TTangoTools.bitSetToHex(Opcja_15), TTangoTools.bitSetToHex(Opcja_16), TTangoTools.bitSetToHex(Opcja_17),
                    TTangoTools.bitSetToHex(Opcja_18), TTangoTools.bitSetToHex(Opcja_19), TTangoTools.bitSetToHex(Opcja_20),
                    TTangoTools.bitSetToHex(Opcja_21));
            return new TTangoPacket(packet, true);
        } else {
            // zwróć pusty pakiet
            return new TTangoPacket();
        }
    }

    /**
     * Always true: each instance is sent or received as a single packet.
     */
    @Override
    public boolean isLastPacket() {
        return isLastPacket;
    }
}
