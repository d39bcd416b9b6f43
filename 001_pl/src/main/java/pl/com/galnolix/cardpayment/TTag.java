/*
 * Builds and parses single tag-length-value records as byte arrays. Each factory method writes a
 * one- or two-byte tag identifier, a length field from codeLengthBytes and the value bytes into
 * byteValue, and records how many bytes each part takes. createReceived does the reverse for
 * incoming bytes: it reads the tag width from the first byte and the value length through
 * decodeLengthBytes. The getValueAs methods all start from getValue, which cuts out the value part
 * using the stored part lengths. They read it as an unsigned number, text, packed digits or a
 * two-decimal amount. Every instance also carries a readable description, built once at creation
 * and returned by toString.
 */
package pl.com.galnolix.cardpayment;

import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

//<editor-fold defaultstate="collapsed" desc="public class TTag ">
public class TTag {

    /**
     * The whole encoded record: tag bytes, then length bytes, then value bytes, in that order.
     */
    private byte[] byteValue;
    /**
     * fieldLen plus lengthLen gives the offset of the value inside byteValue and valueLen its
     * size, so all three must match byteValue or getValue returns the wrong slice.
     */
    private int fieldLen;
    private int lengthLen;
    private int valueLen;
    private String description;

    /**
     * Private, so instances come only from the factory methods, and each of them must set all five
     * fields.
     */
    private TTag(){

    }

    /**
     * Builds tag DF01 with a two-byte value; its length field is the single byte 0x02, since 2 is
     * at most 127.
     */
    public static TTag createDF01(byte dataOne, byte dataTwo){
        TTag tag = new TTag();
        final byte[] field = new byte[]{(byte)0xDF, (byte)0x01};
        final byte[] length = tag.codeLengthBytes(2);
        final byte[] value = new byte[]{dataOne, dataTwo};
        tag.byteValue = TTools.splitTables(field, length, value);
        tag.fieldLen = field.length;
        tag.lengthLen = length.length;
        tag.valueLen = value.length;
        // getBytesDescription reads byteValue, so the description can only be built after
        // byteValue is set; every factory keeps this order.
        tag.description = String.format(
            "DF01 - Transaction/action type\nValue: %02X%02X\nBytes: %s", dataOne, dataTwo, tag.getBytesDescription());
        return tag;
    }

    public static TTag createDC(String registerID){
        TTag tag = new TTag();
        // The identifier is cut by strMax to at most 8 characters and then padded with leading
        // spaces, e.g. "123" becomes five spaces followed by "123", right-aligned in a field whose
        // declared length is always 8.
        String s = TTools.strMax(registerID, 8);
        while(s.length() < 8){
            s = " " + s;
        }
        final byte[] field = new byte[]{(byte)0xDC};
        final byte[] length = tag.codeLengthBytes(8);
        final byte[] value = TTools.strLSBBytes(s);
        tag.byteValue = TTools.splitTables(field, length, value);
        tag.fieldLen = field.length;
        tag.lengthLen = length.length;
        tag.valueLen = value.length;
        tag.description = String.format(
            "DC - Cash register ID\nValue: %s\nBytes: %s", s, tag.getBytesDescription());
        return tag;
    }

    /**
     * Converts the text from UTF8 to the requested Polish character set before encoding. The
     * length field counts the characters of the converted string, e.g. "abc" gives the length byte
     * 0x03, while a text longer than 127 characters gets a multi-byte length field.
     */
    public static TTag createStringANS(byte tagField, String text, TTools.PlCharSet plCharSet){
        TTag tag = new TTag();
        final String s = TTools.convertPl(text, TTools.PlCharSet.UTF8, plCharSet);
        final byte[] field = new byte[]{tagField};
        final byte[] length = tag.codeLengthBytes(s.length());
        final byte[] value = TTools.strLSBBytes(s);
        tag.byteValue = TTools.splitTables(field, length, value);
        tag.fieldLen = field.length;
        tag.lengthLen = length.length;
        tag.valueLen = value.length;
        tag.description = String.format(
            "%02X - string\nText: %s\nBytes: %s", tagField, text, tag.getBytesDescription());
        return tag;
    }
    
