/*
 * Declares the contract between a Tango engine and the application code that feeds it and receives
 * from it. It has handler methods for three packet kinds, setter and getter pairs for record types
 * from the programming package, getter-only methods for record types from the reports package, a
 * last-operation timestamp, and two argument-free signal methods. TTangoEngine passes one
 * implementation to whichever engine it builds, so the same listener serves both the serial-port
 * and the FTP-manager engine. Every packet and record method declares the checked
 * ETangoDataProcessException; the timestamp and signal methods declare none.
 */
package pl.com.galnolix.tango;

import java.util.Date;

import pl.com.galnolix.tango.engine.ETangoDataProcessException;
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
 * The interface declares no default methods, so adding any method here forces every implementing
 * class to implement it before the code compiles again. The handlers and setters return nothing,
 * so throwing ETangoDataProcessException, or an unchecked exception, is the only way they can
 * report a failure to their caller.
 */
public interface ITangoListener {
	/**
	 * Takes the time of the most recent operation. It declares no checked exception, so an
	 * implementation cannot reject the value with ETangoDataProcessException, and how a null
	 * argument is treated is left to the implementation.
	 */
	public void setLastOperationTime(Date dt);
	
	/**
	 * Read side of the timestamp. A caller should not count on a non-null result unless
	 * setLastOperationTime has already been called on the same instance.
	 */
	public Date getLastOperationTime();
	
	/**
	 * First of the three packet handlers. Each one receives a whole packet object rather than a
	 * single record, and throwing ETangoDataProcessException is the only declared way to refuse
	 * it.
	 */
	public void handleStartPacket(TSTypeStartPacket packet) throws ETangoDataProcessException;
	
	/**
	 * Named for a reset but typed with TSTypeClearPacket, so a search for callers or
	 * implementations has to cover both names.
	 */
	public void handleResetPacket(TSTypeClearPacket packet) throws ETangoDataProcessException;
	
	/**
	 * Takes the same TPTypeECopyPacket type that getECopyPacket at the end of the interface
	 * returns, so this packet type appears in both directions.
	 */
	public void handleECopyPacket(TPTypeECopyPacket packet) throws ETangoDataProcessException;
	
	/**
	 * Has no parameter and no checked exception, so it can only signal an event; it carries no
	 * data and cannot fail with ETangoDataProcessException.
	 */
	public void dataConfirmation();
	
	/**
	 * Also has no arguments and no checked exceptions. Any cleanup an implementation does here has
	 * to handle its own errors, because it cannot pass them on as ETangoDataProcessException.
	 */
	public void endOfTask();
	
	/**
	 * Setters start here. Each takes one record whose type comes from the programming package, and
	 * each has a getter with the same suffix further down, except setReceipt and setPLUChange,
	 * which have none.
	 */
	public void setSellerEx00(TDType__SellerEx00 record) throws ETangoDataProcessException;
	
	/**
	 * OrderEx00 and OrderEx01 are separate types, each with its own setter and getter, so the two
	 * variants need separate handling in an implementation.
	 */
	public void setOrderEx00(TDType_$_OrderEx00 record) throws ETangoDataProcessException;
	
	public void setOrderEx01(TDType_$_OrderEx01 record) throws ETangoDataProcessException;
	
	/**
	 * TaxRates7 and TaxRates6 (set further down) are distinct record types with separate setter
	 * and getter pairs, and one is not passed through the other's methods.
	 */
	public void setTaxRates7(TDType_0_TaxRates7 record) throws ETangoDataProcessException;
	
	public void setEurRate(TDType_2_EurRate record) throws ETangoDataProcessException;
	
	/**
	 * Options, OptionsEx and OptionsEx2 are three distinct types. Their setters are not adjacent:
	 * setOptionsEx2 comes only after the FTP-related setters.
	 */
	public void setOptions(TDType_A_Options record) throws ETangoDataProcessException;
	
	public void setOptionsEx(TDType_A_OptionsEx record) throws ETangoDataProcessException;
	
	public void setAlert(TDType_A_Alert record) throws ETangoDataProcessException;
	
	public void setCustomMenuItems(TDType_A_CustomMenuItems record) throws ETangoDataProcessException;
	
	public void setNetworkSettings(TDType_A_NetworkSettings record) throws ETangoDataProcessException;
	
	public void setNetworkServices(TDType_A_NetworkServices record) throws ETangoDataProcessException;
	
	/**
	 * The three FTP-related setters each take a different record type: manager settings, schedule
	 * settings and message.
	 */
	public void setFTPManagerSettings(TDType_A_FTPManagerSettings record) throws ETangoDataProcessException;
	
