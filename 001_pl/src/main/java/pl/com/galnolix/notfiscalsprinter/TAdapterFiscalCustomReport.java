/*
 * Supplies the data for a shift report printed on a non-fiscal printer, answering the layout
 * engine's callbacks from a shift report definition and the shop details. The constructor wraps
 * the shop name into lines of 32 characters and sorts the report's payment entries into the
 * default-currency entry and a list of the others. The default entry backs the single uf_Def
 * fields, and the others back the repeated ds_Currency rows. The header type chooses which of the
 * two header sections prints. Totals are read from the definition at call time, while shift length
 * and receipts per hour are computed from the shift's begin and end times.
 */
package pl.com.galnolix.notfiscalsprinter;

import java.awt.Image;
import java.util.ArrayList;

import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPCustomShiftReportDef;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPPayment;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Implementacja IDocumentPrintData dla niestandardowego raportu kasowego
 * Na podstawie danych do wydruku generuje wydruk na drukarce niefiskalnej.
 */
class TAdapterFiscalCustomReport implements IDocumentPrintData {

  /**
   * Selects the header: each value makes exactly one of ds_HeaderCustomReport or
   * ds_HeaderCashStatusReport print once and the other print zero times.
   */
  enum EHeaderType {
    htCustomReport,
    htCashStatusReport
  }

  private final IShopInfo shopInfo;
  private final IFPCustomShiftReportDef reportDef;
  private final EHeaderType headerType;
  private final String[] stringsShopName;
  private final IFPPayment paymentDef;
  private final IFPPayment[] paymentOth;
  private static final int PRINTER_LINE_LEN = 32;

  TAdapterFiscalCustomReport(IShopInfo shopInfo,
                             IFPCustomShiftReportDef reportDef,
                             EHeaderType headerType) {
    super();
    this.shopInfo = shopInfo;
    this.reportDef = reportDef;
    this.headerType = headerType;
    // Wrapped once so that the ds_ShopName repeat count and its row lookups agree.
    stringsShopName = TTools.wrapWordsToStrings(shopInfo.getName(), PRINTER_LINE_LEN);
    IFPPayment paymentDefTmp = null;
    ArrayList<IFPPayment> paymentOthTmp = new ArrayList<IFPPayment>();
    // If more than one entry is flagged default currency, the last one seen is kept. All other
    // entries keep their order in paymentOth, which sets the row order of ds_Currency.
    for (IFPPayment payment : reportDef.getPaymentInfo()) {
      if (payment.isDefaultCurrency()) {
        paymentDefTmp = payment;
      }
      else {
        paymentOthTmp.add(payment);
      }
    }
    // paymentDef stays null when no entry is flagged default currency.
    this.paymentDef = paymentDefTmp;
    paymentOth = paymentOthTmp.toArray(new IFPPayment[paymentOthTmp.size()]);
  }

  @Override
  public Image getImage(String sectionId,
                        String fieldId) {
    return null;
  }

  @Override
  public int getSectionRepetitionY(String sectionId) {
    if (sectionId.equals("ds_ShopName")) {
      return stringsShopName.length;
    }
    else if (sectionId.equals("ds_HeaderCustomReport")) {
      return (headerType == EHeaderType.htCustomReport ? 1 : 0);
    }
    else if (sectionId.equals("ds_HeaderCashStatusReport")) {
      return (headerType == EHeaderType.htCashStatusReport ? 1 : 0);
    }
    else if (sectionId.equals("ds_Currency")) {
      // One row per non-default currency; rowIndex in getFieldRepeatable indexes paymentOth
      // directly.
      return paymentOth.length;
    }
    else {
      return 1;
    }
  }

  @Override
  public int getSectionRepetitionX(String sectionId) {
    return 1;
  }

  @Override
  public boolean isSubsectionVisible(String subsectionId) {
    // Unlike the other adapters here, every subsection is reported as visible.
    return true;
  }

  @Override
  public String getFieldRepeatable(String sectionId,
                                   int rowIndex,
                                   int columnIndex,
                                   String fieldId) {
    // The section is checked first, so a ds_ShopName row is returned whatever fieldId is asked
    // for.
    if (sectionId.equals("ds_ShopName")) {
      return stringsShopName[rowIndex];
    }
    else if (sectionId.equals("ds_Currency")) {
      if (fieldId.equals("uf_CurrCurrencyCode")) {
        return paymentOth[rowIndex].getCurrencyCode();
      }
      else if (fieldId.equals("uf_CurrCurrencyRate")) {
        // The rate uses a four-decimal pattern, while currency amounts use two decimals.
        return paymentOth[rowIndex].getCurrencyRate().toStringFormatted("0.0000");
      }
      else if (fieldId.equals("uf_CurrCashInCurrency")) {
        return paymentOth[rowIndex].getCashInCurrency().toStringFormatted("0.00");
      }
      else if (fieldId.equals("uf_CurrChangeInCurrency")) {
        return paymentOth[rowIndex].getChangeInCurrency().toStringFormatted("0.00");
      }
      else if (fieldId.equals("uf_CurrTotalInCurrency")) {
        return paymentOth[rowIndex].getTotalInCurrency().toStringFormatted("0.00");
      }
      else {
        // Repeated fields that are not recognised print as %fieldId?, and single fields as
        // @fieldId?.
        return "%" + fieldId + "?";
      }
    }
    else {
      return "%" + fieldId + "?";
    }
  }