    /**
     * Same as the one-byte variant, but with a two-byte tag identifier written high byte first.
     */
    public static TTag createStringANS(byte tagHigh, byte tagLow, String text, TTools.PlCharSet plCharSet){
        TTag tag = new TTag();
        final String s = TTools.convertPl(text, TTools.PlCharSet.UTF8, plCharSet);
        final byte[] field = new byte[]{tagHigh, tagLow};
        final byte[] length = tag.codeLengthBytes(s.length());
        final byte[] value = TTools.strLSBBytes(s);
        tag.byteValue = TTools.splitTables(field, length, value);
        tag.fieldLen = field.length;
        tag.lengthLen = length.length;
        tag.valueLen = value.length;
        tag.description = String.format(
            "%02X%02X - string\nText: %s\nBytes: %s", tagHigh, tagLow, text, tag.getBytesDescription());
        return tag;
    }

    public static TTag createDE(byte codeHigh, byte codeLow){
        TTag tag = new TTag();
        final byte[] field = new byte[]{(byte)0xDE};
        final byte[] length = tag.codeLengthBytes(2);
        final byte[] value = new byte[]{codeHigh, codeLow};
        tag.byteValue = TTools.splitTables(field, length, value);
        tag.fieldLen = field.length;
        tag.lengthLen = length.length;
        tag.valueLen = value.length;
        tag.description = String.format(
            "DE - Response code\nValue: %02X%02X\nBytes: %s", codeHigh, codeLow, tag.getBytesDescription());
        return tag;
    }

    /**
     * A tag with no value: its bytes are just the identifier and the length byte 0x00, and
     * valueLen is 0, so getValue asks for zero bytes.
     */
    public static TTag createEmpty(byte tagId){
        TTag tag = new TTag();
        final byte[] field = new byte[]{tagId};
        final byte[] length = tag.codeLengthBytes(0);
        tag.byteValue = TTools.splitTables(field, length);
        tag.fieldLen = field.length;
        tag.lengthLen = length.length;
        tag.valueLen = 0;
        tag.description = String.format(
            "%02x - Empty tag", tagId);
        return tag;
    }

    public static TTag createBCDValue(byte tagId, INumber bcdValue, int bcdLen){
        // The amount is scaled by 100 before packing, e.g. 12.34 becomes 1234, which int2BcdBytes
        // writes into bcdLen bytes; the length field states bcdLen.
        int iValue = bcdValue.multiply(TNumbersFactory.HUNDRED).asInt();
        TTag tag = new TTag();
        final byte[] field = new byte[]{tagId};
        final byte[] length = tag.codeLengthBytes(bcdLen);
        final byte[] value = TTools.int2BcdBytes(iValue, bcdLen);
        tag.byteValue = TTools.splitTables(field, length, value);
        tag.fieldLen = field.length;
        tag.lengthLen = length.length;
        tag.valueLen = value.length;
        tag.description = String.format(
            "%02X - BCD value\nValue: %s\nBytes: %s", tagId, bcdValue.toStringFormatted("0.00"), tag.getBytesDescription());
        return tag;
    }

    public static TTag createBCDValue(byte tagId, byte subTagId, INumber bcdValue, int bcdLen){
        int iValue = bcdValue.multiply(TNumbersFactory.HUNDRED).asInt();
        TTag tag = new TTag();
        final byte[] field = new byte[]{tagId, subTagId};
        final byte[] length = tag.codeLengthBytes(bcdLen);
        final byte[] value = TTools.int2BcdBytes(iValue, bcdLen);
        tag.byteValue = TTools.splitTables(field, length, value);
        tag.fieldLen = field.length;
        tag.lengthLen = length.length;
        tag.valueLen = value.length;
        tag.description = String.format(
            "%02X%02X - BCD value\nValue: %s\nBytes: %s", tagId, subTagId, bcdValue.toStringFormatted("0.00"), tag.getBytesDescription());
        return tag;
    }

