/*
 * Turns receipt, card-payment, voucher, bill, kitchen, invoice and report data into printer
 * command strings and sends each one through sendAndCheck with a numeric code. Fiscal receipts are
 * built step by step: printRecItem or printRecItemNoDiscount and printAddItemDiscount send item
 * lines and update the running total of the open transaction. endFiscalReceipt then sends the
 * discounts, total, extra info and payments, closes with code 36 and calls resetReceipt. The other
 * printouts built here are assembled whole in a StringBuilder, end in ESC Q and go out in one code
 * 115 call. Many start with "93" and prefix every line with a text code at a fixed width, 83 with
 * 35 columns or 77 with 38, and most rewrap printer errors in the exception type of the interface
 * being served.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.coupons.pcl.confirmation.EConfirmationException;
import pl.com.galnolix.coupons.pcl.confirmation.IConfirmationAddNewCardPrintData;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.kitchenserverdisplay.EKitchenDocException;
import pl.com.galnolix.kitchenserverdisplay.EOrderNumberException;
import pl.com.galnolix.kitchenserverdisplay.ETransportOrderException;
import pl.com.galnolix.kitchenserverdisplay.IDocDisplay;
import pl.com.galnolix.notfiscalsprinter.TAdapterFiscalCustomReport;
import pl.com.galnolix.pcm72db.TPcmTypWplatWyplat;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.prepaid.IBillPrintableData;
import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.customers.IPropertyCustomerDef;
import pl.com.galnolix.retail.vatrate.ISingleVatRateInfo;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Printer driver that overrides item, closing and discount handling for fiscal receipts and adds
 * the card-payment, coupon, prepaid, bill, kitchen, invoice, order-number, report and free-text
 * printouts. It declares no fields and works only through inherited helpers such as sendAndCheck,
 * convertPl, valToString, getVatDigit, calculateItemValue and the openedReceiptId transaction.
 */
public class TFiscalPrinterElzabMera302 extends TFiscalPrinterElzabMera301 {

  /**
   * Passes the configuration sections, the event journal and the serial port straight to the
   * parent; this class adds no state of its own.
   */
  TFiscalPrinterElzabMera302( ISIngleSectionConfigParams config,
          ISIngleSectionConfigParams cfgPrintDoc,
          IEventJournal dayJournal,
          ISerialPort serial) {
    super( config, cfgPrintDoc, dayJournal, serial);
  }
  
  /**
   * Sends one non-negative item as a base-price line with code 5 and, when its discount amount is
   * not zero, a separate discount or markup line with code 24. It then adds the discounted value
   * to the open transaction's total. Negative items are handed to printRecItemNoDiscount, which
   * folds any discount into the unit price instead.
   */
  @Override
  protected void printRecItem( IFiscalPrinter.IFPTransactionId receiptId, String name, String code, IFiscalPrinter.IFPVatRate vatRate, INumber quantity, INumber price, IFiscalPrinter.IFPDiscount discount, boolean isNegative ) throws EFiscalPrinterException {

    //pozycje ujemne drukowane sa bez osobnej linii rabatu
    if( isNegative ){
      // Returning here keeps negative items out of the separate discount-line path; the delegate
      // updates the running total itself.
      printRecItemNoDiscount( receiptId, name, code, vatRate, quantity, price, discount, isNegative );
      return;
    }
    
    // The receipt id check runs first; a receipt in simulateMode then returns before anything is
    // sent to the printer or added to the total.
    throwBadReceiptId( receiptId );

    // The cast assumes the id is a TFiscalPrinterOmega14.TTransaction; simulated receipts stop
    // here, so neither the printer nor the running total sees the item.
    if( receiptId != null && ( (TFiscalPrinterOmega14.TTransaction) receiptId ).simulateMode ){
      return;
    }

    //wartosc pozycji z rabatem lub narzutem
    INumber newTotal = calculateItemValue( quantity, price, discount, getRecItemRoundupMethod() );

    //wartosc bez rabatu
    INumber wartoscBezRabatu = quantity.multiply( price ).round( 2 );
    //wartosc rabatu
    INumber wartoscRabatu;

    // wartoscRabatu follows the discount type: zero for NONE, base value minus discounted value
    // for RATE, and the raw discount value for VALUE or any other type. Example: 2 × 10.00 with a
    // RATE discount that calculateItemValue values at 18.00 gives a base of 20.00 and
    // wartoscRabatu 2.00; a VALUE markup of -1.50 gives -1.50.
    if( discount.getType() == IFiscalPrinter.FPDiscountType.NONE ){
      wartoscRabatu = TNumbersFactory.ZERO;
    } else {
      if( discount.getType() == IFiscalPrinter.FPDiscountType.RATE ){
        wartoscRabatu = wartoscBezRabatu.subtract( newTotal );
      } else {
        wartoscRabatu = discount.getValue();
      }
    }  

    //align item name!
    String name1 = formatItemName( name, vatRate, 1, 40, '.' );

    // Item line: sign character, name padded to 40 columns, a discount flag, quantity to three
    // decimals, the integer 3 formatted with %c (the control character with code 3), code cut to 4
    // characters, unit price, ESC, the VAT digit and the undiscounted value. The flag is '1' only
    // for a discount type other than NONE with a non-negative value, so a markup sends '0' here
    // even though its own line follows.
    String posString = String.format(
            "%c%-40s%c%s%c%-4s%s\u001b%c%s",
            ( isNegative ? '-' : ' ' ),
            name1,
            ( discount.getType() != IFiscalPrinter.FPDiscountType.NONE && discount.getValue().isNegative() == false ? '1' : '0' ),
            valToString( quantity, 3 ),
            3,
            TTools.strMax( convertPl( code ), 4 ),
            valToString( price, 2 ),
            getVatDigit( vatRate ),
            valToString( wartoscBezRabatu, 2 ) );

    // The item line is sent before its discount line; code 24 below goes out only when
    // wartoscRabatu is not zero, so NONE discounts and zero-value discounts send a single line.
    sendAndCheck( 5, posString );

    //if discount then send discount info to printer
    if( wartoscRabatu.isZero() == false ){
      String discount2 = null;

      // A positive amount is a discount sent with a leading '-'; a negative one is a markup whose
      // sign is removed and replaced by a space. With the numbers above, 2.00 is sent as '-' plus
      // valToString(2.00), and -1.50 as ' ' plus valToString(1.50).
      if( wartoscRabatu.isPositive() ){
        //rabat - wartosc poprzedzona znakiem '-'
        discount2 = String.format( "-%s", valToString( wartoscRabatu, 2 ) );
      } else {
        //narzut - wartosc poprzedzona spacja
        discount2 = String.format( " %s", valToString( wartoscRabatu.negate(), 2 ) );
      }

      // The running total below grows by newTotal, the discounted value, not by the base value
      // sent in the item line.
      sendAndCheck( 24, discount2, false, false, false, false );
    }

    //jesli pozycja ujemna to zmniejszamy wartosc rachunku
    if( isNegative ){
      ( (TFiscalPrinterOmega14.TTransaction) openedReceiptId ).total = ( (TFiscalPrinterOmega14.TTransaction) openedReceiptId ).total.subtract( newTotal );
    } else {
      ( (TFiscalPrinterOmega14.TTransaction) openedReceiptId ).total = ( (TFiscalPrinterOmega14.TTransaction) openedReceiptId ).total.add( newTotal );
    }
  }

  /* Pozycja paragonu drukowana bez osobnej linii rabatu; przy rabacie lub narzucie
   * cena jednostkowa jest wyliczana jako wartosc pozycji / ilosc
   */
  protected void printRecItemNoDiscount( IFiscalPrinter.IFPTransactionId receiptId, String name, String code, IFiscalPrinter.IFPVatRate vatRate, INumber quantity, INumber price, IFiscalPrinter.IFPDiscount discount, boolean isNegative ) throws EFiscalPrinterException {

    // Same checks as printRecItem: the receipt id check first, then a simulated receipt returns
    // before the total or the printer is touched.
    throwBadReceiptId( receiptId );

    if( receiptId != null ){
      if( ( (TFiscalPrinterOmega14.TTransaction) receiptId ).simulateMode ){
        return;
      }
    }
    //wartosc pozycji z rabatem lub narzutem
    INumber wartosc = this.calculateItemValue( quantity, price, discount, getRecItemRoundupMethod() );

    // With any discount type other than NONE, the unit price becomes the discounted value divided
    // by the quantity to two decimals. The printer gets one line whose value field already holds
    // the discount. Because the price is rounded, quantity times price need not equal wartosc: a
    // wartosc of 10.00 for quantity 3 gives a price near 3.33, while 10.00 is still the value sent
    // and added to the total.
    if( discount.getType() != IFiscalPrinter.FPDiscountType.NONE ){
      price = wartosc.divideStd( quantity, 2 );
    }

    //align item name!
    name = formatItemName( name, vatRate, 1, 40, '.' );

    // Same layout as the item line in printRecItem, but the flag is '1' for any discount type
    // other than NONE, markups included, and the last field is the discounted wartosc.
    String posString = String.format(
            "%c%-40s%c%s%c%-4s%s\u001b%c%s",
            ( isNegative ? '-' : ' ' ),
            name,
            ( discount.getType() == IFiscalPrinter.FPDiscountType.NONE ? '0' : '1' ),
            valToString( quantity, 3 ),
            3,
            TTools.strMax( convertPl( code ), 4 ),
            valToString( price, 2 ),
            getVatDigit( vatRate ),
            valToString( wartosc, 2 ) );

    //jesli pozycja ujemna to zmniejszamy wartosc rachunku
    if( isNegative ){
      ( (TFiscalPrinterOmega14.TTransaction) openedReceiptId ).total = ( (TFiscalPrinterOmega14.TTransaction) openedReceiptId ).total.subtract( wartosc );
    } else {
      ( (TFiscalPrinterOmega14.TTransaction) openedReceiptId ).total = ( (TFiscalPrinterOmega14.TTransaction) openedReceiptId ).total.add( wartosc );
    }

    // The total is updated before this send, so when sendAndCheck throws, the running total
    // already includes the item.
    sendAndCheck( 5, posString );
  }

  /**
   * Closes the open receipt in a fixed order: general discount with code 25, total with code 7,
   * extra info lines with code 9 (75 for the NIP), the optional system-number barcode,
   * default-currency payments, foreign-currency payments and finally code 36. A simulated receipt
   * only gets resetReceipt. After a successful finish the receipt state is reset and the marketing
   * text is printed.
   */
  @Override
  public void endFiscalReceipt( IFiscalPrinter.IFPTransactionId receiptId, INumber total, IFiscalPrinter.IFPDiscount generalDiscount, IFiscalPrinter.IFPPayment[] payments, IFiscalPrinter.IFPTransactionExtInfo[] additionalPosInfos ) throws EFiscalPrinterException {
    throwBadReceiptId( openedReceiptId );

    if( receiptId != null ){
      // A simulated receipt is reset without anything being sent, so resetReceipt is the only
      // effect.
      if( ( (TFiscalPrinterOmega14.TTransaction) receiptId ).simulateMode ){
        resetReceipt();
        return;
      }
    }

    // A RATE discount goes out as ESC followed by one character whose code is
    // generalDiscount.getValue().asInteger(): if that gives 15, the character with code 15 is
    // sent. A zero rate sends nothing.
    if( generalDiscount.getType() == IFiscalPrinter.FPDiscountType.RATE ){
      if( ( generalDiscount.getValue().isZero() == false ) ){
        sendAndCheck( 25, String.format( "\u001b%c", generalDiscount.getValue().asInteger() ), false, false, false, false );
      }
    }

    // A VALUE discount is only sent when non-zero; a RATE discount never reaches this branch, and
    // NONE skips both.
    if( generalDiscount.getType() == IFiscalPrinter.FPDiscountType.VALUE ){
      if( generalDiscount.getValue().isZero() == false ){
        // A VALUE discount positive amount is sent with '-', a markup with a space. valToString
        // gets the absolute value here, as in the item discount path, which negates a markup first.
        sendAndCheck( 25, String.format( "%c%s", ( generalDiscount.getValue().isPositive() ? '-' : ' ' ), valToString( generalDiscount.getValue().abs(), 2 ) ), false, false, false, false );
      }
    }

    // The total goes out after the general discount and before any extra info or payment,
    // formatted to two decimals by valToString.
    sendAndCheck( 7, valToString( total, 2 ), false, false, false, false );

    // Each extra info value is cut with TTools.strMax to its field width and right-aligned by the
    // %Ns width, so short values get leading spaces; info types not listed in the switch are
    // skipped without output.
    for( IFiscalPrinter.IFPTransactionExtInfo info : additionalPosInfos ){
      switch ( info.getType() ){
        case CUSTOMER_CARD:
          // The customer card line starts with '>' and fills 31 columns before the newline.
          sendAndCheck( 9, String.format( ">%31s\n", TTools.strMax( info.getInfo(), 31 ) ), false, false, false, false );
          break;
        case LS_POINTS:
          sendAndCheck( 9, convertPl( String.format( Messages.getInstance().getString( "TFiscalPrinterElzabMera301._pkt._biez_tran.%8s" ), TTools.strMax( info.getInfo(), 8 ) ) ), false, false, false, false );
          break;
        case LS_POINTS_TOTAL:
          sendAndCheck( 9, convertPl( String.format( Messages.getInstance().getString( "TFiscalPrinterElzabMera301._pkt._razem%13s" ), TTools.strMax( info.getInfo(), 13 ) ) ), false, false, false, false );
          break;
        case TRANSACTION_NUMBER:
          sendAndCheck( 9, String.format( Messages.getInstance().getString( "TFiscalPrinterElzabMera301._systemowy%22s" ), TTools.strMax( info.getInfo(), 22 ) ), false, false, false, false );
          break;
        // The NIP goes out with its own code 75, padded or cut to exactly 42 characters with NUL
        // characters. The extra status byte is read immediately afterwards, so it is consumed
        // before the next command is sent.
        case NIP_NUMBER:
          //NIP dopelniony do 42 znakow
          sendAndCheck( 75, TTools.strMinMax( info.getInfo(), 42, 42, (char) 0 ), false, false, false, false );
          //wait one byte for NIP status
          getResponseByte();
          break;
        // The license plate text is cut to 23 characters before it is placed in the message
        // template.
        case CAR_LICENSE_PLATE:
          //do nawiasu sa dostepne max 23 znaki
          sendAndCheck( 9, String.format( Messages.getInstance().getString( "TFiscalPrinterElzabMera301._rejestr.%23s" ), TTools.strMax( info.getInfo(), 23 ) ), false, false, false, false );
          break;
        // Mileage line: '=' then the value right-aligned in 24 columns.
        case CAR_MILEAGE:
          sendAndCheck( 9, String.format( "=%24s\n", TTools.strMax( info.getInfo(), 24 ) ), false, false, false, false );
          break;
        default:
          break;
      }
    }

    // When cfgPrintBarcodeSystemNo is set, a barcode built from the open transaction's system
    // number and ECR number is printed as an 'A' line, right-aligned in at least 15 columns.
    if( cfgPrintBarcodeSystemNo ){
      String recpbarcode = this.createBarCode( ( (TFiscalPrinterOmega14.TTransaction) openedReceiptId ).getsystemNo(), ( (TFiscalPrinterOmega14.TTransaction) openedReceiptId ).getEcrNumber(), null, null );
      sendAndCheck( 9, String.format( "A%15s\n", recpbarcode ), false, false, false, false );
    }

    // paymentNo numbers the payment lines from 1 across both loops. Each sent payment form takes
    // the next number, so cash 50.00 plus card 20.00 gives cash 1 and card 2, and a later foreign
    // payment gets 3.
    int paymentNo = 1;
    for( IFiscalPrinter.IFPPayment payment : payments ){
      //wydruk tylko gdy platnosci domyslna waluta
      if( payment.isDefaultCurrency() ){
        // Cash is sent without a zero check, so every default-currency payment produces a cash
        // line, and it takes its number before the other forms of the same payment.
        sendPayment( paymentNo++, Messages.getInstance().getString( "TFiscalPrinterElzabMera301.GOTOWKA_" ), payment.getCash(), false );
        if( payment.getCard().isZero() == false ){
          sendPayment( paymentNo++, Messages.getInstance().getString( "TFiscalPrinterElzabMera301.KARTA" ), payment.getCard(), false );
        }
        if( payment.getCheck().isZero() == false ){
          sendPayment( paymentNo++, Messages.getInstance().getString( "TFiscalPrinterElzabMera301.CZEKIEM" ), payment.getCheck(), false );
        }
        if( payment.getCoupon().isZero() == false ){
          sendPayment( paymentNo++, Messages.getInstance().getString( "TFiscalPrinterElzabMera301.BONEM" ), payment.getCoupon(), false );
        }
        if( payment.getCredit().isZero() == false ){
          sendPayment( paymentNo++, Messages.getInstance().getString( "TFiscalPrinterElzabMera301.KARTA_KRED." ), payment.getCredit(), false );
        }
        if( payment.getMoneyTransfer().isZero() == false ){
          sendPayment( paymentNo++, Messages.getInstance().getString( "TFiscalPrinterElzabMera301.PRZELEWEM" ), payment.getMoneyTransfer(), false );
        }
        if( payment.getResidual().isZero() == false ){
          sendPayment( paymentNo++, Messages.getInstance().getString( "TFiscalPrinterElzabMera301.INNA_FORMA" ), payment.getResidual(), false );
        }

        if( payment.getChange().isZero() == false ){
          // Change is sent with number 1 and the last argument true, and it does not advance
          // paymentNo, so it never shifts the numbering of later payments.
          sendPayment( 1, Messages.getInstance().getString( "TFiscalPrinterElzabMera301.GOTOWKA" ), payment.getChange(), true );
        }
      }
    }

    //wysylanie platnosci w walucie innej niz domyslna
    for( IFiscalPrinter.IFPPayment payment : payments ){
      // A foreign-currency payment is sent only when its amount in that currency is non-zero. The
      // label shows that amount and the currency code, for example '10.00 EUR', while the value
      // passed is getTotal().
      if( ( payment.isDefaultCurrency() == false ) && ( payment.getTotalInCurrency().isZero() == false ) ){
        String nameReg = String.format( "%s %s", payment.getTotalInCurrency().toStringFormatted( "0.00" ), payment.getCurrencyCode() );

        sendPayment( paymentNo++, nameReg, payment.getTotal(), false );

        // Change in a foreign currency is labelled with its amount in that currency but sent with
        // getChange(); unlike local change it takes and advances paymentNo.
        if( payment.getChangeInCurrency().isZero() == false ){
          //reszta w walucie
          nameReg = String.format( "%s %s", payment.getChangeInCurrency().toStringFormatted( "0.00" ), payment.getCurrencyCode() );
          // Change in a foreign currency is sent as its amount in the default currency, like the
          // payment above. Unlike local change, it uses and advances the payment counter.
          sendPayment( paymentNo++, nameReg, payment.getChange(), true );
        }
      }
    }

    //koniec wydruku paragonu
    if( sendAndCheck( 36, "", true, true, false, false ) == false ){
      // A false result from code 36 raises the exception before resetReceipt, so the receipt state
      // is not cleared on this path.
      throw new EFiscalPrinterException( Messages.getInstance().getString( "TFiscalPrinterElzabMera301.Blad_podczas_wydruku_paragonu" ) );
    }
    debugIt( "", Messages.getInstance().getString( "TFiscalPrinterElzabMera301.###_Zakonczono_poprawnie" ), 0 );
    // The receipt state is cleared only after code 36 has succeeded and the debug entry is
    // written.
    resetReceipt();
    //send marketing notice
    try{
      // Marketing text is printed after the reset, and any Exception from it is caught and
      // ignored, so a failure there does not turn a finished receipt into an error.
      printMarketingText( additionalPosInfos );
    } catch( Exception e ){
    }
  }

