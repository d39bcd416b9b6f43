/*
 * Prints card-payment receipts on the fiscal printer as a sequence of numbered entries of
 * predefined print 45, each sent with either empty text or a value from the transaction data. Each
 * public print method sends entry 1, then the shared header from printRTHeader and the transaction
 * amount. It then adds entries for its variant, the EMV data from printEMVData and closing entry
 * 119, and always ends with the "N" packet. Approved payments add cashback and, when the DCC
 * currency amount is positive, the DCC blocks; cancelled, refused and failed operations go through
 * printRTCDE.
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
 * Inherits transport and formatting helpers such as sendPredefinedPrint, formatRepField and
 * convertPl, and overrides only the layout of EFT receipts.
 */
class TFiscalPrinterUposFPT260FV2 extends TFiscalPrinterUposFPT260FV {

  TFiscalPrinterUposFPT260FV2( ISIngleSectionConfigParams cfg, ISIngleSectionConfigParams posCfg, IEventJournal eventJournal, ISerialPort port ) {
    super( cfg, posCfg, eventJournal, port );    
  };

  /**
   * Where two values share one entry, each is first fitted by formatRepField to a fixed width and
   * the two are concatenated. For example, transaction and POS number give 16 + 4 = 20 characters,
   * so changing one width moves the second value on the printout.
   */
  @Override
  protected void printRTHeader( ICardPaymentPrinter.IEFTPrintableData rt )
          throws EFiscalPrinterException {

    sendPredefinedPrint( 45, 2, "" );
    sendPredefinedPrint( 45, 3, "" );
    sendPredefinedPrint( 45, 4, "" );
    // Time is rendered as two-digit year, month and day joined by hyphens, then hour:minute in
    // 24-hour form.
    sendPredefinedPrint( 45, 5, String.format( "%1$ty-%1$tm-%1$td %1$tR", rt.getDateTimeTransaction() ) );
    sendPredefinedPrint( 45, 6, "" );

    String s16 = formatRepField( String.valueOf( rt.getPOSTransactionNumber() ), 16 );
    String s4 = formatRepField( String.valueOf( rt.getPOSNumber() ), 4 );
    sendPredefinedPrint( 45, 8, s16 + s4 );

    String s11 = formatRepField( rt.getCardAcceptorTerminalIdentification(), 11 );
    String s18 = formatRepField( rt.getCardAcceptorIdentificationCodeMID(), 18 );
    sendPredefinedPrint( 45, 9, s11 + s18 );

    String s8 = formatRepField( String.valueOf( rt.getBatchNumber() ), 8 );
    String s20 = formatRepField( String.valueOf( rt.getTransactionNumber() ), 20 );
    sendPredefinedPrint( 45, 10, s8 + s20 );

    // convertPl runs before TTools.strMax, so the limit of 31 applies to the converted name.
    sendPredefinedPrint( 45, 12, TTools.strMax( convertPl( rt.getPOSCashierName() ), 31 ) );
    sendPredefinedPrint( 45, 13, "" );

    String s27 = formatRepField( rt.getCardName(), 27 );
    // The bracketed input mode follows the 27-character card-name field, and the whole string then
    // passes through convertPl.
    sendPredefinedPrint( 45, 14, convertPl( String.format( "%s (%s)", s27, rt.getCardDataInputModeIndicator() ) ) );

    String s20_2 = formatRepField( rt.getPrimaryAccountNumber_Receipt(), 20 );
    // Expiry is four-digit year, slash, month, appended directly after the 20-character
    // card-number field.
    String expiration = String.format( "%1$tY/%1$tm", rt.getDateExpiration() );
    sendPredefinedPrint( 45, 15, s20_2 + expiration );
    sendPredefinedPrint( 45, 31, "" );

    // The whole composite is fitted to 23 characters, not each part separately, so a longer
    // approval code leaves less room for the STAN.
    String s23 = formatRepField(
            String.format( "%s (%s)(%s) STAN: %d",
									rt.getApprovalCode(),
									rt.getAuthorizationSourceCode(),
									rt.getCardHolderVerificationIndicator(),
									rt.getSTAN()
            ), 23 );
    sendPredefinedPrint( 45, 32, s23 );

    sendPredefinedPrint( 45, 34, "" );
  }

