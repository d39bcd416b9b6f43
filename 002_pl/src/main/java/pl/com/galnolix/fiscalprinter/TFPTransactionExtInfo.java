/*
 * Holds one extra transaction info line as a type and a text. The constructor turns an integer
 * code into the type through int2Type, and the static type2Int turns a type back into its code, so
 * codes 0 to 7 survive a round trip. The centering, bold and inverse flags are fixed at false.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPTransactionExtInfo;

class TFPTransactionExtInfo implements IFPTransactionExtInfo {
  private FPTransactionExtInfoType locType = FPTransactionExtInfoType.TRANSACTION_NUMBER;
  private String locInfo = "";

  /** Konstruktor */
  public TFPTransactionExtInfo(int type, String info) {
    super();
    // new String throws NullPointerException when info is null.
    locInfo = new String(info);
    // The type is set from the code after the text is copied; the start value of locType is always
    // replaced.
    locType = int2Type(type);
  }

  // Metoda IFPTransactionExtInfo

  @Override
  public String getInfo() {
    return new String(locInfo);
  }

  @Override
  public FPTransactionExtInfoType getType() {
    return locType;
  }

  /**
   * A null type throws NullPointerException at the switch, and a constant with no case here gives
   * 0, the code for CUSTOMER_CARD.
   */
  static int type2Int(FPTransactionExtInfoType type) {
    switch (type) {
    case CUSTOMER_CARD:
      return 0;
    case LS_POINTS:
      return 1;
    case LS_POINTS_TOTAL:
      return 2;
    case TRANSACTION_NUMBER:
      return 3;
    case NIP_NUMBER:
      return 4;
    case CAR_LICENSE_PLATE:
      return 5;
    case CAR_DRIVER_NAME:
      return 6;
    case CAR_MILEAGE:
      return 7;
    default:
      return 0;
    }
  }

  /**
   * An unknown code falls back to TRANSACTION_NUMBER, not CUSTOMER_CARD; for example, code 9
   * becomes TRANSACTION_NUMBER, which type2Int then turns into 3, not 9.
   */
  private FPTransactionExtInfoType int2Type(int i) {
    switch (i) {
    case 0:
      return FPTransactionExtInfoType.CUSTOMER_CARD;
    case 1:
      return FPTransactionExtInfoType.LS_POINTS;
    case 2:
      return FPTransactionExtInfoType.LS_POINTS_TOTAL;
    case 3:
      return FPTransactionExtInfoType.TRANSACTION_NUMBER;
    case 4:
      return FPTransactionExtInfoType.NIP_NUMBER;
    case 5:
      return FPTransactionExtInfoType.CAR_LICENSE_PLATE;
    case 6:
      return FPTransactionExtInfoType.CAR_DRIVER_NAME;
    case 7:
      return FPTransactionExtInfoType.CAR_MILEAGE;
    default:
      return FPTransactionExtInfoType.TRANSACTION_NUMBER;
    }
  }

  @Override
  public boolean isInfoCenter() {
    // Always false, like isInfoBold and isInfoInwers, so nothing in this object asks for special
    // formatting.
    return false;
  }

  @Override
  public boolean isInfoBold() {
    return false;
  }

  @Override
  public boolean isInfoInwers() {
    return false;
  }

}
