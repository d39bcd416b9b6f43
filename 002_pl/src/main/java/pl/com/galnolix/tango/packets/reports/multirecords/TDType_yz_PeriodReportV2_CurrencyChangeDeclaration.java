/*
 * Builds the declaration of a planned currency change in a period report, with packet type 7. The
 * constructor stores the currency, the rate and the declared date, then throws EXCEPTION_0E unless
 * the rendered serial packet string is 167 characters long. getPacket gives a padded serial layout
 * or a semicolon-terminated FTP list, and the record is never marked as last.
 */
package pl.com.galnolix.tango.packets.reports.multirecords;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_yz_PeriodReportV2_CurrencyChangeDeclaration implements ITangoResult{

	private final String D = "D";
	private final String Typ_zadania;
	/**
	 * Fixed at 7, so unlike the currency-change record there is no type argument and no type
	 * check.
	 */
	public final int Typ_pakietu = 0x07;
	public final String Data_zapisu;
	public final String Bajt_zarezerwowany;
	public final String Waluta;
	public final double Kurs;
	/**
	 * Comes after Kurs here in both forms, the reverse of the order in the currency-change record.
	 */
	public final String Deklarowana_data_wprowadzenia;
	public final String Bajty_zarezerwowane;
	private final boolean isLastPacket = false;
	
	private final int packetLenght = 167;
							
	public TDType_yz_PeriodReportV2_CurrencyChangeDeclaration(
			String Typ_zadania,					//1
			String Data_zapisu,					//6
			String Waluta,						//6
			double Kurs,						//20
			String Deklarowana_data_wprowadzenia//12
	) throws ETangoDataProcessException
	{
		this.Typ_zadania = Typ_zadania;
		this.Data_zapisu = Data_zapisu;
		this.Bajt_zarezerwowany = new String();
		this.Waluta = Waluta;
		this.Kurs = Kurs;
		this.Deklarowana_data_wprowadzenia = Deklarowana_data_wprowadzenia;
		this.Bajty_zarezerwowane = new String();
	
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
			// 160 fixed columns (1+1+6+1+6+20+12+113) plus Typ_zadania. A Kurs of 1e20 prints 21
			// digits, which widens its field and fails the length check.
			String packetString = String.format("%s%s%1d%6s%1s%6s%20.0f%12s%113s",
						this.D,
						this.Typ_zadania,
						this.Typ_pakietu,
						this.Data_zapisu,
						this.Bajt_zarezerwowany,
						this.Waluta,
						this.Kurs,
						this.Deklarowana_data_wprowadzenia,
						this.Bajty_zarezerwowane
				); 
			return new TTangoPacket(TTangoTools.createPacket(packetString, false));
			
		}else if (tangoType == ITangoEngine.TANGO_TYPE.FTP_MANAGER)
		{
			// Kurs is rounded to a whole number with no padding, and both reserved values become
			// empty fields between semicolons.
			String packetString = String.format("%s;%d;%s;%s;%s;%.0f;%s;%s;",
					this.Typ_zadania,
					this.Typ_pakietu, 
					this.Data_zapisu,
					this.Bajt_zarezerwowany,
					this.Waluta,
					this.Kurs,
					this.Deklarowana_data_wprowadzenia,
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
