/*
 * Converts a seven-value record, four of them integers, between a fixed-width serial frame headed
 * D, A, #04 and a semicolon-separated line headed A#04. Numbers go out through %d and come back
 * through Integer.parseInt, and the options through TTangoTools hex helpers. Both constructors
 * finish by checking that the serial frame from getPacket is exactly 76 characters.
 */
package pl.com.galnolix.tango.packets.programming;

import java.util.BitSet;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_A_NetworkServices implements ITangoResult {
	private final String D = "D";
	private final String Typ_zadania = "A";	
	private final String Podtyp_zadania = "#04";
	
	public final int ID_uslugi;
	public final int Port_Lokalny;
	public final String Host_Zdalny;
	public final int Port_Zdalny;
	public final int Typ_protokolu;
	public final BitSet Opcje_uslugi;
	public final String Parametry_opcjonalne_uslugi;
	
	private final boolean isLastPacket = true;
	
	/**
	 * Body widths are 5+2+6+15+6+2+2+32 = 70, plus the six extra characters the check expects.
	 */
	private final int packetLenght = 76;
	
	public TDType_A_NetworkServices(int ID_uslugi, int Port_Lokalny, String Host_Zdalny, int Port_Zdalny,                     
				int Typ_protokolu, BitSet Opcje_uslugi, String Parametry_opcjonalne_uslugi) throws ETangoDataProcessException {
		this.ID_uslugi = ID_uslugi;
		this.Port_Lokalny = Port_Lokalny;
		this.Host_Zdalny = Host_Zdalny;
		this.Port_Zdalny = Port_Zdalny;
		this.Typ_protokolu = Typ_protokolu;
		this.Opcje_uslugi = Opcje_uslugi;
		this.Parametry_opcjonalne_uslugi = Parametry_opcjonalne_uslugi;
		
		if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght)
			throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);		
	}
	
	public TDType_A_NetworkServices(TTangoPacket packet) throws ETangoDataProcessException {
		String packetText = packet.getPacketAsString();
		
		try {
			if (packet.getMediumType() == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
				// Integer.parseInt rejects spaces, so each space-padded numeric column is trimmed
				// first; " 7" becomes 7.
				this.ID_uslugi = Integer.parseInt(packetText.substring( 6,  8).trim());
				this.Port_Lokalny = Integer.parseInt(packetText.substring( 8, 14).trim());
				this.Host_Zdalny   = packetText.substring(14, 29).trim();
				this.Port_Zdalny = Integer.parseInt(packetText.substring(29, 35).trim());
				this.Typ_protokolu = Integer.parseInt(packetText.substring(35, 37).trim());
				this.Opcje_uslugi = TTangoTools.hexToBitSet(packetText.substring(37, 39).trim());
				this.Parametry_opcjonalne_uslugi = packetText.substring(39, 71).trim();
			
				if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght)
					throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_13);				
			} else if (packet.getMediumType() == ITangoEngine.TANGO_TYPE.FTP_MANAGER) { // odpowiednik pakietu rozkazowego 04 w formacie FTP Manager
				// The -1 limit keeps trailing empty strings, so an empty
				// Parametry_opcjonalne_uslugi still yields fields[7] as "" instead of an index out
				// of range.
				String[] fields = packetText.split(";", -1);

				this.ID_uslugi = Integer.parseInt(fields[1].trim());
				this.Port_Lokalny  = Integer.parseInt(fields[2].trim());
				this.Host_Zdalny   = fields[3].trim();				
				this.Port_Zdalny   = Integer.parseInt(fields[4].trim());
				this.Typ_protokolu = Integer.parseInt(fields[5].trim());
				this.Opcje_uslugi = TTangoTools.hexToBitSet(fields[6].trim());
				this.Parametry_opcjonalne_uslugi = fields[7].trim();
			} else 
					throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
		} catch (Exception ex) {
			 // A non-numeric column, a short text or a missing field all surface as EXCEPTION_0E.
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
			String buffer = String.format ("%s%s%s%2d%6d%15s%6d%2d%2s%32s", D, Typ_zadania, Podtyp_zadania,                     
					ID_uslugi, Port_Lokalny, Host_Zdalny, Port_Zdalny, Typ_protokolu, TTangoTools.bitSetToHex(Opcje_uslugi),
                    Parametry_opcjonalne_uslugi);
			return new TTangoPacket(TTangoTools.createPacket(buffer, true));
		}
		else if (type == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
			// Numbers use %d with no width and strings are unpadded, so only the two-character
			// options hex is padded in this layout.
			String buffer = String.format("%s%s;%d;%d;%s;%d;%d;%2s;%s;", Typ_zadania, Podtyp_zadania, 
					ID_uslugi, Port_Lokalny, Host_Zdalny, Port_Zdalny, Typ_protokolu, TTangoTools.bitSetToHex(Opcje_uslugi), 
					Parametry_opcjonalne_uslugi);			
			return new TTangoPacket(buffer, true);
		}			
		else
			return new TTangoPacket();		
	}			
	
}
