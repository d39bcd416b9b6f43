/*
 * Adapts the parent thermal driver to a printer that lacks some functions. Line-level additional
 * discounts, bill payment receipts and prepaid top-up printouts are refused by throwing, and the
 * sales report prints nothing. Cash-in and cash-out use only the default-currency payment: cash-in
 * passes its value to the single-amount overload, while cash-out builds its own command with
 * optional ECR and operator lines.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.prepaid.IBillPrintableData;
import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;

class TFiscalPrinterTemo101 extends TFiscalPrinterThermal202 implements IFiscalPrinter {

	public TFiscalPrinterTemo101(
		ISIngleSectionConfigParams config,
		ISIngleSectionConfigParams configGlobal,
		IEventJournal eventJournal,
		ISerialPort serialPort) throws EFiscalPrinterException {

		super(config, configGlobal, eventJournal, serialPort);
	}

	// -------------------------------------------------------------------------
	// ------------------------------------------------------ nowy rabat dla linii

	@Override
	public boolean isAdditionalDiscountAllowed() {
		// Reported as unavailable, matching printAddItemDiscount, which always throws; a caller
		// that checks this flag first avoids the exception.
		return false;
	}

	@Override
	public void printAddItemDiscount(
		IFPTransactionId transactionId,
		IFPItemDiscount[] additionalItemDiscountTable,
		boolean isDiscount,
		boolean isFloat) throws EFiscalPrinterException {

		// Thrown whatever the arguments; nothing is sent to the printer.
		throw new EFiscalPrinterException(
		    Messages.getInstance().getString(
		    	"TFiscalPrinterTemo101.Ta_drukarka_nie_obsluguje_wydruku_dodatkowego_rabatu_w_liniach"));
	}

	// -------------------------------------------------------------------------
	// ------------------------------------------------------ pokwitowanie

	@Override
	public void printBill(
		IBillPrintableData billData,
		boolean beepFlag) throws EPrepaidPrinterException {

		// Bill receipts are refused with the prepaid exception type, which is the type these
		// prepaid interface methods declare.
		throw new EPrepaidPrinterException(
		    Messages.getInstance().getString(
		    	"TFiscalPrinterTemo101.Ta_drukarka_nie_obsluguje_pokwitowan_zaplaty_za_rachunek"));
	}

	@Override
	public void printPrepaid(
		IPrepaidPrintableData prepaidData,
		boolean beepFlag) throws EPrepaidPrinterException {

		throw new EPrepaidPrinterException(
		    Messages.getInstance().getString("TFiscalPrinterTemo101.Ta_drukarka_nie_obsluguje_wydrukow_doladowan"));
	}

	// raport sprzedaży nie jest drukowany na tej drukarce
	@Override
	protected void printSaleReport(IFPCustomShiftReportDef reportDef) throws EFiscalPrinterException {
	}

	// ----------------------------------------------------------------------
	// ----------------------------------------------------- wplata
	// ----------------------------------------------------- wyplata

	@Override
	public void cashIn(
		IFPOperator operator,
		String cashierName,
		String otherText,
		String receiptTitle,
		IFPCurrencyPayment[] payments) throws EFiscalPrinterException {

		// Only the default-currency payment's value is passed on; payments in other currencies are
		// ignored.
		cashIn(
			operator,
			cashierName,
			getDefaultPayment(payments).getValue(),
			otherText,
			receiptTitle);
	}

	@Override
	public void cashOut(
		IFPOperator operator,
		String cashierName,
		String otherText,
		String receiptTitle,
		IFPCurrencyPayment[] payments) throws EFiscalPrinterException {

		IFPCurrencyPayment pay = getDefaultPayment(payments);

		String cmd = "";
		// The ECR and operator lines are built only when both login values are known; otherwise
		// the suffix stays empty.
		if (ecrNumberLogOn == null || operatorLogOn == null) {
			cmd = "";
		} else {
			cmd = String.format("%s\r%s\r",
				TTools.strMax(ecrNumberLogOn, 8),
				TTools.strMax(convertPl(formatCashierName(operatorLogOn)), 17));
		}

		// The amount is followed by "/", and the login lines are appended only when
		// cfgPrintCashierLogins is off. For example, 50 with no login data gives "\033P0#d50.00/".
		cmd =
		    "\033P0#d" + pay.getValue().toStringFormatted("0.00") + "/"
		        + (cfgPrintCashierLogins ? "" : cmd);

		// Unlike the extra receipt lines, this uses sendAndCheck, and any EFiscalPrinterException
		// reaches the caller.
		sendAndCheck(calculateChecksum(cmd));
	}

}
