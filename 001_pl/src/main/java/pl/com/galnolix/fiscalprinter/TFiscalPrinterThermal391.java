package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.prepaid.IBillPrintableData;
import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
* Sterownik drukarki fiskalnej Thermal 391.
*/
public class TFiscalPrinterThermal391 extends TFiscalPrinterThermal102 implements IFiscalPrinter {


  //===========================================================================

  /**
  * Konstruktor obiektu sterujacego drukarka fiskalna Thermal 391
  *
  * @param journal dziennik zdarzen
  * @param cfg Transakcjonalny dostep do danych konfiguracyjnych drukarki fiskalnej
  * @throws EFiscalPrinterException gdy drukarka nie jest gotowa do pracy
  */
  public TFiscalPrinterThermal391(IEventJournal journal, IFiscalPrintersConfig cfg)
  throws EFiscalPrinterException
  {
    super(journal, cfg);
  }

  //===========================================================================

  /**
  * Metoda informuje czy drukarka dopuszcza uzycie linii depozytu niefiskalnego
  * w transakcji ze sprzedaza w pierwszej linii
  */
  @Override
  public boolean isDepositInFirstLineAllowed()
  {
    return false;
  }

  //===========================================================================

  /**
  * Metoda informuje czy drukarka dopuszcza uzycie linii depozytu niefiskalnego
  * jako linii zwrotu w pierwszej linii
  */
  @Override
  public boolean isDepositReturnedInFirstLineAllowed()
  {
    return false;
  }

  //===========================================================================

  /**
  * Metoda informuje, ze drukarka samodzielnie przelicza reszte
  * wiec jezeli skladnik "Wplata" jest wyzszy od wartosci paragonu
  * to drukarka przelicza i nalezy przekazac skladnik "Wplata"
  */
  @Override
  public boolean isCashCalculated()
  {
    return true;
  }

  //===========================================================================

  /**
  * Metoda informuje, czy drukarka dopuszcza uzycie depozytu niefiskalnego
  * jako jedynej pozycji transakcji.
  */
  @Override
  public boolean isDepositAsOnlyItemAllowed()
  {
    return false;
  }

  //===========================================================================

  /**
  * Metoda informuje czy drukarka dopuszcza ilosc sprzedawanych opakowan
  * typu 123,456
  */
  @Override
  public boolean isPackageFractionalQuantityAllowed()
  {
    return true;
  }

  //===========================================================================

  /**
  * Metoda informuje czy drukarka dopuszcza uzycie dodatkowego rabatu
  */
  @Override
  public boolean isAdditionalDiscountAllowed()
  {
    return false;
  }

  //===========================================================================

  /**
  * Metoda informuje czy drukarka narzuca ograniczenia na liczbe
  * linii z rabatami.
  */
  @Override
  public boolean isDiscountLinesCountLimited()
  {
    // The printer limits the number of discount lines, so callers must respect that limit.
    return true;
  }

  //===========================================================================

  /**
   * Metoda zwraca wymagany sposób zaokrąglania cen towarów w liniach sprzedaży,
   * do których zastosowano rabat
   *
   */
  @Override
  public IFPRecItemRoundupMethod getRecItemRoundupMethod()
  {
    // Whether discounts are printed per line decides the rounding method: when they are, the
    // discount is applied in the line value, and otherwise it is applied in the unit price.
    if (cfgPrintLineDiscount) {
      return IFPRecItemRoundupMethod.DISCOUNT_IN_VALUE_2;
    }
    else {
      return IFPRecItemRoundupMethod.DISCOUNT_IN_PRICE;
    }
  }
  //===========================================================================