	public void setFTPManagerScheduleSettings(TDType_A_FTPManagerScheduleSettings record) throws ETangoDataProcessException;
	
	public void setFTPMessage(TDType_A_FTPMessage record) throws ETangoDataProcessException;
	
	public void setOptionsEx2(TDType_A_OptionsEx2 record) throws ETangoDataProcessException;
	
	/**
	 * The two currency setters take different types: CurrencyChange and CurrencyInfoPrintMode each
	 * have their own getter.
	 */
	public void setCurrencyChange(TDType_A_CurrencyChange record) throws ETangoDataProcessException;
	
	public void setCurrencyInfoPrintMode(TDType_A_CurrencyInfoPrintMode record) throws ETangoDataProcessException;
	
	/**
	 * Header and HeaderEx are separate types with separate setters and getters. The same holds for
	 * Cashier and CashierEx, and for Role and RoleEx, below.
	 */
	public void setHeader(TDType_B_Header record) throws ETangoDataProcessException;
	
	public void setHeaderEx(TDType_B_HeaderEx record) throws ETangoDataProcessException;
	
	public void setAdvertisementText(TDType_C_AdvertisementText record) throws ETangoDataProcessException;
	
	public void setCashier(TDType_D_Cashier record) throws ETangoDataProcessException;
	
	public void setCashierEx(TDType_D_CashierEx record) throws ETangoDataProcessException;
	
	public void setRole(TDType_D_Role record) throws ETangoDataProcessException;
	
	public void setRoleEx(TDType_D_RoleEx record) throws ETangoDataProcessException;
	
	public void setHALOTable(TDType_E_HALOTable record) throws ETangoDataProcessException;
	
	/**
	 * DiscountsSettings, Rebate and RebateEx are three distinct record types. RebateEx does not
	 * extend the Rebate setter's parameter type, as far as this interface shows.
	 */
	public void setDiscountsSettings(TDType_G_DiscountsSettings record) throws ETangoDataProcessException;
	
	public void setRebate(TDType_G_Rebate record) throws ETangoDataProcessException;
	
	public void setRebateEx(TDType_G_RebateEx record) throws ETangoDataProcessException;
	
	/**
	 * The LinkedPLUCode type names use a lower-case h, while PLUGroup, PLULists, PLUNotes and
	 * CashPayNotes use an upper-case H. Only the case of that letter tells TDType_h_ imports from
	 * TDType_H_ imports.
	 */
	public void setLinkedPLUCode(TDType_h_LinkedPLUCode record) throws ETangoDataProcessException;
	
	public void setLinkedPLUCodeEx00(TDType_h_LinkedPLUCodeEx00 record) throws ETangoDataProcessException;
	
	public void setPLUGroup(TDType_H_PLUGroup record) throws ETangoDataProcessException;
	
	public void setPLULists(TDType_H_PLULists record) throws ETangoDataProcessException;
	
	public void setPLUNotes(TDType_H_PLUNotes record) throws ETangoDataProcessException;
	
	public void setCashPayNotes(TDType_H_CashPayNotes record) throws ETangoDataProcessException;
	
	/**
	 * PLU, PLUEx, PLUEx03 and PLUEx04 are four separate record types, each with its own setter and
	 * getter. QuantityUnits and PLUListItems sit between them.
	 */
	public void setPLU(TDType_I_PLU record) throws ETangoDataProcessException;
	
	public void setPLUEx(TDType_I_PLUEx record) throws ETangoDataProcessException;
	
	public void setQuantityUnits(TDType_I_QuantityUnits record) throws ETangoDataProcessException;
	
	public void setPLUListItems(TDType_I_PLUListItems record) throws ETangoDataProcessException;
	
	public void setPLUEx03(TDType_I_PLUEx03 record) throws ETangoDataProcessException;
	
	public void setPLUEx04(TDType_I_PLUEx04 record) throws ETangoDataProcessException;;
	
	/**
	 * Another pair that differs only by case: TDType_j_DiscountCardDef here and TDType_J_KeysCode
	 * next. A wrong import will not compile against these signatures.
	 */
	public void setDiscountCardDef (TDType_j_DiscountCardDef record) throws ETangoDataProcessException;
	
	public void setKeysCode(TDType_J_KeysCode record) throws ETangoDataProcessException;
	
	/**
	 * KeysCode, KeysCodeEx00 and KeysCodeEx01 are three separate types, handled one setter at a
	 * time.
	 */
	public void setKeysCodeEx00(TDType_J_KeysCodeEx00 record) throws ETangoDataProcessException;
	
