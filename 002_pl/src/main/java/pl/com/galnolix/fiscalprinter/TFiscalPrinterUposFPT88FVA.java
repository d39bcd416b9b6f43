/*
 * Drives one UPOS fiscal printer variant through the parent class's packet helpers. The shift
 * report is two runs of sendPredefinedPrint calls, first under 61 and then under 22, each closed
 * by a standard "N" packet. A receipt is finished by sending the total, discount, extra-info,
 * payment, currency-rate, package and footer lines, then the "E" packet. It reads the day
 * closed-receipt counter before and after and throws if the counter did not rise by exactly one.
 * Card-terminal slips are runs under 45, with "N" sent in a finally block and fiscal errors
 * rewrapped as card-payment exceptions.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Overrides printCustomReport, endFiscalReceipt and the RT card-slip printers; it reads inherited
 * state such as total, totalDiscount, packagesSold, packagesReturned, cfgDodLinia and
 * openedReceiptId.
 */
public class TFiscalPrinterUposFPT88FVA extends TFiscalPrinterUposFPT260FV2 {

  /**
   * Package-private, so instances are created only from code in this package; all four
   * collaborators pass to the parent unchanged.
   */
  TFiscalPrinterUposFPT88FVA(ISIngleSectionConfigParams aConfigParams, ISIngleSectionConfigParams aWorkConfigParams, IEventJournal aEventJournal, ISerialPort aSerialPort) {
    super(aConfigParams, aWorkConfigParams, aEventJournal, aSerialPort);
  }

  @Override
  public void printCustomReport(IFPCustomShiftReportDef aCustomReportDef) throws EFiscalPrinterException {
    // The basic totals print before the payment breakdown, and each of the two ends with its own
    // "N" packet.
    printCustomReportBasic( aCustomReportDef );
    printSaleReport( aCustomReportDef );

  }
  
  public void printCustomReportBasic( final IFPCustomShiftReportDef aCustomReportDef ) throws EFiscalPrinterException {
    // Only the value sent under 65 is clamped: a total cash of -12.50 prints as "0.00", while the
    // other totals print as given, even when negative.
    INumber levTotalCashForReport = aCustomReportDef.getTotalCash().signum() == -1 ?
                                          TNumbersFactory.ZERO : aCustomReportDef.getTotalCash();
    // The operator name is formatted and converted before strMax cuts it to at most 32 characters.
    String levOperator = TTools.strMax(convertPl(formatCashierName(aCustomReportDef.getOperator())), 32);
    sendPredefinedPrint(61, 1, "");
    sendPredefinedPrint(61, 2, "");
    sendPredefinedPrint(61,18, levOperator);
    // Amounts use the "0.00" pattern, so 1234.5 is sent as "1234.50".
    sendPredefinedPrint(61,19, aCustomReportDef.getTotalIncome().toStringFormatted("0.00"));
    sendPredefinedPrint(61,20, aCustomReportDef.getTotalCashSale().toStringFormatted("0.00"));
    sendPredefinedPrint(61,33, aCustomReportDef.getTotalCashIn().toStringFormatted("0.00"));
    sendPredefinedPrint(61,34, aCustomReportDef.getTotalDeposit().toStringFormatted("0.00"));
    sendPredefinedPrint(61,35, aCustomReportDef.getTotalOutcome().toStringFormatted("0.00"));
    sendPredefinedPrint(61,36, aCustomReportDef.getTotalCashOut().toStringFormatted("0.00"));
    sendPredefinedPrint(61,37, aCustomReportDef.getTotalDepositReturned().toStringFormatted("0.00"));
    sendPredefinedPrint(61,64, "");
    sendPredefinedPrint(61,65, levTotalCashForReport.toStringFormatted("0.00"));
    // Counts are sent as plain integers with no padding.
    sendPredefinedPrint(61,66, Integer.toString(aCustomReportDef.getTotalReceiptCount()));
    sendPredefinedPrint(61,67, Integer.toString(aCustomReportDef.getTotalCanceledReceiptCount()));
    sendPredefinedPrint(61,69, Integer.toString(aCustomReportDef.getTotalStornoCount()));
    // Shift times use a two-digit year with minutes, in the pattern yy-MM-dd HH:mm.
    sendPredefinedPrint(61,81, aCustomReportDef.getShiftBeginTime().toStringFormatted("yy-MM-dd HH:mm"));
    sendPredefinedPrint(61,82, aCustomReportDef.getShiftEndTime().toStringFormatted("yy-MM-dd HH:mm"));
    // There is no finally here, so an exception from any earlier call means "N" is not sent.
    sendStandardPacket("N");
  }
  