  @Override
  public String getField(String sectionId,
                         String fieldId) {
    if (fieldId.equals("uf_ShopAddress")) {
      return shopInfo.getStreet();
    }
    else if (fieldId.equals("uf_ShopPostalCode")) {
      return shopInfo.getZIPCode();
    }
    else if (fieldId.equals("uf_ShopCity")) {
      return shopInfo.getCity();
    }
    else if (fieldId.equals("uf_ShopNip")) {
      return shopInfo.getNip();
    }
    else if (fieldId.equals("uf_CashierName")) {
      // Operator details are fetched from the definition on each call. uf_CashierName joins first
      // and family name with one space, and uf_CashierId uses getName.
      return reportDef.getOperator().getFirstName() + " " + reportDef.getOperator().getFamilyName();
    }
    else if (fieldId.equals("uf_CashierId")) {
      return reportDef.getOperator().getName();
    }
    else if (fieldId.equals("uf_DocDateTime")) {
      // The report print time comes from the clock at each call, unlike the shift times below,
      // which come from the definition.
      return TDateTimeFactory.createDateTime().toStringFormatted("yyyy-MM-dd HH:mm:ss");
    }
    else if (fieldId.equals("uf_DocPosName")) {
      return reportDef.getECRNumber();
    }
    else if (fieldId.equals("uf_ShiftBeginTime")) {
      return reportDef.getShiftBeginTime().toStringFormatted("yyyy-MM-dd HH:mm:ss");
    }
    else if (fieldId.equals("uf_ShiftEndTime")) {
      return reportDef.getShiftEndTime().toStringFormatted("yyyy-MM-dd HH:mm:ss");
    }
    else if (fieldId.equals("uf_ShiftLengthTime")) {
      // Both shift-derived values are recomputed on each request from the definition's begin and
      // end times.
      return calculateShiftLengthTime(reportDef.getShiftBeginTime(),
                                      reportDef.getShiftEndTime());
    }
    else if (fieldId.equals("uf_ReceiptPerHour")) {
      return calculateReceiptPerHour(reportDef.getTotalReceiptCount(),
                                     reportDef.getShiftBeginTime(),
                                     reportDef.getShiftEndTime());
    }
    else if (fieldId.equals("uf_TotalReceiptCount")) {
      // Counts are printed with String.valueOf, without the two-decimal pattern used for amounts.
      return String.valueOf(reportDef.getTotalReceiptCount());
    }
    else if (fieldId.equals("uf_TotalCanceledReceiptCount")) {
      return String.valueOf(reportDef.getTotalCanceledReceiptCount());
    }
    else if (fieldId.equals("uf_TotalStornoCount")) {
      return String.valueOf(reportDef.getTotalStornoCount());
    }
    else if (fieldId.equals("uf_TotalCashIn")) {
      return reportDef.getTotalCashIn().toStringFormatted("0.00");
    }
    else if (fieldId.equals("uf_TotalCashOut")) {
      return reportDef.getTotalCashOut().toStringFormatted("0.00");
    }
    else if (fieldId.equals("uf_TotalCashSale")) {
      return reportDef.getTotalCashSale().toStringFormatted("0.00");
    }
    else if (fieldId.equals("uf_TotalChange")) {
      return reportDef.getTotalChange().toStringFormatted("0.00");
    }
    else if (fieldId.equals("uf_TotalPrepaid")) {
      return reportDef.getTotalPrepaid().toStringFormatted("0.00");
    }
    else if (fieldId.equals("uf_TotalPrepaidCount")) {
      return String.valueOf(reportDef.getTotalPrepaidCount());
    }
    else if (fieldId.equals("uf_TotalBillCount")) {
      return String.valueOf(reportDef.getTotalBillCount());
    }
    else if (fieldId.equals("uf_TotalBill")) {
      return reportDef.getTotalBill().toStringFormatted("0.00");
    }
    else if (fieldId.equals("uf_TotalCashInForBill")) {
      return reportDef.getTotalCashInForBill().toStringFormatted("0.00");
    }
    else if (fieldId.equals("uf_TotalDeposit")) {
      return reportDef.getTotalDeposit().toStringFormatted("0.00");
    }
    else if (fieldId.equals("uf_TotalDepositReturned")) {
      return reportDef.getTotalDepositReturned().toStringFormatted("0.00");
    }
    else if (fieldId.equals("uf_TotalSale")) {
      return reportDef.getTotalSale().toStringFormatted("0.00");
    }
    else if (fieldId.equals("uf_TotalDiscount")) {
      return reportDef.getTotalDiscount().toStringFormatted("0.00");
    }
    else if (fieldId.equals("uf_TotalValueDiscount")) {
      return reportDef.getTotalValueDiscount().toStringFormatted("0.00");
    }
    else if (fieldId.equals("uf_TotalPercentDiscount")) {
      return reportDef.getTotalPercentDiscount().toStringFormatted("0.00");
    }
    else if (fieldId.equals("uf_DefCurrencyCode")) {
      // The uf_Def fields read the default-currency entry picked in the constructor.
      return paymentDef.getCurrencyCode();
    }
    else if (fieldId.equals("uf_DefCashInCurrency")) {
      return paymentDef.getCashInCurrency().toStringFormatted("0.00");
    }
    else if (fieldId.equals("uf_DefCardInCurrency")) {
      return paymentDef.getCardInCurrency().toStringFormatted("0.00");
    }
    else if (fieldId.equals("uf_DefCheckInCurrency")) {
      return paymentDef.getCheckInCurrency().toStringFormatted("0.00");
    }
    else if (fieldId.equals("uf_DefCouponInCurrency")) {
      return paymentDef.getCouponInCurrency().toStringFormatted("0.00");
    }
    else if (fieldId.equals("uf_DefCreditInCurrency")) {
      return paymentDef.getCreditInCurrency().toStringFormatted("0.00");
    }
    else if (fieldId.equals("uf_DefMoneyTransferInCurrency")) {
      return paymentDef.getMoneyTransferInCurrency().toStringFormatted("0.00");
    }
    else if (fieldId.equals("uf_DefResidualInCurrency")) {
      return paymentDef.getResidualInCurrency().toStringFormatted("0.00");
    }
    else if (fieldId.equals("uf_DefChangeInCurrency")) {
      return paymentDef.getChangeInCurrency().toStringFormatted("0.00");
    }
    else {
      return "@" + fieldId + "?";
    }
  }

