/*
 * Builds a daily-report record as a packet for either the serial port or the FTP manager, from
 * values fixed at construction. The constructor stores every field, renders the serial form once,
 * and throws ETangoDataProcessException EXCEPTION_0E unless that packet string is 167 characters
 * long. getPacket formats the same stored fields on each call, and both forms carry the
 * last-packet flag given to the constructor.
 */
package pl.com.galnolix.tango.packets.reports.multirecords;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_xw_DailyReportV2_Daily implements ITangoResult{

	/**
	 * Prefix written only in the serial form; the FTP form starts directly with Typ_zadania.
	 */
	private final String D = "D";
	private final String Typ_zadania;
	/**
	 * Always 1, printed as the single character 1 in both forms.
	 */
	public final int Typ_pakietu = 1;
	public final String Data_zapisu;
	/**
	 * Always empty: the serial %1s pads it to one space, and the FTP form leaves an empty field
	 * between two semicolons.
	 */
	public final String Bajt_zarezerwowany;
	public final double Numer_raportu;
	public final double Suma_sprzedazy;
	public final String Sumy_sprzedazy_w_stawkach;
	public final double Suma_podatku;
	public final int Liczba_paragonow;
	public final int Liczba_wydrukow;
	public final int Zerowanie_RAM;
	public final double Numer_paragonu;
	public final double Numer_wydruku;
	public final double Ilosc_paragonow_anulowanych;
	public final double Wartosc_paragonow_anulowanych;
	
	private final boolean isLastPacket;
	
	/**
	 * Compared with the string of the packet built by TTangoTools.createPacket, not with the raw
	 * format output alone.
	 */
	private final int packetLenght = 167;
							
	/**
	 * The trailing comments give each value's column count. Numeric widths are minimums, so a
	 * value with more digits widens its column instead of being cut, which changes the total
	 * length and makes the constructor throw.
	 */
	public TDType_xw_DailyReportV2_Daily(
			String Typ_zadania,		//1
			String Data_zapisu,		//6
			double Numer_raportu, 	//10
			double Suma_sprzedazy,	//10
			String Sumy_sprzedazy_w_stawkach, //70
			double Suma_podatku,	//10
			int Liczba_paragonow, 	//5
			int Liczba_wydrukow,	//5
			int Zerowanie_RAM,		//1
			double Numer_paragonu,	//10
			double Numer_wydruku,	//10
			double Ilosc_paragonow_anulowanych,	//10
			double Wartosc_paragonow_anulowanych, //10
			boolean isLastPacket			
	) throws ETangoDataProcessException
	{
		this.Typ_zadania = Typ_zadania;
		this.Data_zapisu = Data_zapisu;
		this.Bajt_zarezerwowany = "";
		this.Numer_raportu = Numer_raportu;
		this.Suma_sprzedazy = Suma_sprzedazy;
		this.Sumy_sprzedazy_w_stawkach = Sumy_sprzedazy_w_stawkach;
		this.Suma_podatku = Suma_podatku;
		this.Liczba_paragonow = Liczba_paragonow;
		this.Liczba_wydrukow = Liczba_wydrukow;
		this.Zerowanie_RAM = Zerowanie_RAM;
		this.Numer_paragonu = Numer_paragonu;
		this.Numer_wydruku = Numer_wydruku;
		this.Ilosc_paragonow_anulowanych = Ilosc_paragonow_anulowanych;
		this.Wartosc_paragonow_anulowanych = Wartosc_paragonow_anulowanych;
			
		this.isLastPacket = isLastPacket;
		
		// the fixed-width fields must add up to the expected packet length
		if (this.getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != this.packetLenght)
		{
			// Reached, for example, when Liczba_paragonow is 100000, which %5d prints in six
			// columns, or when Typ_zadania, which has no width of its own, adds a different number
			// of characters.
			throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
		}
	}

	@Override
	public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE tangoType) {
		
		if (tangoType == ITangoEngine.TANGO_TYPE.SERIAL_PORT)
		{	
			// D and the fixed widths take 160 columns (1+1+6+1+10+10+70+10+5+5+1+10+10+10+10), and
			// Typ_zadania adds its own length. %10.0f rounds half-up to a whole number,
			// right-aligned, so 12345.6 becomes five spaces followed by 12346.
			String packetString = String.format("%s%s%1d%6s%1s%10.0f%10.0f%70s%10.0f%5d%5d%1d%10.0f%10.0f%10.0f%10.0f",
						this.D,
						this.Typ_zadania,
						this.Typ_pakietu,
						this.Data_zapisu,
						this.Bajt_zarezerwowany,
						this.Numer_raportu,
						this.Suma_sprzedazy,
						this.Sumy_sprzedazy_w_stawkach,
						this.Suma_podatku,
						this.Liczba_paragonow,
						this.Liczba_wydrukow,
						this.Zerowanie_RAM,
						this.Numer_paragonu,
						this.Numer_wydruku,
						this.Ilosc_paragonow_anulowanych,
						this.Wartosc_paragonow_anulowanych
				); 
			// The serial string goes through TTangoTools.createPacket together with the flag,
			// while the FTP branch passes its string and flag straight to the TTangoPacket
			// constructor.
			return new TTangoPacket(TTangoTools.createPacket(packetString, this.isLastPacket));
			
		}else if (tangoType == ITangoEngine.TANGO_TYPE.FTP_MANAGER)
		{
			// No padding here: each double is rounded to a whole number without width, so 12345.6
			// appears as 12346 between semicolons.
			String packetString = String.format("%s;%d;%s;%s;%.0f;%.0f;%s;%.0f;%d;%d;%d;%.0f;%1.0f;%.0f;%.0f;",
					this.Typ_zadania,
					this.Typ_pakietu, 
					this.Data_zapisu,
					this.Bajt_zarezerwowany,
					this.Numer_raportu,
					this.Suma_sprzedazy,
					this.Sumy_sprzedazy_w_stawkach,
					this.Suma_podatku,
					this.Liczba_paragonow,
					this.Liczba_wydrukow,
					this.Zerowanie_RAM,
					this.Numer_paragonu,
					this.Numer_wydruku,
					this.Ilosc_paragonow_anulowanych,
					this.Wartosc_paragonow_anulowanych
			);
			
			return new TTangoPacket(packetString, this.isLastPacket);
		}
	
		// Any other engine type, including null, gets a packet from the no-argument constructor.
		return new TTangoPacket();
	}

	@Override
	public boolean isLastPacket() {

		return this.isLastPacket;
	}

	
	
}
