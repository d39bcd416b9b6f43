/*
 * Computes gross values after a percentage discount under three rounding schemes, and works back
 * from a discounted total to a quantity. The five-argument calculateDiscountedBrutto rounds the
 * undiscounted line value and applies the discount to the unit price or to the line value. If the
 * result falls below a minimum, it lowers the discount just enough and reports the new percent and
 * a flag in TDiscountRoundupResult. The three-argument overload does the same for one unit, with
 * no minimum.
 */
package pl.com.galnolix.retail.roundup;

import static pl.com.galnolix.utilities.numbers.TNumbersFactory.ONE;
import static pl.com.galnolix.utilities.numbers.TNumbersFactory.ZERO;
import static pl.com.galnolix.utilities.numbers.TNumbersFactory.createNumber;

import pl.com.galnolix.retail.unitname.IUnitName;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.INumber.ROUNDING_MODE;

public class TDiscountRoundup {

	/**
	 * Sets where rounding falls: on the discounted unit price (DISCOUNT_IN_PRICE), on the
	 * discounted line value (DISCOUNT_IN_VALUE_1), or on the discount amount, which is then
	 * subtracted from the line value (DISCOUNT_IN_VALUE_2).
	 */
	public enum DiscountRoundupMethod {
		DISCOUNT_IN_VALUE_1,
		DISCOUNT_IN_VALUE_2,
		DISCOUNT_IN_PRICE
	}

	/**
	 * Decimal places for money values; the two schemes that turn a fraction back into a percent
	 * with moveDecimalPoint(RoundPosition) also depend on it being 2.
	 */
	private static final int RoundPosition = 2;
	
