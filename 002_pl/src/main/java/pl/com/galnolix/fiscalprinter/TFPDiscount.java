/*
 * Holds one discount built from an integer type code and a BigDecimal amount, turning the code
 * into an FPDiscountType in the constructor. The static discountType2Int turns a type back into
 * its code, so codes 0, 1 and 2 survive a round trip.
 */
package pl.com.galnolix.fiscalprinter;

import java.math.BigDecimal;

import pl.com.galnolix.fiscalprinter.IFiscalPrinter.FPDiscountType;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPDiscount;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TFPDiscount implements IFPDiscount {
  private FPDiscountType locType = FPDiscountType.NONE;
  private INumber locValue = TNumbersFactory.ZERO;
  private String locName = "";
  
  /** Konstruktor */
  public TFPDiscount(int type, BigDecimal value) {
    super();
    // Wartość
    locValue = TNumbersFactory.createNumber(value);
    // Typ
    switch (type) {
    // Code 0 maps to NONE, 1 to RATE and 2 to VALUE; any other code, such as 7 or -1, also gives
    // NONE, so a bad code is not an error.
    case 0:
      locType = FPDiscountType.NONE;
      break;
    case 1:
      locType = FPDiscountType.RATE;
      break;
    case 2:
      locType = FPDiscountType.VALUE;
      break;
    default:
      locType = FPDiscountType.NONE;
      break;
    }
  }
  
  // Metody IFPDiscount

  @Override
  public FPDiscountType getType() {
    return locType;
  }

  @Override
  public INumber getValue() {
    return locValue;
  }

  @Override
  public String getName() {
    return locName;
  }
  
  /**
   * Reverse of the constructor's switch; a null type throws NullPointerException at the switch.
   */
  static int discountType2Int(FPDiscountType type) {
    switch (type) {
    case NONE:
      return 0;
    case RATE:
      return 1;
    case VALUE:
      return 2;
    default:
      return 0;
    }
  }

}
