/*
 * Holds one VAT-rate row: gross and VAT totals plus the rate value and tax-free flag. addValues
 * accumulates amounts, and isVatRateConsistent lets a caller check that a rate matches this row
 * before adding to it. The getters return numbers built through createNumber from the stored
 * fields.
 */
package pl.com.galnolix.fiscalprinter;

import java.math.BigDecimal;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Totalizer, jeden wiersz w dziennym raporcie sprzedaży.
 */
class TTotalizer implements IFiscalPrinter.IFPTotalizer {
  private boolean locIsTaxFree = false;
  private INumber locVatRateValue = TNumbersFactory.ZERO;
  private INumber locTotalBrutto = TNumbersFactory.ZERO;
  private INumber locTotalVat = TNumbersFactory.ZERO;

  TTotalizer( BigDecimal aTotalBrutto, BigDecimal aTotalVat,
          BigDecimal aVatRateValue, boolean aIsTaxFree ) {
    locTotalBrutto = TNumbersFactory.createNumber(aTotalBrutto);
    locTotalVat = TNumbersFactory.createNumber(aTotalVat);
    locVatRateValue = TNumbersFactory.createNumber(aVatRateValue);
    locIsTaxFree = aIsTaxFree;
  }
  
  @Override
  public INumber getTotalBrutto() { return TNumbersFactory.createNumber( locTotalBrutto ); }

  @Override
  public INumber getTotalVat() { return TNumbersFactory.createNumber( locTotalVat ); }

  @Override
  public IFiscalPrinter.IFPVatRate getVatRate() {
    return new IFiscalPrinter.IFPVatRate() {
      @Override
      public INumber getValue() { return TNumbersFactory.createNumber( locVatRateValue ); }

      @Override
      public boolean isTaxFree() {
        return locIsTaxFree;
      }

      @Override
      public char getLetter() {
        // Every rate built here reports '-' as its letter.
        return '-';
      }
    };
  }
  
  /**
   * Replaces both totals with their sums; the rate is not checked here.
   */
  void addValues(INumber aTotalBrutto, INumber aTotalVat) {
    locTotalBrutto = locTotalBrutto.add(aTotalBrutto);
    locTotalVat = locTotalVat.add(aTotalVat);
  }

  /**
   * Two tax-free rates always match, whatever their values. A tax-free rate never matches a taxed
   * one. Otherwise values compare numerically, so 23 against 8 is false.
   */
  boolean isVatRateConsistent(INumber aVatRateValue, boolean aIsTaxFree) {
    if ( locIsTaxFree && aIsTaxFree ) return true;
    if ( locIsTaxFree || aIsTaxFree ) return false;
    return locVatRateValue.compareTo( aVatRateValue ) == 0;
  }
}
