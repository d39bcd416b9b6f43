package pl.com.galnolix.tango.packets.reports;

import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;
import pl.com.galnolix.tango.packets.reports.multirecords.TDType_yz_PeriodReportV2_CurrencyChange;
import pl.com.galnolix.tango.packets.reports.multirecords.TDType_yz_PeriodReportV2_CurrencyChangeDeclaration;
import pl.com.galnolix.tango.packets.reports.multirecords.TDType_yz_PeriodReportV2_Daily;
import pl.com.galnolix.tango.packets.reports.multirecords.TDType_yz_PeriodReportV2_Reset;
import pl.com.galnolix.tango.packets.reports.multirecords.TDType_yz_PeriodReportV2_Subtotal;
import pl.com.galnolix.tango.packets.reports.multirecords.TDType_yz_PeriodReportV2_TaxChange;

/**
 * Task type y report, with one record per instance. Overloads differ only in parameter types, and
 * they pick the record kind: daily, reset, tax change, currency change, currency change
 * declaration or subtotal.
 */
public class TDType_y_PeriodByDateReportV2 implements ITangoResult {

	private ITangoResult result;
	private final boolean isLastPacket;
	/**
	 * Passed to every record kind, so all records from this class carry the letter y.
	 */
	private String TYP_ZADANIA = "y";
	
	/**
	 * <p>- Pakiety DR (sprzedaż, wycofania, zwroty)& <br /><br />
	 * 	- Pakiety PR (subtotale) a następnie <br /><br />
	 * 	- CRLF.CRLF <br /><br />
	 * 	
	 * <b>Format pakietu DR </b> <br /><br />
	 * Pakiety DR zawierają informację dotyczącą dziennych raportu sprzedaży <br /><br />
	 * <b>uwaga:</b> <br /><br />
	 * - Każdy pakiet kończy się CRLF. <br /><br />
	 * - Wykorzystano już wszystkie dostępne nazwy i kolejność bloków danych. I co pokrywa w
	 * całości ramkę transmisyjną protokołu komunikacyjnego ENQ-ACK. <br /><br />
	 * - Tam gdzie oznaczono nagłówek pakietu NAK oznacza pakiet jako błędny. <br /><br />
	 * 
	 * <p> Rapport za zakres dat </p>
	 * <p> w – dzienny rapport fiskalny </p>
	 * 
	 * @param sprzedaz_w_stawkach
	 * @param sumaryczna_sprzedaz
	 * @param sumaryczny_podatek
	 * @param podatek_w_stawkach
	 * @param ilosc_paragonow_anulowanych
	 * @param paragony_fiskalne
	 * @param wydruki
	 * @param zerowania_RAM
	 * @param ilosc_anulowanych_paragonow
	 * @param wartosc_anulowanych_paragonow
	 * @param ilosc_zwroconych_paragonow
	 * @param wartosc_zwroconych_paragonow
	 * @throws ETangoDataProcessException 
	 */
	public TDType_y_PeriodByDateReportV2(
			  String sprzedaz_w_stawkach
			, double sumaryczna_sprzedaz
			, double sumaryczny_podatek
			, String podatek_w_stawkach
			, double ilosc_paragonow_anulowanych
			, int paragony_fiskalne
			, int wydruki
			, int zerowania_RAM
			, double ilosc_anulowanych_paragonow
			, double wartosc_anulowanych_paragonow
			, double ilosc_zwroconych_paragonow
			, double wartosc_zwroconych_paragonow) throws ETangoDataProcessException {
		
		// Only the subtotal constructor sets this to true; every other record kind reports false.
		this.isLastPacket = false;
		// Here total sales come before total tax, the reverse of the w and x daily records. Both
		// are doubles, so a swapped call compiles silently.
		this.result = new TDType_yz_PeriodReportV2_Daily(TYP_ZADANIA
														,sprzedaz_w_stawkach
														,sumaryczna_sprzedaz
														,sumaryczny_podatek
														,podatek_w_stawkach
														,ilosc_paragonow_anulowanych
														,paragony_fiskalne
														,wydruki
														,zerowania_RAM
														,ilosc_anulowanych_paragonow
														,wartosc_anulowanych_paragonow
														,ilosc_zwroconych_paragonow
														,wartosc_zwroconych_paragonow);
	}

