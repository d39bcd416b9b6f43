/*
 * Holds the 36 option values of a task "A", subtype "#08" programming record and converts them to
 * and from two wire forms: a fixed-width serial packet and a semicolon-separated FTP record. The
 * value constructor stores the options and then builds the serial packet once, so values that do
 * not fit their columns are rejected when the object is created. The packet constructor reads the
 * fields either by fixed offsets or by split index, depending on the packet's medium type, and
 * turns any failure into ETangoDataProcessException. getPacket is the one encoder, used both for
 * output and for the length checks in the constructors.
 */
package pl.com.galnolix.tango.packets.programming;

import java.util.BitSet;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

/**
 * Field numbers 1 to 36 match split indexes 1 to 36 of the FTP record and the argument order of
 * both format strings in getPacket, so adding or moving an option means changing all four places
 * together.
 */
public class TDType_A_OptionsEx2 implements ITangoResult {

    /**
     * The three prefixes open the serial body as "D", "A", "#08" (5 characters); the FTP form
     * drops D and writes "A#08" with no separator, so that text lands in split index 0 and is
     * never read back.
     */
    private final String D = "D";
    private final String Typ_zadania = "A";
    private final String Podtyp_zadania = "#08";
    
    /**
     * Opcja_1 to Opcja_12 travel as uppercase hex in a 2-character column: 10 is written " A" and
     * read back by trimming and parsing with radix 16; values above 255, or negative ones, give
     * more than 2 hex digits and fail the length check.
     */
    public final int Opcja_1; //  2
    public final int Opcja_2; //  2
    public final int Opcja_3; //  2
    public final int Opcja_4; //  2
    public final int Opcja_5; //  2
    public final int Opcja_6; //  2
    public final int Opcja_7; //  2
    public final int Opcja_8; //  2
    public final int Opcja_9; //  2
    public final int Opcja_10; // 2
    public final int Opcja_11; // 2
    public final int Opcja_12; // 2
    /**
     * Opcja_13 and Opcja_14 are right-aligned by %100s and %20s and trimmed on the serial parse,
     * so the padding does not survive a round trip.
     */
    public final String Opcja_13; //  100
    public final String Opcja_14; //  20
    /**
     * Opcja_15 and Opcja_28 to Opcja_36 go through TTangoTools.bitSetToHex and hexToBitSet and
     * occupy 8-character columns.
     */
    public final BitSet Opcja_15; //  8
    /**
     * Opcja_16, 17, 21 and 22 are right-aligned like Opcja_13 but are not trimmed on the serial
     * parse, so "abc" written at %40s comes back as 37 spaces followed by "abc".
     */
    public final String Opcja_16; //    40
    public final String Opcja_17; //  40
    /**
     * Opcja_18 to Opcja_20 and Opcja_23 to Opcja_27 are decimal, written with %d and parsed with
     * radix 10; Opcja_19 at %6d holds up to 999999, while 1000000 makes the body one character
     * longer and the constructor throw.
     */
    public final int Opcja_18; //     2
    public final int Opcja_19; //   6
    public final int Opcja_20; //   2
    public final String Opcja_21; //   20
    public final String Opcja_22; //   15
    public final int Opcja_23; //   4
    public final int Opcja_24; // 4
    public final int Opcja_25; //     2
    public final int Opcja_26; //   3
    public final int Opcja_27; //   3
    public final BitSet Opcja_28;
    public final BitSet Opcja_29;
    public final BitSet Opcja_30;
    public final BitSet Opcja_31;
    public final BitSet Opcja_32;
    public final BitSet Opcja_33;
    public final BitSet Opcja_34;
    public final BitSet Opcja_35;
    public final BitSet Opcja_36;
    
    /**
     * Constant, so isLastPacket always reports true.
     */
    private final boolean isLastPacket = true;
    /**
     * Expected length of the serial packet string; the formatted body is 370 characters when every
     * field fits (5 prefix, 24 hex, 100+20+8+40+40, 2+6+2, 20+15, 4+4+2+3+3, 9×8), and the rest
     * comes from createPacket.
     */
    private final int packetLenght = 376;

