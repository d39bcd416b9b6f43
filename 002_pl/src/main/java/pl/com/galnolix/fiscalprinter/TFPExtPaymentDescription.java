/*
 * Holds the name of an extra payment description with its amount and its amount in currency,
 * turning the BigDecimal inputs into INumber values once in the constructor.
 */
package pl.com.galnolix.fiscalprinter;

import java.math.BigDecimal;

import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPExtPaymentDescription;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TFPExtPaymentDescription implements IFPExtPaymentDescription {
  
  private String locName = "";
  private INumber locValue = TNumbersFactory.ZERO;
  private INumber locValueInCurrency = TNumbersFactory.ZERO;
  
  public TFPExtPaymentDescription(String name, BigDecimal value, BigDecimal valueInCurrency) {
    // new String throws NullPointerException when name is null, so a null name stops construction.
    locName = new String(name);
    locValue = TNumbersFactory.createNumber(value);
    locValueInCurrency = TNumbersFactory.createNumber(valueInCurrency);
  }
  
  @Override
  public String getName() {
    // Returns a new String object on each call rather than the stored one.
    return new String(locName);
  }

  @Override
  public INumber getValue() {
    return TNumbersFactory.createNumber(locValue);
  }

  @Override
  public INumber getValueInCurrency() {
    return TNumbersFactory.createNumber(locValueInCurrency);
  }

  @Override
  public String getDescription() {
    // Returns an empty string whatever was passed to the constructor.
    return "";
  }
  

}