    /**
     * Packs the integer as given with no scaling, unlike createBCDValue; getValueAsBCDI reads it
     * back.
     */
    public static TTag createBCDIValue(byte tagId, int iValue, int bcdLen){
        TTag tag = new TTag();
        final byte[] field = new byte[]{tagId};
        final byte[] length = tag.codeLengthBytes(bcdLen);
        final byte[] value = TTools.int2BcdBytes(iValue, bcdLen);
        tag.byteValue = TTools.splitTables(field, length, value);
        tag.fieldLen = field.length;
        tag.lengthLen = length.length;
        tag.valueLen = value.length;
        tag.description = String.format(
            "%02X - BCD value\nValue: %d\nBytes: %s", tagId, iValue, tag.getBytesDescription());
        return tag;
    }

    public static TTag createBCDIValue(byte tagId, byte subTagId, int iValue, int bcdLen){
        TTag tag = new TTag();
        final byte[] field = new byte[]{tagId, subTagId};
        final byte[] length = tag.codeLengthBytes(bcdLen);
        final byte[] value = TTools.int2BcdBytes(iValue, bcdLen);
        tag.byteValue = TTools.splitTables(field, length, value);
        tag.fieldLen = field.length;
        tag.lengthLen = length.length;
        tag.valueLen = value.length;
        tag.description = String.format(
            "%02X%02X - BCD value\nValue: %d\nBytes: %s", tagId, subTagId, iValue, tag.getBytesDescription());
        return tag;
    }

    public static TTag createBCDValue(byte tagId, byte subTagId, INumber bcdValue, int bcdLen, boolean multiplication){
        int iValue = bcdValue.multiply(TNumbersFactory.HUNDRED).asInt();
        TTag tag = new TTag();
        final byte[] field = new byte[]{tagId, subTagId};
        // When multiplication is true, a single byte 0x21 is placed between the length field and
        // the packed amount and counted in both the length field and valueLen, e.g. bcdLen 6 gives
        // a length of 7; when false the result matches the four-argument createBCDValue.
        final byte[] mult = (multiplication) ? new byte[]{(byte)0x21} : new byte[]{};
        final byte[] length = tag.codeLengthBytes(bcdLen + mult.length);
        final byte[] value = TTools.int2BcdBytes(iValue, bcdLen);
        tag.byteValue = TTools.splitTables(field, length, mult, value);
        tag.fieldLen = field.length;
        tag.lengthLen = length.length;
        tag.valueLen = mult.length + value.length;
        tag.description = String.format(
            "%02X%02X - BCD value\nValue: %s\nBytes: %s", tagId, subTagId, bcdValue.toStringFormatted("0.00"), tag.getBytesDescription());
        return tag;
    }

    /**
     * Parses one record starting at offset; bytes must hold the complete record from there. The
     * returned tag's byte count tells the caller where the next record begins.
     */
    public static TTag createReceived(byte[] bytes, int offset){
        int i = offset;
        TTag tag = new TTag();
        // If the low five bits of the first byte are all set, the identifier takes two bytes (e.g.
        // 0xDF); otherwise it takes one (e.g. 0xDC).
        if ((bytes[offset] & 0x1F) == 0x1F) {
            i += 2;
            tag.fieldLen = 2;
        } else {
            i += 1;
            tag.fieldLen = 1;
        }
        if ((bytes[i] & 0x80) == 0) {
            tag.lengthLen = 1;
        } else {
            // With the top bit set, the low seven bits count the length bytes that follow, e.g.
            // 0x82 gives lengthLen 3.
            tag.lengthLen = 1 + (bytes[i] & 0x7F);
        }
        tag.valueLen = tag.decodeLengthBytes(bytes, i);
        // Copies exactly the tag, length and value bytes, so any data after this record is left
        // for the next call.
        tag.byteValue = TTools.subTable(bytes, offset, tag.fieldLen + tag.lengthLen + tag.valueLen);
        tag.description = String.format(
            "Bytes: %s", tag.getBytesDescription());
        return tag;
    }

