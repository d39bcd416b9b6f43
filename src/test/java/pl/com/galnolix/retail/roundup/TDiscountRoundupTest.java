package pl.com.galnolix.retail.roundup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Rabat procentowy od ceny jednostkowej jest naliczany takze dla metody DISCOUNT_IN_PRICE.
 */
class TDiscountRoundupTest {

	@Test
	void unitPriceDiscountInPriceAppliesTheDiscount() {
		TDiscountRoundupResult wynik = TDiscountRoundup.calculateDiscountedBrutto(
				TNumbersFactory.createNumber(10), TNumbersFactory.createNumber("10.00"),
				TDiscountRoundup.DiscountRoundupMethod.DISCOUNT_IN_PRICE);

		assertEquals(new BigDecimal("9.00"), wynik.getValueAfterDiscount().asBigDecimal().setScale(2));
	}

	@Test
	void quantityFromDiscountedValueKeepsDecimals() {
		// 22.50 / (0.90 * 10.00) = 2.5, podane z trzema miejscami po przecinku
		assertEquals(new BigDecimal("2.500"), TDiscountRoundup.calculateQuantityFromDiscountedBrutto(
				TNumbersFactory.createNumber(10), TNumbersFactory.createNumber("10.00"),
				TNumbersFactory.createNumber("22.50"), 3,
				TDiscountRoundup.DiscountRoundupMethod.DISCOUNT_IN_PRICE).asBigDecimal());
	}
}