	public void setKeysCodeEx01(TDType_J_KeysCodeEx01 record) throws ETangoDataProcessException;
	
	/**
	 * Takes TDType_k_Receipt from the programming package and has no matching getter.
	 * getReceiptReport, further down, returns TDType_k_ReceiptReport from the reports package,
	 * which is a different type.
	 */
	public void setReceipt(TDType_k_Receipt record) throws ETangoDataProcessException;
	
	/**
	 * TDType_K_TaxRates6 differs from TDType_k_Receipt just above only in the case of its letter.
	 */
	public void setTaxRates6(TDType_K_TaxRates6 record) throws ETangoDataProcessException;
	
	public void setClock(TDType_L_Clock record) throws ETangoDataProcessException;
	
	public void setTaxID(TDType_N_TaxID record) throws ETangoDataProcessException;
	
	public void setECRNo(TDType_P_ECRNo record) throws ETangoDataProcessException;
	
	/**
	 * Despite the word Report in its name, this record type comes from the programming package and
	 * is paired with getECRStatusReport, unlike the report getters near the end.
	 */
	public void setECRStatusReport(TDType_p_ECRStatusReport record) throws ETangoDataProcessException;

	/**
	 * PaymentEX00 and PaymentEX01 spell EX in capitals, unlike the Ex00 spelling used elsewhere,
	 * and are two separate types.
	 */
	public void setPaymentEX00(TDType_q_PaymentEX00 record) throws ETangoDataProcessException;
	
	public void setPaymentEX01(TDType_q_PaymentEX01 record) throws ETangoDataProcessException;
	
	/**
	 * No getPLUChange is declared, so this record can be handed to a listener but never read back
	 * through this interface.
	 */
	public void setPLUChange(TDType_r_PLUChange record) throws ETangoDataProcessException;
	
	public void setFlagsEx(TDType_s_FlagsEx record) throws ETangoDataProcessException;
	
	/**
	 * Getters start here. Each returns one record of the named type, and up to getFlagsEx they
	 * match the setters above, though not always in the same order. Whether a getter may return
	 * null is not fixed by these signatures.
	 */
	public TDType__SellerEx00 getSellerEx00() throws ETangoDataProcessException;

	public TDType_$_OrderEx00 getOrderEx00() throws ETangoDataProcessException;
	
	public TDType_$_OrderEx01 getOrderEx01() throws ETangoDataProcessException;

	public TDType_0_TaxRates7 getTaxRates7() throws ETangoDataProcessException;

	public TDType_2_EurRate getEurRate() throws ETangoDataProcessException;
	
	public TDType_A_Options getOptions() throws ETangoDataProcessException;
	
	public TDType_A_OptionsEx getOptionsEx() throws ETangoDataProcessException;
	
	public TDType_A_Alert getAlert() throws ETangoDataProcessException;
	
	public TDType_A_CustomMenuItems getCustomMenuItems() throws ETangoDataProcessException;

	public TDType_A_NetworkSettings getNetworkSettings() throws ETangoDataProcessException;

	public TDType_A_NetworkServices getNetworkServices() throws ETangoDataProcessException;

	public TDType_A_FTPManagerSettings getFTPManagerSettings() throws ETangoDataProcessException;
	
	public TDType_A_FTPManagerScheduleSettings getFTPManagerScheduleSettings() throws ETangoDataProcessException;
	
	public TDType_A_FTPMessage getFTPMessage() throws ETangoDataProcessException;
	
	public TDType_A_OptionsEx2 getOptionsEx2() throws ETangoDataProcessException;
	
	public TDType_A_CurrencyChange getCurrencyChange() throws ETangoDataProcessException;

	public TDType_A_CurrencyInfoPrintMode getCurrencyInfoPrintMode() throws ETangoDataProcessException;

	public TDType_B_Header getHeader() throws ETangoDataProcessException;
	
	public TDType_B_HeaderEx getHeaderEx() throws ETangoDataProcessException;
	
	public TDType_C_AdvertisementText getAdvertisementText() throws ETangoDataProcessException;

	public TDType_D_Cashier getCashier() throws ETangoDataProcessException;

	public TDType_D_CashierEx getCashierEx() throws ETangoDataProcessException;

	public TDType_D_Role getRole() throws ETangoDataProcessException;

	public TDType_D_RoleEx getRoleEx() throws ETangoDataProcessException;

	public TDType_E_HALOTable getHALOTable() throws ETangoDataProcessException;
	
	public TDType_G_DiscountsSettings getDiscountsSettings() throws ETangoDataProcessException;
	
