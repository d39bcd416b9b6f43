/*
 * Drives an ELZAB Zeta fiscal printer over a serial port by overriding the inherited receipt,
 * report and logoff operations with Zeta-specific escape commands. endFiscalReceipt turns the
 * payment list into semicolon- and slash-separated strings and builds the closing command. It then
 * sends packages, payments, the end command and the footer lines in that order, and resets the
 * receipt state. Report commands (shift, sale, daily, cashier logoff) go through
 * sendAndCheckDailyReport, which polls with ENQ and waits far longer than a normal command. The
 * methods share inherited state: the running total, package totals, operator, configuration flags
 * and the open receipt id. All printed text passes through convertPl before truncation.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Obsługa drukarki ELZAB Zeta.
 */
public class TFiscalPrinterElzabZeta extends TFiscalPrinterElzabMeraTE implements IFiscalPrinter {



   /**
    * Thirty seconds, used for two things: the port timeout for the first DLE check after a report
    * command, and the interval after which the busy-with-report message is shown again while
    * polling.
    */
   private final static long TIMEOUT_MS_WAIT_FOR_DAILY_REPORT = 30 * 1000;
	
	/**
	 * Passes everything to the inherited constructor; a failure there propagates as
	 * EFiscalPrinterException.
	 */
	public TFiscalPrinterElzabZeta(ISIngleSectionConfigParams config, ISIngleSectionConfigParams scfg, IEventJournal eventJournal, ISerialPort serialPort) throws EFiscalPrinterException {
		super(config, scfg, eventJournal, serialPort);
	}