  /**
   * Prints the non-cash amounts of the default-currency payment, then one pair of lines per
   * foreign-currency payment, then the default-currency cash remainder.
   */
  protected void printSaleReport( final IFPCustomShiftReportDef aCustomReportDef ) throws EFiscalPrinterException {
    sendPredefinedPrint(22, 1, "");
    sendPredefinedPrint(22, 2, "");
    // szukaj waluty domyślnej
    String levCurrency = "";
    String levCurrencySymbol = "";
    // Only the first payment with isDefaultCurrency true is used, because the break ends the loop
    // after it. Each non-zero method gets one line made of five spaces, a label right-aligned to
    // 12 characters and an amount right-aligned to 7. Zero methods are skipped.
    for( IFPPayment pmt: aCustomReportDef.getPaymentInfo() ) {
      if( pmt.isDefaultCurrency() ) {
        if( !pmt.getCard().isZero() ) {
          String levLine1 = String.format("%12s", Messages.getInstance().getString("TFiscalPrinterUposFPT88FVA.k._platnicze"));
          // %7s pads but never truncates, so an amount such as "12345.00" makes the line one
          // character wider.
          String levLine2 = String.format("%7s", pmt.getCard().toStringFormatted("0.00"));
          sendPredefinedPrint(22, 4, "     "+levLine1+levLine2);
        }
        if( !pmt.getCheck().isZero() ) {
          String levLine1 = String.format("%12s", Messages.getInstance().getString("TFiscalPrinterUposFPT88FVA.czeki"));
          String levLine2 = String.format("%7s", pmt.getCheck().toStringFormatted("0.00"));
          sendPredefinedPrint(22, 4, "     "+levLine1+levLine2);
        }
        if( !pmt.getCoupon().isZero() ) {
          String levLine1 = String.format("%12s", Messages.getInstance().getString("TFiscalPrinterUposFPT88FVA.bony"));
          String levLine2 = String.format("%7s", pmt.getCoupon().toStringFormatted("0.00"));
          sendPredefinedPrint(22, 4, "     "+levLine1+levLine2);
        }
        if( !pmt.getMoneyTransfer().isZero() ) {
          String levLine1 = String.format("%12s", Messages.getInstance().getString("TFiscalPrinterUposFPT88FVA.przelewy"));
          String levLine2 = String.format("%7s", pmt.getMoneyTransfer().toStringFormatted("0.00"));
          sendPredefinedPrint(22, 4, "     "+levLine1+levLine2);
        }
        if( !pmt.getResidual().isZero() ) {
          String levLine1 = String.format("%12s", Messages.getInstance().getString("TFiscalPrinterUposFPT88FVA.inne"));
          String levLine2 = String.format("%7s", pmt.getResidual().toStringFormatted("0.00"));
          sendPredefinedPrint(22, 4, "     "+levLine1+levLine2);
        }
        if( !pmt.getCredit().isZero() ) {
          String levLine1 = String.format("%12s", Messages.getInstance().getString("TFiscalPrinterUposFPT88FVA.k._kredytowe"));
          String levLine2 = String.format("%7s", pmt.getCredit().toStringFormatted("0.00"));
          sendPredefinedPrint(22, 4, "     "+levLine1+levLine2);
        }
        break;
      }
    }

    // Sum of getTotal over the foreign-currency payments, subtracted from the total cash sale in
    // the last loop.
    INumber totalSaleInSpecCurrency = TNumbersFactory.createNumber(0);
    for( IFPPayment pmt: aCustomReportDef.getPaymentInfo() ) {
      if( !pmt.isDefaultCurrency() ) {
        // The first line under field 4 carries the currency code after two spaces, the padded
        // label and getTotal. The second line under field 6 carries the code padded to 5 and the
        // amount in that currency.
        String levLine1 = String.format("%12s", Messages.getInstance().getString("TFiscalPrinterUposFPT88FVA.w_PLN"));
        String levLine2 = String.format("%7s", pmt.getTotal().toStringFormatted("0.00"));
        totalSaleInSpecCurrency = totalSaleInSpecCurrency.add(pmt.getTotal());
        sendPredefinedPrint(22, 4, "  "+pmt.getCurrencyCode()+levLine1+levLine2);

        String levLine30 = String.format("%5s", pmt.getTotalInCurrency().toStringFormatted("0.00"));
        sendPredefinedPrint(22, 6, String.format("%5s", pmt.getCurrencyCode())+levLine30);
      }
    }
    // Unlike the first loop there is no break, so every default-currency payment prints its code
    // with the same remainder. For example, a cash sale of 500.00 with foreign totals of 120.00
    // prints "380.00".
    for( IFPPayment pmt: aCustomReportDef.getPaymentInfo() ) {
      if( pmt.isDefaultCurrency() ) {
        String levLine1 = String.format("%12s", pmt.getCurrencyCode());
        String levLine2 = String.format("%7s", aCustomReportDef.getTotalCashSale().subtract(totalSaleInSpecCurrency).toStringFormatted("0.00"));
        sendPredefinedPrint(22, 4, "     "+levLine1+levLine2);
      }
    }
    sendStandardPacket("N");
  }

