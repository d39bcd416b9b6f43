/*
 * Converts four address values between a fixed-width serial frame headed D, A, #03 and a
 * semicolon-separated line headed A#03, with an always-empty fifth field. Both constructors
 * rebuild the serial frame through getPacket and throw unless it is exactly 103 characters, which
 * bounds each address to 15 characters.
 */
package pl.com.galnolix.tango.packets.programming;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_A_NetworkSettings implements ITangoResult {
	private final String D = "D";
	private final String Typ_zadania = "A";	
	private final String Podtyp_zadania = "#03";
	
	public final String Adres_IP_kasy;
	public final String Maska_podsieci_kasy;
	public final String Brama_domyslna_kasy;
	public final String Domyslny_serwer_DNS;
	/**
	 * Always empty; %32s writes it as 32 spaces in the serial frame, and the line layout writes an
	 * empty last field.
	 */
	public final String Tekst;                  // zawsze puste
	
	private final boolean isLastPacket = true;
	
	/**
	 * Body widths are 5 + 4*15 + 32 = 97, plus the six extra characters the check expects.
	 */
	private final int packetLenght = 103;
	
	public TDType_A_NetworkSettings(String Adres_IP_kasy, String Maska_podsieci_kasy, String Brama_domyslna_kasy, String Domyslny_serwer_DNS) throws ETangoDataProcessException {
		this.Adres_IP_kasy = Adres_IP_kasy;
		this.Maska_podsieci_kasy = Maska_podsieci_kasy;
		this.Brama_domyslna_kasy = Brama_domyslna_kasy;
		this.Domyslny_serwer_DNS = Domyslny_serwer_DNS;
		this.Tekst = new String();
		
		if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght)
			throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);		
	}
	
	public TDType_A_NetworkSettings(TTangoPacket packet) throws ETangoDataProcessException {
		String packetText = packet.getPacketAsString();
		
		try {
			if (packet.getMediumType() == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
				// Four 15-character columns begin at offset 6: 6..21, 21..36, 36..51 and 51..66.
				// The blank 32-character column after them is not read.
				this.Adres_IP_kasy = packetText.substring(6, 21).trim();
				this.Maska_podsieci_kasy =packetText.substring(21, 36).trim();
				this.Brama_domyslna_kasy = packetText.substring(36, 51).trim();
				this.Domyslny_serwer_DNS = packetText.substring(51, 66).trim();
				this.Tekst = new String();
				if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght)
					throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_13);				
			} else if (packet.getMediumType() == ITangoEngine.TANGO_TYPE.FTP_MANAGER) { // odpowiednik pakietu rozkazowego 03 pochodzacy z pliku Network Settings
				// fields[0] is the A#03 header; the empty Tekst field is not read.
				String[] fields = packetText.split(";");

				this.Adres_IP_kasy = fields[1].trim();
				this.Maska_podsieci_kasy = fields[2].trim();
				this.Brama_domyslna_kasy = fields[3].trim();
				this.Domyslny_serwer_DNS = fields[4].trim();
				this.Tekst = new String();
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
			String buffer = String.format ("%s%s%s%15s%15s%15s%15s%32s", D, Typ_zadania, Podtyp_zadania, Adres_IP_kasy,
					Maska_podsieci_kasy, Brama_domyslna_kasy, Domyslny_serwer_DNS, Tekst);
			return new TTangoPacket(TTangoTools.createPacket(buffer, true));
		}
		else if (type == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
			String buffer = String.format("%s%s;%s;%s;%s;%s;%s;", Typ_zadania, Podtyp_zadania, Adres_IP_kasy,
				Maska_podsieci_kasy, Brama_domyslna_kasy, Domyslny_serwer_DNS, Tekst);
			return new TTangoPacket(buffer, true);
		}			
		else
			return new TTangoPacket();		
	}			
	
}
