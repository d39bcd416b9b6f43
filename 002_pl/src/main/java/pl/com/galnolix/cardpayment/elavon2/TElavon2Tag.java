/*
 * Represents one tag-length-value entry of a terminal frame: a 4-byte tag, a 4-byte little-endian
 * length, then data. createTag decodes an entry from received bytes, recursing into nested entries
 * for the multi-record tag 0x00020050; createTagN, createTagNC and createTagS build outgoing
 * entries, and getBytes serialises them. The getData* methods read the payload as a binary number,
 * ASCII digits or text.
 */
package pl.com.galnolix.cardpayment.elavon2;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.stela.tools.TTools;

public class TElavon2Tag {

	private byte[] byteTag;
	private byte[] byteLenght;
	private byte[] byteData;
	private int multiRecordNumber;
	private boolean isMultiRecord = false;
	private List<List<TElavon2Tag>> multiRecordData;
	
	//pozwala na odbiór danych w postaci tabeli bajtów 
	//ze znacznika
	public byte[] getData() {
		return byteData;
	}
	
	//pozwala na odbiór długości przetwarzanego znacznika w bajtach
	public int getLenght(){
		// The bytes a parsed entry occupies: 4 tag + 4 length + data, so 5 data bytes give 13;
		// callers advance by this to reach the next entry.
		return 8+byteData.length;
	}
	
	//pozwala na odbiór wartości numerycznej znacznika
	public int getTag(){
		// byteTag holds the wire bytes reversed, so this reads the wire tag little-endian: wire 02
		// 00 01 00 gives 0x00010002.
		int ret = (byteTag[3] & 0xFF) + ((byteTag[2] & 0xFF) * 256) + (256*256 * (byteTag[1] & 0xFF)) + (256*256*256 * (byteTag[0] & 0xFF));
		return ret;
	}
	
	//pozwala na skonstruowanie tagu na podstawie 
	//odebranego pakietu i konkretnego miejsca w nim
	public void createTag(byte[] packet, int offset){
		byteTag = new byte[4];
		byteTag[0] = packet[offset + 3];
		byteTag[1] = packet[offset + 2];
		byteTag[2] = packet[offset + 1];
		byteTag[3] = packet[offset + 0];
		

		
		byteLenght = new byte[4];
		byteLenght[0] = packet[offset + 7];
		byteLenght[1] = packet[offset + 6];
		byteLenght[2] = packet[offset + 5];
		byteLenght[3] = packet[offset + 4];
		
		int len = 0;
		for(int i = 0; i < 4; i++){
			byte val = packet[offset + 4 + i];
			len += ((val & 0xFF) << (8*i));
		}
		// Rejects a declared length that runs past the buffer, so subTable never reads beyond it;
		// parsePacket turns this exception into its own error.
		if (len < 0 || len > packet.length - offset - 8) {
			throw new IllegalArgumentException("Nieprawidłowa długość znacznika: " + len);
		}
		byteData = TTools.subTable(packet, offset + 8, len);

		if (getTag() == 0x00020050)
		{
			isMultiRecord = true;
			// The record count is two bytes with byteData[1] as the high byte: 02 00 give 2.
			multiRecordNumber = Integer.parseInt(TTools.bytes2HexString(new byte[] { byteData[1], byteData[0] }), 16);
			multiRecordData = new ArrayList<List<TElavon2Tag>>(multiRecordNumber);
			
			int startIndex = 2;
			for (int i = 0; i < multiRecordNumber; ++i)
			{
				len = 0;
				for(int k = 0; k < 4; k++){
					byte val = byteData[startIndex + 4 + k];
					len += ((val & 0xFF) << (8*k));
				}
				// Each record is read as 4 bytes, a 4-byte little-endian length, then one byte
				// that the length includes but that is skipped; hence len-- and startIndex += 9
				// before the nested entries.
				len--;
				
				startIndex+=9;
				if (len < 0 || len > byteData.length - startIndex) {
					throw new IllegalArgumentException("Nieprawidłowa długość rekordu: " + len);
				}
				ArrayList<TElavon2Tag> tlvList = new ArrayList<TElavon2Tag>();
				int index = 0;
				byte[] data = TTools.subTable(byteData, startIndex, len);
				
				while(index < data.length){
					TElavon2Tag tag = new TElavon2Tag();
					tag.createTag(data, index);
					index+=tag.getLenght();
					tlvList.add(tag);
				}
				startIndex+=len;
				multiRecordData.add(tlvList);
			}
		}
	}
	
	public boolean isMultiRecordTag() {
		return isMultiRecord;
	}
	
	public int getMultiRecordNumber() {
		return multiRecordNumber;
	}
	
