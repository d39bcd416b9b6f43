package pl.com.galnolix.fiscalprinter;

import java.util.logging.Level;
import pl.com.galnolix.stela.tools.TCrc16;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TFiscalPrinterCombo101 extends AFiscalPrinter implements IFiscalPrinter {

  protected class TCombo101TransactionId implements IFPTransactionId {

    protected final String systemNo;
    protected final int dfParNum;
    protected boolean simulateMode = false;
    protected INumber total = TNumbersFactory.ZERO;
    protected INumber totalDiscount = TNumbersFactory.ZERO;
    protected INumber totalFV = TNumbersFactory.ZERO;
    protected TPackagesList packagesSold = new TPackagesList();
    protected TPackagesList packagesReturned = new TPackagesList();

    protected TCombo101TransactionId(String systemNo, int dfParNum) {
      this.systemNo = new String(systemNo);
      this.dfParNum = dfParNum;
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
      StringBuilder builder = new StringBuilder();
      builder.append((char) 2); // STX
      builder.append(commandID);
      builder.append((char) 9); // TAB
      for (TParamOut param : params) {
        builder.append(param.paramID);
        builder.append(param.paramValue);
        builder.append((char) 9); // TAB
      }
      final int crc = TCrc16.calculate(builder.substring(1));
      builder.append(String.format("#%04X", crc));
      builder.append((char) 3); // ETX
      return TTools.strLSBBytes(builder.toString());
    }

    @Override
    public String toString() {
      return new String(this.toBytes(), 0).replaceAll("\u0002", "[STX]").replaceAll("\u0003", "[ETX]").replaceAll("\t", "[TAB]").replaceAll("\n", "[LF]");
    }
  }
  protected IFPOperator operator;
  protected String ecrNumber;

  @Override
  public void endFiscalReceipt(IFPTransactionId transactionId, INumber ttlPaid, IFPDiscount totalDiscount, IFPPayment[] payments, IFPTransactionExtInfo[] transactionExtInfo) throws EFiscalPrinterException {
    if (transactionId != null && ((TCombo101TransactionId) transactionId).simulateMode) {
      return;
    }
    throwBadReceiptId(transactionId);
    try {
      TParamOut barcodeParam = null;
      if (cfgPrintBarcodeSystemNo) {
        final String barcode = createBarCode(((TCombo101TransactionId) transactionId).systemNo, ecrNumber, null, null);
        barcodeParam = new TParamOut("bc", barcode);
      }
      String customerNIP = "";
      if (cfgPrintNipNumberOnCashierField) {
        if (getCustomerNIP(transactionExtInfo, 17, true) != null)
          customerNIP = getCustomerNIP(transactionExtInfo, 17, true);
        else
          customerNIP = TTools.strMax(convertPl(formatCashierName(this.operator)), 17);

      } else {
        customerNIP = TTools.strMax(convertPl(formatCashierName(this.operator)), 17);
      }
      TParamOut customerCashierParam = new TParamOut("cc", customerNIP);
      if (barcodeParam != null) {
        sendAndReceive(new TPacketOut("ftrcfg", customerCashierParam, barcodeParam));
      } else {
        sendAndReceive(new TPacketOut("ftrcfg", customerCashierParam));
      }
      printTRDISCNTBILL(totalDiscount);
      final INumber paymentsTotal1 = printTRPAYMENT(payments);
      final INumber paymentsTotal2 = printTRPAYMENTCURR(payments);
      final INumber paid = paymentsTotal1.add(paymentsTotal2);
      printTREND(paid, ttlPaid.isZero());
      if (!ttlPaid.isZero()) {
        printTRPACKPRNEND();
        printTRFTRLN(transactionExtInfo);
        sendAndReceive(new TPacketOut("trftrend"));
      }
    } catch (EFiscalPrinterException efe) {
      sendAndReceive(new TPacketOut("prncancel"));
      throw efe;
    }
    debugIt("", Messages.getInstance().getString("TFiscalPrinterCombo101.###_Zakonczono_poprawnie"), 0);
    this.openedReceiptId = null;
    try {
      printMarketingText(transactionExtInfo);
    } catch (Exception eException) {
      // Blad drukowania tekstu marketingowego jest pomijany
    }
  }

  protected void printTRFTRLN(IFPTransactionExtInfo[] transactionExtInfo) {
    TCombo101TransactionId transactionId = (TCombo101TransactionId) this.openedReceiptId;
    try {
      for (IFPTransactionExtInfo extInfo : transactionExtInfo) {
        int idVal = -1;
        String naVal = "";

        switch (extInfo.getType()) {
          case TRANSACTION_NUMBER: {
            idVal = 0;
            naVal = extInfo.getInfo();
            break;
          }
          case CUSTOMER_CARD: {
            idVal = 6;
            naVal = extInfo.getInfo();
            break;
          }
          case LS_POINTS: {
            idVal = 1;
            naVal = extInfo.getInfo();
            break;
          }
          case LS_POINTS_TOTAL: {
            idVal = 2;
            naVal = extInfo.getInfo();
            break;
          }
          case CAR_LICENSE_PLATE: {
            idVal = 3;
            naVal = extInfo.getInfo();
            break;
          }
          case CAR_DRIVER_NAME: {
            idVal = 4;
            naVal = extInfo.getInfo();
            break;
          }
          case CAR_MILEAGE: {
            idVal = 34;
            naVal = extInfo.getInfo();
            break;
          }
          case NIP_NUMBER: {
            if (!cfgPrintNipNumberOnCashierField) {
              idVal = 30;
              naVal = "NIP " + extInfo.getInfo();
            }
            break;
          }
        }
        if (idVal != -1) {
          TParamOut idParam = new TParamOut("id", idVal);
          TParamOut naParam = new TParamOut("na", TTools.strMax(naVal, 40));
          sendAndReceive(new TPacketOut("trftrln", idParam, naParam));
        }
      }
      if (!transactionId.totalDiscount.isZero()) {
        TParamOut idParam = new TParamOut("id", 29);
        TParamOut naParam = new TParamOut("na", transactionId.totalDiscount.toStringFormatted("0.00"));
        sendAndReceive(new TPacketOut("trftrln", idParam, naParam));
      }
    } catch (EFiscalPrinterException ePrinterException) {
      locEventJournal.logEvent(Level.SEVERE, Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_podczas_drukowania_linii_dodatkowych_stopki"), ePrinterException);
    }
  }

  protected void printTRDISCNTBILL(IFPDiscount totalDiscount) throws EFiscalPrinterException {
    if (!totalDiscount.getValue().isZero()) {
      final TCombo101TransactionId transactionId = (TCombo101TransactionId) this.openedReceiptId;
      if (totalDiscount.getType() == FPDiscountType.RATE) {
        TParamOut rpParam = new TParamOut("rp", TTools.num2Int(totalDiscount.getValue(), 2));
        sendAndReceive(new TPacketOut("trdiscntbill", rpParam));
        transactionId.total = calculateItemValue(TNumbersFactory.ONE, transactionId.total, totalDiscount, getRecItemRoundupMethod());
      } else if (totalDiscount.getType() == FPDiscountType.VALUE) {
        TParamOut rwParam = new TParamOut("rw", TTools.num2Int(totalDiscount.getValue(), 2));
        sendAndReceive(new TPacketOut("trdiscntbill", rwParam));
        transactionId.total = transactionId.total.subtract(totalDiscount.getValue());
      }
    }
  }

  protected INumber printTRPAYMENT(IFPPayment[] payments) throws EFiscalPrinterException {
    INumber total = TNumbersFactory.ZERO;
    for (IFPPayment payment : payments) {
      if (payment.isDefaultCurrency()) {
        if (!payment.getCash().isZero()) {
          printTRPAYMENT_2(0, payment.getCash(), "");
          total = total.add(payment.getCash());
        }
        if (!payment.getCard().isZero()) {
          for (IFPExtPaymentDescription extPaymentDescription : payment.getCardDescription()) {
            printTRPAYMENT_2(2, extPaymentDescription.getValue(), extPaymentDescription.getName());
            total = total.add(extPaymentDescription.getValue());
          }
        }
        if (!payment.getCheck().isZero()) {
          printTRPAYMENT_2(3, payment.getCheck(), payment.getCheckNumber());
          total = total.add(payment.getCheck());
        }
        if (!payment.getCoupon().isZero()) {
          for (IFPExtPaymentDescription extPaymentDescription : payment.getCouponDescription()) {
            printTRPAYMENT_2(4, extPaymentDescription.getValue(), extPaymentDescription.getName());
            total = total.add(extPaymentDescription.getValue());
          }
        }
        if (!payment.getCredit().isZero()) {
          printTRPAYMENT_2(2, payment.getCredit(), Messages.getInstance().getString("TFiscalPrinterCombo101.kredytowa"));
          total = total.add(payment.getCredit());
        }
        if (!payment.getMoneyTransfer().isZero()) {
          printTRPAYMENT_2(6, payment.getMoneyTransfer(), Messages.getInstance().getString("TFiscalPrinterCombo101.przelew"));
          total = total.add(payment.getMoneyTransfer());
        }
        if (!payment.getResidual().isZero()) {
          printTRPAYMENT_2(6, payment.getResidual(), "");
          total = total.add(payment.getResidual());
        }
      }
    }
    return total;
  }

  protected void printTRPAYMENT_2(int payType, INumber amount, String name) throws EFiscalPrinterException {
    final TParamOut tyParam = new TParamOut("ty", payType);
    final TParamOut waParam = new TParamOut("wa", TTools.num2Int(amount, 2));
    final TParamOut naParam = new TParamOut("na", convertPl(TTools.strMax(name, 25)));
    sendAndReceive(new TPacketOut("trpayment", tyParam, waParam, naParam));
  }

  protected INumber printTRPAYMENTCURR(IFPPayment[] payments) throws EFiscalPrinterException {
    INumber total = TNumbersFactory.ZERO;
    for (IFPPayment payment : payments) {
      if (!payment.isDefaultCurrency() && !payment.getTotalInCurrency().isZero()) {
        final TParamOut wcParam = new TParamOut("wc", TTools.num2Int(payment.getTotalInCurrency(), 2));
        final TParamOut raParam = new TParamOut("ra", TTools.num2Int(payment.getCurrencyRate(), 4));
        final TParamOut naParam = new TParamOut("na", "");
        final TParamOut sbParam = new TParamOut("sb", convertPl(TTools.strMax(payment.getCurrencyCode(), 25)));
        sendAndReceive(new TPacketOut("trpaymentcurr", wcParam, raParam, naParam, sbParam));
        total = total.add(payment.getTotal().round(2));
      }
    }
    return total;
  }

  protected void printTRPACKPRNEND() throws EFiscalPrinterException {
    final TCombo101TransactionId transactionId = (TCombo101TransactionId) this.openedReceiptId;
    for (int pos = 0; pos < transactionId.packagesSold.count(); pos++) {
      final TPackagesList.TPackage _package = transactionId.packagesSold.get(pos);
      final TParamOut neParam = new TParamOut("ne", false);
      final TParamOut prParam = new TParamOut("pr", TTools.num2Int(_package.getPrice(), 2));
      final TParamOut ilParam = new TParamOut("il", _package.getAmount(), 3);
      sendAndReceive(new TPacketOut("trpackprnend", neParam, prParam, ilParam));
    }
    for (int pos = 0; pos < transactionId.packagesReturned.count(); pos++) {
      final TPackagesList.TPackage _package = transactionId.packagesReturned.get(pos);
      final TParamOut neParam = new TParamOut("ne", true);
      final TParamOut prParam = new TParamOut("pr", TTools.num2Int(_package.getPrice(), 2));
      final TParamOut ilParam = new TParamOut("il", _package.getAmount(), 3);
      sendAndReceive(new TPacketOut("trpackprnend", neParam, prParam, ilParam));
    }
  }

  protected void printTREND(INumber paid, boolean canceled) throws EFiscalPrinterException {
    final TCombo101TransactionId transactionId = (TCombo101TransactionId) this.openedReceiptId;
    final TParamOut toParam = new TParamOut("to", TTools.num2Int(transactionId.total, 2));
    final TParamOut opParam = new TParamOut("op", TTools.num2Int(transactionId.packagesSold.sum(), 2));
    final TParamOut omParam = new TParamOut("om", TTools.num2Int(transactionId.packagesReturned.sum(), 2));
    final TParamOut fpParam = new TParamOut("fp", TTools.num2Int(paid, 2));
    final TParamOut feParam = new TParamOut("fe", canceled);
    sendAndReceive(new TPacketOut("trend", toParam, opParam, omParam, fpParam, feParam));
  }

  @Override
  public void cancelReceipt() throws EFiscalPrinterException {
    if (this.openedReceiptId != null) {
      final IFPStatus status = getPrinterStatus(1);
      if (((TCombo101TransactionId) this.openedReceiptId).dfParNum == status.getReceiptCount() - 1) {
        debugIt("", Messages.getInstance().getString("TFiscalPrinterCombo101.###_proba_anulacji_na_drukarce_paragonu_wczesniej_wydrukowanego"), 0);
        throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterCombo101.Tego_paragonu_nie_mozna_juz_anulowac._Zostal_juz_poprawnie_wydrukowany_na_drukarce._Ten_paragon_nalezy_ZAPISAC."), getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, 0));
      }
    }
    sendAndReceive(new TPacketOut("prncancel"));
  }

  @Override
  public void cashIn(IFPOperator operator, String groupAbbrev, String subgroupAbbrev, String deviceNumber, IFPCurrencyPayment[] payments) throws EFiscalPrinterException {
    cashInOut(true, operator, groupAbbrev, subgroupAbbrev, deviceNumber, payments);
  }

  @Override
  public void cashOut(IFPOperator operator, String groupAbbrev, String subgroupAbbrev, String deviceNumber, IFPCurrencyPayment[] payments) throws EFiscalPrinterException {
    cashInOut(false, operator, groupAbbrev, subgroupAbbrev, deviceNumber, payments);
  }

  private void cashInOut(boolean cashIn, IFPOperator operator, String groupAbbrev, String subgroupAbbrev, String deviceNumber, IFPCurrencyPayment[] payments) throws EFiscalPrinterException {
    final int formId = 29;
    printFormStart(formId, cashIn ? 0 : 1);
    try {
      printFormCommand(formId, 0);
      for (IFPCurrencyPayment payment : payments) {
        final String cur = TTools.strMinMax(payment.getNameAbbrev(), 3, 3, ' ');
        printFormLine(formId, cashIn ? 7 : 14, payment.getValue().toStringFormatted("0.00") + cur);
      }
      printFormCommand(formId, 0);
      printFormLine(formId, 16, "");
      printFormCommand(formId, 0);
      printFormCommand(formId, 0);
      printFormLine(formId, 17, "");
      printFormLine(formId, 18, "");
    } finally {
      printFormEnd(formId);
    }
  }

  @Override
  public void openDrawer() {
    try {
      sendAndReceive(new TPacketOut("opendrwr"));
    } catch (EFiscalPrinterException ePrinterException) {
      locEventJournal.logEvent(Level.SEVERE, Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_podczas_otwierania_szuflady"), ePrinterException);
    }
  }

  @Override
  public void paperFeed(int lines) throws EFiscalPrinterException {
    lines = lines * 5;
    if (lines > 20) {
      lines = 20;
    }
    TParamOut lnParam = new TParamOut("ln", lines);
    sendAndReceive(new TPacketOut("papfeed", lnParam));
  }

  @Override
  public void operatorLogOn(IFPOperator operator, String password) throws EFiscalPrinterException {
    final String naString = TTools.strMax(convertPl(formatCashierName(operator)), 32);
    TParamOut naParam = new TParamOut("na", naString);
    TParamOut nkParam = new TParamOut("nk", TTools.strMax(password, 8));
    TParamOut drParam = new TParamOut("dr", cfgPrintCashierLogins);
    sendAndReceive(new TPacketOut("login", naParam, nkParam, drParam));

  }

  @Override
  public void operatorLogOff(IFPOperator operator, String password) throws EFiscalPrinterException {
    if (this.cfgPrintCashierLogins) {
      final String naString = TTools.strMax(convertPl(formatCashierName(operator)), 32);
      TParamOut naParam = new TParamOut("na", naString);
      TParamOut nkParam = new TParamOut("nk", TTools.strMax(password, 8));
      sendAndReceive(new TPacketOut("logout", naParam, nkParam));
    }
  }

  @Override
  public void printCashStatusReport(IFPCustomShiftReportDef reportDef) throws EFiscalPrinterException {
    final int formId = 5;
    try {
      printFormStart(formId, 0);
      printFormLine(formId, 0, convertPl(TTools.strMax(formatCashierName(reportDef.getOperator()), 8)));

      int lineIndex = 1;
      // Suma gotowki, kart, czekow itd. drukowana osobno dla kazdej waluty
      for (IFPPayment payment : reportDef.getPaymentInfo()) {
        if (payment.isDefaultCurrency()) { // Obieg w walucie domyslnej zawsze
          // na samym poczatku
          if (!payment.getCashInCurrency().isZero()) {
            printCashStatusLine(lineIndex++, payment.getCurrencyCode(), Messages.getInstance().getString("TFiscalPrinterCombo101.GOTOWKA"), payment.getCashInCurrency());
          }
          if (!payment.getCardInCurrency().isZero()) {
            printCashStatusLine(lineIndex++, payment.getCurrencyCode(), Messages.getInstance().getString("TFiscalPrinterCombo101.KARTY"), payment.getCardInCurrency());
          }
          if (!payment.getCheckInCurrency().isZero()) {
            printCashStatusLine(lineIndex++, payment.getCurrencyCode(), Messages.getInstance().getString("TFiscalPrinterCombo101.CZEKI"), payment.getCheckInCurrency());
          }
          if (!payment.getCouponInCurrency().isZero()) {
            printCashStatusLine(lineIndex++, payment.getCurrencyCode(), Messages.getInstance().getString("TFiscalPrinterCombo101.BONY"), payment.getCouponInCurrency());
          }
          if (!payment.getResidualInCurrency().isZero()) {
            printCashStatusLine(lineIndex++, payment.getCurrencyCode(), Messages.getInstance().getString("TFiscalPrinterCombo101.INNE"), payment.getResidualInCurrency());
          }
          break;
        }
      }
      for (IFPPayment payment : reportDef.getPaymentInfo()) {
        if (!payment.isDefaultCurrency()) { // Pozostale waluty
          // w kolejnosci
          // w jakiej sa na
          // "IFPCustomShiftReportDef"
          if (!payment.getCashInCurrency().isZero()) {
            printCashStatusLine(lineIndex++, payment.getCurrencyCode(), Messages.getInstance().getString("TFiscalPrinterCombo101.GOTOWKA"), payment.getCashInCurrency());
          }
          if (!payment.getCardInCurrency().isZero()) {
            printCashStatusLine(lineIndex++, payment.getCurrencyCode(), Messages.getInstance().getString("TFiscalPrinterCombo101.KARTY"), payment.getCardInCurrency());
          }
          if (!payment.getCheckInCurrency().isZero()) {
            printCashStatusLine(lineIndex++, payment.getCurrencyCode(), Messages.getInstance().getString("TFiscalPrinterCombo101.CZEKI"), payment.getCheckInCurrency());
          }
          if (!payment.getCouponInCurrency().isZero()) {
            printCashStatusLine(lineIndex++, payment.getCurrencyCode(), Messages.getInstance().getString("TFiscalPrinterCombo101.BONY"), payment.getCouponInCurrency());
          }
          if (!payment.getResidualInCurrency().isZero()) {
            printCashStatusLine(lineIndex++, payment.getCurrencyCode(), Messages.getInstance().getString("TFiscalPrinterCombo101.INNE"), payment.getResidualInCurrency());
          }
        }
      }
    } finally {
      printFormEnd(formId);
    }
  }

  private void printCashStatusLine(int lineIndex, String currencyCode, String paymentTypeName, INumber total) throws EFiscalPrinterException {
    final String sIdx = String.format("%02d", lineIndex);
    printFormLine(5, 1, sIdx, convertPl(TTools.strMax(currencyCode, 3)), convertPl(TTools.strMax(paymentTypeName, 12)), "");
    printFormLine(5, 2, "", TTools.strMax(total.toStringFormatted("0.00"), 15));
  }

}
