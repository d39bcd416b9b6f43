/*
 * Converts one eight-value record between two text layouts: a fixed-width serial frame headed D,
 * A, #05 and a semicolon-separated line headed A#05. Values come in either directly through the
 * first constructor or from a TTangoPacket parsed according to its medium type. getPacket writes
 * both layouts. Both constructors then rebuild the serial frame through getPacket and reject the
 * object unless that frame has exactly packetLenght characters.
 */
package pl.com.galnolix.tango.packets.programming;

import java.util.BitSet;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_A_FTPManagerSettings implements ITangoResult {
	private final String D = "D";
	private final String Typ_zadania = "A";	
	private final String Podtyp_zadania = "#05";
	
	public final String Nazwa_lub_adres_IP;
	public final String Port_serwera_FTP;
	public final String Usluga_aktywna;
	public final String Login;
	public final String Haslo;
	public final String Sciezka_na_serwerze;
	public final BitSet Opcje_polaczenia;
	public final BitSet Opcje;
	/**
	 * Always the empty string; %100s writes it as 100 spaces in the serial frame, and the line
	 * layout writes it as an empty last field.
	 */
	public final String Pole_zarezerwowane;          // zawsze puste

	private final boolean isLastPacket = true;
	
	/**
	 * The formatted body is 1+1+3+60+6+1+20+20+60+2+2+100 = 276 characters, so the check requires
	 * TTangoTools.createPacket to return six more than that.
	 */
	private final int packetLenght = 282;
	
	public TDType_A_FTPManagerSettings(String Nazwa_lub_adres_IP, String Port_serwera_FTP, String Usluga_aktywna, String Login, String Haslo,
			String Sciezka_na_serwerze, BitSet Opcje_polaczenia, BitSet Opcje) throws ETangoDataProcessException {
		this.Nazwa_lub_adres_IP = Nazwa_lub_adres_IP;
		this.Port_serwera_FTP = Port_serwera_FTP;
		this.Usluga_aktywna = Usluga_aktywna;
		this.Login = Login;
		this.Haslo = Haslo;
		this.Sciezka_na_serwerze = Sciezka_na_serwerze;
		this.Opcje_polaczenia = Opcje_polaczenia;
		this.Opcje = Opcje;
		this.Pole_zarezerwowane = new String();
		
		// %Ns pads short values but never cuts long ones, so a 21-character Login stretches the
		// frame to 283 and throws EXCEPTION_0E. The check must follow every assignment because
		// getPacket reads all fields.
		if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght)
			throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);		
	}
	
	public TDType_A_FTPManagerSettings(TTangoPacket packet) throws ETangoDataProcessException {
		String packetText = packet.getPacketAsString();
		
		try {
			if (packet.getMediumType() == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
				// Offsets are the format widths shifted by one: the first 60-character column
				// spans 6..66, and the two option hex pairs end at 177 = 276 + 1. trim strips the
				// padding getPacket added.
				this.Nazwa_lub_adres_IP = packetText.substring(6, 66).trim();
				this.Port_serwera_FTP =packetText.substring(66, 72).trim();
				this.Usluga_aktywna = packetText.substring(72, 73).trim();
				this.Login = packetText.substring(73, 93).trim();
				this.Haslo = packetText.substring(93, 113).trim();
				this.Sciezka_na_serwerze = packetText.substring(113, 173).trim();
				this.Opcje_polaczenia = TTangoTools.hexToBitSet(packetText.substring(173, 175).trim());
				this.Opcje = TTangoTools.hexToBitSet(packetText.substring(175, 177).trim());
				this.Pole_zarezerwowane = new String();
				if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght)
					throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_13);				
			} else if (packet.getMediumType() == ITangoEngine.TANGO_TYPE.FTP_MANAGER) { // odpowiednik pakietu rozkazowego 05 pochodzacy z pliku FTP Manager Settings
				// fields[0] holds the A#05 header, so values start at index 1; the reserved field
				// after index 8 is not read.
				String[] fields = packetText.split(";");

				this.Nazwa_lub_adres_IP = fields[1].trim();
				this.Port_serwera_FTP = fields[2].trim();
				this.Usluga_aktywna = fields[3].trim();
				this.Login = fields[4].trim();
				this.Haslo = fields[5].trim();				
				this.Sciezka_na_serwerze = fields[6].trim();
				this.Opcje_polaczenia = TTangoTools.hexToBitSet(fields[7].trim());
				this.Opcje = TTangoTools.hexToBitSet(fields[8].trim());
				this.Pole_zarezerwowane = new String();					
			} else 
					throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
		} catch (Exception ex) {
			 // Any failure while parsing, such as text shorter than 177 characters, a missing
			 // field or bad hex, leaves the constructor as EXCEPTION_0E.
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
			String buffer = String.format ("%s%s%s%60s%6s%1s%20s%20s%60s%2s%2s%100s", D, Typ_zadania, Podtyp_zadania, Nazwa_lub_adres_IP,
					Port_serwera_FTP, Usluga_aktywna, Login, Haslo, Sciezka_na_serwerze, TTangoTools.bitSetToHex(Opcje_polaczenia),
					TTangoTools.bitSetToHex(Opcje), Pole_zarezerwowane);
			return new TTangoPacket(TTangoTools.createPacket(buffer, true));
		}
		else if (type == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
			// Only the two option hex columns are padded here, so this layout does not limit field
			// widths; the serial length check in the constructors does.
			String buffer = String.format("%s%s;%s;%s;%s;%s;%s;%s;%2s;%2s;%s;", Typ_zadania, Podtyp_zadania, Nazwa_lub_adres_IP,
				 Port_serwera_FTP, Usluga_aktywna, Login, Haslo, Sciezka_na_serwerze, TTangoTools.bitSetToHex(Opcje_polaczenia),
				TTangoTools.bitSetToHex(Opcje), Pole_zarezerwowane);
			return new TTangoPacket(buffer, true);
		}			
		else
			return new TTangoPacket();		
	}			
	
}
