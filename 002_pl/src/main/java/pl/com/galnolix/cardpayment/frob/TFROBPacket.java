/*
 * Converts between raw terminal frames and lists of text fields. A received frame is checked
 * against its LRC byte. It is converted to UTF-8, split on the field separator and typed by its
 * second field, and getData turns the fields into the matching AFROBData subclass once and caches
 * it. An outgoing packet starts from an AFROBData object and takes its type and fields from it.
 * getPacket then converts the fields back to the terminal charset and wraps them with STX, an
 * optional 0x1B marker, ETX and a checksum byte.
 */
package pl.com.galnolix.cardpayment.frob;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.com.galnolix.cardpayment.frob.packets.AFROBData;
import pl.com.galnolix.cardpayment.frob.packets.TFROBData;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataA1;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataA2;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataB1;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataB2;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataB3;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataB4;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataC1;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataC2;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataD0;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataD1;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataD2;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataD3;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataD4;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataD5;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataD6;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataD7;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataD8;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataD9;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataDA;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataDD;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataI1;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataK0;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataK1;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataK2;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataK3;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataK4;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataK5;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataK6;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataK7;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataK8;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataK9;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataL1;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataM1;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataP1;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataS1;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataS2;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataSA;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataSB;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataT1;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataT2;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.stela.tools.TTools.PlCharSet;

public class TFROBPacket {

	// field separator (FS)
	private static final String DAVALUE_DELIMITER = "\u001c";

	/**
	 * Typed view of the packet: supplied by the data constructor, otherwise built lazily and
	 * cached by getData.
	 */
	private AFROBData packet;
	/**
	 * Selects the AFROBData subclass in getData; UNKNOWN and EMPTY have no case there and yield a
	 * plain TFROBData.
	 */
	private PACKET_TYPE type = PACKET_TYPE.EMPTY;
	/**
	 * Field values in UTF-8 form, in wire order; in a received packet index 1 holds the type code.
	 * From the byte constructor this is a fixed-size Arrays.asList view.
	 */
	private List<String> fileds = new ArrayList<String>();
	private boolean isEncrypted = false;
	/**
	 * Terminal-side charset; fields are converted between it and UTF-8 in both directions.
	 */
	private PlCharSet charset = PlCharSet.ISO_8859_2;

	public TFROBPacket(AFROBData packet, PlCharSet charset)
	{
		this.packet = packet;
		type = this.packet.getTypPakietu();
		fileds = this.packet.getFields();
		this.charset = charset;
	}	
	
	/**
	 * Parses a whole received frame with STX first and the checksum byte last, throwing
	 * EFROBException when the LRC does not match or fewer than two fields result.
	 */
	public TFROBPacket(List<Byte> bPacket, PlCharSet charset) throws EFROBException{
		byte[] table = TFROBTools.arrayToList(bPacket);
		String sPacket = new String();
		this.charset = charset;
		
		// The LRC is computed from index 1 onward, skipping STX, and compared with the last byte,
		// which holds the transmitted checksum.
		byte lrc = TFROBTools.calculateLRC(TTools.subTable(table,1,table.length - 2));
		if(lrc != table[table.length - 1])
			throw new EFROBException("Błędna suma kontrolna pakietu");

		// A 0x1B byte right after STX marks an encrypted frame; its body is not decoded here, so
		// sPacket keeps its empty value.
		if(table[1] == 27)
			isEncrypted = true;
		else
		{
			isEncrypted = false;
			sPacket = TTools.strLSBBytes(TTools.subTable(table,1,table.length - 3));
		}

		fileds = Arrays.asList(TTools.convertPl(sPacket, this.charset, PlCharSet.UTF8).split(DAVALUE_DELIMITER));	
		if(fileds.size() >= 2 ) {
			type = PACKET_TYPE.UNKNOWN;
			// valueOf throws for any code with no enum constant; the empty catch leaves type at
			// UNKNOWN instead of failing the parse.
			try{
				type = PACKET_TYPE.valueOf(fileds.get(1));
			}catch (Exception e) {			
			}
		}
			else {	
				throw new EFROBException("Niepoprawny pakiet. Brak typu pakietu");			
			}
	}

