/*
 * Wraps one record of the report with task type "x": a sales-day record or a reset record,
 * depending on the constructor used. Both constructors hand "x", the values and the last-packet
 * flag to a TDType_xw_DailyReportV2 delegate. The delegate produces every packet, and this class
 * keeps its own copy of the flag for isLastPacket.
 */
package pl.com.galnolix.tango.packets.reports;

import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;
import pl.com.galnolix.tango.packets.reports.multirecords.TDType_xw_DailyReportV2_Daily;
import pl.com.galnolix.tango.packets.reports.multirecords.TDType_xw_DailyReportV2_Reset;

public class TDType_x_LastDailyReportV2 implements ITangoResult {

	private ITangoResult result;
	private final boolean isLastPacket;
	/**
	 * This field is initialised before either constructor body runs, so the delegate always
	 * receives "x".
	 */
	private String TYP_ZADANIA = "x";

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
	public TDType_x_LastDailyReportV2(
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
		// A delegate constructor that rejects the values throws ETangoDataProcessException out of
		// this constructor, leaving no half-built wrapper.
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
	public TDType_x_LastDailyReportV2(
			  int nr_zerowania
			, String data_zerowania_od
			, String data_zerowania_do
			, int licznik_zerowan_paragonow_od
			, int licznik_zerowan_paragonow_do
			, boolean isLastPacket) throws ETangoDataProcessException {
		
		this.isLastPacket = isLastPacket;
		// The reset record takes the task type first, then the reset number, the two dates and the
		// two counters, unchanged.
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
		// Packets for every transport type come from the delegate fixed at construction.
		return result.getPacket(tType);
	}

	@Override
	public boolean isLastPacket() {
		// Answers from the stored constructor argument; the delegate is not consulted.
		return isLastPacket;
	}
}