	/**
	 * <p>- Pakiety DR (sprzedaż, wycofania, zwroty)& <br /><br />
	 * 	- Pakiety PR (subtotale) a następnie <br /><br />
	 * 	- CRLF.CRLF <br /><br />
	 * 	
	 * <b>Format pakietu DR </b> <br /><br />
	 * Pakiety DR zawierają informację dotyczącą dziennych raportu sprzedaży <br /><br />
	 * <b>uwaga:</b> <br /><br />
	 * - Każdy pakiet kończy się CRLF. <br /><br />
	 * - Wykorzystano już wszystkie dostępne nazwy i kolejność bloków danych. I co pokrywa w
	 * całości ramkę transmisyjną protokołu komunikacyjnego ENQ-ACK. <br /><br />
	 * - Tam gdzie oznaczono nagłówek pakietu NAK oznacza pakiet jako błędny. <br /><br />
	 * 
	 * <p> Rapport za zakres dat </p>
	 * <p> w – dzienny rapport fiskalny </p>
	 * 
	 * @param nr_zerowania
	 * @param data_zerowania_od
	 * @param data_zerowania_do
	 * @param licznik_zerowan_paragonow_od
	 * @param licznik_zerowan_paragonow_do
	 * @throws ETangoDataProcessException 
	 */
	public TDType_y_PeriodByDateReportV2(
			  int nr_zerowania
			, String data_zerowania_od
			, String data_zerowania_do
			, int licznik_zerowan_paragonow_od
			, int licznik_zerowan_paragonow_do) throws ETangoDataProcessException {
		
		// Reset record with the same argument order as the w and x reset records.
		this.isLastPacket = false;
		this.result = new TDType_yz_PeriodReportV2_Reset(TYP_ZADANIA
														,nr_zerowania
														,data_zerowania_od
														,data_zerowania_do
														,licznik_zerowan_paragonow_od
														,licznik_zerowan_paragonow_do);
	}
	
	/**
	 * <p>- Pakiety DR (sprzedaż, wycofania, zwroty)& <br /><br />
	 * 	- Pakiety PR (subtotale) a następnie <br /><br />
	 * 	- CRLF.CRLF <br /><br />
	 * 	
	 * <b>Format pakietu DR </b> <br /><br />
	 * Pakiety DR zawierają informację dotyczącą dziennych raportu sprzedaży <br /><br />
	 * <b>uwaga:</b> <br /><br />
	 * - Każdy pakiet kończy się CRLF. <br /><br />
	 * - Wykorzystano już wszystkie dostępne nazwy i kolejność bloków danych. I co pokrywa w
	 * całości ramkę transmisyjną protokołu komunikacyjnego ENQ-ACK. <br /><br />
	 * - Tam gdzie oznaczono nagłówek pakietu NAK oznacza pakiet jako błędny. <br /><br />
	 * 
	 * <p> Rapport za zakres dat </p>
	 * <p> w – dzienny rapport fiskalny </p>
	 * 
	 * @param kod
	 * @param wartosc
	 * @throws ETangoDataProcessException 
	 */
	public TDType_y_PeriodByDateReportV2(String kod, String wartosc) throws ETangoDataProcessException {
		
		// The (String, String) signature is the only two-argument form, so any call with two
		// strings builds a tax change record.
		this.isLastPacket = false;
		this.result = new TDType_yz_PeriodReportV2_TaxChange(TYP_ZADANIA, kod, wartosc);
	}
	
	
	/**
	 * <p>- Pakiety DR (sprzedaż, wycofania, zwroty)& <br /><br />
	 * 	- Pakiety PR (subtotale) a następnie <br /><br />
	 * 	- CRLF.CRLF <br /><br />
	 * 	
	 * <b>Format pakietu DR </b> <br /><br />
	 * Pakiety DR zawierają informację dotyczącą dziennych raportu sprzedaży <br /><br />
	 * <b>uwaga:</b> <br /><br />
	 * - Każdy pakiet kończy się CRLF. <br /><br />
	 * - Wykorzystano już wszystkie dostępne nazwy i kolejność bloków danych. I co pokrywa w
	 * całości ramkę transmisyjną protokołu komunikacyjnego ENQ-ACK. <br /><br />
	 * - Tam gdzie oznaczono nagłówek pakietu NAK oznacza pakiet jako błędny. <br /><br />
	 * 
	 * <p> Rapport za zakres dat </p>
	 * <p> w – dzienny rapport fiskalny </p>
	 * 
	 * @param numer
	 * @param kod_waluty
	 * @param nazwa_waluty
	 * @param data
	 * @param kurs
	 * @throws ETangoDataProcessException 
	 */
	public TDType_y_PeriodByDateReportV2(
			  int numer
			, String kod_waluty
			, String nazwa_waluty
			, String data
			, double kurs) throws ETangoDataProcessException {

		// Currency change takes the number first and the rate last. The declaration form below
		// starts with the currency code and has the rate third. Only the argument types and their
		// order decide which record is built.
		this.isLastPacket = false;
		this.result = new TDType_yz_PeriodReportV2_CurrencyChange(TYP_ZADANIA
																 ,numer
																 ,kod_waluty
																 ,nazwa_waluty
																 ,data
																 ,kurs);
	}
	
