/*
 * Converts a three-value record between a fixed-width serial frame headed D, A, #07 and a
 * semicolon-separated line headed A#07. Either constructor ends by rebuilding the serial frame
 * through getPacket and demanding exactly 191 characters, so values that overflow their columns
 * are rejected with an exception.
 */
package pl.com.galnolix.tango.packets.programming;

import java.util.BitSet;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_A_FTPMessage implements ITangoResult {
	private final String D = "D";
	private final String Typ_zadania = "A";
	private final String Podtyp_zadania = "#07";
	
	public final BitSet Typ_wiadomosci;
	public final String Data_czas;
	public final String Tekst;
	
	/**
	 * Each instance is a complete single-packet result, so isLastPacket always reports true.
	 */
	private final boolean isLastPacket = true;
	
	/**
	 * Body widths are 1+1+3+8+12+160 = 185, plus the six extra characters the check expects.
	 */
	private final int packetLenght = 191;
	
	public TDType_A_FTPMessage(BitSet Typ_wiadomosci, String Data_czas, String Tekst) throws ETangoDataProcessException {
		this.Typ_wiadomosci = Typ_wiadomosci;
		this.Data_czas = Data_czas;
		this.Tekst = Tekst;
		
		// %160s pads but never truncates, so a Tekst of 161 characters makes the frame 192 long
		// and this throws EXCEPTION_0E.
		if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght)
			throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);		
	}
	
	public TDType_A_FTPMessage(TTangoPacket packet) throws ETangoDataProcessException {
		String packetText = packet.getPacketAsString();
		
		try {
			if (packet.getMediumType() == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
				// Columns 6..14, 14..26 and 26..186 are the 8, 12 and 160 format widths shifted by
				// one position.
				this.Typ_wiadomosci = TTangoTools.hexToBitSet(packetText.substring(6, 14).trim());
				this.Data_czas =packetText.substring(14, 26).trim();
				this.Tekst = packetText.substring(26, 186).trim();
				if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght)
					throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_13);				
			} else if (packet.getMediumType() == ITangoEngine.TANGO_TYPE.FTP_MANAGER) { // odpowiednik pakietu rozkazowego 07 pochodzacy z pliku FTP Message
				// fields[0] is the A#07 header; the three values follow at indexes 1 to 3.
				String[] fields = packetText.split(";");
				this.Typ_wiadomosci = TTangoTools.hexToBitSet(fields[1].trim());
				this.Data_czas = fields[2].trim();
				this.Tekst = fields[3].trim();					
			} else 
					throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
		} catch (Exception ex) {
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
			String buffer = String.format ("%s%s%s%8s%12s%160s", D, Typ_zadania, Podtyp_zadania, TTangoTools.bitSetToHex(Typ_wiadomosci),
					Data_czas, Tekst);
			return new TTangoPacket(TTangoTools.createPacket(buffer, true));
		}
		else if (type == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
			// Only the message type hex is padded, to 8 characters; Data_czas and Tekst are
			// written unpadded.
			String buffer = String.format("%s%s;%8s;%s;%s;", Typ_zadania, Podtyp_zadania, TTangoTools.bitSetToHex(Typ_wiadomosci), Data_czas, Tekst);
			return new TTangoPacket(buffer, true);
		}			
		else
			return new TTangoPacket();		
	}			
	
}