	/**
	 * The argument replaces the stored flag and only adds the 0x1B marker after STX; field bytes
	 * are the same either way. Every field, the last included, is followed by FS. The checksum
	 * covers the marker, body and ETX but not STX, matching the span the byte constructor checks
	 * from index 1. Fields ["X", "A1"] unencrypted give 02 'X' 1C 'A' '1' 1C 03 LRC.
	 */
	public byte[] getPacket(boolean isEncrypted) {
		this.isEncrypted = isEncrypted;
		String buffer = new String();
		for(String obj : fileds)
			buffer += TTools.convertPl(obj, PlCharSet.UTF8, this.charset) + DAVALUE_DELIMITER;

		byte[] STX = new byte[]{0x02};
		byte[] isEnc = new byte[]{};
		if(this.isEncrypted)
			isEnc = new byte[]{27}; //0x1B
		// Each char of the string already converted to the target charset carries one byte,
		// so it is taken as is, independent of the JVM encoding.
		byte[] usStrToSend = buffer.getBytes(StandardCharsets.ISO_8859_1);
		byte[] ETX = new byte[]{0x03};
		byte[] BCC = new byte[]{TFROBTools.calculateLRC(TTools.splitTables(isEnc,usStrToSend,ETX))};
		return TTools.splitTables(STX,isEnc,usStrToSend,ETX,BCC);
	}

	/**
	 * Returns the supplied or cached data object; otherwise builds it once from the fields
	 * according to type.
	 */
	public AFROBData getData() {
		if(packet != null)
			return packet;
			
		switch (type) {
			case A1 : {	packet = new TFROBDataA1(fileds);break;}
			case A2 : {packet = new TFROBDataA2(fileds);break;}
			case I1 : {packet = new TFROBDataI1(fileds);break;}
			case S1 : {packet = new TFROBDataS1(fileds);break;} 
			case S2 : {packet = new TFROBDataS2(fileds);break;} 
			case SA : {packet = new TFROBDataSA(fileds);break;} 
			case SB : {packet = new TFROBDataSB(fileds);break;} 
			case 	B1: {packet = new TFROBDataB1(fileds);break;}
			case 	B2: {packet = new TFROBDataB2(fileds);break;}
			case 	B3: {packet = new TFROBDataB3(fileds);break;}
			case 	B4: {packet = new TFROBDataB4(fileds);break;}
			case T1: {packet = new TFROBDataT1(fileds);break;}
			case T2: {packet = new TFROBDataT2(fileds);break;}	
			case D0: {packet = new TFROBDataD0(fileds);break;}
			case DD: {packet = new TFROBDataDD(fileds);break;}
			case K0: {packet = new TFROBDataK0(fileds);break;}
			case K5: {packet = new TFROBDataK5(fileds);break;}
			case C1: {packet = new TFROBDataC1(fileds);break;}
			case P1: {packet = new TFROBDataP1(fileds);break;}
			case C2: {packet = new TFROBDataC2(fileds);break;}
			case L1 : {packet = new TFROBDataL1(fileds);break;} 
			case D1 : {packet = new TFROBDataD1(fileds);break;} 
			case D2 : {packet = new TFROBDataD2(fileds);break;}
			case M1: {packet = new TFROBDataM1(fileds);break;}
			case K1 : {packet = new TFROBDataK1(fileds);break;} 
			case K2 : {packet = new TFROBDataK2(fileds);break;} 
			case K3 : {packet = new TFROBDataK3(fileds);break;} 
			case K4 : {packet = new TFROBDataK4(fileds);break;} 
			case K6 : {packet = new TFROBDataK6(fileds);break;} 
			case K7 : {packet = new TFROBDataK7(fileds);break;} 
			case K8 : {packet = new TFROBDataK8(fileds);break;} 
			case K9 : {packet = new TFROBDataK9(fileds);break;} 
			case D3 : {packet = new TFROBDataD3(fileds);break;} 
			case D4 : {packet = new TFROBDataD4(fileds);break;} 
			case D5 : {packet = new TFROBDataD5(fileds);break;} 
			case D6 : {packet = new TFROBDataD6(fileds);break;} 
			case D7 : {packet = new TFROBDataD7(fileds);break;} 
			case D8 : {packet = new TFROBDataD8(fileds);break;} 
			case D9 : {packet = new TFROBDataD9(fileds);break;} 
			case DA : {packet = new TFROBDataDA(fileds);break;} 

			default:
			// Reached only for UNKNOWN and EMPTY; the result is cached like the others, so later
			// calls return the same object.
			packet = new TFROBData(PACKET_TYPE.UNKNOWN);
		} 
		return packet;
	}

	/**
	 * Constant names must match the wire type codes exactly, since the byte constructor resolves
	 * the second field with valueOf.
	 */
	public enum PACKET_TYPE {S1,S2,SA,SB,A1,A2,T1,T2,L1,D4,D5,C1,C2,D0,D1,D2,D6,D3,D7,D8,D9,DA,DD,K0,K1,K2,K3,K4,K5,K6,K7,K8,K9,M1,P1,I1,B1,B2,B3,B4,UNKNOWN,EMPTY};

}
