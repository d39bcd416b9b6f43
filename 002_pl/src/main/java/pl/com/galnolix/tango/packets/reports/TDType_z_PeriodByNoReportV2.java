/*
 * Wraps one task type "z" record behind ITangoResult, using the base record classes without the Ex
 * suffix. Each constructor builds one record, passes the fixed type letter first, stores the
 * record in result and fixes the final isLastPacket flag. getPacket forwards to the stored record.
 * isLastPacket is true only for the subtotal object.
 */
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
 * TYP_ZADANIA is initialised before any constructor body runs, so each constructor can pass "z"
 * straight into its record. result is written only by the constructors, which then hand it to
 * getPacket.
 */
public class TDType_z_PeriodByNoReportV2 implements ITangoResult {

	// dane wewnetrzne - obiekty struktury rozkazu
	private ITangoResult result;

	// inne
	private final boolean isLastPacket;
	// staly numer typu zadania
	private String TYP_ZADANIA = "z";

	// struktura z danymi raportu dobowego
	public TDType_z_PeriodByNoReportV2(String receiptNumber, double amountFrom,
			double amountTo, String taxCodes, double fromTaxRate,
			int countReceipts, int countSalesLines, int countCancellations,
			double taxA, double taxB, double taxC, double taxD) throws ETangoDataProcessException {
		// struktura rozkazu - bedzie jeden pakiet
		isLastPacket = false;
		// budowanie struktur wewnetrznych
		result = new TDType_yz_PeriodReportV2_Daily(TYP_ZADANIA, receiptNumber, amountFrom, amountTo, taxCodes, fromTaxRate, countReceipts, countSalesLines, countCancellations, taxA, taxB, taxC, taxD);
	}

	/**
	 * Reset record. The parameter type order int, String, String, int, int is what separates this
	 * overload from the other five-argument one at the next int-first constructor (int, String,
	 * String, String, double). Values are forwarded in the same order they arrive.
	 */
	public TDType_z_PeriodByNoReportV2(int countSalesLines, String stornoByNumber, String stornoByName, int countCancellations, int countReceipts) throws ETangoDataProcessException {
		// struktura rozkazu - bedzie jeden pakiet
		isLastPacket = false;
		// budowanie struktur wewnetrznych
		result = new TDType_yz_PeriodReportV2_Reset(TYP_ZADANIA, countSalesLines, stornoByNumber, stornoByName, countCancellations, countReceipts);
	}
	
	/**
	 * The only two-argument overload; both Strings go unchanged to the tax-change record.
	 */
	public TDType_z_PeriodByNoReportV2(String taxNumber, String taxDateTime)
		throws ETangoDataProcessException {
		// struktura rozkazu - bedzie jeden pakiet
		isLastPacket = false;
		// budowanie struktur wewnetrznych
		result = new TDType_yz_PeriodReportV2_TaxChange(TYP_ZADANIA, taxNumber, taxDateTime);
	}
	
	/**
	 * Three Strings followed by a final double select the currency-change record, e.g. (3, "dt",
	 * "0001", "0010", 4.5). Putting a String last instead matches no overload.
	 */
	public TDType_z_PeriodByNoReportV2(int eReceiptNumber, String dateTime,
			String fromReceiptNumber, String toReceiptNumber, double rate) throws ETangoDataProcessException {
		// struktura rozkazu - bedzie jeden pakiet
		isLastPacket = false;
		// budowanie struktur wewnetrznych
		result = new TDType_yz_PeriodReportV2_CurrencyChange(TYP_ZADANIA, eReceiptNumber, dateTime, fromReceiptNumber, toReceiptNumber, rate);
	}
	
	/**
	 * Four arguments of types String, String, double, String. An int literal in third place, such
	 * as 0, widens to double and still selects this declaration record.
	 */
	public TDType_z_PeriodByNoReportV2(String taxNumber, String taxDateTime,
			double fromTaxRate, String dateTime) throws ETangoDataProcessException {
		// struktura rozkazu - bedzie jeden pakiet
		isLastPacket = false;
		// budowanie struktur wewnetrznych
		result = new TDType_yz_PeriodReportV2_CurrencyChangeDeclaration(TYP_ZADANIA, taxNumber, taxDateTime,
				fromTaxRate, dateTime);
	}
	
	// suma raportow dobowych
	public TDType_z_PeriodByNoReportV2(String taxNumber, String taxDateTime,
			double fromTaxRate, double toTaxRate, int countReceipts,
			int countSalesLines, int countCancellations,
			int countSuccessReceipts, int countHeaders,
			int countBytesToTransfer, double fiscalSale,
			double fiscalNegativeSale) throws ETangoDataProcessException {
		// struktura rozkazu - bedzie jeden pakiet
		isLastPacket = true;
		// budowanie struktur wewnetrznych
		result = new TDType_yz_PeriodReportV2_Subtotal(TYP_ZADANIA, taxNumber, taxDateTime,
				fromTaxRate, toTaxRate, countReceipts, countSalesLines,
				countCancellations, countSuccessReceipts, countHeaders,
				countBytesToTransfer, fiscalSale, fiscalNegativeSale);
	}
	
	// implementacja metod interfejsu ITangoResult
	@Override
	public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE tango_TYPE) {
		// Delegates to the single record built in the constructor; this wrapper adds nothing to
		// the packet.
		return result.getPacket(tango_TYPE);
	}
	
	/**
	 * The flag is true only when the subtotal constructor was used, so a caller can detect the
	 * closing summary record.
	 */
	@Override
	public boolean isLastPacket() {
		return isLastPacket;
	}

}