  /**
   * The inner finally sends "N" even when an entry fails. If that send itself throws, Java drops
   * the earlier exception in favour of the new one. The outer catch wraps whichever exception
   * escapes into ECardPaymentPrinterException, keeping message and cause.
   */
  @Override
  public void printRTAP( ICardPaymentPrinter.IEFTPrintableData rt, boolean isPap ) throws ECardPaymentPrinterException {
    try {
      try {
        sendPredefinedPrint( 45, 1, "" );
        printRTHeader( rt );

        // Dividing by HUNDRED at scale 2 turns, for example, 12345 into 123.45, printed in entry
        // 35 as "123.45".
        INumber amountToPayment = TNumbersFactory
                .createNumber( rt.getAmountTransaction() )
                .divideStd( TNumbersFactory.HUNDRED, 2 );

        // kwota transakcji jest podana w groszach
        sendPredefinedPrint( 45, 35, amountToPayment.toStringFormatted( "0.00" ) );

        // Only a positive cashback adds entries 37 and 38. With an amount of 150.00 and a cashback
        // of 50.00, they print 50.00 and 100.00.
        if( rt.getCashbackAmountAuthorized().isPositive() ) {
          INumber cashBack = rt.getCashbackAmountAuthorized();
          INumber toPayment = amountToPayment.subtract( cashBack );
          sendPredefinedPrint( 45, 37, cashBack.toStringFormatted( "0.00" ) );
          sendPredefinedPrint( 45, 38, toPayment.toStringFormatted( "0.00" ) );
        }

        sendPredefinedPrint( 45, 44, "" );

        //linie 50-69 sa drukowane dla waluty DCC
        if( rt.getDCC_CurrencyAmount().isPositive() )
          printDCCTransaction( rt );

        // Entries 80–88 are this variant's fixed block; printRTAS sends 80 and 85–92 instead.
        sendPredefinedPrint( 45, 80, "" );
        sendPredefinedPrint( 45, 81, "" );
        sendPredefinedPrint( 45, 82, "" );
        sendPredefinedPrint( 45, 83, "" );
        sendPredefinedPrint( 45, 84, "" );
        sendPredefinedPrint( 45, 85, "" );
        sendPredefinedPrint( 45, 86, "" );
        sendPredefinedPrint( 45, 87, "" );
        sendPredefinedPrint( 45, 88, "" );
        
        // EMV fields use predefined print 7, not 45, and fall between the fixed block and entry
        // 119.
        printEMVData( rt );

        sendPredefinedPrint( 45, 119, "" );

        //linie 128-228 deklaracja DCC
        if( rt.getDCC_CurrencyAmount().isPositive() )
          printDCCDeclaration( rt );

      }
      finally {
        sendStandardPacket( "N" );
      }
    }
    catch( EFiscalPrinterException e ) {
      throw new ECardPaymentPrinterException( e.getMessage(), e );
    }
  }

