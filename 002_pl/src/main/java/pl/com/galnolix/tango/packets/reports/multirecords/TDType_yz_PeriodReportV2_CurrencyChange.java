/*
 * Builds a currency-change record of a period report, with packet type 5 or 8. The constructor
 * rejects any other type and then throws EXCEPTION_0E unless the rendered serial packet string is
 * 167 characters long. getPacket formats the stored currency, change date and rate either as a
 * padded serial layout or as a semicolon-terminated FTP list, and never marks the record as last.
 */
package pl.com.galnolix.tango.packets.reports.multirecords;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

//'yz' Typ pakietu : 05 / 08
public class TDType_yz_PeriodReportV2_CurrencyChange implements ITangoResult {

	private final String D = "D";
	private final String Typ_zadania;
	/**
	 * Only 0x05 and 0x08 are accepted; both print as one digit in the serial form.
	 */
	public final int Typ_pakietu;
	public final String Data_zapisu;
	public final String Bajt_zarezerwowany;
	public final String Waluta;
	public final String Data_wprowadzenia_zmiany;
	/**
	 * Formatted with no decimals in both forms and rounded half-up, so 4.5 is written as 5 and
	 * 4.2567 as 4.
	 */
	public final double Kurs;
	public final String Bajty_zarezerwowane;
	
	private final boolean isLastPacket = false;
	
	private final int packetLenght = 167;
							
	public TDType_yz_PeriodReportV2_CurrencyChange(
			String Typ_zadania,					//1
			int Typ_pakietu,					//1
			String Data_zapisu,					//6
			String Waluta,						//6
			String Data_wprowadzenia_zmiany,	//12
			double Kurs							//20
	) throws ETangoDataProcessException
	{
		this.Typ_zadania = Typ_zadania;
		this.Typ_pakietu = Typ_pakietu;
		this.Data_zapisu = Data_zapisu;
		this.Bajt_zarezerwowany = new String();
		this.Waluta = Waluta;
		this.Data_wprowadzenia_zmiany = Data_wprowadzenia_zmiany;
		this.Kurs = Kurs;
		this.Bajty_zarezerwowane = new String();

		// Runs before any formatting, so type 6 gets the same EXCEPTION_0E as a length mismatch.
		if (this.Typ_pakietu != 0x05 && this.Typ_pakietu != 0x08)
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
			// The fixed part totals 160 columns (1+1+6+1+6+12+20+113). Strings are right-aligned,
			// so a three-letter Waluta gets three leading spaces in its six columns, and Kurs is
			// right-aligned in 20.
			String packetString = String.format("%s%s%1d%6s%1s%6s%12s%20.0f%113s",
						this.D,
						this.Typ_zadania,
						this.Typ_pakietu,
						this.Data_zapisu,
						this.Bajt_zarezerwowany,
						this.Waluta,
						this.Data_wprowadzenia_zmiany,
						this.Kurs,
						this.Bajty_zarezerwowane
				); 
			return new TTangoPacket(TTangoTools.createPacket(packetString, false));
			
		}else if (tangoType == ITangoEngine.TANGO_TYPE.FTP_MANAGER)
		{
			// The field order is the same as in the serial layout, with Kurs as a whole number and
			// both reserved values as empty fields.
			String packetString = String.format("%s;%d;%s;%s;%s;%s;%.0f;%s;",
					this.Typ_zadania,
					this.Typ_pakietu, 
					this.Data_zapisu,
					this.Bajt_zarezerwowany,
					this.Waluta,
					this.Data_wprowadzenia_zmiany,
					this.Kurs,
					this.Bajty_zarezerwowane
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
