/*
 * Builds the #01 subtype record of packet type 9 for a period report, adding a media label and a
 * 40-column value named Skrot. It is never marked as the last packet. The constructor stores the
 * values, renders the serial form and throws EXCEPTION_0E unless that packet string is 170
 * characters long. getPacket returns either the padded serial layout or the semicolon-terminated
 * FTP list.
 */
package pl.com.galnolix.tango.packets.reports.multirecords;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

//'yz' #01
public class TDType_yz_PeriodReportV2_CloseECopyEx01 implements ITangoResult {

	private final String D = "D";
	private final String Typ_zadania;
	private final String Podtyp_zadania = "#01";
	public final int Typ_pakietu = 0x09;
	public final String Data_zapisu;
	public final String Bajt_zarezerwowany;
	public final String Czas;
	public final int Numer;
	/**
	 * Right-aligned in 16 serial columns. A longer value widens the column rather than being cut,
	 * and the length check then fails.
	 */
	public final String Etykieta_nosnika;
	/**
	 * Takes 40 serial columns under the same rule, so a 41-character value is rejected.
	 */
	public final String Skrot;
	public final String Wypelnienie;
	
/**
 * Hard-wired to false, matching the literal false that getPacket passes to both packet forms.
 */
private final boolean isLastPacket = false;
	
	private final int packetLenght = 170;
							
	public TDType_yz_PeriodReportV2_CloseECopyEx01(
			String Typ_zadania,			//1
			String Data_zapisu,			//6
			String Czas,				//4
			int Numer,					//3
			String Etykieta_nosnika,	//16
			String Skrot				//40
	) throws ETangoDataProcessException
	{
		this.Typ_zadania = Typ_zadania;
		this.Data_zapisu = Data_zapisu;
		this.Bajt_zarezerwowany = new String();
		this.Czas = Czas;
		this.Numer = Numer;
		this.Etykieta_nosnika = Etykieta_nosnika;
		this.Skrot = Skrot;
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
			// The fixed part totals 163 columns (1+3+1+6+1+4+3+16+40+88), with Typ_zadania on top.
			// A null Etykieta_nosnika or Skrot is printed by %s as the word null, padded to its
			// width.
			String packetString = String.format("%s%s%s%1d%6s%1s%4s%3d%16s%40s%88s",
						this.D,
						this.Typ_zadania,
						this.Podtyp_zadania,
						this.Typ_pakietu,
						this.Data_zapisu,
						this.Bajt_zarezerwowany,
						this.Czas,
						this.Numer,
						this.Etykieta_nosnika,
						this.Skrot,
						this.Wypelnienie
				); 
			return new TTangoPacket(TTangoTools.createPacket(packetString, false));
			
		}else if (tangoType == ITangoEngine.TANGO_TYPE.FTP_MANAGER)
		{
			// Typ_zadania and the subtype share the first field. Each of the nine values then ends
			// with a semicolon, and a null value appears as the word null.
			String packetString = String.format("%s%s;%d;%s;%s;%s;%d;%s;%s;%s;",
					this.Typ_zadania,
					this.Podtyp_zadania,
					this.Typ_pakietu, 
					this.Data_zapisu,
					this.Bajt_zarezerwowany,
					this.Czas,
					this.Numer,
					this.Etykieta_nosnika,
					this.Skrot,
					this.Wypelnienie
			);
			
			return new TTangoPacket(packetString, false);
		}
	
		return new TTangoPacket();
	}

	@Override
	public boolean isLastPacket() {

		return this.isLastPacket;
	}


}
