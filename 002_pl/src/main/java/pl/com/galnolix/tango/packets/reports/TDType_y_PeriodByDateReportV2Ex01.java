/*
 * Wraps one report record for task type "y" behind ITangoResult, so callers can treat every record
 * kind the same way. Each constructor builds one record object from the multirecords package,
 * passes the fixed type letter as its first argument, and stores the record in result. getPacket
 * forwards to that stored record, so the packet contents depend only on which constructor was
 * called. isLastPacket returns the flag each constructor fixes: true only for the subtotal
 * constructor and false for all others.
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
 * Overloads are chosen only by the number and order of parameter types, so the same values passed
 * in a different order can build a different record. If a record constructor throws
 * ETangoDataProcessException, the exception propagates and no wrapper object is created. Field
 * initialisers run before any constructor body, so TYP_ZADANIA already holds "y" when it is passed
 * on. isLastPacket is final, so each constructor must assign it exactly once.
 */
public class TDType_y_PeriodByDateReportV2Ex01 implements ITangoResult {

	// dane wewnetrzne - obiekty struktury rozkazu
	private ITangoResult result;

	// inne
	private final boolean isLastPacket;
	// staly numer typu zadania
	private String TYP_ZADANIA = "y";

	// struktura z danymi raportu dobowego
	public TDType_y_PeriodByDateReportV2Ex01(String fromDate, String toDate,
			double amountFrom, double amountTo, String taxCodes, double fromTaxRate,
			int countReceipts, int countSalesLines, int countCancellations,
			double taxA, double taxB, double taxC, double taxD, double taxE,
			double taxF, double taxG, double taxH, double fiscalSale,
			double fiscalNegativeSale, double fiscalReceipt,
			double fiscalNegativeReceipt, double dayRestart, String printedByNumber, String printedByName) throws ETangoDataProcessException {
		// struktura rozkazu - bedzie jeden pakiet
		isLastPacket = false;
		// budowanie struktur wewnetrznych
		result = new TDType_yz_PeriodReportV2_DailyEx01(TYP_ZADANIA, fromDate, toDate, amountFrom, amountTo, taxCodes, fromTaxRate, countReceipts, countSalesLines, countCancellations, taxA, taxB, taxC, taxD, taxE, taxF, taxG, taxH,
				fiscalSale, fiscalNegativeSale, fiscalReceipt,
				fiscalNegativeReceipt, dayRestart, printedByNumber, printedByName);
	}

	/**
	 * Differs from the close-copy constructor below only by two extra int counts. Dropping two
	 * counts, as in (from, to, 5, "1", "name") instead of (from, to, 5, 0, 0, "1", "name"),
	 * matches the close-copy overload and builds that record instead of a reset record.
	 */
	public TDType_y_PeriodByDateReportV2Ex01(String fromDate, String toDate,
			int countSalesLines, int countCancellations, int countReceipts, String printedByNumber, String printedByName) throws ETangoDataProcessException {
		// struktura rozkazu - bedzie jeden pakiet
		isLastPacket = false;
		// budowanie struktur wewnetrznych
		result = new TDType_yz_PeriodReportV2_ResetEx01(TYP_ZADANIA, fromDate, toDate, countSalesLines, countCancellations, countReceipts, printedByNumber, printedByName);
	}
	
	/**
	 * This is the only overload that takes exactly two arguments, so any call with two Strings
	 * builds the tax-change record.
	 */
	public TDType_y_PeriodByDateReportV2Ex01(String fromDate, String toDate)
		throws ETangoDataProcessException {
		// struktura rozkazu - bedzie jeden pakiet
		isLastPacket = false;
		// budowanie struktur wewnetrznych
		result = new TDType_yz_PeriodReportV2_TaxChange(TYP_ZADANIA, fromDate, toDate);
	}
	
	/**
	 * Compared with the next constructor, only the fourth and fifth parameter types swap. (1,
	 * "dt", "A", "name", 23.0) ends in a double and builds the currency-change record. (1, "A",
	 * "name", 100.0, "dt") has its double fourth and matches the declaration constructor.
	 */
	public TDType_y_PeriodByDateReportV2Ex01(int taxNumber, String dateTime,
			String taxCode, String taxName, double taxRate) throws ETangoDataProcessException {
		// struktura rozkazu - bedzie jeden pakiet
		isLastPacket = false;
		// budowanie struktur wewnetrznych
		result = new TDType_yz_PeriodReportV2_CurrencyChange(TYP_ZADANIA, taxNumber, dateTime, taxCode, taxName, taxRate);
	}
	
	public TDType_y_PeriodByDateReportV2Ex01(int taxNumber, String taxCode,
			String taxName, double limitAmount, String dateTime) throws ETangoDataProcessException {
		// struktura rozkazu - bedzie jeden pakiet
		isLastPacket = false;
		// budowanie struktur wewnetrznych
		result = new TDType_yz_PeriodReportV2_CurrencyChangeDeclaration(TYP_ZADANIA, taxCode,
				taxName, limitAmount, dateTime);
	}
	
	/**
	 * Close-copy record: two dates, one int count, then the printer number and name, all forwarded
	 * in that order.
	 */
	public TDType_y_PeriodByDateReportV2Ex01(String fromDate, String toDate,
			int countReceipts, String printedByNumber, String printedByName) throws ETangoDataProcessException {
		// struktura rozkazu - bedzie jeden pakiet
		isLastPacket = false;
		// budowanie struktur wewnetrznych
		result = new TDType_yz_PeriodReportV2_CloseECopyEx01(TYP_ZADANIA, fromDate, toDate, countReceipts, printedByNumber, printedByName);
	}
	
	// suma raportow dobowych
	public TDType_y_PeriodByDateReportV2Ex01(String fromDate, String toDate,
			double totalAmountFrom, double totalAmountTo,
			int countReceipts, int countSalesLines, int countCancellations,
			int countSuccessReceipts, int countHeaders,
			int countBytesToTransfer, double fiscalSale,
			double fiscalNegativeSale) throws ETangoDataProcessException {
		// struktura rozkazu - bedzie jeden pakiet
		isLastPacket = true;
		// budowanie struktur wewnetrznych
		result = new TDType_yz_PeriodReportV2_Subtotal(TYP_ZADANIA, fromDate, toDate,
				totalAmountFrom, totalAmountTo, countReceipts, countSalesLines,
				countCancellations, countSuccessReceipts, countHeaders,
				countBytesToTransfer, fiscalSale, fiscalNegativeSale);
	}
	
	// implementacja metod interfejsu ITangoResult
	@Override
	public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE tango_TYPE) {
		// result is assigned in every constructor, so it is non-null for any object that was
		// constructed; packet building is left entirely to the stored record.
		return result.getPacket(tango_TYPE);
	}
	
	/**
	 * Returns true only for objects built by the twelve-parameter subtotal constructor, the
	 * overload whose parameter list ends in two doubles.
	 */
	@Override
	public boolean isLastPacket() {
		return isLastPacket;
	}

}