  @Override
  public void endFiscalReceipt(IFPTransactionId aTransactionId, INumber aOverrideTotal, IFPDiscount aTransactionDiscount, IFPPayment[] aPayments, IFPTransactionExtInfo[] aExtInfo) throws EFiscalPrinterException {
    // Starts as "PLN" and is replaced by the code of each default-currency payment seen; it forms
    // the left side of the currency pairs sent later.
    String levCurrency = "PLN";
    // The receipt id is validated first. In simulate mode nothing is sent: the open receipt id is
    // cleared and the method returns. The cast assumes the id is a TTransactionId.
    throwBadReceiptId( aTransactionId );
    if ( aTransactionId != null && ( (TTransactionId) aTransactionId ).simulateMode ) {
      openedReceiptId = null;
      return;
    }
    // Only a VALUE discount sends the "fa" packet, but any non-zero discount value is still
    // printed as a 'k' line below.
    if( aTransactionDiscount.getType() == FPDiscountType.VALUE )
      sendStandardPacket("fa", "a"+aTransactionDiscount.getValue() );
    // Read before the total is sent, so the check after "E" can confirm that exactly one receipt
    // was closed.
    int totalAndSubTotalCounter = readSingleCounter("day_n.rcpt_clos");
    // Packages print on the receipt only when they are not configured for the display and at least
    // one was sold or returned.
    boolean isPackages = !cfgShowPackagesOnDisplay && (packagesSold.count() + packagesReturned.count() != 0);
    // A non-null aOverrideTotal replaces the accumulated total.
    String totalString = ( aOverrideTotal != null ? aOverrideTotal : total ).toStringFormatted("0.00");
    sendStandardPacket("T", "a"+totalString);  

    printReceiptAddLine('f', "");
    if( !totalDiscount.isZero() )
      printReceiptAddLine('k', totalDiscount);
    if( !aTransactionDiscount.getValue().isZero() )
      printReceiptAddLine('k', aTransactionDiscount.getValue());
    // Extra-info types other than the four listed match no case and print nothing.
    for( IFPTransactionExtInfo levInfo: aExtInfo ) {
      switch( levInfo.getType() ) {
        case CUSTOMER_CARD: printReceiptAddLine('o', levInfo.getInfo()); break;
        case LS_POINTS: printReceiptAddLine('q', levInfo.getInfo()); break;
        case LS_POINTS_TOTAL: printReceiptAddLine('n', levInfo.getInfo()); break;
        case TRANSACTION_NUMBER: printReceiptAddLine('R', levInfo.getInfo()); break;
      }
    }
    printReceiptAddLine('f', "");
    // For each default-currency payment, the cash 'E' line prints even when zero, while the other
    // methods print only when non-zero. Money transfer and residual share 'a', and the coupon goes
    // out as a raw "R+A" packet with the amount appended by string concatenation, without the
    // "0.00" formatting.
    for( IFPPayment pmt: aPayments ) {
      if( pmt.isDefaultCurrency() ) {
        levCurrency = pmt.getCurrencyCode();
        printReceiptAddLine('E', pmt.getCash());
        if( !pmt.getCard().isZero() ) printReceiptAddLine('t', pmt.getCard());
        if( !pmt.getCheck().isZero() ) printReceiptAddLine('F', pmt.getCheck());
        if( !pmt.getCoupon().isZero() ) sendStandardPacket("R"+"+"+"A" + pmt.getCoupon());
        if( !pmt.getCredit().isZero() ) printReceiptAddLine('G', pmt.getCredit());
        if( !pmt.getMoneyTransfer().isZero() ) printReceiptAddLine('a', pmt.getMoneyTransfer());
        if( !pmt.getResidual().isZero() ) printReceiptAddLine('a', pmt.getResidual());
        if( !pmt.getChange().isZero() ) printReceiptAddLine('B', pmt.getChange());
      }         
    }
    // Runs after the default-currency loop so levCurrency is set. For example, a rate of 4.3 for
    // EUR sends "c4.3000", a newline and "PLN-EUR". If no default-currency payment exists, "PLN"
    // is kept.
    for( IFPPayment pmt: aPayments ) {
      if( !pmt.isDefaultCurrency() && !pmt.getTotalInCurrency().isZero() ) {
        String levCurrencyRate = pmt.getCurrencyRate().toStringFormatted("0.0000");
        String levCurrencies = levCurrency+"-"+pmt.getCurrencyCode();
        sendStandardPacket("c"+levCurrencyRate+"\n"+levCurrencies);  
      }
    }

    
    if( isPackages ) {
      if( packagesSold.count() + packagesReturned.count() != 0 )
        printReceiptAddLine('f', "");
      
      // Sold packages use "ra" and returned ones "rc". An amount of 2, a price of 0.50 and a value
      // of 1.00 send "2.00 x 0.50" and "1.00".
      for( int i=0; i < packagesSold.count(); i++ ) {
        TPackagesList.TPackage levPack = packagesSold.get(i);
        sendStandardPacket("ra", levPack.getAmount().toStringFormatted("0.00")+" x "+levPack.getPrice().toStringFormatted("0.00"), levPack.getValue().toStringFormatted("0.00"));
      }
      for( int i=0; i < packagesReturned.count(); i++ ) {
        TPackagesList.TPackage levPack = packagesReturned.get(i);
        sendStandardPacket("rc", levPack.getAmount().toStringFormatted("0.00")+" x "+levPack.getPrice().toStringFormatted("0.00"), levPack.getValue().toStringFormatted("0.00"));
      }
    }
    // Up to three configured footer lines are printed, and empty ones are skipped; cfgDodLinia
    // must hold at least three entries.
    if( !cfgDodLinia[ 0 ].isEmpty() )
      printReceiptAddLine('h', cfgDodLinia[ 0 ]);
    if( !cfgDodLinia[ 1 ].isEmpty() )
      printReceiptAddLine('h', cfgDodLinia[ 1 ]);
    if( !cfgDodLinia[ 2 ].isEmpty() )
      printReceiptAddLine('h', cfgDodLinia[ 2 ]);
    sendStandardPacket("E");

    // With the counter at 41 before, it must read 42 now. Otherwise the method throws and
    // openedReceiptId stays set.
    if( readSingleCounter("day_n.rcpt_clos") != totalAndSubTotalCounter + 1 )
      throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterUposFPT88FVA.Blad_podczas_drukowania_zakonczenia_transakcji"));
    debugIt("",Messages.getInstance().getString("TFiscalPrinterUposFPT88FVA.###_Zakonczono_poprawnie"), 0);
    // The receipt id is cleared only after the counter check passes.
    openedReceiptId = null;
  }

