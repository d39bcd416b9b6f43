/*
 * Carries subtype #10 of the A request, two small integers, as a 15-character serial packet or a
 * semicolon-separated FTP record. The value constructor builds the serial form to check its
 * length, and the packet constructor reads both numbers back from either form. getPacket is the
 * single place that defines both layouts.
 */
package pl.com.galnolix.tango.packets.programming;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ETangoDataProcessException.EXCEPTION_TYPE;
import pl.com.galnolix.tango.engine.ITangoEngine.TANGO_TYPE;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_A_CurrencyInfoPrintMode implements ITangoResult {	

	private final String D = "D";
	private final String Typ_zadania = "A";
	private final String Podtyp_zadania = "#10";
	
    public final int Tryb_wydruku;
	public final int Indeks;
	
	private final boolean isLastPacket = true;
	/**
	 * The body is 5 header characters plus two 2-column numbers, which makes 9; createPacket's
	 * result adds 6.
	 */
	private final int packetLenght = 15;

	public TDType_A_CurrencyInfoPrintMode(int tryb_wydruku, int indeks) 
			throws ETangoDataProcessException  {

		Tryb_wydruku = tryb_wydruku;
		Indeks = indeks;

		// Each number must fit two columns, so from -9 to 99. A value of 100 prints three digits,
		// makes 16 characters and throws EXCEPTION_0E.
		String rawData = getPacket(TANGO_TYPE.SERIAL_PORT).getPacketAsString();
		if(rawData.length() != packetLenght)
			throw new ETangoDataProcessException(EXCEPTION_TYPE.EXCEPTION_0E);
	}
	

	public TDType_A_CurrencyInfoPrintMode(TTangoPacket tangoPacket) throws ETangoDataProcessException {
		
		String rawData = tangoPacket.getPacketAsString();
		try {
			if(tangoPacket.getMediumType() == TANGO_TYPE.SERIAL_PORT) {
				// Columns 6..8 and 8..10 are the two %2d fields; trim strips the leading space of
				// a one-digit value such as " 7".
				this.Tryb_wydruku = Integer.parseInt(rawData.substring(6,8).trim()); 
				this.Indeks = Integer.parseInt(rawData.substring(8,10).trim()); 
				if(getPacket(TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght)
					throw new ETangoDataProcessException(EXCEPTION_TYPE.EXCEPTION_13);
			} else if(tangoPacket.getMediumType() == TANGO_TYPE.FTP_MANAGER) {
				// The record is expected as "A#10;mode;index;", so split puts the header at index
				// 0 and the numbers at 1 and 2.
				String[] split = rawData.split(";");
				this.Tryb_wydruku = Integer.parseInt(split[1].trim()); 
				this.Indeks = Integer.parseInt(split[2].trim());
			} else {
				throw new ETangoDataProcessException(EXCEPTION_TYPE.EXCEPTION_0E);
			}
		} catch (Exception e) {
			// A medium other than serial or FTP, a short packet and non-numeric text all end here
			// as EXCEPTION_0E.
			throw new ETangoDataProcessException(EXCEPTION_TYPE.EXCEPTION_0E);
		}
	}

	@Override
	public TTangoPacket getPacket(TANGO_TYPE mediumType) {

		if(mediumType == TANGO_TYPE.SERIAL_PORT) {
			String tangoPacket = String.format("%s%s%s%2d%2d",
					D,Typ_zadania,Podtyp_zadania,Tryb_wydruku,Indeks);

			return new TTangoPacket(TTangoTools.createPacket(tangoPacket, true));
			
		} else if(mediumType == TANGO_TYPE.FTP_MANAGER) {
			String tangoPacket = String.format("%s%s;%d;%d;",
					Typ_zadania,Podtyp_zadania,Tryb_wydruku,Indeks);
			
			return new TTangoPacket(tangoPacket,true);
		}
		return new TTangoPacket();
	}

	@Override
	public boolean isLastPacket() {
		return isLastPacket;
	}
}