	/* (non-Javadoc)
	 * @see pl.com.galnolix.fiscalprinter.IFiscalPrinter#endFiscalReceipt(
	 * 	pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPTransactionId, 
	 * 	pl.com.galnolix.utilities.numbers.INumber, 
	 * 	pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPDiscount, 
	 * 	pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPPayment[], 
	 * 	pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPTransactionExtInfo[])
	 */
	@Override
	public void endFiscalReceipt(IFPTransactionId transId, INumber total, IFPDiscount discount, IFPPayment payments[], IFPTransactionExtInfo infos[]) throws EFiscalPrinterException {

		
		// Discount kind as sent in the end command; the codes are listed in the comment after the
		// declaration.
		int rabatRodzaj = 0; 		// Informacja o rodzaju procentowego rabatu: 0 - brak 1 - narzut, 2 - rabat, 3 - wartosciowy narzut, 4 - wartosciowy rabat
		
		int paymentCount = 0;
		String paymentTypes = "";
		String paymentAmounts = "";
		String paymentDescription = "";
		
		INumber cashAmount = TNumbersFactory.createNumber(0);
		INumber couponAmount = TNumbersFactory.createNumber(0);
		INumber cardAmount = TNumbersFactory.createNumber(0);

		// The id must be a TFiscalPrinterThermal102.TTransactionId, otherwise the cast fails. A
		// simulated-mode id returns at once without sending anything. A null or real id is first
		// handed to throwBadReceiptId, and processing continues after that call.
		if (transId == null || !((pl.com.galnolix.fiscalprinter.TFiscalPrinterThermal102.TTransactionId) transId).simulateMode) {
			throwBadReceiptId(transId);
		} else {
			// Nie rób nic
			return;
		}

		
		/* <total> przysłany z paragonu */
		debugIt("", Messages.getInstance().getString("TFiscalPrinterElzabMeraTE.###_TOTAL_przyslany_z_paragonu_")+total, 0);
		/* <total> obliczony przez sterownik */
		debugIt("", Messages.getInstance().getString("TFiscalPrinterElzabMeraTE.###_TOTAL_obliczony_przez_sterownik_")+this.total, 0);

		// Package totals are logged only when at least one package was registered.
		if (!packagesReturned.isEmpty())
			debugIt("", Messages.getInstance().getString("TFiscalPrinterElzabMeraTE.###_OPAK_ZWR._obliczone_przez_sterownik_")+packagesReturned.sum(), 0);
		if (!packagesSold.isEmpty())
			debugIt("",  Messages.getInstance().getString("TFiscalPrinterElzabMeraTE.###_OPAK_SPRZ._obliczone_przez_sterownik_")+packagesSold.sum(), 0);

		// Rate and value discounts choose their code by sign. A positive value is a surcharge, and
		// zero or negative is a discount. For example, a rate of -5 gives 2 and a value of +3.00
		// gives 3. Type NONE with a nonzero value is rejected.
		switch (discount.getType()) {
		case NONE:
			if (!discount.getValue().isZero())
				throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterElzabMeraTE.Niezdefiniowany_rodzaj_rabatu"), getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
			rabatRodzaj = 0;	
			break;
		case RATE:
			if ( discount.getValue().signum() > 0 )
				rabatRodzaj = 1; // narzut
			else
				rabatRodzaj = 2; // rabat
			break;
		case VALUE:
			if ( discount.getValue().signum() > 0 )
				rabatRodzaj = 3; // wartosciowy narzut
			else
				rabatRodzaj = 4; // wartosciowy rabat
			break;
		}

		// odbieramy platnosci
		for (IFPPayment payment : payments) {
			// Only the first default-currency entry is processed, because the break at the end of
			// the body stops the loop after it. Cash is not added to the payment strings; it goes
			// into the end command instead.
			if ( !payment.isDefaultCurrency() )
				continue;
			// A later nonzero cash amount would replace an earlier one, so cashAmount holds a
			// single value, not a sum.
			if (!payment.getCash().isZero()) {
				cashAmount = payment.getCash();
			}
			// Each card description becomes its own payment of type 1. For example, two cards of
			// 12.5 and 3 add "1;1;" to the types and "12.50/3.00/" to the amounts. Each also adds
			// a description line of at most 16 characters.
			if (!payment.getCard().isZero()) 
				for (IFPExtPaymentDescription extPaymentDesc : payment.getCardDescription()) { 
					paymentCount++;
					paymentTypes += "1;";
					// The name is lowercased before the prefix test, so the prefix from Messages
					// is matched against lowercase text. Only its first occurrence is removed.
					String cardName = extPaymentDesc.getName().toLowerCase();
					if ( cardName.startsWith(Messages.getInstance().getString("TFiscalPrinterElzabMeraTE.karta_")))
						cardName = cardName.replaceFirst(Messages.getInstance().getString("TFiscalPrinterElzabMeraTE.karta_"),"");
					paymentDescription += String.format("%s\r", TTools.strMax(convertPl(cardName), 16));
					paymentAmounts += extPaymentDesc.getValue().toStringFormatted("0.00")+"/";
				}							
			// A check is sent as one type-2 payment, described by its check number cut to 16
			// characters.
			if (!payment.getCheck().isZero()) { 
				paymentCount++;
				paymentTypes += "2;"; 
				paymentDescription += TTools.strMax(convertPl(payment.getCheckNumber()),16)+"\r";
				paymentAmounts += payment.getCheck().toStringFormatted("0.00")+"/";
			}
			// Each coupon description is a separate type-3 payment. It uses the same
			// lowercase-and-strip-prefix handling as cards.
			if (!payment.getCoupon().isZero()) {
				for (IFPExtPaymentDescription extPaymentDesc : payment.getCouponDescription()) { 
					paymentCount++;
					paymentTypes += "3;";
					String couponName = extPaymentDesc.getName().toLowerCase();
					if ( couponName.startsWith(Messages.getInstance().getString("TFiscalPrinterElzabMeraTE.bon_")))
						couponName = couponName.replaceFirst(Messages.getInstance().getString("TFiscalPrinterElzabMeraTE.bon_"),"");
					paymentDescription += String.format("%s\r", TTools.strMax(convertPl(couponName), 16));
					paymentAmounts += extPaymentDesc.getValue().toStringFormatted("0.00")+"/";
				}
			}
			// Money transfer and residual amounts are both sent with type code 4. The residual
			// gets an empty description line.
			if (!payment.getMoneyTransfer().isZero()) { 
				paymentCount++;
				paymentTypes += "4;";
				paymentDescription += Messages.getInstance().getString("TFiscalPrinterElzabMeraTE.przelew");
				paymentAmounts += payment.getMoneyTransfer().toStringFormatted("0.00")+"/";
			}
			if (!payment.getResidual().isZero()) { 
				paymentCount++;
				paymentTypes += "4;";
				paymentDescription += "\r";
				paymentAmounts += payment.getResidual().toStringFormatted("0.00")+"/";
			}
			// Credit is type 5, described by the credit card code cut to 16 characters.
			if (!payment.getCredit().isZero()) { 
				paymentCount++;
				paymentTypes += "5;";
				paymentDescription += TTools.strMax(convertPl(payment.getCreditCardCode()),16)+"\r";
				paymentAmounts += payment.getCredit().toStringFormatted("0.00")+"/";
			}
			break;
		}

		// i walutowe
		for (IFPPayment payment : payments) {
			if ( payment.isDefaultCurrency() )
				continue;
			if ( payment.getTotalInCurrency().isZero() )
				continue;
			paymentCount++;
			paymentTypes += "4;";
			paymentDescription += TTools.strMax(
					String.format(
							"%s%sx%s", 
							payment.getTotalInCurrency().toStringFormatted("#.##"),
							payment.getCurrencyCode(),
							payment.getCurrencyRate().toStringFormatted("#.####")
							)
							,16)+"\r";
			paymentAmounts += payment.getTotal().toStringFormatted("0.00")+"/";
		}


		// The receipt total comes from the total the driver accumulated, wrapped in a new number.
		INumber paragonTotal = null;
		if (paragonTotal == null || paragonTotal.isZero()) {
			paragonTotal = TNumbersFactory.createNumber(this.total); 
		} else {
			paragonTotal = TNumbersFactory.createNumber(paragonTotal);
		}

		// Sold packages are added and returned packages subtracted. For example, 10.00 + 0.50 -
		// 1.00 gives 9.50. A negative result sets the first flag of the end command, and its
		// absolute value is printed.
		INumber totalAsLine = paragonTotal.add(packagesSold.sum()).subtract(packagesReturned.sum());

		// jeśli ustawione jest drukowanie NIP-u, trzeba go wydrukować w polu "Kasjer"
		String cashierBoxCommand;
		// When NIP printing is configured and a NIP is found (limited to 17 characters), it fills
		// the cashier line. Otherwise the operator name, cut to 17 characters, is used.
		if (cfgPrintNipNumberOnCashierField) {
			if (getCustomerNIP(infos, 17, true) != null)
				cashierBoxCommand = getCustomerNIP(infos, 17,true);	// to wypełnia linijkę kasjera
			else
				cashierBoxCommand = TTools.strMax(convertPl(formatCashierName(this.operator)), 17);
		} else {
			cashierBoxCommand = TTools.strMax(convertPl(formatCashierName(this.operator)), 17);
		}

		// komenda zakończenia transakcji
		String endCommand = String.format(
				"\u001bP0;3;0;%d;%d;%d;%d;%d;0;0;1;%d$y%s\r%s\r%s\r%s%s%s%s/%s/%s/%s/%s/%s%s",
				totalAsLine.signum() == -1 ? 1 : 0,	// ujemna wartość transakcji
				rabatRodzaj,
				packagesSold.count() > 0 ? 1 : 0,
				packagesReturned.count() > 0 ? 1 : 0,
				1,
				0,
				TTools.strMax(ecrNumber, 8),
				cashierBoxCommand,
				((pl.com.galnolix.fiscalprinter.TFiscalPrinterThermal102.TTransactionId) transId).systemNo,
				packagesSold.count() > 0 ? "\r\r" : "",
				packagesReturned.count() > 0 ? "\r\r" : "",
				"",
				paragonTotal.toStringFormatted("0.00"),
				totalAsLine.abs().toStringFormatted("0.00"),
				discount.getValue().abs().toStringFormatted("0.00"),
				cashAmount.toStringFormatted("0.00"),
				"0.00",
				packagesSold.count() > 0 ? packagesSold.sum().toStringFormatted("0.00") + "/" : "",
				packagesReturned.count() > 0 ? packagesReturned.sum().toStringFormatted("0.00") + "/" : "");

		// The end command is sent only after packages and payments. The footer lines go last,
		// after the transaction is closed.
		sendPackages();
		sendPayments(paymentTypes, paymentDescription, paymentAmounts, cashAmount);
		sendEndTransaction(endCommand);

		sendAdditionalLines(infos);
		resetReceipt();

		debugIt("", Messages.getInstance().getString("TFiscalPrinterElzabMeraTE.###_Zakonczono_poprawnie"), 0);
		// Clearing the id marks that no receipt is open any more.
		openedReceiptId = null;
		// Waits 1.5 s before returning to the caller.
		TTools.sleep(1500);
	}

