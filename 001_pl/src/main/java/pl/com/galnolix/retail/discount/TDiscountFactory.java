/*
 * Public way to obtain a discount, since TDiscount and its constructor are package-private.
 */
package pl.com.galnolix.retail.discount;

import pl.com.galnolix.utilities.numbers.INumber;

public class TDiscountFactory {

	public static IDiscount createDiscountAdapter(IDiscount.DiscountType argType, INumber argValue) {
		return new TDiscount(argType, argValue);
	}
}
