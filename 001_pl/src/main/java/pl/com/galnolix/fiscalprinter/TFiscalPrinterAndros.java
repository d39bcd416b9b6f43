/*
 * Fiscal printer driver built on the TFiscalPrinterThermal202 base class. It turns the end of a
 * receipt, payment lines, info lines below the receipt, card terminal confirmations and cash
 * in/out into escape-prefixed command strings, each passed through calculateChecksum and then
 * sendOnly or sendAndCheck. endFiscalReceipt reads state the base class builds up during a receipt
 * (this.total, packagesSold, packagesReturned, operator, openedReceiptId). It sends the payments,
 * the end command and the trailing lines in that order, then resets the receipt. Card
 * confirmations follow a start, header, lines, stop sequence of the printEx helpers.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.GregorianCalendar;
import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

//
// Sterownik drukarek fiskalnych Andros
//
public class TFiscalPrinterAndros extends TFiscalPrinterThermal202 implements IFiscalPrinter
{
  /**
   * Adds no state of its own; both arguments go straight to the base class.
   */
  public TFiscalPrinterAndros( IEventJournal eventJournal, IFiscalPrintersConfig fiscalPrintersConfig ) throws EFiscalPrinterException
  {
    super( eventJournal, fiscalPrintersConfig );
  }


  /**
   * Reports that extra per-item discounts are refused, which matches printAddItemDiscount below;
   * callers should check this before asking for one.
   */
  @Override
  public boolean isAdditionalDiscountAllowed()
  {
    return false;
  }

  @Override
  public void printAddItemDiscount( IFPTransactionId transactionId, IFPItemDiscount[] itemDiscounts, boolean forSoldPackage, boolean forReturnedPackage ) throws EFiscalPrinterException
  {
    // Throws for any arguments, so nothing is sent to the printer.
    throw new EFiscalPrinterException( "Ta drukarka nie obsługuje wydruku dodatkowego rabatu w liniach" );
  }


  @Override
  public FPRecItemRoundupMethod getRecItemRoundupMethod()
  {
    // With line discounts configured, the discount is carried in the item value, otherwise in the
    // unit price; sendAdditionalLines uses the same cfgPrintLineDiscount flag to decide whether to
    // print a discount summary below the receipt.
    if ( cfgPrintLineDiscount ) return FPRecItemRoundupMethod.DISCOUNT_IN_VALUE_2;
    return FPRecItemRoundupMethod.DISCOUNT_IN_PRICE;
  }  // getRecItemRoundupMethod


  @Override
  public void endFiscalReceipt( IFPTransactionId transactionId, INumber total, IFPDiscount totalDiscount, IFPPayment[] payments, IFPTransactionExtInfo[] extInfo ) throws EFiscalPrinterException
  {
    // warunkowe dodawanie linii c.d. i ... (dodatkowe linie)
    int totalAdditionalLines = 0;
    // Lists inside the end command end each name with \r and each amount with /; sendPayments
    // later splits payType, payText and payAmount on these same separators, so entry i of each
    // list must describe the same item.
    String additionalLines = "";
    // przygotowanie typów płatnosci (opcje płatności)
    int payCnt = 0;
    // payType holds one code per payment, each followed by ';', as set in the branches below: 1
    // card, 2 check, 3 coupon, 4 transfer, residual or foreign currency, 5 credit.
    String payType = "";
    String payAmount = "";
    String payText = "";
    // Stays zero unless the processed default-currency payment has non-zero cash.
    INumber payCash = TNumbersFactory.createNumber( 0 );
    // identyfikatory i ilości sprzedażowe
    String packageNo = "";
    String packageNo_r = "";
    String packageAmount = "";
    String packageAmount_r = "";
    String packagePrice = "";
    String packagePrice_r = "";


    // When transactionId is null, the test below is true without the cast, so the receipt is
    // handled as real, not simulated.
    throwBadReceiptId( transactionId );
    if ( transactionId == null || !((TTransactionId)transactionId).simulateMode ) 
    {
      // przygotowanie danych do komendy zakonczenia paragonu i wyliczenie reszty
      int totalDiscountType = 0;

      // The total argument is only logged here; every amount sent to the printer comes from the
      // driver's own this.total and package lists.
      debugIt( "", "### TOTAL przyslany z paragonu: " + total, 0 );
      debugIt( "", "### TOTAL obliczony przez sterownik: " + this.total, 0 );
      if ( !packagesReturned.isEmpty() ) debugIt( "", "### OPAK ZWR. obliczone przez sterownik: " + packagesReturned.sum(), 0 );
      if ( !packagesSold.isEmpty() ) debugIt( "", "### OPAK SPRZ. obliczone przez sterownik: " + packagesSold.sum(), 0 );


      // przetwarzanie linii dodatkowych
      if ( !cfgDodLinia1.equals( "" ) )
      {
        totalAdditionalLines += 1;
        additionalLines += TTools.strMax( convertPl( cfgDodLinia1 ), 40 ) + "\r";
      }
      if ( !cfgDodLinia2.equals( "" ) )
      {
        totalAdditionalLines += 1;
        additionalLines += TTools.strMax( convertPl( cfgDodLinia2 ), 40 ) + "\r";
      }
      if ( !cfgDodLinia3.equals( "" ) )
      {
        totalAdditionalLines += 1;
        additionalLines += TTools.strMax( convertPl( cfgDodLinia3 ), 40 ) + "\r";
      }

      // The sign is moved into the type code and only the absolute value is printed: RATE gives 1
      // if positive and 2 otherwise (zero included), VALUE gives 3 or 4, so a VALUE discount of -5
      // becomes code 4 with 5.00. A NONE discount with a non-zero value stops the receipt before
      // anything is sent.
      switch ( totalDiscount.getType() )
      {
        case NONE: 
          {
            if ( !totalDiscount.getValue().isZero() )
              throw new EFiscalPrinterException( "Niezdefiniowany rodzaj rabatu", getErrorDescription( EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0 ) );
            totalDiscountType = 0;
            break;
          }
        case RATE: 
          {
            if ( totalDiscount.getValue().signum()>0 ) totalDiscountType = 1;
            else totalDiscountType = 2;
            break;
          }
        case VALUE: 
          {
            if ( totalDiscount.getValue().signum()>0 ) totalDiscountType = 3;
            else totalDiscountType = 4;
            break;
          }
      }

      // przygotowanie ID i ilości dla pozycji sprzedaży i zwrotów
      for ( int i=0; i<packagesSold.count(); i++ )
      {
        // Sold packages are numbered from 1 in stored order; two items give "1\r2\r", with amounts
        // \r-ended and prices /-ended, both to two decimals.
        packageNo += ( i+1 ) + "\r";
        packageAmount += packagesSold.get( i ).getAmount().toStringFormatted( "0.00" ) + "\r";
        packagePrice += packagesSold.get( i ).getPrice().toStringFormatted( "0.00" ) + "/";
      }
      for ( int i=0; i<packagesReturned.count(); i++ )
      {
        // Returned packages get their own numbering, which again starts at 1.
        packageNo_r += ( i+1 ) + "\r";
        packageAmount_r += packagesReturned.get( i ).getAmount().toStringFormatted( "0.00" ) + "\r";
        packagePrice_r += packagesReturned.get( i ).getPrice().toStringFormatted( "0.00" ) + "/";
      }
        
      // przygotowanie danych o płatnosciach
      // wymagane jest podanie, gotówki
      for ( IFPPayment payment : payments ) 
      {
        // tylko pierwsza płatność w walucie domyślnej
        if ( !payment.isDefaultCurrency() ) continue;
        // Only this payment's cash is used; it goes both into the end command and, as the last
        // argument, into sendPayments.
        if ( !payment.getCash().isZero() ) payCash = payment.getCash();
        if ( !payment.getCard().isZero() )
        {
          // Each card description becomes its own entry with its own amount, not getCard(). The
          // name is lowercased, a leading "karta " is removed and the result is cut to 16
          // characters.
          for ( IFPExtPaymentDescription extPaymentDesc : payment.getCardDescription() )
          {
            payCnt++;
            payType += "1;";
            String cardName = extPaymentDesc.getName().toLowerCase();
            if ( cardName.startsWith( "karta " ) ) cardName = cardName.replaceFirst( "karta ", "" );
            payText += String.format( "%s\r", TTools.strMax( convertPl( cardName ), 16 ) );
            payAmount += extPaymentDesc.getValue().toStringFormatted( "0.00" ) + "/";
          }
        }
        if ( !payment.getCheck().isZero() )
        {
          payCnt++;
          payType += "2;";
          // The check number serves as the entry's printed name.
          payText += TTools.strMax( convertPl( payment.getCheckNumber() ), 16 ) + "\r";
          payAmount += payment.getCheck().toStringFormatted( "0.00" ) + "/";
        }
        if ( !payment.getCoupon().isZero() )
        {
          // Coupons follow the card pattern, with a leading "bon " removed from each name.
          for ( IFPExtPaymentDescription extPaymentDesc : payment.getCouponDescription() )
          {
            payCnt++;
            payType += "3;";
            String couponName = extPaymentDesc.getName().toLowerCase();
            if ( couponName.startsWith( "bon " ) ) couponName = couponName.replaceFirst( "bon ", "" );
            payText += String.format( "%s\r", TTools.strMax( convertPl( couponName ), 16 ) );
            payAmount += extPaymentDesc.getValue().toStringFormatted( "0.00" ) + "/";
          }
        }
        if ( !payment.getMoneyTransfer().isZero() )
        {
          payCnt++;
          payType += "4;";
          payText += "przelew\r";
          payAmount += payment.getMoneyTransfer().toStringFormatted( "0.00" ) + "/";
        }
        if ( !payment.getResidual().isZero() )
        {
          // Shares code 4 with transfers but has an empty name; its \r still keeps the names
          // aligned with the amounts.
          payCnt++;
          payType += "4;";
          payText += "\r";
          payAmount += payment.getResidual().toStringFormatted( "0.00" ) + "/";
        }
        if ( !payment.getCredit().isZero() )
        {
          payCnt++;
          payType += "5;";
          payText += TTools.strMax( convertPl( payment.getCreditCardCode() ), 16 ) + "\r";
          payAmount += payment.getCredit().toStringFormatted( "0.00" ) + "/";
        }
        break;
      }
      // uwzględnienie płatnosci w walutach obcych
      for ( IFPPayment payment : payments ) 
      {
        // Each non-zero foreign payment adds a code 4 entry. Its text joins amount, currency code,
        // 'x' and rate with no spaces, cut to 16 characters, while its amount is getTotal() in the
        // default currency.
        if ( payment.isDefaultCurrency() ) continue;
        if ( !payment.getTotalInCurrency().isZero() )
        {
          payCnt++;
          payType += "4;";
          String additionalText = String.format( "%s%sx%s",
                                                 payment.getTotalInCurrency().toStringFormatted( "#.##" ),
                                                 payment.getCurrencyCode(),
                                                 payment.getCurrencyRate().toStringFormatted( "#.####" ) );
          payText += TTools.strMax( additionalText, 16 ) + "\r";
          payAmount += payment.getTotal().toStringFormatted( "0.00" ) + "/";
        }
      }

      // obliczenie końcowej wartości transakcji
      INumber totalAmount = null;
      {
        // totalAmount is null on entry, so the value is taken from this.total, the sum the driver
        // accumulated for the receipt.
        if ( totalAmount == null || totalAmount.isZero() ) totalAmount = TNumbersFactory.createNumber( this.total );
        else totalAmount = TNumbersFactory.createNumber( totalAmount );
      }
      // Sold packages are added and returned ones subtracted: a total of 20.00 with 1.50 sold and
      // 3.00 returned gives 18.50. A negative result only sets a header flag, and its absolute
      // value is printed.
      INumber changeAmount = totalAmount.add( packagesSold.sum() ).subtract( packagesReturned.sum() );

      // Header integers are ';'-separated and followed by the payment codes; the body fields come
      // in this fixed order, split by \r and /, so a field can only be added or removed by
      // changing the format and argument list together. The ECR number is cut to 8 characters and
      // the operator name to 17, and openedReceiptId must be a TTransactionId here.
      String s = String.format( "\33P%d;%d;%d;%d;%d;%d;%d;%d;%d;%d;%d;%s0$y%s\r%s\r%s\r%s%s%s%s%s%s%s%s/%s/%s/%s/%s%s/%s%s",
                                totalAdditionalLines,  
                                3,  // Total
                                0,  // negative Total
                                ( changeAmount.signum()==-1 )?( 1 ):( 0 ), // negative Change
                                totalDiscountType,
                                packagesSold.count(), 
                                packagesReturned.count(), 
                                0,
                                payCnt,
                                0,                              // receipt without errors
                                1,                              // receipt amount payments
                                payType,                        // Payments types
                                TTools.strMax( this.ecrNumber, 8 ),                          // Additional Memory
                                TTools.strMax( convertPl( operator.getName() ), 17 ),        // Operator name
                                ((TTransactionId)openedReceiptId).systemNo,       // Transaction ID
                                additionalLines,  // Additional lines
                                payText,          // Payments' names
                                packageNo,        // Sales' names/IDs
                                packageAmount,    // Sales' amounts
                                packageNo_r,      // Refunds' names/IDs
                                packageAmount_r,  // Refunds' amounts
                                "",               // Round up
                                totalAmount.toStringFormatted( "0.00" ),
                                changeAmount.abs().toStringFormatted( "0.00" ),
                                totalDiscount.getValue().abs().toStringFormatted( "0.00" ), // Discount total
                                payCash.toStringFormatted( "0.00" ),      // Cash from payments string
                                payAmount,  // Payments string
                                "0.00",           // Round up
                                packagePrice,
                                packagePrice_r );

      
      // Payments must go before the end command and trailing lines after it. The receipt is reset
      // only once all of these succeed; an EFiscalPrinterException sends the cancel command and is
      // rethrown. sendAdditionalLines logs its own errors instead of throwing.
      try
      {
        // komenda nff liniii płatności i końcowe linii c.d.
        // które idą razem z komendą zakończenia paragonu
        sendPayments( payType, payText, payAmount, payCash );
        sendEndTransaction( s );
        sendAdditionalLines( extInfo );
        resetReceipt();
      } catch ( EFiscalPrinterException e )
      {
        // błąd druku paragonu - trzeba go anulować
        sendOnly( calculateChecksum( "\33P0$e" ) );
        // cd. odpowiedzialności za wyjątek wyżej
        throw e;
      }

      debugIt( "", "### Zakonczono poprawnie", 0 );
    } 
    
    // Cleared in both simulate and real mode, but only when nothing above threw; a rejected
    // discount or failed print leaves the receipt id set.
    openedReceiptId = null;
  }


  @Override
  protected void sendPayments( String payType, String payNames, String payAmounts, INumber roundup ) throws EFiscalPrinterException
  {
    // One command is sent per entry, taking the i-th word of each list by its own separator. The
    // count comes from payType alone, so names and amounts must have as many entries, e.g. "1;2;"
    // with "10.00/5.00/" sends type 2 with 5.00 second.
    int paymentsCount = TTools.countWords( payType, ";" );
    for ( int i=0; i<paymentsCount; i++ )
    {
      String pType = TTools.selectWord( payType, i, ";" );
      String pName = TTools.selectWord( payNames, i, "\r" );
      String pAmount = TTools.selectWord( payAmounts, i, "/" );
      String nffCommand = String.format( "\33P1;%s$b%s/%s\r", pType, pAmount, pName );
      sendOnly( calculateChecksum( nffCommand ) );
    }
  }

  /**
   * Never throws: each command is sent on its own and a failure is only logged, so one failed line
   * does not stop the later lines or the drawer opening.
   */
  @Override
  protected void sendAdditionalLines( IFPTransactionExtInfo[] extInfo )
  {
    // zamknięcie potoku, jeśli go otworzono
    try
    {
      sendOnly( calculateChecksum( "\33P12$z" ) );
    } catch ( EFiscalPrinterException ex )
    {
      locEventJournal.logEvent( Level.WARNING, "Błąd podczas drukowania linii płatności", ex );
    }

    // linie informacyjne pod paragonem
    for ( IFPTransactionExtInfo tei : extInfo )
    {
      // Info types without a mapping keep -1 and are skipped; mapped lines are cut to 25
      // characters.
      int lineType = -1;
      switch ( tei.getType() )
      {
        case LS_POINTS: lineType = 1; break;
        case LS_POINTS_TOTAL: lineType = 2; break;
        case CUSTOMER_CARD: lineType = 6; break;
        case TRANSACTION_NUMBER: lineType = 0; break;
        case NIP_NUMBER: lineType = 25; break;
      }
      try
      {
        if ( lineType>=0 )
          sendOnly( calculateChecksum( String.format( "\33P20;%d$z%s\r", lineType, TTools.strMax( tei.getInfo(), 25 ) ) ) );
      } catch ( EFiscalPrinterException ex )
      {
        locEventJournal.logEvent( Level.WARNING, "Błąd podczas drukowania dodatkowej linii info pod paragonem", ex );
      }
    }

    // linie rabatowe pod paragonem 
    if ( !cfgPrintLineDiscount )
    {
      // The total discount is printed here only when line discounts are off, as a title line
      // followed by the amount; a zero discount prints nothing.
      if ( !totalDiscount.isZero() )
      {
        try
        {
          sendOnly( calculateChecksum( String.format( "\33P20;%d$z%s\r", 24, TTools.strMax( convertPl( "UDZIELONO RABATU" ), 40 ) ) ) );
          sendOnly( calculateChecksum( String.format( "\33P20;%d$z%s\r", 17, totalDiscount.toStringFormatted( "0.00" ), 25 ) ) );
        } catch ( EFiscalPrinterException ex )
        {
          locEventJournal.logEvent( Level.WARNING, "Błąd podczas drukowania dodatkowej linii info pod paragonem", ex );
        }
      }
    }
    
    // otwarcie szuflady kasowej
    String openDrawerCmd = String.format( "\33P28;0$z" );
    try
    {
      // The drawer is opened last, even when earlier lines failed and were only logged.
      sendOnly( calculateChecksum( openDrawerCmd ) );
    } catch ( EFiscalPrinterException ex )
    {
      locEventJournal.logEvent( Level.WARNING, "Błąd podczas drukowania dodatkowej linii info pod paragonem", ex );
    }
  }

  
  @Override
  public void printRTAS( ICardPaymentPrinter.IEFTPrintableData data ) throws ECardPaymentPrinterException
  {
    int lineLength = 41;
    try
    {
      if ( data.getTransactionType().compareTo( "R" )==0 ) printExStart( lineLength, 3 );
      else  printExStart( lineLength, 0 );

      printEFTHeader( lineLength, data );

      if ( data.getTransactionType().compareTo( "R" )==0 ) printExLine( lineLength, 22 );
      else printExLine( lineLength, 21 );
      printExEmptyLine( lineLength );
      printExLine( lineLength, 25 );
      printExLine( lineLength, 26 );

      printExStop( lineLength );
    } catch ( EFiscalPrinterException ex )
    {
      // Printer errors are rewrapped so card payment callers see only
      // ECardPaymentPrinterException, with the cause kept.
      throw new ECardPaymentPrinterException( "Błąd podczas wydruku potwierdzenia", ex );
    }
  }


  @Override
  public void printRTAP( ICardPaymentPrinter.IEFTPrintableData data ) throws ECardPaymentPrinterException
  {
    int lineLength = 41;
    try
    {
      if ( data.getTransactionType().compareTo( "R" )==0 ) printExStart( lineLength, 3 );
      else  printExStart( lineLength, 0 );

      printEFTHeader( lineLength, data );
      
      if ( data.getTransactionType().compareTo( "R" )==0 ) printExLine( lineLength, 22 );
      else printExLine( lineLength, 21 );
      printExLine( lineLength, 24 );

      printExStop( lineLength );
    } catch ( EFiscalPrinterException ex )
    {
      throw new ECardPaymentPrinterException( "Błąd podczas wydruku potwierdzenia", ex );
    }
  }


  @Override
  public void printRTD( ICardPaymentPrinter.IEFTPrintableData data ) throws ECardPaymentPrinterException
  {
    int lineLength = 41;
    try
    {
      printExStart( lineLength, 4 );

      printEFTHeader( lineLength, data );
      printExLine( lineLength, 23 );
      
      printExStop( lineLength );
    } catch ( EFiscalPrinterException ex )
    {
      throw new ECardPaymentPrinterException( "Błąd podczas wydruku potwierdzenia", ex );
    }
  }


  @Override
  public void printRTE( ICardPaymentPrinter.IEFTPrintableData data ) throws ECardPaymentPrinterException
  {
    int lineLength = 41;
    try
    {
      printExStart( lineLength, 4 );

      // pos number & cashier name
      String posNumber = new Integer( data.getPOSNumber() ).toString();
      String cashierName = TTools.strMax( convertPl( data.getPOSCashierName() ), 7 );
      printExLine( lineLength, 0, new String[] { posNumber, cashierName } );
      // POS transaction number
      printExLine( lineLength, 5, new Integer( data.getPOSTransactionNumber() ).toString() );
      printExLine( lineLength, 23 );

      printExStop( lineLength );
    } catch ( EFiscalPrinterException ex )
    {
      throw new ECardPaymentPrinterException( "Błąd podczas wydruku potwierdzenia", ex );
    }
  }


  @Override
  public void printRTC( ICardPaymentPrinter.IEFTPrintableData data ) throws ECardPaymentPrinterException
  {
    printRTD( data );
  }


  @Override
  protected void printEFTHeader( int lineLength, ICardPaymentPrinter.IEFTPrintableData data ) throws EFiscalPrinterException
  {
    // pos number & cashier name
    String posNumber = new Integer( data.getPOSNumber() ).toString();
    String cashierName = TTools.strMax( convertPl( data.getPOSCashierName() ), 7 );
    printExLine( lineLength, 0, new String[] { posNumber, cashierName } );
    // POS transaction number
    printExLine( lineLength, 1, new Integer( data.getPOSTransactionNumber() ).toString() );

    // Transaction number
    printExLine( lineLength, 2, new Integer( data.getTransactionNumber() ).toString() );
    // terminal id & mID
    printExLine( lineLength, 4,  new String[] { data.getCardAcceptorTerminalIdentification(),  
                                                data.getCardAcceptorIdentificationCodeMID() } );

    // issuer name
    printExLine( lineLength, 8, data.getCardName() );

    // Exp. date
    String cardExpYear = String.format( "%02d", data.getDateExpiration().get( GregorianCalendar.YEAR ) % 100 );
    // Calendar months count from 0, hence the +1; the year keeps only its last two digits,
    // zero-padded like the month.
    String cardExpMonth = String.format( "%02d", data.getDateExpiration().get( GregorianCalendar.MONTH ) + 1 );
    // nr karty & PAN
    String cardInfo = data.getPrimaryAccountNumber_Receipt() + " (" + data.getCardDataInputModeIndicator() + ")";
    // The card number is followed by the input mode in brackets, then the expiry month and year.
    printExLine( lineLength, 9, new String[] { cardInfo, cardExpMonth, cardExpYear } );

    // transaction value
    printExLine( lineLength, 10, TNumbersFactory.createNumber( data.getAmountTransaction() ).divideStd( TNumbersFactory.createNumber( 100 ), 2 ).toStringFormatted( "0.00" ) );
    // approval code
    if ( data.getApprovalCode().length()>0 )  printExLine( lineLength, 17, data.getApprovalCode() );

    // The approval line appears only for a non-empty code; the header always ends with an empty
    // line, which callers rely on before their own lines.
    printExEmptyLine( lineLength );
  }


  @Override
  public void cashIn( IFPOperator operator, String password, String currencyCode, String currencyRate, IFPCurrencyPayment[] payments ) throws EFiscalPrinterException
  {
    // Only the single payment picked by getDefaultPayment is passed on, with its value and
    // currency flag.
    IFPCurrencyPayment pmt = getDefaultPayment( payments );
    cashIn( operator, password, pmt.getValue(), currencyCode, currencyRate, pmt.isDefault() );
  }


  @Override
  public void cashOut( IFPOperator operator, String password, String currencyCode, String currencyRate, IFPCurrencyPayment[] payments ) throws EFiscalPrinterException
  {
    IFPCurrencyPayment pmt = getDefaultPayment( payments );
    cashOut( operator, password, pmt.getValue(), currencyCode, currencyRate, pmt.isDefault() );
  }


  public void cashIn( IFPOperator operator, String password, INumber value, String currencyCode, String currencyRate, boolean isDefaultCurrency ) throws EFiscalPrinterException
  {
    String cmd;
    // The command carries only the currency flag (P0 for default, P1 otherwise) and the amount to
    // two decimals ended by '/'. It goes through sendAndCheck rather than sendOnly.
    if ( isDefaultCurrency ) cmd = "\33P0#i" +  value.toStringFormatted( "0.00" ) + "/";
    else cmd = "\33P1#i" +  value.toStringFormatted( "0.00" ) + "/";
    sendAndCheck( calculateChecksum( cmd ) );
  }


  public void cashOut( IFPOperator operator, String password, INumber value, String currencyCode, String currencyRate, boolean isDefaultCurrency ) throws EFiscalPrinterException
  {
    String cmd;
    // Built like cashIn except for the command letter after '#'.
    if ( isDefaultCurrency ) cmd = "\33P0#d" +  value.toStringFormatted( "0.00" ) + "/";
    else cmd = "\33P1#d" +  value.toStringFormatted( "0.00" ) + "/";
    sendAndCheck( calculateChecksum( cmd ) );
  }
  
}
