/*
 * Implements ITangoListener by printing each incoming packet to standard output and by answering
 * each outgoing query with a fixed record, a record built from the current clock, a record drawn
 * from a TestListenerData object, null, or an exception. The data field is the only state the
 * methods share. handleStartPacket stores the transmission type, start and end in it and may
 * prepare receipt or cashier records. getReceiptReportEx00, getCashierReportEx00 and
 * getECopyPacket read from it, dataConfirmation calls deleteLastRecord on it, and
 * handleECopyPacket passes nulls to its setData.
 */
package pl.com.galnolix.tango.test;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import pl.com.galnolix.tango.ITangoListener;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.TPTypeECopyPacket;
import pl.com.galnolix.tango.packets.TSTypeClearPacket;
import pl.com.galnolix.tango.packets.TSTypeStartPacket;
import pl.com.galnolix.tango.packets.programming.TDType_$_OrderEx00;
import pl.com.galnolix.tango.packets.programming.TDType_$_OrderEx01;
import pl.com.galnolix.tango.packets.programming.TDType_0_TaxRates7;
import pl.com.galnolix.tango.packets.programming.TDType_2_EurRate;
import pl.com.galnolix.tango.packets.programming.TDType_A_Alert;
import pl.com.galnolix.tango.packets.programming.TDType_A_CurrencyChange;
import pl.com.galnolix.tango.packets.programming.TDType_A_CurrencyInfoPrintMode;
import pl.com.galnolix.tango.packets.programming.TDType_A_CustomMenuItems;
import pl.com.galnolix.tango.packets.programming.TDType_A_FTPManagerScheduleSettings;
import pl.com.galnolix.tango.packets.programming.TDType_A_FTPManagerSettings;
import pl.com.galnolix.tango.packets.programming.TDType_A_FTPMessage;
import pl.com.galnolix.tango.packets.programming.TDType_A_NetworkServices;
import pl.com.galnolix.tango.packets.programming.TDType_A_NetworkSettings;
import pl.com.galnolix.tango.packets.programming.TDType_A_Options;
import pl.com.galnolix.tango.packets.programming.TDType_A_OptionsEx;
import pl.com.galnolix.tango.packets.programming.TDType_A_OptionsEx2;
import pl.com.galnolix.tango.packets.programming.TDType_B_Header;
import pl.com.galnolix.tango.packets.programming.TDType_B_HeaderEx;
import pl.com.galnolix.tango.packets.programming.TDType_C_AdvertisementText;
import pl.com.galnolix.tango.packets.programming.TDType_D_Cashier;
import pl.com.galnolix.tango.packets.programming.TDType_D_CashierEx;
import pl.com.galnolix.tango.packets.programming.TDType_D_Role;
import pl.com.galnolix.tango.packets.programming.TDType_D_RoleEx;
import pl.com.galnolix.tango.packets.programming.TDType_E_HALOTable;
import pl.com.galnolix.tango.packets.programming.TDType_G_DiscountsSettings;
import pl.com.galnolix.tango.packets.programming.TDType_G_Rebate;
import pl.com.galnolix.tango.packets.programming.TDType_G_RebateEx;
import pl.com.galnolix.tango.packets.programming.TDType_H_CashPayNotes;
import pl.com.galnolix.tango.packets.programming.TDType_H_PLUGroup;
import pl.com.galnolix.tango.packets.programming.TDType_H_PLULists;
import pl.com.galnolix.tango.packets.programming.TDType_H_PLUNotes;
import pl.com.galnolix.tango.packets.programming.TDType_I_PLU;
import pl.com.galnolix.tango.packets.programming.TDType_I_PLUEx;
import pl.com.galnolix.tango.packets.programming.TDType_I_PLUEx03;
import pl.com.galnolix.tango.packets.programming.TDType_I_PLUEx04;
import pl.com.galnolix.tango.packets.programming.TDType_I_PLUListItems;
import pl.com.galnolix.tango.packets.programming.TDType_I_QuantityUnits;
import pl.com.galnolix.tango.packets.programming.TDType_J_KeysCode;
import pl.com.galnolix.tango.packets.programming.TDType_J_KeysCodeEx00;
import pl.com.galnolix.tango.packets.programming.TDType_J_KeysCodeEx01;
import pl.com.galnolix.tango.packets.programming.TDType_K_TaxRates6;
import pl.com.galnolix.tango.packets.programming.TDType_L_Clock;
import pl.com.galnolix.tango.packets.programming.TDType_N_TaxID;
import pl.com.galnolix.tango.packets.programming.TDType_P_ECRNo;
import pl.com.galnolix.tango.packets.programming.TDType__SellerEx00;
import pl.com.galnolix.tango.packets.programming.TDType_h_LinkedPLUCode;
import pl.com.galnolix.tango.packets.programming.TDType_h_LinkedPLUCodeEx00;
import pl.com.galnolix.tango.packets.programming.TDType_j_DiscountCardDef;
import pl.com.galnolix.tango.packets.programming.TDType_k_Receipt;
import pl.com.galnolix.tango.packets.programming.TDType_p_ECRStatusReport;
import pl.com.galnolix.tango.packets.programming.TDType_q_PaymentEX00;
import pl.com.galnolix.tango.packets.programming.TDType_q_PaymentEX01;
import pl.com.galnolix.tango.packets.programming.TDType_r_PLUChange;
import pl.com.galnolix.tango.packets.programming.TDType_s_FlagsEx;
import pl.com.galnolix.tango.packets.reports.TDTYpe_T_PLUGroupReport;
import pl.com.galnolix.tango.packets.reports.TDType_1_UniqueIDReportEx;
import pl.com.galnolix.tango.packets.reports.TDType_M_UniqueIDReport;
import pl.com.galnolix.tango.packets.reports.TDType_N_FiscalInfoReportEx00;
import pl.com.galnolix.tango.packets.reports.TDType_O_ReceiptOld;
import pl.com.galnolix.tango.packets.reports.TDType_R_CashReport;
import pl.com.galnolix.tango.packets.reports.TDType_S_CashierReport;
import pl.com.galnolix.tango.packets.reports.TDType_U_PLUReport;
import pl.com.galnolix.tango.packets.reports.TDType_V_DeadPLUReport;
import pl.com.galnolix.tango.packets.reports.TDType_W_DailyReport;
import pl.com.galnolix.tango.packets.reports.TDType_X_LastDailyReport;
import pl.com.galnolix.tango.packets.reports.TDType_Y_PeriodByDateReport;
import pl.com.galnolix.tango.packets.reports.TDType_Z_PeriodByNoReport;
import pl.com.galnolix.tango.packets.reports.TDType__ECopyData;
import pl.com.galnolix.tango.packets.reports.TDType__SellerRepEx00;
import pl.com.galnolix.tango.packets.reports.TDType_a_SummaryByDateReport;
import pl.com.galnolix.tango.packets.reports.TDType_b_SummaryByNoReport;
import pl.com.galnolix.tango.packets.reports.TDType_d_DepositReport;
import pl.com.galnolix.tango.packets.reports.TDType_e_VersionReport;
import pl.com.galnolix.tango.packets.reports.TDType_f_CashReportEx2;
import pl.com.galnolix.tango.packets.reports.TDType_g_CashierReportEx2;
import pl.com.galnolix.tango.packets.reports.TDType_k_ReceiptReport;
import pl.com.galnolix.tango.packets.reports.TDType_k_ReceiptReportEx00;
import pl.com.galnolix.tango.packets.reports.TDType_k_ReceiptReportEx01;
import pl.com.galnolix.tango.packets.reports.TDType_l_HourlyReport;
import pl.com.galnolix.tango.packets.reports.TDType_n_CashierReportEx;
import pl.com.galnolix.tango.packets.reports.TDType_n_CashierReportEx00;
import pl.com.galnolix.tango.packets.reports.TDType_n_CashierReportEx01;
import pl.com.galnolix.tango.packets.reports.TDType_o_CashReportEx;
import pl.com.galnolix.tango.packets.reports.TDType_o_CashReportEx00;
import pl.com.galnolix.tango.packets.reports.TDType_o_CashReportEx01;
import pl.com.galnolix.tango.packets.reports.TDType_u_SummaryByDateReportV2;
import pl.com.galnolix.tango.packets.reports.TDType_v_SummaryByNoReportV2;
import pl.com.galnolix.tango.packets.reports.TDType_w_DailyReportV2;
import pl.com.galnolix.tango.packets.reports.TDType_x_LastDailyReportV2;
import pl.com.galnolix.tango.packets.reports.TDType_y_PeriodByDateReportV2;
import pl.com.galnolix.tango.packets.reports.TDType_y_PeriodByDateReportV2Ex00;
import pl.com.galnolix.tango.packets.reports.TDType_y_PeriodByDateReportV2Ex01;
import pl.com.galnolix.tango.packets.reports.TDType_z_PeriodByNoReportV2;
import pl.com.galnolix.tango.packets.reports.TDType_z_PeriodByNoReportV2Ex00;
import pl.com.galnolix.tango.packets.reports.TDType_z_PeriodByNoReportV2Ex01;

/**
 * The set callbacks read only their packet argument and write nothing back, so they can arrive in
 * any order without changing what a get callback returns; only the start, e-copy and confirmation
 * callbacks touch the shared data object.
 */