  @Override
  public void printRTAP(ICardPaymentPrinter.IEFTPrintableData aPrintedData, boolean aIsCanceled) throws ECardPaymentPrinterException {
    // The outer try turns an EFiscalPrinterException from any step, including the "N" in finally,
    // into an ECardPaymentPrinterException with the same message and cause.
    try {
      try {
    	sendPredefinedPrint(45, 1, "");
    	printRTHeader(aPrintedData);
        // The transaction amount is divided by 100 to two decimals, so 12345 becomes 123.45.
        INumber levAmount = TNumbersFactory.createNumber(aPrintedData.getAmountTransaction()).
                                              divideStd(TNumbersFactory.HUNDRED, 2);
        // The amount goes under 39 when the transaction type is "R" and under 35 otherwise.
        sendPredefinedPrint(45, aPrintedData.getTransactionType().equals("R") ? 39 : 35, levAmount.toStringFormatted("0.00"));
        // With cashback, both the cashback and the sum are printed: 123.45 plus 20.00 gives
        // 143.45.
        if( aPrintedData.getCashbackAmountAuthorized().isPositive() ) {
          INumber levCashback = aPrintedData.getCashbackAmountAuthorized();
          INumber levSumWithCashback = levAmount.add(levCashback);
          sendPredefinedPrint(45, 37, levCashback.toStringFormatted("0.00"));
          sendPredefinedPrint(45, 38, levSumWithCashback.toStringFormatted("0.00"));
        }
        sendPredefinedPrint(45, 44, "");
        // The same positive-DCC-amount test gates the DCC declaration near the end.
        if( aPrintedData.getDCC_CurrencyAmount().isPositive() ) printDCCTransaction(aPrintedData);
        sendPredefinedPrint(45, 80, ""); 
        sendPredefinedPrint(45, 81, ""); 
        sendPredefinedPrint(45, 82, ""); 
        sendPredefinedPrint(45, 83, ""); 
        sendPredefinedPrint(45, 84, "");
        sendPredefinedPrint(45, 85, ""); 
        sendPredefinedPrint(45, 86, ""); 
        sendPredefinedPrint(45, 87, ""); 
        sendPredefinedPrint(45, 88, "");
        // Here the EMV data comes before the 97/98 choice; printRTAN and printRTAS print it after.
        // 98 is used when the slip is canceled and 97 otherwise.
        printEMVData(aPrintedData);
        if(aIsCanceled) {
        	sendPredefinedPrint(45, 98, "");
        } else
        	sendPredefinedPrint(45, 97, "");

        sendPredefinedPrint(45, 119, "");
        if( aPrintedData.getDCC_CurrencyAmount().isPositive() ) printDCCDeclaration(aPrintedData);
      }
      finally {
        // "N" is sent even when an earlier step threw; if "N" itself throws, that exception
        // replaces the earlier one.
        sendStandardPacket("N");
      }
  	} catch( EFiscalPrinterException e) {
      throw new ECardPaymentPrinterException(e.getMessage(), e);      
    }
  }

