package pl.com.galnolix.tango.packets.reports;

import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;
import pl.com.galnolix.tango.packets.reports.multirecords.TDType_yz_PeriodReportV2_CloseECopyEx00;
import pl.com.galnolix.tango.packets.reports.multirecords.TDType_yz_PeriodReportV2_CurrencyChange;
import pl.com.galnolix.tango.packets.reports.multirecords.TDType_yz_PeriodReportV2_CurrencyChangeDeclaration;
import pl.com.galnolix.tango.packets.reports.multirecords.TDType_yz_PeriodReportV2_DailyEx00;
import pl.com.galnolix.tango.packets.reports.multirecords.TDType_yz_PeriodReportV2_EventECopyEx00;
import pl.com.galnolix.tango.packets.reports.multirecords.TDType_yz_PeriodReportV2_OpenECopyEx00;
import pl.com.galnolix.tango.packets.reports.multirecords.TDType_yz_PeriodReportV2_Reset;
import pl.com.galnolix.tango.packets.reports.multirecords.TDType_yz_PeriodReportV2_Subtotal;
import pl.com.galnolix.tango.packets.reports.multirecords.TDType_yz_PeriodReportV2_TaxChange;

/**
 * Extended task type y report, with one record per instance. The constructor overload picks the
 * record kind: extended daily, reset, tax change, currency change, currency declaration, closed
 * e-copy, open e-copy, e-copy event or subtotal. The kind is decided purely by the count, types
 * and order of the arguments.
 */
public class TDType_y_PeriodByDateReportV2Ex00 implements ITangoResult {

	private ITangoResult result;
	/**
	 * This is the same letter as TDType_y_PeriodByDateReportV2. The two classes differ only in
	 * which record kinds they can build.
	 */
	private String TYP_ZADANIA = "y";
	/**
	 * Set once by each constructor. Every record kind sets it to false.
	 */
	private final boolean isLastPacket;

	/**
	 * <p> Rapport za zakres dat </p>
	 * <p> z – miesięczny rapport fiskalny </p> <br />
	 * 
	 * <p> <b>- </b> Pakiety DR (sprzedaż, wycofania, zwroty) </p>
	 * <p> <b>- </b> Pakiety PR (subtotale) </p>
	 * <p> Następnie: </p>
	 * <p> <b>- </b> Pakiety QR ( Zamknięte e-copy ) – maksimum 384 pakiety </p>
	 * <p> <b>- </b> Pakiety UR ( Otwarte e-copy ) – maksimum 384 pakiety </p>
	 * <p> <b>- </b> Pakiety VR ( zdarzenia e-copy ) – maksimum 384 pakiety </p>
	 * <p> <b>- </b> <b>CRLF.CRLF</b> 
	 * <br /><br />
	 * 
	 * <b>Format pakietu DR</b> <br /><br />
	 * 
	 * Pakiety DR zawierają informację dotyczącą dziennych raportów sprzedaży <br/><br />
	 * 
	 * Każdy pakiet kończy się CRLF
	 * 
	 * @param data_zerowania_od
	 * @param data_zerowania_do
	 * @param sumaryczna_sprzedaz
	 * @param sumaryczny_podatek
	 * @param sprzedaz_w_stawkach
	 * @param paragon_wartosc_mniejsza_niz
	 * @param paragony_fiskalne
	 * @param wydruki
	 * @param zerowania_RAM
	 * @param ilosc_anulowanych
	 * @param wartosc_anulowanych
	 * @param ilosc_zwrotu
	 * @param wartosc_zwrotu
	 * @param ilosc_wyplat
	 * @param wartosc_wyplat
	 * @param ilosc_wplat
	 * @param wartosc_wplat
	 * @param stolik
	 * @param wartosc_dodatkowa_1
	 * @param wartosc_dodatkowa_2
	 * @param wartosc_dodatkowa_3
	 * @param wartosc_dodatkowa_4
	 * @param dopisek_do_zwru
	 * @throws ETangoDataProcessException 
	 */
	public TDType_y_PeriodByDateReportV2Ex00(
			  String data_zerowania_od
			, String data_zerowania_do
			, double sumaryczna_sprzedaz
			, double sumaryczny_podatek
			, String sprzedaz_w_stawkach
			, double paragon_wartosc_mniejsza_niz
			, int paragony_fiskalne
			, int wydruki
			, int zerowania_RAM
			, double ilosc_anulowanych
			, double wartosc_anulowanych
			, double ilosc_zwrotu
			, double wartosc_zwrotu
			, double ilosc_wyplat			
			, double wartosc_wyplat			
			, double ilosc_wplat			
			, double wartosc_wplat			
			, double stolik
			, double wartosc_dodatkowa_1
			, double wartosc_dodatkowa_2
			, double wartosc_dodatkowa_3
			, double wartosc_dodatkowa_4
			, String dopisek_do_zwru) throws ETangoDataProcessException {
		
		// An extended daily record never ends the reply on its own.
		this.isLastPacket = false;
		// All 23 values are passed through in the caller's order. After the three int counters
		// come thirteen consecutive doubles, from the cancelled count to the fourth extra value.
		// The compiler cannot catch a swap among them, and neither can it for the two totals
		// before the rate string.
		this.result = new TDType_yz_PeriodReportV2_DailyEx00(TYP_ZADANIA
															,data_zerowania_od
															,data_zerowania_do
															,sumaryczna_sprzedaz
															,sumaryczny_podatek
															,sprzedaz_w_stawkach
															,paragon_wartosc_mniejsza_niz
															,paragony_fiskalne
															,wydruki
															,zerowania_RAM
															,ilosc_anulowanych
															,wartosc_anulowanych
															,ilosc_zwrotu
															,wartosc_zwrotu
															,ilosc_wyplat
															,wartosc_wyplat
															,ilosc_wplat
															,wartosc_wplat
															,stolik
															,wartosc_dodatkowa_1
															,wartosc_dodatkowa_2
															,wartosc_dodatkowa_3
															,wartosc_dodatkowa_4
															,dopisek_do_zwru);
	}
	
