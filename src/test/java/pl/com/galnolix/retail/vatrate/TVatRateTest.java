package pl.com.galnolix.retail.vatrate;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TVatRateTest {

	@Test
	void taxFreeFlagOfFactoryMakesRateTaxFree() {
		IVatRate vr = TRetailVatRateFactory.createVatRate(UdrFactory.createNullIdentifier(), TNumbersFactory.createNumber(23), true);

		assertTrue(vr.isTaxFree(), "rate created with the tax-free flag: " + vr.getName());
		assertTrue(vr.computeVatFromNetto(TNumbersFactory.createNumber("100.00")).isZero(),
				"VAT of 100.00 netto: " + vr.computeVatFromNetto(TNumbersFactory.createNumber("100.00")));
	}
}
