package pl.com.galnolix.tango.packets.reports;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

/**
 * Reply to task type v. It has the same layout as the u report and differs only in the task
 * letter. The javadoc of the constructor lists the widths used by the serial format.
 */
public class TDType_v_SummaryByNoReportV2 implements ITangoResult {

	private final String D = "D";
	private final String Typ_zadania = "v";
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
	 * This is compared with the packet after TTangoTools.createPacket. The fields of the serial
	 * format add up to 375 characters, so changing any width means changing this value too.
	 */
	private final int packetLenght = 381;

	/**
	 * <p> Rapport sumaryczny za zakres numerów zerowań<br />
	 * <b> Pakiet typu „v” </b> <br /><br />
	 * <ul> 
	 * <li>sprzedaż w stawkach podatku – 140 znaków,</li>
	 * <li>podatek w stawkach podatku – 140 znaków,</li>
	 * <li>sumaryczny podatek FP – 20 znaków,</li>
	 * <li>sumaryczna sprzedaż – 20 znaków,</li>
	 * <li>liczba wydruków paragonów fiskalnych – 5 znaków,</li>
	 * <li>liczba wydruków nie fiskalnych – 5 znaków,</li>
	 * <li>liczba zerowań pamięci RAM – 5 znaków,</li>
	 * <li>liczba zerowań bazy kontrolnej – 5 znaków,</li>
	 * <li>liczba zerowań pamięci towarów – 1 znak,</li>
	 * <li>liczba zmian w pamięci towarów – 1 znak,</li>
	 * <li>ilość paragonów anulowanych – 10 znaków,</li>
	 * <li>wartość paragonów anulowanych – 20 znaków.</li>
	 * </ul>
	 * <br /><br />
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
	public TDType_v_SummaryByNoReportV2(String sprzedaz_w_stawkach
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
		
		// Fields must be assigned before this call, because getPacket formats them. A field wider
		// than its slot lengthens the record and causes the exception. This happens with a
		// one-digit counter outside 0–9, or with a rate string longer than 140 characters. Shorter
		// values are padded and pass.
		if(getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght)
			throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
	}
	
	@Override
	public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE tType) {
		if(tType == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
			
			// Each %Nd or %N.0f is right-aligned in N characters. Doubles are rounded to whole
			// numbers, so 99.5 in the 10-character cancelled-receipts count becomes eight spaces
			// followed by 100.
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
			
			// FTP output is variable-length and semicolon-terminated with no "D" prefix. The
			// length check above does not apply to it.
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
	
		// Transports other than serial and FTP get an empty packet.
		return new TTangoPacket();
	}
	
	@Override
	public boolean isLastPacket() {
		return isLastPacket;
	}
}
