/*
 * Supplies the data for a cash-in or cash-out slip on a non-fiscal printer by answering the layout
 * engine's callbacks for section repeat counts and field values. The constructors wrap the shop
 * name and the comment into lines of 32 characters once. Those arrays set how many rows the name
 * and comment sections repeat, and they back the row lookups. Payments are split at read time into
 * the default-currency payment, shown in its own section, and the other currencies, shown one row
 * each in array order. Unknown fields come back as marked placeholders and lookup errors as
 * printed error text, so printing goes on.
 */
package pl.com.galnolix.notfiscalsprinter;

import java.awt.Image;

import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPCurrencyPayment;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPOperator;
import pl.com.galnolix.fiscalprinter.TFiscalPrinterFactory;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Implementacja IDocumentPrintData dla wydruku wpłaty i wypłaty z kasy.
 * Na podstawie danych do wydruku generuje wydruk na drukarce niefiskalnej.
 */
class TAdapterFiscalCashInOut implements IDocumentPrintData {

  private final IShopInfo shopInfo;
  private final IFPOperator operator;
  private final String ecrNo;
  private final String customerName;
  private final String comment;
  private final boolean cashIn;
  private final IFPCurrencyPayment[] payments;
  private final String[] stringsShopName;
  private final String[] stringsComment;
  /**
   * Line width used to wrap both the shop name and the comment; changing it changes the wrapping
   * and also the row counts reported for those two sections.
   */
  private static final int PRINTER_LINE_LEN = 32;
  /**
   * Set only by the second constructor; when true the ds_DocNumber section prints once, otherwise
   * it prints zero times.
   */
  private boolean isMatrixPrinterDataAdapter;
  /**
   * Not final because the chained constructor first sets it to an empty string, and the second
   * constructor then overwrites it.
   */
  private String docNumber;

  TAdapterFiscalCashInOut(IShopInfo shopInfo,
                          IFPOperator operator,
                          String ecrNo,
                          String customerName,
                          String comment,
                          boolean cashIn,
                          IFPCurrencyPayment[] payments) {
    this.shopInfo = shopInfo;
    this.operator = operator;
    this.ecrNo = ecrNo;
    this.customerName = customerName;
    this.comment = comment;
    this.cashIn = cashIn;
    this.payments = payments;
    // Wrapped once here so that getSectionRepetitionY and getFieldRepeatable read the same arrays;
    // the row index passed later must stay below their length.
    stringsShopName = TTools.wrapWordsToStrings(shopInfo.getName(), PRINTER_LINE_LEN);
    stringsComment = TTools.wrapWordsToStrings(this.comment, PRINTER_LINE_LEN);
    this.isMatrixPrinterDataAdapter = false;
    this.docNumber = "";
  }

  TAdapterFiscalCashInOut(IShopInfo shopInfo,
                          IFPOperator operator,
                          String ecrNo,
                          INumber value,
                          String currencyCode,
                          String customerName,
                          String comment,
                          boolean cashIn,
                          String docNumber,
                          boolean isMatrixPrinterDataAdapter) {
    // Builds a single payment from one value. Its default flag is true only when the code is PLN
    // in any letter case, its rate is one, and the value is passed for both amount arguments. For
    // example 100.00 EUR becomes one non-default payment, so ds_DefaultCurrencyValue repeats 0
    // times and ds_CurrencyValue repeats once.
    this(shopInfo,
         operator,
         ecrNo,
         customerName,
         comment,
         cashIn,
         new IFPCurrencyPayment[]{TFiscalPrinterFactory.createFPCurrencyPayment("",
                                                                                "",
                                                                                currencyCode,
                                                                                currencyCode.equalsIgnoreCase("PLN"),
                                                                                value,
                                                                                TNumbersFactory.ONE,
                                                                                value)});
    // These assignments must follow the this(...) call, which resets docNumber to empty and the
    // matrix flag to false.
    this.docNumber = docNumber;
    this.isMatrixPrinterDataAdapter = isMatrixPrinterDataAdapter;
  }

