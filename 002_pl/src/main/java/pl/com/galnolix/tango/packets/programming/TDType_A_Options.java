/*
 * Converts seven option values between a serial frame headed only D, A and a semicolon-separated
 * line headed A; this record has no subtype. Four values are plain ints and three are bit sets,
 * all written as two-character uppercase hex. Both constructors rebuild the serial frame through
 * getPacket and require exactly 22 characters.
 */
package pl.com.galnolix.tango.packets.programming;

import java.util.BitSet;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_A_Options implements ITangoResult {
	private final String D = "D";
	private final String Typ_zadania = "A";	

	/**
	 * Kept as int but carried as hex, so each must yield at most two hex digits to keep the frame
	 * length.
	 */
	public final int Opcja_25;
	public final int Opcja_26;
	public final int Opcja_27;
	public final int Opcja_28;
	
	public final BitSet Opcja_1_8;
	public final BitSet Opcja_9_16;
	public final BitSet Opcja_17_18;
	
	private final boolean isLastPacket = true;
	
	/**
	 * Body is 1 + 1 + 7*2 = 16 characters, plus the six extra characters the check expects.
	 */
	private final int packetLenght = 22;
	
	public TDType_A_Options(int Opcja_25, int Opcja_26, int Opcja_27, int Opcja_28,
														  BitSet Opcja_1_8, BitSet Opcja_9_16, BitSet Opcja_17_18) throws ETangoDataProcessException {
		this.Opcja_25 = Opcja_25;
		this.Opcja_26 = Opcja_26;
		this.Opcja_27 = Opcja_27;
		this.Opcja_28 = Opcja_28;
		this.Opcja_1_8 = Opcja_1_8;
		this.Opcja_9_16 = Opcja_9_16;
		this.Opcja_17_18 = Opcja_17_18;
		
		// toHexString gives at most two digits only for 0..255; 256 becomes "100" and -1 becomes
		// "ffffffff", either of which widens the frame past 22 and throws EXCEPTION_0E.
		if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght)
			throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);		
	}
	
	public TDType_A_Options(TTangoPacket packet) throws ETangoDataProcessException {
		String packetText = packet.getPacketAsString();
		
		try {
			if (packet.getMediumType() == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
				// The header is two characters, not five, so columns start at 3: 3..5 through
				// 15..17. Radix 16 reverses toHexString; " A" trims to "A", which is 10, and "FF"
				// is 255.
				this.Opcja_25 = Integer.parseInt(packetText.substring( 3,  5).trim(), 16);
				this.Opcja_26 = Integer.parseInt(packetText.substring( 5,  7).trim(), 16);
				this.Opcja_27 = Integer.parseInt(packetText.substring( 7,  9).trim(), 16);
				this.Opcja_28 = Integer.parseInt(packetText.substring( 9, 11).trim(), 16);
				this.Opcja_1_8   = TTangoTools.hexToBitSet(packetText.substring(11, 13).trim());
				this.Opcja_9_16  = TTangoTools.hexToBitSet(packetText.substring(13, 15).trim());
				this.Opcja_17_18 = TTangoTools.hexToBitSet(packetText.substring(15, 17).trim());
				if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght)
					throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_13);				
			} else if (packet.getMediumType() == ITangoEngine.TANGO_TYPE.FTP_MANAGER) { // odpowiednik pakietu rozkazowego A w formacie FTP Manager
				// fields[0] is the lone A; values sit at indexes 1 to 7 in the serial column
				// order.
				String[] fields = packetText.split(";");

				this.Opcja_25 = Integer.parseInt(fields[1].trim(), 16);
				this.Opcja_26 = Integer.parseInt(fields[2].trim(), 16);
				this.Opcja_27 = Integer.parseInt(fields[3].trim(), 16);
				this.Opcja_28 = Integer.parseInt(fields[4].trim(), 16);				
				this.Opcja_1_8   = TTangoTools.hexToBitSet(fields[5].trim());
				this.Opcja_9_16  = TTangoTools.hexToBitSet(fields[6].trim());
				this.Opcja_17_18 = TTangoTools.hexToBitSet(fields[7].trim());
			} else 
					throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
		} catch (Exception ex) {
			 // Bad hex, a short text or a missing field all surface as EXCEPTION_0E.
			 throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
		}			
	}
	
	@Override
	public boolean isLastPacket() {
		return isLastPacket;
	}

	@Override
	public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE type) {
		if (type == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {		
			// %2s left-pads a single hex digit with a space, so 10 becomes " A" and every column
			// stays two characters wide.
			String buffer = String.format ("%s%s%2s%2s%2s%2s%2s%2s%2s",
					D,
					Typ_zadania,
					Integer.toHexString(Opcja_25).toUpperCase(),
					Integer.toHexString(Opcja_26).toUpperCase(),
					Integer.toHexString(Opcja_27).toUpperCase(),
					Integer.toHexString(Opcja_28).toUpperCase(),
					TTangoTools.bitSetToHex(Opcja_1_8),
					TTangoTools.bitSetToHex(Opcja_9_16),
					TTangoTools.bitSetToHex(Opcja_17_18));			
			return new TTangoPacket(TTangoTools.createPacket(buffer, true));
		}
		else if (type == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
			// The same seven two-character values as the serial frame, separated by semicolons.
			String buffer = String.format("%s;%2s;%2s;%2s;%2s;%2s;%2s;%2s;", 
					Typ_zadania,
					Integer.toHexString(Opcja_25).toUpperCase(),
					Integer.toHexString(Opcja_26).toUpperCase(),
					Integer.toHexString(Opcja_27).toUpperCase(),
					Integer.toHexString(Opcja_28).toUpperCase(),
					TTangoTools.bitSetToHex(Opcja_1_8),
					TTangoTools.bitSetToHex(Opcja_9_16),
					TTangoTools.bitSetToHex(Opcja_17_18));			
			return new TTangoPacket(buffer, true);
		}			
		else
			return new TTangoPacket();		
	}			
	
}
