/*
 * Extends the card-receipt printer with a shift report and a receipt-closing sequence of its own.
 * printCustomReport collects default-currency check and coupon totals plus EUR, GBP and USD cash
 * from the payment list, prints predefined print 1 entries and ends with "N". endFiscalReceipt
 * sends total, discounts, extra info, payments, rates, packages and configured lines, then "E". It
 * then requires the closed-receipt counter to have risen by exactly one before clearing
 * openedReceiptId.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TFiscalPrinterUposFPT88FVA extends TFiscalPrinterUposFPT260FV2 {

  TFiscalPrinterUposFPT88FVA( IEventJournal eventJournal, IFiscalPrintersConfig cfg ) {
    super( eventJournal, cfg );
  };

  /**
   * Drukuje raport wg przekazanej definicji
   */
  @Override
  public void printCustomReport( IFiscalPrinter.IFPCustomShiftReportDef def )
          throws EFiscalPrinterException {

    String cashier = TTools.strMax( convertPl( this.formatCashierName( def.getOperator() ) ), 20 );
    INumber    checkInBase = TNumbersFactory.ZERO,
            couponsInBase = TNumbersFactory.ZERO,
                 cashInEUR = TNumbersFactory.ZERO,
                 cashInGBP = TNumbersFactory.ZERO,
                 cashInUSD = TNumbersFactory.ZERO;

    // With several default-currency payments the last one wins; with none, check and coupon stay
    // zero.
    for( IFPPayment pay : def.getPaymentInfo() ) {
      if( pay.isDefaultCurrency() ) {
        checkInBase = pay.getCheck();
        couponsInBase = pay.getCoupon();
      }
    }

    // Codes are compared ignoring case. Currencies other than EUR, GBP and USD are not reported,
    // and a repeated code keeps its last value.
    for( IFPPayment pay : def.getPaymentInfo() ) {
      if( !pay.isDefaultCurrency() ) {
        if( pay.getCurrencyCode().equalsIgnoreCase( "EUR" ) )
          cashInEUR = pay.getCashInCurrency();
        else if( pay.getCurrencyCode().equalsIgnoreCase( "GBP" ) )
          cashInGBP = pay.getCashInCurrency();
        else if( pay.getCurrencyCode().equalsIgnoreCase( "USD" ) )
          cashInUSD = pay.getCashInCurrency();
      }
    }

    sendPredefinedPrint( 1, 1, "" ); //naglowek
    sendPredefinedPrint( 1, 12, "" ); //linia oddzielajaca

    sendPredefinedPrint( 1, 14, formatRepVal( def.getTotalCashSale() ) );
    sendPredefinedPrint( 1, 15, formatRepVal( def.getTotalCashIn() ) );
    sendPredefinedPrint( 1, 18, formatRepVal( def.getTotalIncome() ) );
    sendPredefinedPrint( 1, 19, "000" );

    sendPredefinedPrint( 1, 20, formatRepVal( def.getTotalCashOut() ) );
    sendPredefinedPrint( 1, 22, formatRepVal( def.getTotalOutcome() ) );

    sendPredefinedPrint( 1, 23, "" );
    sendPredefinedPrint( 1, 25, formatRepVal( checkInBase ) );
    sendPredefinedPrint( 1, 29, formatRepVal( couponsInBase ) );
    sendPredefinedPrint( 1, 34, formatRepVal( def.getTotalCash() ) );

    // The heading entry appears only if at least one amount is non-zero, and then each currency
    // only if its own amount is non-zero. They print in the order EUR, USD, GBP.
    if( cashInEUR.isZero() == false ||
            cashInGBP.isZero() == false ||
            cashInUSD.isZero() == false ) {
      sendPredefinedPrint( 1, 36, "" );

      if( cashInEUR.isZero() == false )
        sendPredefinedPrint( 1, 38, formatRepVal( cashInEUR ) );
      if( cashInUSD.isZero() == false )
        sendPredefinedPrint( 1, 42, formatRepVal( cashInUSD ) );
      if( cashInGBP.isZero() == false )
        sendPredefinedPrint( 1, 46, formatRepVal( cashInGBP ) );
    }

    sendPredefinedPrint( 1, 80, "" ); //linia oddzielajaca
    sendPredefinedPrint( 1, 82, cashier );

    sendStandardPacket( "N" );
  }

  @Override
  public void endFiscalReceipt( IFPTransactionId tId, INumber endSum, IFPDiscount discount, IFPPayment[] payments, IFPTransactionExtInfo[] extInfo ) throws EFiscalPrinterException {
    String mainCurrencyCode = "PLN";
    // In simulate mode nothing is sent; the receipt is only marked closed. This relies on tId
    // being a TTransactionId.
    this.throwBadReceiptId( tId );

    if( ( tId != null ) && ((TTransactionId) tId).simulateMode ) {
      openedReceiptId = null;
      return;
    }

    if( discount.getType() == FPDiscountType.VALUE )
      sendStandardPacket( "fa", "a" + discount.getValue() );

    // The counter is read before any closing packet so that it can be compared after "E".
    int dayNCounterReceipt = readSingleCounter( "day_n.rcpt_clos" );

    // Packages go on the receipt only when they are not configured for the display and at least
    // one was sold or returned.
    boolean showPackages = ( !cfgShowPackagesOnDisplay && ( packagesSold.count() + packagesReturned.count() ) != 0 );

    // A null endSum falls back to the accumulated total.
    if( endSum == null )
      endSum = total;
    sendStandardPacket( "T", "a" + endSum.toStringFormatted( "0.00" ) );
    printReceiptAddLine( 'f', "" );

    if( totalDiscount.isZero() == false )
      printReceiptAddLine( 'k', totalDiscount );
    // This line prints for any non-zero discount value, whatever its type; only VALUE discounts
    // were also sent as "fa" above.
    if( discount.getValue().isZero() == false )
      printReceiptAddLine( 'k', discount.getValue() );

    // Info types other than these four are skipped.
    for( IFPTransactionExtInfo info : extInfo ) {
      switch( info.getType() ) {
        case CUSTOMER_CARD:
          printReceiptAddLine( 'o', info.getInfo() );
          break;
        case LS_POINTS_TOTAL:
          printReceiptAddLine( 'n', info.getInfo() );
          break;
        case LS_POINTS:
          printReceiptAddLine( 'q', info.getInfo() );
          break;
        case TRANSACTION_NUMBER:
          printReceiptAddLine( 'R', info.getInfo() );
          break;
      }
    }

    printReceiptAddLine( 'f', "" );

    // Only default-currency payments print here. The cash line prints even when zero; other forms
    // print only when non-zero, and money transfer and residual both use 'a'. mainCurrencyCode
    // takes the last default payment's code, or stays "PLN".
    for( IFPPayment payment : payments ) {
      if( payment.isDefaultCurrency() ) {
        mainCurrencyCode = payment.getCurrencyCode();

        printReceiptAddLine( 'E', payment.getCash() );
        if( payment.getCard().isZero() == false )
          printReceiptAddLine( 't', payment.getCard() );
        if( payment.getCheck().isZero() == false )
          printReceiptAddLine( 'F', payment.getCheck() );
        if( payment.getCoupon().isZero() == false )
          sendStandardPacket( "R+A" + payment.getCoupon() );
        if( payment.getCredit().isZero() == false )
          printReceiptAddLine( 'G', payment.getCredit() );
        if( payment.getMoneyTransfer().isZero() == false )
          printReceiptAddLine( 'a', payment.getMoneyTransfer() );
        if( payment.getResidual().isZero() == false )
          printReceiptAddLine( 'a', payment.getResidual() );
        if( payment.getChange().isZero() == false )
          printReceiptAddLine( 'B', payment.getChange() );
      }
    }

    // A rate of 4.2 with PLN and EUR sends "c4.2000\nPLN-EUR".
    for( IFPPayment payment : payments ) {
      if( !payment.isDefaultCurrency() && payment.getTotalInCurrency().isZero() == false ) {
        // -- kurs wymiany + kod waluty
        String s1 = payment.getCurrencyRate().toStringFormatted( "0.0000" );
        String s2 = mainCurrencyCode + "-" + payment.getCurrencyCode();
        sendStandardPacket( "c" + s1 + "\n" + s2 );
      }
    }

    if( showPackages ) {
      if( packagesSold.count() + packagesReturned.count() != 0 )
        printReceiptAddLine( 'f', "" );

      for( int ii = 0; ii < packagesSold.count(); ii++ ) {
        AFiscalPrinter.TPackagesList.TPackage rec = packagesSold.get( ii );

        sendStandardPacket( "ra", rec.getAmount().toStringFormatted( "0.00" ) + " x "
                + rec.getPrice().toStringFormatted( "0.00" ),
                rec.getValue().toStringFormatted( "0.00" ) );
      }

      for( int ii = 0; ii < packagesReturned.count(); ii++ ) {
        AFiscalPrinter.TPackagesList.TPackage rec = packagesReturned.get( ii );

        sendStandardPacket( "rc", rec.getAmount().toStringFormatted( "0.00" ) + " x "
                + rec.getPrice().toStringFormatted( "0.00" ),
                rec.getValue().toStringFormatted( "0.00" ) );
      }
    }

    if( cfgDodLinia[ 0 ].isEmpty() == false )
      printReceiptAddLine( 'h', cfgDodLinia[ 0 ] );
    if( cfgDodLinia[ 1 ].isEmpty() == false )
      printReceiptAddLine( 'h', cfgDodLinia[ 1 ] );
    if( cfgDodLinia[ 2 ].isEmpty() == false )
      printReceiptAddLine( 'h', cfgDodLinia[ 2 ] );

    // If the check below fails, the exception is thrown before openedReceiptId is cleared.
    sendStandardPacket( "E" );

    // licznik zamknietych paragonow musi wzrosnac dokladnie o jeden
    if( readSingleCounter( "day_n.rcpt_clos" ) != dayNCounterReceipt + 1 )
      throw new EFiscalPrinterException( "Błąd podczas drukowania zakończenia transakcji" );

    debugIt( "", "### Zakonczono poprawnie", 0 );
    openedReceiptId = null;
  };

};