	public List<TElavon2Tag> getRecordTags(int recordNo)  {
		return multiRecordData.get(recordNo);
	}
	
	public void createTagN(byte[] tagTab, int len, int value){
		byteTag = new byte[4];
		byteTag[0] = tagTab[3];
		byteTag[1] = tagTab[2];
		byteTag[2] = tagTab[1];
		byteTag[3] = tagTab[0];		
		
		byteLenght = new byte[4];		
		byteLenght[0] = (byte)len;
		byteLenght[1] = (byte)(len >> 8);
		byteLenght[2] = (byte)(len >> 16);
		byteLenght[3] = (byte)(len >> 24);
		
		// The value is written as big-endian hex, zero-padded or cut on the left to len bytes.
		String tmpHex = Integer.toHexString(value);
		tmpHex = TTools.strPadRight(tmpHex, 2 * len, '0');
		if(tmpHex.length() > 2 * len){tmpHex = tmpHex.substring(tmpHex.length() - 2 * len);}
		if(tmpHex.length() % 2 != 0){tmpHex = "0" + tmpHex;}
		byteData = TTools.hexString2Bytes(tmpHex);
	}
	
	public void createTagNC(byte[] tagTab, int len, int value){
		byteTag = new byte[4];
		byteTag[0] = tagTab[3];
		byteTag[1] = tagTab[2];
		byteTag[2] = tagTab[1];
		byteTag[3] = tagTab[0];		
		
		byteLenght = new byte[4];		
		byteLenght[0] = (byte)len;
		byteLenght[1] = (byte)(len >> 8);
		byteLenght[2] = (byte)(len >> 16);
		byteLenght[3] = (byte)(len >> 24);
		
		// The value becomes ASCII decimal digits, left-padded with '0' to len: 42 with len 6 gives
		// "000042".
		byteData = int2NCBytes(value, len);
	}
	
	public void createTagS(byte[] tagTab, int len, String value){
		byteTag = new byte[4];
		byteTag[0] = tagTab[3];
		byteTag[1] = tagTab[2];
		byteTag[2] = tagTab[1];
		byteTag[3] = tagTab[0];		
		
		int strFitLen;
		// Longer strings are cut to len characters, and the length field records the cut size.
		if(value.length() > len){
			strFitLen = len;
		}else{
			strFitLen = value.length();
		}
		
		byteLenght = new byte[4];		
		byteLenght[0] = (byte)strFitLen;
		byteLenght[1] = (byte)(strFitLen >> 8);
		byteLenght[2] = (byte)(strFitLen >> 16);
		byteLenght[3] = (byte)(strFitLen >> 24);
		
		byteData = TTools.string2Bytes(value, strFitLen);
	}
	
	public String getDataC() {	
		return TTools.convertPl(TTools.strLSBBytes(byteData), TTools.PlCharSet.LATINII, TTools.PlCharSet.UTF8);
	}
	public int getDataN(){
		// Big-endian two's complement: bytes 01 00 give 256, and FF gives -1.
		BigInteger tmpB = new BigInteger(byteData);
		int value = tmpB.intValue();
		
		return value;
	}
	
	public int getDataNC(){
		String c = new String(byteData);
		// The payload must be ASCII digits, decoded with the default charset; anything else throws
		// NumberFormatException.
		int val = Integer.parseInt(c);
		
		return val;
	}
	public String getDataS(){
		return TTools.convertPl(TTools.strLSBBytes(byteData), TTools.PlCharSet.WINDOWS, TTools.PlCharSet.UTF8);
	}
	
	public String getDataH() {
		return (new String(byteData)).trim();
	}
	
	public String getDataHC() {
		return new String(byteData);
	}
	
	public byte[] getBytes(){
		return TTools.splitTables(byteTag, byteLenght, byteData);
	}

	@Override
	public String toString() {
		StringBuilder tmpSb = new StringBuilder();
		// Lists the serialised bytes in hex, for example " 0x02 0x00".
		for (byte b : getBytes())
		{
			tmpSb.append(String.format(" 0x%02X", b));
		}
		return tmpSb.toString();
	}

	private static byte[] int2NCBytes(int value, int forceLength) {
		byte[] byteValue = new byte[forceLength];
		String stringValue = Integer.valueOf(value).toString();
		if (stringValue.length() > forceLength) {
			// Returns null when the decimal text, including any minus sign, needs more than
			// forceLength bytes.
			return null;
		} else {
			for (int i = 0; i < forceLength; i++) {
				byteValue[i] = '0';
			}
			int startIndex = forceLength - stringValue.length();
			for (int i = 0; i < stringValue.length(); i++) {
				byteValue[startIndex] = (byte) stringValue.charAt(i);
				++startIndex;
			}
		}
		return byteValue;
	}
}