	public TDType_G_Rebate getRebate() throws ETangoDataProcessException;
	
	public TDType_G_RebateEx getRebateEx() throws ETangoDataProcessException;
	
	public TDType_h_LinkedPLUCode getLinkedPLUCode() throws ETangoDataProcessException;
	
	public TDType_h_LinkedPLUCodeEx00 getLinkedPLUCodeEx00() throws ETangoDataProcessException;
	
	public TDType_H_PLUGroup getPLUGroup() throws ETangoDataProcessException;
	
	public TDType_H_PLULists getPLULists() throws ETangoDataProcessException;

	public TDType_H_PLUNotes getPLUNotes() throws ETangoDataProcessException;
	
	public TDType_H_CashPayNotes getCashPayNotes() throws ETangoDataProcessException;

	public TDType_I_PLU getPLU() throws ETangoDataProcessException;
	
	public TDType_I_PLUEx getPLUEx() throws ETangoDataProcessException;
	
	public TDType_I_QuantityUnits getQuantityUnits() throws ETangoDataProcessException;
	
	public TDType_I_PLUListItems getPLUListItems() throws ETangoDataProcessException;
	
	public TDType_I_PLUEx03 getPLUEx03() throws ETangoDataProcessException;
	
	public TDType_I_PLUEx04 getPLUEx04() throws ETangoDataProcessException;

	public TDType_j_DiscountCardDef getDiscountCardDef() throws ETangoDataProcessException;
	
	public TDType_J_KeysCode getKeysCode() throws ETangoDataProcessException;
	
	public TDType_J_KeysCodeEx00 getKeysCodeEx00() throws ETangoDataProcessException;
	
	public TDType_J_KeysCodeEx01 getKeysCodeEx01() throws ETangoDataProcessException;
	
	public TDType_K_TaxRates6 getTaxRates6() throws ETangoDataProcessException;
	
	public TDType_L_Clock getClock() throws ETangoDataProcessException;
	
	public TDType_N_TaxID getTaxID() throws ETangoDataProcessException;
	
	/**
	 * The getters list ECRStatusReport before ECRNo, the reverse of the setter order; only the
	 * names matter to the compiler.
	 */
	public TDType_p_ECRStatusReport getECRStatusReport() throws ETangoDataProcessException;
	
	public TDType_P_ECRNo getECRNo() throws ETangoDataProcessException;
	
	public TDType_q_PaymentEX00 getPaymentEX00() throws ETangoDataProcessException;

	public TDType_q_PaymentEX01 getPaymentEX01() throws ETangoDataProcessException;

	public TDType_s_FlagsEx getFlagsEx() throws ETangoDataProcessException;
	
	/**
	 * From here on every getter up to getPeriodByNoReportV2Ex01 returns a type from the reports
	 * package and has no setter. The interface can only return these records and offers no way to
	 * pass them in.
	 */
	public TDType__ECopyData getECopyData() throws ETangoDataProcessException;	
	
	public TDType__SellerRepEx00 getSellerRepEx00() throws ETangoDataProcessException;
	
	/**
	 * UniqueIDReportEx uses the type letter 1, while UniqueIDReport further down uses M; they are
	 * separate types.
	 */
	public TDType_1_UniqueIDReportEx getUniqueIDReportEx() throws ETangoDataProcessException;

	public TDType_a_SummaryByDateReport getSummaryByDateReport() throws ETangoDataProcessException;
	
	public TDType_b_SummaryByNoReport getSummaryByNoReport() throws ETangoDataProcessException;
	
	public TDType_d_DepositReport getDepositReport() throws ETangoDataProcessException;
	
	public TDType_e_VersionReport getVersionReport() throws ETangoDataProcessException;
	
	/**
	 * The cash report family has five distinct types, each with its own getter: CashReport,
	 * CashReportEx, CashReportEx00, CashReportEx01 and CashReportEx2. The cashier report family is
	 * built the same way.
	 */
	public TDType_f_CashReportEx2 getCashReportEx2() throws ETangoDataProcessException;
	 
	public TDType_g_CashierReportEx2 getCashierReportEx2() throws ETangoDataProcessException;
	
	/**
	 * ReceiptReport, ReceiptReportEx00 and ReceiptReportEx01 share the k letter with the
	 * programming type TDType_k_Receipt; only the package and the suffix tell them apart.
	 */
	public TDType_k_ReceiptReport getReceiptReport() throws ETangoDataProcessException;
	
	public TDType_k_ReceiptReportEx00 getReceiptReportEx00() throws ETangoDataProcessException;

	public TDType_k_ReceiptReportEx01 getReceiptReportEx01() throws ETangoDataProcessException;
	