  /**
   * Wylicza średnią liczbę paragonów na godzinę.
   *
   * @param receiptCounter liczba paragonów
   * @param shiftBeginTime czas rozpoczęcia zmiany
   * @param shiftEndTime   czas zakończenia zmiany
   * @return srednia liczba paragonów
   */
  private String calculateReceiptPerHour(int receiptCounter,
                                         IDateTime shiftBeginTime,
                                         IDateTime shiftEndTime) {

    // Receipts per hour is the receipt count times one hour in milliseconds divided by the shift
    // length in milliseconds, with 4 passed to divideStd. For example, 50 receipts over a shift of
    // 7,200,000 ms gives 3,600,000 / 7,200,000 = 0.5, and 50 * 0.5 prints as 25.00.
    long shiftBeginTimeMill = shiftBeginTime.getCalendar().getTimeInMillis();
    INumber shiftDiff = TNumbersFactory.createNumber(shiftEndTime.getCalendar().getTimeInMillis() - shiftBeginTimeMill);
    INumber hourLenght = TNumbersFactory.createNumber(60 * 60 * 1000);
    INumber hourPercentage = hourLenght.divideStd(shiftDiff, 4);
    return TNumbersFactory.createNumber(receiptCounter).multiply(hourPercentage).toStringFormatted("0.00");
  }

  /**
   * Oblicza czas trwania zmiany.
   *
   * @param shiftBeginTime czas rozpoczęcia zmiany
   * @param shiftEndTime   czas zakończenia zmiany
   * @return czas trwania zmiany
   */
  private String calculateShiftLengthTime(IDateTime shiftBeginTime,
                                          IDateTime shiftEndTime) {
    long shiftBeginTimeMill = shiftBeginTime.getCalendar().getTimeInMillis();
    long shiftEndTimeMill = shiftEndTime.getCalendar().getTimeInMillis();
    // Splits the elapsed milliseconds into whole hours, then takes minutes and seconds from the
    // remainders; leftover milliseconds are dropped. For example, 9,045,000 ms gives 2 h
    // (7,200,000), then 30 m from the remaining 1,845,000, then 45 s, printed as 2h 30m 45s.
    long shiftLengthTimeFull = shiftEndTimeMill - shiftBeginTimeMill;

    // Hours do not wrap at 24, so a 26-hour shift prints as 26h; minutes and seconds are padded to
    // two digits.
    long shiftLengthHour = shiftLengthTimeFull / (60 * 60 * 1000L);
    long shiftLengthMinute = (shiftLengthTimeFull - shiftLengthHour * 60 * 60 * 1000L) / (60 * 1000L);
    long shiftLengthSecund = (shiftLengthTimeFull - shiftLengthHour * 60 * 60 * 1000L - shiftLengthMinute * 60 * 1000L) / (1000L);

    return String.format("%dh %02dm %02ds", shiftLengthHour, shiftLengthMinute, shiftLengthSecund);
  }

}