	/**
	 * <p> Rapport za zakres dat </p>
	 * <p> z – miesięczny rapport fiskalny </p> <br />
	 * 
	 * <p> <b>- </b> Pakiety DR (sprzedaż, wycofania, zwroty) </p>
	 * <p> <b>- </b> Pakiety PR (subtotale) </p>
	 * <p> Następnie: </p>
	 * <p> <b>- </b> Pakiety QR ( Zamknięte e-copy ) – maksimum 384 pakiety </p>
	 * <p> <b>- </b> Pakiety UR ( Otwarte e-copy ) – maksimum 384 pakiety </p>
	 * <p> <b>- </b> Pakiety VR ( zdarzenia e-copy ) – maksimum 384 pakiety </p>
	 * <p> <b>- </b> <b>CRLF.CRLF</b> 
	 * <br /><br />
	 * 
	 * <b>Format pakietu DR</b> <br /><br />
	 * 
	 * Pakiety DR zawierają informację dotyczącą dziennych raportów sprzedaży <br/><br />
	 * 
	 * Każdy pakiet kończy się CRLF
	 * 
	 * @param nr_zerowania
	 * @param data_zerowania_od
	 * @param data_zerowania_do
	 * @param licznik_zerowan_paragonow_od
	 * @param licznik_zerowan_paragonow_do
	 * @throws ETangoDataProcessException
	 */
	public TDType_y_PeriodByDateReportV2Ex00(
			  int nr_zerowania
			, String data_zerowania_od
			, String data_zerowania_do
			, int licznik_zerowan_paragonow_od
			, int licznik_zerowan_paragonow_do) throws ETangoDataProcessException {
		
		// Reset record, built exactly as in the plain y report.
		this.isLastPacket = false;
		this.result = new TDType_yz_PeriodReportV2_Reset(TYP_ZADANIA
														,nr_zerowania
														,data_zerowania_od
														,data_zerowania_do
														,licznik_zerowan_paragonow_od
														,licznik_zerowan_paragonow_do);
	}
	
	/**
	 * <p> Rapport za zakres dat </p>
	 * <p> z – miesięczny rapport fiskalny </p> <br />
	 * 
	 * <p> <b>- </b> Pakiety DR (sprzedaż, wycofania, zwroty) </p>
	 * <p> <b>- </b> Pakiety PR (subtotale) </p>
	 * <p> Następnie: </p>
	 * <p> <b>- </b> Pakiety QR ( Zamknięte e-copy ) – maksimum 384 pakiety </p>
	 * <p> <b>- </b> Pakiety UR ( Otwarte e-copy ) – maksimum 384 pakiety </p>
	 * <p> <b>- </b> Pakiety VR ( zdarzenia e-copy ) – maksimum 384 pakiety </p>
	 * <p> <b>- </b> <b>CRLF.CRLF</b> 
	 * <br /><br />
	 * 
	 * <b>Format pakietu DR</b> <br /><br />
	 * 
	 * Pakiety DR zawierają informację dotyczącą dziennych raportów sprzedaży <br/><br />
	 * 
	 * Każdy pakiet kończy się CRLF
	 * 
	 * @param kod
	 * @param wartosc
	 * @throws ETangoDataProcessException 
	 */
	public TDType_y_PeriodByDateReportV2Ex00(String kod, String wartosc) throws ETangoDataProcessException {
		
		// Two strings always select this tax change overload, because no other two-argument form
		// exists here.
		this.isLastPacket = false;
		this.result = new TDType_yz_PeriodReportV2_TaxChange(TYP_ZADANIA, kod, wartosc);
	}
	