  /**
   * Builds a card payment receipt in one buffer: '54', then '10' for ordinary or '30' for type 'R'
   * transactions, the common header from printEFTHeader and a DCC block when the DCC currency
   * amount is positive. A run of fixed field codes follows, then the EMV fields and, for DCC, the
   * declaration. The '95' or 'A5' line also follows the 'R' test, and marketingText picks 'A6'
   * over '96'. Unlike printRTAP and printRTAN, this receipt sends '85', 'D5', 'E5' and 'F5'.
   */
  @Override
  public void printRTAS( ICardPaymentPrinter.IEFTPrintableData data, boolean marketingText ) throws ECardPaymentPrinterException {

    try{
      StringBuilder builder = new StringBuilder();
      builder.append( "54" );

      // compareTo against 0 is a plain equality test on the type string; any type other than 'R',
      // including an empty one, takes the '10' branch.
      if( data.getTransactionType().compareTo( "R" ) != 0 ){
        builder.append( "10" );
      } else {
        builder.append( "30" );
      }
      // ESC Q is appended in a finally, so the buffer is closed however the inner block ends; when
      // a helper throws, the exception still propagates and nothing is sent.
      try{
        //naglowek pokwitowania
        builder.append( printEFTHeader( data ) );

        //DCC
        if( data.getDCC_CurrencyAmount().isPositive() ){

          // DCC data sits between the header and the fixed lines, and the same positive-amount
          // test later adds the declaration, so the two DCC parts appear together or not at all.
          builder.append( printDCCTransaction( data ) );
        }

        builder.append( "85\n" );
        if( data.getTransactionType().compareTo( "R" ) != 0 ){
          builder.append( "95\n" );
        } else {
          builder.append( "A5\n" );
        }
        builder.append( "D5\n" );
        builder.append( "E5\n" );
        builder.append( "F5\n" );

        builder.append( "46\n" );

        if( marketingText ){
          builder.append( "A6\n" );
        } else {
          builder.append( "96\n" );
        }
        builder.append( "B6\n" );

        //pola EMV
        builder.append( printEMVFields( data ) );

        builder.append( "D8\n" );

        //deklaracja DCC, jesli byla zaplata DCC
        if( data.getDCC_CurrencyAmount().isPositive() ){
          builder.append( printDCCDeclaration( data ) );
        }
      } finally {
        //koniec nadruku
        builder.append( "\u001bQ" );
      }
      // The whole buffer goes out in one code 115 call; an EFiscalPrinterException from it or from
      // the helpers is rewrapped as ECardPaymentPrinterException with a bundle message.
      sendAndCheck( 115, builder.toString(), true, true, false, false );
    } catch( EFiscalPrinterException e ){
      throw new ECardPaymentPrinterException( Messages.getInstance().getString( "TFiscalPrinterElzabMera302.Blad_podczas_wydruku_pokwitowania_zaplaty_na_drukarce" ), e );
    }
  }

  /**
   * Same layout as printRTAS except for the fixed lines after the DCC block: '05', '55' and '65'
   * replace '85', the 'R'-dependent '95' or 'A5' line, and 'D5' to 'F5'.
   */
  @Override
  public void printRTAP( ICardPaymentPrinter.IEFTPrintableData data, boolean marketingText ) throws ECardPaymentPrinterException {
    try{
      StringBuilder builder = new StringBuilder();
      builder.append( "54" );

      if( data.getTransactionType().compareTo( "R" ) != 0 ){
        builder.append( "10" );
      } else {
        builder.append( "30" );
      }
      try{
        //naglowek pokwitowania
        builder.append( printEFTHeader( data ) );

        //DCC
        if( data.getDCC_CurrencyAmount().isPositive() ){

          builder.append( printDCCTransaction( data ) );
        }
        builder.append( "05\n" );

        builder.append( "55\n" );

        builder.append( "65\n" );

        builder.append( "46\n" );

        if( marketingText ){
          builder.append( "A6\n" );
        } else {
          builder.append( "96\n" );
        }

        builder.append( "B6\n" );

        //pola EMV
        builder.append( printEMVFields( data ) );

        builder.append( "D8\n" );

        //deklaracja DCC, jesli byla zaplata DCC
        if( data.getDCC_CurrencyAmount().isPositive() ){
          builder.append( printDCCDeclaration( data ) );
        }
      } finally {
        //koniec nadruku
        builder.append( "\u001bQ" );
      }
      sendAndCheck( 115, builder.toString(), true, true, false, false );
    } catch( EFiscalPrinterException e ){
      throw new ECardPaymentPrinterException( Messages.getInstance().getString( "TFiscalPrinterElzabMera302.Blad_podczas_wydruku_pokwitowania_zaplaty_na_drukarce" ), e );
    }
  }

  /**
   * Same as printRTAP without the '65' and '46' lines, so the marketing choice follows '55'
   * directly.
   */
  @Override
  public void printRTAN( ICardPaymentPrinter.IEFTPrintableData data, boolean marketingText ) throws ECardPaymentPrinterException {
    try{
      StringBuilder builder = new StringBuilder();
      builder.append( "54" );

      if( data.getTransactionType().compareTo( "R" ) != 0 ){
        builder.append( "10" );
      } else {
        builder.append( "30" );
      }
      try{
        //naglowek pokwitowania
        builder.append( printEFTHeader( data ) );

        //DCC
        if( data.getDCC_CurrencyAmount().isPositive() ){

          builder.append( printDCCTransaction( data ) );
        }
        builder.append( "05\n" );

        builder.append( "55\n" );

        if( marketingText ){
          builder.append( "A6\n" );
        } else {
          builder.append( "96\n" );
        }
        builder.append( "B6\n" );

        //pola EMV
        builder.append( printEMVFields( data ) );

        builder.append( "D8\n" );

        //deklaracja DCC, jesli byla zaplata DCC
        if( data.getDCC_CurrencyAmount().isPositive() ){
          builder.append( printDCCDeclaration( data ) );
        }
      } finally {
        //koniec nadruku
        builder.append( "\u001bQ" );
      }
      sendAndCheck( 115, builder.toString(), true, true, false, false );
    } catch( EFiscalPrinterException e ){
      throw new ECardPaymentPrinterException( Messages.getInstance().getString( "TFiscalPrinterElzabMera302.Blad_podczas_wydruku_pokwitowania_zaplaty_na_drukarce" ), e );
    }
  }

  /**
   * Uses '40' in place of the type-dependent '10' or '30' and adds the receipt message as a 'C3'
   * line after the header. It has no DCC parts, whatever the DCC amount, and sends '18' where the
   * other receipts send their status codes.
   */
  @Override
  public void printRTD( ICardPaymentPrinter.IEFTPrintableData data, boolean marketingText ) throws ECardPaymentPrinterException {
    try{
      StringBuilder builder = new StringBuilder();
      builder.append( "54" );

      builder.append( "40" );

      try{
        //naglowek pokwitowania
        builder.append( printEFTHeader( data ) );

        // The message is right-aligned to at least 33 columns; %33s is only a minimum width, so a
        // longer message prints at full length.
        builder.append( String.format( "C3%33s\n", data.getMessageReceipt() ) );
        builder.append( "05\n" );

        builder.append( "18\n" );

        builder.append( "46\n" );

        if( marketingText ){
          builder.append( "A6\n" );
        } else {
          builder.append( "96\n" );
        }
        builder.append( "B6\n" );

        //pola EMV
        builder.append( printEMVFields( data ) );
        builder.append( "D8\n" );
      } finally {
        //koniec nadruku
        builder.append( "\u001bQ" );
      }
      sendAndCheck( 115, builder.toString(), true, true, false, false );
    } catch( EFiscalPrinterException e ){
      throw new ECardPaymentPrinterException( Messages.getInstance().getString( "TFiscalPrinterElzabMera302.Blad_podczas_wydruku_pokwitowania_zaplaty_na_drukarce" ), e );
    }
  }

  /**
   * Builds a short receipt without printEFTHeader: only the POS number, the cashier name cut to 17
   * characters and the POS transaction number, then '05', '45', '46', the marketing choice, 'B6',
   * the EMV fields and 'D8'. There is no inner try/finally, so ESC Q is appended straight before
   * sending.
   */
  @Override
  public void printRTE( ICardPaymentPrinter.IEFTPrintableData data, boolean marketingText ) throws ECardPaymentPrinterException {
    try{
      StringBuilder builder = new StringBuilder();
      builder.append( "54" );

      builder.append( "40" );

      //nazwa kasjera skracana do 17 znakow
      String cashierName2 = TTools.strMax( convertPl( data.getPOSCashierName() ), 17 );

      builder.append( String.format( "C0%10s\n", String.valueOf( data.getPOSNumber() ) ) );
      builder.append( String.format( "D0%17s\n", cashierName2 ) );

      builder.append( String.format( "B1%18s\n", String.valueOf( data.getPOSTransactionNumber() ) ) );

      builder.append( "05\n" );

      builder.append( "45\n" );

      builder.append( "46\n" );

      if( marketingText ){
        builder.append( "A6\n" );
      } else {
        builder.append( "96\n" );
      }
      builder.append( "B6\n" );

      //pola EMV
      builder.append( printEMVFields( data ) );
      builder.append( "D8\n" );
      //koniec nadruku
      builder.append( "\u001bQ" );

      sendAndCheck( 115, builder.toString(), true, true, false, false );
    } catch( EFiscalPrinterException e ){
      throw new ECardPaymentPrinterException( Messages.getInstance().getString( "TFiscalPrinterElzabMera302.Blad_podczas_wydruku_pokwitowania_zaplaty_na_drukarce" ), e );
    }
  }

  @Override
  public void printRTC( ICardPaymentPrinter.IEFTPrintableData data, boolean marketingText ) throws ECardPaymentPrinterException {
    //wydruk identyczny jak dla RTD
    printRTD( data, marketingText );
  }

  /**
   * Returns the header lines shared by the RTAS, RTAP, RTAN and RTD receipts; each line is a
   * two-character field code, a right-aligned value and a newline. The transaction number is
   * printed twice, under '21' and '81' at different widths. TID and MID are cut to 8 and 16
   * characters before padding.
   */
  protected String printEFTHeader( ICardPaymentPrinter.IEFTPrintableData data ) throws EFiscalPrinterException {
    StringBuilder builder = new StringBuilder();
    // The transaction time is formatted as two-digit year, month and day joined by '-', then the
    // 24-hour hour and minute, and is right-aligned in 22 columns on the 'A0' line.
    String transactionDate = String.format( "%1$ty-%1$tm-%1$td %1$tR", data.getDateTimeTransaction() );
    builder.append( String.format( "A0%22s\n", transactionDate ) );
    builder.append( "B0\n" );
    //nazwa kasjera skracana do 17 znakow
    String cashierName2 = TTools.strMax( convertPl( data.getPOSCashierName() ), 17 );

    // POS number and cashier name share the 'C0' and 'D0' codes with printRTE and printBill, which
    // build the same two lines themselves.
    builder.append( String.format( "C0%10s\n", String.valueOf( data.getPOSNumber() ) ) );
    builder.append( String.format( "D0%17s\n", cashierName2 ) );
    builder.append( String.format( "21%25s\n", String.valueOf( data.getTransactionNumber() ) ) );
    String cardAcceptorTerminalIdentification = TTools.strMax( data.getCardAcceptorTerminalIdentification(), 8 );
    String cardAcceptorIdentificationCodeMID = TTools.strMax( data.getCardAcceptorIdentificationCodeMID(), 16 );

    //51 - TID
    builder.append( String.format( "51%11s\n", cardAcceptorTerminalIdentification ) );
    //61 - MID
    builder.append( String.format( "61%18s\n", cardAcceptorIdentificationCodeMID ) );
    //71 - batch no
    builder.append( String.format( "71%8s\n", String.valueOf( data.getBatchNumber() ) ) );

    //81 - transaction
    builder.append( String.format( "81%20s\n", String.valueOf( data.getTransactionNumber() ) ) );
    builder.append( String.format( "B1%18s\n", String.valueOf( data.getPOSTransactionNumber() ) ) );

    builder.append( String.format( "F1%32s\n", TTools.strMax( data.getCardName(), 32 ) ) );

    // The masked account number is followed by the card data input mode in brackets, and the pair
    // is cut to 20 characters, so a long account number can push the mode off the line.
    String addon = data.getPrimaryAccountNumber_Receipt() + " (" + data.getCardDataInputModeIndicator() + ")";
    // expirationDate holds the last two digits of the expiry year and expirationMonth the month
    // counted from 1, since Calendar.MONTH counts from 0. A year ending in 00 masks both values as
    // '**'. The '12' line then prints year before month.
    String expirationDate = String.format( "%02d", ( data.getDateExpiration().get( Calendar.YEAR ) ) % 100 );
    String expirationMonth = String.format( "%02d", ( data.getDateExpiration().get( Calendar.MONTH ) + 1 ) );
    if( expirationDate.equals( "00" ) ){
      expirationMonth = "**";
      expirationDate = "**";
    }

    builder.append( String.format( "02%20s\n", TTools.strMax( addon, 20 ) ) );
    builder.append( String.format( "12%8s\n", expirationDate + "/" + expirationMonth ) );
    builder.append( "22\n" );

    // The reference line appears only for a non-empty reference code; it is prefixed 'Ref:' and
    // cut to 23 characters in total. The approval code is tested only for length, so its getter
    // must not return null.
    if( ( data.getReferenceCode() != null ) && ( data.getReferenceCode().length() > 0 ) ){
      builder.append( String.format( "32%23s\n", TTools.strMax( "Ref:" + data.getReferenceCode(), 23 ) ) );
    }
    if( data.getApprovalCode().length() > 0 ){
      builder.append( String.format( "62%22s\n", TTools.strMax( data.getApprovalCode(), 22 ) ) );
    }

    //kwota transakcji (w groszach)
    INumber amountTransaction = TNumbersFactory.createNumber( data.getAmountTransaction() ).divideStd( TNumbersFactory.createNumber( 100 ), 2 );
    // The amount arrives in grosze and is divided by 100 to two places, so 12345 prints as '123.45
    // PLN'. Type 'R' uses field '23', every other type 'E2'.
    String transactionType = data.getTransactionType().equals( "R" ) ? "23" : "E2";
    builder.append( String.format( "%s%29s\n", transactionType, amountTransaction.toStringFormatted( "0.00" ) + " PLN" ) );
    // Cashback appears as an 'A8' line only when non-zero.
    if( data.getCashbackAmountAuthorized().isZero() == false ){
      builder.append( String.format( "A8%15s\n", data.getCashbackAmountAuthorized().toStringFormatted( "0.00" ) + " PLN" ) );
    }

    return builder.toString();
  }

