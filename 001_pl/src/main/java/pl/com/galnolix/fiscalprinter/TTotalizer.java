/*
 * Keeps the gross and VAT totals built up for one VAT rate, whose value and tax-free flag are
 * fixed at construction. isVatRateConsistent tells whether a line's rate belongs here, addValues
 * adds that line's amounts, and the IFPTotalizer getters expose the totals and the rate.
 */
package pl.com.galnolix.fiscalprinter;

import java.math.BigDecimal;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TTotalizer implements IFiscalPrinter.IFPTotalizer {
	private boolean locIsTaxFree = false;
	private INumber locVatRateValue = TNumbersFactory.ZERO;
	private INumber locTotalBrutto = TNumbersFactory.ZERO;
	private INumber locTotalVat = TNumbersFactory.ZERO;

	TTotalizer( BigDecimal totalBrutto, BigDecimal totalVat, BigDecimal vatRateValue, boolean locIsTaxFree ) {
		this.locTotalBrutto = TNumbersFactory.createNumber( totalBrutto );
		this.locTotalVat = TNumbersFactory.createNumber( totalVat );
		this.locVatRateValue = TNumbersFactory.createNumber( vatRateValue );
		this.locIsTaxFree = locIsTaxFree;
	}
	
	@Override
	public INumber getTotalBrutto() {
		return TNumbersFactory.createNumber( this.locTotalBrutto );
	}

	@Override
	public INumber getTotalVat() {
		return TNumbersFactory.createNumber( this.locTotalVat );
	}

	@Override
	public IFiscalPrinter.IFPVatRate getVatRate() {
		// The anonymous view reads the outer fields on each call. Neither field is reassigned
		// after construction.
		return new IFiscalPrinter.IFPVatRate() {

			@Override
			public INumber getValue() {
				return TNumbersFactory.createNumber( TTotalizer.this.locVatRateValue );
			}

			@Override
			public boolean isTaxFree() {
				return TTotalizer.this.locIsTaxFree;
			}
			
		};
	}


	/**
	 * Each total is reassigned to the result of add. The rate is not checked here.
	 */
	void addValues( INumber brutto, INumber vat ) {
		this.locTotalBrutto = this.locTotalBrutto.add( brutto );
		this.locTotalVat = this.locTotalVat.add( vat );
	}


	boolean isVatRateConsistent( INumber vatRate, boolean isTaxFree  ) {
		// Two tax-free rates always match, whatever their values. Two taxable rates match only
		// when compareTo finds the values equal, e.g. 23 against 23. A tax-free rate never matches
		// a taxable one.
		if ( this.locIsTaxFree && isTaxFree ) return true;
		if ( !this.locIsTaxFree && !isTaxFree &&
				this.locVatRateValue.compareTo( vatRate ) == 0  ) return true;
		return false;
	}

}
