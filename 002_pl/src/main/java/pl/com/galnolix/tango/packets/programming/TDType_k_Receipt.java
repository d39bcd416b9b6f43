/*
 * Wraps a single printout number for task 'k' and converts it between a serial packet and an FTP
 * record. The value constructor and the serial parse both re-encode through getPacket and require
 * an 18-character packet, which is how numbers too wide for their column are rejected.
 */
package pl.com.galnolix.tango.packets.programming;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_k_Receipt implements ITangoResult{

	private final String D = "D";
	private final String Typ_zadania = "k";
	public final double Nr_wydruku;

	private final boolean isLastPacket = true;

	/**
	 * "Dk" plus ten columns makes a 12-character body, so the packet adds 6. For example, 12345 is
	 * written as "Dk" followed by five spaces and "12345".
	 */
	private final int packetLenght = 18;

	/**
	 * %10.0f rounds to a whole number, so 7.5 is sent as 8. A value needing more than ten
	 * characters, such as 10000000000 or -1000000000, makes the packet 19 long and throws
	 * EXCEPTION_0E.
	 */
	public TDType_k_Receipt(double Nr_wydruku) throws ETangoDataProcessException { 
		super();
		this.Nr_wydruku = Nr_wydruku;

		// pole musi zmiescic sie w pakiecie o stalej dlugosci
		if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length()!=packetLenght)
			throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
	}

	public TDType_k_Receipt(TTangoPacket p) throws ETangoDataProcessException {
		String d = p.getPacketAsString();	
		try {
			if (p.getMediumType()==ITangoEngine.TANGO_TYPE.SERIAL_PORT){
				// Reads the ten columns at indexes 3 to 12, after the leading character and "Dk".
				this.Nr_wydruku = TTangoTools.parseDouble(d.substring(3,13).trim(),0.0);
				if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length()!=packetLenght) 
					throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_13);
			} else if (p.getMediumType()==ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
				// s[0] is "k"; the number is in s[1], written by getPacket without decimals.
				String[] s = d.split(";");
				this.Nr_wydruku = TTangoTools.parseDouble(s[1].trim(),0.0);
			} else
				throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);

		} catch (Exception e) {
			throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
		}
	}

	@Override
	public boolean isLastPacket() { 
		return isLastPacket; 
	}

	/** Port szeregowy: pola o stalej szerokosci; FTP: pola rozdzielone ';'. */
	@Override
	public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE t) {
		if (t==ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
			String s = String.format("%s%s%10.0f",
					D, Typ_zadania, 
					Nr_wydruku);
			return new TTangoPacket(TTangoTools.createPacket(s, true));
		} else if (t==ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
			String s = String.format("%s;%.0f;",
					Typ_zadania, 
					Nr_wydruku);
			return new TTangoPacket(s, true);
		} 
		else return new TTangoPacket();
	}

}