  /**
   * Appends one line per non-empty EMV value, each cut to 33 characters under its own field code,
   * plus an operator line when a service is set; with nothing set it returns an empty string and
   * the receipt gets no EMV lines. The EMV getters are only tested for length, so they must return
   * non-null strings.
   */
  protected String printEMVFields( ICardPaymentPrinter.IEFTPrintableData data ) throws EFiscalPrinterException {
    StringBuilder builder = new StringBuilder();

    if( data.getEMV_AID().length() != 0 ){
      builder.append( String.format( "C6%33s\n", TTools.strMax( data.getEMV_AID(), 33 ) ) );
    }
    if( data.getEMV_ATC().length() != 0 ){
      builder.append( String.format( "E6%33s\n", TTools.strMax( data.getEMV_ATC(), 33 ) ) );
    }
    if( data.getEMV_AAC().length() != 0 ){
      builder.append( String.format( "F6%33s\n", TTools.strMax( data.getEMV_AAC(), 33 ) ) );
    }
    if( data.getEMV_TC().length() != 0 ){
      builder.append( String.format( "07%33s\n", TTools.strMax( data.getEMV_TC(), 33 ) ) );
    }
    if( data.getEMV_ARQC().length() != 0 ){
      builder.append( String.format( "27%33s\n", TTools.strMax( data.getEMV_ARQC(), 33 ) ) );
    }
    // 'Operator: ' takes 10 of the 22 characters, so only the first 12 characters of the service
    // name survive the cut.
    if( ( data.getService() != null ) && ( data.getService().length() > 0 ) ){
      builder.append( String.format( "D7%22s\n", TTools.strMax( "Operator: " + data.getService(), 22 ) ) );
    }

    return builder.toString();
  }

  /**
   * Builds the DCC block: the fixed 'F3' and '04' lines and the amount converted from grosze,
   * under field '24' for type 'R' and '34' otherwise. Then come the conversion rate to four
   * decimals, the commission when non-zero, the markup, 'C4', 'E4' and the amount in the card
   * currency with its code.
   */
  protected String printDCCTransaction( ICardPaymentPrinter.IEFTPrintableData data ) throws EFiscalPrinterException {
    StringBuilder builder = new StringBuilder();
    builder.append( "F3\n" );
    builder.append( "04\n" );
    //kwota (w groszach)
    INumber amountTransaction = TNumbersFactory.createNumber( data.getAmountTransaction() ).divideStd( TNumbersFactory.HUNDRED, 2 );
    String transactionType = data.getTransactionType().equals( "R" ) ? "24" : "34";
    builder.append( String.format( "%s%11s\n", transactionType, amountTransaction.toStringFormatted( "0.00" ) ) );
    //kurs wymiany
    builder.append( String.format( "44%11s\n", data.getDCC_ConversionRate().toStringFormatted( "0.0000" ) ) );
    // The commission line is skipped for zero; the markup line after it is always printed and
    // joins the markup value to '%' by string concatenation, not through toStringFormatted.
    if( data.getDCC_ConversionCommision().isZero() == false ){
      builder.append( String.format( "64%11s\n", data.getDCC_ConversionCommision().toStringFormatted( "0.00" ) ) );
    }
    //narzut
    builder.append( String.format( "74%11s\n", data.getDCC_ConversionMarkUp() + "%" ) );
    builder.append( "C4\n" );
    builder.append( "E4\n" );
    //kwota w walucie
    builder.append( String.format( "F4%38s\n", data.getDCC_CurrencyAmount().toStringFormatted( "0.00" ) + " " + data.getDCC_CurrencyShortcut() ) );
    return builder.toString();
  }

  /**
   * Builds the declaration lines that printRTAS, printRTAP and printRTAN append for DCC payments.
   * With declType set to CARDPOINT, a card name containing 'VISA' in any case gets the 'F8' to
   * 'DA' set and one containing 'MASTERCARD' gets the 'B9' to '5B' set. 'VISA' is tested first,
   * and any other card gets only 'E8', '4C' and '5C'.
   */
  protected String printDCCDeclaration( ICardPaymentPrinter.IEFTPrintableData data ) throws EFiscalPrinterException {
    StringBuilder builder = new StringBuilder();
    //rodzaj deklaracji
    String declType = "CARDPOINT";

    builder.append( "E8\n" );

    //VISA
    if( data.getCardName().toUpperCase().contains( "VISA" ) ){
      //commands for cardpoint
      if( declType.toUpperCase().equals( "CARDPOINT" ) ){
        builder.append( "F8\n" );
        builder.append( "09\n" );
        // Formatting an empty string with %4s yields four spaces, so this line is '19' followed by
        // four blanks; the same pattern gives blank fixed-width values on '59', '8A', 'C9' and
        // 'DA'.
        builder.append( String.format( "19%4s\n", "" ) );
        builder.append( "29\n" );
        builder.append( "39\n" );
        builder.append( "49\n" );
        builder.append( String.format( "59%4s\n", "" ) );
        builder.append( "79\n" );
        // The DCC currency code is right-aligned in six columns here and again on the 'DA' line of
        // the same set.
        builder.append( String.format( "89%6s\n", data.getDCC_CurrencyShortcut() ) );
        builder.append( "99\n" );
        builder.append( "A9\n" );
        builder.append( "3A\n" );
        builder.append( "4A\n" );
        builder.append( "5A\n" );
        builder.append( "6A\n" );
        builder.append( "7A\n" );
        builder.append( String.format( "8A%6s\n", "" ) );
        builder.append( "9A\n" );
        builder.append( "AA\n" );
        builder.append( "BA\n" );
        builder.append( "CA\n" );
        builder.append( String.format( "DA%6s\n", data.getDCC_CurrencyShortcut() ) );
        //commands for polcard
      } else {
        if( declType.toUpperCase().equals( "POLCARD" ) ){
          builder.append( "6B\n" );
          builder.append( "7B\n" );
          builder.append( "8B\n" );
          builder.append( "9B\n" );
          builder.append( "AB\n" );
          builder.append( "BB\n" );
          builder.append( "CB\n" );
          builder.append( "DB\n" );
          builder.append( String.format( "EB%5s\n", "" ) );
        }
      }
      //MASTERCARD
    } else {
      if( data.getCardName().toUpperCase().contains( "MASTERCARD" ) ){
        //commands for cardpoint
        if( declType.toUpperCase().equals( "CARDPOINT" ) ){
          builder.append( "B9\n" );
          builder.append( String.format( "C9%4s\n", "" ) );
          builder.append( "D9\n" );
          builder.append( "E9\n" );
          builder.append( "F9\n" );
          builder.append( "0A\n" );
          builder.append( "1A\n" );
          builder.append( "2A\n" );
          builder.append( "3A\n" );
          builder.append( "BA\n" );
          builder.append( "CA\n" );
          builder.append( String.format( "DA%4s\n", "" ) );
          builder.append( "EA\n" );
          builder.append( "FA\n" );
          builder.append( "0B\n" );
          builder.append( "1B\n" );
          builder.append( "2B\n" );
          builder.append( "3B\n" );
          builder.append( "4B\n" );
          builder.append( "5B\n" );
          //commands for polcard
        } else {
          if( declType.toUpperCase().equals( "POLCARD" ) ){
            builder.append( "FB\n" );
            builder.append( "0C\n" );
            builder.append( "1C\n" );
            builder.append( "2C\n" );
            builder.append( "3C\n" );
          }
        }
      }
    }
    // '4C' and '5C' close the declaration for every card, including names that matched neither
    // test.
    builder.append( "4C\n" );
    builder.append( "5C\n" );
    return builder.toString();
  }

  /**
   * Drukuje bon: kwota, opis (do czterech wierszy), okres waznosci i kod kreskowy.
   */
  @Override
  public void printCoupon( ICouponsPmtCoupon coupon, String num ) throws ECouponsException {

    String dateRangeFrom = "-";
    String dateRangeTo = "-";

    try{
      StringBuilder builder = new StringBuilder();
      // The coupon buffer starts with '93' and '30'. '81' carries 14 blank columns and '91' the
      // coupon number right-aligned in 13.
      builder.append( "93" );

      builder.append( "30" );

      builder.append( String.format( "81%14s\n", "" ) );
      builder.append( String.format( "91%13s\n", num ) );
      //jesli procentowy 
      if( coupon.getCouponAmountType() == ICouponsPmtCoupon.CouponAmountType.procent ){
        builder.append( String.format( "52%34s\n", coupon.getAmount().toStringFormatted( "0.00" ) + " %" ) );
      } else {
        builder.append( String.format( "52%34s\n", coupon.getAmount().toStringFormatted( "0.00" ) + ( ( coupon.getCurrencyCode() != null ) && ( coupon.getCurrencyCode().length() > 0 ) ? " " + coupon.getCurrencyCode() : " PLN" ) ) );
      }

      //jesli ma opis to drukuj opis
      if( ( coupon.getDescription() != null ) && ( coupon.getDescription().length() > 0 ) ){
        String width1str = convertPl( coupon.getDescription() );
        // Descriptions shorter than 34 characters fit on the '56' line. Longer ones put their
        // first 33 characters there and split the rest into 40-character chunks for '66', '76' and
        // '86'; chunks after the third are dropped, so at most 153 characters print. Example: 100
        // characters give 33 on '56', 40 on '66' and 27 on '76'. Newlines are replaced with spaces
        // only after the split, so they count toward these lengths.
        if( width1str.length() < 34 ){
          builder.append( String.format( "56%34s\n", width1str.replaceAll( "\n", " " ) ) );
        } else {
          //pierwsze 33 znaki
          builder.append( String.format( "56%34s\n", width1str.substring( 0, 33 ).replaceAll( "\n", " " ) ) );
          //nastepne wiersze po 40 znakow (maksymalnie trzy)
          String[] lines = TTools.split( width1str.substring( 33 ), 40 );

          for( int i = 0; i < lines.length; i++ ){
            String line = lines[i];
            switch( i ){
              case 0:
                builder.append( String.format( "66%40s\n", line.replaceAll( "\n", " " ) ) );
                break;
              case 1:
                builder.append( String.format( "76%40s\n", line.replaceAll( "\n", " " ) ) );
                break;
              case 2:
                builder.append( String.format( "86%40s\n", line.replaceAll( "\n", " " ) ) );
                break;
            }
          }
        }
      }
      // The validity header comes from the message bundle and goes through convertPl before being
      // right-aligned in 27 columns.
      builder.append( String.format( "96%27s\n", convertPl( Messages.getInstance().getString( "TFiscalPrinterElzabMera302.DATA_WAZNOSCI_BONU" ) ) ) );

      //brakujaca data drukowana jako "-"
      if( coupon.getValidFrom() != null ){
        dateRangeFrom = coupon.getValidFrom().toStringFormatted( "dd-MM-yyyy" );
      }
      if( coupon.getValidTo() != null ){
        dateRangeTo = coupon.getValidTo().toStringFormatted( "dd-MM-yyyy" );
      }
      // The range line joins the 'from' label, the start date, the 'to' label and the end date,
      // with each date as dd-MM-yyyy; this line does not go through convertPl.
      builder.append( String.format( "07%40s\n", Messages.getInstance().getString( "TFiscalPrinterElzabMera302.OD_" ) + dateRangeFrom + Messages.getInstance().getString( "TFiscalPrinterElzabMera302._DO_" ) + dateRangeTo ) );
      // The barcode is cut to 16 characters and sent without padding, straight after the '09'
      // code.
      builder.append( String.format( "09%s\n", TTools.strMax( coupon.getBarcode(), 16 ) ) );
      builder.append( "\u001bQ" ); //esc + Q        - zakoncz wydruk
      sendAndCheck( 115, builder.toString(), true, true, false, false );
    } catch( EFiscalPrinterException e ){
      // Printer errors surface as ECouponsException carrying the cause and false as the last
      // argument.
      throw new ECouponsException( Messages.getInstance().getString( "TFiscalPrinterElzabMera302.Blad_podczas_wydruku_bonu" ), e, false );
    }
  }

  /**
   * Returns true unconditionally; printCoupon above prints coupons on this printer.
   */
  @Override
  public boolean isCouponPrinterAvailable() {
    return true;
  }

