package pl.com.galnolix.fiscalprinter;

import java.util.GregorianCalendar;

import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.stela.tools.TCrc16;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TFiscalPrinterCombo101 extends AFiscalPrinter implements IFiscalPrinter {

	@Override
	public void printCustomReport(IFPCustomShiftReportDef report) throws EFiscalPrinterException {

		if (this.cfgCashierShiftReportType.equals("EXTENDED")) {
			printCustomReportExtended(report);
			return;
		}
		
		int formatCode = 26;

		printFormStart(formatCode, 0);
		try {

			String header = convertPl(TTools.strMax(TTools.strPadRight(formatCashierName(report.getOperator()),
					22, ' '), 22));

			printFormLine(formatCode, 1, header);
			printFormCommand(formatCode, 1);

			printFormLine(formatCode, 2, report.getTotalIncome().toStringFormatted("0.00"));

			printFormLine(formatCode, 3, report.getTotalCashSale().toStringFormatted("0.00"));

			for (IFPPayment payment : report.getPaymentInfo()) {
				if (payment.isDefaultCurrency()) {
					if (!payment.getCard().isZero())
						printFormLine(formatCode, 4,
								convertPl(Messages.getInstance().getString("TFiscalPrinterCombo101.platnicza")),
								payment.getCard().toStringFormatted("0.00"));
					if (!payment.getCredit().isZero())
						printFormLine(formatCode, 4,
								Messages.getInstance().getString("TFiscalPrinterCombo101.kredytowa"),
								payment.getCredit().toStringFormatted("0.00"));
					if (!payment.getCheck().isZero())
						printFormLine(formatCode, 5, "", payment.getCheck().toStringFormatted("0.00"));
					if (!payment.getCoupon().isZero())
						printFormLine(formatCode, 6, "", payment.getCoupon().toStringFormatted("0.00"));
					if (!payment.getMoneyTransfer().isZero())
						printFormLine(formatCode, 6,
								Messages.getInstance().getString("TFiscalPrinterCombo101.(przelewy)"),
								payment.getMoneyTransfer().toStringFormatted("0.00"));
					if (!payment.getResidual().isZero())
						printFormLine(formatCode, 6, convertPl(Messages.getInstance()
								.getString("TFiscalPrinterCombo101.(inne_f._platn.)")),
								payment.getResidual().toStringFormatted("0.00"));
				}
			}

			printFormCommand(formatCode, 0);

			printFormLine(formatCode, 7, report.getTotalCashIn().toStringFormatted("0.00"));

			printFormLine(formatCode, 8, report.getTotalDeposit().toStringFormatted("0.00"));

			if (!report.getTotalBill().isZero() || !report.getTotalPrepaid().isZero()) {
				printFormCommand(formatCode, 0);
				if (!report.getTotalBill().isZero())
					printFormLine(formatCode, 6, convertPl(
							Messages.getInstance().getString("TFiscalPrinterCombo101.(Moje_Rachunki)")),
							report.getTotalBill().toStringFormatted("0.00"));

				if (!report.getTotalPrepaid().isZero())
					printFormLine(formatCode, 6, convertPl(
							Messages.getInstance().getString("TFiscalPrinterCombo101.(Moje_Doladow.)")),
							report.getTotalPrepaid().toStringFormatted("0.00"));
			}

			printFormCommand(formatCode, 1);

			printFormLine(formatCode, 9, report.getTotalOutcome().toStringFormatted("0.00"));

			printFormLine(formatCode, 10, report.getTotalCashOut().toStringFormatted("0.00"));

			printFormLine(formatCode, 11, report.getTotalDepositReturned().toStringFormatted("0.00"));

			printFormCommand(formatCode, 1);

			printFormLine(formatCode, 18);

			for (IFPPayment payment : report.getPaymentInfo()) {
				String value = payment.getCashInCurrency().toStringFormatted("0.00");
				printFormLine(formatCode, 19, payment.getCurrencyCode() + " " + value);
			}

			printFormLine(formatCode, 19, report.getTotalCash().toStringFormatted("SUM 0.00"));

			printFormCommand(formatCode, 1);

			printFormLine(formatCode, 20, String.valueOf(report.getTotalReceiptCount()));
			printFormLine(formatCode, 21, String.valueOf(report.getTotalCanceledReceiptCount()));
			printFormLine(formatCode, 22, String.valueOf(report.getTotalStornoCount()));

			printFormLine(formatCode, 23, report.getShiftBeginTime().toStringFormatted(" MM-dd HH:mm"));
			printFormLine(formatCode, 24, report.getShiftEndTime().toStringFormatted(" MM-dd HH:mm"));

		} finally {
			printFormEnd(formatCode);
		}
	}

	protected class TPacketOut {
		protected final String commandID;
		protected final TParamOut[] params;

		protected TPacketOut(String commandID, TParamOut... params) {
			this.commandID = commandID;
			this.params = params;
		}

		protected byte[] toBytes() {
			StringBuilder sb = new StringBuilder();
			sb.append((char) 0x02);
			sb.append(this.commandID);
			sb.append((char) 0x09);
			for (TParamOut param : this.params) {
				sb.append(param.paramID);
				sb.append(param.paramValue);
				sb.append((char) 0x09);
			}

			// CRC covers everything after the leading STX
			String payload = sb.substring(1);
			int crc = TCrc16.calculate(payload);
			sb.append(String.format("#%04X", crc));
			sb.append((char) 0x03);
			return TTools.strLSBBytes(sb.toString());
		}

		@Override
		public String toString() {
			return new String(toBytes(), 0).replaceAll("\u0002", "[STX]").replaceAll("\u0003", "[ETX]")
					.replaceAll("\t", "[TAB]").replaceAll("\n", "[LF]");
		}
	}	
	
	@Override
	public void printTotalCash() throws EFiscalPrinterException {
	}

	@Override
	public void printDailyReport(IFPTotalizer[] totalizers) throws EFiscalPrinterException {
		TParamOut idfd = new TParamOut("da", TDateTimeFactory.createDateTime(), true);
		this.sendAndReceiveDailyReport(new TPacketOut("dailyrep", idfd), 20000);
	}

	@Override
	public void printPeriodicReport(IDateTime fDate, IDateTime tDate, FPPeriodicReportType reportType)
			throws EFiscalPrinterException {
		TParamOut idfd = new TParamOut("fd", fDate, true);
		TParamOut idtd = new TParamOut("td", tDate, true);
		TParamOut idsu = new TParamOut("su", reportType == FPPeriodicReportType.SUMMARY);

		this.sendAndReceiveDailyReport(new TPacketOut("periodicrepbydates", idfd, idtd, idsu), 20000);
	}

	@Override
	public void printSubTotal() throws EFiscalPrinterException {

	}	
	
	@Override
	public void printRTAP(ICardPaymentPrinter.IEFTPrintableData eftData, boolean printClientReceipt)
			throws ECardPaymentPrinterException {

		if ((eftData.getDCC_CurrencyAmount() != null) && (!eftData.getDCC_CurrencyAmount().isZero())
				&& (eftData.getDCC_ConversionRate() != null) && (!eftData.getDCC_ConversionRate().isZero())) {

			printRTAPDCC(eftData, printClientReceipt);
			return;
		}

		int formatCode = 22;
		try {

			// Utwórz "okno" wydruku
			// Wydruk tekstu w normalnej formie.
			if (eftData.getTransactionType().compareTo("R") == 0) {
				printFormStart(formatCode, 3);
			} else {
				printFormStart(formatCode, 0);
			}

			try {

				printEFTHeader(formatCode, eftData);

				if (eftData.getTransactionType().compareTo("R") == 0) {
					printFormLine(formatCode, 22);
				} else {
					printFormLine(formatCode, 21);
				}
				printFormCommand(formatCode, 0);
				printFormLine(formatCode, 24);

				printFormCommand(formatCode, 0);
				if (printClientReceipt) {
					printFormLine(formatCode, 30);
				} else {
					printFormLine(formatCode, 29);
				}
				printFormCommand(formatCode, 0);
				printEMVFields(formatCode, eftData);

				printEFTDateTime(formatCode, eftData);

				if (eftData.getService() != null && eftData.getService().length() > 0) {
					String operator = "Operator: " + eftData.getService();
					printFormLine(formatCode, 14, operator);
				}
			} finally {
				printFormEnd(formatCode);
			}

		} catch (EFiscalPrinterException e) {
			throw new ECardPaymentPrinterException(e.getMessage(), e);
		}
	}

	public void printRTAPDCC(ICardPaymentPrinter.IEFTPrintableData eftData, boolean printClientReceipt)
			throws ECardPaymentPrinterException {

		int formatCode = 3;
		try {
			// Utwórz "okno" wydruku
			// Wydruk tekstu w normalnej formie.
			printFormStart(formatCode, 0);

			try {
				printEFTHeaderDCC(formatCode, eftData, false);
				printFormLine(formatCode, 0, "", "");
				printFormLine(formatCode, 0, "", convertPl("       PIN Verified      "));
				printFormLine(formatCode, 0, "", "");

				printEFTFooterDCC(formatCode, eftData, printClientReceipt);

			} finally {
				printFormEnd(formatCode);
			}
		} catch (EFiscalPrinterException e) {
			throw new ECardPaymentPrinterException(e.getMessage(), e);
		}
	}

	@Override
	public void printRTAN(ICardPaymentPrinter.IEFTPrintableData eftData, boolean printClientReceipt)
			throws ECardPaymentPrinterException {

		if ((eftData.getDCC_CurrencyAmount() != null) && (!eftData.getDCC_CurrencyAmount().isZero())
				&& (eftData.getDCC_ConversionRate() != null) && (!eftData.getDCC_ConversionRate().isZero())) {

			printRTANDCC(eftData, printClientReceipt);
			return;
		}

		int formatCode = 22;
		try {
			// Utwórz "okno" wydruku
			// Wydruk tekstu w normalnej formie.
			if (eftData.getTransactionType().compareTo("R") == 0) {
				printFormStart(formatCode, 3);
			} else {
				printFormStart(formatCode, 0);
			}
			try {

				printEFTHeader(formatCode, eftData);

				if (eftData.getTransactionType().compareTo("R") == 0)
					printFormLine(formatCode, 22);
				else
					printFormLine(formatCode, 21);

				if ((eftData.getAuthorizationText() != null) && (eftData.getAuthorizationText().length() > 0)) {
					printFormCommand(formatCode, 0);
					for (String str : TTools.wrapWordsToStrings(eftData.getAuthorizationText(), 31)) {
						printFormLine(formatCode, 14, convertPl(str));
					}

					printFormCommand(formatCode, 0);
				} else if (eftData.getAuthorizationMethod() == ICardPaymentPrinter.IEFTPrintableData.AUTORIZATION_METHOD.SIGNATURE) {
					printFormCommand(formatCode, 0);
					printFormCommand(formatCode, 0);
					printFormLine(formatCode, 25);
					printFormLine(formatCode, 26);
					printFormCommand(formatCode, 0);
					if (eftData.getCardName().toLowerCase().contains("visa"))
						printFormLine(formatCode, 14, convertPl("  VISA Contactless             "));
					else
						printFormLine(formatCode, 14, convertPl("Paypass Contactless            "));					
					printFormCommand(formatCode, 0);	
				} else if (eftData.getAuthorizationMethod() == ICardPaymentPrinter.IEFTPrintableData.AUTORIZATION_METHOD.PIN) {
					printFormCommand(formatCode, 0);
					printFormLine(formatCode, 24);
					printFormCommand(formatCode, 0);
					if (eftData.getCardName().toLowerCase().contains("visa"))
						printFormLine(formatCode, 14, convertPl("  VISA Contactless             "));
					else
						printFormLine(formatCode, 14, convertPl("Paypass Contactless            "));					
					printFormCommand(formatCode, 0);						
				} else if (eftData.getAuthorizationMethod() == ICardPaymentPrinter.IEFTPrintableData.AUTORIZATION_METHOD.UNKNOWN) {
					printFormCommand(formatCode, 0);
					printFormLine(formatCode, 14, convertPl(" Podpis niewymagany            "));					
					printFormCommand(formatCode, 0);	
					if (eftData.getCardName().toLowerCase().contains("visa"))
						printFormLine(formatCode, 14, convertPl("  VISA Contactless             "));
					else
						printFormLine(formatCode, 14, convertPl("Paypass Contactless            "));					
					printFormCommand(formatCode, 0);						
				}

				if (printClientReceipt) {
					printFormLine(formatCode, 30);
				} else {
					printFormLine(formatCode, 29);
				}
				printFormCommand(formatCode, 0);

				printEMVFields(formatCode, eftData);
				printEFTDateTime(formatCode, eftData);

				if (eftData.getService() != null && eftData.getService().length() > 0) {
					String operator = "Operator: " + eftData.getService();
					printFormLine(formatCode, 14, operator);
				}
			} finally {
				printFormEnd(formatCode);
			}

		} catch (EFiscalPrinterException e) {
			throw new ECardPaymentPrinterException(e.getMessage(), e);
		}
	}

	public void printRTANDCC(ICardPaymentPrinter.IEFTPrintableData eftData, boolean printClientReceipt)
			throws ECardPaymentPrinterException {
		int formatCode = 3;
		try {
			// Utwórz "okno" wydruku
			// Wydruk tekstu w normalnej formie.
			printFormStart(formatCode, 0);
			try {
				printEFTHeaderDCC(formatCode, eftData, false);
				if (eftData.getAuthorizationMethod() == ICardPaymentPrinter.IEFTPrintableData.AUTORIZATION_METHOD.SIGNATURE) {
					printFormLine(formatCode, 0, "", "");
					if (printClientReceipt) {
						printFormLine(formatCode, 0, "", convertPl("   Signature is correct  "));
						printFormLine(formatCode, 0, "", "");
					} else {
						printFormLine(formatCode, 0, "", "");
						printFormLine(formatCode, 0, "", convertPl(" ....................... "));
						printFormLine(formatCode, 0, "", convertPl("   Cardholder signature  "));
						printFormLine(formatCode, 0, "", "");
					}
				}
				else if(eftData.getAuthorizationMethod() == ICardPaymentPrinter.IEFTPrintableData.AUTORIZATION_METHOD.PIN)
				{
					printFormLine(formatCode, 0, "", "");
					printFormLine(formatCode, 0, "", convertPl("       PIN Verified      "));
					printFormLine(formatCode, 0, "", "");
				}
				else {
					printFormLine(formatCode, 0, "", "");
					printFormLine(formatCode, 0, "", convertPl(" Signature not required        "));
					printFormLine(formatCode, 0, "", "");
				}

				if (eftData.getCardName().toLowerCase().contains("visa"))
					printFormLine(formatCode, 0, "", convertPl("  VISA Contactless             "));
				else
					printFormLine(formatCode, 0, "", convertPl("Paypass Contactless            "));	
				printFormLine(formatCode, 0, "", "");
				printEFTFooterDCC(formatCode, eftData, printClientReceipt);
			} finally {
				printFormEnd(formatCode);
			}
		} catch (EFiscalPrinterException e) {
			throw new ECardPaymentPrinterException(e.getMessage(), e);
		}
	}

	@Override
	public void printRTAS(ICardPaymentPrinter.IEFTPrintableData eftData, boolean printClientReceipt)
			throws ECardPaymentPrinterException {
		if ((eftData.getDCC_CurrencyAmount() != null) && (!eftData.getDCC_CurrencyAmount().isZero())
				&& (eftData.getDCC_ConversionRate() != null) && (!eftData.getDCC_ConversionRate().isZero())) {
			printRTASDCC(eftData, printClientReceipt);
			return;
		}

		int formatCode = 22;
		try {
			// Utwórz "okno" wydruku
			// Wydruk tekstu w normalnej formie.
			if (eftData.getTransactionType().compareTo("R") == 0) {
				printFormStart(formatCode, 3);
			} else {
				printFormStart(formatCode, 0);
			}
			try {

				printEFTHeader(formatCode, eftData);
				if (eftData.getTransactionType().compareTo("R") == 0) {
					printFormLine(formatCode, 22);
				} else {
					printFormLine(formatCode, 21);
				}

				printFormCommand(formatCode, 0);
				printFormCommand(formatCode, 0);
				printFormLine(formatCode, 25);
				printFormLine(formatCode, 26);
				printFormCommand(formatCode, 0);
				if (printClientReceipt) {
					printFormLine(formatCode, 30);
				} else {
					printFormLine(formatCode, 29);
				}
				printFormCommand(formatCode, 0);
				printEMVFields(formatCode, eftData);
				printEFTDateTime(formatCode, eftData);

				if (eftData.getService() != null && eftData.getService().length() > 0) {
					String operator = "Operator: " + eftData.getService();
					printFormLine(formatCode, 14, operator);
				}
			} finally {
				printFormEnd(formatCode);
			}

		} catch (EFiscalPrinterException e) {
			throw new ECardPaymentPrinterException(e.getMessage(), e);
		}
	}

	public void printRTASDCC(ICardPaymentPrinter.IEFTPrintableData eftData, boolean printClientReceipt)
			throws ECardPaymentPrinterException {
		int formatCode = 3;
		try {
			// Utwórz "okno" wydruku
			// Wydruk tekstu w normalnej formie.
			printFormStart(formatCode, 0);
			try {
				printEFTHeaderDCC(formatCode, eftData, false);
				printFormLine(formatCode, 0, "", "");
				if (printClientReceipt) {
					printFormLine(formatCode, 0, "", convertPl("   Signature is correct  "));
					printFormLine(formatCode, 0, "", "");
				} else {
					printFormLine(formatCode, 0, "", "");
					printFormLine(formatCode, 0, "", convertPl(" ....................... "));
					printFormLine(formatCode, 0, "", convertPl("   Cardholder signature  "));
					printFormLine(formatCode, 0, "", "");
				}
				printEFTFooterDCC(formatCode, eftData, printClientReceipt);
			} finally {
				printFormEnd(formatCode);
			}
		} catch (EFiscalPrinterException e) {
			throw new ECardPaymentPrinterException(e.getMessage(), e);
		}
	}

	// It only does the same as printRTD
	@Override
	public void printRTC(ICardPaymentPrinter.IEFTPrintableData eftData, boolean printClientReceipt)
			throws ECardPaymentPrinterException {
		printRTD(eftData, printClientReceipt);
	}

	@Override
	public void printRTD(ICardPaymentPrinter.IEFTPrintableData eftPrintableData, boolean printClientReceipt)
			throws ECardPaymentPrinterException {
		if ((eftPrintableData.getDCC_CurrencyAmount() != null) && (!eftPrintableData.getDCC_CurrencyAmount().isZero())
				&& (eftPrintableData.getDCC_ConversionRate() != null) && (!eftPrintableData.getDCC_ConversionRate().isZero())) {
			printRTADDCC(eftPrintableData, printClientReceipt);
			return;
		}

		int formatCode = 22;
		try {
			// Utwórz "okno" wydruku
			// Wydruk tekstu w normalnej formie.
			printFormStart(formatCode, 4);

			try {
				printEFTHeader(formatCode, eftPrintableData);
				printFormLine(formatCode, 23);

				printFormCommand(formatCode, 0);
				if (printClientReceipt) {
					printFormLine(formatCode, 30);
				} else {
					printFormLine(formatCode, 29);
				}
				printFormCommand(formatCode, 0);
				printEMVFields(formatCode, eftPrintableData);
				printEFTDateTime(formatCode, eftPrintableData);

				if (eftPrintableData.getService() != null && eftPrintableData.getService().length() > 0) {
					String operator = "Operator: " + eftPrintableData.getService();
					printFormLine(formatCode, 14, operator);
				}
			} finally {
				printFormEnd(formatCode);
			}

		} catch (EFiscalPrinterException e) {
			throw new ECardPaymentPrinterException(e.getMessage(), e);
		}
	}

	@Override
	public void printRTE(ICardPaymentPrinter.IEFTPrintableData eftPrintableData, boolean printClientReceipt)
			throws ECardPaymentPrinterException {

		if ((eftPrintableData.getDCC_CurrencyAmount() != null) && (!eftPrintableData.getDCC_CurrencyAmount().isZero())
				&& (eftPrintableData.getDCC_ConversionRate() != null) && (!eftPrintableData.getDCC_ConversionRate().isZero())) {
			printRTADDCC(eftPrintableData, printClientReceipt);
			return;
		}

		int formatCode = 22;
		try {
			// Utwórz "okno" wydruku
			// Wydruk tekstu w normalnej formie.
			printFormStart(formatCode, 4);
			try {

				String cahierName = TTools.strMax(convertPl(eftPrintableData.getPOSCashierName()), 7);
				printFormLine(formatCode, 0, String.valueOf(eftPrintableData.getPOSNumber()), cahierName);

				printFormCommand(formatCode, 0);
				printFormLine(formatCode, 5,
						TTools.strPadRight(String.valueOf(eftPrintableData.getPOSTransactionNumber()), 19, ' '));
				printFormLine(formatCode, 23);

				printFormCommand(formatCode, 0);
				if (printClientReceipt) {
					printFormLine(formatCode, 30);
				} else {
					printFormLine(formatCode, 29);
				}
				printFormCommand(formatCode, 0);
				printEMVFields(formatCode, eftPrintableData);
				printEFTDateTime(formatCode, eftPrintableData);
			} finally {
				printFormEnd(formatCode);
			}

		} catch (EFiscalPrinterException e) {
			throw new ECardPaymentPrinterException(e.getMessage(), e);
		}
	}

	public void printRTADDCC(ICardPaymentPrinter.IEFTPrintableData eftPrintableData, boolean printClientReceipt)
			throws ECardPaymentPrinterException {

		int formatCode = 3;
		try {
			// Utwórz "okno" wydruku
			// Wydruk tekstu w normalnej formie.
			printFormStart(formatCode, 0);
			try {
				printEFTHeaderDCC(formatCode, eftPrintableData, true);
				printFormLine(formatCode, 0, "", "");
				if (eftPrintableData.getMessageReceipt() != null
						&& eftPrintableData.getMessageReceipt().length() > 0) {
					for (String str : TTools.wrapWordsToStrings(eftPrintableData.getMessageReceipt(), 26)) {
						printFormLine(formatCode, 0, "", str);
					}
					printFormLine(formatCode, 0, "", "");
				}
				printEFTFooterDCC(formatCode, eftPrintableData, printClientReceipt);
			} finally {
				printFormEnd(formatCode);
			}
		} catch (EFiscalPrinterException e) {
			throw new ECardPaymentPrinterException(e.getMessage(), e);
		}
	}

	protected void printEFTDateTime(int formatCode, ICardPaymentPrinter.IEFTPrintableData eftPrintableData)
			throws EFiscalPrinterException {
		printFormCommand(formatCode, 0);
		String dateStr = String.format(
				Messages.getInstance().getString("TFiscalPrinterCombo101.Data_operacji__%1$tF_%1$tT"),
				eftPrintableData.getDateTimeTransaction());
		printFormLine(formatCode, 37, dateStr);
		printFormCommand(formatCode, 0);
	}

	protected void printEFTHeader(int formatCode, ICardPaymentPrinter.IEFTPrintableData eftData)
			throws EFiscalPrinterException {
		String casherName = TTools.strMax(convertPl(eftData.getPOSCashierName()), 7);

		printFormLine(formatCode, 0, String.valueOf(eftData.getPOSNumber()), casherName);

		printFormLine(formatCode, 2, TTools.strPadRight(String.valueOf(eftData.getTransactionNumber()), 15, ' '));

		String tid = TTools.strMax(eftData.getCardAcceptorTerminalIdentification(), 8);
		String mid = TTools.strMax(eftData.getCardAcceptorIdentificationCodeMID(), 16);

		printFormLine(formatCode, 4, tid, mid);
		printFormCommand(formatCode, 0);
		printFormLine(formatCode, 5,
				TTools.strPadRight(String.valueOf(eftData.getPOSTransactionNumber()), 19, ' '));
		printFormLine(formatCode, 8, TTools.strMax(eftData.getCardName(), 33));

		String cardNumberText = eftData.getPrimaryAccountNumber_Receipt() + "("
				+ eftData.getCardDataInputModeIndicator() + ")";
		String expAddr1_2_YR = String.format("%02d", eftData.getDateExpiration().get(GregorianCalendar.YEAR) % 100);
		String expAddr1_2_MON = String.format("%02d", eftData.getDateExpiration().get(GregorianCalendar.MONTH) + 1);

		// Expiration date is masked when the year is 00
		if (expAddr1_2_YR.equals("00")) {
			expAddr1_2_MON = "**";
			expAddr1_2_YR = "**";
		}
		
		printFormLine(formatCode, 9, cardNumberText, expAddr1_2_YR, expAddr1_2_MON);

		printFormCommand(formatCode, 0);

		// Transaction amount is given in hundredths
		INumber amount = TNumbersFactory.createNumber(eftData.getAmountTransaction())
				.divideStd(TNumbersFactory.createNumber(100), 2);

		String s = TTools.strPadRight(amount.toStringFormatted("0.00"), 22, ' ');

		printFormLine(formatCode, (eftData.getTransactionType().equals("R")) ? 11 : 10, s);		

		if (eftData.getCashbackAmountAuthorized().isZero() == false) {
			s = TTools.strPadRight(eftData.getCashbackAmountAuthorized().toStringFormatted("0.00"), 22, ' ');
			printFormLine(formatCode, 12, s);
			s = TTools.strPadRight(eftData.getCashbackAmountAuthorized().add(amount).toStringFormatted("0.00"), 22,
					' ');
			printFormLine(formatCode, 57, "PLN", s);
		}

		if ((eftData.getReferenceCode() != null) && (eftData.getReferenceCode().length() > 0)) {
			printFormLine(formatCode, 14, "Kod ref.: " + eftData.getReferenceCode());
		}

		if (eftData.getApprovalCode().length() > 0) {

			printFormLine(formatCode, 17, TTools.strMax(eftData.getApprovalCode(), 16));
		}

		printFormCommand(formatCode, 0);
	}
}