	/**
	 * <p> Rapport za zakres dat </p>
	 * <p> z – miesięczny rapport fiskalny </p> <br />
	 * 
	 * <p> <b>- </b> Pakiety DR (sprzedaż, wycofania, zwroty) </p>
	 * <p> <b>- </b> Pakiety PR (subtotale) </p>
	 * <p> Następnie: </p>
	 * <p> <b>- </b> Pakiety QR ( Zamknięte e-copy ) – maksimum 384 pakiety </p>
	 * <p> <b>- </b> Pakiety UR ( Otwarte e-copy ) – maksimum 384 pakiety </p>
	 * <p> <b>- </b> Pakiety VR ( zdarzenia e-copy ) – maksimum 384 pakiety </p>
	 * <p> <b>- </b> <b>CRLF.CRLF</b> 
	 * <br /><br />
	 * 
	 * <b>Format pakietu DR</b> <br /><br />
	 * 
	 * Pakiety DR zawierają informację dotyczącą dziennych raportów sprzedaży <br/><br />
	 * 
	 * Każdy pakiet kończy się CRLF
	 * 
	 * @param numer
	 * @param kod_waluty
	 * @param nazwa_waluty
	 * @param data
	 * @param kurs
	 * @throws ETangoDataProcessException 
	 */
	public TDType_y_PeriodByDateReportV2Ex00(
			  int numer
			, String kod_waluty
			, String nazwa_waluty
			, String data
			, double kurs) throws ETangoDataProcessException {
		
		// Currency change: an int first and a double last. The declaration form below instead
		// starts with a String and has the double third, and that alone decides which record is
		// built.
		this.isLastPacket = false;
		this.result = new TDType_yz_PeriodReportV2_CurrencyChange(TYP_ZADANIA
																 ,numer
																 ,kod_waluty
																 ,nazwa_waluty
																 ,data
																 ,kurs);
	}
	
	/**
	 * <p> Rapport za zakres dat </p>
	 * <p> z – miesięczny rapport fiskalny </p> <br />
	 * 
	 * <p> <b>- </b> Pakiety DR (sprzedaż, wycofania, zwroty) </p>
	 * <p> <b>- </b> Pakiety PR (subtotale) </p>
	 * <p> Następnie: </p>
	 * <p> <b>- </b> Pakiety QR ( Zamknięte e-copy ) – maksimum 384 pakiety </p>
	 * <p> <b>- </b> Pakiety UR ( Otwarte e-copy ) – maksimum 384 pakiety </p>
	 * <p> <b>- </b> Pakiety VR ( zdarzenia e-copy ) – maksimum 384 pakiety </p>
	 * <p> <b>- </b> <b>CRLF.CRLF</b> 
	 * <br /><br />
	 * 
	 * <b>Format pakietu DR</b> <br /><br />
	 * 
	 * Pakiety DR zawierają informację dotyczącą dziennych raportów sprzedaży <br/><br />
	 * 
	 * Każdy pakiet kończy się CRLF
	 * 
	 * @param kod_waluty
	 * @param nazwa
	 * @param kurs
	 * @param data
	 * @throws ETangoDataProcessException 
	 */
	public TDType_y_PeriodByDateReportV2Ex00(String kod_waluty, String nazwa, double kurs, String data) throws ETangoDataProcessException {
		
		// Currency change declaration: code, name, rate, date, in that order.
		this.isLastPacket = false;
		this.result = new TDType_yz_PeriodReportV2_CurrencyChangeDeclaration(TYP_ZADANIA, kod_waluty, nazwa, kurs, data);
	}
	