	/**
	 * Wysyłanie dodatkowych linii pod paragonem
	 * @param infos
	 */
	@Override
	protected void sendAdditionalLines(IFPTransactionExtInfo[] infos) {
		// Every step below catches its own EFiscalPrinterException and only logs a warning. A
		// failing footer line therefore never aborts the receipt that has already been closed.
		String cmd = "";
		// printPaymentLine
		try {
			cmd = calculateChecksum("\u001bP12$z");
			sendOnly(cmd);
		} catch (EFiscalPrinterException e) {
			locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString("TFiscalPrinterElzabMeraTE.Blad_podczas_drukowania_linii_platnosci"), e);
		}

		// Only customer card, points, NIP and points-total entries are printed, each mapped to a
		// printer line code. All other types are skipped. Text is cut to 25 characters.
		for (IFPTransactionExtInfo info : infos) {
			int linetype =  -1;	// nie wysyłać
			String infoText = info.getInfo();

			switch (info.getType()) {
			case CUSTOMER_CARD:	linetype = 6; break;
			case LS_POINTS:		linetype = 1; break;
			case NIP_NUMBER:
				// A NIP already printed in the cashier field is not repeated. linetype stays -1,
				// so nothing is sent for it.
				if (!cfgPrintNipNumberOnCashierField) {
					linetype = 30;
					infoText = String.format("NIP %s", info.getInfo());
				}
				break;
			case LS_POINTS_TOTAL:	linetype = 2; break;
			default: continue;
			}
			try {
				if (linetype >= 0) {
					cmd = calculateChecksum(String.format("\u001bP20;%d$z%s\r", linetype, TTools.strMax(infoText, 25)));
					sendOnly(cmd);
				}
			} catch (EFiscalPrinterException e) {
				locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString("TFiscalPrinterElzabMeraTE.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"), e);
			}
		}


		// The discount summary is printed under the receipt only when line discounts are not
		// printed and the total discount is nonzero. It is one caption line (code 24, up to 40
		// characters) followed by the amount (code 17).
		if (!cfgPrintLineDiscount && !totalDiscount.isZero()) {
			try {
				cmd = calculateChecksum(String.format("\u001bP20;%d$z%s\r", 24, TTools.strMax(convertPl(Messages.getInstance().getString("TFiscalPrinterElzabMeraTE.UDZIELONO_RABATU")), 40)));
				sendOnly(cmd);
				cmd = calculateChecksum(String.format("\u001bP20;%d$z%s\r", 17, totalDiscount.toStringFormatted("0.00"), 25));
				sendOnly(cmd);
			} catch (EFiscalPrinterException e) {
				locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString("TFiscalPrinterElzabMeraTE.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"), e);
			}
		}

		// dodatkowe linie z konfiguracji
		int linie = 0;
		String txt = "";
		if (cfgDodLinia[0].length() != 0) {
			linie++;
			txt = txt + TTools.strMax(convertPl(cfgDodLinia[0]), 40)+"\r";
		}
		if (cfgDodLinia[1].length() != 0) {
			linie++;
			txt = txt + TTools.strMax(convertPl(cfgDodLinia[1]), 40)+"\r";
		}
		if (cfgDodLinia[2].length() != 0) {
			linie++;
			txt = txt + TTools.strMax(convertPl(cfgDodLinia[2]), 40)+"\r";
		}
		if (linie > 0) {
			cmd = String.format("\u001bP24;%d$z%s", linie , txt);
			try {
				cmd = calculateChecksum(cmd);
				sendOnly(cmd);
			} catch (EFiscalPrinterException e) {
				locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString("TFiscalPrinterElzabMeraTE.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"), e);
			}
		}	
		// The last command goes through sendAndCheckOnlyOnce instead of sendOnly. Its failure is
		// still only logged.
		cmd = String.format("\u001bP28;0$z");
		try {
			cmd = calculateChecksum(cmd );
			sendAndCheckOnlyOnce(cmd);
		} catch (EFiscalPrinterException e) {
			locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString("TFiscalPrinterElzabMeraTE.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"), e);
		}
	}

	/* (non-Javadoc)
	 * @see pl.com.galnolix.fiscalprinter.IFiscalPrinter#printCustomReport
	 * 			(pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPCustomShiftReportDef)
	 */
	@Override
	public void printCustomReport(IFPCustomShiftReportDef reportDef) throws EFiscalPrinterException {
		// The basic shift summary is printed first, followed by the payment breakdown.
		printCustomReportBasic( reportDef );
		printSaleReport(reportDef);
	}
	
	/**
	 * Builds one #f shift report command and sends it through the long-wait report path.
	 */
	public void printCustomReportBasic( IFPCustomShiftReportDef reportDef ) throws EFiscalPrinterException {
		
		String cmd;

		String timeFrom = reportDef.getShiftBeginTime().toStringFormatted("yy-MM-dd HH:mm");
		String timeTo = reportDef.getShiftEndTime().toStringFormatted("yy-MM-dd HH:mm");
		// A negative cash total is printed as zero.
		INumber totalCash = reportDef.getTotalCash().signum() == -1 ? TNumbersFactory.ZERO : reportDef.getTotalCash();
		String operatorName = TTools.strMax(convertPl(formatCashierName(reportDef.getOperator())),32);
		
		// Most numeric fields are fixed zeros, and the runs of carriage returns leave text fields
		// empty. Only the operator name, shift times, income, cash sale, cash in/out, deposits,
		// cash total and the three receipt counters carry data.
		cmd = String.format("\u001bP%d;%d;%d#f%s\r" +
				"%s\r%s\r%s\r%s\r%s\r%s\r"+
				"%s/%s/%s/%s/%s/%s/%s/%s/%s/%s/%s/%s/%s/%s/%s\r"+
				"%s\r" +
				"%s\r",
				0 , 0, 0,Messages.getInstance().getString("TFiscalPrinterInnovaDF1.kasjera"),
				operatorName,"\r\r\r\r\r\r\r", "\r\r\r",
				"\r\r\r",timeFrom, timeTo, reportDef.getTotalIncome().toStringFormatted("0.00"),
				reportDef.getTotalCashSale().toStringFormatted("0.00"), "0.00", "0.00/0.00/0.00/0.00/0.00/0.00/0.00","0.00",
				"0.00/0.00/0.00",
				"0.00","0.00", "0.00/0.00",
				reportDef.getTotalCashIn().toStringFormatted("0.00"),
				reportDef.getTotalDeposit().toStringFormatted("0.00"),
				reportDef.getTotalCashOut().toStringFormatted("0.00"),
				reportDef.getTotalDepositReturned().toStringFormatted("0.00"),
				totalCash.toStringFormatted("0.00"),
				reportDef.getTotalReceiptCount(), reportDef.getTotalCanceledReceiptCount(),
				reportDef.getTotalStornoCount());

		cmd = calculateChecksum(cmd);

		this.sendAndCheckDailyReport(cmd);	
	}

	/**
	 * Drukuje niestandardowy przeglad sprzedaży z podziałem na formy płatności. <br>
	 * Drukowany jest rodzaj płatności i kwota całkowita w poszczególnych walutach.
	 * @param reportDef definicja raportu 
	 */
	@Override
	protected void printSaleReport(IFPCustomShiftReportDef reportDef) throws EFiscalPrinterException {
		// Report type 4 is always used, whatever the report definition holds.
		int reportType = 4;	// wymuszam drukowanie 4-tego typu
		printExStart(reportType, 0);
		String headerLines = "";
		String key = "";

		String name;	// nazwa formy
		String value;
		INumber sumTotalInCurrencies = TNumbersFactory.createNumber(0);
		// Only the first default-currency payment is read, and each nonzero form becomes one line
		// with code 30. Foreign entries are skipped here.
		for (IFPPayment payment : reportDef.getPaymentInfo()) {
			if ( !payment.isDefaultCurrency() )
				continue;	// olewamy
			if (!payment.getCard().isZero()) { 
				name = Messages.getInstance().getString("TFiscalPrinterInnovaDF1.karty_platnicze");
				value = payment.getCard().toStringFormatted("0.00");
				printExLine(reportType, 30, new String[] {"", "", name, value });
			}
			if (!payment.getCheck().isZero()) { 
				name = Messages.getInstance().getString("TFiscalPrinterInnovaDF1.czeki");
				value = payment.getCheck().toStringFormatted("0.00");
				printExLine(reportType, 30, new String[] {"", "", name, value });
			}
			if (!payment.getCoupon().isZero()) { 
				name = Messages.getInstance().getString("TFiscalPrinterInnovaDF1.bony");
				value = payment.getCoupon().toStringFormatted("0.00");
				printExLine(reportType, 30, new String[] {"", "", name, value });
			}
			if (!payment.getMoneyTransfer().isZero()) { 
				name = Messages.getInstance().getString("TFiscalPrinterInnovaDF1.przelewy");
				value = payment.getMoneyTransfer().toStringFormatted("0.00");
				printExLine(reportType, 30, new String[] {"", "", name, value });
			}
			if (!payment.getResidual().isZero()) { 
				name = Messages.getInstance().getString("TFiscalPrinterInnovaDF1.inne");
				value = payment.getResidual().toStringFormatted("0.00");
				printExLine(reportType, 30, new String[] {"", "", name, value });
			}
			if (!payment.getCredit().isZero()) { 
				name = Messages.getInstance().getString("TFiscalPrinterInnovaDF1.karty_kredytowe");
				value = payment.getCredit().toStringFormatted("0.00");
				printExLine(reportType, 30, new String[] {"", "", name, value });
			}
			break;
		}


		// daj raport ze sprzedaży walutowej
		for (IFPPayment payment : reportDef.getPaymentInfo()) {
			if ( payment.isDefaultCurrency() )
				continue;
			name = TTools.strMax(
					String.format("%s%sx%s", 
							payment.getTotalInCurrency().toStringFormatted("#.##"),
							payment.getCurrencyCode(),
							payment.getCurrencyRate().toStringFormatted("#.####")
							)
							,12);
			value = payment.getTotal().toStringFormatted("0.00");		
			sumTotalInCurrencies = sumTotalInCurrencies.add(payment.getTotal());
			printExLine(reportType, 30, new String[] {"", "", name , value});
		}

		// Each default-currency entry prints the cash sale minus the foreign-currency sum. For
		// example, 500.00 sale and 120.00 in foreign payments gives 380.00.
		for (IFPPayment payment : reportDef.getPaymentInfo()) {
			if ( !payment.isDefaultCurrency() )
				continue;
			name = payment.getCurrencyCode();
			value = reportDef.getTotalCashSale().subtract(sumTotalInCurrencies).toStringFormatted("0.00");	
			printExLine(reportType, 30, new String[] {"", "", name, value});
		}
		printExStop(reportType);
	}


	@Override
	protected void printExStop(int reportType) throws EFiscalPrinterException {
		// The closing command for an extended report uses the long-wait path, because the printer
		// may still be busy printing.
		sendAndCheckDailyReport(calculateChecksum(String.format("\u001bP1;%d;0;0$w", reportType)));
	}	
	
	@Override
	public void printDailyReport(IFPTotalizer[] totalizers) throws EFiscalPrinterException {
		// The daily report needs an open connection and the printer's own date. The year is
		// reduced to two digits by taking it modulo 2000.
		openConnection();

		IDateTime dt = getDeviceDateTime();	

		String ecrLogin = "";
		
		// The logon block needs both an ECR number and an operator. It is appended only when
		// cashier logins are not printed separately.
		if ( ecrNumberLogOn != null && operatorLogOn != null )
			ecrLogin = String.format("%s\r%s\r", TTools.strMax(ecrNumberLogOn, 8), TTools.strMax(convertPl(formatCashierName(operatorLogOn)), 17));

		sendAndCheckDailyReport(calculateChecksum(String.format("\u001bP1;%d;%d;%d#r%s", 
				dt.getYear() % 2000, dt.getMonth(), dt.getDay(), 
				(cfgPrintCashierLogins ? "" : ecrLogin) 
				)));
		
		// Waits 5 s after the report before correcting the printer clock. A failed correction is
		// logged and not rethrown.
		TTools.sleep(5 * 1000);
		
		try {
			correctPrinterClock(true);
		} catch (EFiscalPrinterException e) {
			locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString("TFiscalPrinterThermal202.Nie_powiodla_sie_korekta_czasu_na_drukarce._")+e.getMessage());
		}
	}	

	
	/**
	 * Wysyła komendę raportu i sprawdza jej potwierdzenie.<br>
	 * Jeśli drukarka długo nie odpowiada, <br>
	 * obsługa wyświetla komunikat przez <code>errorMessageListener</code> i czeka dalej. <br>
	 * 		
	 *  @param command Komenda
	 *  @throws EFiscalPrinterException
	 *  
	 */
	private void sendAndCheckDailyReport(String command) throws EFiscalPrinterException {
		
		// The command is sent at most twice under normal errors. Each error code 4 resets the
		// counter, so it is resent up to five more times, one second apart, giving six sends when
		// every reply is code 4.
		int errorNo = 0;
		long stateTimeMs = System.currentTimeMillis();
		
		int originalTimeout = port.getTimeout();
		int cnt = 0;
		for (int i = 0; i < 2; i++) {
			sendOnly(command);
			TTools.sleep(100);

			// dłuższe oczekiwanie na drukarkę zajętą raportem
			port.setTimeout((int) TIMEOUT_MS_WAIT_FOR_DAILY_REPORT);
			checkDLE();
			port.setTimeout(originalTimeout);

			byte cmdRead = 0; 
			try {
				// Polls with ENQ until a status byte arrives, skipping any 0x11 bytes. While the
				// printer is silent it keeps polling without limit. After every 30 s of silence it
				// shows the busy message through errorMessageListener and restarts the timer.
				for ( ; ;) { 
					debugIt("PC:", "<ENQ>", 0);
					port.put((byte) 0x05, true);	// ENQ

					while ((cmdRead = port.get()) == 0x11);
					if (port.bytesReceived() == 0) {
						debugIt("DF:", Messages.getInstance().getString("TFiscalPrinterThermal202.(drukarka_nie_odpowiada)"), 0);

						if ( checkDLE() )
							continue;
						if ( System.currentTimeMillis() > stateTimeMs + TIMEOUT_MS_WAIT_FOR_DAILY_REPORT ) {
							debugIt("PC:", Messages.getInstance().getString("TFiscalPrinterThermal202.(okienko_DRUKARKA_ZAJETA_RAPORTEM)"), 0);
							errorMessageListener.showErrorMessage(Messages.getInstance().getString("TFiscalPrinterThermal202.Drukarka_jest_zajeta_wykonywaniem_raportu_fiskalnego._Poczekaj_chwile_i_nacisnij_OK"));
							stateTimeMs = System.currentTimeMillis();
						}
						continue;
					}
					break;
				}
			} catch (ESerialPortException e) {
				throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal202.71"), getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
			}

			// Bit 0x04 of the status byte means the command was accepted. For example, 0b0101 is
			// accepted and 0b0001 is not.
			boolean ack = (cmdRead & 0x04) != 0;
			debugIt("DF:", String.format("%s (CMD=%b)", Integer.toString(cmdRead, 2), ack), 0);
			if (ack) 
				return;

			errorNo = readErrorNo();		
			// Only codes 2 and 4 lead to another attempt. Any other code throws at once, with a
			// separate message for 0.
			if (errorNo != 2 && errorNo != 4) {
				if (errorNo == 0)
					throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal202.Drukarka_nie_odpowiada"), getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, errorNo));
				throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal202.Blad_komunikacji_z_drukarka"), getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, errorNo));
			}
			// drukarka chwilowo niegotowa - ponawiamy komendę najwyżej 5 razy
			if (errorNo == 4 && cnt < 5) {
				cnt++;
				// Because the for-loop increments after continue, setting i to 0 makes the next
				// pass run with i equal to 1. This grants exactly one more attempt per retry.
				i = 0;
				TTools.sleep(1000);
				continue;
			}
		}						

		// Reached when the attempts run out, so errorNo holds the last code, 2 or 4.
		if (errorNo != 0)
			throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal202.Blad_komunikacji_z_drukarka"), getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, errorNo));
		throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal202.Blad_komunikacji_z_drukarka"), getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));			
	}
	
	/**
	 * Zamiana znaków polskich na stronę kodową Mazowia
	 * @param s String do konwersji
	 * @return wynik
	 */
	@Override
	protected String convertPl( String s) {
		// After conversion, every character above 0xFF is removed, so the printer receives only
		// single-byte characters.
		return TTools.convertPl(s, TTools.PlCharSet.UTF8, TTools.PlCharSet.MAZOVIA).replaceAll("[^\\x00-\\xFF]", "");		
	}
	
	@Override
	public void operatorLogOff( IFPOperator oper, String ecrNumber ) throws EFiscalPrinterException {
		// Logoff is printed only when cashier logins are configured. The command holds the
		// operator name (32 characters) and the ECR number (8 characters), and it goes through the
		// long-wait report path.
		if ( cfgPrintCashierLogins )
			sendAndCheckDailyReport(calculateChecksum(String.format("\u001bP0#q%s\r%s\r", TTools.strMax(convertPl(formatCashierName(oper)), 32), TTools.strMax(ecrNumber, 8) ))); 
	}	

}
