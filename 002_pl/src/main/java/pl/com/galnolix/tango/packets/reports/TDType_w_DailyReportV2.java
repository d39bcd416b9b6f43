/*
 * Wraps one record of the daily report with task type "w": either a sales-day record or a reset
 * record, chosen by which constructor is called. Each constructor builds the matching
 * TDType_xw_DailyReportV2 delegate from "w" and the caller's last-packet flag. getPacket forwards
 * to that delegate, while isLastPacket answers from the flag stored here.
 */
package pl.com.galnolix.tango.packets.reports;

import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;
import pl.com.galnolix.tango.packets.reports.multirecords.TDType_xw_DailyReportV2_Daily;
import pl.com.galnolix.tango.packets.reports.multirecords.TDType_xw_DailyReportV2_Reset;

public class TDType_w_DailyReportV2 implements ITangoResult {

	private ITangoResult result;
	private final boolean isLastPacket;
	/**
	 * Field initialisers run before constructor bodies, so this is already "w" when it is handed
	 * to the delegate.
	 */
	private String TYP_ZADANIA = "w";
	
	/**
	 * 
	 * @param sprzedaz_w_stawkach
	 * @param sumaryczny_podatek
	 * @param sumaryczna_sprzedaz
	 * @param podatek_w_stawkach
	 * @param ilosc_paragonow_anulowanych
	 * @param paragony_fiskalne
	 * @param wydruki
	 * @param zerowania_RAM
	 * @param ilosc_anulowanych
	 * @param wartosc_anulowanych
	 * @param ilosc_zwrotow
	 * @param wartosc_zwrotow
	 * @param isLastPacket
	 * @throws ETangoDataProcessException 
	 */
	public TDType_w_DailyReportV2(
			  String sprzedaz_w_stawkach
			, double sumaryczny_podatek
			, double sumaryczna_sprzedaz
			, String podatek_w_stawkach		
			, double ilosc_paragonow_anulowanych
			, int paragony_fiskalne
			, int wydruki
			, int zerowania_RAM
			, double ilosc_anulowanych
			, double wartosc_anulowanych
			, double ilosc_zwrotow
			, double wartosc_zwrotow
			, boolean isLastPacket) throws ETangoDataProcessException {
		
		this.isLastPacket = isLastPacket;
		// Any ETangoDataProcessException from the delegate's constructor propagates, so no wrapper
		// exists for rejected values.
		this.result = new TDType_xw_DailyReportV2_Daily(TYP_ZADANIA
													   ,sprzedaz_w_stawkach						
													   ,sumaryczny_podatek						
													   ,sumaryczna_sprzedaz						
													   ,podatek_w_stawkach						
													   ,ilosc_paragonow_anulowanych				
													   ,paragony_fiskalne						
													   ,wydruki									
													   ,zerowania_RAM						
													   ,ilosc_anulowanych
													   ,wartosc_anulowanych
													   ,ilosc_zwrotow
													   ,wartosc_zwrotow
													   ,isLastPacket);
	}
	
	/**
	 * 
	 * @param nr_zerowania
	 * @param data_zerowania_od
	 * @param data_zerowania_do
	 * @param licznik_zerowan_paragonow_od
	 * @param licznik_zerowan_paragonow_do
	 * @param isLastPacket
	 * @throws ETangoDataProcessException 
	 */
	public TDType_w_DailyReportV2(
			  int nr_zerowania
			, String data_zerowania_od
			, String data_zerowania_do
			, int licznik_zerowan_paragonow_od
			, int licznik_zerowan_paragonow_do
			, boolean isLastPacket) throws ETangoDataProcessException {
		
		this.isLastPacket = isLastPacket;
		// Same delegation for the reset record: the five values pass through in the given order,
		// after the task type.
		this.result = new TDType_xw_DailyReportV2_Reset(TYP_ZADANIA
													   ,nr_zerowania
													   ,data_zerowania_od
													   ,data_zerowania_do						
													   ,licznik_zerowan_paragonow_od
													   ,licznik_zerowan_paragonow_do
													   ,isLastPacket);
	}
	
	@Override
	public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE tType) {
		// The output, including its format for each transport type, comes entirely from the
		// delegate chosen at construction.
		return result.getPacket(tType);
	}

	@Override
	public boolean isLastPacket() {
		// Returns the flag given to the constructor, not a value read back from the delegate.
		return isLastPacket;
	}
}