  /**
   * Builds a prepaid top-up confirmation that starts with '04' and '30'. It holds the POS number,
   * cashier, optional TID, product and serial lines, amount, transaction date and optional expiry,
   * the transaction number, a '33' or '23' line chosen by signatureCopy, the wrapped instructions
   * and finally the code. The whole buffer is sent once with code 115, and printer errors become
   * EPrepaidPrinterException.
   */
  @Override
  public void printPrepaid( IPrepaidPrintableData data, boolean signatureCopy ) throws EPrepaidPrinterException {

    try{
      StringBuilder builder = new StringBuilder();
      builder.append( "04" );

      String opcjaPrintowania = "30";
      builder.append( String.format( "%s", opcjaPrintowania ) );

      String posNo = String.valueOf( data.getPOSNumber() );

      //nazwa kasjera skracana do 17 znakow
      String CashierName = TTools.strMax( convertPl( data.getCashierName() ), 17 );

      // The widths %3s and %11s are minimums, not limits: a cashier name already cut to 17
      // characters prints in full even though its field width is 11.
      builder.append( String.format( "01%3s\n", posNo ) );	//- Identyfikator kasy
      builder.append( String.format( "11%11s\n", CashierName ) );	//- Identyfikator kasjera
      // A present TID is cut to 10 characters and followed by an empty '51' line; with no TID
      // neither line is sent. getTID must not return null, because only its length is tested.
      if( data.getTID().length() != 0 ){
        builder.append( String.format( "41%10s\n", TTools.strMax( data.getTID(), 10 ) ) );	//- TID terminala
        builder.append( String.format( "51%s\n", "" ) );
      }
      if( data.getProductName().length() != 0 ){
        builder.append( String.format( "71%31s\n", TTools.strMax( convertPl( data.getProductName() ), 31 ) ) ); //- Nazwa produktu
      }

      // The amount is printed as stored, to two decimals, without the grosze conversion used on
      // the card receipts.
      builder.append( String.format( "02%20s\n", data.getValue().toStringFormatted( "0.00" ) ) );  	//- Kwota transakcji

      if( data.getSerialNo().length() != 0 ){
        builder.append( String.format( "72%20s\n", TTools.strMax( data.getSerialNo(), 20 ) ) ); //- Numer seryjny
      }

      builder.append( String.format( "82\n" ) );

      // The date label and the current date share the '92' line; %1$tF %1$tT renders the date as
      // yyyy-MM-dd HH:mm:ss.
      builder.append( String.format( "92%s", convertPl( Messages.getInstance().getString( "TFiscalPrinterElzabMera302.Data_transakcji_" ) ) ) );

      builder.append( String.format( "%1$tF %1$tT\n", data.getDateTimeCurrent() ) );  //- Data transakcji

      // An expiry date adds an '03' line and switches the transaction-number line to a second
      // message template; without one the first template is used. Both templates receive
      // getHashCode as the value.
      if( data.getDateTimeExpiration() != null ){
        builder.append( String.format( "03%s", convertPl( Messages.getInstance().getString( "TFiscalPrinterElzabMera302.Data_waznosci___" ) ) ) );
        builder.append( String.format( "%1$tF %1$tT\n", data.getDateTimeExpiration() ) );  //- Data waznosci

        builder.append( String.format( Messages.getInstance().getString( "TFiscalPrinterElzabMera302.13Nr_trans._%29s" ), data.getHashCode() ) ); //- Numer transakcji
      } else {
        builder.append( String.format( Messages.getInstance().getString( "TFiscalPrinterElzabMera302.03Nr_trans._%29s" ), data.getHashCode() ) ); //- Numer transakcji
      }

      builder.append( String.format( "%s\n", signatureCopy ? "33" : "23" ) );

      //rozdzielenie po $n lub skonczeniu linii
      String[] arrLines = TTools.strSplit( convertPl( data.getInstructions() ).replace( "$n", "\n" ).replace( "$l", "\n$l\n" ), "\n" );
      // Instructions are prepared in steps: '$n' becomes a line break and '$l' is set on a line of
      // its own. The text is then split on breaks, lines containing '$d' are dropped and the rest
      // are rejoined with newlines. Example: 'A$nB $d$nC' splits into 'A', 'B $d' and 'C', and
      // instr keeps only A and C, each on its own line.
      String instr = "";

      //pomijane sa linie zawierajace $d
      for( String textline : arrLines ){
        if( textline.contains( "$d" ) == false ){
          instr += textline + "\n";
        }
      }

      // The kept text is word-wrapped to 28 columns, and each line goes through
      // convertPrepaidInstrLine before taking a '14' code; when wrapping yields no lines, no
      // instruction lines are sent.
      String[] instructions = TTools.wrapWordsToStrings( instr, 28 );

      if( instructions.length != 0 ){
        //wyslij poszczegolne linie instrukcji
        for( String currLine : instructions ){
          builder.append( String.format( "14%28s\n", convertPrepaidInstrLine( currLine, 28 ) ) );
        }
      }
      //na sam koniec kod
      builder.append( String.format( "44%22s\n", data.getCode() ) ); //- Kod

      builder.append( "\u001bQ" ); //esc + Q        - zakoncz wydruk
      sendAndCheck( 115, builder.toString(), true, true, false, false );

    } catch( EFiscalPrinterException e ){
      throw new EPrepaidPrinterException( Messages.getInstance().getString( "TFiscalPrinterElzabMera302.Blad_podczas_wydruku_potwierdzenia" ), e );
    }
  }

  /**
   * Prints only bills whose header type is ACCEPT_BILL; any other header type returns without
   * printing and without an error. The slip starts with '54' and '20' and holds the POS number,
   * cashier, transaction id, optional TID and UID, biller, amounts, product name and invoice due
   * date. The signature choice and barcode close it. After it is sent, the marketing notices
   * follow as a second printout unless signaturePrint is set.
   */
  @Override
  public void printBill( IBillPrintableData data, boolean signaturePrint ) throws EPrepaidPrinterException {
    if( data.getHeaderType() != IBillPrintableData.HeaderTypes.ACCEPT_BILL ){
      return;
    }

    try{
      StringBuilder builder = new StringBuilder();

      builder.append( "54" );

      String opcjaPrintowania = "20";
      builder.append( String.format( "%s", opcjaPrintowania ) );

      String posNo = String.valueOf( data.getPOSNumber() );

      //nazwa kasjera skracana do 17 znakow
      String CashierName = TTools.strMax( convertPl( data.getCashierName() ), 17 );

      builder.append( String.format( "C0%10s\n", posNo ) );	//- Identyfikator kasy
      builder.append( String.format( "D0%17s\n", CashierName ) );	//- Identyfikator kasjera

      // The transaction id fills a '21' line up to 25 characters, and any remainder goes on a
      // second '21' line that is not cut, so a 60-character id puts all 35 remaining characters
      // there.
      builder.append( String.format( "21%25s\n", TTools.strMax( data.getHashCode(), 25 ) ) );	//- Identyfikator transakcji
      if( data.getHashCode().length() > 25 ){
        builder.append( String.format( "21%25s\n", data.getHashCode().substring( 25 ) ) );	//- Identyfikator transakcji cd
      }

      // TID and UID are printed as a pair, and only when a TID is present; getTID must not return
      // null.
      if( data.getTID().length() != 0 ){
        builder.append( String.format( "31%11s\n", TTools.strMax( data.getTID(), 11 ) ) );	//- TID terminala
        builder.append( String.format( "41%18s\n", TTools.strMax( data.getUID(), 18 ) ) );	//- UID Uzytkownika
      }

      builder.append( String.format( "C1%34s\n", TTools.strMax( convertPl( data.getBillerName() ), 34 ) ) ); //- BillPay Biller Name

      // Amount lines: 'E2' original amount, '33' commission, '33' with '(ods.)' for interest
      // padded to 23 so that the line matches the 29-column fields, and '43' total.
      builder.append( String.format( "E2%29s\n", data.getValOriginalAmount().toStringFormatted( "0.00" ) ) ); //- Wartość rachunku bez odsetek i prowizji

      builder.append( String.format( "33%29s\n", data.getValCommission().toStringFormatted( "0.00" ) ) ); //- Wartość prowizji
      builder.append( String.format( "33(ods.)%23s\n", data.getValInterest().toStringFormatted( "0.00" ) ) ); //- Wartość odsetek
      builder.append( String.format( "43%29s\n", data.getValTotal().toStringFormatted( "0.00" ) ) ); //- Wartość rachunku

      //nazwa produktu w wierszach C3, D3, E3 (przed pierwszym separator A3), na koncu separator F3
      String[] arrLines2 = TTools.wrapWordsToStrings( convertPl( data.getProductName() ), 33 );

      // The product name is wrapped to 33 columns. 'A3' goes before the first line, the first
      // three lines take 'C3', 'D3' and 'E3', and further lines are dropped. 'F3' closes the block
      // even when the name produces no lines.
      for( int i = 0; i < arrLines2.length; i++ ){
        String line = arrLines2[i];
        switch( i ){
          case 0:
            builder.append( String.format( "A3\n" ) );
            builder.append( String.format( "C3%33s\n", line ) );
            break;
          case 1:
            builder.append( String.format( "D3%33s\n", line ) );
            break;
          case 2:
            builder.append( String.format( "E3%33s\n", line ) );
            break;
        }
      }
      builder.append( String.format( "F3\n" ) );

      //termin platnosci faktury
      if( data.getDateInvoicePayment() != null ){
        // A due date adds the converted label and the date in yyyy-MM-dd form, left-aligned in 20
        // columns inside the 'F4' field.
        builder.append( String.format( "B4%38s\n", convertPl( Messages.getInstance().getString( "TFiscalPrinterElzabMera302.Termin_platnosci_faktury" ) ) ) );
        builder.append( String.format( "F4%38s\n", String.format( "%-20tF\n", data.getDateInvoicePayment() ) ) );
      }

      builder.append( String.format( "86\n" ) );

      // signaturePrint selects 'A6', otherwise '96'; the same flag later decides whether the
      // marketing notices are printed.
      builder.append( String.format( "%s\n", signaturePrint ? "A6" : "96" ) );

      builder.append( String.format( "B6\n" ) );

      //kod kreskowy
      builder.append( String.format( "AC%16s\n", TTools.strMax( data.getProductBarcode(), 16 ) ) );

      builder.append( "\u001bQ" ); //esc + Q        - zakoncz wydruk
      sendAndCheck( 115, builder.toString(), true, true, false, false );

      // Marketing notices go out as a separate code 115 printout after the bill; a failure there
      // is also reported as EPrepaidPrinterException, although the bill has already been sent.
      if( !signaturePrint ){
        printInstructions( data.getMarketingNotices() );
      }
    } catch( EFiscalPrinterException e ){
      throw new EPrepaidPrinterException( Messages.getInstance().getString( "TFiscalPrinterElzabMera302.Blad_podczas_wydruku_bonu" ), e );
    }
  }

