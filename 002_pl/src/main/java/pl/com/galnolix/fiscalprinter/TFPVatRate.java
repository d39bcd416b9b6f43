/*
 * Holds a VAT rate value, a tax-free flag and a rate letter. One constructor takes the letter and
 * the other does not, and the letter cannot change after construction.
 */
package pl.com.galnolix.fiscalprinter;

import java.math.BigDecimal;

import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPVatRate;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TFPVatRate implements IFPVatRate {
  private INumber locValue = TNumbersFactory.ZERO;
  private boolean locIsTaxFree = false;
  private final char locLetter;
  
  /**
   * With no letter given, the letter is set to '-'. The parameter name hides the field, so the
   * this prefix is needed or the field stays false.
   */
  TFPVatRate(BigDecimal value, boolean locIsTaxFree) {
    super();
    locValue = TNumbersFactory.createNumber(value);
    this.locIsTaxFree = locIsTaxFree;
    this.locLetter = '-';
  }
  
  /**
   * Unlike the first constructor, this one keeps the letter the caller passes.
   */
  TFPVatRate(char letter, BigDecimal value, boolean locIsTaxFree) {
    super();
    this.locLetter = letter;
    locValue = TNumbersFactory.createNumber(value);
    this.locIsTaxFree = locIsTaxFree;

  }

  // Metody IFPVatRate

  @Override
  public INumber getValue() {
    return locValue;
  }

  @Override
  public boolean isTaxFree() {
    return locIsTaxFree;
  }

  @Override
  public char getLetter() {
    return locLetter;
  }
  
}
