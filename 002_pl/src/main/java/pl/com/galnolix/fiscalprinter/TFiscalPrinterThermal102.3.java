package pl.com.galnolix.fiscalprinter;

import java.util.logging.Level;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TFiscalPrinterThermal102 extends AFiscalPrinter implements IFiscalPrinter {

  protected long lastInitTime = 0L;
  protected boolean operatorIsLogOn = false;
  protected IFPOperator operatorLogOn;
  protected String ecrNumberLogOn;

  /**
   * Drukowanie parametrycznego raportu M
   * 
   * Metoda realizuje wydruk raportu na podstawie podanych danych,
   * zawartych w przekazanym obiekcie.
   * 
   * @param shiftReportDef
   *            definicja raportu (jego zawartość)
   * @param zReport
   *            parametr nieużywany
   * @throws EFiscalPrinterException
   *             błąd drukowania na kasie fiskalnej
   */
  protected void printCustomReportM(IFPCustomShiftReportDef shiftReportDef, boolean zReport) 
      throws EFiscalPrinterException {

    // dane płatności do ramki raportu
    int paymentCount = 0;
    String paymentsTypes = "";
    String paymentsFooter = "";
    String paymentsValues = "";

    // czasy otwarcia i zamknięcia doby
    String timeOpen = shiftReportDef.getShiftBeginTime().toStringFormatted("");
    String timeClose = shiftReportDef.getShiftEndTime().toStringFormatted("");

    // sciągamy z obiektu raportu dane o płatnościach
    IFPPayment[] paymentInfos = shiftReportDef.getPaymentInfo();

    // obsługa płatności w walucie domyślnej (tylko pierwsza taka pozycja)
    for (IFPPayment paymentInfo : paymentInfos) {
      // interesuje nas tylko waluta domyślna
      if (!paymentInfo.isDefaultCurrency()) {
        continue;
      } else {

        // karty płatnicze
        if (!paymentInfo.getCard().isZero()) {
          paymentCount++;

          // informacja o formie płatności
          paymentsTypes += ";1";

          // nazwa karty
          paymentsFooter += TTools.strMax(convertPl(paymentInfo.getCardCode()), 16) + "\r";

          // potwierdzenie nadania ścisłego limitu w wartości płatności
          INumber value = checkValue(paymentInfo.getCard(), "Stan kasy dla karta p\u0142atnicza");
          paymentsValues += value.toStringFormatted("0.00") + "/";
        }

        // czeki
        if (!paymentInfo.getCheck().isZero()) {
          paymentCount++;

          // informacja o formie płatności
          paymentsTypes += ";2";

          // numer czeku
          paymentsFooter += TTools.strMax(convertPl(paymentInfo.getCheckNumber()), 16) + "\r";

          // potwierdzenie nadania ścisłego limitu w wartości płatności
          INumber value = checkValue(paymentInfo.getCheck(), "");
          paymentsValues += value.toStringFormatted("0.00") + "/";
        }

        // kupony
        if (!paymentInfo.getCoupon().isZero()) {
          paymentCount++;

          // informacja o formie płatności
          paymentsTypes += ";3";

          // kupon bez nazwy
          paymentsFooter += "" + "\r";

          // potwierdzenie nadania ścisłego limitu w wartości płatności
          INumber value = checkValue(paymentInfo.getCoupon(), "");
          paymentsValues += value.toStringFormatted("0.00") + "/";
        }

        // przelewy
        if (!paymentInfo.getMoneyTransfer().isZero()) {
          paymentCount++;

          // informacja o formie płatności
          paymentsTypes += ";4";

          // nazwa przelewu z tłumaczeń
          paymentsFooter += Messages.getInstance().getString("TFiscalPrinterThermal102.przelew");

          // potwierdzenie nadania ścisłego limitu w wartości płatności
          INumber value = checkValue(paymentInfo.getMoneyTransfer(), "Stan kasy dla przelew");
          paymentsValues += value.toStringFormatted("0.00") + "/";
        }

        // pozostałe formy płatności
        if (!paymentInfo.getResidual().isZero()) {
          paymentCount++;

          // informacja o formie płatności
          paymentsTypes += ";4";

          // forma pozostała bez nazwy
          paymentsFooter += "" + "\r";

          // potwierdzenie nadania ścisłego limitu w wartości płatności
          INumber value =
              checkValue(paymentInfo.getResidual(), "Stan kasy w pozostałych formach płatności");
          paymentsValues += value.toStringFormatted("0.00") + "/";
        }

        // karty kredytowe
        if (!paymentInfo.getCredit().isZero()) {
          paymentCount++;

          // informacja o formie płatności
          paymentsTypes += ";5";

          // nazwa karty
          paymentsFooter += TTools.strMax(convertPl(paymentInfo.getCreditCardCode()), 16) + "\r";

          // potwierdzenie nadania ścisłego limitu w wartości płatności
          INumber value = checkValue(paymentInfo.getCredit(), "Stan kasy dla kart kredytowych");
          paymentsValues += value.toStringFormatted("0.00") + "/";
        }
      }
      break;
    }

    // obsługa walut obcych
    for (IFPPayment paymentInfo : shiftReportDef.getPaymentInfo()) {
      // interesują nas tylko waluty nie domyślne
      if (paymentInfo.isDefaultCurrency()) {
        continue;
      } else {
        paymentCount++;

        // informacja o formie płatności
        paymentsTypes += ";4";

        // opis waluty
        String paymentName =
            String.format("",
                paymentInfo.getTotalInCurrency().toStringFormatted("#.##"),
                paymentInfo.getCurrencyCode(), paymentInfo.getCurrencyRate()
                    .toStringFormatted("#.####"));
        paymentsFooter += TTools.strMax(paymentName, 16) + "\r";

        // potwierdzenie nadania ścisłego limitu w wartości płatności
        INumber value =
            checkValue(paymentInfo.getTotal(), "Stan kasy w walucie " + paymentInfo.getCurrencyCode());
        paymentsValues += value.toStringFormatted("0.00") + "/";
      }
    }

    // potwierdzenie nadania ścisłego limitu w wartości stanu kasy
    INumber liveMoney = checkValue(shiftReportDef.getTotalCash(), "Stan kasy");

    // potwierdzenie nadania ścisłego limitu w wartości sprzedaży gotówkowej
    INumber turnover = checkValue(shiftReportDef.getTotalCashSale(), "Gotówka - sprzedaż gotówkowa");

    // potwierdzenie nadania ścisłego limitu w wartości przychodu
    INumber cashIn = checkValue(shiftReportDef.getTotalIncome(), "Przychód");

    // potwierdzenie nadania ścisłego limitu w wartości rozchodu
    INumber cashOut = checkValue(shiftReportDef.getTotalOutcome(), "Rozchód");

    // wysyłamy ramkę z parametrycznym raportem M
    String frame =
        calculateChecksum(String
            .format(
                
                "",
                1, 
                1, 
                paymentCount, 
                1, 
                paymentsTypes, 
                (TTools.strMax(shiftReportDef.getECRNumber(), 2)), 
                (TTools.strMax(convertPl(formatCashierName(shiftReportDef.getOperator())), 32)), 
                (timeOpen), 
                (timeClose), 
                (paymentsFooter), 
                ("\r"), 
                ("\r"), 
                (cashIn.toStringFormatted("0.00")), 
                (turnover.toStringFormatted("0.00")), 
                (shiftReportDef.getTotalCashIn().toStringFormatted("0.00")), 
                (cashOut.toStringFormatted("0.00")), 
                (shiftReportDef.getTotalCashOut().toStringFormatted("0.00")), 
                (paymentsValues), 
                (shiftReportDef.getTotalDeposit().toStringFormatted("0.00")),
                (shiftReportDef.getTotalDeposit().toStringFormatted("0.00")), 
                (shiftReportDef.getTotalDepositReturned().toStringFormatted("0.00")),
                (shiftReportDef.getTotalDepositReturned().toStringFormatted("0.00")), 
                (liveMoney.toStringFormatted("0.00")), 
                (shiftReportDef.getTotalReceiptCount()), 
                (shiftReportDef.getTotalCanceledReceiptCount()), 
                (shiftReportDef.getTotalStornoCount())
                  ));
    sendAndCheck(frame);
  }

  /**
   * Drukowanie raportu kasjera
   * 
   * @param shiftReportDef
   *            definicja raportu (jego zawartość)
   * @throws EFiscalPrinterException
   *             błąd drukowania na kasie fiskalnej
   */
  protected void printCustomReportK(IFPCustomShiftReportDef shiftReportDef)
      throws EFiscalPrinterException {

    // nazwa kasjera
    String operatorFiltered = TTools.strMax(convertPl(formatCashierName(shiftReportDef.getOperator())), 32);

    // przesyłamy komendę do drukarki
    String frame = calculateChecksum(String.format(Messages.getInstance().getString("TFiscalPrinterThermal102.P0#kkasjera"), operatorFiltered));
    sendAndCheck(frame);
  }

  /**
   * Drukowanie parametrycznego raportu F
   * 
   * @param shiftReportDef
   *            definicja raportu (jego zawartość)
   * @throws EFiscalPrinterException
   *             błąd drukowania na kasie fiskalnej
   */
  protected void printCustomReportF(IFPCustomShiftReportDef shiftReportDef)
      throws EFiscalPrinterException {
    INumber cardPayments = TNumbersFactory.ZERO, checkPayments = TNumbersFactory.ZERO, couponPayments = TNumbersFactory.ZERO;
    // sciągamy z obiektu raportu dane o płatnościach
    IFPPayment[] paymentInfos = shiftReportDef.getPaymentInfo();

    // czasy otwarcia i zamknięcia doby
    String timeOpen = shiftReportDef.getShiftBeginTime().toStringFormatted("");
    String timeClose = shiftReportDef.getShiftEndTime().toStringFormatted("");

    // obsługa płatności
    for (IFPPayment paymentInfo : paymentInfos) {
      // interesuje nas tylko waluta domyślna
      if (!paymentInfo.isDefaultCurrency())
        continue;
      else {
        cardPayments = paymentInfo.getCard().add(paymentInfo.getCredit());
        checkPayments = paymentInfo.getCheck();
        couponPayments = paymentInfo.getCoupon().add(paymentInfo.getResidual());
      }
    }
    INumber liveMoney = shiftReportDef.getTotalCash();

    // ujemny stan kasy drukujemy jako zero
    if (liveMoney.signum() == -1) {
      liveMoney = TNumbersFactory.ZERO;
    }
    String operatorFiltered = TTools.strMax(convertPl(formatCashierName(shiftReportDef.getOperator())), 32);
    String frame = calculateChecksum(String.format(
        "", 
        (cardPayments.isZero() ? 0 : 1),
        (checkPayments.isZero() ? 0 : 1),
        (couponPayments.isZero() ? 0 : 1),
        
        (Messages.getInstance().getString("TFiscalPrinterThermal102.kasjera")),
        (operatorFiltered),
        
        ("\r\r\r\r\r\r\r"), ("\r\r\r"), ("\r\r\r"),
        
        (timeOpen),
        (timeClose),
        (shiftReportDef.getTotalIncome().toStringFormatted("0.00")), 
        (shiftReportDef.getTotalCashSale().toStringFormatted("0.00")), 
        (cardPayments.toStringFormatted("0.00")), 
        (""), 
        (checkPayments.toStringFormatted("0.00")), 
        (""), 
        (couponPayments.toStringFormatted("0.00")), 
        (""), 
        (shiftReportDef.getTotalCashIn().toStringFormatted("0.00")), 
        (shiftReportDef.getTotalDeposit().toStringFormatted("0.00")), 
        (shiftReportDef.getTotalCashOut().toStringFormatted("0.00")), 
        (shiftReportDef.getTotalDepositReturned().toStringFormatted("0.00")), 
        (liveMoney.toStringFormatted("0.00")),
        (shiftReportDef.getTotalReceiptCount()), 
        (shiftReportDef.getTotalCanceledReceiptCount()), 
        (shiftReportDef.getTotalStornoCount())
      ));
    sendAndCheck(frame);    
  }

  /**
   * Drukowanie raportu sprzedaży
   * 
   * Drukowane są sumy płatności w poszczególnych walutach oraz łączna
   * wartość sprzedaży.
   * 
   * @param shiftReportDef
   *            definicja raportu (jego zawartość)
   * @throws EFiscalPrinterException
   *             błąd drukowania na kasie fiskalnej
   */
  protected void printSaleReport(IFPCustomShiftReportDef shiftReportDef)
      throws EFiscalPrinterException {
    int printSection = 0x04;
    printExStart(printSection, 0);
    // sumy płatności we wszystkich walutach
    for (IFPPayment paymentInfo : shiftReportDef.getPaymentInfo()) {
      String amount = paymentInfo.getCurrencyCode() + " "
      + paymentInfo.getTotalInCurrency().toStringFormatted("0.00");
      printExLine(printSection, 3, amount);
    }

    printExLine(printSection, 7, "");

    // łączna wartość sprzedaży
    printExLine(printSection, 27, shiftReportDef.getTotalSale().toStringFormatted("0.00"));

    printExStop(printSection);

  }  
  
  @Override
  public void operatorLogOn(IFPOperator operator, String ecrNumber)
      throws EFiscalPrinterException {
    operatorLogOn = operator;
    ecrNumberLogOn = ecrNumber;
    if (cfgPrintCashierLogins) {
      String frame =
          calculateChecksum(String.format("",
          
              (TTools.strMax(convertPl(formatCashierName(operator)), 32)),
              (TTools.strMax(ecrNumber, 8)) 
                  ));
      sendAndCheck(frame);
    } else {
      if (operatorIsLogOn == false) {
        operatorIsLogOn = true;
        String frame = calculateChecksum(String.format("", (TTools.strMax(ecrNumber, 8))));
        sendAndCheck(frame);
      }
    }
  }

  /**
   * Wylogowanie kasjera.
   * 
   * Wysyła do drukarki informację o wylogowaniu kasjera, o ile włączone jest
   * drukowanie logowań kasjerów.
   * 
   * @param operator
   *            definicja kasjera
   * @param ecrNumber
   *            numer kasy
   * @throws EFiscalPrinterException
   *             blad komunikacji z kasa lub zlecenia
   */
  @Override
  public void operatorLogOff(IFPOperator operator, String ecrNumber) throws EFiscalPrinterException {
    if (cfgPrintCashierLogins) {
      String frame =
          calculateChecksum(String.format("",
              
              (TTools.strMax(convertPl(formatCashierName(operator)), 32)), 
              (TTools.strMax(ecrNumber, 8)) 
                  ));
      sendAndCheck(frame);
    }
  }

  // implementation of fiscal printer
  @Override
  public IDateTime getDeviceDateTime() throws EFiscalPrinterException {
    try {
      sendOnly("");
      String info = receivePacket();
      String year = TTools.selectWord(info, 0, ";/").replace("", "");
      String month = TTools.selectWord(info, 1, ";/");
      String day = TTools.selectWord(info, 2, ";/");
      String hour = TTools.selectWord(info, 3, ";/");
      String min = TTools.selectWord(info, 4, ";/");
      int iYear = Integer.valueOf(year);
      int iMonth = Integer.valueOf(month);
      int iDay = Integer.valueOf(day);
      int iHour = Integer.valueOf(hour);
      int iMin = Integer.valueOf(min);
      IDateTime result;
      try {
        result = TDateTimeFactory.createDateTime(iYear + 2000, iMonth, iDay, iHour, iMin);
      } catch (EInvalidDateTimeException ex) {
        throw new EFiscalPrinterException(
            Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_odczytu_czasu_z_drukarki"),
            getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
      }
      return result;
    } catch (NumberFormatException ex) {
      throw new EFiscalPrinterException(ex.getMessage(), ex);
    }
  }

  // implementation of fiscal printer
  @Override
  public void printTotalCash() throws EFiscalPrinterException {
    String cashier = "";
    if (ecrNumberLogOn != null && operatorLogOn != null) {
      cashier = String.format("", (TTools.strMax(ecrNumberLogOn, 8)),
          (TTools.strMax(convertPl(formatCashierName(operatorLogOn)), 17)));

    }

    String frame = calculateChecksum(String.format("", 
        
        (cfgPrintCashierLogins ? "" : cashier)
        
        ));
    sendAndCheck(frame);
  }

  // implementation of fiscal printer
  @Override
  public void openDrawer() {
    try {
      sendOnly("");
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  // implementation of fiscal printer
  @Override
  public void paperFeed(int lines) throws EFiscalPrinterException {
    sendOnly(calculateChecksum("" + lines + ""));
  }

  // implementation of fiscal printer
  @Override
  public void displayMessage(String message, boolean fillDisplay)
      throws EFiscalPrinterException {
  }

  // implementation of fiscal printer
  @Override
  public void cashIn(IFPOperator operator, String operatorEcrNumber, INumber amount,
      String commentNo, String comment) throws EFiscalPrinterException {
    String cashier = "";
    if (ecrNumberLogOn != null && operatorLogOn != null) {
      cashier = String.format("", (TTools.strMax(ecrNumberLogOn, 8)),
          (TTools.strMax(convertPl(formatCashierName(operatorLogOn)), 17)));

    }

    String frame = calculateChecksum("" + amount.toStringFormatted("0.00") + "/"
        + (cfgPrintCashierLogins ? "" : cashier));
    sendAndCheck(frame);
  }

  // implementation of fiscal printer
  @Override
  public void cashOut(IFPOperator operator, String operatorEcrNumber, INumber amount,
      String commentNo, String comment) throws EFiscalPrinterException {
    String cashier = "";
    if (ecrNumberLogOn != null && operatorLogOn != null) {
      cashier = String.format("", (TTools.strMax(ecrNumberLogOn, 8)),
          (TTools.strMax(convertPl(formatCashierName(operatorLogOn)), 17)));

    }

    String frame = calculateChecksum("" + amount.toStringFormatted("0.00") + "/"
        + (cfgPrintCashierLogins ? "" : cashier));
    sendAndCheck(frame);
  }

  // implementation of fiscal printer
  @Override
  public void cashIn(IFPOperator operator, String operatorEcrNumber, String commentNo,
      String comment, IFPCurrencyPayment[] payments) throws EFiscalPrinterException {
    cashInOut(true, operator, operatorEcrNumber, commentNo, comment, payments);
  }

  // implementation of fiscal printer
  @Override
  public void cashOut(IFPOperator operator, String operatorEcrNumber, String commentNo,
      String comment, IFPCurrencyPayment[] payments) throws EFiscalPrinterException {
    cashInOut(false, operator, operatorEcrNumber, commentNo, comment, payments);
  }

  protected void cashInOut(boolean cashIn, IFPOperator operator, String operatorEcrNumber,
      String commentNo, String comment, IFPCurrencyPayment[] payments)
      throws EFiscalPrinterException {

    int printSection = 0x12;
    printExStart(printSection, 0);
    printExLine(printSection, 0, new String[] { "",
        convertPl(TTools.strMax("Kasa: " + operatorEcrNumber, 26)) });
    printExLine(printSection, 0, new String[] { "",
        convertPl(TTools.strMax("Kasjer: " + operator.getName(), 26)) });

    int lp = 1;
    for (IFPCurrencyPayment payment : payments) {
      String lpStr = String.format("", lp++);
      String cur = TTools.strMax(payment.getNameAbbrev(), 3);
      String action = cashIn ? Messages.getInstance().getString("TFiscalPrinterThermal102.WPLATA") : Messages.getInstance().getString("TFiscalPrinterThermal102.WYPLATA");
      INumber value = payment.getValue();
      String rate = value.toStringFormatted("0.00");
      String pmt = action + " " + rate + " " + cur;
      printExLine(printSection, 0, new String[] { lpStr, convertPl(pmt) });
    }
    String[] commentLines = TTools.wrapWordsToStrings(comment, 26);
    if (commentLines.length > 0) {
      printExLine(printSection, 0, new String[] { "", "Komentarz:" });
      for (int i = 0; i < commentLines.length; i++)
        printExLine(printSection, 0, new String[] { "", convertPl(commentLines[i]) });
    }
    printExStop(printSection);
  }

  @Override
  public FPRecItemRoundupMethod getRecItemRoundupMethod() {
    FPRecItemRoundupMethod method;
    if (cfgPrintLineDiscount) {
      method = FPRecItemRoundupMethod.DISCOUNT_IN_VALUE_1;
    } else {
      method = FPRecItemRoundupMethod.DISCOUNT_IN_PRICE;
    }

    return method;
  }

  @Override
  public void printSubTotal() throws EFiscalPrinterException {
    
  }

  @Override
  public void initialize() throws EFiscalPrinterException {
    try {
      locEventJournal.logEvent(Level.FINER, "--> initialize()");
      
      lastInitTime = System.currentTimeMillis(); 
  	
      sendOnly("");
      sendOnly(String.format("", 8));
      
      if(isAdditionalDiscountAllowed())
        try {
      	  readStatusReceiptTotalizers();
        } catch (EFiscalPrinterException ex) {
      	  locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_wywolania_readStatusReceiptTotalizers()"), ex);
        }
      
      try {
        correctPrinterClock(false);
      } catch(EFiscalPrinterException ex) {
        EFiscalPrinterException.IFPErrorDescription fpErrorDescription = ex.getErrorDescription();
        locEventJournal.logEvent(Level.WARNING, fpErrorDescription != null ? ex.getErrorDescription().getMessage() : ex.getMessage(), ex);
      }
      
      readStatus();      
      locEventJournal.logEvent(Level.FINER, "<-- initialize()");
      
    } catch (EFiscalPrinterException ex) {
      locEventJournal.logEvent(Level.FINER, "<--! initialize()");
      throw ex;
    }
  }

  @Override
  public boolean isDepositInFirstLineAllowed() {
    return true;
  }

  @Override
  public boolean isDepositReturnedInFirstLineAllowed() {
    return true;
  }

  @Override
  public boolean isCashCalculated() {
    return true;
  }

  @Override
  public boolean isDepositAsOnlyItemAllowed() {
    return true;
  }

  @Override
  public boolean isPackageFractionalQuantityAllowed() {
    return true;
  }

  @Override
  public boolean isAdditionalDiscountAllowed() {
    return true;
  }

  @Override
  public boolean isDiscountLinesCountLimited() {
    return false;
  }  

  @Override
  public void printRTAS(ICardPaymentPrinter.IEFTPrintableData eftPayDetails, boolean signatureAccepted) throws ECardPaymentPrinterException {
    
    //czy transakcja jest rozliczana w walucie karty (DCC)
    if(eftPayDetails.getDCC_CurrencyAmount() != null && !eftPayDetails.getDCC_CurrencyAmount().isZero()
        && eftPayDetails.getDCC_ConversionRate() != null && !eftPayDetails.getDCC_ConversionRate().isZero()){
      printRTASDCC(eftPayDetails, signatureAccepted);
      return;
    }
    
    int printSection = 0x16;
    try {
      if(eftPayDetails.getTransactionType().compareTo("")==0){
        printExStart(printSection, 3);
      }else{
        printExStart(printSection, 0);
      }
      
      printEFTHeader(printSection, eftPayDetails);

      if (eftPayDetails.getTransactionType().compareTo("") == 0) {
        printExLine(printSection, 22, new String[] {});
      } else {
        printExLine(printSection, 21, new String[] {});
      }

      printExEmptyLine(printSection);
      printExEmptyLine(printSection);
      printExLine(printSection, 25, new String[] {}); 
      printExLine(printSection, 26, new String[] {});
      printExEmptyLine(printSection);

      // linia zależna od akceptacji podpisu
      if (signatureAccepted){
       printExLine(printSection, 30, new String[] {});
      } else{
       printExLine(printSection, 29, new String[] {});
      }
      
      printExStop(printSection);
      
    } catch (EFiscalPrinterException e) {
      throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_podczas_wydruku_potwierdzenia"), e);
    }
  }
  
  public void printRTASDCC(ICardPaymentPrinter.IEFTPrintableData eftPayDetails, boolean signatureAccepted) throws ECardPaymentPrinterException{
    
    int printSection = 0x03;
    try {
          printExStart(printSection, 0);
      
      try {
        printEFTHeaderDCC(printSection, eftPayDetails, false);
        
        printExLine(printSection, 0, new String[] {"",""});
        //podpis
        if (signatureAccepted){
         
          printExLine(printSection, 0, new String[] {"",convertPl("   Signature is correct  ")});
          printExLine(printSection, 0, new String[] {"",""});
          
        } else{

          printExLine(printSection, 0, new String[] {"",""});
          printExLine(printSection, 0, new String[] {"",convertPl(" ....................... ")}); 
          printExLine(printSection, 0, new String[] {"",convertPl("   Cardholder signature  ")});
          printExLine(printSection, 0, new String[] {"",""});
        }
        
        printEFTFooterDCC(printSection, eftPayDetails, signatureAccepted);
      } finally {
        printExStop(printSection);
      }
      
    } catch (EFiscalPrinterException e) {
      throw new ECardPaymentPrinterException(e.getMessage(), e);
    }
    
  }
}