  /**
   * Prints free text as a separate non-fiscal printout. '$n' becomes a line break and '$l' is set
   * on a line of its own, the text is wrapped to 35 columns, and each line goes through
   * convertPrepaidInstrLine under text code 83. When wrapping yields no lines, the method returns
   * before anything is sent.
   */
  private void printInstructions( String instructions ) throws EFiscalPrinterException {
    int lineSize = 35; //max 35
    int textCommand = 83;
    String usedCommand = "93";

    String[] arrLines = TTools.wrapWordsToStrings( convertPl( instructions ).replace( "$n", "\n" ).replace( "$l", "\n$l\n" ), lineSize );

    if( arrLines.length == 0 ){
      return;
    }

    StringBuilder builder = new StringBuilder();
    //odblokuj wydruk niefiskalny
    builder.append( usedCommand );

    //wyslij poszczegolne linie kazda do nowej linii
    for( int i = 0; i < arrLines.length; i++ ){
      String line = arrLines[i];
      // The format string is built at run time, here '%d%35s\n', so the code 83 is printed as
      // digits followed by the line right-aligned in at least 35 columns; the same pattern carries
      // every text line in the printouts below.
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPrepaidInstrLine( line, lineSize ) ) );
    }

    builder.append( "\u001bQ" ); //esc + Q        - zakoncz wydruk 

    sendAndCheck( 115, builder.toString(), true, true, false, false );
  }
  
  @Override
  public int getMaxLinesCount(){
    return 200;
  }
  
  @Override
  public boolean isAdditionalDiscountAllowed(){
    return true;
  }
  
   /**
    * Sends additional per-item discounts with code 26 and lowers the open receipt's total by each
    * one. In SEPARATE mode every non-zero discount gets its own line with the item name and
    * description. In any other mode the values are summed per VAT symbol and one line per symbol
    * is sent after the loop.
    */
   @Override
  public void printAddItemDiscount( IFiscalPrinter.IFPTransactionId fpNumberId, IFiscalPrinter.IFPItemDiscount[] items, boolean getIsEnableToChangeDiscountByClient, boolean getIsEnableToCancelDiscountByClient ) throws EFiscalPrinterException {
    
    // typesusumed maps each VAT symbol to the running sum of the discounts at that rate; it is
    // filled only outside SEPARATE mode.
    HashMap<String, TFPItemDiscount> typesusumed = new HashMap<>();

    // Zero values are skipped entirely, neither sent nor subtracted. Every other value is
    // subtracted from the total in both modes, so a markup, which is negative, raises it. Example:
    // 5.00 and 3.00 at one rate and -1.00 at another lower the total by 7.00.
    for( IFiscalPrinter.IFPItemDiscount item : items ){
      //zerowe rabaty sa pomijane
      if( item.getValue().isZero() == false ){
        //symbol stawki vat
        String vatSymbol = String.valueOf( getVatDigit( item.getVatRate() ) );

        //kazdy rabat osobno
        if( cfgPrintLineDiscountMode.equals( "SEPARATE" ) ){
          // The line is a space, then 'N' for a negative value or 'R' otherwise, the item name
          // padded to 40 and the VAT digit turned into its numeric value as a raw character (the
          // digit '3', code 0x33, becomes the character with code 3). The absolute amount and the
          // description fitted to 22 characters follow.
          String name = formatItemName( item.getName(), item.getVatRate(), 1, 40, '.' );
          //'N' - narzut, 'R' - rabat
          String pos = String.format( "%c%c%-40s%c%s%s", 0x20, ( item.getValue().isNegative() == true ? 'N' : 'R' ), name, (char) ( vatSymbol.charAt( 0 ) - 0x30 ), valToString( item.getValue().abs(), 2 ), TTools.strMinMax( convertPl( item.getDescription() ), 22, 22, ' ' ) );
          sendAndCheck( 26, pos, false, true, false, true );
        } else {
          // Outside SEPARATE mode a new TFPItemDiscount holding the summed value replaces the
          // stored one; its name and description stay empty because the summary line below does
          // not read them.
          TFPItemDiscount typesemapel = typesusumed.get( vatSymbol );
          if( typesemapel != null ){
            //sumuj rabaty w tej samej stawce
            INumber suma = typesemapel.getValue().add( item.getValue() );
            typesemapel = new TFPItemDiscount( "", "", suma, item.getVatRate() );

          } else {
            typesemapel = new TFPItemDiscount( "", "", item.getValue(), item.getVatRate() );
          }
          typesusumed.put( vatSymbol, typesemapel );
        }

        //pomniejsz wartosc paragonu o rabat (narzut jest ujemnym rabatem)
        ( (TFiscalPrinterOmega14.TTransaction) openedReceiptId ).total = ( (TFiscalPrinterOmega14.TTransaction) openedReceiptId ).total.subtract( item.getValue() );
      }
    }

    //rabaty podsumowane per stawka vat
    if( cfgPrintLineDiscountMode.equals( "SEPARATE" ) == false ){
      // Summary lines: 'R' or 'N' by the sign of the sum, then the label 'towarów' alone when only
      // one VAT symbol occurs, or with the rate percentage when several do, then the absolute sum.
      // The example above sends 'R' 8.00 and 'N' 1.00. HashMap iteration order is unspecified, so
      // these lines are not ordered by rate.
      for( String vatSymbol : typesusumed.keySet() ){
        String doku = "towarów";

        if( typesusumed.size() > 1 ){
          doku = "towarów w stawce " + typesusumed.get( vatSymbol ).getVatRate().getValue().toStringFormatted( "0" ) + "%";
        }
        String pos = String.format( "%c%c%-40s%c%s%s", 0x20, ( typesusumed.get( vatSymbol ).getValue().isNegative() == true ? 'N' : 'R' ), convertPl( doku ), (char) ( vatSymbol.charAt( 0 ) - 0x30 ), valToString( typesusumed.get( vatSymbol ).getValue().abs(), 2 ), TTools.strMinMax( "", 22, 22, ' ' ) );
        sendAndCheck( 26, pos, false, true, false, true );
      }
    }
  }
  
  
  /**
   * Prints a transport or self-pickup slip as one non-fiscal printout. It holds a title chosen by
   * customerPickup, an optional changes line, the current time, the customer and driver names, and
   * the phone and address when a customer is attached. The kitchen order number from buffer ends
   * it. Printer errors are rewrapped as ETransportOrderException, with the cause's toString as the
   * message.
   */
  @Override
  public void printTransportOrder( IPropertyCustomerDef src , String buffer , String courierName, boolean customerPickup , boolean isChanged ) throws ETransportOrderException {
    try{
      int lineSize = 35; //max 35
      int textCommand = 83;
      String usedCommand = "93";

      StringBuilder builder = new StringBuilder();
      //odblokuj wydruk niefiskalny
      builder.append( usedCommand );

      if( customerPickup ){
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl( "ODBIÓR WŁASNY" ) ) );
      } else {
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl( "ZLECENIE TRANSPORTU" ) ) );
      }

      if( isChanged ){
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl( "NASTĄPIŁY ZMIANY" ) ) );
      }
      // The time printed is taken when the slip is built, in dd.MM.yyyy HH:mm form, not a time
      // carried by the order.
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, TDateTimeFactory.createDateTime().toStringFormatted( "dd.MM.yyyy HH:mm" ) ) );
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, "" ) );

      //CLIENT - NAME
      if( src.getCustomerName() != null ){
        // Name and driver values are converted and cut to 35 characters; the driver block needs a
        // non-empty name, the customer block only a non-null one.
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, "Nazwa klienta:" ) );
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, TTools.strMax( convertPl( src.getCustomerName() ), lineSize ) ) );
      }

      //CLIENT - DRIVER
      if( ( courierName != null ) && ( courierName.length() > 0 ) ){
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, "Nazwa kierowcy:" ) );
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, TTools.strMax( convertPl( courierName ), lineSize ) ) );
      }
      //telefon i adres klienta
      ICustomer customer = src.getCustomer();

      // The phone and address blocks need a customer. Street and city are joined with a line
      // break, each only when non-null, then word-wrapped to 35 columns. The 'Adres:' label is
      // printed even when both parts are null. The phone number does not go through convertPl.
      if( customer != null ){
        if( customer.getPhoneNumber() != null ){

          builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, "Numer telefonu:" ) );
          builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, customer.getPhoneNumber() ) );
        }
        String address = "";

        if( customer.getUlicaDomLokal() != null ){
          address += customer.getUlicaDomLokal() + "\n";
        }
        if( customer.getMiastoPoczta() != null ){
          address += customer.getMiastoPoczta();
        }
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, "Adres:" ) );
        String[] arrLines = TTools.wrapWordsToStrings( address, lineSize );
        for( String line : arrLines ){
          builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl( line ) ) );
        }
      }

      //numer zamowienia kuchennego
      if( ( buffer != null ) && ( buffer.length() > 0 ) ){
        // A blank line, then the 20-character order label followed by buffer left-aligned in 15
        // columns, so an order number of up to 15 characters fills exactly 35.
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, "" ) );
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, String.format( "Zamówienie kuchenne:%-15s", buffer ) ) );
      }

      builder.append( "\u001bQ" ); //esc + Q          

      sendAndCheck( 115, builder.toString(), true, true, false, false );
    } catch( EFiscalPrinterException e ){
      throw new ETransportOrderException( e.toString(), e );
    }
  }
  
  
  /**
   * Prints a non-fiscal preview of the receipt: a centred title, each item with quantity, price
   * and value, a VAT table, the tax and gross totals and, when line discounts are off, a
   * total-discount line. Item values are recomputed with calculateItemValue and
   * getRecItemRoundupMethod, as in the fiscal item path. There is no catch, so an
   * EFiscalPrinterException from sendAndCheck propagates unchanged.
   */
  @Override
  public void printPreliminaryBill( IFPPreliminaryBill bill ) throws EFiscalPrinterException {
    int lineSize = 35; //max 35
    int textCommand = 83;
    String usedCommand = "93";

    INumber totalDiscount = TNumbersFactory.ZERO;

    StringBuilder builder = new StringBuilder();
    //odblokuj wydruk niefiskalny
    builder.append( usedCommand );

    //PARAGON
    builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl( TTools.strCenter( "PARAGON", lineSize, ' ' ) ) ) );
    builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, "" ) );

    //suma wartosci brutto paragonu
    INumber totalPLN = TNumbersFactory.ZERO;
    //wszystkie pozycje rachunku
    for( IFPReceiptItem item : bill.getRecItems() ){

      // The item name is converted and padded or cut to exactly 35 columns.
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, TTools.strMinMax( convertPl( item.getName() ), lineSize, lineSize, ' ' ) ) );
      INumber price = item.getPrice();
      INumber amount = item.getAmount();
      IFiscalPrinter.IFPDiscount discount = item.getDiscount();

      //wartosc bez rabatu
      INumber calculateNoRoudedAmount = price.multiply( amount ).round( 2 );
      //wartosc z rabatem lub narzutem
      INumber calculateAmount = calculateItemValue( amount, price, discount, getRecItemRoundupMethod() );
      //wartosc rabatu lub narzutu
      INumber discountForFiscal = calculateNoRoudedAmount.subtract( calculateAmount );
      // discountForFiscal is the base value minus the discounted value: positive for a discount,
      // negative for a markup. Example: 2 × 10.00 with a 10 % discount that calculateItemValue
      // values at 18.00 gives a base of 20.00 and discountForFiscal 2.00; a markup to 21.00 gives
      // -1.00. totalDiscount sums these over all items.
      totalDiscount = totalDiscount.add( discountForFiscal );
      String line;

      // Item lines hold six spaces, the quantity in 5, ' x ', the price in 7, seven spaces and the
      // value in 7, which is exactly 35 columns. With a non-zero discount, cfgPrintLineDiscount
      // chooses between the base line plus a RABAT or NARZUT line and a single line with the
      // discounted unit price.
      if( item.getDiscount().getValue().isZero() == false ){

        if( cfgPrintLineDiscount ){
          line = String.format( "      %5s x %7s       %7s", amount.toStringFormatted( "0.00" ), price.toStringFormatted( "0.00" ), calculateNoRoudedAmount.toStringFormatted( "0.00" ) );
          builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, line ) );

          // The branch follows the sign of the item's discount value. RABAT shows
          // discountForFiscal negated, so 2.00 prints as -2.00, and NARZUT shows it as is, so
          // -1.00; both are right-aligned to fill 35 columns.
          if( item.getDiscount().getValue().isPositive() ){
            line = String.format( "RABAT%30s", discountForFiscal.negate().toStringFormatted( "0.00" ) );
            builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, line ) );
          } else {
            line = String.format( "NARZUT%29s", discountForFiscal.toStringFormatted( "0.00" ) );
            builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, line ) );
          }
        } else {
          //drukuj bez linii rabatu, od razu cena i wartosc pozycji z rabatem
          INumber unitPrice = calculateAmount.divideStd( amount, 2 );
          // Here the unit price is the discounted value divided by the quantity to two places, so
          // 18.00 over 2 shows 9.00 with a value of 18.00.
          line = String.format( "      %5s x %7s       %7s", amount.toStringFormatted( "0.00" ), unitPrice.toStringFormatted( "0.00" ), calculateAmount.toStringFormatted( "0.00" ) );
          builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, line ) );

        }
      } else {
        line = String.format( "      %5s x %7s       %7s", amount.toStringFormatted( "0.00" ), price.toStringFormatted( "0.00" ), calculateNoRoudedAmount.toStringFormatted( "0.00" ) );
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, line ) );
      }
      // The gross total adds the discounted value of every item, whether or not a separate
      // discount line was printed.
      totalPLN = totalPLN.add( calculateAmount );
    }

    //suma podatku
    INumber totalPlnVat = TNumbersFactory.ZERO;

    builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, "___________________________________" ) );

    //podsumowanie vat w poszczegolnych stawkach
    for( IFPVatRecord item : bill.getRecVatTable() ){

      // Each VAT row shows the rate without decimals, the gross amount and the tax, 35 columns in
      // all; the tax values add up into the 'Suma PTU' line.
      String line = String.format( "SP. OP.   %2s%%   %7s      %6s", item.getRate().getValue().toStringFormatted( "0" ), item.getBrutto().toStringFormatted( "0.00" ), item.getValue().toStringFormatted( "0.00" ) );
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, line ) );
      totalPlnVat = totalPlnVat.add( item.getValue() );
    }

    //podsumowanie
    builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, String.format( "                 Suma PTU: %8s", totalPlnVat.toStringFormatted( "0.00" ) ) ) );
    builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, "___________________________________" ) );
    builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, String.format( "                 Suma PLN: %8s", totalPLN.toStringFormatted( "0.00" ) ) ) );

    // The total-discount line appears only when per-item discount lines were not printed and the
    // summed discount is not zero.
    if( totalDiscount.isZero() == false ){
      if( cfgPrintLineDiscount == false ){
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, "" ) );
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl( String.format( "Udzielono łącznie rabatów%10s", totalDiscount.toStringFormatted( "0.00" ) ) ) ) );
      }
    }

    builder.append( "\u001bQ" ); //esc + Q                 

    sendAndCheck( 115, builder.toString(), true, true, false, false );
  }
  
  /**
   * Prints a kitchen order as a non-fiscal printout. A header holds the station, document, time,
   * driver or pickup, order number or all-orders mark, table, user and status lines. A table of
   * items follows with their comments and selected gastro comments, then the order comment. Any
   * Exception, not only printer errors, is rewrapped as EKitchenDocException.
   */
  @Override
  public void printKitchenDoc(IDocDisplay doc) throws EKitchenDocException{
    try{
      int lineSize = 35; //max 35
      int textCommand = 83;
      String[] lines;

      String usedCommand = "93";

      StringBuilder builder = new StringBuilder();
      builder.append( usedCommand );

      //ZAMOWIENIE KUCHENNE
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, "" ) );
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl( "   ZAMÓWIENIE KUCHENNE    " ) ) );
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, "" ) );

      boolean allPos = false;
      // A printer id of -1 marks a printout covering all orders: the station shows 'Kuchnia' and
      // the number line 'Wszystkie zamówienia' instead of an order number.
      if(doc.getPosPrinterId() == -1) allPos = true;
      
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, "Kasa: "+(allPos==false?doc.getPosPrinterId():"Kuchnia") ) );
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, "Dok.: "+doc.getDocName() ) );
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, "Czas: " + doc.getTime().toStringFormatted( "HH:mm:ss" ) ) );
      
      //kierowca lub odbior wlasny
      if( doc.getDeliveryDriverName() != null && doc.getDeliveryDriverName().length() > 0 ){
        // A driver name equal to 'customerpickup' in any case prints as self-pickup; any other
        // non-empty name prints as a driver line.
        if( doc.getDeliveryDriverName().toLowerCase().equals( "customerpickup" ) ){
          builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl( "Odbiór własny" ) ) );
        } else {
          builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl( "Kierowca: "+doc.getDeliveryDriverName() ) ) );
        }
      }
      
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, "" ) );
      String numer = allPos==false ? convertPl("Zlecenie nr ")+doc.getOrderNo() : convertPl("Wszystkie zamówienia");
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, numer ) );
      // The table line is skipped for a null, empty or '-1' table number; the user line is always
      // sent, and it is blank when there is no user name.
      if(doc.getGastroTableNo()!=null&&doc.getGastroTableNo().length()>0&&doc.getGastroTableNo().equals("-1")==false) builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, "Stolik nr " + doc.getGastroTableNo() ) );
      String kasjer = doc.getUserName()!=null&&doc.getUserName().length()>0?convertPl(doc.getUserName()):"";
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, kasjer ) );
      // del marks a cancelled document: it forces the status column of every item with a quantity
      // to 'anu.' below and suppresses the table-change and changed lines.
      boolean del = false;
      if(doc.isDeleted()){//anulowano
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, "Anulowano" ) );
        del=true;
      }
      if(doc.isGastroTableChange()&&doc.isDeleted()==false){//zmiana nr stolika
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl("Zaktualizowano nr stolika") ) );
      }
      if(doc.isChanged()&&doc.isDeleted()==false){//zmiany
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl("Nastąpiły zmiany") ) );
      }
      // The connection-break line is printed whether or not the document is cancelled.
      if(doc.isError()){//blad
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl("Przerwa w łączności") ) );
      }
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, "" ) );
      
      //Naglowek listy
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, TTools.strMinMax( "", lineSize, lineSize, '-' ) ) );
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl("LP | PRODUKT               | ILOŚĆ ") ) );
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, TTools.strMinMax("", lineSize, lineSize, '-' ) ) );
      
      //sortuj i drukuj pozycje
      doc.sortItems();
      // Items are sorted before the loop and read back with getItem(i), so the printed order is
      // the one sortItems leaves.
      for( int i = 0; i < doc.getItemCount(); i++ ){
        //sprawdz czy pozycja jest juz wykonana
        boolean itemDone = false;
        // An item counts as done when its non-null UUID equals the UUID of any entry in
        // getItemsDone; an item without a UUID is never done.
        for( int j = 0; j < doc.getItemsDone().length; j++ ){
          if( ( doc.getItem( i ).getUUID() != null ) && doc.getItem( i ).getUUID().equals( doc.getItemsDone()[j].getUUID() ) ){
            itemDone = true;
          }
        }
      
      //komentarze i inne
      String[] comments = doc.getItem(i).getSelectedGastroComments();
      // An item order of 999 prints with an empty number column.
      String idx = doc.getItem(i).getItemOrder()==999?"":Integer.toString(doc.getItem(i).getItemOrder());
      String name = convertPl(doc.getItem(i).getName());
      // Name prefixes stack: a changed item that is not yet done gets '# ' first, then a set or
      // formula component gets '-' in front, so a changed set component shows as '-# name'.
      if(doc.getItem(i).isChanged()&&itemDone==false) name = "# "+name;//pozycja zmieniona
      if(doc.getItem(i).isGastroSetItem()) name = "-"+name;//skladnik zestawu gastro
      else if(doc.getItem(i).isFormulaItem()) name = "-"+name;//skladnik receptury

      String posi = "";
      String zmi = "";
      if(doc.getItem(i).getQuantity()!=null){
        // Status column rules, checked in order: a 'Normal' storno item, or any item of a
        // cancelled document, shows 'anu.'; a done item shows 'wyk.'; item id -6 leaves the column
        // blank; otherwise the quantity prints to two places. && binds tighter than ||, so del
        // alone is enough. An item with a null quantity gets a blank column.
        if(doc.getItem(i).isItemStorno()&&"Normal".equals(doc.getItem(i).getStornoType())||del) posi = "anu.";//anulowano
        else if(itemDone) posi = "wyk.";//wykonano
        else if(doc.getItem(i).getItemId() == -6) {
          posi = "";
          zmi = "";
        } else {
          INumber qty = doc.getItem(i).getQuantity();
          // On a changed document the quantity carries its sign separately in zmi and prints as an
          // absolute value: -2 gives '-' and '2.00', 3 gives '+' and '3.00'. Zero gives '-', since
          // it is not positive.
          if(doc.isChanged()) {
            zmi = qty.isPositive()?"+":"-";
            if(qty.isNegative()) qty = qty.negate();
          }
          posi = qty.toStringFormatted("0.00");//ilosc produktow
        }
      }
 
      //Wyrownaj linie z iloscia i informacjami
      String pos = "" + TTools.strMinMax( idx, 3, 3, ' ' ) + "|";
      // The row is the number fitted to 3, '|', the trimmed name fitted to 23 and '|', which makes
      // 28 columns; then come zmi and the status padded by TTools.strPadRight to fill the rest of
      // the 35 columns.
      pos = pos + TTools.strMinMax( name.trim(), 23, 23, ' ' ) + "|";
      pos = pos + zmi;
      pos = pos + TTools.strPadRight( posi, lineSize -  pos.length(), ' ' );
      
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl(pos) ) );
        
      //drukuj komentarz do produktu jesli jest
        String com = doc.getItem(i).getCommentsToItem();
        // Item comments are wrapped to 15 columns before conversion. The first line gets '   |  *
        // ' and later lines '   |    ', each fitted to 27 columns and closed with '|' plus seven
        // spaces to fill 35. Line breaks inside a wrapped piece are removed first.
        if(com!=null&&com.length()>0){
          lines = TTools.wrapWordsToStrings( com , 15);
          String prefix="   |  * ";
          for( int j = 0; j < lines.length; j++ ){ 
            String line = lines[j];

            //usun znaki przejscia do nowej linii jesli jakies byly
            line = line.replaceAll( "(\\r|\\n)", "" );
            line = TTools.strMinMax( prefix+convertPl(line), lineSize-8, lineSize-8, ' ' )+"|       ";
            builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, line ) );
            prefix = "   |    ";
          }
        }
        // Selected gastro comments print for every item except formula items, one line each with
        // the same '  * ' marker, cut to 27 columns rather than wrapped.
        if(doc.getItem(i).isFormulaItem()==false&&comments!=null){//wybrane komentarze gastro
          for( int j = 0; j < comments.length; j++ ){
            String line = TTools.strMinMax( "   |  * "+convertPl(comments[j].replaceAll( "(\\r|\\n)", "" )), lineSize-8, lineSize-8, ' ' )+"|       ";
            builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, line ) );
          }
        }
      }
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, TTools.strMinMax( "", lineSize, lineSize, '-' ) ) );
      // The order-wide comment is headed '# Komentarz' when it has changed, and it is converted
      // before being wrapped to 35 columns.
      if(doc.getKitchenComment()!=null&&doc.getKitchenComment().length()>0){//komentarz do zamowienia
        String names= doc.isKitchenCommentChanged()?"# Komentarz":"Komentarz";
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, names ) );
        lines = TTools.wrapWordsToStrings( convertPl(doc.getKitchenComment()),lineSize);
        for(String line:lines) builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, line ) );
      }  
    
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, "" ) );
      //koniec wydruku
      builder.append( "\u001bQ" );

      sendAndCheck( 115, builder.toString(), true, true, false, false );
    
    }catch( Exception e ){
      throw new EKitchenDocException( "Błąd podczas wydruku zamówienia kuchennego", e );
    }
  }
  
  @Override
  public int getDocumentWidth() {
    return 35;
  }

  /**
   * Prints a VAT invoice as one non-fiscal printout at text code 77 and 38 columns. It holds a
   * title, a duplicate note, document data, the original or copy mark, seller, payer and buyer
   * blocks, the item table and the VAT summary. Totals, returnable packaging, the amount due in
   * figures and words, discounts, payment terms and optional signature lines follow. Printer
   * errors are rewrapped in a new EFiscalPrinterException with a fixed message.
   */
  @Override
  public void vatInvoice(IInvoiceData invoice, IFiscalPrinter.IFPPayment[] payments, boolean isCopy) throws EFiscalPrinterException {
    int lineSize = 38; //max 38
    int textCommand = 77;
    String[] lines;
    
    String usedCommand = "93";

    try{
      StringBuilder builder = new StringBuilder();
      builder.append( usedCommand );

      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, TTools.strCenter(convertPl("FAKTURA VAT"),lineSize,' ') ) );
      if(invoice.isDuplicate()){//duplikat
        // A duplicate carries today's date, taken when the invoice is printed.
        String dupli = convertPl("DUPLIKAT Z DNIA "+TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy"));
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, TTools.strCenter(dupli,lineSize,' ') ) );
      }
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, "" ) );    
      
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl("Numer dokumentu: ")+invoice.getDocumentNumber() ) ); 
      
      if(invoice.getDocumentDate()!=null){
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl("Data wystawienia: ")+invoice.getDocumentDate().toStringFormatted( "dd-MM-yyyy" ) ) );
      }
      if(invoice.getDocumentDateOfSale()!=null){
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl("Data dokonania dostawy") ) );
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl("lub wykonania usługi: ")+invoice.getDocumentDateOfSale().toStringFormatted("dd-MM-yyyy") ) );
      }
      //numer kasy
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl("Numer kasy: ")+invoice.getPosName() ) );
      //numery systemowe paragonow bazowych
      if(invoice.getBaseReceiptDocumentNumber()!=null&&invoice.getBaseReceiptDocumentNumber().isEmpty()==false){
        String nrka = invoice.getBaseReceiptDocumentNumber().replace(",", ", ");
        lines = TTools.wrapWordsToStrings( nrka, 21 );
        for(int i=0;i<lines.length;i++) {
          String pusto = i==0?(convertPl("Numer systemowy: ")+lines[i]):(convertPl("                 ")+lines[i]);
          builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, pusto ) );
        }
      }
      
      //ORYGINAL / KOPIA
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, "" ) );
      if(isCopy){
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, TTools.strCenter(convertPl("KOPIA"),lineSize,' ') ) );
      } else {
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, TTools.strCenter(convertPl("ORYGINAŁ"),lineSize,' ') ) );
      }     

      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, "" ) );    
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl("--------------------------------------") ) );
      //dane sprzedawcy
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl("Sprzedawca:") ) );
      // Seller, payer and customer names are word-wrapped to 38 columns; the payer's street and
      // city are also cut to 38, while the seller's and customer's are sent as they are.
      lines = TTools.wrapWordsToStrings( invoice.getShopInfo().getName(), 38);
      for(int i=0;i<lines.length;i++) builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl(lines[i]) ) );
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl(invoice.getShopInfo().getStreet()) ) );
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl(invoice.getShopInfo().getMiastoPoczta()) ) );
      String nip = convertPl("NIP: "+invoice.getShopInfo().getNip());
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, nip ) );
      if(invoice.getShopInfo().getBankAccount()!=null&&invoice.getShopInfo().getBankAccount().length()>0){
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl("Numer konta bankowego:") ) );
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl(invoice.getShopInfo().getBankAccount()) ) );
      }     
      //dane platnika
      if(invoice.getTaxPayerInfo()!=null) {
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl("--------------------------------------") ) );
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl("Nabywca / Płatnik:") ) );
        lines = TTools.wrapWordsToStrings( invoice.getTaxPayerInfo().getName(), 38);
        for(int i=0;i<lines.length;i++) builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl(lines[i]) ) );
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl(TTools.strMax(invoice.getTaxPayerInfo().getStreet(),38)) ) );
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl(TTools.strMax(invoice.getTaxPayerInfo().getMiastoPoczta(),38)) ) );
        nip = convertPl("NIP: "+invoice.getTaxPayerInfo().getNip());
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, nip ) );
      }      
      //dane nabywcy / odbiorcy
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl("--------------------------------------") ) );
      // When a separate payer block was printed, the customer block is labelled 'Odbiorca:';
      // otherwise the customer is labelled as buyer and payer.
      if(invoice.getTaxPayerInfo()==null) builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl("Nabywca / Płatnik:") ) ); else builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl("Odbiorca:") ) ); 
      lines = TTools.wrapWordsToStrings( invoice.getCustomerInfo().getName(),38);
      for(int i=0;i<lines.length;i++) builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl(lines[i]) ) );
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl(invoice.getCustomerInfo().getStreet()) ) );
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl(invoice.getCustomerInfo().getMiastoPoczta()) ) );
      // Driver, registration, meter, car type and comment lines each appear only when their value
      // is non-null and non-empty; the customer NIP line always follows.
      if(invoice.getCustomerInfo().getDriveName()!=null&&invoice.getCustomerInfo().getDriveName().isEmpty()==false) builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl("Kierowca: "+invoice.getCustomerInfo().getDriveName()) ) );
      if(invoice.getCustomerInfo().getRegistrationNumber()!=null&&invoice.getCustomerInfo().getRegistrationNumber().isEmpty()==false ) builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl("Numer rejestracyjny: "+invoice.getCustomerInfo().getRegistrationNumber()) ) );
      if(invoice.getCustomerInfo().getMeterInfo()!=null&&invoice.getCustomerInfo().getMeterInfo().isEmpty()==false ) builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl("Stan licznika: "+invoice.getCustomerInfo().getMeterInfo()) ) );
      if(invoice.getCustomerInfo().getCarType()!=null&&invoice.getCustomerInfo().getCarType().isEmpty()==false) builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl("Typ samochodu: "+invoice.getCustomerInfo().getCarType()) ) );
      if(invoice.getCustomerInfo().getComment()!=null&&invoice.getCustomerInfo().getComment().isEmpty()==false) builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl("Uwagi: "+invoice.getCustomerInfo().getComment()) ) );
      
      nip = convertPl("NIP: "+invoice.getCustomerInfo().getNip());
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, nip ) );
      
      //naglowek tabeli pozycji
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl("--------------------------------------") ) );
      // The table header and item prices follow isSourceRetailValueBrutto: gross prices when true,
      // net prices otherwise.
      if(invoice.isSourceRetailValueBrutto()){//ceny brutto lub netto
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl("Nazwa     Ilość JM *Cena Jedn. Brutto ") ) );
      } else {
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl("Nazwa      Ilość JM *Cena Jedn. Netto ") ) );       
      }     
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl(" Wart.Netto Stawka Podatek Wart.Brutto") ) );
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl("--------------------------------------") ) );
      //lista pozycji faktury
      for(IInvoiceData.IInvoiceVATItem item:invoice.getItems()){
        // With a non-zero item discount and cfgPrintLineDiscount, the item line shows the base
        // price and a separate line may follow. 'Rabat:' comes for a positive discount, and
        // 'Narzut:' for a negative one only when cfgPrintNarzut is set. Both show the value
        // negated, so a 5.00 discount prints -5.00 and a -2.00 markup prints 2.00. Otherwise the
        // line shows the price after discount.
        if(item.getDiscountValue().isZero()==false&&cfgPrintLineDiscount) {
          //cena bazowa i osobna linia rabatu lub narzutu
          String line = TTools.strMinMax(item.getProductName(),18,18,' ');
          // Item line: name fitted to 18, quantity with up to three decimals and no trailing zeros
          // padded to 6, unit padded to 4, ' *' and the price fitted to 8, which makes 38 columns;
          // convertPl runs on the finished line.
          line += TTools.strPadRight(item.getQuantity().toStringFormattedNoTrailingZeros(3),6,' ');
          line += TTools.strPadRight(item.getUnitName(),4,' ');
          line += " *";
          if(invoice.isSourceRetailValueBrutto()){
            line += TTools.strMinMax( item.getPriceBaseBrutto().toStringFormatted( "0.00" ), 8, 8, ' ' );
          } else {
            line += TTools.strMinMax( item.getPriceBaseNetto().toStringFormatted( "0.00" ), 8, 8, ' ' );      
          }
          builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl(line) ) );      
          if(item.getDiscountValue().isPositive()) {
             String line2 = TTools.strMinMax("Rabat:",24,24,' ');
             line2 += TTools.strMinMax( item.getDiscountValue().negate().toStringFormatted( "0.00" ), 12, 12, ' ' );
             builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl(line2) ) );
          }
          else if(cfgPrintNarzut) {//narzut 
              String line2 = TTools.strMinMax("Narzut:",24,24,' ');
              line2 += TTools.strMinMax( item.getDiscountValue().negate().toStringFormatted( "0.00" ), 12, 12, ' ' );
              builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl(line2) ) );
          }   
        } 
        else {//cena po rabacie, bez osobnej linii rabatu
          String line = TTools.strMinMax(item.getProductName(),18,18,' ');
          line += TTools.strPadRight(item.getQuantity().toStringFormattedNoTrailingZeros(3),6,' ');
          line += TTools.strPadRight(item.getUnitName(),4,' ');
          line += " *";
          if(invoice.isSourceRetailValueBrutto()){
            line += TTools.strMinMax( item.getPriceBrutto().toStringFormatted( "0.00" ), 8, 8, ' ' );
          } else {
            line += TTools.strMinMax( item.getPriceNetto().toStringFormatted( "0.00" ), 8, 8, ' ' );      
          }
          builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl(line) ) );
        }
        //wartosc netto / stawka VAT / podatek / wartosc brutto
        String line3 = "  ";
        // Second row for each item: two spaces, the net amount in 9, the rate padded to 3 plus
        // '%', the tax in 8 and the gross amount in 15, which makes 38 columns.
        line3 += TTools.strMinMax(item.getAmountNetto().toStringFormatted("0.00"),9,9,' ');
        line3 += TTools.strPadRight(item.getVatRate(),3,' ')+"%";
        line3 += TTools.strPadRight(item.getVatAmount().toStringFormatted("0.00"),8,' ');
        line3 += TTools.strPadRight(item.getAmountBrutto().toStringFormatted("0.00"),15,' ');     
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl(line3) ) );
      }
      
      //podsumowanie stawek vat
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl("--------------------------------------") ) );
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl("St.VAT Wart.Netto Wart.VAT Wart.Brutto") ) );
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl("--------------------------------------") ) );
      for(int i=0;i<invoice.getVatInfo().length;i++){
        ISingleVatRateInfo vatInfo = invoice.getVatInfo()[i];
        // VAT summary rows: rate name with '%' fitted to 3, net in 12, VAT in 11 and gross in 12,
        // again 38 columns; the totals row below starts with three spaces in place of the rate.
        String line2 = TTools.strMinMax(vatInfo.getVatRate().getName()+"%",3,3,' ');
        line2 += TTools.strPadRight(vatInfo.getNetto().toStringFormatted("0.00"),12,' ');
        line2 += TTools.strPadRight(vatInfo.getVat().toStringFormatted("0.00"),11,' ');
        line2 += TTools.strPadRight(vatInfo.getBrutto().toStringFormatted("0.00"),12,' ');
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl(line2) ) );
      }       

      //suma VAT
      String line3 = "   ";
      line3 += TTools.strPadRight(invoice.getVatTotalNetto().toStringFormatted("0.00"),12,' ');
      line3 += TTools.strPadRight(invoice.getVatTotalVat().toStringFormatted("0.00"),11,' ');
      line3 += TTools.strPadRight(invoice.getVatTotalBrutto().toStringFormatted("0.00"),12,' ');
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl(line3) ) );
      
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl("--------------------------------------") ) );
      String line4 = invoice.getTotal().toStringFormatted( "0.00" );
      // Right-aligned totals pad the label to 38 minus the value's length, so the value ends at
      // column 38: a total of '1234.56', 7 characters, pads 'Razem: ' to 31.
      line4 = TTools.strMinMax( "Razem: ", lineSize - line4.length(), lineSize - line4.length(), ' ' ) + line4;
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, line4 ) );
      //opakowania zwrotne
      if(invoice.getPackagesReturnedAmount().isZero()==false||invoice.getPackagesSoldAmount().isZero()==false){

        // The packaging section appears when either returned or sold packaging is non-zero.
        // Returned quantities and amounts are printed negated, so -2 prints as 2; sold ones print
        // as they are.
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, "" ) );    
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl("        Opakowania zwrotne            ") ) );
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl("--------------------------------------") ) );
        if(invoice.getPackagesReturnedAmount().isZero()==false){//opakowania zwrocone
          for(IInvoiceData.IVatInvoicePackageItem item:invoice.getPackagesReturned()){
            String line5 = "Zwrot ";
            line5 += TTools.strMinMax(item.getProductName(),12,12,' ');
            line5 += TTools.strPadRight(item.getQuantity().negate().toStringFormatted("0"),4,' ')+"*";
            line5 += TTools.strMinMax(item.getPrice().toStringFormatted("0.00"),7,7,' ');
            line5 += TTools.strPadRight(item.getAmount().negate().toStringFormatted("0.00"),8,' ');
            builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl(line5) ) );
          }
        }
        if(invoice.getPackagesSoldAmount().isZero()==false){//opakowania sprzedane
          for(IInvoiceData.IVatInvoicePackageItem item:invoice.getPackagesSold()){
            String line5 = "Sprz. ";
            line5 += TTools.strMinMax(item.getProductName(),12,12,' ');
            line5 += TTools.strPadRight(item.getQuantity().toStringFormatted("0"),4,' ')+"*";
            line5 += TTools.strMinMax(item.getPrice().toStringFormatted("0.00"),7,7,' ');
            line5 += TTools.strPadRight(item.getAmount().toStringFormatted("0.00"),8,' ');
            builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl(line5) ) );
          }
        }
        String line0 = invoice.getTotalPackages().toStringFormatted( "0.00" );
        line0 = TTools.strMinMax( "Razem: ", lineSize - line0.length(), lineSize - line0.length(), ' ' ) + line0;
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl(line0) ) );
        
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl("--------------------------------------") ) );
      }

      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, "" ) );
      
      String line5 = invoice.getValueToPay().toStringFormatted( "0.00" );
      line5 = TTools.strMinMax( "Do zapłaty: ", lineSize - line5.length(), lineSize - line5.length(), ' ' ) + line5;
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl(line5) ) );
      //Do zaplaty slownie
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl("Słownie:") ) );
      // The amount due in words comes from TNumbersFactory.numberToText and is cut to 38
      // characters, so a long wording is truncated rather than wrapped.
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl(TTools.strMax(TNumbersFactory.numberToText(invoice.getValueToPay()),lineSize)) ) );    
      
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, "" ) );    
      
      //rabat lub narzut na calej fakturze
      if(invoice.getTotalDiscount().isZero()==false){
        line5 = invoice.getTotalDiscount().toStringFormatted("0.00");
        // The whole-invoice discount prints as 'Rabat' when positive and 'Narzut' when negative,
        // with the value as stored, sign included.
        if(invoice.getTotalDiscount().isPositive()){
        line5 = TTools.strMinMax("Rabat: ",lineSize-line5.length(),lineSize-line5.length(),' ')+line5;
        } else {//narzut
        line5 = TTools.strMinMax("Narzut: ",lineSize-line5.length(),lineSize-line5.length(),' ')+line5;
        }        
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, line5 ) );
      }

      if(invoice.getPaymentDate()!=null) {
        // A payment type of DAY prints 'Płatne w dniu', any other type 'Płatne w terminie', both
        // with the date as dd.MM.yyyy; nothing prints without a payment date.
        if(invoice.getPaymentType().equals(IInvoiceData.PAYMENT_DATE_TYPE.DAY)){
        line5 = invoice.getPaymentDate().toStringFormatted("dd.MM.yyyy");
        line5 = TTools.strMinMax("Płatne w dniu: ",lineSize-line5.length(),lineSize-line5.length(),' ')+line5;
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl(line5) ) );
        }
        else {
        line5 = invoice.getPaymentDate().toStringFormatted("dd.MM.yyyy");
        line5 = TTools.strMinMax("Płatne w terminie: ",lineSize-line5.length(),lineSize-line5.length(),' ')+line5;
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl(line5) ) );
        }
      }
      
      // The paid amount and the payment method lines are printed on every invoice; the method is
      // wrapped to 38 columns.
      line5 = invoice.getValuePaid().toStringFormatted("0.00");
      line5 = TTools.strMinMax("Zapłacono: ",lineSize-line5.length(),lineSize-line5.length(),' ')+line5;
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl(line5) ) );
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl("Forma płatności:") ) );
      lines = TTools.wrapWordsToStrings( invoice.getPaymentMethod(),lineSize);
      for(int i=0;i<lines.length;i++) builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl(lines[i]) ) );
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, "" ) );

      
      // With cfgIsVatInvoiceSignature set, the cashier name is centred and two dotted signature
      // lines follow, each with its two caption lines.
      if(cfgIsVatInvoiceSignature){
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, TTools.strCenter(invoice.getCashierName(),lineSize,' ') ) );    
       
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, "" ) );    
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, "" ) );    
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl("  ..................................  ") ) );    
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl("     imię, nazwisko, podpis osoby     ") ) );    
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl(" upoważnionej do wystaw. faktury VAT  ") ) );    
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, "" ) );    
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, "" ) );    
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl("  ..................................  ") ) );    
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl("     imię, nazwisko, podpis osoby     ") ) );    
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl(" upoważnionej do odbioru faktury VAT  ") ) );    
      }//miejsce na podpisy

      builder.append( "\u001bQ" );

      sendAndCheck( 115, builder.toString(), true, true, false, false );

    } catch( EFiscalPrinterException e ){
      
      throw new EFiscalPrinterException( "Błąd podczas wydruku faktury", e );
    }
  }
  
  /**
   * Prints an order ticket: title, current time, a date line, cashier, optional table, the number
   * drawn in large ASCII digits centred in 35 columns, and the number again as text. When
   * cfgOrderNumberLimit is set, the ASCII form gets 2 instead of -1 as its second argument and the
   * text form keeps only the last two digits. Printer errors become EOrderNumberException.
   */
  @Override
  public void printOrderNumber( int number, String cashier, String tableNr ) throws EOrderNumberException {
    try{
      int lineSize = 35; //max 35
      int textCommand = 83;
      String usedCommand = "93";

      StringBuilder builder = new StringBuilder();
      builder.append( usedCommand );

      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl( "NUMER ZLECENIA" ) ) );
      // The current time appears twice, once bare and once on the 'Data: ' line, both in
      // dd.MM.yyyy HH:mm form from separate createDateTime calls.
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, TDateTimeFactory.createDateTime().toStringFormatted( "dd.MM.yyyy HH:mm" ) ) );
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, "" ) );
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, "Data: " + TDateTimeFactory.createDateTime().toStringFormatted( "dd.MM.yyyy HH:mm" ) ) );

      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, "Kasjer: " + cashier ) );
      if( ( tableNr != null ) && ( tableNr.length() > 0 ) ){
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, "Numer stolika: " + tableNr ) );
      }
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, "" ) );

      //numer zlecenia drukowany duzymi cyframi ze znakow ASCII
      String[] numberLines = TTools.parseNumberToASCII( number, cfgOrderNumberLimit ? 2 : -1 );
      for( int i = 0; i < numberLines.length; i++ ){
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, TTools.strCenter( numberLines[i], lineSize, ' ' ) ) );
      }

      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, "" ) );

      String numberString = Integer.toString(number);
      // With the limit set, 1234 prints as '34' and 7 stays '7'; strings of two characters or
      // fewer are unchanged, so -5 stays '-5'.
      if( cfgOrderNumberLimit) numberString = numberString.substring( numberString.length() > 2 ? numberString.length() - 2 : 0 );     
        
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, "Numer: " + numberString ) );    
      builder.append( "\u001bQ" ); //esc + Q          

      sendAndCheck( 115, builder.toString(), true, true, false, false );
    
    } catch( EFiscalPrinterException e ){
      throw new EOrderNumberException( e.toString(), e );
    }
  }
  
  // Raport zmiany kasjera
  @Override
  public void printCustomReport(IFiscalPrinter.IFPCustomShiftReportDef data ) throws EFiscalPrinterException {
    
    // Only the EXTENDED report type is built here; any other value of cfgCashierShiftReportType
    // goes to the parent's printCustomReport. The extended report prints at code 77 and 38
    // columns. When isPrintZeroItems is true every conditional row prints; otherwise rows whose
    // count or value is zero are left out.
    if(!cfgCashierShiftReportType.equals("EXTENDED")) super.printCustomReport(data);
    else {
    boolean zeroItems = data.isPrintZeroItems();
    int paper_width = 38;
    int textCommand = 77;
    // Cash-in and cash-out type names use the English variant only when the default locale's
    // language is 'en'; any other language gets the Polish one.
    String locLangId = Locale.getDefault().getLanguage();
    final String usedCommand = "93";

    StringBuilder builder = new StringBuilder();
    builder.append( usedCommand );
    //NAGLOWEK
    builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, TTools.strCenter( convertPl( "RAPORT KASJERA" ), paper_width, ' ' ) ) );
    builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, "" ) );
    //KASJER
    builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( "Kasjer:", formatCashierName( data.getOperator() ), paper_width ) ) );
    //DATA
    builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( "Data:", TDateTimeFactory.createDateTime().toStringFormatted( "dd.MM.yyyy HH:mm" ), paper_width ) ) );
    //NUMER KASY
    builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( "Numer kasy:", data.getECRNumber(), paper_width ) ) );
    //czas zmiany
    builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( "Zmianę otwarto:", data.getShiftBeginTime().toStringFormatted( "yyyy-MM-dd HH:mm:ss" ), paper_width ) ) );
    builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( "Zmianę zamknięto:", data.getShiftEndTime().toStringFormatted( "yyyy-MM-dd HH:mm:ss" ), paper_width ) ) );
    builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, "" ) );
       
    builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, "--------------------------------------" ) );
    // Shift length and receipts per hour are computed by TAdapterFiscalCustomReport from the shift
    // start and end times, and these two rows print whatever their values; prepareLine builds each
    // label and value row for the 38-column width.
    builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( "Czas trwania zmiany:", TAdapterFiscalCustomReport.calculateShiftLengthTime( data.getShiftBeginTime(), data.getShiftEndTime() ), paper_width ) ) );
    builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( "Paragonów/godz.:", TAdapterFiscalCustomReport.calculateReceiptPerHour( data.getTotalReceiptCount(), data.getShiftBeginTime(), data.getShiftEndTime() ), paper_width ) ) );
    
    //ILOSC PARAGONOW NORMALNYCH 
    if( zeroItems || data.getTotalReceiptCount() > 0 ){
      builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( "Ilość parg. wystawionych:", String.valueOf( data.getTotalReceiptCount() ), paper_width ) ) );
    }
    //ILOSC PARAGONOW ANULOWANYCH 
    if( zeroItems || data.getTotalCanceledReceiptCount() > 0 ){
      builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( "Ilość parg. anulowanych:", String.valueOf( data.getTotalCanceledReceiptCount() ), paper_width ) ) );
    }
    //ILOSC POZYCJI WYSTORNOWANYCH 
    if( zeroItems || data.getTotalStornoCount() > 0 ){
      builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( "Ilość pozycji wystornowanych:", String.valueOf( data.getTotalStornoCount() ), paper_width ) ) );
    }
    //ILOSC ITEMOW W PARAGONACH 
    if( zeroItems || ( data.getTotalReceiptItemsCount().isZero() == false ) ){
      builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( "Ilość sprz. sztuk na parg.:", data.getTotalReceiptItemsCount().toStringFormattedNoTrailingZeros( 4 ), paper_width ) ) );
    }
    //ILOSC FAKTUR  
    if( zeroItems || data.getTotalInvoiceVATCount() > 0 ){
      builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( "Ilość faktur VAT wyst.:", String.valueOf( data.getTotalInvoiceVATCount() ), paper_width ) ) );
    }
    
    builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, "--------------------------------------" ) );
    
    // WPLATY
    if( zeroItems || ( data.getTotalCashIn().isZero() == false || ( data.getCashInByExtType().length > 0 ) ) ){
      // The cash-in block prints when the total is non-zero or any typed entry exists; each entry
      // row shows ' - ' with the type name, then the count and value as in '3 / 150.00'.
      builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( "Wpłaty (ilość/wartość):", data.getTotalCashIn().toStringFormatted( "0.00" ), paper_width ) ) );
      for( IFiscalPrinter.IFPCashInOutByExtType ch : data.getCashInByExtType() ){
        String name = "";
        if( locLangId.equalsIgnoreCase( "en" ) ){
          name = " - " + TPcmTypWplatWyplat.getNameEN( ch.getExtType() );
        } else {
          name = " - " + TPcmTypWplatWyplat.getNamePL( ch.getExtType() );
        }
        String valueStr = Integer.toString( ch.getCount() ) + " / " + ch.getValue().toStringFormatted( "0.00" );
        builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( name, valueStr, paper_width ) ) );
      }
    }
    //WYPLATY
    if( zeroItems || ( data.getTotalCashOut().isZero() == false || ( data.getCashOutByExtType().length > 0 ) ) ){
      builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( "Wypłaty (ilość/wartość):", data.getTotalCashOut().toStringFormatted( "0.00" ), paper_width ) ) );
      for( IFiscalPrinter.IFPCashInOutByExtType ch : data.getCashOutByExtType() ){
        String name = "";
        if( locLangId.equalsIgnoreCase( "en" ) ){
          name = " - " + TPcmTypWplatWyplat.getNameEN( ch.getExtType() );
        } else {
          name = " - " + TPcmTypWplatWyplat.getNamePL( ch.getExtType() );
        }
        String valueStr = Integer.toString( ch.getCount() ) + " / " + ch.getValue().toStringFormatted( "0.00" );
        builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( name, valueStr, paper_width ) ) );
      }
    }
    
    // GOTOWKA ZE SPRZEDAZY
    if( zeroItems || !data.getTotalCashSale().isZero() ){
      builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( "Gotówka ze sprzedaży det.:", data.getTotalCashSale().toStringFormatted( "0.00" ), paper_width ) ) );
    }
    
    // WYDANE RESZTY
    if( zeroItems || !data.getTotalChange().isZero() ){
      builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( "Wydane reszty (sprzed. det.):", data.getTotalChange().toStringFormatted( "0.00" ), paper_width ) ) );
    }
    
    if( zeroItems || data.getTotalPrepaidCount() > 0 ){
      builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( "Ilość sprz. doładowań:", String.valueOf( data.getTotalPrepaidCount() ), paper_width ) ) );
    }
    //DOLADOWANIA
    if( zeroItems || !data.getTotalPrepaid().isZero() ){
      builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( "Wartość doładowań:", data.getTotalPrepaid().toStringFormatted( "0.00" ), paper_width ) ) );
    }
    
    //RACHUNKI
    if( zeroItems || data.getTotalBillCount() > 0 ){
      builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( "Ilość sprz. rachunków:", String.valueOf( data.getTotalBillCount() ), paper_width ) ) );
    }
    if( zeroItems || !data.getTotalBill().isZero() ){
      builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( "Wartość rachunków:", data.getTotalBill().toStringFormatted( "0.00" ), paper_width ) ) );
    }
    
    if( zeroItems || !data.getTotalCashInForBill().isZero() ){
      builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( "Gotówka z rachunków:", data.getTotalCashInForBill().toStringFormatted( "0.00" ), paper_width ) ) );
    }
    
    //OPAKOWANIA
    if( zeroItems || !data.getTotalDeposit().isZero() ){
      builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( "Opakowania sprzedane:", data.getTotalDeposit().toStringFormatted( "0.00" ), paper_width ) ) );
    }
    
    //OPAKOWANIA ZWROTNE
    if( zeroItems || !data.getTotalDepositReturned().isZero() ){
      builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( "Opakowania zwrócone:", data.getTotalDepositReturned().toStringFormatted( "0.00" ), paper_width ) ) );
    }
    
    //SPRZEDAZ LACZNIE
    if( zeroItems || !data.getTotalSale().isZero() ){
      builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( "Sprzedaż cał. det.:", data.getTotalSale().toStringFormatted( "0.00" ), paper_width ) ) );
    }
       
    
    //SPRZEDAZ LACZNIE BEZ OPAKOWAN
    if( zeroItems || !data.getTotalSale().subtract( data.getTotalDeposit() ).add( data.getTotalDepositReturned() ).isZero() ){
      // Sales without packaging are total sales minus packaging sold plus packaging returned:
      // 1000.00 in sales with 50.00 sold and 20.00 returned gives 970.00. The same expression is
      // evaluated once for the zero test and again for the printed value.
      builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( "Sprzedaż cał.(bez opk) det.:", data.getTotalSale().subtract( data.getTotalDeposit() ).add( data.getTotalDepositReturned() ).toStringFormatted( "0.00" ), paper_width ) ) );
    }
   //UTARG BEZ ZWROTOW
    if( zeroItems || !data.getTotalSale().subtract( data.getTotalCashOutConnectedWithReturns() ).isZero() ){
      // Takings without returns subtract the cash paid out for returns from total sales, so
      // 1000.00 minus 40.00 gives 960.00.
      builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( "Utarg bez zwrotów:", data.getTotalSale().subtract( data.getTotalCashOutConnectedWithReturns() ).toStringFormatted( "0.00" ), paper_width ) ) );
    }
    
    //RABATY LACZNIE
    if( zeroItems || !data.getTotalDiscount().isZero() ){
      builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( "Rabaty łącznie (sprz. det.):", data.getTotalDiscount().toStringFormatted( "0.00" ), paper_width ) ) );
    }
    
    //RABATY WARTOSCIOWE
    if( zeroItems || !data.getTotalValueDiscount().isZero() ){
      builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( "Rabaty kwotowe (sprz. det.):", data.getTotalValueDiscount().toStringFormatted( "0.00" ), paper_width ) ) );
    }
    
    //RABATY PROCENTOWE
    if( zeroItems || !data.getTotalPercentDiscount().isZero() ){
      builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( "Rabaty procentowe (sprz. det.):", data.getTotalPercentDiscount().toStringFormatted( "0.00" ), paper_width ) ) );
    }
    
    //PARAGONY Z RABATAMI
    if( zeroItems || ( data.getReceiptWithDiscountCount().intValue() > 0 ) ){
      // Counts of receipts with discounts and of WZ and RW documents are tested with intValue() >
      // 0, so these rows print only for positive counts when zero items are off.
      builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( "Ilość paragonów z rabatami:", data.getReceiptWithDiscountCount().toString(), paper_width ) ) );
    }
    
    //WARTOSC FAKTUR
    if( zeroItems || ( data.getTotalInvoiceVat().isZero() == false ) ){
      builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( "Wartość faktur VAT:", data.getTotalInvoiceVat().toStringFormatted( "0.00" ), paper_width ) ) );
    }
    
    //faktury zaplacone gotowka
    if( zeroItems || ( data.getTotalInvoiceVatCash()).isZero() == false ){
      builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( " - zapłacone gotówką", data.getTotalInvoiceVatCash().toStringFormatted( "0.00" ), paper_width ) ) );
    }
    //KARTA
    if( zeroItems || ( data.getTotalInvoiceVatPaymentCard()).isZero() == false ){
      builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( " - zapłacone kartą", data.getTotalInvoiceVatPaymentCard().toStringFormatted( "0.00" ), paper_width ) ) );
    }
    //KARTA PLATNICZA
    if( zeroItems || (data.getTotalInvoiceVatPaymentCardDebit()).isZero() == false ){
      builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( "    - Karta płat.", data.getTotalInvoiceVatPaymentCardDebit().toStringFormatted( "0.00" ), paper_width ) ) );
    }
    //KARTA KREDYTOWA
    if( zeroItems || ( data.getTotalInvoiceVatPaymentCardCredit()).isZero() == false ){
      builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( "    - Karta kred.", data.getTotalInvoiceVatPaymentCardCredit().toStringFormatted( "0.00" ), paper_width ) ) );
    }
    
    //PRZELEWY
    if( zeroItems || ( data.getTotalInvoiceVatMoneyTransfer() ).isZero() == false ){
      builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( " - zapłacone przelewem" , data.getTotalInvoiceVatMoneyTransfer().toStringFormatted( "0.00" ), paper_width ) ) );
    }
    
    //WZ z podsumowaniem 
    if( zeroItems || ( data.getWZCount().intValue() > 0 ) ){
      // The WZ row joins count and total as 'count / value', and the per-payment-type rows under
      // it use each entry's own name and count-value text.
      builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( "WZ (ilość / wartość):", data.getWZCount().toString() + " / " + data.getWZTotal().toStringFormatted( "0.00" ), paper_width ) ) );
      for( IFiscalPrinter.IFPWZByPaymentType wz : data.getWZByPaymentType() ){
        builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( " " + wz.getName(), wz.getCountValue(), paper_width ) ) );
      }
    }
    if( zeroItems || ( data.getWZParCount().intValue() > 0 ) ){
      builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( "Ilość WZ parag.", data.getWZParCount().toString(), paper_width ) ) );
    }
    if( zeroItems || !( data.getWZParTotal() ).isZero() ){
      builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( "Wartość WZ parg.", data.getWZParTotal().toStringFormatted( "0.00" ), paper_width ) ) );
    }
    //RW podsumowanie
    if( zeroItems || ( data.getRWCount().intValue() > 0 ) ){
      builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( "Ilość RW", data.getRWCount().toString(), paper_width ) ) );
    }
    
    if( zeroItems || !( data.getRWTotal() ).isZero() ){
      builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( "Wartość RW", data.getRWTotal().toStringFormatted( "0.00" ), paper_width ) ) );
    }
    builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, "--------------------------------------" ) );
    
    //STANY KASY W WALUTACH
    String currencyCode;
    IFiscalPrinter.IFPPayment payment;
    
    //waluta domyslna
    for( int i = 0; i < data.getPaymentInfo().length; i++ ){
      // Two passes read the same payment array: the first prints default-currency payments with
      // all payment forms, the second other currencies with only the rate, change and cash state.
      // A default-currency block is skipped when zero items are off and all eight amounts are
      // zero.
      payment = data.getPaymentInfo()[i];

      if( !payment.isDefaultCurrency() ){
        continue;
      }
      
      INumber card = payment.getCardInCurrency(); //Platne kartami
      INumber credit = payment.getCreditInCurrency(); //Kartami kredytowymi
      INumber check = payment.getCheckInCurrency();//Czekami
      INumber coupon = payment.getCouponInCurrency(); //Bonami
      INumber moneyTransfer = payment.getMoneyTransferInCurrency();
      INumber residual = payment.getResidualInCurrency(); //Innymi formami
      INumber change = payment.getChangeInCurrency(); // Wydane reszty
      INumber valueCash = payment.getCashInCurrency(); // Wartość gotówki

      if( !zeroItems 
    		  && card.isZero() && credit.isZero() && check.isZero() && coupon.isZero() 
    		  && moneyTransfer.isZero() && residual.isZero()  && change.isZero() 
    		  && valueCash.isZero() ){
        continue;
      }

      builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, TTools.strCenter( convertPl( "Waluta domyślna" ), paper_width, ' ' ) ) );
      if( zeroItems || ( card.isZero() == false ) ){
        builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( "Karty płatnicze:", card.toStringFormatted( "0.00" ), paper_width ) ) );
      }
      if( zeroItems || ( credit.isZero() == false ) ){
        builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( "Karty kredytowe:", credit.toStringFormatted( "0.00" ), paper_width ) ) );
      }
      if( zeroItems || ( check.isZero() == false ) ){
        builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( "Czeki:", check.toStringFormatted( "0.00" ), paper_width ) ) );
      }
      if( zeroItems || ( coupon.isZero() == false ) ){
        builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( "Bony:", coupon.toStringFormatted( "0.00" ), paper_width ) ) );
      }
      if( zeroItems || ( moneyTransfer.isZero() == false ) ){
        builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( "Przelewy (paragony):", moneyTransfer.toStringFormatted( "0.00" ), paper_width ) ) );
      }
      if( zeroItems || ( residual.isZero() == false ) ){
        builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( "Inne f. płat.:", residual.toStringFormatted( "0.00" ), paper_width ) ) );
      }
      if( zeroItems || ( change.isZero() == false ) ){
        builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( "Wydane reszty gotówką:", change.toStringFormatted( "0.00" ), paper_width ) ) );
      }
      if( zeroItems || ( valueCash.isZero() == false ) ){
        builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( "STAN KASY:", valueCash.toStringFormatted( "0.00" ), paper_width ) ) );
      }
    }
 
    //pozostale waluty
    for( int i = 0; i < data.getPaymentInfo().length; i++ ){
      payment = data.getPaymentInfo()[i];

      if( payment.isDefaultCurrency() == true ){
        continue;
      }      

      INumber change = payment.getChangeInCurrency(); // Wydane reszty
      INumber valueCash = payment.getCashInCurrency(); // Wartość gotówki

      // A foreign currency is skipped when zero items are off and both change and cash are zero;
      // otherwise its rate to four decimals, change and cash state all print, zeros included.
      if( !zeroItems 
    		  && change.isZero() && valueCash.isZero() ){
        continue;
      }
      currencyCode = payment.getCurrencyCode();

      // The currency code is the block heading, centred in 38 columns.
      builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, TTools.strCenter( convertPl( currencyCode ), paper_width, ' ' ) ) );
      builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( "Aktualny kurs:", payment.getCurrencyRate().toStringFormatted( "0.0000" ), paper_width ) ) );
      builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( "Wydane reszty tą walutą:", change.toStringFormatted( "0.00" ), paper_width ) ) );
      builder.append( String.format( "%d%" + paper_width + "s\n", textCommand, prepareLine( "STAN KASY:", valueCash.toStringFormatted( "0.00" ), paper_width ) ) );
    }
    builder.append( "\u001bQ" );
    //koniec wydruku

    sendAndCheck( 115, builder.toString(), true, true, false, false );
    }
  }
  
  /**
   * Prints a card issue confirmation: title, card number, current time, then the header, content
   * and footer texts, each word-wrapped to 35 columns. A blank line follows a section only when it
   * produced lines. The texts are converted after wrapping, and printer errors become
   * EConfirmationException.
   */
  @Override
  public void printConfirmation(IConfirmationAddNewCardPrintData data) throws EConfirmationException {
     try{
      int lineSize = 35; //max 35
      int textCommand = 83;
      String usedCommand = "93";

      StringBuilder builder = new StringBuilder();
      //odblokuj wydruk niefiskalny
      builder.append( usedCommand );

      //naglowek
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, "" ) );
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl("POTWIERDZENIE WYDANIA KARTY") ) );
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl("NR: ")+data.getCardNumber() ) );
      String date = TDateTimeFactory.createDateTime().toStringFormatted( "dd.MM.yyyy HH:mm" );
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, date ) );
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, "" ) );

      //OPIS
      String[] description1line = TTools.wrapWordsToStrings( data.getHeader(), lineSize );
      if( description1line.length > 0 ){
        for( String line : description1line ) {
          builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl(line) ) );
        }
         builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, "" ) );
      }
  
      //TRESC      
      String[] description2 = TTools.wrapWordsToStrings( data.getContent(), lineSize ); 
      if( description2.length > 0 ) {
        for( String line : description2  ) {
          builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl(line) ) );
        }
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, "" ) );
      }
      
       //STOPKA
      String[] description3 = TTools.wrapWordsToStrings( data.getFooter(), lineSize ); 
      if( description3.length > 0 ) {
        for( String line : description3  ) {
          builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl(line) ) );
        }
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, "" ) );
      }
      builder.append( "\u001bQ" );

      sendAndCheck( 115, builder.toString(), true, true, false, false );
    } catch( EFiscalPrinterException e ){
      throw new EConfirmationException( e.toString(), e );
    }
  }
  
  /**
   * Prints lines of free text: each input line is split into chunks of getPrintDocumentLineSize
   * characters, 35 here, and each chunk is converted and padded or cut to that size. An
   * 80-character line becomes chunks of 35, 35 and 10, the last padded to 35. Printer errors are
   * rewrapped with a fixed message.
   */
  @Override
  public void printDocument( String[] lines, String headsSymbol ) throws EFiscalPrinterException {
    try{
      int lineSize = 35; //max 35
      int textCommand = 83;
      String usedCommand = "93";

      StringBuilder builder = new StringBuilder();
      //odblokuj wydruk niefiskalny
      builder.append( usedCommand );

      //dlugosc linii dokumentu
      int lineLong = getPrintDocumentLineSize();

      // copyoflines collects the chunks of all lines first; the loop below then writes them in
      // input order.
      List<String> copyoflines = new ArrayList<>();

      String[] separators;
      for( String line : lines ){
        separators = TTools.split( line, lineLong );
        copyoflines.addAll( Arrays.asList( separators ) );
      }

      for( String tmp : copyoflines ){
        // Conversion happens after the split, so chunk lengths count the unconverted characters;
        // fitting to lineLong afterwards brings each converted chunk back to that width.
        tmp = TTools.strMinMax( convertPl( tmp ), lineLong, lineLong, ' ' );
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, tmp ) );
      }
      //koniec wydruku
      builder.append( "\u001bQ" );

      sendAndCheck( 115, builder.toString(), true, true, false, false );
    } catch( EFiscalPrinterException e ){
      throw new EFiscalPrinterException( "Błąd podczas wydruku dokumentu", e );
    }
  }
  
  /**
   * Delegates to cashInOut with true, which selects the cash-in heading and labels.
   */
  @Override
  public void cashIn( IFiscalPrinter.IFPOperator operator, String cashDeskId, String otherInfo, String comment, IFiscalPrinter.IFPCurrencyPayment[] payments ) throws EFiscalPrinterException {
    cashInOut( true, operator, cashDeskId, otherInfo, comment, payments );
  }

  /**
   * Same printout as cashIn with false, which switches the heading and per-payment labels to the
   * cash-out text.
   */
  @Override
  public void cashOut( IFiscalPrinter.IFPOperator operator, String cashDeskId, String otherInfo, String comment, IFiscalPrinter.IFPCurrencyPayment[] payments ) throws EFiscalPrinterException {
    cashInOut( false, operator, cashDeskId, otherInfo, comment, payments );
  }

  /**
   * Builds the cash-in or cash-out slip: a heading chosen by isCashIn, cash desk and cashier
   * lines, and one line per currency payment. The comment follows, wrapped to 35 columns under a
   * 'Komentarz:' label that is printed only when the comment yields lines. Printer errors are
   * rewrapped with a fixed message.
   */
  private void cashInOut( boolean isCashIn, IFiscalPrinter.IFPOperator operator, String cashDeskId, String otherInfo, String comment, IFiscalPrinter.IFPCurrencyPayment[] payments ) throws EFiscalPrinterException {

    try{
      int lineSize = 35; //max 35
      int textCommand = 83;
      String usedCommand = "93";

      StringBuilder builder = new StringBuilder();
      //odblokuj wydruk niefiskalny
      builder.append( usedCommand );

      //naglowek
      if( isCashIn == true ){
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl( Messages.getInstance().getString( "TFiscalPrinterOmega14.WPLATA" ) ) ) );

      } else {
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl( Messages.getInstance().getString( "TFiscalPrinterOmega14.WYPLATA" ) ) ) );
      }
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, "" ) );
      // Desk and cashier lines are cut to 35 characters before convertPl runs on them.
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl( TTools.strMax( "Kasa: " + cashDeskId, lineSize ) ) ) );
      builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl( TTools.strMax( "Kasjer: " + operator.getName(), lineSize ) ) ) );

      for( IFiscalPrinter.IFPCurrencyPayment payment : payments ){
        String nameAbbrev = TTools.strMax( payment.getNameAbbrev(), 3 );
        String typeHeaderInfo = isCashIn == true ? Messages.getInstance().getString( "TFiscalPrinterOmega14.WPLATA" ) : Messages.getInstance().getString( "TFiscalPrinterOmega14.WYPLATA" );
        // Each payment line is the heading text, the amount to two decimals and the abbreviation
        // cut to 3 characters, for example the heading followed by 100.00 and EUR.
        String nameReg = typeHeaderInfo + " " + payment.getValue().toStringFormatted( "0.00" ) + " " + nameAbbrev;
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, convertPl( nameReg ) ) );
      }

      String[] args = TTools.wrapWordsToStrings( comment, lineSize );
      if( args.length > 0 ){
        builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, "Komentarz:" ) );
        for( int i = 0; i < args.length; i++ ){
          String tmp = convertPl( args[i] );
          builder.append( String.format( "%d%" + lineSize + "s\n", textCommand, tmp ) );
        }
      }
      //koniec wydruku
      builder.append( "\u001bQ" );

      sendAndCheck( 115, builder.toString(), true, true, false, false );
    } catch( EFiscalPrinterException e ){
      throw new EFiscalPrinterException( "Błąd podczas wydruku dokumentu", e );
    }
  }
  
  /**
   * The chunk size printDocument uses, so printEVoucher and printCardPaymentDocument also wrap at
   * 35.
   */
  @Override
  public int getPrintDocumentLineSize() {
    return 35;
  }

  /**
   * Prints an e-voucher through printDocument and re-raises printer errors as
   * EPrepaidPrinterException with the same message.
   */
  @Override
  public void printEVoucher( String[] lines, String headsSymbol ) throws EPrepaidPrinterException {
    try{
      printDocument( lines, headsSymbol );
    } catch( EFiscalPrinterException ex ){
      throw new EPrepaidPrinterException( ex.getMessage(), ex );
    }
  }

  /**
   * Card payment documents also go through printDocument, with paymentType passed in the
   * headsSymbol position; errors become ECardPaymentPrinterException.
   */
  @Override
  public void printCardPaymentDocument( final String[] lines, final String paymentType ) throws ECardPaymentPrinterException {
    try{
      printDocument( lines, paymentType );
    } catch( EFiscalPrinterException ex ){
      throw new ECardPaymentPrinterException( ex.getMessage(), ex );
    }
  }

}