  @Override
  public Image getImage(String sectionId,
                        String fieldId) {
    return null;
  }

  /**
   * Tells the layout how many times to print each section: the wrapped-line counts for name and
   * comment, one of the two headers chosen by the cashIn flag, and payment counts for the currency
   * sections; any other section prints once.
   */
  @Override
  public int getSectionRepetitionY(String sectionId) {
    if (sectionId.equals("ds_ShopName")) {
      return stringsShopName.length;
    }
    else if (sectionId.equals("ds_Comment")) {
      return stringsComment.length;
    }
    else if (sectionId.equals("ds_HeaderCashIn")) {
      return cashIn ? 1 : 0;
    }
    else if (sectionId.equals("ds_HeaderCashOut")) {
      return cashIn ? 0 : 1;
    }
    else if (sectionId.equals("ds_DocNumber")) {
      if (isMatrixPrinterDataAdapter) {
        return 1;
      }
      else {
        return 0;
      }
    }
    else if (sectionId.equals("ds_DefaultCurrencyValue")) {
      // The default-currency section prints at most once even if several payments are flagged
      // default; getDefaultCurrencyPayment then returns the first of them.
      boolean defaultCurrency = false;
      for (IFPCurrencyPayment payment : payments) {
        if (payment.isDefault()) {
          defaultCurrency = true;
          break;
        }
      }
      return defaultCurrency ? 1 : 0;
    }
    else if (sectionId.equals("ds_CurrencyValue")) {
      // This count must match the indexing in getcurrencyPayment, which walks the same non-default
      // payments in array order.
      int currencyCount = 0;
      for (IFPCurrencyPayment payment : payments) {
        if (!payment.isDefault()) {
          currencyCount++;
        }
      }
      return currencyCount;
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
    return false;
  }

  @Override
  public String getFieldRepeatable(String sectionId,
                                   int rowIndex,
                                   int columnIndex,
                                   String fieldId) {
    // Lookup errors are turned into printed text instead of being thrown, so a miscounted row
    // shows up as an error line on the slip.
    try {
      if (sectionId.equals("ds_ShopName")) {
        return stringsShopName[rowIndex];
      }
      else if (sectionId.equals("ds_Comment")) {
        return stringsComment[rowIndex];
      }
      else if (sectionId.equals("ds_DefaultCurrencyValue")) {
        IFPCurrencyPayment currencyPayment = getDefaultCurrencyPayment();
        if (fieldId.equals("uf_DefaultCurrencyValue")) {
          return currencyPayment.getValue().toStringFormatted("0.00");
        }
        else if (fieldId.equals("uf_DefaultCurrencyName")) {
          return currencyPayment.getName();
        }
        else if (fieldId.equals("uf_DefaultCurrencyNameAbbrev")) {
          return currencyPayment.getNameAbbrev();
        }
        else if (fieldId.equals("uf_DefaultCurrencyCode")) {
          return currencyPayment.getCode();
        }
        else {
          // Unknown fields print as %fieldId? so that a mismatch with the template is visible on
          // paper.
          return "%" + fieldId + "?";
        }
      }
      else if (sectionId.equals("ds_CurrencyValue")) {
        // rowIndex counts only the non-default payments, not positions in the payments array.
        IFPCurrencyPayment currencyPayment = getcurrencyPayment(rowIndex);
        IFPCurrencyPayment defaultCurrencyPayment;
        try {
          defaultCurrencyPayment = getDefaultCurrencyPayment();
        }
        catch (ENotFiscalPrinterException e) {
          // With no default payment, a zero PLN placeholder still fills the default-currency name,
          // abbreviation and code fields on each foreign-currency row.
          defaultCurrencyPayment = TFiscalPrinterFactory.createFPCurrencyPayment("",
                                                                                 "zł",
                                                                                 "PLN",
                                                                                 true,
                                                                                 TNumbersFactory.ZERO,
                                                                                 TNumbersFactory.ONE,
                                                                                 TNumbersFactory.ZERO);
        }
        if (fieldId.equals("uf_CurrencyRate")) {
          // The rate is printed with 4 passed to toStringFormattedNoTrailingZeros, while amounts
          // use the fixed two-decimal pattern.
          return currencyPayment.getRate().toStringFormattedNoTrailingZeros(4);
        }
        else if (fieldId.equals("uf_CurrencyName")) {
          return currencyPayment.getName();
        }
        else if (fieldId.equals("uf_CurrencyNameAbbrev")) {
          return currencyPayment.getNameAbbrev();
        }
        else if (fieldId.equals("uf_CurrencyCode")) {
          return currencyPayment.getCode();
        }
        else if (fieldId.equals("uf_CurrencyValue")) {
          return currencyPayment.getValue().toStringFormatted("0.00");
        }
        else if (fieldId.equals("uf_DefaultCurrencyName")) {
          return defaultCurrencyPayment.getName();
        }
        else if (fieldId.equals("uf_DefaultCurrencyNameAbbrev")) {
          return defaultCurrencyPayment.getNameAbbrev();
        }
        else if (fieldId.equals("uf_DefaultCurrencyCode")) {
          return defaultCurrencyPayment.getCode();
        }
        else {
          return "%" + fieldId + "?";
        }
      }
      else {
        return "%" + fieldId + "?";
      }
    }
    catch (ENotFiscalPrinterException e) {
      return "Błąd: " + e.getMessage();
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
    else if (fieldId.equals("uf_DocNumber")) {
      return docNumber;
    }
    else if (fieldId.equals("uf_DocDate")) {
      // The date is read from the clock at each call; it is not stored with the document.
      return TDateTimeFactory.createDateTime().toStringFormatted("yyyy-MM-dd");
    }
    else if (fieldId.equals("uf_DocPosName")) {
      return ecrNo;
    }
    else if (fieldId.equals("uf_Value")) {
      try {
        // Falls back first to the first payment's value. With no payments it falls back to zero's
        // toString, which does not go through the 0.00 pattern.
        return getDefaultCurrencyPayment().getValue().toStringFormatted("0.00");
      }
      catch (ENotFiscalPrinterException e) {
        if (payments.length > 0) {
          return payments[0].getValue().toStringFormatted("0.00");
        }
        else {
          return TNumbersFactory.ZERO.toString();
        }
      }
    }
    else if (fieldId.equals("uf_DocRightCashierName")) {
      return operator.getFirstName() + " " + operator.getFamilyName();
    }
    else if (fieldId.equals("uf_DocRightCustomerName")) {
      return customerName;
    }
    return "@" + fieldId + "?";
  }

  /**
   * Returns the first payment flagged default; callers catch the exception to choose their own
   * fallback.
   */
  private IFPCurrencyPayment getDefaultCurrencyPayment() throws ENotFiscalPrinterException {
    for (IFPCurrencyPayment payment : payments) {
      if (payment.isDefault()) {
        return payment;
      }
    }
    throw new ENotFiscalPrinterException("Błąd programisty - nie ma waluty domyślnej");
  }

  /**
   * Walks the non-default payments in order and returns the one at position rowIndex. For example,
   * with [PLN default, EUR, USD] and rowIndex 1, PLN is skipped, EUR has count 0, and USD at count
   * 1 is returned.
   */
  private IFPCurrencyPayment getcurrencyPayment(int rowIndex) throws ENotFiscalPrinterException {
    int currencyCount = 0;
    for (IFPCurrencyPayment payment : payments) {
      if (!payment.isDefault()) {
        if (currencyCount == rowIndex) {
          return payment;
        }
        currencyCount++;
      }
    }
    throw new ENotFiscalPrinterException("Błąd programisty - źle policzone waluty niedomyślne");
  }

}