	/**
	 * <p> Rapport za zakres dat </p>
	 * <p> z – miesięczny rapport fiskalny </p> <br />
	 * 
	 * <p> <b>- </b> Pakiety DR (sprzedaż, wycofania, zwroty) </p>
	 * <p> <b>- </b> Pakiety PR (subtotale) </p>
	 * <p> Następnie: </p>
	 * <p> <b>- </b> Pakiety QR ( Zamknięte e-copy ) – maksimum 384 pakiety </p>
	 * <p> <b>- </b> Pakiety UR ( Otwarte e-copy ) – maksimum 384 pakiety </p>
	 * <p> <b>- </b> Pakiety VR ( zdarzenia e-copy ) – maksimum 384 pakiety </p>
	 * <p> <b>- </b> <b>CRLF.CRLF</b> 
	 * <br /><br />
	 * 
	 * <b>Format pakietu QR i UR</b> <br /><br />
	 * 
	 * Pakiety QR i UR zawierają informację dotyczącą miesięcznych raportów sprzedaży<br/>
	 * w wersji e-copy. Są generowane z danych e-copy zarówno zamkniętych składających<br/>
	 * się z pakietów QR oraz aktualnie wydruk sumarycznej listy otwartych e-copy składający<br/>
	 * się z pakietów UR.<br/><br/>
	 * 
	 * <b>Format pakietu VR</b><br/><br/>
	 * 
	 * Pakiet zawiera ogólną listę zdarzeń. Dla każdego zamkniętego e-copy generowany<br/>
	 * jest pakiet VR na liście qr.<br/><br/>
	 * 
	 * @param numer_fiskalny
	 * @param numer_kopii
	 * @param data_zamkniecia
	 * @throws ETangoDataProcessException 
	 */
	public TDType_y_PeriodByDateReportV2Ex00(String numer_fiskalny, int numer_kopii, String data_zamkniecia) throws ETangoDataProcessException {
		
		// The three e-copy overloads differ only in their argument count and in where the int
		// sits. (String, int, String) builds a closed e-copy, (String, String, int) builds an open
		// e-copy, and (String) builds an event. Moving the int changes the record kind without a
		// compile error.
		this.isLastPacket = false;
		// The inner constructor expects the closing date before the copy number, so the two are
		// swapped relative to this signature.
		this.result = new TDType_yz_PeriodReportV2_CloseECopyEx00(TYP_ZADANIA, numer_fiskalny, data_zamkniecia, numer_kopii);
	}
	
	/**
	 * <p> Rapport za zakres dat </p>
	 * <p> z – miesięczny rapport fiskalny </p> <br />
	 * 
	 * <p> <b>- </b> Pakiety DR (sprzedaż, wycofania, zwroty) </p>
	 * <p> <b>- </b> Pakiety PR (subtotale) </p>
	 * <p> Następnie: </p>
	 * <p> <b>- </b> Pakiety QR ( Zamknięte e-copy ) – maksimum 384 pakiety </p>
	 * <p> <b>- </b> Pakiety UR ( Otwarte e-copy ) – maksimum 384 pakiety </p>
	 * <p> <b>- </b> Pakiety VR ( zdarzenia e-copy ) – maksimum 384 pakiety </p>
	 * <p> <b>- </b> <b>CRLF.CRLF</b> 
	 * <br /><br />
	 * 
	 * <b>Format pakietu QR i UR</b> <br /><br />
	 * 
	 * Pakiety QR i UR zawierają informację dotyczącą miesięcznych raportów sprzedaży<br/>
	 * w wersji e-copy. Są generowane z danych e-copy zarówno zamkniętych składających<br/>
	 * się z pakietów QR oraz aktualnie wydruk sumarycznej listy otwartych e-copy składający<br/>
	 * się z pakietów UR.<br/><br/>
	 * 
	 * <b>Format pakietu VR</b><br/><br/>
	 * 
	 * Pakiet zawiera ogólną listę zdarzeń. Dla każdego zamkniętego e-copy generowany<br/>
	 * jest pakiet VR na liście qr.<br/><br/>
	 * 
	 * @param numer_fiskalny
	 * @param data_otwarcia
	 * @param numer_kopii
	 * @throws ETangoDataProcessException 
	 */
	public TDType_y_PeriodByDateReportV2Ex00(String numer_fiskalny, String data_otwarcia, int numer_kopii) throws ETangoDataProcessException {
		
		this.isLastPacket = false;
		// Unlike the closed e-copy, the argument order is kept as given: number, opening date,
		// copy number.
		this.result = new TDType_yz_PeriodReportV2_OpenECopyEx00(TYP_ZADANIA, numer_fiskalny, data_otwarcia, numer_kopii);
	}
	