  /**
   * Same flow and error handling as printRTAP; only the fixed block after the amount section
   * differs.
   */
  @Override
  public void printRTAS( ICardPaymentPrinter.IEFTPrintableData rt, boolean isPap ) throws ECardPaymentPrinterException {
    try {
      try {
        sendPredefinedPrint( 45, 1, "" );
        printRTHeader( rt );

        INumber amountToPayment = TNumbersFactory
                .createNumber( rt.getAmountTransaction() )
                .divideStd( TNumbersFactory.HUNDRED, 2 );

        // kwota transakcji jest podana w groszach
        sendPredefinedPrint( 45, 35, amountToPayment.toStringFormatted( "0.00" ) );

        if( rt.getCashbackAmountAuthorized().isPositive() ) {
          INumber cashBack = rt.getCashbackAmountAuthorized();
          INumber toPayment = amountToPayment.subtract( cashBack );
          sendPredefinedPrint( 45, 37, cashBack.toStringFormatted( "0.00" ) );
          sendPredefinedPrint( 45, 38, toPayment.toStringFormatted( "0.00" ) );
        }

        sendPredefinedPrint( 45, 44, "" );

        //linie 50-69 sa drukowane dla waluty DCC
        if( rt.getDCC_CurrencyAmount().isPositive() )
          printDCCTransaction( rt );

        sendPredefinedPrint( 45, 80, "" );
        sendPredefinedPrint( 45, 85, "" );
        sendPredefinedPrint( 45, 86, "" );
        sendPredefinedPrint( 45, 87, "" );
        sendPredefinedPrint( 45, 88, "" );
        sendPredefinedPrint( 45, 89, "" );
        sendPredefinedPrint( 45, 90, "" );
        sendPredefinedPrint( 45, 91, "" );
        sendPredefinedPrint( 45, 92, "" );

        printEMVData( rt );

        sendPredefinedPrint( 45, 119, "" );

        //linie 128-228 deklaracja DCC
        if( rt.getDCC_CurrencyAmount().isPositive() )
          printDCCDeclaration( rt );

      }
      finally {
        sendStandardPacket( "N" );
      }
    }
    catch( EFiscalPrinterException e ) {
      throw new ECardPaymentPrinterException( e.getMessage(), e );
    }
  }

  /**
   * Both callers invoke this only for a positive DCC currency amount. The base amount is converted
   * from grosze as in the callers, the rate is shown to four decimals, and commission and foreign
   * amount to two. The mark-up is passed as returned.
   */
  protected void printDCCTransaction( ICardPaymentPrinter.IEFTPrintableData rt ) throws EFiscalPrinterException {
    sendPredefinedPrint( 45, 50, "" );
    sendPredefinedPrint( 45, 53, TNumbersFactory
            .createNumber( rt.getAmountTransaction() )
            .divideStd( TNumbersFactory.HUNDRED, 2 )
            .toStringFormatted( "0.00" ) );

    sendPredefinedPrint( 45, 54, rt.getDCC_ConversionRate().toStringFormatted( "0.0000" ) );
    sendPredefinedPrint( 45, 56, rt.getDCC_ConversionCommision().toStringFormatted( "0.00" ) );
    sendPredefinedPrint( 45, 57, rt.getDCC_ConversionMarkUp() );

    sendPredefinedPrint( 45, 66, "" );
    sendPredefinedPrint( 45, 68, "" );

    sendPredefinedPrint( 45, 69, rt.getDCC_CurrencyAmount().toStringFormatted( "0.00" ) );
  }

