/*
 * Wraps one "z" report record behind ITangoResult, using the Ex01 daily, reset and close-copy
 * records alongside the base tax-change, currency, declaration and subtotal records. Each of the
 * seven constructors builds one record, passes the fixed type letter first and stores the record
 * in result. getPacket forwards to that record. isLastPacket returns the constructor's flag, which
 * is true only for the subtotal object.
 */
package pl.com.galnolix.tango.packets.reports;

import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;
import pl.com.galnolix.tango.packets.reports.multirecords.TDType_yz_PeriodReportV2_CloseECopyEx01;
import pl.com.galnolix.tango.packets.reports.multirecords.TDType_yz_PeriodReportV2_CurrencyChange;
import pl.com.galnolix.tango.packets.reports.multirecords.TDType_yz_PeriodReportV2_CurrencyChangeDeclaration;
import pl.com.galnolix.tango.packets.reports.multirecords.TDType_yz_PeriodReportV2_DailyEx01;
import pl.com.galnolix.tango.packets.reports.multirecords.TDType_yz_PeriodReportV2_ResetEx01;
import pl.com.galnolix.tango.packets.reports.multirecords.TDType_yz_PeriodReportV2_Subtotal;
import pl.com.galnolix.tango.packets.reports.multirecords.TDType_yz_PeriodReportV2_TaxChange;

/**
 * TYP_ZADANIA is initialised before any constructor body runs, so it is already "z" when passed
 * on. result is assigned exactly once per constructor and read only by getPacket.
 */
public class TDType_z_PeriodByNoReportV2Ex01 implements ITangoResult {

	// dane wewnetrzne - obiekty struktury rozkazu
	private ITangoResult result;

	// inne
	private final boolean isLastPacket;
	// staly numer typu zadania
	private String TYP_ZADANIA = "z";

	// struktura z danymi raportu dobowego
	public TDType_z_PeriodByNoReportV2Ex01(String fromReceiptNumber, String toReceiptNumber, double amountFrom,
			double amountTo, String taxCodes, double fromTaxRate,
			int countReceipts, int countSalesLines, int countCancellations,
			double taxA, double taxB, double taxC, double taxD, double taxE,
			double taxF, double taxG, double taxH, double fiscalSale,
			double fiscalNegativeSale, double fiscalReceipt,
			double fiscalNegativeReceipt, double dayRestart, String printedByNumber, String printedByName) throws ETangoDataProcessException {
		// struktura rozkazu - bedzie jeden pakiet
		isLastPacket = false;
		// budowanie struktur wewnetrznych
		result = new TDType_yz_PeriodReportV2_DailyEx01(TYP_ZADANIA, fromReceiptNumber, toReceiptNumber, amountFrom, amountTo, taxCodes, fromTaxRate, countReceipts, countSalesLines, countCancellations,
				taxA, taxB, taxC, taxD, taxE, taxF, taxG, taxH,
				fiscalSale, fiscalNegativeSale, fiscalReceipt,
				fiscalNegativeReceipt, dayRestart, printedByNumber, printedByName);
	}
	
	/**
	 * Reset record with a receipt range. The types String, String, int, int, int, String, String
	 * differ from the close-copy overload only by two extra ints: (a, b, 3, "1", "name") builds a
	 * close copy, while (a, b, 3, 0, 0, "1", "name") builds a reset.
	 */
	public TDType_z_PeriodByNoReportV2Ex01(String fromNumber, String toNumber, int countSalesLines,
			int countCancellations, int countReceipts, String printedByNumber,
			String printedByName) throws ETangoDataProcessException {
		// struktura rozkazu - bedzie jeden pakiet
		isLastPacket = false;
		// budowanie struktur wewnetrznych
		result = new TDType_yz_PeriodReportV2_ResetEx01(TYP_ZADANIA, fromNumber, toNumber, countSalesLines, countCancellations, countReceipts, printedByNumber, printedByName);
	}
	
