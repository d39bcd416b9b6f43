/*
 * Converts between raw terminal frames and tag lists. A frame is an 8-byte header (4-byte body
 * length, 2-byte protocol version, 2-byte message type) followed by back-to-back TElavon2Tag
 * entries. parsePacket fills the fields from received bytes and must run before getTag or getTags;
 * createPacket builds an outgoing frame.
 */
package pl.com.galnolix.cardpayment.elavon2;

import java.math.BigInteger;
import java.util.ArrayList;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.stela.tools.TTools;

public class TElavon2Packet {
	private int header;
	private int protocolVersion;
	private int messageType;
	private TElavon2Tag[] tlv;
	
	TElavon2Packet(){
		
	}
	
	//tworzy obiekt pakietu ze zweryfikowanych danych bajtowych
	void parsePacket(byte[] packet)throws ECardPaymentException {
		
		// Shorter input cannot hold the header; later failures, including bad tag lengths, surface
		// as ECardPaymentException through the catch below.
		if(packet.length < 8){
			throw new ECardPaymentException("Nieprawidłowa długość odebranego pakietu");
		}
		try{
			//odczyt header
			int headerLenght;
			// The length is little-endian: bytes 10 00 00 00 give 16, so header becomes 24, the
			// size of the whole frame.
			headerLenght = Integer.parseInt(TTools.bytes2HexString(new byte[]{packet[3], packet[2], packet[1], packet[0]}), 16);
			this.header = headerLenght + 8;
			
			//wersja protokołu
			this.protocolVersion = new BigInteger(TTools.subTable(packet, 4, 2)).intValue();
		
			//odczyt rodzaju transakcji
			this.messageType = (packet[6] & 0xFF) + ((packet[7] & 0xFF) * 256);
			
			//odczyt danych tlv
			ArrayList<TElavon2Tag> tlvList = new ArrayList<TElavon2Tag>();
			int index = 0;
			byte[] data = TTools.subTable(packet, 8, packet.length - 8);
			while(index < data.length){
				TElavon2Tag tag = new TElavon2Tag();
				tag.createTag(data, index);
				index+=tag.getLenght();
				tlvList.add(tag);
			}
			
			tlv = tlvList.toArray(new TElavon2Tag[tlvList.size()]);
		}catch(Exception e){
			throw new ECardPaymentException("Błąd parsowania pakietu", e);
		}
	}

	public int getHeader() {
		return header;
	}

	public int getProtocolVersion() {
		return protocolVersion;
	}

	public int getMessageType() {
		return messageType;
	}
	
	public TElavon2Tag getTag(int tag)
	{
		for (TElavon2Tag t : tlv)
		{
			if (t.getTag() == tag)
			{
				return t;
			}
		}
		
		return null;
	}
	
	public TElavon2Tag[] getTags()
	{
		return tlv;
	}
	
	static byte[] createPacket(String msgHexStr, TElavon2Tag... tags) {
		byte[] msgTab = new byte[2];
		byte[] protVerTab = { 0, 2 };
		
		// The hex string becomes two little-endian bytes: "0102" gives msgTab {0x02, 0x01}; higher
		// bits are dropped.
		long type = Long.parseLong(msgHexStr, 16);
		msgTab[0] = (byte) (type & 0xFF);
		msgTab[1] = (byte) ((type >> 8) & 0xFF);

		byte[][] tmpPacket = new byte[tags.length][];
		for (int i = 0; i < tags.length; i++) {
			tmpPacket[i] = tags[i].getBytes();
		}
		byte[] data = TTools.splitTables(tmpPacket);
		// The length covers only the TLV data, matching parsePacket, which adds 8 for the header.
		int len = data.length;
		byte[] lenTab = new byte[4];
		lenTab[0] = (byte) (len & 0xFF);
		lenTab[1] = (byte) ((len >> 8) & 0xFF);
		lenTab[2] = (byte) ((len >> 16) & 0xFF);
		lenTab[3] = (byte) ((len >> 24) & 0xFF);
		
		return TTools.splitTables(lenTab, protVerTab, msgTab, data);
	}
}
