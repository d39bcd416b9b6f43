/*
 * Describes a discount as a type (none, rate or value) plus a number.
 */
package pl.com.galnolix.retail.discount;

import pl.com.galnolix.utilities.numbers.INumber;

public interface IDiscount {
	
	public enum DiscountType { NONE, RATE, VALUE };
	
	public DiscountType getType();
	public INumber getValue();
}