	public TDType_l_HourlyReport getHourlyReport() throws ETangoDataProcessException;
	
	public TDType_M_UniqueIDReport getUniqueIDReport() throws ETangoDataProcessException;
	
	public TDType_n_CashierReportEx getCashierReportEx() throws ETangoDataProcessException;
	
	public TDType_n_CashierReportEx00 getCashierReportEx00() throws ETangoDataProcessException;
	
	public TDType_n_CashierReportEx01 getCashierReportEx01() throws ETangoDataProcessException;
	
	/**
	 * This reports type uses the letter N, the same letter as TDType_N_TaxID in the programming
	 * package; only the package separates the two.
	 */
	public TDType_N_FiscalInfoReportEx00 getFiscalInfoReportEx00() throws ETangoDataProcessException;
	
	public TDType_o_CashReportEx getCashReportEx() throws ETangoDataProcessException;
	
	public TDType_o_CashReportEx00 getCashReportEx00() throws ETangoDataProcessException;

	public TDType_o_CashReportEx01 getCashReportEx01() throws ETangoDataProcessException;

	/**
	 * ReceiptOld is a separate reports type under the letter O, not a variant of the k receipt
	 * types.
	 */
	public TDType_O_ReceiptOld getReceiptOld() throws ETangoDataProcessException;

	public TDType_R_CashReport getCashReport() throws ETangoDataProcessException;

	public TDType_S_CashierReport getCashierReport() throws ETangoDataProcessException;

	/**
	 * The type prefix is spelled TDTYpe here, with a capital Y, so a text search for TDType_ will
	 * miss this getter's return type.
	 */
	public TDTYpe_T_PLUGroupReport getPLUGroupReport() throws ETangoDataProcessException;
	
	/**
	 * The V2 summary, daily, last-daily and period reports are types distinct from their non-V2
	 * counterparts. An implementation has to supply each one separately.
	 */
	public TDType_u_SummaryByDateReportV2 getSummaryByDateReportV2() throws ETangoDataProcessException;
	
	public TDType_v_SummaryByNoReportV2 getSummaryByNoReportV2() throws ETangoDataProcessException;
	
	public TDType_U_PLUReport getPLUReport() throws ETangoDataProcessException;
	
	public TDType_V_DeadPLUReport getDeadPLUReport() throws ETangoDataProcessException;

	/**
	 * DailyReport and LastDailyReport use the letters W and X, while their V2 forms use w and x;
	 * the letter case is the only difference in the type prefix.
	 */
	public TDType_W_DailyReport getDailyReport() throws ETangoDataProcessException;

	public TDType_X_LastDailyReport getLastDailyReport() throws ETangoDataProcessException;
	
	public TDType_w_DailyReportV2 getDailyReportV2() throws ETangoDataProcessException;

	public TDType_x_LastDailyReportV2 getLastDailyReportV2() throws ETangoDataProcessException;

	/**
	 * The period reports come by date (Y and y) and by number (Z and z). The V2 forms add Ex00 and
	 * Ex01 variants, for eight period types in all.
	 */
	public TDType_Y_PeriodByDateReport getPeriodByDateReport() throws ETangoDataProcessException;
	
	public TDType_Z_PeriodByNoReport getPeriodByNoReport() throws ETangoDataProcessException;
	
	public TDType_y_PeriodByDateReportV2 getPeriodByDateReportV2() throws ETangoDataProcessException;
		
	public TDType_z_PeriodByNoReportV2 getPeriodByNoReportV2() throws ETangoDataProcessException;
	
	/**
	 * The Ex00 and Ex01 getters for both period kinds follow the plain V2 getters and return
	 * separate types, not subclasses shown here.
	 */
	public TDType_y_PeriodByDateReportV2Ex00 getPeriodByDateReportV2Ex00() throws ETangoDataProcessException;
	
	public TDType_z_PeriodByNoReportV2Ex00 getPeriodByNoReportV2Ex00() throws ETangoDataProcessException;
	
	public TDType_y_PeriodByDateReportV2Ex01 getPeriodByDateReportV2Ex01() throws ETangoDataProcessException;
	
	public TDType_z_PeriodByNoReportV2Ex01 getPeriodByNoReportV2Ex01() throws ETangoDataProcessException;
	
	/**
	 * Returns the whole TPTypeECopyPacket, the type handleECopyPacket receives. getECopyData, by
	 * contrast, returns only the TDType__ECopyData record.
	 */
	public TPTypeECopyPacket getECopyPacket() throws ETangoDataProcessException;
		
}
