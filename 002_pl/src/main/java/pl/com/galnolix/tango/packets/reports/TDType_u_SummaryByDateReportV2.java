/*
 * Builds the report record of task type "u" from values passed once to the constructor. For the
 * serial port it is a fixed-width record; for the FTP manager it is a semicolon-separated line.
 * The constructor stores every field, then builds the serial packet itself and rejects the values
 * when its length is not 381. So any object that is constructed yields a serial packet of that
 * size. isLastPacket is fixed at true, so this record always ends its sequence.
 */
package pl.com.galnolix.tango.packets.reports;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_u_SummaryByDateReportV2 implements ITangoResult {

	private final String D = "D";
	private final String Typ_zadania = "u";
	public final String Bajt_zarezerwowany = "6";
	public final String Sprzedaz_w_stawkach;
	public final String Podatek_w_stawkach;
	public final double Sumaryczny_podatek;
	public final double Sumaryczna_sprzedaz;
	public final int Paragony_fiskalne;
	public final int Wydruki;
	public final int Zerowania_RAM;
	public final int Zerowania_bazy_kontrolnej;
	public final int Zerowania_pamieci_tow;
	public final int Zmiany_w_pamieci_tow;
	public final double Ilosc_paragonow_anulowanych;
	public final double Wartosc_paragonow_anulowanych;
	private final boolean isLastPacket = true;
	/**
	 * This is the expected length of the serial string after TTangoTools.createPacket. The format
	 * body in getPacket is 375 characters when each value fits its width: 3 header characters,
	 * plus 2×140, 2×20, 4×5, 2×1, 10 and 20.
	 */
	private final int packetLenght = 381;

	/**
	 * 
	 * @param sprzedaz_w_stawkach
	 * @param podatek_w_stawkach
	 * @param sumaryczny_podatek
	 * @param sumaryczna_sprzedaz
	 * @param paragony_fiskalne
	 * @param wydruki
	 * @param zerowania_RAM
	 * @param zerowania_bazy_kontrolnej
	 * @param zerowania_pamieci_tow
	 * @param zmiany_w_pamieci_tow
	 * @param ilosc_paragonow_anulowanych
	 * @param wartosc_paragonow_anulowanych
	 * @throws ETangoDataProcessException
	 */
	public TDType_u_SummaryByDateReportV2(
			  String sprzedaz_w_stawkach
			, String podatek_w_stawkach
			, double sumaryczny_podatek
			, double sumaryczna_sprzedaz
			, int paragony_fiskalne
			, int wydruki
			, int zerowania_RAM
			, int zerowania_bazy_kontrolnej
			, int zerowania_pamieci_tow
			, int zmiany_w_pamieci_tow
			, double ilosc_paragonow_anulowanych
			, double wartosc_paragonow_anulowanych) throws ETangoDataProcessException {
	
		this.Sprzedaz_w_stawkach = sprzedaz_w_stawkach;
		this.Podatek_w_stawkach = podatek_w_stawkach;
		this.Sumaryczny_podatek = sumaryczny_podatek;
		this.Sumaryczna_sprzedaz = sumaryczna_sprzedaz;
		this.Paragony_fiskalne = paragony_fiskalne;
		this.Wydruki = wydruki;
		this.Zerowania_RAM = zerowania_RAM;
		this.Zerowania_bazy_kontrolnej = zerowania_bazy_kontrolnej;
		this.Zerowania_pamieci_tow = zerowania_pamieci_tow;
		this.Zmiany_w_pamieci_tow = zmiany_w_pamieci_tow;
		this.Ilosc_paragonow_anulowanych = ilosc_paragonow_anulowanych;
		this.Wartosc_paragonow_anulowanych = wartosc_paragonow_anulowanych;
		
		// This check runs after all fields are set, because getPacket reads them. Format widths
		// are minimums, so an oversized value widens the string instead of being cut. For example,
		// Zerowania_pamieci_tow = 12 under %1d gives two characters, the length becomes 382 and
		// EXCEPTION_0E is thrown.
		if(getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght)
			throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
	}

	@Override
	public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE tType) {
		if(tType == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
			
			// Strings are right-aligned and padded with spaces. Doubles are rounded to whole
			// numbers with no decimal part, so 12.5 prints as 13.
			final String packet = String.format("%s%s%1s%140s%140s%20.0f%20.0f%5d%5d%5d%5d%1d%1d%10.0f%20.0f"
								, D
								, Typ_zadania
								, Bajt_zarezerwowany
								, Sprzedaz_w_stawkach
								, Podatek_w_stawkach
								, Sumaryczny_podatek
								, Sumaryczna_sprzedaz
								, Paragony_fiskalne
								, Wydruki
								, Zerowania_RAM
								, Zerowania_bazy_kontrolnej
								, Zerowania_pamieci_tow
								, Zmiany_w_pamieci_tow
								, Ilosc_paragonow_anulowanych
								, Wartosc_paragonow_anulowanych);
			
			return new TTangoPacket(TTangoTools.createPacket(packet, true));
		}
		else if(tType == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
			
			// The FTP form drops the "D" prefix and all padding, and ends every value, including
			// the last, with a semicolon.
			final String packet = String.format("%s;%s;%s;%s;%.0f;%.0f;%d;%d;%d;%d;%d;%d;%.0f;%.0f;"
					, Typ_zadania
					, Bajt_zarezerwowany
					, Sprzedaz_w_stawkach
					, Podatek_w_stawkach
					, Sumaryczny_podatek
					, Sumaryczna_sprzedaz
					, Paragony_fiskalne
					, Wydruki
					, Zerowania_RAM
					, Zerowania_bazy_kontrolnej
					, Zerowania_pamieci_tow
					, Zmiany_w_pamieci_tow
					, Ilosc_paragonow_anulowanych
					, Wartosc_paragonow_anulowanych);
			
			return new TTangoPacket(packet, true);
		}
		
		// Any other transport type gets an empty packet.
		return new TTangoPacket();
	}

	@Override
	public boolean isLastPacket() {
		return isLastPacket;
	}
}