	/**
	 * The only two-argument overload; both Strings go to the tax-change record unchanged.
	 */
	public TDType_z_PeriodByNoReportV2Ex01(String taxNumber, String taxDateTime)
		throws ETangoDataProcessException {
		// struktura rozkazu - bedzie jeden pakiet
		isLastPacket = false;
		// budowanie struktur wewnetrznych
		result = new TDType_yz_PeriodReportV2_TaxChange(TYP_ZADANIA, taxNumber, taxDateTime);
	}
	
	/**
	 * A leading int and a trailing double select the currency-change record, e.g. (2, "dt",
	 * "0001", "0009", 4.25).
	 */
	public TDType_z_PeriodByNoReportV2Ex01(int eReceiptNumber, String dateTime,
			String fromReceiptNumber, String toReceiptNumber, double rate) throws ETangoDataProcessException {
		// struktura rozkazu - bedzie jeden pakiet
		isLastPacket = false;
		// budowanie struktur wewnetrznych
		result = new TDType_yz_PeriodReportV2_CurrencyChange(TYP_ZADANIA, eReceiptNumber, dateTime, fromReceiptNumber, toReceiptNumber, rate);
	}
	
	/**
	 * String, String, double, String selects the declaration record; an int third argument widens
	 * to double and still lands here.
	 */
	public TDType_z_PeriodByNoReportV2Ex01(String taxNumber, String taxDateTime,
			double fromTaxRate, String dateTime) throws ETangoDataProcessException {
		// struktura rozkazu - bedzie jeden pakiet
		isLastPacket = false;
		// budowanie struktur wewnetrznych
		result = new TDType_yz_PeriodReportV2_CurrencyChangeDeclaration(TYP_ZADANIA, taxNumber, taxDateTime,
				fromTaxRate, dateTime);
	}
	
	/**
	 * Close-copy record: two date Strings, the success count, then the printer number and name,
	 * forwarded in the same order.
	 */
	public TDType_z_PeriodByNoReportV2Ex01(String dateTime, String closeDateTime,
			int countSuccessReceipts, String printedByNumber, String printedByName) throws ETangoDataProcessException {
		// struktura rozkazu - bedzie jeden pakiet
		isLastPacket = false;
		// budowanie struktur wewnetrznych
		result = new TDType_yz_PeriodReportV2_CloseECopyEx01(TYP_ZADANIA, dateTime, closeDateTime, countSuccessReceipts, printedByNumber, printedByName);
	}
	
	// suma raportow dobowych
	public TDType_z_PeriodByNoReportV2Ex01(String fromReceiptNumber, String toReceiptNumber,
			double totalAmountFrom, double totalAmountTo,
			int countReceipts, int countSalesLines, int countCancellations,
			int countSuccessReceipts, int countHeaders,
			int countBytesToTransfer, double fiscalSale,
			double fiscalNegativeSale) throws ETangoDataProcessException {
		// struktura rozkazu - bedzie jeden pakiet
		isLastPacket = true;
		// budowanie struktur wewnetrznych
		result = new TDType_yz_PeriodReportV2_Subtotal(TYP_ZADANIA, fromReceiptNumber, toReceiptNumber,
				totalAmountFrom, totalAmountTo, countReceipts, countSalesLines,
				countCancellations, countSuccessReceipts, countHeaders,
				countBytesToTransfer, fiscalSale, fiscalNegativeSale);
	}
	
	// implementacja metod interfejsu ITangoResult
	@Override
	public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE tango_TYPE) {
		// Forwards to the record built in the constructor; this class contributes only the choice
		// of record and the last-packet flag.
		return result.getPacket(tango_TYPE);
	}
	
	/**
	 * True only when the twelve-parameter subtotal overload built the object.
	 */
	@Override
	public boolean isLastPacket() {
		return isLastPacket;
	}

}