	/**
	 * <p> Rapport za zakres dat </p>
	 * <p> z – miesięczny rapport fiskalny </p> <br />
	 * 
	 * <p> <b>- </b> Pakiety DR (sprzedaż, wycofania, zwroty) </p>
	 * <p> <b>- </b> Pakiety PR (subtotale) </p>
	 * <p> Następnie: </p>
	 * <p> <b>- </b> Pakiety QR ( Zamknięte e-copy ) – maksimum 384 pakiety </p>
	 * <p> <b>- </b> Pakiety UR ( Otwarte e-copy ) – maksimum 384 pakiety </p>
	 * <p> <b>- </b> Pakiety VR ( zdarzenia e-copy ) – maksimum 384 pakiety </p>
	 * <p> <b>- </b> <b>CRLF.CRLF</b> 
	 * <br /><br />
	 * 
	 * <b>Format pakietu QR i UR</b> <br /><br />
	 * 
	 * Pakiety QR i UR zawierają informację dotyczącą miesięcznych raportów sprzedaży<br/>
	 * w wersji e-copy. Są generowane z danych e-copy zarówno zamkniętych składających<br/>
	 * się z pakietów QR oraz aktualnie wydruk sumarycznej listy otwartych e-copy składający<br/>
	 * się z pakietów UR.<br/><br/>
	 * 
	 * <b>Format pakietu VR</b><br/><br/>
	 * 
	 * Pakiet zawiera ogólną listę zdarzeń. Dla każdego zamkniętego e-copy generowany<br/>
	 * jest pakiet VR na liście qr.<br/><br/>
	 * 
	 * @param numer_fiskalny
	 * @throws ETangoDataProcessException 
	 */
	public TDType_y_PeriodByDateReportV2Ex00(String numer_fiskalny) throws ETangoDataProcessException {
		
		// The event record needs only the fiscal number. A single String argument can reach no
		// other overload.
		this.isLastPacket = false;
		this.result = new TDType_yz_PeriodReportV2_EventECopyEx00(TYP_ZADANIA, numer_fiskalny);
	}
	
	/**
	 * <p> Rapport za zakres dat </p>
	 * <p> z – miesięczny rapport fiskalny </p> <br />
	 * 
	 * <p> <b>- </b> Pakiety DR (sprzedaż, wycofania, zwroty) </p>
	 * <p> <b>- </b> Pakiety PR (subtotale) </p>
	 * <p> Następnie: </p>
	 * <p> <b>- </b> Pakiety QR ( Zamknięte e-copy ) – maksimum 384 pakiety </p>
	 * <p> <b>- </b> Pakiety UR ( Otwarte e-copy ) – maksimum 384 pakiety </p>
	 * <p> <b>- </b> Pakiety VR ( zdarzenia e-copy ) – maksimum 384 pakiety </p>
	 * <p> <b>- </b> <b>CRLF.CRLF</b> 
	 * <br /><br />
	 * 
	 * <b>Format pakietu PR</b><br/><br/>
	 * 
	 * Pakiety PR zawierają sumaryczne zestawienie danych fiskalnych w okresie miesięcznym.<br/>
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
	public TDType_y_PeriodByDateReportV2Ex00(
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
		
		// The subtotal is not reported as last, because closed, open and event e-copy records
		// may follow it.
		this.isLastPacket = false;
		// This is the same subtotal record and argument order as in the plain y report. It is told
		// apart from the extended daily form by the argument count, 12 against 23.
		this.result = new TDType_yz_PeriodReportV2_Subtotal(TYP_ZADANIA
														   ,sprzedaz_w_stawkach
														   ,podatek_w_stawkach
														   ,sumaryczny_podatek
														   ,sumaryczna_sprzedaz
														   ,paragony_fiskalne							
														   ,wydruki		
														   ,zerowania_RAM						
														   ,zerowania_bazy_kontrolnej
														   ,zerowania_pamieci_tow
														   ,zmiany_w_pamieci_tow
														   ,ilosc_paragonow_anulowanych
														   ,wartosc_paragonow_anulowanych);
	}
	
	@Override
	public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE tType) {
		// All transports are delegated to the record built by the constructor.
		return result.getPacket(tType);
	}
	
	@Override
	public boolean isLastPacket() {
		// No record kind in this class is reported as last.
		return this.isLastPacket;
	}
}
