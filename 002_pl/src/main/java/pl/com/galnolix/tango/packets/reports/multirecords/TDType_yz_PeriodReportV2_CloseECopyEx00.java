/*
 * Builds the #00 subtype record of packet type 9 for a period report, and never marks it as the
 * last packet. The constructor stores the values, renders the serial form and throws EXCEPTION_0E
 * unless that packet string is 353 characters long. getPacket produces either the padded serial
 * layout or a semicolon-terminated FTP list from the same fields.
 */
package pl.com.galnolix.tango.packets.reports.multirecords;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

//'yz' #00
public class TDType_yz_PeriodReportV2_CloseECopyEx00 implements ITangoResult {

	private final String D = "D";
	private final String Typ_zadania;
	/**
	 * Written right after Typ_zadania with no separator in both forms, so with a Typ_zadania of A
	 * the FTP string starts A#00;9;.
	 */
	private final String Podtyp_zadania = "#00";
	public final int Typ_pakietu = 0x09;
	public final String Data_zapisu;
	public final String Bajt_zarezerwowany;
	public final String Czas;
	public final int Numer;
	/**
	 * Always empty; %327s turns it into the 327 spaces of filler in the serial layout.
	 */
	public final String Wypelnienie;
	
	/**
	 * Fixed to false, and getPacket also passes the literal false, so no constructor argument can
	 * mark this record as last.
	 */
	private final boolean isLastPacket = false;
	
	private final int packetLenght = 353;
							
	public TDType_yz_PeriodReportV2_CloseECopyEx00(
			String Typ_zadania,	//1
			String Data_zapisu,	//6
			String Czas,		//4
			int Numer			//3
	) throws ETangoDataProcessException
	{
		this.Typ_zadania = Typ_zadania;
		this.Data_zapisu = Data_zapisu;
		this.Bajt_zarezerwowany = new String();
		this.Czas = Czas;
		this.Numer = Numer;
		this.Wypelnienie = new String();
	
		// the fixed-width fields must add up to the expected packet length
		if (this.getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != this.packetLenght)
		{
			throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
		}
	}

	@Override
	public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE tangoType) {
		
		if (tangoType == ITangoEngine.TANGO_TYPE.SERIAL_PORT)
		{	
			// D, the three-character subtype and the fixed widths take 346 columns
			// (1+3+1+6+1+4+3+327), with Typ_zadania adding its own length on top. A Numer of 1000
			// or more widens %3d and breaks the length check.
			String packetString = String.format("%s%s%s%1d%6s%1s%4s%3d%327s",
						this.D,
						this.Typ_zadania,
						this.Podtyp_zadania,
						this.Typ_pakietu,
						this.Data_zapisu,
						this.Bajt_zarezerwowany,
						this.Czas,
						this.Numer,
						this.Wypelnienie
				); 
			return new TTangoPacket(TTangoTools.createPacket(packetString, false));
			
		}else if (tangoType == ITangoEngine.TANGO_TYPE.FTP_MANAGER)
		{
			// Typ_zadania and the subtype form one field. Every value that follows ends with a
			// semicolon, and the empty filler ends the string as an empty last field.
			String packetString = String.format("%s%s;%d;%s;%s;%s;%d;%s;",
					this.Typ_zadania,
					this.Podtyp_zadania,
					this.Typ_pakietu, 
					this.Data_zapisu,
					this.Bajt_zarezerwowany,
					this.Czas,
					this.Numer,
					this.Wypelnienie
			);
			
			return new TTangoPacket(packetString, false);
		}
	
		// Other engine types, null included, get the no-argument packet.
		return new TTangoPacket();
	}

	@Override
	public boolean isLastPacket() {

		return this.isLastPacket;
	}

	

}