  @Override
  public void printRTAN(ICardPaymentPrinter.IEFTPrintableData aPrintedData, boolean aIsCanceled) throws ECardPaymentPrinterException {
    try {
      try {
    	sendPredefinedPrint(45, 1, "");
    	printRTHeader(aPrintedData);
        INumber levAmount = TNumbersFactory.createNumber(aPrintedData.getAmountTransaction()).
									                      divideStd(TNumbersFactory.HUNDRED, 2);
        sendPredefinedPrint(45, aPrintedData.getTransactionType().equals("R") ? 39 : 35, levAmount.toStringFormatted("0.00"));
        if( aPrintedData.getCashbackAmountAuthorized().isPositive() ) {
            INumber levCashback = aPrintedData.getCashbackAmountAuthorized();
            INumber levSumWithCashback = levAmount.add(levCashback);
            sendPredefinedPrint(45, 37, levCashback.toStringFormatted("0.00"));
            sendPredefinedPrint(45, 38, levSumWithCashback.toStringFormatted("0.00"));
        }
        sendPredefinedPrint(45, 44, "");
        if( aPrintedData.getDCC_CurrencyAmount().isPositive() ) printDCCTransaction(aPrintedData);
        sendPredefinedPrint(45, 80, ""); 
        sendPredefinedPrint(45, 81, ""); 
        sendPredefinedPrint(45, 85, ""); 
        sendPredefinedPrint(45, 86, ""); 
        sendPredefinedPrint(45, 87, ""); 
        sendPredefinedPrint(45, 88, "");
        if(aIsCanceled) {
        	sendPredefinedPrint(45, 98, "");
        } else
        	sendPredefinedPrint(45, 97, "");
        printEMVData(aPrintedData);
        sendPredefinedPrint(45, 119, "");
        if( aPrintedData.getDCC_CurrencyAmount().isPositive() ) printDCCDeclaration(aPrintedData);
      }
      finally {
        sendStandardPacket("N");
      }
  	} catch( EFiscalPrinterException e) {
      throw new ECardPaymentPrinterException(e.getMessage(), e);      
    }
  }

