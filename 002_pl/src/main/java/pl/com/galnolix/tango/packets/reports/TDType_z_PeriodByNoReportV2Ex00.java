/*
 * Wraps one "z" report record behind ITangoResult and adds three e-copy record kinds (open, close
 * and event) to the basic set. Each of the nine constructors builds exactly one record, passes the
 * fixed type letter first and stores the record in result. getPacket forwards to that record.
 * isLastPacket is true only when the subtotal constructor built the object. Which record is built
 * depends only on the parameter types and their order, so several short overloads with similar
 * arguments must be called with exactly the types shown.
 */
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
 * result and isLastPacket are set only in the constructors; TYP_ZADANIA is initialised before any
 * constructor body, so it already holds "z" when it is passed on. A record constructor that throws
 * ETangoDataProcessException stops construction, so no wrapper exists without a record.
 */
public class TDType_z_PeriodByNoReportV2Ex00 implements ITangoResult {

	// dane wewnetrzne - obiekty struktury rozkazu
	private ITangoResult result;

	// inne
	private final boolean isLastPacket;
	// staly numer typu zadania
	private String TYP_ZADANIA = "z";

	// struktura z danymi raportu dobowego
	public TDType_z_PeriodByNoReportV2Ex00(String fromReceiptNumber, String toReceiptNumber, double amountFrom,
			double amountTo, String taxCodes, double fromTaxRate,
			int countReceipts, int countSalesLines, int countCancellations,
			double taxA, double taxB, double taxC, double taxD, double taxE,
			double taxF, double taxG, double taxH, double fiscalSale,
			double fiscalNegativeSale, double fiscalReceipt,
			double fiscalNegativeReceipt, double dayRestart, String printedByNumber) throws ETangoDataProcessException {
		// struktura rozkazu - bedzie jeden pakiet
		isLastPacket = false;
		// budowanie struktur wewnetrznych
		result = new TDType_yz_PeriodReportV2_DailyEx00(TYP_ZADANIA, fromReceiptNumber, toReceiptNumber, amountFrom, amountTo, taxCodes, fromTaxRate, countReceipts, countSalesLines, countCancellations,
				taxA, taxB, taxC, taxD, taxE, taxF, taxG, taxH,
				fiscalSale, fiscalNegativeSale, fiscalReceipt,
				fiscalNegativeReceipt, dayRestart, printedByNumber);
	}

	/**
	 * Reuses the base reset record. The printer number and name fill the two String slots, and the
	 * counts are forwarded in their received order: lines, cancellations, receipts.
	 */
	public TDType_z_PeriodByNoReportV2Ex00(int countSalesLines, String printedByNumber, String printedByName, int countCancellations, int countReceipts) throws ETangoDataProcessException {
		// struktura rozkazu - bedzie jeden pakiet
		isLastPacket = false;
		// budowanie struktur wewnetrznych
		result = new TDType_yz_PeriodReportV2_Reset(TYP_ZADANIA, countSalesLines, printedByNumber, printedByName, countCancellations, countReceipts);
	}
	
	/**
	 * Two Strings only: the one overload with this shape, forwarded unchanged to the tax-change
	 * record.
	 */
	public TDType_z_PeriodByNoReportV2Ex00(String taxNumber, String taxDateTime)
		throws ETangoDataProcessException {
		// struktura rozkazu - bedzie jeden pakiet
		isLastPacket = false;
		// budowanie struktur wewnetrznych
		result = new TDType_yz_PeriodReportV2_TaxChange(TYP_ZADANIA, taxNumber, taxDateTime);
	}
	
	/**
	 * Selected by a final double after three Strings, e.g. (7, "dt", "0001", "0020", 4.3).
	 */
	public TDType_z_PeriodByNoReportV2Ex00(int eReceiptNumber, String dateTime,
			String fromReceiptNumber, String toReceiptNumber, double rate) throws ETangoDataProcessException {
		// struktura rozkazu - bedzie jeden pakiet
		isLastPacket = false;
		// budowanie struktur wewnetrznych
		result = new TDType_yz_PeriodReportV2_CurrencyChange(TYP_ZADANIA, eReceiptNumber, dateTime, fromReceiptNumber, toReceiptNumber, rate);
	}
	
	/**
	 * String, String, double, String selects the declaration record; an int in third place widens
	 * to double and still matches here.
	 */
	public TDType_z_PeriodByNoReportV2Ex00(String taxNumber, String taxDateTime,
			double fromTaxRate, String dateTime) throws ETangoDataProcessException {
		// struktura rozkazu - bedzie jeden pakiet
		isLastPacket = false;
		// budowanie struktur wewnetrznych
		result = new TDType_yz_PeriodReportV2_CurrencyChangeDeclaration(TYP_ZADANIA, taxNumber, taxDateTime,
				fromTaxRate, dateTime);
	}
	
	/**
	 * Passes printedByName before countSuccessReceipts, the reverse of their order in this
	 * constructor's parameter list.
	 */
	public TDType_z_PeriodByNoReportV2Ex00(String dateTime,
			int countSuccessReceipts, String printedByName) throws ETangoDataProcessException {
		// struktura rozkazu - bedzie jeden pakiet
		isLastPacket = false;
		// budowanie struktur wewnetrznych
		result = new TDType_yz_PeriodReportV2_CloseECopyEx00(TYP_ZADANIA, dateTime, printedByName, countSuccessReceipts);
	}
	
	/**
	 * Differs from the close constructor above only in type order. (dt, 5, "name") builds the
	 * close record, while (dt, "name", 5) builds the open record with 5 as countHeaders.
	 */
	public TDType_z_PeriodByNoReportV2Ex00(String dateTime,
			String printedByName, int countHeaders) throws ETangoDataProcessException {
		// struktura rozkazu - bedzie jeden pakiet
		isLastPacket = false;
		// budowanie struktur wewnetrznych
		result = new TDType_yz_PeriodReportV2_OpenECopyEx00(TYP_ZADANIA, dateTime, printedByName, countHeaders);
	}
	
	/**
	 * The only single-argument overload; any one-String call builds the event record carrying just
	 * the type letter and dateTime.
	 */
	public TDType_z_PeriodByNoReportV2Ex00(String dateTime) throws ETangoDataProcessException {
		// struktura rozkazu - bedzie jeden pakiet
		isLastPacket = false;
		// budowanie struktur wewnetrznych
		result = new TDType_yz_PeriodReportV2_EventECopyEx00(TYP_ZADANIA, dateTime);
	}
	
	// suma raportow dobowych
	public TDType_z_PeriodByNoReportV2Ex00(String fromReceiptNumber, String toReceiptNumber,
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
		// Forwards to the record chosen at construction; the packet format depends entirely on
		// that record's class.
		return result.getPacket(tango_TYPE);
	}
	
	/**
	 * True only for the twelve-parameter subtotal overload, the one that ends in two doubles;
	 * every other constructor sets false.
	 */
	@Override
	public boolean isLastPacket() {
		return isLastPacket;
	}

}
