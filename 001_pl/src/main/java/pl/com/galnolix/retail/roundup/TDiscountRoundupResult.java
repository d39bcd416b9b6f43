/*
 * Holds one TDiscountRoundup result: the value before and after the discount, the amount taken
 * off, the discount percent actually used, and whether that percent was changed.
 */
package pl.com.galnolix.retail.roundup;

import static pl.com.galnolix.utilities.numbers.TNumbersFactory.ZERO;
import static pl.com.galnolix.utilities.numbers.TNumbersFactory.createNumber;

import pl.com.galnolix.utilities.numbers.INumber;

public class TDiscountRoundupResult {
	/**
	 * Zmienne
	 */
	private INumber locBeforeDiscount = ZERO;
	private INumber locDiscountedValue = ZERO;
	private INumber locDiscountValue = ZERO;
	private INumber locAfterDiscount = ZERO;
	private boolean locIsDiscountModified = false;

	/**
	 * Takes its parameters in a different order from the fields; each number goes through
	 * createNumber before it is stored, and the getters return the stored objects.
	 */
	TDiscountRoundupResult(
			INumber aBeforeDiscount
			, INumber aDiscountedValue
			, INumber aAfterDiscount
			, INumber aDiscountValue
			, boolean aIsDiscountModified ) {
		this.locBeforeDiscount = createNumber( aBeforeDiscount );
		this.locAfterDiscount = createNumber( aAfterDiscount );
		this.locDiscountedValue = createNumber( aDiscountedValue );
		this.locDiscountValue = createNumber( aDiscountValue );
		this.locIsDiscountModified = aIsDiscountModified;
	}
	
	public INumber getValueBeforeDiscount() {
		return locBeforeDiscount;
	}

	public INumber getValueAfterDiscount() {
		return locAfterDiscount;
	}

	public INumber getTotalDiscountedValue() {
		return locDiscountedValue;
	}

	public INumber getDiscountValue() {
		return locDiscountValue;
	}

	public boolean isDiscountModified() {
		return locIsDiscountModified;
	}
	
	

}