  @Override
  public void printRTAS(ICardPaymentPrinter.IEFTPrintableData aPrintedData, boolean aIsCanceled) throws ECardPaymentPrinterException {
    try {
      try {
    	sendPredefinedPrint(45, 1, "");
    	printRTHeader(aPrintedData);
        INumber levAmount = TNumbersFactory.createNumber(aPrintedData.getAmountTransaction()).
									                      divideStd(TNumbersFactory.HUNDRED, 2);
        sendPredefinedPrint(45, aPrintedData.getTransactionType().equals("R") ? 39 : 35, levAmount.toStringFormatted("0.00"));
        if( aPrintedData.getCashbackAmountAuthorized().isPositive() ) {
            INumber levCashback = aPrintedData.getCashbackAmountAuthorized();
            INumber levSumWithCashback = levAmount.add(levCashback);
            sendPredefinedPrint(45, 37, levCashback.toStringFormatted("0.00"));
            sendPredefinedPrint(45, 38, levSumWithCashback.toStringFormatted("0.00"));
        }
        sendPredefinedPrint(45, 44, "");
        if( aPrintedData.getDCC_CurrencyAmount().isPositive() ) printDCCTransaction(aPrintedData);
        sendPredefinedPrint(45, 80, ""); 
        sendPredefinedPrint(45, 85, "");
        sendPredefinedPrint(45, 86, "");
        sendPredefinedPrint(45, 87, "");
        sendPredefinedPrint(45, 88, "");
        sendPredefinedPrint(45, 89, "");
        sendPredefinedPrint(45, 90, "");
        sendPredefinedPrint(45, 91, "");
        sendPredefinedPrint(45, 92, "");
        if( aIsCanceled) {
        	sendPredefinedPrint(45, 98, "");
        } else
        	sendPredefinedPrint(45, 97, "");  	
        printEMVData(aPrintedData);
        sendPredefinedPrint(45, 119, "");
        if( aPrintedData.getDCC_CurrencyAmount().isPositive() ) printDCCDeclaration(aPrintedData);
      }
      finally {      
        sendStandardPacket("N");
      }
  	} catch( EFiscalPrinterException e) {
      throw new ECardPaymentPrinterException(e.getMessage(), e);      
    }
  }

  @Override
  public void printRTC(ICardPaymentPrinter.IEFTPrintableData aPrintedData, boolean aIsCanceled) throws ECardPaymentPrinterException {
    // The letter picks the message printed by printRTCDE; printRTD and printRTE differ only in the
    // letter passed.
    printRTCDE(aPrintedData,'C',aIsCanceled);
  }

  @Override
  public void printRTD(ICardPaymentPrinter.IEFTPrintableData aPrintedData, boolean aIsCanceled) throws ECardPaymentPrinterException {
	printRTCDE(aPrintedData,'D',aIsCanceled);
  }

  @Override
  public void printRTE(ICardPaymentPrinter.IEFTPrintableData aPrintedData, boolean aIsCanceled) throws ECardPaymentPrinterException {
	printRTCDE(aPrintedData,'E',aIsCanceled);
  }
  
  /**
   * A shorter slip with no cashback or DCC blocks. The letter selects the message under 42, and
   * for 'D' and 'E' the terminal's receipt message follows under 43, converted and cut to 29
   * characters. Any other letter prints nothing under 42 or 43.
   */
  protected void printRTCDE(ICardPaymentPrinter.IEFTPrintableData aPrintedData, char aLetter, boolean aIsCanceled) throws ECardPaymentPrinterException {
	try {
	  try {
	    sendPredefinedPrint(45, 1, "");
	    printRTHeader(aPrintedData);
        INumber levAmount = TNumbersFactory.createNumber(aPrintedData.getAmountTransaction()).
                                divideStd(TNumbersFactory.HUNDRED, 2);
        sendPredefinedPrint(45, aPrintedData.getTransactionType().equals("R") ? 39 : 35, levAmount.toStringFormatted("0.00"));
        switch(aLetter) {
          case 'C':
            sendPredefinedPrint(45, 42, Messages.getInstance().getString("TFiscalPrinterUposFPT260FV2.OPERACJA_PRZERWANA"));
            break;
          case 'D':
            sendPredefinedPrint(45, 42, Messages.getInstance().getString("TFiscalPrinterUposFPT260FV2.ODMOWA!"));
            sendPredefinedPrint(45, 43, TTools.strMax(convertPl(aPrintedData.getMessageReceipt()), 29));
            break;
          case 'E':
            sendPredefinedPrint(45, 42, Messages.getInstance().getString("TFiscalPrinterUposFPT260FV2.OPERACJA_NIEWYKONALNA"));
            sendPredefinedPrint(45, 43, TTools.strMax(convertPl(aPrintedData.getMessageReceipt()), 29));
            break;
        }
        sendPredefinedPrint(45, 44, "");
        if(aIsCanceled) {
          sendPredefinedPrint(45, 98, "");
        } else
          sendPredefinedPrint(45, 97, "");
        printEMVData(aPrintedData);
        sendPredefinedPrint(45, 119, "");
	  }
	  finally {
        sendStandardPacket("N");
	  }
	} catch( EFiscalPrinterException e) {
      throw new ECardPaymentPrinterException(e.getMessage(), e);      
    }
  }
}
