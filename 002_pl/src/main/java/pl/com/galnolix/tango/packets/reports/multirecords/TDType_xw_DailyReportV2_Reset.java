/*
 * Builds a reset record of a daily report for the serial port or the FTP manager. The constructor
 * accepts only packet types 2 and 3. It then renders the serial form and throws EXCEPTION_0E
 * unless that packet string is 167 characters long. getPacket formats the stored fields on each
 * call, and isLastPacket returns the flag that both forms carry.
 */
package pl.com.galnolix.tango.packets.reports.multirecords;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_xw_DailyReportV2_Reset implements ITangoResult{

	private final String D = "D";
	private final String Typ_zadania;
	/**
	 * Supplied by the caller, unlike the daily record's fixed type; only 0x02 and 0x03 get past
	 * the constructor.
	 */
	public final int Typ_pakietu;
	public final String Data_zapisu;
	public final String Bajt_zarezerwowany;
	public final String Czas;
	public final int Przyczyna_zerowania;
	public final int Numer;
	/**
	 * Always empty, so in the serial form %143s turns it into 143 spaces of padding.
	 */
	public final String Bajty_zarezerwowane;
	
	private final boolean isLastPacket;
	
	private final int packetLenght = 167;
							
	public TDType_xw_DailyReportV2_Reset(
			String Typ_zadania,	//1
			int Typ_pakietu,	//1
			String Data_zapisu,	//6
			String Czas,		//4
			int Przyczyna_zerowania,	//1
			int Numer,			//3
			boolean isLastPacket
	) throws ETangoDataProcessException
	{
		this.Typ_zadania = Typ_zadania;
		this.Typ_pakietu = Typ_pakietu;
		this.Data_zapisu = Data_zapisu;
		this.Bajt_zarezerwowany = new String();
		this.Czas = Czas;
		this.Przyczyna_zerowania = Przyczyna_zerowania;
		this.Numer = Numer;
		this.Bajty_zarezerwowane = new String();
	
		this.isLastPacket = isLastPacket;
		
		// Checked before any formatting, so a type such as 4 fails even when the layout length
		// would match.
		if (this.Typ_pakietu != 0x02 && this.Typ_pakietu != 0x03)
		{
			throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
		}
		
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
			// D and the fixed widths total 160 columns (1+1+6+1+4+1+3+143). Numer up to 999 fits
			// %3d, while 1000 widens the field to four columns and fails the length check.
			// Przyczyna_zerowania fits %1d only from 0 to 9.
			String packetString = String.format("%s%s%1d%6s%1s%4s%1d%3d%143s",
						this.D,
						this.Typ_zadania,
						this.Typ_pakietu,
						this.Data_zapisu,
						this.Bajt_zarezerwowany,
						this.Czas,
						this.Przyczyna_zerowania,
						this.Numer,
						this.Bajty_zarezerwowane
				); 
			return new TTangoPacket(TTangoTools.createPacket(packetString, this.isLastPacket));
			
		}else if (tangoType == ITangoEngine.TANGO_TYPE.FTP_MANAGER)
		{
			// The FTP form has no padding, so both reserved values become empty fields; for
			// example, Data_zapisu and Czas are separated by an empty field.
			String packetString = String.format("%s;%d;%s;%s;%s;%d;%d;%s;",
					this.Typ_zadania,
					this.Typ_pakietu, 
					this.Data_zapisu,
					this.Bajt_zarezerwowany,
					this.Czas,
					this.Przyczyna_zerowania,
					this.Numer,
					this.Bajty_zarezerwowane
			);
			
			return new TTangoPacket(packetString, this.isLastPacket);
		}
	
		// Other engine types, null included, fall through to the no-argument packet.
		return new TTangoPacket();
	}

	@Override
	public boolean isLastPacket() {

		return this.isLastPacket;
	}

	
	
}
