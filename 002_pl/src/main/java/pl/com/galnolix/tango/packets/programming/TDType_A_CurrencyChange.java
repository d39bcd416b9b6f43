/*
 * Carries subtype #09 of the A request: a currency name, an activation date-time string and an
 * exchange rate. It converts them to and from the fixed-width serial packet and the
 * semicolon-separated FTP record. The value constructor and the serial parsing path check that the
 * re-encoded serial packet is 47 characters long. Parse failures of every kind reach the caller as
 * EXCEPTION_0E.
 */
package pl.com.galnolix.tango.packets.programming;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ETangoDataProcessException.EXCEPTION_TYPE;
import pl.com.galnolix.tango.engine.ITangoEngine.TANGO_TYPE;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_A_CurrencyChange implements ITangoResult {	

	private final String D = "D";
	private final String Typ_zadania = "A";
	private final String Podtyp_zadania = "#09";
	
	// alfanumeryczne, pole obowiązkowe. 
    public final String Nazwa_waluty;
	// alfanumeryczne, pole obowiązkowe. 
	public final String Data_godzina_aktywacji;
	public final double Kurs_wymiany;
	
	private final boolean isLastPacket = true;
	/**
	 * The body is 5 + 4 + 12 + 20 = 41 characters; createPacket's result is 6 characters longer.
	 */
	private final int packetLenght = 47;

	public TDType_A_CurrencyChange(String nazwa_waluty, String data_godzina_aktywacji, 
			double kurs_wymiany) throws ETangoDataProcessException  {

		Nazwa_waluty = nazwa_waluty;
		Data_godzina_aktywacji = data_godzina_aktywacji;
		// Neither string is shortened here, so a name over 4 characters or a date-time over 12
		// lengthens the packet and fails the check below.
		Kurs_wymiany = kurs_wymiany;

		String rawData = getPacket(TANGO_TYPE.SERIAL_PORT).getPacketAsString();
		if(rawData.length() != packetLenght)
			throw new ETangoDataProcessException(EXCEPTION_TYPE.EXCEPTION_0E);
	}
	

	public TDType_A_CurrencyChange(TTangoPacket tangoPacket) throws ETangoDataProcessException {
		
		String rawData = tangoPacket.getPacketAsString();
		try {
			if(tangoPacket.getMediumType() == TANGO_TYPE.SERIAL_PORT) {
				this.Nazwa_waluty = rawData.substring(6,10).trim(); 
				this.Data_godzina_aktywacji = rawData.substring(10,22).trim(); 
				// Columns 22..42 hold the rate as printed by %20.0f in getPacket, so only whole
				// numbers arrive here from a packet this class built.
				this.Kurs_wymiany = TTangoTools.parseDouble(rawData.substring(22,42).trim(), 0d); 
				if(getPacket(TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght)
					throw new ETangoDataProcessException(EXCEPTION_TYPE.EXCEPTION_13);
			} else if(tangoPacket.getMediumType() == TANGO_TYPE.FTP_MANAGER) {
				// split[0] is the "A#09" header, and the three values follow at indices 1 to 3.
				String[] split = rawData.split(";");
				this.Nazwa_waluty = split[1].trim(); 
				this.Data_godzina_aktywacji = split[2].trim();
				this.Kurs_wymiany = TTangoTools.parseDouble(split[3].trim(),0d);
			} else {
				throw new ETangoDataProcessException(EXCEPTION_TYPE.EXCEPTION_0E);
			}
		} catch (Exception e) {
			throw new ETangoDataProcessException(EXCEPTION_TYPE.EXCEPTION_0E);
		}
	}

	@Override
	public TTangoPacket getPacket(TANGO_TYPE mediumType) {

		if(mediumType == TANGO_TYPE.SERIAL_PORT) {
			// %20.0f prints the rate with no decimals, rounded half-up. For example, 4.6 is sent
			// as 5, right-aligned in 20 columns, and parsing it back gives 5.0.
			String tangoPacket = String.format("%s%s%s%4s%12s%20.0f",
					D,Typ_zadania,Podtyp_zadania,Nazwa_waluty,Data_godzina_aktywacji,Kurs_wymiany);

			return new TTangoPacket(TTangoTools.createPacket(tangoPacket, true));
			
		} else if(mediumType == TANGO_TYPE.FTP_MANAGER) {
			// The FTP form rounds the rate the same way, giving "A#09;name;date;5;" for a rate of
			// 4.6.
			String tangoPacket = String.format("%s%s;%s;%s;%.0f;",
					Typ_zadania,Podtyp_zadania,Nazwa_waluty,Data_godzina_aktywacji,Kurs_wymiany);
			
			return new TTangoPacket(tangoPacket,true);
		}
		return new TTangoPacket();
	}

	@Override
	public boolean isLastPacket() {
		return isLastPacket;
	}
}