  /**
  * Metoda kończy wydruk paragonu
  * @param id id transakcji
  * @param receiptTotal suma przesłana z paragonu
  * @param discount Rabat od transakcji
  * @param payments Opis płatności
  * @param transInfo Dodatkowe informacje o transakcji
  * @throws EFiscalPrinterException
  */
  @Override
  public void endFiscalReceipt(IFPTransactionId id, INumber receiptTotal,
  IFPDiscount discount, IFPPayment[] payments,
  IFPTransactionExtInfo[] transInfo)
  throws EFiscalPrinterException
  {
    int nLines = 0;
    // There are five slots because the frame always carries exactly five extra-line fields.
    String sLines[] = {"", "", "", "", ""};

    INumber takeCash = TNumbersFactory.ZERO;
    INumber takeCard = TNumbersFactory.ZERO;
    INumber takeCheck = TNumbersFactory.ZERO;
    INumber takeCoupon = TNumbersFactory.ZERO;

    String cardId= "";
    String checkId = "";
    String couponId = "";

    INumber fpChange = TNumbersFactory.ZERO;

    // In simulate mode nothing is sent to the printer. Only the open receipt id is cleared, and
    // this happens before throwBadReceiptId, so a simulated id is never validated.
    if (id != null && ((TTransactionId) id).simulateMode ) {
      openedReceiptId = null;
      return;
    }
    throwBadReceiptId(id);

    debugIt("", "### TOTAL przyslany z paragonu: " + receiptTotal, 0);
    debugIt("", "### TOTAL obliczony przez sterownik: " +
            total.add(packagesSold.sum()).subtract(packagesReturned.sum()), 0);
    if (!packagesReturned.isEmpty()) {
      debugIt("", "### OPAK ZWR. obliczone przez sterownik: " + packagesReturned.sum(), 0);
    }
    if (!packagesSold.isEmpty()) {
      debugIt("", "### OPAK SPRZ. obliczone przez sterownik: " + packagesSold.sum(), 0);
    }

    // Do drukarki przekazujemy sume obliczona przez sterownik
    INumber amount = TNumbersFactory.createNumber(total);

    String rabatType;
    // A non-zero value with type NONE, or any VALUE discount, throws before anything is sent. For
    // RATE, a positive value gives type 1 and zero or a negative value gives type 2; only the
    // absolute value goes into the frame.
    switch(discount.getType()) {
      case NONE :
        rabatType = "0";
        if (!discount.getValue().isZero())
          throw new EFiscalPrinterException(
            "Niezdefiniowany rodzaj rabatu",
            getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
        break;
      case VALUE :
        throw new EFiscalPrinterException(
          "Drukarka nie obsługuje rabatu kwotowego od transakcji",
          getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
      case RATE :
        if (discount.getValue().signum() > 0)
        {
          rabatType = "1";
        }
        else {
          rabatType = "2";
        }
        break;
      default :
        rabatType = "0";
        break;
    }

    // checking which currency is default and find coresponding IFPPayment
    for (IFPPayment payment : payments) {
      if (payment.isDefaultCurrency()) {
        takeCash  = payment.getCash();
        fpChange = payment.getChange();
        // Credit is added to the card amount, and residual is added to the coupon amount. The
        // printer frame has only four payment slots.
        takeCard = payment.getCard().add(payment.getCredit());  // Kredyt dajemy jako kartę
        takeCheck = payment.getCheck();
        takeCoupon = payment.getCoupon().add(payment.getResidual());  // Kupon plus residual

        cardId= convertPl(payment.getCardCode());
        checkId = convertPl(payment.getCheckNumber());
        break;
      }
    }

    // Linie z wymiana walut obcych
    for (IFPPayment payment : payments) {
      // A foreign-currency exchange line is added only for a non-default currency with a non-zero
      // total, and only while fewer than five extra lines exist. The exchange lines therefore fill
      // the slots first and can crowd out the discount, system number and configured lines.
      if (payment.isDefaultCurrency() || payment.getTotalInCurrency().isZero() || nLines >= 5)
         continue;

      StringBuilder buf = new StringBuilder();
      // The amount in złoty is cash minus change, for example 100.00 cash minus 20.00 change gives
      // 80.00. The text is then left-padded with spaces to 40 characters and cut to 40 characters.
      INumber cashInCurrencyRev = payment.getCash().subtract(payment.getChange());
      buf.append("Wymiana: ").append(payment.getCashInCurrency().toStringFormatted(
              "0.00")).append(TTools.strMax(payment.getCurrencyCode(),3)).append(" x ").
              append(payment.getCurrencyRate().toStringFormatted("0.0000")).append(" = ").
              append(cashInCurrencyRev.toStringFormatted("0.00")).append("zł");
      // wyrownanie do prawej na szerokosc 40 znakow
      while(buf.length()<40)
        buf.insert(0, ' ');
      if (nLines < sLines.length)
        sLines[nLines++] = TTools.strMax(convertPl( buf.toString()),40);
    }

    // The total discount line is printed only when discounts are not printed per line. This
    // matches getRecItemRoundupMethod, which uses DISCOUNT_IN_PRICE in that mode.
    if(!cfgPrintLineDiscount && !totalDiscount.isZero()) {
      String str = String.format("UDZIELONO RABATU: %20sz\u0142", totalDiscount.toStringFormatted("0.00"));
      if (nLines < sLines.length)
            sLines[nLines++] = TTools.strMax(convertPl(str), 40);
    }

    // The system number is cast from id without a null check. throwBadReceiptId runs first and is
    // expected to reject an unusable id.
    if (nLines < sLines.length)
      sLines[nLines++] = "         Nr systemowy: " + ((TTransactionId)id).systemNo;

    if (cfgDodLinia1.length() != 0) {
      if (nLines < sLines.length)
        sLines[nLines++] = TTools.strMax(convertPl(cfgDodLinia1), 40);
    }
    if (cfgDodLinia2.length() != 0) {
      if (nLines < sLines.length)
        sLines[nLines++] = TTools.strMax(convertPl(cfgDodLinia2), 40);
    }
    if (cfgDodLinia3.length() != 0) {
      if (nLines < sLines.length)
        sLines[nLines++] = TTools.strMax(convertPl(cfgDodLinia3), 40);
    }

    // Builds the end-of-receipt frame: header flags, then CR-terminated text fields, then
    // slash-terminated amounts. Each payment and package flag is 1 only when its amount is
    // non-zero, so the flags and amounts must stay in the same order. All five extra-line fields
    // are always sent, and the unused ones stay empty strings; nLines tells the printer how many
    // of them to print.
    String hardart = String.format(
      "\u001BP"  +
      "%d;" +  //liczba linii dodatkowych
      "0;" +
      "0;" +
      "%s;" + //rodzaj rabatu
      "%d;" +  //gotowka
      "%d;" +  //karta
      "%d;" +  //czek
      "%d;" +  //bon
      "%d;" +  //opakowania sprzedane
      "%d;" +  //opakowania zwrocone
      "1" +
      "$x" +
      "%s\r" + //numer kasy
      "%s\r" + //linia dodatkowa 1
      "%s\r" + //linia dodatkowa 2
      "%s\r" + //linia dodatkowa 3
      "%s\r" + //linia dodatkowa 4
      "%s\r" + //linia dodatkowa 5
      "%s\r" + //karta
      "%s\r" + //czek
      "%s\r" + //bon
      "%s/" + //suma
      "%s/" + //rabat
      "%s/" + //gotowka
      "%s/" + //karta
      "%s/" + //czek
      "%s/" + //bon
      "%s/" + //opakowania sprzedane
      "%s/" + //opakowania zwrocone
      "%s/",  //reszta
      nLines,
      rabatType,
      takeCash.isZero() ? 0 : 1,
      takeCard.isZero() ? 0 : 1,
      takeCheck.isZero() ? 0 : 1,
      takeCoupon.isZero() ? 0 : 1,
      packagesSold.sum().isZero() ? 0 : 1,
      packagesReturned.sum().isZero() ? 0 : 1,
      String.format("%2s%s", TTools.strMax(ecrNumber, 2),"x"),
      sLines[0],
      sLines[1],
      sLines[2],
      sLines[3],
      sLines[4],
      cardId,
      checkId,
      couponId,
      amount.toStringFormatted("0.00"),
      discount.getValue().abs().toStringFormatted("0.00"),
      takeCash.toStringFormatted("0.00"),
      takeCard.toStringFormatted("0.00"),
      takeCheck.toStringFormatted("0.00"),
      takeCoupon.toStringFormatted("0.00"),
      packagesSold.sum().toStringFormatted("0.00"),
      packagesReturned.sum().toStringFormatted("0.00"),
      fpChange.toStringFormatted("0.00")
    );
    try {
      sendEndTransaction(hardart);
      resetReceipt();
    }
    catch(EFiscalPrinterException e) {
      // If sending the end of the transaction fails, this frame is sent without waiting for a
      // reply and the exception is rethrown. In that case resetReceipt and clearing
      // openedReceiptId are both skipped, so the receipt stays marked as open.
      sendOnly(calculateChecksum("\u001BP0$e"));
      throw e;
    }
    debugIt("", "### Zakonczono poprawnie", 0);
    openedReceiptId = null;
  }

  //===========================================================================

  /**
  * Drukarka nie wymaga osobnego wydruku opakowan - sa przekazywane
  * przy zakonczeniu paragonu.
  * @param quantityInBoxes ilosc opakowań
  * @param unitPrice cena za opakowanie
  * @param rabatValue wartosc rabatu
  * @throws EFiscalPrinterException
  */
  @Override
  protected void localPrintRecPackage(int quantityInBoxes, INumber unitPrice, INumber rabatValue)
  throws EFiscalPrinterException
  {
  }

  //===========================================================================

  @Override
  public void printCustomReport(IFPCustomShiftReportDef controlName)
  throws EFiscalPrinterException
  {
    // The report command returns before printing finishes, so the driver waits 5 seconds. An
    // interrupt during the wait is ignored and the method returns normally.
    printCustomReportF(controlName);
    try {
      Thread.sleep(5000);  // 5 sek na wydruk raportu
    }
    catch(InterruptedException e) {}
  }


  
  @Override
  public void printCashStatusReport(IFPCustomShiftReportDef controlName)
  throws EFiscalPrinterException
  {
      // A cash status report is printed the same way as a custom report, including the 5-second
      // wait.
      printCustomReport(controlName);      
  }

  @Override
  public void printBill(IBillPrintableData document, boolean sample)
          throws EPrepaidPrinterException
  {
    throw new EPrepaidPrinterException(
            "Ta drukarka nie potrafi drukować pokwitowań zapłaty za rachunki");
          
  }
  @Override
  public void printPrepaid(IPrepaidPrintableData document, boolean sample)
          throws EPrepaidPrinterException
  {
    throw new EPrepaidPrinterException(
            "Ta drukarka nie potrafi drukować pokwitowań doładowań GSM");
  }
    
  @Override
  public void printRTAP(ICardPaymentPrinter.IEFTPrintableData document)
          throws ECardPaymentPrinterException
  {
    throw new ECardPaymentPrinterException(
            "Ta drukarka nie potrafi drukować pokwitowań kart płatniczych");
  }
  
  
  @Override
  public void printRTAS(ICardPaymentPrinter.IEFTPrintableData document)
          throws ECardPaymentPrinterException
  {
    throw new ECardPaymentPrinterException(
            "Ta drukarka nie potrafi drukować pokwitowań kart płatniczych");
  }

  @Override
  public void printRTC(ICardPaymentPrinter.IEFTPrintableData document)
          throws ECardPaymentPrinterException
  {
    throw new ECardPaymentPrinterException(
            "Ta drukarka nie potrafi drukować pokwitowań kart płatniczych");
  }

  @Override
  public void printRTD(ICardPaymentPrinter.IEFTPrintableData document)
          throws ECardPaymentPrinterException
  {
    throw new ECardPaymentPrinterException(
            "Ta drukarka nie potrafi drukować pokwitowań kart płatniczych");
  }

  @Override
  public void printRTE(ICardPaymentPrinter.IEFTPrintableData document)
          throws ECardPaymentPrinterException
  {
    throw new ECardPaymentPrinterException(
            "Ta drukarka nie potrafi drukować pokwitowań kart płatniczych");
  }

  @Override
  public void printAddItemDiscount(IFPTransactionId id, IFPItemDiscount[] discounts,
      boolean copy, boolean cancelled) throws EFiscalPrinterException
  {
    throw new EFiscalPrinterException(
            "Ta drukarka nie obsługuje wydruku dodatkowego rabatu w liniach");
  }

  @Override
  public void cashIn(IFPOperator operator, String text1, String text2,
              String text3, IFPCurrencyPayment[] noteCounts)
    throws EFiscalPrinterException
  {
    
    // Only the default currency amount from noteCounts is passed to the basic cashIn. Other
    // currencies are not sent to this printer.
    cashIn(operator, text1, getDefaultPayment(noteCounts).getValue(), 
            text2, text3);
  }

  @Override
  public void cashOut(IFPOperator operator, String text1, String text2,
              String text3, IFPCurrencyPayment[] noteCounts)
    throws EFiscalPrinterException
  {
    // As with cashIn, only the default currency amount is passed to the basic cashOut.
    cashOut(operator, text1, getDefaultPayment(noteCounts).getValue(),
            text2, text3);
  }

}