    /**
     * Takes the options in field order; no check happens until every field is assigned, because
     * the check below needs the complete encoding.
     */
    public TDType_A_OptionsEx2(int opcja_1, int opcja_2, int opcja_3, int opcja_4, int opcja_5, int opcja_6, int opcja_7, int opcja_8, int opcja_9, int opcja_10, int opcja_11, int opcja_12, String opcja_13, String opcja_14, BitSet opcja_15, String opcja_16, String opcja_17, int opcja_18, int opcja_19, int opcja_20, String opcja_21, String opcja_22, int opcja_23, int opcja_24, int opcja_25, int opcja_26, int opcja_27, BitSet opcja_28, BitSet opcja_29, BitSet opcja_30, BitSet opcja_31, BitSet opcja_32, BitSet opcja_33, BitSet opcja_34, BitSet opcja_35, BitSet opcja_36) throws ETangoDataProcessException {
        Opcja_1 = opcja_1;
        Opcja_2 = opcja_2;
        Opcja_3 = opcja_3;
        Opcja_4 = opcja_4;
        Opcja_5 = opcja_5;
        Opcja_6 = opcja_6;
        Opcja_7 = opcja_7;
        Opcja_8 = opcja_8;
        Opcja_9 = opcja_9;
        Opcja_10 = opcja_10;
        Opcja_11 = opcja_11;
        Opcja_12 = opcja_12;
        Opcja_13 = opcja_13;
        Opcja_14 = opcja_14;
        Opcja_15 = opcja_15;
        Opcja_16 = opcja_16;
        Opcja_17 = opcja_17;
        Opcja_18 = opcja_18;
        Opcja_19 = opcja_19;
        Opcja_20 = opcja_20;
        Opcja_21 = opcja_21;
        Opcja_22 = opcja_22;
        Opcja_23 = opcja_23;
        Opcja_24 = opcja_24;
        Opcja_25 = opcja_25;
        Opcja_26 = opcja_26;
        Opcja_27 = opcja_27;
        Opcja_28 = opcja_28;
        Opcja_29 = opcja_29;
        Opcja_30 = opcja_30;
        Opcja_31 = opcja_31;
        Opcja_32 = opcja_32;
        Opcja_33 = opcja_33;
        Opcja_34 = opcja_34;
        Opcja_35 = opcja_35;
        Opcja_36 = opcja_36;
        
        // Format widths pad but never truncate, so this comparison is what rejects over-long
        // values: a 101-character Opcja_13, or Opcja_1 = 256 written as "100", makes the packet
        // 377 characters and throws EXCEPTION_0E.
        if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght) {
            throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
        }
    }

    /**
     * Decodes a received packet using fixed offsets for SERIAL_PORT and semicolon fields for
     * FTP_MANAGER; any other medium throws EXCEPTION_0E.
     */
    public TDType_A_OptionsEx2( final TTangoPacket packet) throws ETangoDataProcessException {
        String s = packet.getPacketAsString();

        try {
            // Each substring offset is one past the field's position in the body that getPacket
            // formats: Opcja_1 sits at 5..7 in the body and is read at 6..8 here, and Opcja_36 at
            // 362..370 is read at 363..371. Numeric fields are trimmed before parsing because the
            // format right-aligns them with spaces.
            if (packet.getMediumType() == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
                //  2
                Opcja_1 = Integer.parseInt(s.substring(6, 8).trim(), 16);
                //  2
                Opcja_2 = Integer.parseInt(s.substring(8, 10).trim(), 16);
                //  2
                Opcja_3 = Integer.parseInt(s.substring(10, 12).trim(), 16);
                //  2
                Opcja_4 = Integer.parseInt(s.substring(12, 14).trim(), 16);
                //  2
                Opcja_5 = Integer.parseInt(s.substring(14, 16).trim(), 16);
                //  2
                Opcja_6 = Integer.parseInt(s.substring(16, 18).trim(), 16);
                //  2
                Opcja_7 = Integer.parseInt(s.substring(18, 20).trim(), 16);
                //  2
                Opcja_8 = Integer.parseInt(s.substring(20, 22).trim(), 16);
                //     2
                Opcja_9 = Integer.parseInt(s.substring(22, 24).trim(), 16);
                //  2
                Opcja_10 = Integer.parseInt(s.substring(24, 26).trim(), 16);
                //  2
                Opcja_11 = Integer.parseInt(s.substring(26, 28).trim(), 16);
                //  2
                Opcja_12 = Integer.parseInt(s.substring(28, 30).trim(), 16);
                //  100
                Opcja_13 = s.substring(30, 130).trim(); 
                //  20
                Opcja_14 = s.substring(130, 150).trim();                     
                //  8 
                Opcja_15 = TTangoTools.hexToBitSet(s.substring(150, 158).trim());
                //  40
                Opcja_16 = s.substring(158, 198);
                //  40
                Opcja_17 = s.substring(198, 238);
                //     2
                Opcja_18 = Integer.parseInt(s.substring(238, 240).trim());
                //   6
                Opcja_19 = Integer.parseInt(s.substring(240, 246).trim());
                //   2
                Opcja_20 = Integer.parseInt(s.substring(246, 248).trim());  
                //   20
                Opcja_21 = s.substring(248, 268);
                //   15
                Opcja_22 = s.substring(268, 283);
                //   4
                Opcja_23 = Integer.parseInt(s.substring(283, 287).trim());  
                //  4
                Opcja_24 = Integer.parseInt(s.substring(287, 291).trim());  
                //     2
                Opcja_25 = Integer.parseInt(s.substring(291, 293).trim());  
                //   3
                Opcja_26 = Integer.parseInt(s.substring(293, 296).trim());  
                //   3
                Opcja_27 = Integer.parseInt(s.substring(296, 299).trim());  
                //   8
                Opcja_28 = TTangoTools.hexToBitSet(s.substring(299, 307).trim());
                //   8
                Opcja_29 = TTangoTools.hexToBitSet(s.substring(307, 315).trim());
                //   8
                Opcja_30 = TTangoTools.hexToBitSet(s.substring(315, 323).trim());
                //   8
                Opcja_31 = TTangoTools.hexToBitSet(s.substring(323, 331).trim());
                //   8
                Opcja_32 = TTangoTools.hexToBitSet(s.substring(331, 339).trim());
                //   8
                Opcja_33 = TTangoTools.hexToBitSet(s.substring(339, 347).trim());
                //   8
                Opcja_34 = TTangoTools.hexToBitSet(s.substring(347, 355).trim());
                //   8
                Opcja_35 = TTangoTools.hexToBitSet(s.substring(355, 363).trim());
                //   8
                Opcja_36 = TTangoTools.hexToBitSet(s.substring(363, 371).trim());
                
                // Re-encodes the parsed values and checks the length, so a packet whose fields
                // decode but do not re-encode to 376 characters is rejected; only the serial
                // branch runs this check.
                if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght) {
                    throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_13);
                }
            } else if (packet.getMediumType() == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
                // split drops trailing empty strings, so the closing ';' adds no entry; s2[0]
                // holds "A#08" and s2[1] to s2[36] map to Opcja_1 to Opcja_36. A ';' inside a text
                // option would create an extra entry and shift every later index.
                String[] s2 = s.split(";");

                //  2
                Opcja_1 = Integer.parseInt(s2[1].trim(), 16);
                //  2
                Opcja_2 = Integer.parseInt(s2[2].trim(), 16);
                //  2
                Opcja_3 = Integer.parseInt(s2[3].trim(), 16);
                //  2
                Opcja_4 = Integer.parseInt(s2[4].trim(), 16);
                //  2
                Opcja_5 = Integer.parseInt(s2[5].trim(), 16);
                //  2
                Opcja_6 = Integer.parseInt(s2[6].trim(), 16);
                //  2
                Opcja_7 = Integer.parseInt(s2[7].trim(), 16);
                //  2
                Opcja_8 = Integer.parseInt(s2[8].trim(), 16);
                //  2
                Opcja_9 = Integer.parseInt(s2[9].trim(), 16);
                //  2
                Opcja_10 = Integer.parseInt(s2[10].trim(), 16);
                //  2
                Opcja_11 = Integer.parseInt(s2[11].trim(), 16);
                //  2
                Opcja_12 = Integer.parseInt(s2[12].trim(), 16);
                //  100
                Opcja_13 = s2[13].trim(); 
                //  20
                Opcja_14 = s2[14].trim();                     
                //  8 
                Opcja_15 = TTangoTools.hexToBitSet(s2[15].trim());
                //  40
                Opcja_16 = s2[16];
                //  40
                Opcja_17 = s2[17];
                //     2
                Opcja_18 = Integer.parseInt(s2[18].trim());
                //   6
                Opcja_19 = Integer.parseInt(s2[19].trim());
                //   2
                Opcja_20 = Integer.parseInt(s2[20].trim());  
                //   20
                Opcja_21 = s2[21];
                //   15
                Opcja_22 = s2[22];
                //   4
                Opcja_23 = Integer.parseInt(s2[23].trim());  
                //   4
                Opcja_24 = Integer.parseInt(s2[24].trim());  
                //     2
                Opcja_25 = Integer.parseInt(s2[25].trim());  
                //   3
                Opcja_26 = Integer.parseInt(s2[26].trim());  
                //   3
                Opcja_27 = Integer.parseInt(s2[27].trim());  
                //   8
                Opcja_28 = TTangoTools.hexToBitSet(s2[28].trim());
                //   8
                Opcja_29 = TTangoTools.hexToBitSet(s2[29].trim());
                //   8
                Opcja_30 = TTangoTools.hexToBitSet(s2[30].trim());
                //   8
                Opcja_31 = TTangoTools.hexToBitSet(s2[31].trim());
                //   8
                Opcja_32 = TTangoTools.hexToBitSet(s2[32].trim());
                //   8
                Opcja_33 = TTangoTools.hexToBitSet(s2[33].trim());
                //   8
                Opcja_34 = TTangoTools.hexToBitSet(s2[34].trim());
                //   8
                Opcja_35 = TTangoTools.hexToBitSet(s2[35].trim());
                //   8
                Opcja_36 = TTangoTools.hexToBitSet(s2[36].trim());                
            } else {
                // Only the two media handled above have a layout in this class.
                throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
            }
        } catch (Exception e) {
            // Replaces every failure inside the try with EXCEPTION_0E, including substring or
            // array index errors from a short packet and NumberFormatException from parseInt or
            // non-hex digits.
            throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
        }
    }

    /**
     * Encodes the fields for the requested medium: SERIAL_PORT gives a padded fixed-width body
     * passed through TTangoTools.createPacket, FTP_MANAGER gives an unpadded semicolon record, and
     * any other type gives an empty TTangoPacket.
     */
    @Override
    public TTangoPacket getPacket(final ITangoEngine.TANGO_TYPE engine_type) {
        if (engine_type == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
            // Options 1 to 12 are turned into uppercase hex strings before formatting and fill %2s
            // right-aligned, while options 18 to 27 stay decimal through %d; the order and widths
            // here must match the offsets in the packet constructor.
            String pakiet2 = String.format("%s%s%s%2s%2s%2s%2s%2s%2s%2s%2s%2s%2s%2s%2s%100s%20s%8s%40s%40s%2d%6d%2d%20s%15s%4d%4d%2d%3d%3d%8s%8s%8s%8s%8s%8s%8s%8s%8s",
                    D,
                    Typ_zadania, 
                    Podtyp_zadania, 
                    Integer.toHexString(Opcja_1).toUpperCase(),
                    Integer.toHexString(Opcja_2).toUpperCase(),
                    Integer.toHexString(Opcja_3).toUpperCase(),
                    Integer.toHexString(Opcja_4).toUpperCase(),
                    Integer.toHexString(Opcja_5).toUpperCase(),
                    Integer.toHexString(Opcja_6).toUpperCase(),
                    Integer.toHexString(Opcja_7).toUpperCase(),
                    Integer.toHexString(Opcja_8).toUpperCase(),
                    Integer.toHexString(Opcja_9).toUpperCase(),
                    Integer.toHexString(Opcja_10).toUpperCase(),
                    Integer.toHexString(Opcja_11).toUpperCase(),
                    Integer.toHexString(Opcja_12).toUpperCase(),
                    Opcja_13,
                    Opcja_14,
                    TTangoTools.bitSetToHex(Opcja_15),
                    Opcja_16,
                    Opcja_17,
                    Opcja_18,
                    Opcja_19,
                    Opcja_20,
                    Opcja_21,
                    Opcja_22,
                    Opcja_23,
                    Opcja_24,
                    Opcja_25,
                    Opcja_26,
                    Opcja_27,
                    TTangoTools.bitSetToHex(Opcja_28),
                    TTangoTools.bitSetToHex(Opcja_29),
                    TTangoTools.bitSetToHex(Opcja_30),
                    TTangoTools.bitSetToHex(Opcja_31),
                    TTangoTools.bitSetToHex(Opcja_32),
                    TTangoTools.bitSetToHex(Opcja_33),
                    TTangoTools.bitSetToHex(Opcja_34),
                    TTangoTools.bitSetToHex(Opcja_35),
                    TTangoTools.bitSetToHex(Opcja_36));

            // createPacket receives the 370-character body, and its result is what both
            // constructors measure against packetLenght.
            return new TTangoPacket(TTangoTools.createPacket(pakiet2, true));
        } else if (engine_type == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {

            // No padding is applied here, so FTP records vary in length and are never
            // length-checked; for example, Opcja_1 = 10 is written as just "A" between semicolons,
            // and Opcja_16 keeps whatever spaces it holds.
            String pakiet = String.format("%s%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%d;%d;%d;%s;%s;%d;%d;%d;%d;%d;%s;%s;%s;%s;%s;%s;%s;%s;%s;",
                    Typ_zadania,
                    Podtyp_zadania,
                    Integer.toHexString(Opcja_1).toUpperCase(),
                    Integer.toHexString(Opcja_2).toUpperCase(),
                    Integer.toHexString(Opcja_3).toUpperCase(),
                    Integer.toHexString(Opcja_4).toUpperCase(),
                    Integer.toHexString(Opcja_5).toUpperCase(),
                    Integer.toHexString(Opcja_6).toUpperCase(),
                    Integer.toHexString(Opcja_7).toUpperCase(),
                    Integer.toHexString(Opcja_8).toUpperCase(),
                    Integer.toHexString(Opcja_9).toUpperCase(),
                    Integer.toHexString(Opcja_10).toUpperCase(),
                    Integer.toHexString(Opcja_11).toUpperCase(),
                    Integer.toHexString(Opcja_12).toUpperCase(),
                    Opcja_13,
                    Opcja_14,
                    TTangoTools.bitSetToHex(Opcja_15),
                    Opcja_16,
                    Opcja_17,
                    Opcja_18,
                    Opcja_19,
                    Opcja_20,
                    Opcja_21,
                    Opcja_22,
                    Opcja_23,
                    Opcja_24,
                    Opcja_25,
                    Opcja_26,
                    Opcja_27,
                    TTangoTools.bitSetToHex(Opcja_28),
                    TTangoTools.bitSetToHex(Opcja_29),
                    TTangoTools.bitSetToHex(Opcja_30),
                    TTangoTools.bitSetToHex(Opcja_31),
                    TTangoTools.bitSetToHex(Opcja_32),
                    TTangoTools.bitSetToHex(Opcja_33),
                    TTangoTools.bitSetToHex(Opcja_34),
                    TTangoTools.bitSetToHex(Opcja_35),
                    TTangoTools.bitSetToHex(Opcja_36));

            // Built straight from the record text, without going through createPacket.
            return new TTangoPacket(pakiet, true);
        } else {
            // An unhandled medium type gets a default TTangoPacket rather than an exception.
            return new TTangoPacket();
        }
    }

    @Override
    public boolean isLastPacket() {
        return isLastPacket;
    }
}