public class TestListener implements ITangoListener {
	/**
	 * Starts as null and is replaced in the constructor, so the methods below call it without a
	 * null check; package-private, so code in the same package could still swap or clear it.
	 */
	TestListenerData	data = null;
	
	/**
	 * Package-private, so only classes in this package can build the listener; each instance
	 * creates its own TestListenerData, so two listeners start with separate records and ranges.
	 */
	TestListener(){
		data = new TestListenerData();
	}
	
	/**
	 * The argument is dropped and nothing is stored, so a later getLastOperationTime call cannot
	 * return the time passed here.
	 */
	@Override
	public void setLastOperationTime(Date dt) {
	}

	/**
	 * Because setLastOperationTime keeps nothing, this reports the current instant on each call;
	 * two calls a moment apart return two different Date objects.
	 */
	@Override
	public Date getLastOperationTime() {
		return Calendar.getInstance().getTime();
	}

	/**
	 * Every callback logs in the same layout, a bracketed method label followed by name and value
	 * lines indented by four spaces, so the console output can be read as a sequence of packets.
	 * This one logs the start packet, stores its range, and then chooses which records to prepare
	 * from the task type and subtype.
	 */
	@Override
	public void handleStartPacket(TSTypeStartPacket packet) throws ETangoDataProcessException {
		System.out.println("    [handleStartPacket]");
		System.out.println("    TaskType: " + packet.getTaskType().toString());
		System.out.println("    TaskSubtype: " + packet.getTaskSubType().toString());
		System.out.println("    TransmissionType: " + packet.getTransmissionType().toString());
		System.out.println("    Start: "  + packet.getStart());
		System.out.println("    End: " + packet.getEnd());
		
		// Runs for every task type, including the ones the switch below ignores, so data always
		// holds the latest start packet's transmission type, start and end before any prepare
		// call; handleECopyPacket later calls setData with nulls in these same three positions.
		data.setData(packet.getTransmissionType(), packet.getStart(), packet.getEnd());

		// There is no default branch: task types other than RECEIPT and CASHIER_REPORT_EX leave
		// the switch with nothing prepared, and across the listed subtypes only RECEIPT_EX00 and
		// CASHIER_REPORT_EX00 lead to a prepare call.
		switch(packet.getTaskType()){
			case RECEIPT:
				// A BASIC or RECEIPT_EX01 receipt is accepted but nothing here prepares records
				// for it; of the matching getters, getReceiptReport and getReceiptReportEx01
				// return null without consulting data.
				if(packet.getTaskSubType() == TTangoPacket.TASK_SUBTYPE.BASIC){
				}else if (packet.getTaskSubType() == TTangoPacket.TASK_SUBTYPE.RECEIPT_EX00){
					// Prepares the receipt records that getReceiptReportEx00 later fetches through
					// data.getNextRecord and casts to TDType_k_ReceiptReportEx00.
					data.prepareDataReceiptEx00();
				}else if (packet.getTaskSubType() == TTangoPacket.TASK_SUBTYPE.RECEIPT_EX01){
				}
			case CASHIER_REPORT_EX:
				// BASIC and CASHIER_REPORT_EX01 subtypes get no prepared records;
				// getCashierReportEx and getCashierReportEx01 return null without reading data.
				if (packet.getTaskSubType() == TTangoPacket.TASK_SUBTYPE.BASIC) {

				}else if (packet.getTaskSubType() == TTangoPacket.TASK_SUBTYPE.CASHIER_REPORT_EX00){
					// Prepares the records that getCashierReportEx00 fetches through
					// data.getNextRecord and casts to TDType_n_CashierReportEx00.
					data.prepareDataCashierReportEx00();
				}else if (packet.getTaskSubType() == TTangoPacket.TASK_SUBTYPE.CASHIER_REPORT_EX01){
				}
		}	
	}
	/**
	 * Acceptance depends only on the start value; the task type and end value are printed but play
	 * no part in the decision, and data is not touched.
	 */
	@Override
	public void handleResetPacket(TSTypeClearPacket packet) throws ETangoDataProcessException {		
		System.out.println("    [handleResetPacket]");
		System.out.println("    TaskType: " + packet.getTaskType().toString());
		System.out.println("    Start: "  + packet.getStart());
		System.out.println("    End: " + packet.getEnd());

		// a reset starting at 2 is rejected
		if(Integer.parseInt(packet.getStart()) == 1){
			
		}else if(Integer.parseInt(packet.getStart()) == 2){
			// EXCEPTION_01 is the same type getCashier throws. Start 1 and any other integer
			// return normally. A start string that is not a decimal integer makes Integer.parseInt
			// throw NumberFormatException, which is unchecked and reaches the caller as-is rather
			// than as ETangoDataProcessException.
			throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_01);	
		}
	}
	/**
	 * Prints the packet's raw Packet field, then calls setData with null in each of the three
	 * positions where handleStartPacket passes the transmission type, start and end; prepared
	 * records are not cleared by this method itself.
	 */
	@Override
	public void handleECopyPacket(TPTypeECopyPacket packet) throws ETangoDataProcessException {
		System.out.println("    [handleECopyPacket]");
		System.out.println("    " + packet.Packet);
		data.setData(null, null, null);
	}
	/**
	 * Forwards the confirmation to data.deleteLastRecord on the same object the record getters
	 * read through getNextRecord, so confirmations and record reads act on one shared data object;
	 * nothing is printed beyond the label.
	 */
	@Override
	public void dataConfirmation() {
		System.out.println("    [dataConfirmation]");
		data.deleteLastRecord();
	}
	/**
	 * Logs only. Data is left untouched here; apart from the getters, only handleStartPacket,
	 * handleECopyPacket and dataConfirmation call into it.
	 */
	@Override
	public void endOfTask() {
		System.out.println("    [endOfTask]");
	}
	/**
	 * Each value is joined to its label by string concatenation, so a null field prints as the
	 * text null instead of failing; a null packet, however, would throw NullPointerException at
	 * the first field access. The same holds for every print callback below.
	 */
	@Override
	public void setSellerEx00(TDType__SellerEx00 packet) throws ETangoDataProcessException {
		System.out.println("    [setSellerEx00]");
		System.out.println("    Akcja: " + packet.Akcja);
		System.out.println("    Nazwa_sprzedawcy: " + packet.Nazwa_sprzedawcy);
		System.out.println("    Numer_sprzedawcy: " + packet.Numer_sprzedawcy);
	}
	/**
	 * Prints the seven Stawka values A to G exactly as received, without parsing them; nothing is
	 * kept, and getTaxRates7 answers with its own seven fixed strings regardless of what arrives
	 * here.
	 */
	@Override
	public void setTaxRates7(TDType_0_TaxRates7 packet) throws ETangoDataProcessException {
		System.out.println("    [setTaxRates7]");
		System.out.println("    Stawka_A: " + packet.Stawka_A);
		System.out.println("    Stawka_B: " + packet.Stawka_B);
		System.out.println("    Stawka_C: " + packet.Stawka_C);
		System.out.println("    Stawka_D: " + packet.Stawka_D);
		System.out.println("    Stawka_E: " + packet.Stawka_E);
		System.out.println("    Stawka_F: " + packet.Stawka_F);
		System.out.println("    Stawka_G: " + packet.Stawka_G);
	}
	/**
	 * The received rate is printed but not stored, so getEurRate keeps returning its fixed value
	 * after this call.
	 */
	@Override
	public void setEurRate(TDType_2_EurRate packet) throws ETangoDataProcessException {
		System.out.println("    [setEurRate]");
		System.out.println("    Kurs_waluty: " + packet.Kurs_waluty);
	}
	/**
	 * Prints four single options before the three grouped ranges; setFlagsEx prints the same first
	 * six names and then wider ranges, so the two logs line up field for field up to Opcja_9_16.
	 */
	@Override
	public void setOptions(TDType_A_Options packet) throws ETangoDataProcessException {
		System.out.println("    [setOptions]");
		System.out.println("    Opcja_25: " + packet.Opcja_25);
		System.out.println("    Opcja_26: " + packet.Opcja_26);
		System.out.println("    Opcja_27: " + packet.Opcja_27);
		System.out.println("    Opcja_28: " + packet.Opcja_28);
		System.out.println("    Opcja_1_8: " + packet.Opcja_1_8);
		System.out.println("    Opcja_9_16: " + packet.Opcja_9_16);
		System.out.println("    Opcja_17_18: " + packet.Opcja_17_18);
	}
	/**
	 * Prints options 1 to 21 in numeric order, one line each; setOptionsEx2 follows the same
	 * pattern and runs on to option 36.
	 */
	@Override
	public void setOptionsEx(TDType_A_OptionsEx packet) throws ETangoDataProcessException {
		System.out.println("    [setOptionsEx]");
		System.out.println("    Opcja_1: " + packet.Opcja_1);
		System.out.println("    Opcja_2: " + packet.Opcja_2);
		System.out.println("    Opcja_3: " + packet.Opcja_3);
		System.out.println("    Opcja_4: " + packet.Opcja_4);
		System.out.println("    Opcja_5: " + packet.Opcja_5);
		System.out.println("    Opcja_6: " + packet.Opcja_6);
		System.out.println("    Opcja_7: " + packet.Opcja_7);
		System.out.println("    Opcja_8: " + packet.Opcja_8);
		System.out.println("    Opcja_9: " + packet.Opcja_9);
		System.out.println("    Opcja_10: " + packet.Opcja_10);
		System.out.println("    Opcja_11: " + packet.Opcja_11);
		System.out.println("    Opcja_12: " + packet.Opcja_12);
		System.out.println("    Opcja_13: " + packet.Opcja_13);
		System.out.println("    Opcja_14: " + packet.Opcja_14);
		System.out.println("    Opcja_15: " + packet.Opcja_15);
		System.out.println("    Opcja_16: " + packet.Opcja_16);
		System.out.println("    Opcja_17: " + packet.Opcja_17);
		System.out.println("    Opcja_18: " + packet.Opcja_18);
		System.out.println("    Opcja_19: " + packet.Opcja_19);
		System.out.println("    Opcja_20: " + packet.Opcja_20);
		System.out.println("    Opcja_21: " + packet.Opcja_21);
	}
	/**
	 * Prints the eight alert options; nothing is stored, and getAlert returns null whatever was
	 * received.
	 */
	@Override
	public void setAlert(TDType_A_Alert packet) throws ETangoDataProcessException {
		System.out.println("    [setAlert]");
		System.out.println("    Opcja_1: " + packet.Opcja_1);
		System.out.println("    Opcja_2: " + packet.Opcja_2);
		System.out.println("    Opcja_3: " + packet.Opcja_3);
		System.out.println("    Opcja_4: " + packet.Opcja_4);
		System.out.println("    Opcja_5: " + packet.Opcja_5);
		System.out.println("    Opcja_6: " + packet.Opcja_6);
		System.out.println("    Opcja_7: " + packet.Opcja_7);
		System.out.println("    Opcja_8: " + packet.Opcja_8);
	}
	/**
	 * Pozycja is joined by concatenation, so its output is whatever that field's own toString
	 * yields.
	 */
	@Override
	public void setCustomMenuItems(TDType_A_CustomMenuItems packet) throws ETangoDataProcessException {
		System.out.println("    [setCustomMenuItems]");
		System.out.println("    Id_menu: " + packet.Id_menu);
		System.out.println("    Ilosc_pozycji: " + packet.Ilosc_pozycji);
		System.out.println("    Pozycja: " + packet.Pozycja);
	}
	/**
	 * Addresses, gateway, DNS server and mask are printed as received; no format check takes
	 * place, so a malformed address is printed like any other.
	 */
	@Override
	public void setNetworkSettings(TDType_A_NetworkSettings packet) throws ETangoDataProcessException {
		System.out.println("    [setNetworkSettings]");
		System.out.println("    Adres_IP_kasy: " + packet.Adres_IP_kasy);
		System.out.println("    Brama_domyslna_kasy: " + packet.Brama_domyslna_kasy);
		System.out.println("    Domyslny_serwer_DNS: " + packet.Domyslny_serwer_DNS);
		System.out.println("    Maska_podsieci_kasy: " + packet.Maska_podsieci_kasy);
		System.out.println("    Tekst: " + packet.Tekst);
	}
	/**
	 * Prints the service identifier, hosts, ports, protocol type and options as received;
	 * getNetworkServices returns null, so none of this is echoed back.
	 */
	@Override
	public void setNetworkServices(TDType_A_NetworkServices packet) throws ETangoDataProcessException {
		System.out.println("    [setNetworkServices]");
		System.out.println("    Host_Zdalny: " + packet.Host_Zdalny);
		System.out.println("    ID_uslugi: " + packet.ID_uslugi);
		System.out.println("    Parametry_opcjonalne_uslugi: " + packet.Parametry_opcjonalne_uslugi);
		System.out.println("    Port_Lokalny: " + packet.Port_Lokalny);
		System.out.println("    Port_Zdalny: " + packet.Port_Zdalny);
		System.out.println("    Typ_protokolu: " + packet.Typ_protokolu);
		System.out.println("    Opcje_uslugi: " + packet.Opcje_uslugi);
	}
	/**
	 * The password field is never read here; the line prints a fixed mask so this method does not
	 * write the secret to standard output, while login, server name or address, port and path are
	 * printed as received.
	 */
	@Override
	public void setFTPManagerSettings(TDType_A_FTPManagerSettings packet) throws ETangoDataProcessException {
		System.out.println("    [setFTPManagerSettings]");
		System.out.println("    Haslo: ***");
		System.out.println("    Login: " + packet.Login);
		System.out.println("    Nazwa_lub_adres_IP: " + packet.Nazwa_lub_adres_IP);
		System.out.println("    Pole_zarezerwowane: " + packet.Pole_zarezerwowane);
		System.out.println("    Port_serwera_FTP: " + packet.Port_serwera_FTP);
		System.out.println("    Sciezka_na_serwerze: " + packet.Sciezka_na_serwerze);
		System.out.println("    Usluga_aktywna: " + packet.Usluga_aktywna);
		System.out.println("    Opcje: " + packet.Opcje);
		System.out.println("    Opcje_polaczenia: " + packet.Opcje_polaczenia);
	}
	/**
	 * Prints the schedule fields in the order shown, from retry count and interval to the export
	 * settings; none of them is stored or checked for range.
	 */
	@Override
	public void setFTPManagerScheduleSettings(TDType_A_FTPManagerScheduleSettings packet) throws ETangoDataProcessException {
		System.out.println("    [setFTPManagerScheduleSettings]");
		System.out.println("    Ilosc_prob_wykonania: " + packet.Ilosc_prob_wykonania);
		System.out.println("    Lacz_co: " + packet.Lacz_co);
		System.out.println("    Odstep_pomiedzy_probami: " + packet.Odstep_pomiedzy_probami);
		System.out.println("    Pole_zarezerwowane: " + packet.Pole_zarezerwowane);
		System.out.println("    Start_o_godzinie: " + packet.Start_o_godzinie);
		System.out.println("    Stop_o_godzinie: " + packet.Stop_o_godzinie);
		System.out.println("    Dodatkowe_polecenie: " + packet.Dodatkowe_polecenie);
		System.out.println("    Eksport_bazy_danych: " + packet.Eksport_bazy_danych);
		System.out.println("    Lista_raportow_do_drukowania: " + packet.Lista_raportow_do_drukowania);
		System.out.println("    Opcje_polaczenia: " + packet.Opcje_polaczenia);
		System.out.println("    Opcje_raportow: " + packet.Opcje_raportow);
		System.out.println("    Polecenie_wykonania_raportow: " + packet.Polecenie_wykonania_raportow);
		System.out.println("    Ustawienia_eksportu: " + packet.Ustawienia_eksportu);
	}
	/**
	 * Prints the message's date-time, text and type as received; getFTPMessage returns null, so
	 * nothing flows back.
	 */
	@Override
	public void setFTPMessage(TDType_A_FTPMessage packet) throws ETangoDataProcessException {
		System.out.println("    [setFTPMessage]");
		System.out.println("    Data_czas: " + packet.Data_czas);
		System.out.println("    Tekst: " + packet.Tekst);
		System.out.println("    Typ_wiadomosci: " + packet.Typ_wiadomosci);
	}
	/**
	 * Prints options 1 to 36 one per line in numeric order, continuing the numbering pattern of
	 * setOptionsEx.
	 */
	@Override
	public void setOptionsEx2(TDType_A_OptionsEx2 packet) throws ETangoDataProcessException {
		System.out.println("    [setOptionsEx2]");
		System.out.println("    Opcja_1: " + packet.Opcja_1);
		System.out.println("    Opcja_2: " + packet.Opcja_2);
		System.out.println("    Opcja_3: " + packet.Opcja_3);
		System.out.println("    Opcja_4: " + packet.Opcja_4);
		System.out.println("    Opcja_5: " + packet.Opcja_5);
		System.out.println("    Opcja_6: " + packet.Opcja_6);
		System.out.println("    Opcja_7: " + packet.Opcja_7);
		System.out.println("    Opcja_8: " + packet.Opcja_8);
		System.out.println("    Opcja_9: " + packet.Opcja_9);
		System.out.println("    Opcja_10: " + packet.Opcja_10);
		System.out.println("    Opcja_11: " + packet.Opcja_11);
		System.out.println("    Opcja_12: " + packet.Opcja_12);
		System.out.println("    Opcja_13: " + packet.Opcja_13);
		System.out.println("    Opcja_14: " + packet.Opcja_14);
		System.out.println("    Opcja_15: " + packet.Opcja_15);
		System.out.println("    Opcja_16: " + packet.Opcja_16);
		System.out.println("    Opcja_17: " + packet.Opcja_17);
		System.out.println("    Opcja_18: " + packet.Opcja_18);
		System.out.println("    Opcja_19: " + packet.Opcja_19);
		System.out.println("    Opcja_20: " + packet.Opcja_20);
		System.out.println("    Opcja_21: " + packet.Opcja_21);
		System.out.println("    Opcja_22: " + packet.Opcja_22);
		System.out.println("    Opcja_23: " + packet.Opcja_23);
		System.out.println("    Opcja_24: " + packet.Opcja_24);
		System.out.println("    Opcja_25: " + packet.Opcja_25);
		System.out.println("    Opcja_26: " + packet.Opcja_26);
		System.out.println("    Opcja_27: " + packet.Opcja_27);
		System.out.println("    Opcja_28: " + packet.Opcja_28);
		System.out.println("    Opcja_29: " + packet.Opcja_29);
		System.out.println("    Opcja_30: " + packet.Opcja_30);
		System.out.println("    Opcja_31: " + packet.Opcja_31);
		System.out.println("    Opcja_32: " + packet.Opcja_32);
		System.out.println("    Opcja_33: " + packet.Opcja_33);
		System.out.println("    Opcja_34: " + packet.Opcja_34);
		System.out.println("    Opcja_35: " + packet.Opcja_35);
		System.out.println("    Opcja_36: " + packet.Opcja_36);
	}
	/**
	 * Prints the activation date-time, exchange rate and currency name without parsing any of
	 * them.
	 */
	@Override
	public void setCurrencyChange(TDType_A_CurrencyChange packet) throws ETangoDataProcessException {
		System.out.println("    [setCurrencyChange]");
		System.out.println("    Data_godzina_aktywacji: " + packet.Data_godzina_aktywacji);
		System.out.println("    Kurs_wymiany: " + packet.Kurs_wymiany);
		System.out.println("    Nazwa_waluty: " + packet.Nazwa_waluty);
	}
	/**
	 * Prints the index and print mode of the currency information as received.
	 */
	@Override
	public void setCurrencyInfoPrintMode(TDType_A_CurrencyInfoPrintMode packet) throws ETangoDataProcessException {
		System.out.println("    [setCurrencyInfoPrintMode]");
		System.out.println("    Indeks: " + packet.Indeks);
		System.out.println("    Tryb_wydruku: " + packet.Tryb_wydruku);
	}
	/**
	 * A header takes precedence: when OrderHeaderEx00 is set its fields print and any item in the
	 * same packet is ignored; otherwise a non-null item prints; a packet carrying neither prints
	 * nothing at all, not even the method label.
	 */
	@Override
	public void setOrderEx00(TDType_$_OrderEx00 packet) throws ETangoDataProcessException {
		if(packet.OrderHeaderEx00 != null){
			System.out.println("    [setOrderEx00]");
			System.out.println("    Data_godzina_zamowienia: " + packet.OrderHeaderEx00.Data_godzina_zamowienia);
			System.out.println("    Identyfikator_kasjera: " + packet.OrderHeaderEx00.Identyfikator_kasjera);
			System.out.println("    Ilosc_pozycji: " + packet.OrderHeaderEx00.Ilosc_pozycji);
			System.out.println("    Nazwa_kasjera: " + packet.OrderHeaderEx00.Nazwa_kasjera);
			System.out.println("    Numer_zamowienia: " + packet.OrderHeaderEx00.Numer_zamowienia);
			System.out.println("    Opis: " + packet.OrderHeaderEx00.Opis);
			System.out.println("    Stan_zamowienia: " + packet.OrderHeaderEx00.Stan_zamowienia);
		}else if(packet.OrderItemEx00 != null){
			// The item branch uses its own label so header and item lines can be told apart in the
			// log.
			System.out.println("    [setOrderItemEx00]");
			System.out.println("    Ilosc_towaru: " + packet.OrderItemEx00.Ilosc_towaru);
			System.out.println("    Kod_towaru: " + packet.OrderItemEx00.Kod_towaru);
			System.out.println("    Typ_pakietu: " + packet.OrderItemEx00.Typ_pakietu);
		}
	}
	/**
	 * Same precedence as setOrderEx00, with the wider Ex01 header; items still arrive as
	 * OrderItemEx00 and print under the setOrderItemEx00 label, so an Ex01 item line looks
	 * identical to an Ex00 one.
	 */
	@Override
	public void setOrderEx01(TDType_$_OrderEx01 packet) throws ETangoDataProcessException {
		if(packet.OrderHeaderEx01 != null){
			System.out.println("    [setOrderHeaderEx01]");
			System.out.println("    Data_godzina_realizacji_zamowienia: " + packet.OrderHeaderEx01.Data_godzina_realizacji_zamowienia);
			System.out.println("    Data_godzina_zamowienia: " + packet.OrderHeaderEx01.Data_godzina_zamowienia);
			System.out.println("    Identyfikator_kasjera: " + packet.OrderHeaderEx01.Identyfikator_kasjera);
			System.out.println("    Ilosc_pozycji: " + packet.OrderHeaderEx01.Ilosc_pozycji);
			System.out.println("    Nazwa_kasjera: " + packet.OrderHeaderEx01.Nazwa_kasjera);
			System.out.println("    Numer_sklepu: " + packet.OrderHeaderEx01.Numer_sklepu);
			System.out.println("    Numer_unikatowy: " + packet.OrderHeaderEx01.Numer_unikatowy);
			System.out.println("    Numer_zamowienia: " + packet.OrderHeaderEx01.Numer_zamowienia);
			System.out.println("    Opis: " + packet.OrderHeaderEx01.Opis);
			System.out.println("    Pole_zarezerwowane: " + packet.OrderHeaderEx01.Pole_zarezerwowane);
			System.out.println("    Stan_zamowienia: " + packet.OrderHeaderEx01.Stan_zamowienia);
			System.out.println("    Typ_pakietu: " + packet.OrderHeaderEx01.Typ_pakietu);
		}else if(packet.OrderItemEx00 != null){
			System.out.println("    [setOrderItemEx00]");
			System.out.println("    Ilosc_towaru: " + packet.OrderItemEx00.Ilosc_towaru);
			System.out.println("    Kod_towaru: " + packet.OrderItemEx00.Kod_towaru);
			System.out.println("    Typ_pakietu: " + packet.OrderItemEx00.Typ_pakietu);
		}
	}
	/**
	 * Prints the header text as one value; setHeaderEx splits the header into lines with
	 * attributes instead.
	 */
	@Override
	public void setHeader(TDType_B_Header packet) throws ETangoDataProcessException {
		System.out.println("    [setHeader]");
		System.out.println("    Tresc_naglowka: " + packet.Tresc_naglowka);
	}
	/**
	 * Prints the six header lines first and their six attribute fields afterwards, so line N's
	 * text and attributes are six output lines apart.
	 */
	@Override
	public void setHeaderEx(TDType_B_HeaderEx packet) throws ETangoDataProcessException {
		System.out.println("    [setHeaderEx]");
		System.out.println("    Linia1: " + packet.Linia1);
		System.out.println("    Linia2: " + packet.Linia2);
		System.out.println("    Linia3: " + packet.Linia3);
		System.out.println("    Linia4: " + packet.Linia4);
		System.out.println("    Linia5: " + packet.Linia5);
		System.out.println("    Linia6: " + packet.Linia6);
		System.out.println("    AtrybutyLinii1: " + packet.AtrybutyLinii1);
		System.out.println("    AtrybutyLinii2: " + packet.AtrybutyLinii2);
		System.out.println("    AtrybutyLinii3: " + packet.AtrybutyLinii3);
		System.out.println("    AtrybutyLinii4: " + packet.AtrybutyLinii4);
		System.out.println("    AtrybutyLinii5: " + packet.AtrybutyLinii5);
		System.out.println("    AtrybutyLinii6: " + packet.AtrybutyLinii6);
	}
	/**
	 * Prints the footer text field as received.
	 */
	@Override
	public void setAdvertisementText(TDType_C_AdvertisementText packet) throws ETangoDataProcessException {
		System.out.println("    [setAdvertisementText]");
		System.out.println("    Tresc_stopki: " + packet.Tresc_stopki);
	}
	/**
	 * As in setFTPManagerSettings, the password is masked rather than read; only the cashier name
	 * and number are printed from the packet.
	 */
	@Override
	public void setCashier(TDType_D_Cashier packet) throws ETangoDataProcessException {
		System.out.println("    [setCashier]");
		System.out.println("    Haslo: ***");
		System.out.println("    Nazwa_kasjera: " + packet.Nazwa_kasjera);
		System.out.println("    Numer_kasjera: " + packet.Numer_kasjera);
	}
	/**
	 * The password is masked, while the action, name, number, role and both access-rights fields,
	 * granted and revoked, are printed as received.
	 */
	@Override
	public void setCashierEx(TDType_D_CashierEx packet) throws ETangoDataProcessException {
		System.out.println("    [setCashierEx]");
		System.out.println("    Akcja: " + packet.Akcja);
		System.out.println("    Haslo: ***");
		System.out.println("    Nazwa_kasjera: " + packet.Nazwa_kasjera);
		System.out.println("    Numer_kasjera: " + packet.Numer_kasjera);
		System.out.println("    Rola_kasjera: " + packet.Rola_kasjera);
		System.out.println("    Prawa_dostepu_przyznane: " + packet.Prawa_dostepu_przyznane);
		System.out.println("    Prawa_dostepu_zabrane: " + packet.Prawa_dostepu_zabrane);
	}
	/**
	 * Prints the action, role name, role number and the access rights granted to the role.
	 */
	@Override
	public void setRole(TDType_D_Role packet) throws ETangoDataProcessException {
		System.out.println("    [setRole]");
		System.out.println("    Akcja: " + packet.Akcja);
		System.out.println("    Nazwa_roli: " + packet.Nazwa_roli);
		System.out.println("    Numer_roli: " + packet.Numer_roli);
		System.out.println("    Prawa_dostepu_przyznane_roli: " + packet.Prawa_dostepu_przyznane_roli);
	}
	/**
	 * Prints the same role fields as setRole, with the rights split across two fields, both
	 * printed.
	 */
	@Override
	public void setRoleEx(TDType_D_RoleEx packet) throws ETangoDataProcessException {
		System.out.println("    [setRoleEx]");
		System.out.println("    Akcja: " + packet.Akcja);
		System.out.println("    Nazwa_roli: " + packet.Nazwa_roli);
		System.out.println("    Numer_roli: " + packet.Numer_roli);
		System.out.println("    Kolejne_prawa_dostepu_przypisane_roli: " + packet.Kolejne_prawa_dostepu_przypisane_roli);
		System.out.println("    Prawa_dostepu_przypisane_roli: " + packet.Prawa_dostepu_przypisane_roli);
	}
	/**
	 * Prints the fifteen HALO table fields in numeric order.
	 */
	@Override
	public void setHALOTable(TDType_E_HALOTable packet) throws ETangoDataProcessException {
		System.out.println("    [setHALOTable]");
		System.out.println("    PoleTablicyHALO1: " + packet.PoleTablicyHALO1);
		System.out.println("    PoleTablicyHALO2: " + packet.PoleTablicyHALO2);
		System.out.println("    PoleTablicyHALO3: " + packet.PoleTablicyHALO3);
		System.out.println("    PoleTablicyHALO4: " + packet.PoleTablicyHALO4);
		System.out.println("    PoleTablicyHALO5: " + packet.PoleTablicyHALO5);
		System.out.println("    PoleTablicyHALO6: " + packet.PoleTablicyHALO6);
		System.out.println("    PoleTablicyHALO7: " + packet.PoleTablicyHALO7);
		System.out.println("    PoleTablicyHALO8: " + packet.PoleTablicyHALO8);
		System.out.println("    PoleTablicyHALO9: " + packet.PoleTablicyHALO9);
		System.out.println("    PoleTablicyHALO10: " + packet.PoleTablicyHALO10);
		System.out.println("    PoleTablicyHALO11: " + packet.PoleTablicyHALO11);
		System.out.println("    PoleTablicyHALO12: " + packet.PoleTablicyHALO12);
		System.out.println("    PoleTablicyHALO13: " + packet.PoleTablicyHALO13);
		System.out.println("    PoleTablicyHALO14: " + packet.PoleTablicyHALO14);
		System.out.println("    PoleTablicyHALO15: " + packet.PoleTablicyHALO15);
	}
	/**
	 * Prints the maximum and standard limits for amount-based and percentage-based markups and
	 * discounts, eight values in all, without comparing standard against maximum.
	 */
	@Override
	public void setDiscountsSettings(TDType_G_DiscountsSettings packet) throws ETangoDataProcessException {
		System.out.println("    [setDiscountsSettings]");
		System.out.println("    Maksymalny_narzut_kwotowy: " + packet.Maksymalny_narzut_kwotowy);
		System.out.println("    Maksymalny_narzut_procentowy: " + packet.Maksymalny_narzut_procentowy);
		System.out.println("    Maksymalny_rabat_kwotowy: " + packet.Maksymalny_rabat_kwotowy);
		System.out.println("    Maksymalny_rabat_procentowy: " + packet.Maksymalny_rabat_procentowy);
		System.out.println("    Standardowy_narzut_kwotowy: " + packet.Standardowy_narzut_kwotowy);
		System.out.println("    Standardowy_narzut_procentowy: " + packet.Standardowy_narzut_procentowy);
		System.out.println("    Standardowy_rabat_kwotowy: " + packet.Standardowy_rabat_kwotowy);
		System.out.println("    Standardowy_rabat_procentowy: " + packet.Standardowy_rabat_procentowy);
	}
	/**
	 * Prints the discount name, number, type and value as received.
	 */
	@Override
	public void setRebate(TDType_G_Rebate packet) throws ETangoDataProcessException {
		System.out.println("    [setRebate]");
		System.out.println("    Nazwa_rabatu: " + packet.Nazwa_rabatu);
		System.out.println("    Nr_rabatu_narzutu: " + packet.Nr_rabatu_narzutu);
		System.out.println("    Typ_rabatu: " + packet.Typ_rabatu);
		System.out.println("    Wartosc_rabatu: " + packet.Wartosc_rabatu);
	}
	/**
	 * The eight threshold amounts are printed first and the eight matching percentages later, so
	 * threshold N and its percentage appear apart in the log rather than side by side.
	 */
	@Override
	public void setRebateEx(TDType_G_RebateEx packet) throws ETangoDataProcessException {
		System.out.println("    [setRebateEx]");
		System.out.println("    Data_konca_waznosci_rabatu: " + packet.Data_konca_waznosci_rabatu);
		System.out.println("    Data_poczatku_waznosci_rabatu: " + packet.Data_poczatku_waznosci_rabatu);
		System.out.println("    Ilosc_Gratis: " + packet.Ilosc_Gratis);
		System.out.println("    Ilosc_Grupy: " + packet.Ilosc_Grupy);
		System.out.println("    Kwota_Progowa: " + packet.Kwota_Progowa);
		System.out.println("    Kwota_Progowa_1: " + packet.Kwota_Progowa_1);
		System.out.println("    Kwota_Progowa_2: " + packet.Kwota_Progowa_2);
		System.out.println("    Kwota_Progowa_3: " + packet.Kwota_Progowa_3);
		System.out.println("    Kwota_Progowa_4: " + packet.Kwota_Progowa_4);
		System.out.println("    Kwota_Progowa_5: " + packet.Kwota_Progowa_5);
		System.out.println("    Kwota_Progowa_6: " + packet.Kwota_Progowa_6);
		System.out.println("    Kwota_Progowa_7: " + packet.Kwota_Progowa_7);
		System.out.println("    Kwota_Progowa_8: " + packet.Kwota_Progowa_8);
		System.out.println("    Maks_Procent_Rabatu: " + packet.Maks_Procent_Rabatu);
		System.out.println("    Nazwa_rabatu: " + packet.Nazwa_rabatu);
		System.out.println("    Nr_rabatu_narzutu: " + packet.Nr_rabatu_narzutu);
		System.out.println("    Procent_Rabatu: " + packet.Procent_Rabatu);
		System.out.println("    Procent_Rabatu_do_kwoty_progowej_1: " + packet.Procent_Rabatu_do_kwoty_progowej_1);
		System.out.println("    Procent_Rabatu_do_kwoty_progowej_2: " + packet.Procent_Rabatu_do_kwoty_progowej_2);
		System.out.println("    Procent_Rabatu_do_kwoty_progowej_3: " + packet.Procent_Rabatu_do_kwoty_progowej_3);
		System.out.println("    Procent_Rabatu_do_kwoty_progowej_4: " + packet.Procent_Rabatu_do_kwoty_progowej_4);
		System.out.println("    Procent_Rabatu_do_kwoty_progowej_5: " + packet.Procent_Rabatu_do_kwoty_progowej_5);
		System.out.println("    Procent_Rabatu_do_kwoty_progowej_6: " + packet.Procent_Rabatu_do_kwoty_progowej_6);
		System.out.println("    Procent_Rabatu_do_kwoty_progowej_7: " + packet.Procent_Rabatu_do_kwoty_progowej_7);
		System.out.println("    Procent_Rabatu_do_kwoty_progowej_8: " + packet.Procent_Rabatu_do_kwoty_progowej_8);
		System.out.println("    Typ_rabatu: " + packet.Typ_rabatu);
		System.out.println("    Wartosc_rabatu: " + packet.Wartosc_rabatu);
		System.out.println("    Dni_obowiazywania_rabatu: " + packet.Dni_obowiazywania_rabatu);
		System.out.println("    Godziny_obowiazywania_rabatu: " + packet.Godziny_obowiazywania_rabatu);
		System.out.println("    Przypisanie_rabatu: " + packet.Przypisanie_rabatu);
	}
	/**
	 * Prints the linked code and the base code it is attached to.
	 */
	@Override
	public void setLinkedPLUCode(TDType_h_LinkedPLUCode packet) throws ETangoDataProcessException {
		System.out.println("    [setLinkedPLUCode]");
		System.out.println("    Kod_dowiazany: " + packet.Kod_dowiazany);
		System.out.println("    Kod_podstawowy: " + packet.Kod_podstawowy);
	}
	/**
	 * Adds the default price and quantity multiple to the two codes printed by setLinkedPLUCode.
	 */
	@Override
	public void setLinkedPLUCodeEx00(TDType_h_LinkedPLUCodeEx00 packet) throws ETangoDataProcessException {
		System.out.println("    [setLinkedPLUCodeEx00]");
		System.out.println("    Cena_domyslna: " + packet.Cena_domyslna);
		System.out.println("    Kod_dowiazany: " + packet.Kod_dowiazany);
		System.out.println("    Kod_podstawowy: " + packet.Kod_podstawowy);
		System.out.println("    Krotnosc_ilosci: " + packet.Krotnosc_ilosci);
	}
	/**
	 * Prints the group's action, price, flags, HALO, name, department number and tax rate.
	 */
	@Override
	public void setPLUGroup(TDType_H_PLUGroup packet) throws ETangoDataProcessException {
		System.out.println("    [setPLUGroup]");
		System.out.println("    Akcja: " + packet.Akcja);
		System.out.println("    Cena: " + packet.Cena);
		System.out.println("    Flagi: " + packet.Flagi);
		System.out.println("    HALO: " + packet.HALO);
		System.out.println("    Nazwa: " + packet.Nazwa);
		System.out.println("    Numer_dzialu: " + packet.Numer_dzialu);
		System.out.println("    Stawka_PTU: " + packet.Stawka_PTU);
	}
	/**
	 * Prints the list action, name and number.
	 */
	@Override
	public void setPLULists(TDType_H_PLULists packet) throws ETangoDataProcessException {
		System.out.println("    [setPLULists]");
		System.out.println("    Akcja: " + packet.Akcja);
		System.out.println("    Nazwa_listy: " + packet.Nazwa_listy);
		System.out.println("    Numer_listy: " + packet.Numer_listy);
	}
	/**
	 * Prints the same four fields as setCashPayNotes, so the two logs differ only in their labels.
	 */
	@Override
	public void setPLUNotes(TDType_H_PLUNotes packet) throws ETangoDataProcessException {
		System.out.println("    [setPLUNotes]");
		System.out.println("    Akcja: " + packet.Akcja);
		System.out.println("    Numer_opisu: " + packet.Numer_opisu);
		System.out.println("    Opis: " + packet.Opis);
		System.out.println("    Tytul_opisu: " + packet.Tytul_opisu);
	}
	/**
	 * Same field set as setPLUNotes under a different label.
	 */
	@Override
	public void setCashPayNotes(TDType_H_CashPayNotes packet) throws ETangoDataProcessException {
		System.out.println("    [setCashPayNotes]");
		System.out.println("    Akcja: " + packet.Akcja);
		System.out.println("    Numer_opisu: " + packet.Numer_opisu);
		System.out.println("    Opis: " + packet.Opis);
		System.out.println("    Tytul_opisu: " + packet.Tytul_opisu);
	}
	/**
	 * Prints the basic PLU fields; the later Ex, Ex03 and Ex04 variants print these plus extra
	 * fields.
	 */
	@Override
	public void setPLU(TDType_I_PLU packet) throws ETangoDataProcessException {
		System.out.println("    [setPLU]");
		System.out.println("    Akcja: " + packet.Akcja);
		System.out.println("    Cena: " + packet.Cena);
		System.out.println("    Dzial: " + packet.Dzial);
		System.out.println("    Flagi: " + packet.Flagi);
		System.out.println("    HALO: " + packet.HALO);
		System.out.println("    Kod_towaru: " + packet.Kod_towaru);
		System.out.println("    Nazwa: " + packet.Nazwa);
		System.out.println("    Precyzja: " + packet.Precyzja);
		System.out.println("    Stawka_PTU: " + packet.Stawka_PTU);
		System.out.println("    Tandem: " + packet.Tandem);
	}
	/**
	 * Adds stock quantity, unit, key code and item position to the basic PLU fields.
	 */
	@Override
	public void setPLUEx(TDType_I_PLUEx packet) throws ETangoDataProcessException {
		System.out.println("    [setPLUEx]");
		System.out.println("    Akcja: " + packet.Akcja);
		System.out.println("    Cena: " + packet.Cena);
		System.out.println("    Dzial: " + packet.Dzial);
		System.out.println("    Flagi: " + packet.Flagi);
		System.out.println("    HALO: " + packet.HALO);
		System.out.println("    Ilosc_na_magazynie: " + packet.Ilosc_na_magazynie);
		System.out.println("    Jednostka_miar: " + packet.Jednostka_miar);
		System.out.println("    Kod_klawisza: " + packet.Kod_klawisza);
		System.out.println("    Kod_towaru: " + packet.Kod_towaru);
		// Only this PLU variant rewrites the name: replaceAll takes a regular expression, in which
		// U+00FF has no special meaning, so each U+00FF character becomes a space, and a name with
		// one such character between two words prints with a single space there. A null Nazwa
		// throws NullPointerException here, unlike the plain concatenation used elsewhere.
		System.out.println("    Nazwa: " + packet.Nazwa.replaceAll("\u00FF", " "));
		System.out.println("    Pozycja_towaru: " + packet.Pozycja_towaru);
		System.out.println("    Precyzja: " + packet.Precyzja);
		System.out.println("    Stawka_PTU: " + packet.Stawka_PTU);
		System.out.println("    Tandem: " + packet.Tandem);
	}
	/**
	 * Prints a unit index and its name.
	 */
	@Override
	public void setQuantityUnits(TDType_I_QuantityUnits packet) throws ETangoDataProcessException {
		System.out.println("    [setQuantityUnits]");
		System.out.println("    Indeks_jednostki: " + packet.Indeks_jednostki);
		System.out.println("    Nazwa_jednostki: " + packet.Nazwa_jednostki);
	}
	/**
	 * Prints the list index, position on that list, PLU code, name and action.
	 */
	@Override
	public void setPLUListItems(TDType_I_PLUListItems packet) throws ETangoDataProcessException {
		System.out.println("    [setPLUListItems]");
		System.out.println("    Akcja: " + packet.Akcja);
		System.out.println("    Indeks_listy: " + packet.Indeks_listy);
		System.out.println("    Indeks_na_liscie: " + packet.Indeks_na_liscie);
		System.out.println("    Kod_PLU: " + packet.Kod_PLU);
		System.out.println("    Nazwa: " + packet.Nazwa);
	}

	/**
	 * Same fields as setPLUEx plus the default discount, but the name is printed unaltered,
	 * without the U+00FF replacement.
	 */
	@Override
	public void setPLUEx03(TDType_I_PLUEx03 packet) throws ETangoDataProcessException {
		System.out.println("    [setPLUEx03]");
		System.out.println("    Akcja: " + packet.Akcja);
		System.out.println("    Cena: " + packet.Cena);
		System.out.println("    Dzial: " + packet.Dzial);
		System.out.println("    Flagi: " + packet.Flagi);
		System.out.println("    HALO: " + packet.HALO);
		System.out.println("    Ilosc_na_magazynie: " + packet.Ilosc_na_magazynie);
		System.out.println("    Jednostka_miar: " + packet.Jednostka_miar);
		System.out.println("    Kod_klawisza: " + packet.Kod_klawisza);
		System.out.println("    Kod_towaru: " + packet.Kod_towaru);
		System.out.println("    Nazwa: " + packet.Nazwa);
		System.out.println("    Pozycja_towaru: " + packet.Pozycja_towaru);
		System.out.println("    Precyzja: " + packet.Precyzja);
		System.out.println("    Rabat_domyslny: " + packet.Rabat_domyslny);
		System.out.println("    Stawka_PTU: " + packet.Stawka_PTU);
		System.out.println("    Tandem: " + packet.Tandem);
	}
	/**
	 * Extends the setPLUEx03 fields with the item description; the name is printed unaltered.
	 */
	@Override
	public void setPLUEx04(TDType_I_PLUEx04 packet) throws ETangoDataProcessException {
		System.out.println("    [setPLUEx04]");
		System.out.println("    Akcja: " + packet.Akcja);
		System.out.println("    Cena: " + packet.Cena);
		System.out.println("    Dzial: " + packet.Dzial);
		System.out.println("    Flagi: " + packet.Flagi);
		System.out.println("    HALO: " + packet.HALO);
		System.out.println("    Ilosc_na_magazynie: " + packet.Ilosc_na_magazynie);
		System.out.println("    Jednostka_miar: " + packet.Jednostka_miar);
		System.out.println("    Kod_klawisza: " + packet.Kod_klawisza);
		System.out.println("    Kod_towaru: " + packet.Kod_towaru);
		System.out.println("    Nazwa: " + packet.Nazwa);
		System.out.println("    Opis_towaru: " + packet.Opis_towaru);
		System.out.println("    Pozycja_towaru: " + packet.Pozycja_towaru);
		System.out.println("    Precyzja: " + packet.Precyzja);
		System.out.println("    Rabat_domyslny: " + packet.Rabat_domyslny);
		System.out.println("    Stawka_PTU: " + packet.Stawka_PTU);
		System.out.println("    Tandem: " + packet.Tandem);
	}
	/**
	 * Prints the card layout fields: date length and position, identifier length and position, the
	 * discount table and the identifier pattern.
	 */
	@Override
	public void setDiscountCardDef(TDType_j_DiscountCardDef packet) throws ETangoDataProcessException {
		System.out.println("    [setDiscountCardDef]");
		System.out.println("    Akcja: " + packet.Akcja);
		System.out.println("    Dlugosc_daty: " + packet.Dlugosc_daty);
		System.out.println("    Dlugosc_identyfikatora_karty_rabatowej: " + packet.Dlugosc_identyfikatora_karty_rabatowej);
		System.out.println("    Pozycja_daty_na_karcie: " + packet.Pozycja_daty_na_karcie);
		System.out.println("    Pozycja_identyfikatora_rabatu_na_karcie: " + packet.Pozycja_identyfikatora_rabatu_na_karcie);
		System.out.println("    Tablica_rabatow: " + packet.Tablica_rabatow);
		System.out.println("    Wzorzec_identyfikatora_karty: " + packet.Wzorzec_identyfikatora_karty);
	}
	/**
	 * Prints a key code number and the item code assigned to it.
	 */
	@Override
	public void setKeysCode(TDType_J_KeysCode packet) throws ETangoDataProcessException {
		System.out.println("    [setKeysCode]");
		System.out.println("    Kod_towaru: " + packet.Kod_towaru);
		System.out.println("    Numer_kodu: " + packet.Numer_kodu);
		
	}
	/**
	 * Prints the key code number, key kind and the item or function code it maps to.
	 */
	@Override
	public void setKeysCodeEx00(TDType_J_KeysCodeEx00 packet) throws ETangoDataProcessException {
		System.out.println("    [setKeysCodeEx00]");
		System.out.println("    Kod_towaru_Kod_Funkcji: " + packet.Kod_towaru_Kod_Funkcji);
		System.out.println("    Numer_kodu_klawisza: " + packet.Numer_kodu_klawisza);
		System.out.println("    Rodzaj_klawisza: " + packet.Rodzaj_klawisza);
	}
	/**
	 * Adds default price, default quantity and key options to the setKeysCodeEx00 fields.
	 */
	@Override
	public void setKeysCodeEx01(TDType_J_KeysCodeEx01 packet) throws ETangoDataProcessException {
		System.out.println("    [setKeysCodeEx01]");
		System.out.println("    Cena_domyslna: " + packet.Cena_domyslna);
		System.out.println("    Ilosc_domyslna: " + packet.Ilosc_domyslna);
		System.out.println("    Kod_towaru_Kod_Funkcji: " + packet.Kod_towaru_Kod_Funkcji);
		System.out.println("    Numer_kodu_klawisza: " + packet.Numer_kodu_klawisza);
		System.out.println("    Opcje_klawisza_kodu: " + packet.Opcje_klawisza_kodu);
		System.out.println("    Rodzaj_klawisza: " + packet.Rodzaj_klawisza);
	}
	/**
	 * Prints only the printout number from the receipt packet.
	 */
	@Override
	public void setReceipt(TDType_k_Receipt packet) throws ETangoDataProcessException {
		System.out.println("    [setReceipt]");
		System.out.println("    Nr_wydruku: " + packet.Nr_wydruku);
	}
	/**
	 * Prints six rates A to F, one fewer than setTaxRates7.
	 */
	@Override
	public void setTaxRates6(TDType_K_TaxRates6 packet) throws ETangoDataProcessException {
		System.out.println("    [setTaxRates6]");
		System.out.println("    Stawka_A: " + packet.Stawka_A);
		System.out.println("    Stawka_B: " + packet.Stawka_B);
		System.out.println("    Stawka_C: " + packet.Stawka_C);
		System.out.println("    Stawka_D: " + packet.Stawka_D);
		System.out.println("    Stawka_E: " + packet.Stawka_E);
		System.out.println("    Stawka_F: " + packet.Stawka_F);
	}
	/**
	 * The received time and date are printed only; no clock is set, and getClock keeps reporting
	 * the local system time.
	 */
	@Override
	public void setClock(TDType_L_Clock packet) throws ETangoDataProcessException {
		System.out.println("    [setClock]");
		System.out.println("    Czas: " + packet.Czas);
		System.out.println("    Data: " + packet.Data);
	}
	/**
	 * Prints the tax identification number as received.
	 */
	@Override
	public void setTaxID(TDType_N_TaxID packet) throws ETangoDataProcessException {
		System.out.println("    [setTaxID]");
		System.out.println("    Numer_NIP: " + packet.Numer_NIP);
	}
	/**
	 * The received register number is printed but not kept; getECRNo keeps returning its constant.
	 */
	@Override
	public void setECRNo(TDType_P_ECRNo packet) throws ETangoDataProcessException {
		System.out.println("    [setECRNo]");
		System.out.println("    Numer_kasy: " + packet.Numer_kasy);
	}
	/**
	 * Prints the fiscal state, flags, name and the three online and version fields without storing
	 * them.
	 */
	@Override
	public void setECRStatusReport(TDType_p_ECRStatusReport packet) throws ETangoDataProcessException {
		System.out.println("    [setECRStatusReport]");
		System.out.println("    Fiskalnosc_urzadzenia: " + packet.Fiskalnosc_urzadzenia);
		System.out.println("    Flagi: " + packet.Flagi);
		System.out.println("    Nazwa: " + packet.Nazwa);
		System.out.println("    Online1: " + packet.Online1);
		System.out.println("    Online2: " + packet.Online2);
		System.out.println("    Online3: " + packet.Online3);
		System.out.println("    Wersja1: " + packet.Wersja1);
		System.out.println("    Wersja2: " + packet.Wersja2);
		System.out.println("    Wersja3: " + packet.Wersja3);
	}
	/**
	 * Prints the payment action, number, description, type and options.
	 */
	@Override
	public void setPaymentEX00(TDType_q_PaymentEX00 packet) throws ETangoDataProcessException {
		System.out.println("    [setPaymentEX00]");
		System.out.println("    Akcja: " + packet.Akcja);
		System.out.println("    Numer_platnosci: " + packet.Numer_platnosci);
		System.out.println("    Opis_platnosci: " + packet.Opis_platnosci);
		System.out.println("    Typ_platnosci: " + packet.Typ_platnosci);
		System.out.println("    Opcje: " + packet.Opcje);
	}
	/**
	 * Adds the currency rate to the setPaymentEX00 fields.
	 */
	@Override
	public void setPaymentEX01(TDType_q_PaymentEX01 packet) throws ETangoDataProcessException {
		System.out.println("    [setPaymentEX01]");
		System.out.println("    Akcja: " + packet.Akcja);
		System.out.println("    Kurs_waluty: " + packet.Kurs_waluty);
		System.out.println("    Numer_platnosci: " + packet.Numer_platnosci);
		System.out.println("    Opis_platnosci: " + packet.Opis_platnosci);
		System.out.println("    Typ_platnosci: " + packet.Typ_platnosci);
		System.out.println("    Opcje: " + packet.Opcje);
	}
	/**
	 * Prints the changed PLU with its price, department, flags, HALO, precision and tandem values.
	 */
	@Override
	public void setPLUChange(TDType_r_PLUChange packet) throws ETangoDataProcessException {
		System.out.println("    [setPLUChange]");
		System.out.println("    Cena: " + packet.Cena);
		System.out.println("    Dzial: " + packet.Dzial);
		System.out.println("    Flagi: " + packet.Flagi);
		System.out.println("    HALO: " + packet.HALO);
		System.out.println("    PLU: " + packet.PLU);
		System.out.println("    Precyzja: " + packet.Precyzja);
		System.out.println("    Tandem: " + packet.Tandem);
	}
	/**
	 * Prints the same four single options and first two ranges as setOptions, followed by the
	 * three wider ranges up to option 38.
	 */
	@Override
	public void setFlagsEx(TDType_s_FlagsEx packet) throws ETangoDataProcessException {
		System.out.println("    [setFlagsEx]");
		System.out.println("    Opcja_25: " + packet.Opcja_25);
		System.out.println("    Opcja_26: " + packet.Opcja_26);
		System.out.println("    Opcja_27: " + packet.Opcja_27);
		System.out.println("    Opcja_28: " + packet.Opcja_28);
		System.out.println("    Opcja_1_8: " + packet.Opcja_1_8);
		System.out.println("    Opcja_9_16: " + packet.Opcja_9_16);
		System.out.println("    Opcja_17_21: " + packet.Opcja_17_21);
		System.out.println("    Opcja_29_36: " + packet.Opcja_29_36);
		System.out.println("    Opcja_37_38: " + packet.Opcja_37_38);
	}

	/**
	 * Builds a new object from a constant on each call; values received through setECRNo have no
	 * effect on it.
	 */
	@Override
	public TDType_P_ECRNo getECRNo() throws ETangoDataProcessException {
		return new TDType_P_ECRNo(2);
	}

	/**
	 * Builds a record from nine fixed constructor arguments on each call, independent of anything
	 * setECRStatusReport printed.
	 */
	@Override
	public TDType_p_ECRStatusReport getECRStatusReport() throws ETangoDataProcessException {
		return new TDType_p_ECRStatusReport(0, (360000), 1, 2, "PS4000E", "200","200", "LT286", "000");
	}

	/**
	 * Seven fixed strings, the same count as the Stawka_A to Stawka_G fields setTaxRates7 prints;
	 * a new object is built on each call and received rates do not change it.
	 */
	@Override
	public TDType_0_TaxRates7 getTaxRates7() throws ETangoDataProcessException {
		return new TDType_0_TaxRates7("2300", "0800", "0500", "0000","0000","0000", "FFFF");
	}

	/**
	 * Answers with the local system date and time at the moment of the call, not with anything
	 * received through setClock.
	 */
	@Override
	public TDType_L_Clock getClock() throws ETangoDataProcessException {
		// One Date feeds both formatters, so the date and time strings describe the same instant
		// even if the call straddles a minute change.
		Date dt =Calendar.getInstance().getTime(); 
		// The pattern gives eight digits, four for the year then two each for month and day; the
		// formatter uses the default time zone and locale, as does Calendar.getInstance.
		Format formatter = new SimpleDateFormat("yyyyMMdd");
		// Hours on the 24-hour clock and minutes, with seconds dropped: 14:05:59 becomes 1405.
		// Both formatters are created per call, so no formatter instance is shared between calls.
		Format timeFormatter = new SimpleDateFormat("HHmm");
		return new TDType_L_Clock(formatter.format(dt).toString(),timeFormatter.format(dt).toString());
	}

	/**
	 * Returns whatever data.getNextRecord yields, cast to the Ex00 receipt type: a null passes
	 * through the cast as null, while a record of another type makes the cast throw
	 * ClassCastException. The only preparation for this type in this class is
	 * prepareDataReceiptEx00 in handleStartPacket.
	 */
	@Override
	public TDType_k_ReceiptReportEx00 getReceiptReportEx00() throws ETangoDataProcessException {
		return (TDType_k_ReceiptReportEx00)data.getNextRecord();
	}

	/**
	 * Same pattern as getReceiptReportEx00 with the cashier type; its records come from
	 * prepareDataCashierReportEx00, and a record of another type left in data would make the cast
	 * throw ClassCastException.
	 */
	@Override
	public TDType_n_CashierReportEx00 getCashierReportEx00() throws ETangoDataProcessException {
		return (TDType_n_CashierReportEx00)data.getNextRecord();
	}
	
	/**
	 * Unlike the two Ex00 getters above, this does not consult data: each call builds a new record
	 * from the same constants, so the start packet's range has no effect on it and the result is
	 * never null.
	 */
	@Override
	public TDType_o_CashReportEx00 getCashReportEx00() throws ETangoDataProcessException {
		return new TDType_o_CashReportEx00("+", 600, 0, 150.00D, 0D, 0D, 0D, 1000, 500, 0D,
											0D, 0D, 0D, 0D, 0D, 0D, 0D, 0D, 0D, 
											4D, 0D, 0D, 0D, 0D, 0D, 0D);
	}
	
	/**
	 * Returns null, as do most getters from here to the end; none of them reflects anything the
	 * matching set callback printed earlier.
	 */
	@Override
	public TDType__SellerEx00 getSellerEx00() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_$_OrderEx00 getOrderEx00() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_$_OrderEx01 getOrderEx01() throws ETangoDataProcessException {
		return null;
	}

	/**
	 * A fixed rate built anew on each call; setEurRate does not change it.
	 */
	@Override
	public TDType_2_EurRate getEurRate() throws ETangoDataProcessException {
		return new TDType_2_EurRate(420D);
	}

	/**
	 * The options, alert, menu, network, FTP and currency queries from here down to
	 * getCurrencyInfoPrintMode all return null.
	 */
	@Override
	public TDType_A_Options getOptions() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_A_OptionsEx getOptionsEx() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_A_Alert getAlert() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_A_CustomMenuItems getCustomMenuItems() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_A_NetworkSettings getNetworkSettings() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_A_NetworkServices getNetworkServices() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_A_FTPManagerSettings getFTPManagerSettings() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_A_FTPManagerScheduleSettings getFTPManagerScheduleSettings() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_A_FTPMessage getFTPMessage() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_A_OptionsEx2 getOptionsEx2() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_A_CurrencyChange getCurrencyChange() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_A_CurrencyInfoPrintMode getCurrencyInfoPrintMode() throws ETangoDataProcessException {
		return null;
	}

	/**
	 * Header, footer and, further down, role queries return null as well; only getCashier between
	 * them behaves differently.
	 */
	@Override
	public TDType_B_Header getHeader() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_B_HeaderEx getHeaderEx() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_C_AdvertisementText getAdvertisementText() throws ETangoDataProcessException {
		return null;
	}

	/**
	 * Unlike its neighbours, this getter refuses every request by throwing EXCEPTION_01, the same
	 * type handleResetPacket throws for start 2; getCashierEx just below returns null instead.
	 */
	@Override
	public TDType_D_Cashier getCashier() throws ETangoDataProcessException {
		throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_01);	
	}

	@Override
	public TDType_D_CashierEx getCashierEx() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_D_Role getRole() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_D_RoleEx getRoleEx() throws ETangoDataProcessException {
		return null;
	}

	/**
	 * HALO, discount, linked-code, PLU, key and payment queries from here to getFlagsEx return
	 * null; no PLU data received through the set callbacks is kept to answer them.
	 */
	@Override
	public TDType_E_HALOTable getHALOTable() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_G_DiscountsSettings getDiscountsSettings() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_G_Rebate getRebate() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_G_RebateEx getRebateEx() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_h_LinkedPLUCode getLinkedPLUCode() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_h_LinkedPLUCodeEx00 getLinkedPLUCodeEx00() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_H_PLUGroup getPLUGroup() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_H_PLULists getPLULists() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_H_PLUNotes getPLUNotes() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_H_CashPayNotes getCashPayNotes() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_I_PLU getPLU() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_I_PLUEx getPLUEx() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_I_QuantityUnits getQuantityUnits() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_I_PLUListItems getPLUListItems() throws ETangoDataProcessException {
		return null;
	}
	
	@Override
	public TDType_I_PLUEx03 getPLUEx03() throws ETangoDataProcessException {
		return null;
	}
	
	@Override
	public TDType_I_PLUEx04 getPLUEx04() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_j_DiscountCardDef getDiscountCardDef() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_J_KeysCode getKeysCode() throws ETangoDataProcessException {
		return null;
	}
	
	@Override
	public TDType_J_KeysCodeEx00 getKeysCodeEx00() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_J_KeysCodeEx01 getKeysCodeEx01() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_K_TaxRates6 getTaxRates6() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_N_TaxID getTaxID() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_q_PaymentEX00 getPaymentEX00() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_q_PaymentEX01 getPaymentEX01() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_s_FlagsEx getFlagsEx() throws ETangoDataProcessException {
		return null;
	}

	/**
	 * Returns null even though getECopyPacket at the end of the class reads data; the two e-copy
	 * queries behave differently.
	 */
	@Override
	public TDType__ECopyData getECopyData() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType__SellerRepEx00 getSellerRepEx00() throws ETangoDataProcessException {
		return null;
	}

	/**
	 * The report queries from here on return null, except the two Ex00 record getters and
	 * getCashReportEx00 above, which produce records.
	 */
	@Override
	public TDType_1_UniqueIDReportEx getUniqueIDReportEx() throws ETangoDataProcessException {
		return null;
	}
	
	@Override
	public TDType_a_SummaryByDateReport getSummaryByDateReport() throws ETangoDataProcessException {
		return null;
	}
	
	@Override
	public TDType_b_SummaryByNoReport getSummaryByNoReport() throws ETangoDataProcessException {
		return null;
	}
	
	@Override
	public TDType_d_DepositReport getDepositReport() throws ETangoDataProcessException {
		return null;
	}
	
	@Override
	public TDType_e_VersionReport getVersionReport() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_f_CashReportEx2 getCashReportEx2() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_g_CashierReportEx2 getCashierReportEx2() throws ETangoDataProcessException {
		return null;
	}

	/**
	 * The basic receipt report returns null; only getReceiptReportEx00 reads records, matching
	 * handleStartPacket, which prepares only the RECEIPT_EX00 subtype.
	 */
	@Override
	public TDType_k_ReceiptReport getReceiptReport() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_k_ReceiptReportEx01 getReceiptReportEx01() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_l_HourlyReport getHourlyReport() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_M_UniqueIDReport getUniqueIDReport() throws ETangoDataProcessException {
		return null;
	}

	/**
	 * Null for the Ex variant, and for Ex01 just below, matching the cashier subtypes for which
	 * handleStartPacket prepares nothing.
	 */
	@Override
	public TDType_n_CashierReportEx getCashierReportEx() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_n_CashierReportEx01 getCashierReportEx01() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_N_FiscalInfoReportEx00 getFiscalInfoReportEx00() throws ETangoDataProcessException {
		return null;
	}

	/**
	 * Null for the Ex variant and for Ex01 just below, while getCashReportEx00 returns fixed
	 * values.
	 */
	@Override
	public TDType_o_CashReportEx getCashReportEx() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_o_CashReportEx01 getCashReportEx01() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_O_ReceiptOld getReceiptOld() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_R_CashReport getCashReport() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_S_CashierReport getCashierReport() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDTYpe_T_PLUGroupReport getPLUGroupReport() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_u_SummaryByDateReportV2 getSummaryByDateReportV2() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_v_SummaryByNoReportV2 getSummaryByNoReportV2() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_U_PLUReport getPLUReport() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_V_DeadPLUReport getDeadPLUReport() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_W_DailyReport getDailyReport() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_X_LastDailyReport getLastDailyReport() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_w_DailyReportV2 getDailyReportV2() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_x_LastDailyReportV2 getLastDailyReportV2() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_Y_PeriodByDateReport getPeriodByDateReport() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_Z_PeriodByNoReport getPeriodByNoReport() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_y_PeriodByDateReportV2 getPeriodByDateReportV2() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_z_PeriodByNoReportV2 getPeriodByNoReportV2() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_y_PeriodByDateReportV2Ex00 getPeriodByDateReportV2Ex00() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_z_PeriodByNoReportV2Ex00 getPeriodByNoReportV2Ex00() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_y_PeriodByDateReportV2Ex01 getPeriodByDateReportV2Ex01() throws ETangoDataProcessException {
		return null;
	}

	@Override
	public TDType_z_PeriodByNoReportV2Ex01 getPeriodByNoReportV2Ex01() throws ETangoDataProcessException {
		return null;
	}
	
	/**
	 * Apart from getReceiptReportEx00 and getCashierReportEx00, the only getter that reads the
	 * shared data object; its result depends on that object's state, including after
	 * handleECopyPacket has passed nulls to setData.
	 */
	@Override
	public TPTypeECopyPacket getECopyPacket() throws ETangoDataProcessException {
		return data.getECopyPacket();
	}	
}