  /**
   * The brand test is a substring match on the upper-cased card name. A name containing VISA takes
   * the first branch even if it also contains MASTERCARD. A name with neither brand prints only
   * entry 128 and entries 224–228.
   */
  protected void printDCCDeclaration( ICardPaymentPrinter.IEFTPrintableData rt ) throws EFiscalPrinterException {
    
    // The acquirer name is fixed here, and each brand branch compares it against acquirer names to
    // choose its entry set.
    String nipAcquirer = "CARDPOINT";
    sendPredefinedPrint( 45, 128, "" );

    if( rt.getCardName().toUpperCase().contains( "VISA" ) ) {
      if( nipAcquirer.toUpperCase().equals( "CARDPOINT" ) ) { //cardpoint
        sendPredefinedPrint( 45, 129, "" );
        sendPredefinedPrint( 45, 130, "" );
        sendPredefinedPrint( 45, 131, "" );
        sendPredefinedPrint( 45, 132, "" );
        sendPredefinedPrint( 45, 133, "" );
        sendPredefinedPrint( 45, 134, "" );
        sendPredefinedPrint( 45, 135, "" );
        sendPredefinedPrint( 45, 136, "" );
        sendPredefinedPrint( 45, 137, "" );
        sendPredefinedPrint( 45, 138, "" );
        sendPredefinedPrint( 45, 139, "" );
        sendPredefinedPrint( 45, 140, "" );

        sendPredefinedPrint( 45, 160, "" );
        sendPredefinedPrint( 45, 161, "" );
        sendPredefinedPrint( 45, 162, "" );
        sendPredefinedPrint( 45, 163, "" );
        sendPredefinedPrint( 45, 164, "" );
        sendPredefinedPrint( 45, 165, "" );
        sendPredefinedPrint( 45, 166, "" );
        sendPredefinedPrint( 45, 167, "" );
      }
      else {
        if( nipAcquirer.toUpperCase().equals( "POLCARD" ) ) { //polcard
          sendPredefinedPrint( 45, 192, "" );
          sendPredefinedPrint( 45, 193, "" );
          sendPredefinedPrint( 45, 194, "" );
          sendPredefinedPrint( 45, 195, "" );
          sendPredefinedPrint( 45, 196, "" );
          sendPredefinedPrint( 45, 197, "" );
          sendPredefinedPrint( 45, 198, "" );
          sendPredefinedPrint( 45, 199, "" );
          sendPredefinedPrint( 45, 200, "" );
        }
      }
    }
    else {
      // Its entry set is 129–148, 160, 168–169 and 176–184, wider than VISA's 129–140 and 160–167.
      if( rt.getCardName().toUpperCase().contains( "MASTERCARD" ) ) {
        if( nipAcquirer.toUpperCase().equals( "CARDPOINT" ) ) { //cardpoint
          sendPredefinedPrint( 45, 129, "" );
          sendPredefinedPrint( 45, 130, "" );
          sendPredefinedPrint( 45, 131, "" );
          sendPredefinedPrint( 45, 132, "" );
          sendPredefinedPrint( 45, 133, "" );
          sendPredefinedPrint( 45, 134, "" );
          sendPredefinedPrint( 45, 135, "" );
          sendPredefinedPrint( 45, 136, "" );
          sendPredefinedPrint( 45, 137, "" );
          sendPredefinedPrint( 45, 138, "" );
          sendPredefinedPrint( 45, 139, "" );
          sendPredefinedPrint( 45, 140, "" );
          sendPredefinedPrint( 45, 141, "" );
          sendPredefinedPrint( 45, 142, "" );
          sendPredefinedPrint( 45, 143, "" );
          sendPredefinedPrint( 45, 144, "" );
          sendPredefinedPrint( 45, 145, "" );
          sendPredefinedPrint( 45, 146, "" );
          sendPredefinedPrint( 45, 147, "" );
          sendPredefinedPrint( 45, 148, "" );

          sendPredefinedPrint( 45, 160, "" );

          sendPredefinedPrint( 45, 168, "" );
          sendPredefinedPrint( 45, 169, "" );

          sendPredefinedPrint( 45, 176, "" );
          sendPredefinedPrint( 45, 177, "" );
          sendPredefinedPrint( 45, 178, "" );
          sendPredefinedPrint( 45, 179, "" );
          sendPredefinedPrint( 45, 180, "" );
          sendPredefinedPrint( 45, 181, "" );
          sendPredefinedPrint( 45, 182, "" );
          sendPredefinedPrint( 45, 183, "" );
          sendPredefinedPrint( 45, 184, "" );
        }
        else {
          if( nipAcquirer.toUpperCase().equals( "POLCARD" ) ) { //polcard
            sendPredefinedPrint( 45, 208, "" );
            sendPredefinedPrint( 45, 209, "" );
            sendPredefinedPrint( 45, 210, "" );
            sendPredefinedPrint( 45, 211, "" );
            sendPredefinedPrint( 45, 212, "" );
          }
        }
      }
    }

    sendPredefinedPrint( 45, 224, "" );
    sendPredefinedPrint( 45, 225, "" );
    sendPredefinedPrint( 45, 226, "" );
    sendPredefinedPrint( 45, 227, "" );
    sendPredefinedPrint( 45, 228, "" );
  };

