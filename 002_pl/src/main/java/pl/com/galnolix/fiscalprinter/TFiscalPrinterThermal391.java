/*
 * Drives a thermal fiscal printer model as a subclass of the 102 driver, changing its capability
 * flags and how a receipt is closed. endFiscalReceipt takes the running receipt state kept by the
 * parent (total, totalDiscount, packagesSold, packagesReturned, openedReceiptId). It turns those
 * and the payments into up to five header lines and one formatted closing command, sends it, and
 * then resets the receipt. Bill, prepaid and card-payment slips, plus extra per-line discounts,
 * are refused with exceptions. Cash in and out with currency payments are reduced to their
 * default-currency value.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.prepaid.IBillPrintableData;
import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TFiscalPrinterThermal391 extends TFiscalPrinterThermal102 implements IFiscalPrinter {

	public TFiscalPrinterThermal391(ISIngleSectionConfigParams aClientConfig, ISIngleSectionConfigParams aDBConfig,
			IEventJournal aJournal, ISerialPort aSerialPort) throws EFiscalPrinterException {
		super(aClientConfig, aDBConfig, aJournal, aSerialPort);
	}

	/**
	 * Capability flags read by callers to shape a receipt: on this model a deposit may not open
	 * the receipt, stand alone or carry an extra discount, while cash is calculated and package
	 * quantities may be fractional.
	 */
	@Override
	public boolean isDepositInFirstLineAllowed() {
		return false;
	}

	@Override
	public boolean isDepositReturnedInFirstLineAllowed() {
		return false;
	}

	@Override
	public boolean isCashCalculated() {
		return true;
	}

	@Override
	public boolean isDepositAsOnlyItemAllowed() {
		return false;
	}

	@Override
	public boolean isPackageFractionalQuantityAllowed() {
		return true;
	}

	@Override
	public boolean isAdditionalDiscountAllowed() {
		return false;
	}

	@Override
	public boolean isDiscountLinesCountLimited() {
		return true;
	}

	/**
	 * The rounding method follows cfgPrintLineDiscount, the same flag that decides in
	 * endFiscalReceipt whether a summary discount header line is printed.
	 */
	@Override
	public FPRecItemRoundupMethod getRecItemRoundupMethod() {
		if (cfgPrintLineDiscount)
			return FPRecItemRoundupMethod.DISCOUNT_IN_VALUE_2;
		return FPRecItemRoundupMethod.DISCOUNT_IN_PRICE;
	}

	/**
	 * Prints nothing per package; package values still reach the printer as the sold and returned
	 * sums that endFiscalReceipt puts into its closing command.
	 */
	@Override
	protected void localPrintRecPackage(int taxCode, INumber value, INumber vatRate)
			throws EFiscalPrinterException {
	}

	/**
	 * Closes the open receipt with one command carrying flags, headers and amounts; on success the
	 * receipt state is reset and openedReceiptId cleared.
	 */
	@Override
	public void endFiscalReceipt(IFPTransactionId anId, INumber aTotal, IFPDiscount aDiscount, IFPPayment[] aPayments,
			IFPTransactionExtInfo[] anExtTransactionInfo) throws EFiscalPrinterException {

		int headerCount = 0;
		// Five slots, matching the five header fields in the command; headerCount is both the next
		// free slot and the count sent first.
		String[] headers = { "", "", "", "", "" };
		INumber fiscalTotal;
		INumber cash = TNumbersFactory.ZERO;
		INumber card = TNumbersFactory.ZERO;
		INumber check = TNumbersFactory.ZERO;
		INumber coupon = TNumbersFactory.ZERO;
		INumber change = TNumbersFactory.ZERO;
		String transCardNumber = "";
		String transCheckDrawer = "";
		String transReceiptNumber = "";
		INumber foreignCurrencyEquivalentOfBase = TNumbersFactory.ZERO;

		// A simulated transaction only forgets the open receipt and returns, so nothing is sent to
		// the printer.
		if (anId != null && ((TTransactionId) anId).simulateMode) {
			openedReceiptId = null;
			return;
		}

		throwBadReceiptId(anId);

		debugIt("",
				Messages.getInstance().getString("TFiscalPrinterThermal391.###_TOTAL_przyslany_z_paragonu_") + aTotal,
				0);
		// The logged driver total adds sold packages and subtracts returned ones, e.g. total 50.00
		// + sold 1.20 - returned 0.50 = 50.70. The fiscalTotal sent below uses total alone.
		debugIt("",
				Messages.getInstance().getString("TFiscalPrinterThermal391.###_TOTAL_obliczony_przez_sterownik_")
						+ total.add(packagesSold.sum()).subtract(packagesReturned.sum()),
				0);
		if (!packagesReturned.isEmpty()) {
			debugIt("",
					Messages.getInstance().getString("TFiscalPrinterThermal391.###_OPAK_ZWR._obliczone_przez_sterownik_")
							+ packagesReturned.sum(),
					0);
		}
		if (!packagesSold.isEmpty()) {
			debugIt("",
					Messages.getInstance().getString("TFiscalPrinterThermal391.###_OPAK_SPRZ._obliczone_przez_sterownik_")
							+ packagesSold.sum(),
					0);
		}

		// No override is set, so the fiscal total is the one calculated by the driver
		INumber fiscalTotalOverride = null;
		if (fiscalTotalOverride != null && !fiscalTotalOverride.isZero()) {
			fiscalTotal = TNumbersFactory.createNumber(fiscalTotalOverride);
		} else {
			fiscalTotal = TNumbersFactory.createNumber(total);
		}

		int discountType;
		// Maps the transaction discount to the printer code: no discount with value zero gives 0,
		// a positive rate gives 1, a zero or negative rate gives 2. An amount discount, or NONE
		// with a non-zero value, throws before anything is sent.
		switch (aDiscount.getType()) {
			case NONE :
				if (aDiscount.getValue().isZero())
					discountType = 0;
				else
					throw new EFiscalPrinterException(
							Messages.getInstance().getString("TFiscalPrinterThermal391.Niezdefiniowany_rodzaj_rabatu"),
							getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
				break;
			case RATE :
				if (aDiscount.getValue().signum() > 0)
					discountType = 1;
				else
					discountType = 2;
				break;
			case VALUE :
				throw new EFiscalPrinterException(
						Messages.getInstance().getString(
								"TFiscalPrinterThermal391.Drukarka_nie_obsluguje_rabatu_kwotowego_od_transakcji"),
						getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
			default :
				discountType = 0;
		}

		// Pêtla dla p³atno¶ci w walucie domy¶lnej
		for (IFPPayment payment : aPayments) {
			if (payment.isDefaultCurrency()) {
				cash = payment.getCash();
				change = payment.getChange();
				card = payment.getCard().add(payment.getCredit());
				check = payment.getCheck();
				coupon = payment.getCoupon().add(payment.getResidual());
				transCardNumber = convertPl(payment.getCardCode());
				transCheckDrawer = convertPl(payment.getCheckNumber());

				break;
			}
		}

		// Pêtla dla p³atno¶ci w walucie wymienialnej
		for (IFPPayment payment : aPayments) {
			// Each foreign-currency payment with a non-zero currency total adds one exchange line,
			// showing the base-currency value as cash minus change. Once five headers exist, any
			// further ones are skipped.
			if (!payment.isDefaultCurrency() && !payment.getTotalInCurrency().isZero() && headerCount < 5) {
				foreignCurrencyEquivalentOfBase = payment.getCash().subtract(payment.getChange());

				String message = String.format(
						Messages.getInstance().getString("TFiscalPrinterThermal391.Wymiana_%s%s_x_%s__%szl"),
						payment.getCashInCurrency().toStringFormatted("0.00"),
						TTools.strMax(payment.getCurrencyCode(), 3),
						payment.getCurrencyRate().toStringFormatted("0.0000"),
						foreignCurrencyEquivalentOfBase.toStringFormatted("0.00"));
				// Left-pads to 40 characters so the line is right-aligned; strMax then keeps it at
				// 40 after character conversion.
				while (message.length() < 40)
					message = ' ' + message;
				if (headerCount < headers.length) {
					headers[headerCount++] = TTools.strMax(convertPl(message), 40);
				}
			}
		}

		// A summary discount line is added only when discounts are not printed per line, i.e. with
		// the DISCOUNT_IN_PRICE rounding.
		if (!cfgPrintLineDiscount && !totalDiscount.isZero()) {
			String message = String.format(
					Messages.getInstance().getString("TFiscalPrinterThermal391.UDZIELONO_RABATU_%20szl"),
					totalDiscount.toStringFormatted("0.00"));
			if (headerCount < headers.length) {
				headers[headerCount++] = TTools.strMax(convertPl(message), 40);
			}
		}

		// Header order is fixed: exchange lines, discount line, system number, then up to three
		// configured extra lines, until the five slots are full.
		if (headerCount < headers.length) {
			headers[headerCount++] = Messages.getInstance().getString("TFiscalPrinterThermal391._________Nr_systemowy_")
					+ ((TTransactionId) anId).systemNo;
		}

		if (cfgDodLinia[0].length() != 0 && headerCount < headers.length) {
			headers[headerCount++] = TTools.strMax(convertPl(cfgDodLinia[0]), 40);
		}

		if (cfgDodLinia[1].length() != 0 && headerCount < headers.length) {
			headers[headerCount++] = TTools.strMax(convertPl(cfgDodLinia[1]), 40);
		}

		if (cfgDodLinia[2].length() != 0 && headerCount < headers.length) {
			headers[headerCount++] = TTools.strMax(convertPl(cfgDodLinia[2]), 40);
		}

		// Eleven integer fields, then after $x the ECR code, the five headers, card number, check
		// drawer, receipt number and total separated by CR. Eight slash-delimited amounts follow:
		// discount, cash, card, check, coupon, sold packages, returned packages and change.
		String commandFormat = "\u001bP%d;%d;%d;%d;%d;%d;%d;%d;%d;%d;%d$x%s\r%s\r%s\r%s\r%s\r%s\r%s\r%s\r%s\r%s"
				+ "/%s/%s/%s/%s/%s/%s/%s/%s/";
		// The flags mark which amounts are non-zero. The ECR field is the number cut to two
		// characters, right-aligned in width 2 and followed by 'x', e.g. "7" becomes " 7x". The
		// discount is sent as an absolute value, since its sign is already in discountType.
		String commandText = String.format(commandFormat, headerCount, //$NON-NLS-1$
				0, 0, discountType, cash.isZero() ? 0 : 1, card.isZero() ? 0 : 1, check.isZero() ? 0 : 1,
				coupon.isZero() ? 0 : 1, packagesSold.sum().isZero() ? 0 : 1, packagesReturned.sum().isZero() ? 0 : 1,
				1, String.format("%2s%s", TTools.strMax(ecrNumber, 2), 'x'), //$NON-NLS-1$
				headers[0], headers[1], headers[2], headers[3], headers[4], transCardNumber,
				transCheckDrawer, transReceiptNumber, fiscalTotal.toStringFormatted("0.00"), //$NON-NLS-1$
				aDiscount.getValue().abs().toStringFormatted("0.00"), cash.toStringFormatted("0.00"), //$NON-NLS-1$
				card.toStringFormatted("0.00"), check.toStringFormatted("0.00"), coupon.toStringFormatted("0.00"),
				packagesSold.sum().toStringFormatted("0.00"), packagesReturned.sum().toStringFormatted("0.00"),
				change.toStringFormatted("0.00") //$NON-NLS-1$
		);
		// If sending or resetting fails, the fixed checksummed command below is sent and the error
		// rethrown. openedReceiptId then stays set because the clearing line is not reached.
		try {
			sendEndTransaction(commandText);
			resetReceipt();
		} catch (EFiscalPrinterException exception) {
			sendOnly(calculateChecksum("\u001bP0$e"));
			throw exception;
		}

		debugIt("", Messages.getInstance().getString("TFiscalPrinterThermal391.###_Zakonczono_poprawnie"), 0);
		openedReceiptId = null;
	}

	@Override
	public void printCustomReport(IFPCustomShiftReportDef customReportDef) throws EFiscalPrinterException {
		// Waits five seconds after the report so the next command does not reach the printer while
		// it is still printing. An interruption is swallowed, which ends the wait early.
		printCustomReportF(customReportDef);
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
		}
	}

	@Override
	public void printCashStatusReport(IFPCustomShiftReportDef customReportDef)
			throws EFiscalPrinterException {

		// The cash status report is printed as an ordinary custom report, including the
		// five-second wait.
		printCustomReport(customReportDef);
	}

	@Override
	public void printBill(IBillPrintableData billPrintableData, boolean txtIsForNonFiscalLoggerOnly)
			throws EPrepaidPrinterException {
		// Bill, prepaid and card-payment slips are not supported on this model, so each of these
		// methods throws at once without touching the printer.
		throw new EPrepaidPrinterException(
				Messages.getInstance().getString(
						"TFiscalPrinterThermal391.Ta_drukarka_nie_potrafi_drukowac_pokwitowan_zaplaty_za_rachunki"));
	}

	@Override
	public void printPrepaid(IPrepaidPrintableData prepaidPrintableData, boolean txtIsForNonFiscalLoggerOnly)
			throws EPrepaidPrinterException {
		throw new EPrepaidPrinterException(
				Messages.getInstance().getString(
						"TFiscalPrinterThermal391.Ta_drukarka_nie_potrafi_drukowac_pokwitowan_doladowan_GSM"));
	}

	@Override
	public void printRTAP(ICardPaymentPrinter.IEFTPrintableData printableData, boolean txtIsForNonFiscalLoggerOnly)
			throws ECardPaymentPrinterException {
		throw new ECardPaymentPrinterException(
				Messages.getInstance().getString(
						"TFiscalPrinterThermal391.Ta_drukarka_nie_potrafi_drukowac_pokwitowan_kart_platniczych"));
	}

	@Override
	public void printRTAN(ICardPaymentPrinter.IEFTPrintableData printableData, boolean txtIsForNonFiscalLoggerOnly)
			throws ECardPaymentPrinterException {
		throw new ECardPaymentPrinterException(
				Messages.getInstance().getString(
						"TFiscalPrinterThermal391.Ta_drukarka_nie_potrafi_drukowac_pokwitowan_kart_platniczych"));
	}

	@Override
	public void printRTAS(ICardPaymentPrinter.IEFTPrintableData printableData, boolean txtIsForNonFiscalLoggerOnly)
			throws ECardPaymentPrinterException {
		throw new ECardPaymentPrinterException(
				Messages.getInstance().getString(
						"TFiscalPrinterThermal391.Ta_drukarka_nie_potrafi_drukowac_pokwitowan_kart_platniczych"));
	}

	@Override
	public void printRTC(ICardPaymentPrinter.IEFTPrintableData printableData, boolean txtIsForNonFiscalLoggerOnly)
			throws ECardPaymentPrinterException {
		throw new ECardPaymentPrinterException(
				Messages.getInstance().getString(
						"TFiscalPrinterThermal391.Ta_drukarka_nie_potrafi_drukowac_pokwitowan_kart_platniczych"));
	}

	@Override
	public void printRTD(ICardPaymentPrinter.IEFTPrintableData printableData, boolean txtIsForNonFiscalLoggerOnly)
			throws ECardPaymentPrinterException {
		throw new ECardPaymentPrinterException(
				Messages.getInstance().getString(
						"TFiscalPrinterThermal391.Ta_drukarka_nie_potrafi_drukowac_pokwitowan_kart_platniczych"));
	}

	@Override
	public void printRTE(ICardPaymentPrinter.IEFTPrintableData printableData, boolean txtIsForNonFiscalLoggerOnly)
			throws ECardPaymentPrinterException {
		throw new ECardPaymentPrinterException(
				Messages.getInstance().getString(
						"TFiscalPrinterThermal391.Ta_drukarka_nie_potrafi_drukowac_pokwitowan_kart_platniczych"));
	}

	@Override
	public void printAddItemDiscount(IFPTransactionId anOpenedReceiptId, IFPItemDiscount[] itemDiscounts,
			boolean forceSignMinusOnNegativeCorrection, boolean failIfExceedItemsCount) throws EFiscalPrinterException {
		// Extra per-line discounts are refused, in line with isAdditionalDiscountAllowed returning
		// false.
		throw new EFiscalPrinterException(Messages.getInstance().getString(
				"TFiscalPrinterThermal391.Ta_drukarka_nie_obsluguje_wydruku_dodatkowego_rabatu_w_liniach"));
	}

	@Override
	public void cashIn(IFPOperator anOperator, String aSectionCode, String aTitle,
			String aSection, IFPCurrencyPayment[] aCurrencyPayments) throws EFiscalPrinterException {

		// Only the default-currency value from getDefaultPayment is passed on to the five-argument
		// overload; amounts in other currencies are not forwarded.
		cashIn(anOperator, aSectionCode, getDefaultPayment(aCurrencyPayments).getValue(), aTitle, aSection);
	}

	@Override
	public void cashOut(IFPOperator anOperator, String aSectionCode, String aTitle, String aSection,
			IFPCurrencyPayment[] aCurrencyPayments) throws EFiscalPrinterException {

		// Same reduction as cashIn: the default-currency value goes to the five-argument cashOut.
		cashOut(anOperator, aSectionCode, getDefaultPayment(aCurrencyPayments).getValue(), aTitle, aSection);
	}

}
