/*
 * Holds a device status report for task 'p' and converts it between a serial packet and an FTP
 * record. The report has a single-digit flag, three doubles written without decimals, and five
 * text fields. Both the value constructor and the serial parse re-encode through getPacket and
 * demand a 65-character packet, which rejects any value wider than its column. Text fields are
 * never trimmed, so column padding read from a serial packet is kept and reproduced on
 * re-encoding.
 */
package pl.com.galnolix.tango.packets.programming;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_p_ECRStatusReport implements ITangoResult{

	private final String D = "D";
	private final String Typ_zadania = "p";

	public final int Fiskalnosc_urzadzenia;
	public final double Online1;
	public final double Online2;
	public final double Online3;
	public final String Nazwa;
	public final String Wersja1;
	public final String Wersja2;
	public final String Wersja3;
	public final String Flagi;

	private final boolean isLastPacket = true;

	/**
	 * The body is 59 characters (1+1+1+10+10+10+10+4+4+5+3), so the packet adds 6 around it.
	 */
	private final int packetLenght = 65;

	/**
	 * Fiskalnosc_urzadzenia is written with a bare %d, so only 0 to 9 fit. A value of 12 makes the
	 * body 60 and the packet 66, which throws EXCEPTION_0E. Text wider than its column, such as an
	 * 11-character Nazwa, or an Online value above ten digits fails the same way.
	 */
	public TDType_p_ECRStatusReport(int Fiskalnosc_urzadzenia,
			double Online1,
			double Online2,
			double Online3,
			String Nazwa,
			String Wersja1,
			String Wersja2,
			String Wersja3,
			String Flagi ) throws ETangoDataProcessException { 
		super();
		this.Fiskalnosc_urzadzenia = Fiskalnosc_urzadzenia;
		this.Online1 = Online1;
		this.Online2 = Online2;
		this.Online3 = Online3;
		this.Nazwa = Nazwa;
		this.Wersja1 = Wersja1;
		this.Wersja2 = Wersja2;
		this.Wersja3 = Wersja3;
		this.Flagi = Flagi;

		// pola musza zmiescic sie w pakiecie o stalej dlugosci
		if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length()!=packetLenght )
			throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
	}

	public TDType_p_ECRStatusReport(TTangoPacket p) throws ETangoDataProcessException {
		String d = p.getPacketAsString();	
		try {
			if (p.getMediumType()==ITangoEngine.TANGO_TYPE.SERIAL_PORT){
				// The flag digit at index 3 is parsed without trim, so a space there makes
				// parseInt throw. The Online values sit at 4-13, 14-23 and 24-33.
				this.Fiskalnosc_urzadzenia = Integer.parseInt(d.substring(3,4));
				this.Online1 = TTangoTools.parseDouble(d.substring(4,14).trim(),0.0);
				this.Online2 = TTangoTools.parseDouble(d.substring(14,24).trim(),0.0);
				this.Online3 = TTangoTools.parseDouble(d.substring(24,34).trim(),0.0);
				// The text columns are Nazwa 34-43, Wersja1 44-47, Wersja2 48-51, Wersja3 52-56
				// and Flagi 57-59. They are stored with their padding, so each still fills its
				// column exactly when re-encoded.
				this.Nazwa = d.substring(34,44);
				this.Wersja1 = d.substring(44,48);
				this.Wersja2 = d.substring(48,52);
				this.Wersja3 = d.substring(52,57);
				this.Flagi = d.substring(57,60);
				if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length()!=packetLenght)
					throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_13);
			} else if (p.getMediumType()==ITangoEngine.TANGO_TYPE.FTP_MANAGER) {	
				// s[0] is "p". String.split drops trailing empty parts, so a record ending in an
				// empty Flagi yields only nine parts and s[9] throws, giving EXCEPTION_0E. Values
				// are not trimmed, so a space around the digit in s[1] also fails.
				String[] s = d.split(";");
				this.Fiskalnosc_urzadzenia = Integer.parseInt(s[1]);
				this.Online1 = TTangoTools.parseDouble(s[2].trim(), 0.0);
				this.Online2 = TTangoTools.parseDouble(s[3].trim(), 0.0);
				this.Online3 = TTangoTools.parseDouble(s[4].trim(), 0.0);
				this.Nazwa = s[5];
				this.Wersja1 = s[6];
				this.Wersja2 = s[7];
				this.Wersja3 = s[8];
				this.Flagi = s[9];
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
			// For example, flag 1, zero counters and Nazwa "X" give "Dp1", three ten-column blocks
			// each of nine spaces and "0", then "X" right-aligned in ten columns.
			String s = String.format("%s%s%d%10.0f%10.0f%10.0f%10s%4s%4s%5s%3s",
					D, Typ_zadania, 
					Fiskalnosc_urzadzenia,
					Online1,
					Online2,
					Online3,
					Nazwa,
					Wersja1,
					Wersja2,
					Wersja3,
					Flagi );
			return new TTangoPacket(TTangoTools.createPacket(s, true));
		} else if (t==ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
			// The FTP form drops D and all padding. Doubles print without decimals, so zero
			// counters read "p;1;0;0;0;" before the text fields.
			String s = String.format("%s;%d;%.0f;%.0f;%.0f;%s;%s;%s;%s;%s;",
					Typ_zadania, 
					Fiskalnosc_urzadzenia,
					Online1,
					Online2,
					Online3,
					Nazwa,
					Wersja1,
					Wersja2,
					Wersja3,
					Flagi	);
			return new TTangoPacket(s, true);
		} 
		else return new TTangoPacket();
	}

}
