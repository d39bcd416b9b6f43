/*
 * Holds one extra piece of transaction information: a text value and its type. The constructor
 * takes the type as an int code and maps it to the enum with int2Type; the static type2Int maps
 * the enum back to the same code, for example CAR_MILEAGE to 7 and 7 back to CAR_MILEAGE.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPTransactionExtInfo;

/**
 *
 * Klasa przechowująca dodatkowe parametry opisujące transakcję
 */
class TFPTransactionExtInfo implements IFPTransactionExtInfo {

  private FPTransactionExtInfoType locType = FPTransactionExtInfoType.TRANSACTION_NUMBER;
  private String locInfo = "";

  public TFPTransactionExtInfo(int aType, String aInfo) {
    // new String copies the text; a null text throws NullPointerException before the type is set.
    locInfo = new String(aInfo);
    locType = int2Type(aType);
  }

  @Override
  public String getInfo() {
    // Returns a fresh copy each call, so callers never get the stored String instance.
    return new String(locInfo);
  }

  @Override
  public FPTransactionExtInfoType getType() {
    return locType;
  }

  /**
   * Codes 0 to 7 here are the inverse of int2Type; a null argument throws NullPointerException
   * from the switch.
   */
  static int type2Int(FPTransactionExtInfoType aType) {
    switch (aType) {
      case CAR_LICENSE_PLATE:
        return 5;
      case CAR_DRIVER_NAME:
        return 6;
      case CAR_MILEAGE:
        return 7;
      case CUSTOMER_CARD:
        return 0;
      case LS_POINTS:
        return 1;
      case LS_POINTS_TOTAL:
        return 2;
      case NIP_NUMBER:
        return 4;
      case TRANSACTION_NUMBER:
        return 3;
      default:
        return 0;
    }
  }

  private IFPTransactionExtInfo.FPTransactionExtInfoType int2Type(int aInt) {
    switch (aInt) {
      case 5:
        return IFPTransactionExtInfo.FPTransactionExtInfoType.CAR_LICENSE_PLATE;
      case 6:
        return IFPTransactionExtInfo.FPTransactionExtInfoType.CAR_DRIVER_NAME;
      case 7:
        return IFPTransactionExtInfo.FPTransactionExtInfoType.CAR_MILEAGE;
      case 0:
        return IFPTransactionExtInfo.FPTransactionExtInfoType.CUSTOMER_CARD;
      case 1:
        return IFPTransactionExtInfo.FPTransactionExtInfoType.LS_POINTS;
      case 2:
        return IFPTransactionExtInfo.FPTransactionExtInfoType.LS_POINTS_TOTAL;
      case 4:
        return IFPTransactionExtInfo.FPTransactionExtInfoType.NIP_NUMBER;
      case 3:
        return IFPTransactionExtInfo.FPTransactionExtInfoType.TRANSACTION_NUMBER;
      default:
        // Unknown codes fall back to TRANSACTION_NUMBER, so a round trip is lossy: int2Type(9)
        // gives TRANSACTION_NUMBER, which type2Int turns into 3.
        return IFPTransactionExtInfo.FPTransactionExtInfoType.TRANSACTION_NUMBER;
    }
  }
}