  /**
   * Each of AID, AAC, TC and ARQC is printed only when its text is non-empty, so a transaction
   * lacking one of them simply omits that entry.
   */
  protected void printEMVData( ICardPaymentPrinter.IEFTPrintableData retTransM )
          throws EFiscalPrinterException {

    if( retTransM.getEMV_AID().length() != 0 ) {
      sendPredefinedPrint( 7, 113, retTransM.getEMV_AID() );
    }
    if( retTransM.getEMV_AAC().length() != 0 ) {
      sendPredefinedPrint( 7, 116, retTransM.getEMV_AAC() );
    }

    if( retTransM.getEMV_TC().length() != 0 ) {
      sendPredefinedPrint( 7, 117, retTransM.getEMV_TC() );
    }

    if( retTransM.getEMV_ARQC().length() != 0 ) {
      sendPredefinedPrint( 7, 118, retTransM.getEMV_ARQC() );
    }
  }

  /**
   * printRTC, printRTD and printRTE pass 'C', 'D' or 'E' to printRTCDE, which uses it to choose
   * the status text.
   */
  @Override
  public void printRTC( ICardPaymentPrinter.IEFTPrintableData rt, boolean isPap ) throws ECardPaymentPrinterException {
    printRTCDE(rt, 'C');
  }

  @Override
  public void printRTD( ICardPaymentPrinter.IEFTPrintableData rt, boolean isPap ) throws ECardPaymentPrinterException {
    printRTCDE(rt, 'D');
  }

  @Override
  public void printRTE( ICardPaymentPrinter.IEFTPrintableData rt, boolean isPap ) throws ECardPaymentPrinterException {
    printRTCDE(rt, 'E');
  }

  /**
   * Prints header and amount as for approved payments, then a status in entry 42, with no
   * cashback, fixed block or DCC entries. Closing and exception wrapping match printRTAP.
   */
  protected void printRTCDE( ICardPaymentPrinter.IEFTPrintableData rt, char RTC_RTD_RTE ) throws ECardPaymentPrinterException {
    try {
      try {
        sendPredefinedPrint( 45, 1, "" );
        printRTHeader( rt );

        INumber amountToPayment = TNumbersFactory
                .createNumber( rt.getAmountTransaction() )
                .divideStd( TNumbersFactory.HUNDRED, 2 );

        // kwota transakcji jest podana w groszach
        sendPredefinedPrint( 45, 35, amountToPayment.toStringFormatted( "0.00" ) );

        // 'D' and 'E' also print the receipt message, converted and limited to 29 characters. Any
        // other character prints no status, but the rest of the receipt still prints.
        switch( RTC_RTD_RTE ) {
          case 'C':
            sendPredefinedPrint( 45, 42, "OPERACJA PRZERWANA" );
            break;
          case 'D':
            sendPredefinedPrint( 45, 42, "ODMOWA!" );
            sendPredefinedPrint( 45, 43, TTools.strMax( convertPl( rt.getMessageReceipt() ), 29 ) );
            break;
          case 'E':
            sendPredefinedPrint( 45, 42, "OPERACJA NIEWYKONALNA" );
            sendPredefinedPrint( 45, 43, TTools.strMax( convertPl( rt.getMessageReceipt() ), 29 ) );
            break;
          default:
            break;
        }

        sendPredefinedPrint( 45, 44, "" );

        printEMVData( rt );

        sendPredefinedPrint( 45, 119, "" );

      }
      finally {
        sendStandardPacket( "N" );
      }
    }
    catch( EFiscalPrinterException e ) {
      throw new ECardPaymentPrinterException( e.getMessage(), e );
    }
  }


}