	/**
	 * @param aDiscount		- rabat
	 * @param aPrice		- cena jednostkowa
	 * @param aMinValue		- minimalna wartość po rabacie
	 * @param aQuantity		- ilość
	 * @param aRoundupMethod- metoda zaokrąglenia
	 * 
	 * @return 				- wynik przeliczenia
	 */
	public static TDiscountRoundupResult calculateDiscountedBrutto(
			INumber aDiscount, INumber aPrice, INumber aMinValue, INumber aQuantity, DiscountRoundupMethod aRoundupMethod) {

		boolean locIsDiscountModified = false;
		INumber locBeforeDiscount = ZERO;
		INumber locAfterDiscount = ZERO;
		INumber locDiscountedValue = ZERO;
		
		// The unit price is rounded before multiplying, so this can differ from rounding the exact
		// product.
		locBeforeDiscount = aQuantity.multiply(aPrice.round(RoundPosition)).round(RoundPosition);		
		
		// aRoundupMethod must not be null, since a switch on a null enum throws
		// NullPointerException.
		switch( aRoundupMethod ) {
		case DISCOUNT_IN_PRICE:
			
			// The discount is a percent, so moving the point two places left turns 30 into 0.30
			// and the price factor into 0.70.
			INumber locDiscountPercent = createNumber(1).subtract(aDiscount.moveDecimalPoint(-2));
			INumber locDiscountedPrice = locDiscountPercent.multiply(aPrice).round(RoundPosition);
			
			// Example: price 10.00, discount 30 and minimum unit price 8.00 give 7.00 < 8.00, so
			// the discount becomes (1 − 8.00/10.00) × 100 = 20.00 and the price 8.00.
			if ( locDiscountedPrice.compareTo(aMinValue) < 0 ) {
				locIsDiscountModified = true;
				
				// Rounding the ratio up to four places can only lower the new discount; with a
				// zero price the given discount is kept and only the flag is set.
				if ( aPrice.isZero() == false )
					aDiscount = ONE.subtract(
							aMinValue.divide(
									aPrice
									, 4
									, ROUNDING_MODE.UP
									))
									.moveDecimalPoint( RoundPosition )
									;
					
				locDiscountPercent = createNumber(1).subtract(aDiscount.moveDecimalPoint(-2));
				locDiscountedPrice = locDiscountPercent.multiply(aPrice).round(RoundPosition);
			}
			locDiscountedValue = locDiscountedPrice.multiply(aQuantity).round(RoundPosition);
			break;
		case DISCOUNT_IN_VALUE_1:
			
			locDiscountPercent = createNumber(1).subtract(aDiscount.moveDecimalPoint(-2));
			// Example: 10.00 × 3 = 30.00, then × 0.70 = 21.00, with each step rounded.
			locDiscountedValue = aPrice.multiply(aQuantity).round(RoundPosition).multiply(locDiscountPercent).round(RoundPosition);

			INumber minDiscountedQuantityValue = aMinValue.multiply(aQuantity).round(RoundPosition);
			
			if (locDiscountedValue.compareTo(minDiscountedQuantityValue) < 0) {

				locIsDiscountModified = true;
				
				// aMinValue is per unit, so it is scaled to the line first: 8.00 × 3 = 24.00; then
				// 24.00/30.00 = 0.8000 gives a discount of 20.00 and a value of 24.00.
				if ( aPrice.multiply(aQuantity).isZero() == false )
					aDiscount = ONE.subtract(
									minDiscountedQuantityValue.divide(
											aPrice.multiply(aQuantity).round(RoundPosition)
											, 4
											, ROUNDING_MODE.UP
											))
											.moveDecimalPoint( RoundPosition )
											;
										
				locDiscountPercent = createNumber(1).subtract(aDiscount.moveDecimalPoint(-2));
				locDiscountedValue = aPrice.multiply(aQuantity).round(RoundPosition).multiply(locDiscountPercent).round(RoundPosition);
			}
			break;
		case DISCOUNT_IN_VALUE_2:
			INumber discount = aDiscount.moveDecimalPoint( -2 );
			// Here it is the discount amount that is rounded, and not the result.
			locDiscountedValue = 
				aPrice.multiply( aQuantity ).round( RoundPosition )
				.subtract( aPrice.multiply( aQuantity ).round( RoundPosition ).multiply( discount ).round( RoundPosition ) );
			
			minDiscountedQuantityValue = aMinValue.multiply(aQuantity).round(RoundPosition);
			
			if (locDiscountedValue.compareTo(minDiscountedQuantityValue) < 0) {
				locIsDiscountModified = true;
				
				INumber quantityValue = aPrice.multiply( aQuantity ).round( RoundPosition );
				// The share of the line that may be removed, rounded down to four places: (30.00 −
				// 24.00)/30.00 = 0.2000 gives 20.00.
				if ( quantityValue.isZero() == false )
					aDiscount = quantityValue
							.subtract(minDiscountedQuantityValue)
							.divide(
								quantityValue
								, 4
								, ROUNDING_MODE.DOWN
							)
							.abs()
							.moveDecimalPoint( 2 )
							;
				
				discount = aDiscount.moveDecimalPoint( -2 );
				locDiscountedValue = 
					aPrice.multiply( aQuantity ).round( RoundPosition )
					.subtract( aPrice.multiply( aQuantity ).round( RoundPosition ).multiply( discount ).round( RoundPosition ) );
			}
			break;
		}
		
		// Holds the amount taken off: 30.00 − 24.00 = 6.00.
		locAfterDiscount = locBeforeDiscount.subtract(locDiscountedValue);
		
		// By the constructor's parameter order, this amount is returned by getTotalDiscountedValue
		// and the discounted value by getValueAfterDiscount.
		return new TDiscountRoundupResult(
				locBeforeDiscount
				, locAfterDiscount
				, locDiscountedValue
				, aDiscount
				, locIsDiscountModified
				);
	}
	
