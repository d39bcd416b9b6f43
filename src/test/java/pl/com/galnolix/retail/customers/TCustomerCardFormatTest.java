package pl.com.galnolix.retail.customers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Kopia formatu karty ma wlasna maske: zmiana maski oryginalu nie zmienia kopii.
 */
class TCustomerCardFormatTest {

	private static ICustomerCardFormat.ICardFormatMask mask(final String prefix) {
		return new ICustomerCardFormat.ICardFormatMask() {
			public String getMask() { return "PPCCCC"; }
			public String getPrefixValue() { return prefix; }
			public String getCustomerCodeValue() { return "CCCC"; }
			public String getValidUntilValue() { return ""; }
			public String getDiscountLevelValue() { return ""; }
			public String getControlValue() { return ""; }
		};
	}

	@Test
	void duplicateKeepsItsOwnMaskWhenTheOriginalChanges() throws Exception {
		ICustomerCardFormat format = TCustomersFactory.createCustomerCardFormat();
		format.setFormatMask(mask("12"));
		ICustomerCardFormat copy = format.duplicate(true);

		format.setFormatMask(mask("99"));

		assertEquals("12", copy.getFormatMask().getPrefixValue());
	}
}