    /**
     * Uses the short form, one byte holding the length, for lengths up to 127. Above that it
     * writes a first byte of 0x80 plus the byte count, followed by the length big-endian. Example
     * 300: hex "12c" has 3 digits, rounded up to 4, so 2 bytes, giving 0x82 0x01 0x2C.
     */
    private byte[] codeLengthBytes(int length) {
        if (length <= 127) {
            return new byte[] { (byte)(length & 0xFF) };
        } else {
            // if first bit == 1 then next bits represent the length of the length field
            int len = Integer.toHexString(length).length();
            len = (len % 2 == 0) ? len : len + 1;
            len = len / 2;
            byte[] bytes = new byte[1 + len];
            bytes[0] = (byte) ((0x80 | len) & 0xFF);
            // Fills from the last byte backwards with the least significant byte first, so the
            // result is big-endian.
            for(int i = 0; i < bytes.length - 1; i++){
                bytes[bytes.length - i - 1] = (byte) ((length >> (i * 8)) & 0xFF);
            }
            return bytes;
        }
    }

    /**
     * The inverse of codeLengthBytes, reading from offset: 0x82 0x01 0x2C gives 0x01 shifted by 8
     * plus 0x2C, that is 256 + 44 = 300.
     */
    private int decodeLengthBytes(byte[] bytes, final int offset){
        int len = 0;
        if ((bytes[offset]&0x80) == 0) {  // if first bit == 0, then no additional bytes
            len = len + (bytes[offset] & 0xff);
        } else {
            final int byteCount = bytes[offset] & 0x7f;
            for(int i = 0; i < byteCount; i++){
                len = len + ((bytes[offset+1+i] & 0xff) << (8 * (byteCount - 1 - i)));
            }
        }
        return len;
    }

    private String getBytesDescription(){
        StringBuilder sb = new StringBuilder();
        for(byte b : byteValue){
            sb.append(String.format(" 0x%02X", b));
        }
        return sb.toString();
    }

    public byte[] getBytes(){
        return byteValue;
    }

    /**
     * Returns the identifier as a number, with two-byte ones combined high byte first, e.g. DF 01
     * gives 57089 and DC gives 220.
     */
    public int getField(){
        return ((byteValue[0] & 0x1F) == 0x1F)
            ? 256 * (byteValue[0] & 0xFF) + (byteValue[1] & 0xFF)
            : byteValue[0] & 0xFF;
    }

    /**
     * Value bytes only, skipping the fieldLen tag bytes and the lengthLen length bytes.
     */
    public byte[] getValue(){
        return TTools.subTable(byteValue, fieldLen + lengthLen, valueLen);
    }

    /**
     * Reads the value as an unsigned big-endian number, e.g. 0x01 0x2C gives 300; an empty value
     * gives 0.
     */
    public int getValueAsB(){
        int i = 0;
        byte[] data = getValue();
        for(int z = 0; z < data.length; z++){
            i = i + ((data[z] & 0xff) << (8 * (data.length - 1 - z)));
        }
        return i;
    }

    public String getValueAsAN(){
        // Decodes with the platform default charset, without the Polish conversion that
        // getValueAsANS applies.
        return new String(getValue());
    }

    public String getValueAsANS(TTools.PlCharSet plCharSet){
        // Mirrors createStringANS by converting from the given character set back to UTF8, so both
        // sides must use the same PlCharSet.
        return TTools.convertPl(TTools.strLSBBytes(getValue()), plCharSet, TTools.PlCharSet.UTF8);
    }

    /**
     * Wartość w formacie "n" (cyfry upakowane BCD) jako ciąg cyfr, np. {0x20, 0x24, 0x01, 0x31}
     * daje "20240131".
     */
    public String getValueAsN(){
        return TTools.bytes2HexString(getValue());
    }

    public int getValueAsBCDI(){
        return TTools.bcdBytes2Int(getValue());
    }

    public INumber getValueAsBCD(){
        final int i = TTools.bcdBytes2Int(getValue());
        // Undoes the scaling of createBCDValue: the packed integer is divided by 100 to two
        // decimal places, e.g. 1234 reads as 12.34.
        return TNumbersFactory.createNumber(i).divideStd(TNumbersFactory.HUNDRED, 2);
    }

    @Override
    public String toString(){
        // Returns the description built at creation; for received tags it lists only the bytes.
        return description;
    }
}
//</editor-fold>