	/**
	 * <p>- Pakiety DR (sprzedaż, wycofania, zwroty)& <br /><br />
	 * 	- Pakiety PR (subtotale) a następnie <br /><br />
	 * 	- CRLF.CRLF <br /><br />
	 * 	
	 * <b>Format pakietu DR </b> <br /><br />
	 * Pakiety DR zawierają informację dotyczącą dziennych raportu sprzedaży <br /><br />
	 * <b>uwaga:</b> <br /><br />
	 * - Każdy pakiet kończy się CRLF. <br /><br />
	 * - Wykorzystano już wszystkie dostępne nazwy i kolejność bloków danych. I co pokrywa w
	 * całości ramkę transmisyjną protokołu komunikacyjnego ENQ-ACK. <br /><br />
	 * - Tam gdzie oznaczono nagłówek pakietu NAK oznacza pakiet jako błędny. <br /><br />
	 * 
	 * <p> Rapport za zakres dat </p>
	 * <p> w – dzienny rapport fiskalny </p>
	 * 
	 * @param kod_waluty
	 * @param nazwa
	 * @param kurs
	 * @param data
	 * @throws ETangoDataProcessException 
	 */
	public TDType_y_PeriodByDateReportV2(String kod_waluty, String nazwa, double kurs, String data) throws ETangoDataProcessException {
		
		this.isLastPacket = false;
		this.result = new TDType_yz_PeriodReportV2_CurrencyChangeDeclaration(TYP_ZADANIA, kod_waluty, nazwa, kurs, data);
	}
	
	/**
	 * <p>- Pakiety DR (sprzedaż, wycofania, zwroty)& <br /><br />
	 * 	- Pakiety PR (subtotale) a następnie <br /><br />
	 * 	- CRLF.CRLF <br /><br />
	 * 	
	 * <b>Format pakietu DR </b> <br /><br />
	 * Pakiety DR zawierają informację dotyczącą dziennych raportu sprzedaży <br /><br />
	 * <b>uwaga:</b> <br /><br />
	 * - Każdy pakiet kończy się CRLF. <br /><br />
	 * - Wykorzystano już wszystkie dostępne nazwy i kolejność bloków danych. I co pokrywa w
	 * całości ramkę transmisyjną protokołu komunikacyjnego ENQ-ACK. <br /><br />
	 * - Tam gdzie oznaczono nagłówek pakietu NAK oznacza pakiet jako błędny. <br /><br />
	 * 
	 * <p> Rapport za zakres dat </p>
	 * <p> w – dzienny rapport fiskalny </p>
	 * 
	 * @param sprzedaz_w_stawkach
	 * @param podatek_w_stawkach
	 * @param sumaryczny_podatek
	 * @param sumaryczna_sprzedaz
	 * @param ilosc_paragonow_fiskalnych
	 * @param ilosc_wydrukow_niefiskalnych
	 * @param ilosc_zerowan_lokalnych
	 * @param ilosc_zerowan_globalnych
	 * @param ilosc_zerowan_pamieciRAM
	 * @param ilosc_zmian_w_pamieciTow
	 * @param ilosc_paragonow_anulowanych
	 * @param kwota_paragonow_anulowanych
	 * @throws ETangoDataProcessException 
	 */
	public TDType_y_PeriodByDateReportV2(
							  String sprzedaz_w_stawkach
							, String podatek_w_stawkach	
							, double sumaryczny_podatek
							, double sumaryczna_sprzedaz
							, int ilosc_paragonow_fiskalnych
							, int ilosc_wydrukow_niefiskalnych
							, int ilosc_zerowan_lokalnych
							, int ilosc_zerowan_globalnych
							, int ilosc_zerowan_pamieciRAM
							, int ilosc_zmian_w_pamieciTow
							, double ilosc_paragonow_anulowanych
							, double kwota_paragonow_anulowanych) throws ETangoDataProcessException {
		
		// The subtotal is the only record kind here that marks itself as the last packet.
		this.isLastPacket = true;
		// This twelve-argument form is told apart from the daily one by its second parameter: a
		// String here, a double there. Passing tax per rate as the second argument selects the
		// subtotal.
		this.result = new TDType_yz_PeriodReportV2_Subtotal(TYP_ZADANIA
														   ,sprzedaz_w_stawkach		
														   ,podatek_w_stawkach		
														   ,sumaryczny_podatek		
														   ,sumaryczna_sprzedaz		
														   ,ilosc_paragonow_fiskalnych
														   ,ilosc_wydrukow_niefiskalnych
														   ,ilosc_zerowan_lokalnych
														   ,ilosc_zerowan_globalnych
														   ,ilosc_zerowan_pamieciRAM
														   ,ilosc_zmian_w_pamieciTow
														   ,ilosc_paragonow_anulowanych
														   ,kwota_paragonow_anulowanych);
	}
	
	@Override
	public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE tType) {
		// Both transports are handled by the record chosen in the constructor.
		return result.getPacket(tType);
	}

	@Override
	public boolean isLastPacket() {
		// True only for an instance built by the subtotal constructor.
		return isLastPacket;
	}
}