	/**
	 * Przelicz jednostkową wartość brutto z uwzględnieniem rabatu
	 * @param aDiscount		- rabat
	 * @param aUnitPrice	- jednostkowa cena
	 * @param aMethod		- metoda obliczania rabatu
	 * @return TDiscountRoundupResult
	 */
	public static TDiscountRoundupResult calculateDiscountedBrutto(
				INumber aDiscount, INumber aUnitPrice, DiscountRoundupMethod aMethod ) {
		
		// This overload has no minimum, so the flag stays false and aDiscount comes back
		// unchanged.
		boolean locIsDiscountModified = false;
		INumber locBeforeDiscount = aUnitPrice;
		INumber locAfterDiscount = aUnitPrice;
		INumber locDiscountedValue = ZERO;
		switch( aMethod ) {
		case DISCOUNT_IN_PRICE:
		case DISCOUNT_IN_VALUE_1:
			// Example: price 10.00 at 15 gives 8.50; the amount is the unrounded price minus that.
			locAfterDiscount = 
					locBeforeDiscount.multiply(
							createNumber(1).subtract(aDiscount.moveDecimalPoint( -2 ))
					).round( RoundPosition );
			locDiscountedValue = locBeforeDiscount.subtract( locAfterDiscount );
			break;
		case DISCOUNT_IN_VALUE_2:
			INumber discount = aDiscount.moveDecimalPoint( -2 );
			locDiscountedValue = locBeforeDiscount.round( RoundPosition ).multiply( discount ).round( RoundPosition );
			locAfterDiscount = locBeforeDiscount.subtract( locDiscountedValue )
			.round( RoundPosition );
			break;
		default:
			break;
		}
		
		return new TDiscountRoundupResult(
				locBeforeDiscount
				, locDiscountedValue
				, locAfterDiscount
				, aDiscount
				, locIsDiscountModified
				);
	}

	/**
	 * Oblicz ilość dla zadanych parametrów ze stałą liczbą miejsc po przecinku w podanej skali.
	 * @param aDiscount
	 * @param aUnitPrice
	 * @param aTotalValue
	 * @param aScale
	 * @param aMethod
	 */
	public static INumber calculateQuantityFromDiscountedBrutto(INumber aDiscount, INumber aUnitPrice,
			INumber aTotalValue, int aScale, DiscountRoundupMethod aMethod) {

		INumber locQuantity = ZERO;	
		switch( aMethod ) {
		case DISCOUNT_IN_PRICE:
			
			// Example: 24.00 / 8.00 = 3; the negated aScale is the second argument to divideStd.
			locQuantity = aTotalValue.divideStd( 
					ONE.subtract( aDiscount.moveDecimalPoint( -2 ) ).multiply( aUnitPrice ).round( RoundPosition )
					, (-1) * aScale );
			break;
		case DISCOUNT_IN_VALUE_1:
		case DISCOUNT_IN_VALUE_2:
			// Divides by the factor, then by the price: 24.00 / 0.80 = 30.00, then / 10.00 = 3.
			locQuantity = aTotalValue
					.divideStd(
							ONE.subtract(
									aDiscount.moveDecimalPoint( -2 )
							)
							, RoundPosition
					)					
					.divideStd(
							aUnitPrice
							, (-1) * aScale
					);
			break;
		}
		return locQuantity;
	}

	/**
	 * Oblicz ilość dla zadanych parametrów zaokrąglając wynik wg definicji jednostki obróbki.
	 * @param aDiscount
	 * @param aUnitPrice
	 * @param aTotalValue
	 * @param aUnitName
	 * @param aMethod
	 */
	public static INumber calculateQuantityFromDiscountedBrutto(INumber aDiscount, INumber aUnitPrice,
			INumber aTotalValue, IUnitName aUnitName, DiscountRoundupMethod aMethod) {
		INumber locQuantity = ZERO;	
		switch( aMethod ) {
		case DISCOUNT_IN_PRICE:
			
			// Uses the same division with 4 as the second argument to divideStd; the returned
			// quantity is what aUnitName.round makes of the quotient.
			locQuantity = aUnitName.round(
					aTotalValue.divideStd( 
						ONE.subtract( aDiscount.moveDecimalPoint( -2 ) ).multiply( aUnitPrice ).round( RoundPosition )
						, 4 )
			);
			break;
		case DISCOUNT_IN_VALUE_1:
		case DISCOUNT_IN_VALUE_2:
			locQuantity = aUnitName.round(
					aTotalValue
						.divideStd(
								ONE.subtract(
										aDiscount.moveDecimalPoint( -2 )
								)
								, RoundPosition
						)					
						.divideStd(
								aUnitPrice
								, 4
						)
			);
			break;
		}
		return locQuantity;
	}
}
