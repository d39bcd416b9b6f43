/*
 * Pairs a VAT rate value, wrapped from BigDecimal into INumber in the constructor, with a flag
 * marking the rate as tax-free. Both fields are set once at construction and only read afterwards
 * through the getters.
 */
package pl.com.galnolix.fiscalprinter;

import java.math.BigDecimal;

import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPVatRate;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 *
 * Klasa przechowująca informacje o stawce VAT
 *
 */
class TFPVatRate implements IFPVatRate {

  private INumber locValue = TNumbersFactory.ZERO;
  private boolean locIsTaxFree = false;

  TFPVatRate(BigDecimal aValue, boolean aIsTaxFree) {
    locValue = TNumbersFactory.createNumber(aValue);
    locIsTaxFree = aIsTaxFree;
  }

  @Override
  public INumber getValue() {
    return locValue;
  }

  @Override
  public boolean isTaxFree() {
    return locIsTaxFree;
  }
}
