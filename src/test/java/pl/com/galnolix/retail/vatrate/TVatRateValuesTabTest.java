package pl.com.galnolix.retail.vatrate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.retail.roundup.TDiscountRoundup.DiscountRoundupMethod;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Tablica wartości na stawki VAT: rabat kwotowy liczony od właściwej bazy i możliwy do zdjęcia.
 */
class TVatRateValuesTabTest {

	private static IVatRate rate23() {
		return TRetailVatRateFactory.createVatRate(UdrFactory.createNullIdentifier(), TNumbersFactory.createNumber(23), false);
	}

	@Test
	void netAmountsAddedTwiceGiveDiscountFromTheirGross() throws Exception {
		IVatRate vr = rate23();
		IVatRateValuesTab tab = TRetailVatRateFactory.createVatRateValuesTabBaseNetto();
		tab.addVatLevelValue(vr, TNumbersFactory.createNumber("100.00"));
		tab.addVatLevelValue(vr, TNumbersFactory.createNumber("100.00"));

		tab.setValueDiscount(TNumbersFactory.createNumber("10.00"), DiscountRoundupMethod.DISCOUNT_IN_VALUE_1, TNumbersFactory.ZERO);

		assertEquals(0, tab.getTotalBrutto().compareTo(TNumbersFactory.createNumber("236.00")),
				"gross after discount: " + tab.getTotalBrutto());
	}

	@Test
	void zeroDiscountRemovesEarlierDiscount() throws Exception {
		IVatRateValuesTab tab = TRetailVatRateFactory.createVatRateValuesTabBaseBrutto();
		tab.addVatLevelValue(rate23(), TNumbersFactory.createNumber("100.00"));
		tab.setValueDiscount(TNumbersFactory.createNumber("10.00"), DiscountRoundupMethod.DISCOUNT_IN_VALUE_1, TNumbersFactory.ZERO);

		tab.setValueDiscount(TNumbersFactory.ZERO, DiscountRoundupMethod.DISCOUNT_IN_VALUE_1, TNumbersFactory.ZERO);

		assertEquals(0, tab.getTotalBrutto().compareTo(TNumbersFactory.createNumber("100.00")),
				"gross after the discount is set to zero: " + tab.getTotalBrutto());
	}
}
