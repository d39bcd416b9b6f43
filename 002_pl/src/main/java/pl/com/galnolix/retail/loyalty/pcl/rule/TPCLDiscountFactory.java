/*
 * Builds TPCLDiscount objects through three overloads that differ only in the constructor
 * arguments they fill in. The first passes an empty external id and zero points with the given
 * text. The second takes the external id and points and passes an empty text. The third takes the
 * external id and passes an empty text and zero points. The class also maps a discount mode to an
 * integer code.
 */
package pl.com.galnolix.retail.loyalty.pcl.rule;

import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPCLDiscountFactory {

	public static TPCLDiscount createItemRule( UdrIdentifier identifier, INumber discountValue,
            IDiscount discount, String discountText, ILoyaltyDiscountSetter.DiscountModeType modeType,
            ILoyaltyDiscountSetter.IDiscountFrom discountFrom ) {
		return new TPCLDiscount( identifier, "", discountValue, discount, modeType, discountFrom,
                discountText, TNumbersFactory.ZERO );
	}

	public static TPCLDiscount createItemRule( UdrIdentifier identifier, String externalId,
            INumber discountValue, IDiscount discount, ILoyaltyDiscountSetter.DiscountModeType modeType,
            ILoyaltyDiscountSetter.IDiscountFrom discountFrom, INumber pointsUsed ) {
		return new TPCLDiscount( identifier, externalId, discountValue, discount, modeType, discountFrom, "", pointsUsed );
	}

	public static TPCLDiscount createItemRule( UdrIdentifier identifier, String externalId,
            INumber discountValue, IDiscount discount, ILoyaltyDiscountSetter.DiscountModeType modeType,
            ILoyaltyDiscountSetter.IDiscountFrom discountFrom ) {
		return new TPCLDiscount( identifier, externalId,discountValue, discount, modeType, discountFrom, "",
                TNumbersFactory.ZERO );
	}

	public static int convertDiscountModeToInt( ILoyaltyDiscountSetter.DiscountModeType type ) {
		// DISCOUNTED maps to 2 and every other mode to 0; a null type throws NullPointerException
		// at the switch.
		switch( type ) {
		case DISCOUNTED:
			return 2;
		default:
			return 0;
		}
	}
}
